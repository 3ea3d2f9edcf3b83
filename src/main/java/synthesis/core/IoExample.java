/*
 * One input-output example for the synthesizer: an array of inputs and one output. Both are
 * compared deeply, so examples with equal contents are equal even when their arrays are different
 * objects.
 */
package synthesis.core;

import java.util.Arrays;
import java.util.Objects;

import synthesis.solver.SolverUtils;

public final class IoExample {

	public Object[] inputs;

	public Object output;

	public IoExample(int[] inputs, Object output) {
		this.inputs = new Object[inputs.length];
		for (int i = 0; i < inputs.length; i++) {
			// Each int is autoboxed to an Integer, so this example equals one built from the same
			// Integers through the Object[] constructor.
			this.inputs[i] = inputs[i];
		}
		this.output = output;
	}

	public IoExample(Object[] inputs, Object output) {
		this.inputs = inputs;
		this.output = output;
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof IoExample)) {
			return false;
		}
		IoExample other = (IoExample) o;
		return Arrays.deepEquals(inputs, other.inputs) && Objects.deepEquals(output, other.output);
	}

	@Override
	public final int hashCode() {
		return Arrays.deepHashCode(new Object[] {inputs, output});
	}

	@Override
	public final String toString() {
		return SolverUtils.arrayToString(inputs) + " -> " + (output == null ? "" : SolverUtils.valueToString(output));
	}
}
