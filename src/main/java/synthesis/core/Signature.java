package synthesis.core;

import java.util.List;

// a method's parameter locations (inputs) and its constants (outputs)
public final class Signature {

	public List<Integer> inputs;

	public List<Integer> outputs;

	public Signature(List<Integer> inputs, List<Integer> outputs) {
		this.inputs = inputs;
		this.outputs = outputs;
	}
}
