/*
 * Tests DataDependencySynthesizer on a class with one array state, a new call that takes an array
 * and a length call. Each trace is a new call followed by a length call and its result. synthesize
 * returns a map from function Node to Signature, or null when no class fits. The statements helper
 * expands one entry into statement lines whose args index earlier lines.
 */
package synthesis.datadependency.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import synthesis.component.Length;
import synthesis.component.Op;
import synthesis.core.IoExample;
import synthesis.core.ParamSpec;
import synthesis.core.Signature;
import synthesis.core.Statement;
import synthesis.core.StatementKind;
import synthesis.state.CallTrace;
import synthesis.state.ComponentLibrary;
import synthesis.state.NamedValue;
import synthesis.state.Node;
import synthesis.state.ProgramBuilder;
import synthesis.state.StatementMapper;

public class DataDependencySynthesizerTest {

	// the class of DDClassSynthesisTest2: one array state, new(array) and length() -> int with a Length
	private static ProgramBuilder arrayClass() {
		ProgramBuilder builder = new ProgramBuilder(new ComponentLibrary(Arrays.asList(ParamSpec.arrayType())));
		// A null return type and no components: the test expects new's body to store its input in
		// the state.
		builder.addFunction("new", Arrays.asList(ParamSpec.arrayType()), null, new ArrayList<Op>());
		builder.addFunction("length", new ArrayList<ParamSpec>(), ParamSpec.intType(), Arrays.<Op>asList(new Length()));
		return builder;
	}

	private static CallTrace trace(int[] array, int length) {
		CallTrace trace = new CallTrace();
		// new returns nothing, so its example output is null.
		trace.addEntry(new NamedValue("new", new IoExample(new Object[] {array}, null)));
		trace.addEntry(new NamedValue("length", new IoExample(new Object[0], length)));
		return trace;
	}

	private static Statement[] statements(Map model, String name) {
		for (Object node : model.keySet()) {
			if (((Node) node).name.equals(name)) {
				return new StatementMapper((Signature) model.get(node), (Node) node).mapStatements();
			}
		}
		// No function node has that name.
		return null;
	}

	@Test
	public void findsArrayClass() {
		// Both pairs start from the same [1, 2] trace and pair it once with a shorter array and
		// once with a longer one.
		List<StatePair> pairs = Arrays.asList(new StatePair(trace(new int[] {1, 2}, 2), trace(new int[] {1}, 1)),
				new StatePair(trace(new int[] {1, 2}, 2), trace(new int[] {1, 8, 2}, 3)));
		Map model = DataDependencySynthesizer.synthesize(arrayClass(), pairs, Arrays.asList(trace(new int[] {1, 2}, 2)));
		Statement[] create = statements(model, "new");
		assertEquals(StatementKind.STATE_SET, create[2].kind);
		assertEquals(StatementKind.INPUT, create[create[2].args[1]].kind);
		Statement[] length = statements(model, "length");
		Statement ret = length[length[3].args[0]];
		assertSame(Length.class, ret.op.getClass());
		assertEquals(StatementKind.STATE_GET, length[ret.args[0]].kind);
	}

	@Test
	public void noClassForImpossibleTrace() {
		// the length of [1, 2] stored by new cannot be 3
		assertNull(DataDependencySynthesizer.synthesize(arrayClass(), new ArrayList<StatePair>(), Arrays.asList(trace(new int[] {1, 2}, 3))));
	}
}
