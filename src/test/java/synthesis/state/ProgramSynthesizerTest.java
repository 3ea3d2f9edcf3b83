/*
 * Tests ProgramSynthesizer on the class from counter(). A Program is made from the builder and
 * run, the traces are encoded into a Z3 solver that must be satisfiable, and extractModel maps
 * each function node to a Signature. statements expands one Signature into numbered statement
 * lines whose args index earlier lines, so the assertions follow data flow through those indices.
 */
package synthesis.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;

import synthesis.component.Add;
import synthesis.component.Op;
import synthesis.core.IoExample;
import synthesis.core.ParamSpec;
import synthesis.core.Signature;
import synthesis.core.Statement;
import synthesis.core.StatementKind;
import synthesis.core.Z3Context;

public class ProgramSynthesizerTest {

	// the class of IOClassSynthesisTest: one int state, add(int) and get() -> int, each with an Add
	static ProgramBuilder counter() {
		List<Op> ops = Arrays.<Op>asList(new Add());
		ProgramBuilder builder = new ProgramBuilder(new ComponentLibrary(Arrays.asList(ParamSpec.intType())));
		builder.addFunction("add", Arrays.asList(ParamSpec.intType()), null, ops);
		builder.addFunction("get", new ArrayList<ParamSpec>(), ParamSpec.intType(), ops);
		return builder;
	}

	// calls given as name, input or null, output or null
	static CallTrace trace(Object... calls) {
		CallTrace trace = new CallTrace();
		for (int i = 0; i < calls.length; i += 3) {
			// The input is an empty array when the call has none, otherwise a one-element int
			// array. The output is left null for add.
			int[] in = calls[i + 1] == null ? new int[0] : new int[] {(Integer) calls[i + 1]};
			trace.addEntry(new NamedValue((String) calls[i], new IoExample(in, calls[i + 2])));
		}
		return trace;
	}

	static Statement[] statements(Map model, String name) {
		for (Object node : model.keySet()) {
			if (((Node) node).name.equals(name)) {
				return new StatementMapper((Signature) model.get(node), (Node) node).mapStatements();
			}
		}
		return null;
	}

	private static Map solve(List<CallTrace> traces) {
		Program program = counter().newProgram();
		program.runAll();
		Solver solver = Z3Context.context.mkSolver();
		ProgramSynthesizer.encodeTraces(solver, program, traces);
		// An unsatisfiable result fails the test here, before any model is read.
		assertEquals(Status.SATISFIABLE, solver.check());
		return ProgramSynthesizer.extractModel(solver, program);
	}

	// the line add's state set takes must be Add(state.0, input.0)
	private static void assertAddAccumulates(Map model) {
		Statement[] add = statements(model, "add");
		Statement set = add[3];
		assertEquals(StatementKind.STATE_SET, set.kind);
		Statement sum = add[set.args[1]];
		assertEquals(StatementKind.COMPONENT, sum.kind);
		// Sorting a copy accepts Add with its operands in either order and leaves the model's
		// statement untouched.
		Integer[] args = sum.args.clone();
		Arrays.sort(args);
		assertArrayEquals(new Integer[] {0, 1}, args);
		assertEquals(StatementKind.STATE_GET, add[0].kind);
		assertEquals(StatementKind.INPUT, add[1].kind);
	}

	@Test
	public void findsCounterClass() {
		Map model = solve(Arrays.asList(
				trace("get", null, 0, "add", 1, null, "add", 1, null, "get", null, 2, "get", null, 2),
				trace("get", null, 0, "add", 0, null, "add", 1, null, "get", null, 1, "get", null, 1)));
		Statement[] init = statements(model, Program.INIT_NAME);
		assertEquals(0, init[0].immediate);
		assertArrayEquals(new Integer[] {0, 0}, init[1].args);
		assertAddAccumulates(model);
		Statement[] get = statements(model, "get");
		assertEquals(StatementKind.OUTPUT, get[3].kind);
		// get's output takes the state read directly, with no Add between them.
		assertEquals(StatementKind.STATE_GET, get[get[3].args[0]].kind);
	}

	@Test
	public void stateCarriesToNextCall() {
		// from a state of 0, 5 is reached only when the 2 given to the first add reaches the get through the state
		assertAddAccumulates(solve(Arrays.asList(trace("get", null, 0, "add", 2, null, "add", 3, null, "get", null, 5))));
	}
}
