package synthesis.state;

import java.util.ArrayList;
import java.util.List;

import synthesis.component.Op;
import synthesis.core.ParamSpec;

// a method of the synthesized class
public final class Node {

	private static final String ISSUE = "Class synthesis from call traces";

	public Program program = null;

	public String name;

	public List<Op> components;

	public List<ParamSpec> inputs;

	public ParamSpec output;

	public boolean isInit = false;

	// the parameters in statement order (state gets, inputs, components, state sets, output)
	public List paramSpecs = new ArrayList();

	public Node(String name, List<Op> components, List<ParamSpec> inputs, ParamSpec output) {
		this.name = name;
		this.components = components;
		this.inputs = inputs;
		this.output = output;
	}

	public Node(Program program, String name, List<Op> components, List<ParamSpec> inputs, ParamSpec output) {
		this(name, components, inputs, output);
		this.program = program;
	}

	public final void initialize() {
		throw new UnsupportedOperationException(ISSUE);
	}

	public final Step newStep() {
		throw new UnsupportedOperationException(ISSUE);
	}

	public final boolean isStart() {
		throw new UnsupportedOperationException(ISSUE);
	}

	public final int statementCount() {
		throw new UnsupportedOperationException(ISSUE);
	}

	public final int inputOffset() {
		throw new UnsupportedOperationException(ISSUE);
	}

	public final int stateSetOffset() {
		throw new UnsupportedOperationException(ISSUE);
	}
}
