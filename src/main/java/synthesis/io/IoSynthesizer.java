/*
 * Seeds input-output synthesis with one example input. Solver variables are made for the input
 * types, whatever values the first model gives them become a single input list, and that list goes
 * to DataDependency.synthesizeProgram together with the components and the oracle.
 */
package synthesis.io;

import java.util.ArrayList;
import java.util.List;

import com.microsoft.z3.Expr;
import com.microsoft.z3.Solver;

import synthesis.component.Op;
import synthesis.core.Operation;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;
import synthesis.core.Z3Context;
import synthesis.datadependency.DataDependency;
import synthesis.program.Node;
import synthesis.program.ProgramBuilder;

public final class IoSynthesizer {

	// starts from an input the solver picks; returns the program found, null when there is none
	public static Node[] synthesize(List<ParamSpec> inputs, ParamSpec output, List<Op> ops, Operation oracle) {
		// Only the types are needed to build the variables; the kinds are dropped.
		TypeKind[] types = new TypeKind[inputs.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = inputs.get(i).type;
		}
		Solver solver = Z3Context.context.mkSolver();
		Expr[] in = ProgramBuilder.mkInputs(solver, types);
		solver.check();
		List<Object[]> start = new ArrayList<Object[]>();
		start.add(ProgramBuilder.values(solver.getModel(), types, in));
		return DataDependency.synthesizeProgram(inputs, output, ops, oracle, start);
	}
}
