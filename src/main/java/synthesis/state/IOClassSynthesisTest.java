/*
 * Sets up synthesis of a class holding one int state. "add" takes an int and returns nothing,
 * "get" takes nothing and returns an int, and both may use an Add component. Two call traces are
 * passed to ProgramSynthesizer, and any exception is printed.
 */
package synthesis.state;

import java.util.ArrayList;
import java.util.List;

import synthesis.component.Add;
import synthesis.component.Op;
import synthesis.core.IoExample;
import synthesis.core.ParamSpec;

public class IOClassSynthesisTest {

	public static void main(String[] args) {
		List<Op> ops = new ArrayList<Op>();
		ops.add(new Add());
		
		List<ParamSpec> params = new ArrayList<ParamSpec>();
		params.add(ParamSpec.intType());		
		ComponentLibrary library = new ComponentLibrary(params);
		
		ProgramBuilder builder = new ProgramBuilder(library);
		
		List<ParamSpec> add_inputs = new ArrayList<ParamSpec>();
		add_inputs.add(ParamSpec.intType());
		
		List<ParamSpec> get_inputs = new ArrayList<ParamSpec>();
		
		// Passing null as the output gives "add" no return value, which matches the null outputs
		// recorded for it.
		builder.addFunction("add", add_inputs, null, ops);
		builder.addFunction("get", get_inputs, ParamSpec.intType(), ops);
		
		CallTrace callTrace1 = new CallTrace();
		callTrace1.addEntry(new NamedValue("get", new IoExample(new int[] {}, 0)));
		// Trace one adds 1 twice, so get moves from 0 to 2.
		callTrace1.addEntry(new NamedValue("add", new IoExample(new int[] {1}, null)));
		callTrace1.addEntry(new NamedValue("add", new IoExample(new int[] {1}, null)));
		callTrace1.addEntry(new NamedValue("get", new IoExample(new int[] {}, 2)));
		callTrace1.addEntry(new NamedValue("get", new IoExample(new int[] {}, 2)));
		
		CallTrace callTrace2 = new CallTrace();
		callTrace2.addEntry(new NamedValue("get", new IoExample(new int[] {}, 0)));
		// new int[1] is {0}, so this trace adds 0 then 1, and get reads 1 afterwards.
		callTrace2.addEntry(new NamedValue("add", new IoExample(new int[1], null)));
		callTrace2.addEntry(new NamedValue("add", new IoExample(new int[] {1}, null)));
		callTrace2.addEntry(new NamedValue("get", new IoExample(new int[] {}, 1)));
		callTrace2.addEntry(new NamedValue("get", new IoExample(new int[] {}, 1)));
		
		List<CallTrace> ios = new ArrayList<CallTrace>();
		ios.add(callTrace1);
		ios.add(callTrace2);
		
		try {
			ProgramSynthesizer.synthesize(builder, ios);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
