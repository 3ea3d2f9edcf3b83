/*
 * Sets up a stateful class synthesis run over one array-typed state value and passes it to
 * DataDependencySynthesizer. The class has two functions. "new" takes an array, returns nothing
 * and has no components. "length" takes no arguments and returns an int built from a Length
 * component. One call trace records new({1, 2}) followed by length() returning 2. Two state pairs
 * use that same sequence as the before state and differ in the after state: the array becomes {1}
 * with length 1, or {1, 8, 2} with length 3. Any exception from synthesis is printed, not
 * rethrown.
 */
package synthesis.datadependency.test;

import java.util.ArrayList;
import java.util.List;

import synthesis.component.Length;
import synthesis.component.Op;
import synthesis.core.IoExample;
import synthesis.core.ParamSpec;
import synthesis.datadependency.state.DataDependencySynthesizer;
import synthesis.datadependency.state.StatePair;
import synthesis.state.CallTrace;
import synthesis.state.ComponentLibrary;
import synthesis.state.NamedValue;
import synthesis.state.ProgramBuilder;

public class DDClassSynthesisTest2 {

	public static void main(String[] args) {
		List<ParamSpec> params = new ArrayList<ParamSpec>();
		params.add(ParamSpec.arrayType());		
		ComponentLibrary library = new ComponentLibrary(params);
		
		ProgramBuilder builder = new ProgramBuilder(library);
		
		List<ParamSpec> new_inputs = new ArrayList<ParamSpec>();
		new_inputs.add(ParamSpec.arrayType());
		
		List<Op> new_ops = new ArrayList<Op>();
		
		List<ParamSpec> length_inputs = new ArrayList<ParamSpec>();
		
		List<Op> length_ops = new ArrayList<Op>();
		Length length = new Length();
		length_ops.add(length);
		
		// A null output type is given for "new", which records null as its output in every trace
		// below.
		builder.addFunction("new", new_inputs, null, new_ops);
		builder.addFunction("length", length_inputs, ParamSpec.intType(), length_ops);
		
		CallTrace callTrace = new CallTrace();
		callTrace.addEntry(new NamedValue("new", new IoExample(new Object[] {new int[] {1, 2}}, null)));
		callTrace.addEntry(new NamedValue("length", new IoExample(new Object[0], 2)));
		
		List<CallTrace> ios = new ArrayList<CallTrace>();
		ios.add(callTrace);
		
		List<StatePair> iosData = new ArrayList<StatePair>();
		CallTrace pre=new CallTrace();
		pre.addEntry(new NamedValue("new", new IoExample(new Object[] {new int[] {1, 2}}, null)));
		pre.addEntry(new NamedValue("length", new IoExample(new Object[0], 2)));
		CallTrace post=new CallTrace();
		post.addEntry(new NamedValue("new", new IoExample(new Object[] {new int[] {1}}, null)));
		post.addEntry(new NamedValue("length", new IoExample(new Object[0], 1)));
		
		iosData.add(new StatePair(pre, post));
		
		pre = new CallTrace();
		pre.addEntry(new NamedValue("new", new IoExample(new Object[] {new int[] {1, 2}}, null)));
		pre.addEntry(new NamedValue("length", new IoExample(new Object[0], 2)));
		post = new CallTrace();
		post.addEntry(new NamedValue("new", new IoExample(new Object[] {new int[] {1, 8, 2}}, null)));
		post.addEntry(new NamedValue("length", new IoExample(new Object[0], 3)));
		
		iosData.add(new StatePair(pre, post));
		
		
		
		try {
			DataDependencySynthesizer.synthesize(builder, iosData, ios);
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}
}
