package synthesis.datadependency;

import java.util.List;
import java.util.Map;

import com.microsoft.z3.Context;
import com.microsoft.z3.Model;
import com.microsoft.z3.Solver;

import synthesis.component.Op;
import synthesis.core.IoExample;
import synthesis.core.Operation;
import synthesis.core.ParamSpec;
import synthesis.core.Stateful;
import synthesis.state.Program;
import synthesis.state.ProgramInstance;
import synthesis.state.Step;

public class DataDependency {

	private static final String ISSUE = "Class synthesis from call traces";

	// the shared context, under the name ProgramSynthesizer uses
	protected static Context Z3Context = synthesis.core.Z3Context.context;

	public static void synthesizeProgram(List<ParamSpec> inputs, ParamSpec output, List<Op> ops,
			Operation oracle, List<Object[]> startInputs) {
		throw new UnsupportedOperationException("Oracle-guided synthesis");
	}

	public static void encodeProgram(Solver solver, Program program) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public static void encodeInstance(Solver solver, ProgramInstance instance) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public static void constrainInputs(Context ctx, Solver solver, Step step, IoExample example) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public static void constrainOutputs(Context ctx, Solver solver, Step step, IoExample example) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public static Map extractModel(Solver solver, Program program) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public static void encodePair(Solver solver, Program program1, Program program2) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public static Object[] extractValues(Model model, Step step) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public static void decodeStates(Model model, Stateful state1, Stateful state2) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public static void decodeStepPair(Model model, Step step1, Step step2) {
		throw new UnsupportedOperationException(ISSUE);
	}
}
