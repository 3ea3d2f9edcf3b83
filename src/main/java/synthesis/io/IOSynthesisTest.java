/*
 * Sets up I/O synthesis of a function from two int arrays to an int, with a single IndexOf
 * component and IndexOfOperation as the reference operation. The three examples agree with that
 * reference: inside {1, 2, 3}, {1} is found at 0, {2} at 1, and {4} gives -1. Exceptions from
 * synthesis are printed.
 */
package synthesis.io;

import java.util.ArrayList;
import java.util.List;

import synthesis.component.IndexOf;
import synthesis.component.Op;
import synthesis.core.IoExample;
import synthesis.core.ParamSpec;

public class IOSynthesisTest {

	public static void main(String[] args) {
		System.err.println();
		System.err.println("f = stringindexof(arr1, arr2)");
		IndexOfOperation op = new IndexOfOperation();
		
		List<Op> ops = new ArrayList<Op>();
		ops.add(new IndexOf());
		
		List<ParamSpec> inputs = new ArrayList<ParamSpec>();
		inputs.add(ParamSpec.arrayType());
		inputs.add(ParamSpec.arrayType());
		
		List<IoExample> ios = new ArrayList<IoExample>();
		ios.add(new IoExample(new Object[] {new int[] {1, 2, 3}, new int[] {1}}, 0));
		ios.add(new IoExample(new Object[] {new int[] {1, 2, 3}, new int[] {2}}, 1));
		ios.add(new IoExample(new Object[] {new int[] {1, 2, 3}, new int[] {4}}, -1));
		
		try {
			IoSynthesizer.synthesize(inputs, ParamSpec.intType(), ops, op);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
