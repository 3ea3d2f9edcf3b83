package synthesis.core;

import java.util.List;

// a method's parameter locations (inputs) and its constants (outputs)
public final class Signature {

	public List<Integer> inputs;

	public List<Object> outputs;

	public Signature(List<Integer> inputs, List<Object> outputs) {
		this.inputs = inputs;
		this.outputs = outputs;
	}
}
