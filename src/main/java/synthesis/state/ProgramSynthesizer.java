/*
 * Uses the Z3 solver to find a class whose functions reproduce every call trace and prints it. It
 * then seeks a second pair of classes that fit the same traces yet behave differently.
 * encodeTraces does the shared work: it encodes the program once, then adds one instance per trace
 * with each step tied to its recorded call. Every program is built from the same builder and runs
 * runAll before encoding.
 */
package synthesis.state;

import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;
import com.microsoft.z3.Model;
import com.microsoft.z3.Params;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;

import java.util.List;
import java.util.Map;

import cluster.SheetAnalyzer;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;
import synthesis.datadependency.DataDependency;
import synthesis.solver.ArrayConstraints;
import synthesis.solver.SolverUtils;

public final class ProgramSynthesizer extends DataDependency {

	
	public static void synthesize(ProgramBuilder builder, List<CallTrace> ios) {
		Program program = builder.newProgram();
		
		// initialize program
		program.runAll();
		
		Solver solver = null;
		solver = context.mkSolver();
		encodeTraces(solver, program, ios);
		// add solver timeout
		long b = System.currentTimeMillis();
		Params p = context.mkParams();
		// The timeout is in milliseconds, so 180000 allows three minutes; a timeout leaves the
		// status not satisfiable and is reported as no solution.
		p.add("timeout", 180000);
		solver.setParameters(p);
		Status status = solver.check();
		long e = System.currentTimeMillis();
		System.out.println("Time spent on generating program: " + (e - b) + "ms");
		
		Map model = null;
		if (status == Status.SATISFIABLE) {
			model = extractModel(solver, program);
		}
		if (model == null) {
			System.out.println("No solution! Components insufficient!");
			return;
		} else {
			System.out.println("Current program:");
			SheetAnalyzer.printMethods(model, program);
		}
		
		
		// generate distinct programs
		System.out.println("Start to generate distinct classes...");
		// solveDistinct starts from a fresh solver and newly built programs.
		solveDistinct(builder, ios);
		System.out.println("Generating distinct classes has done.");
	}

	public static void encodeTraces(Solver solver, Program program,
			List<CallTrace> ios) {
		encodeProgram(solver, program);
		for (CallTrace trace : ios) {
			// instantiate makes one step per entry, including the leading init entry, so step i
			// and entry i describe the same call.
			ProgramInstance instance = program.instantiate(trace.entries);
			instance.runSteps();
			encodeInstance(solver, instance);
			// bind each step to the recorded input and output of its call
			for (int i = 0; i < instance.steps.size(); i++) {
				Step step = instance.steps.get(i);
				NamedValue entry = trace.entries.get(i);
				constrainInputs(context, solver, step, entry.value);
				constrainOutputs(context, solver, step, entry.value);
			}
		}
	}

	private static Object[] solveDistinct(ProgramBuilder builder, List<CallTrace> ios) {
		Solver solver = context.mkSolver();

		Program program1 = builder.newProgram();
		program1.runAll();
		encodeTraces(solver, program1, ios);

		Program program2 = builder.newProgram();
		program2.runAll();
		encodeTraces(solver, program2, ios);

		// A further instance of each program over the first trace's call sequence, with no
		// recorded values bound, supplies inputs the solver may choose freely.
		ProgramInstance instance1 = program1.instantiate(ios.get(0).entries);
		instance1.runSteps();
		encodeInstance(solver, instance1);
		
		ProgramInstance instance2 = program2.instantiate(ios.get(0).entries);
		instance2.runSteps();
		encodeInstance(solver, instance2);
		
		for (int i = 0; i < ios.get(0).entries.size(); i++) {
			Step step1 = instance1.steps.get(i);
			Step step2 = instance2.steps.get(i);
			// Tying each argument of step i in both instances together means any difference found
			// comes from the programs, not from their inputs.
			for (int j = 0; j < step1.getNode().inputs.size(); j++) {
				// make sure the inputs to both steps are the same
				solver.add(context.mkEq(step1.inputVars.get(j), step2.inputVars.get(j)));
				
				// add basic constraint
				if (step1.getNode().inputs.get(j).type == TypeKind.ARRAY) {
					BoolExpr expr = ArrayConstraints.isValidArray(context, (ArrayExpr) step1.inputVars.get(j));
					solver.add(expr);
				}
			}
		}
		
		// the outputs should be different
		BoolExpr outputs = context.mkBool(false);
		for (int i = 0; i < ios.get(0).entries.size(); i++) {
			Step step1 = instance1.steps.get(i);
			Step step2 = instance2.steps.get(i);

			BoolExpr eq = ArrayConstraints.equalsByType(context, step1.getNode().output, step1.outputVar, step2.outputVar);
			
			outputs = context.mkOr(outputs, context.mkNot(eq));
		}
		
		for (int i = 0; i < ios.get(0).entries.size(); i++) {
			List<Expr> outs1 = instance1.steps.get(i).stateVars;
			List<Expr> outs2 = instance2.steps.get(i).stateVars;
			
			// State values are compared per library spec, using that spec's type for equality.
			List<ParamSpec> specs = instance1.program.library.specs;
			
			for (int j = 0; j < specs.size(); j++) {
				BoolExpr equals = ArrayConstraints.equalsByType(context, specs.get(j), outs1.get(j), outs2.get(j));
				
				outputs = context.mkOr(outputs, context.mkNot(equals));
			}
		}
		
		// make two programs and the outputs different
		solver.add(outputs);
		
		// add solver timeout
		long b = System.currentTimeMillis();
		Params p = context.mkParams();
		// 18000000 ms is five hours, far longer than the first search allows.
		p.add("timeout", 18000000);
		solver.setParameters(p);
		Status status = solver.check();
		long e = System.currentTimeMillis();
		System.out.println("Time spent on generating distinct class: " + (e - b) + "ms");
		
		// Only a satisfiable result is decoded; otherwise the method prints the elapsed time and
		// returns.
		if (status == Status.SATISFIABLE) {
			encodePair(solver, program1, program2);
			
			Model model = solver.getModel();
			for (int i = 0; i < instance1.steps.size(); i++) {
				Step step1 = instance1.steps.get(i);
				Step step2 = instance2.steps.get(i);

				// Inputs are read from step1 alone because the constraints above force both
				// instances to share them.
				Object[] arr = extractValues(model, step1);
				System.out.println(step1.getNode().name + ": " + SolverUtils.arrayToString(arr));

				decodeStates(model, step1, step2);
				
				decodeStepPair(model, step1, step2);
			}
		}
		return null;
	}

}
