/*
 * Searches for a stateful class built from components by putting every call trace, plus the pre
 * and post trace of each state pair, into one Z3 solver. When the solver finds them satisfiable,
 * the model is read back, printed and returned; otherwise null is returned.
 */
package synthesis.datadependency.state;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;

import cluster.SheetAnalyzer;
import synthesis.core.Z3Context;
import synthesis.datadependency.DataDependency;
import synthesis.state.CallTrace;
import synthesis.state.Program;
import synthesis.state.ProgramBuilder;
import synthesis.state.ProgramSynthesizer;

public final class DataDependencySynthesizer {

	// one class that agrees with the call traces and both traces of every pair; null when there is none
	public static Map synthesize(ProgramBuilder builder, List<StatePair> pairs, List<CallTrace> ios) {
		// A copy, so adding the pair traces leaves the caller's list unchanged.
		List<CallTrace> traces = new ArrayList<CallTrace>(ios);
		for (StatePair pair : pairs) {
			traces.add(pair.pre);
			traces.add(pair.post);
		}
		Program program = builder.newProgram();
		program.runAll();
		Solver solver = Z3Context.context.mkSolver();
		ProgramSynthesizer.encodeTraces(solver, program, traces);
		// UNKNOWN is treated as failure here, just like UNSATISFIABLE.
		if (solver.check() != Status.SATISFIABLE) {
			System.out.println("No solution! Components insufficient!");
			return null;
		}
		Map model = DataDependency.extractModel(solver, program);
		System.out.println("Current program:");
		SheetAnalyzer.printMethods(model, program);
		return model;
	}
}
