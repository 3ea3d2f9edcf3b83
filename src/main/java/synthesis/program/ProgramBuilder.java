package synthesis.program;

public final class ProgramBuilder {

	private Specification spec;

	private ExampleSet examples;

	public ProgramBuilder(Specification spec, ExampleSet examples) {
		this.spec = spec;
		this.examples = examples;
	}

	// the program found: inputs, components in program order, then the output node
	public final Node[] getNodes() {
		throw new UnsupportedOperationException("Cell arrays: detection, formula synthesis and reports");
	}
}
