/*
 * Runs data-dependency synthesis for a function of two int inputs with an int output, offering
 * only an Add component and MultiplyOperation as the reference operation. The single example holds
 * the arguments 1 and 3 with no expected output, and any exception is printed.
 */
package synthesis.datadependency.test;

import java.util.ArrayList;
import java.util.List;

import synthesis.component.Add;
import synthesis.component.Op;
import synthesis.core.ParamSpec;
import synthesis.datadependency.DataDependency;

public class DataDependenceSynthesisTest2 {

	public static void main(String[] args) {
		System.out.println();
		System.out.println("f = atan(x, y)");
		MultiplyOperation op = new MultiplyOperation();
		
		List<Op> ops = new ArrayList<Op>();
		ops.add(new Add());
		
		List<ParamSpec> inputs = new ArrayList<ParamSpec>();
		inputs.add(ParamSpec.intType());
		inputs.add(ParamSpec.intType());
		
		Object[] input1 = new Object[2];
		input1[0] = 1;
		input1[1] = 3;
		List<Object[]> ios = new ArrayList<Object[]>();
		ios.add(input1);
		
		try {
			DataDependency.synthesizeProgram(inputs, ParamSpec.intType(), ops, op, ios);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
