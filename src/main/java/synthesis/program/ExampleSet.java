/*
 * Pairs a program's input variables with the examples it must fit.
 */
package synthesis.program;

import java.util.List;

import synthesis.core.IoExample;

public final class ExampleSet {

	// one per input of the program
	public List variables;

	public List<IoExample> examples;

	public ExampleSet(List variables, List<IoExample> examples) {
		this.variables = variables;
		this.examples = examples;
	}
}
