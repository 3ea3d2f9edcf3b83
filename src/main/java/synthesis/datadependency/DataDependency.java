/*
 * Drives a counterexample-guided synthesis loop and the Z3 encoding of programs whose calls share
 * state. The synthesis loop gathers oracle examples and rebuilds a ProgramBuilder until it offers
 * no distinguishing input. The encoding first constrains where each parameter's location may
 * point, then ties each call's values to those locations and chains state from one call to the
 * next, and finally pins inputs and outputs to an example. Once the solver has a model, the
 * read-back methods turn it into per-node Signatures, input arrays and printed differences between
 * two calls. All of them build terms in the one static context from Z3Context, so their
 * expressions can be mixed in one Solver.
 */
package synthesis.datadependency;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Objects;

import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.IntExpr;
import com.microsoft.z3.IntNum;
import com.microsoft.z3.Model;
import com.microsoft.z3.Solver;

import synthesis.component.Op;
import synthesis.core.IoExample;
import synthesis.core.Operation;
import synthesis.core.ParamSpec;
import synthesis.core.Stateful;
import synthesis.core.ParamKind;
import synthesis.core.Signature;
import synthesis.core.Z3Context;
import synthesis.component.IdentityOp;
import synthesis.component.OpKind;
import synthesis.solver.ArrayConstraints;
import synthesis.solver.SolverUtils;
import cluster.SheetAnalyzer;
import synthesis.program.ExampleSet;
import synthesis.program.NoProgramException;
import synthesis.program.Node;
import synthesis.program.ProgramBuilder;
import synthesis.program.Specification;
import synthesis.state.Program;
import synthesis.state.ProgramInstance;
import synthesis.state.Step;

public class DataDependency {

	// the shared context
	protected static Context context = Z3Context.context;

	// asks the oracle until one program fits; returns it, null when no program fits the examples
	public static Node[] synthesizeProgram(List<ParamSpec> inputs, ParamSpec output, List<Op> ops,
			Operation oracle, List<Object[]> startInputs) {
		// Examples accumulate over rounds, so each new builder is checked against every answer so
		// far.
		List<IoExample> examples = new ArrayList<IoExample>();
		// Copied so that clearing it below leaves the caller's start inputs untouched.
		List<Object[]> asked = new ArrayList<Object[]>(startInputs);
		// Leaves only through one of the two returns.
		while (true) {
			for (Object[] input : asked) {
				IoExample example = oracle.apply(input);
				System.out.println("Example: " + example);
				examples.add(example);
			}
			ProgramBuilder builder = new ProgramBuilder(new Specification(ops), new ExampleSet(inputs, examples));
			Node[] nodes;
			try {
				nodes = builder.getNodes();
			} catch (NoProgramException e) {
				System.out.println(e.getMessage());
				return null;
			}
			// Null means the builder has no further input to ask about, so the current nodes are
			// the result.
			Object[] input = builder.getDistinguishingInput();
			if (input == null) {
				System.out.println("Program:");
				System.out.print(ProgramBuilder.format(nodes));
				return nodes;
			}
			// The next round asks the oracle only about the new input; earlier examples stay in
			// examples.
			asked.clear();
			asked.add(input);
		}
	}

	// where each parameter of each method may sit (its location): one shared by all calls
	public static void encodeProgram(Solver solver, Program program) {
		for (synthesis.state.Node node : program.nodes) {
			List<IntExpr> locs = node.locations;
			// Upper bound for every location of this node: outputs and uses must point below it.
			int lines = node.stateSetOffset();
			List<IntExpr> outputs = new ArrayList<IntExpr>();
			for (int i = 0; i < locs.size(); i++) {
				ParamSpec spec = (ParamSpec) node.paramSpecs.get(i);
				IntExpr loc = locs.get(i);
				if (spec.kind == ParamKind.STATE_GET || spec.kind == ParamKind.FUN_INPUT) {
					// the state gets and the inputs are the first lines, in order
					solver.add(context.mkEq(loc, context.mkInt(i)));
				} else if (spec.kind == ParamKind.COMP_OUTPUT) {
					// Component outputs sit after the state and input lines; with inputOffset 2,
					// one input and 6 lines, an output may sit at 3, 4 or 5.
					solver.add(context.mkGe(loc, context.mkInt(node.inputOffset() + node.inputs.size())));
					solver.add(context.mkLt(loc, context.mkInt(lines)));
					outputs.add(loc);
				} else {
					// a value used: from an earlier line (a component's input: before its output), of the same type
					int end = i;
					// Scans forward to the component's own output, so it relies on each
					// component's inputs being followed by its COMP_OUTPUT in paramSpecs; for
					// other uses end stays i.
					while (spec.kind == ParamKind.COMP_INPUT && ((ParamSpec) node.paramSpecs.get(end)).kind != ParamKind.COMP_OUTPUT) {
						end++;
					}
					solver.add(context.mkGe(loc, context.mkInt(0)));
					// A component input must point strictly before its own output's line, which
					// keeps the data flow acyclic.
					solver.add(context.mkLt(loc, spec.kind == ParamKind.COMP_INPUT ? locs.get(end) : context.mkInt(lines)));
					for (int j = 0; j < locs.size(); j++) {
						ParamSpec def = (ParamSpec) node.paramSpecs.get(j);
						if (isDefinition(def) && def.type != spec.type) {
							solver.add(context.mkNot(context.mkEq(loc, locs.get(j))));
						}
					}
				}
			}
			// Two components may not write the same line; with one output there is nothing to
			// separate.
			if (outputs.size() > 1) {
				solver.add(context.mkDistinct(outputs.toArray(new IntExpr[0])));
			}
		}
	}

	// a parameter that gives a line its value: a state get, an input or a component's output
	private static boolean isDefinition(ParamSpec spec) {
		return spec.kind == ParamKind.STATE_GET || spec.kind == ParamKind.FUN_INPUT || spec.kind == ParamKind.COMP_OUTPUT;
	}

	// the values of each call: its components, the data flow of its locations, the state from the call before
	public static void encodeInstance(Solver solver, ProgramInstance instance) {
		Step previous = null;
		for (Step step : instance.steps) {
			synthesis.state.Node node = step.getNode();
			// The k-th IdentityOp is tied to the node's k-th constant; extractModel counts them in
			// the same order, so the constant is shared by all calls of the node.
			int k = 0;
			for (Object o : step.ops) {
				Op op = (Op) o;
				solver.add(op.getSpec());
				if (op.getOpType() == OpKind.IDENTITY) {
					solver.add(context.mkEq((Expr) op.getVars().get(0), node.constants.get(k++)));
				}
			}
			for (int i = 0; i < step.values.size(); i++) {
				ParamSpec use = (ParamSpec) node.paramSpecs.get(i);
				for (int j = 0; j < step.values.size(); j++) {
					ParamSpec def = (ParamSpec) node.paramSpecs.get(j);
					// Links locations to values: if a use points at a definition's line of the
					// same type, their values must be equal in this call.
					if (!isDefinition(use) && isDefinition(def) && def.type == use.type) {
						solver.add(context.mkImplies(context.mkEq(node.locations.get(i), node.locations.get(j)),
								context.mkEq(step.values.get(i), step.values.get(j))));
					}
				}
			}
			// The state a call reads equals the state the previous call left; the first step's
			// state is left unconstrained here.
			if (previous != null) {
				for (int j = 0; j < node.inputOffset(); j++) {
					solver.add(context.mkEq(step.values.get(j), previous.stateVars.get(j)));
				}
			}
			previous = step;
		}
	}

	public static void constrainInputs(Context ctx, Solver solver, Step step, IoExample example) {
		// Index j of inputVars matches index j of the example's inputs.
		for (int j = 0; j < step.inputVars.size(); j++) {
			solver.add(ctx.mkEq(step.inputVars.get(j), ProgramBuilder.mkValue(example.inputs[j])));
		}
	}

	public static void constrainOutputs(Context ctx, Solver solver, Step step, IoExample example) {
		// Skipped for examples without an output and for steps without an output variable.
		if (example.output != null && step.outputVar != null) {
			solver.add(ArrayConstraints.equalsByType(ctx, step.getNode().output, step.outputVar, ProgramBuilder.mkValue(example.output)));
		}
	}

	// each method's Signature: the location of each parameter, the constants of its IdentityOps
	public static Map extractModel(Solver solver, Program program) {
		// Requires the solver's last check to have been satisfiable.
		Model model = solver.getModel();
		Map map = new HashMap();
		for (synthesis.state.Node node : program.nodes) {
			List<Integer> inputs = new ArrayList<Integer>();
			for (IntExpr loc : node.locations) {
				// Model completion gives unconstrained locations a value too, so the IntNum cast
				// holds.
				inputs.add(((IntNum) model.eval(loc, true)).getInt());
			}
			List<Object> outputs = new ArrayList<Object>();
			int k = 0;
			for (Op op : node.components) {
				if (op.getOpType() == OpKind.IDENTITY) {
					outputs.add(ProgramBuilder.value(model, ((IdentityOp) op).valueType, node.constants.get(k++)));
				}
			}
			map.put(node, new Signature(inputs, outputs));
		}
		return map;
	}

	// prints the two classes the solver found
	public static void encodePair(Solver solver, Program program1, Program program2) {
		System.out.println("Class 1:");
		SheetAnalyzer.printMethods(extractModel(solver, program1), program1);
		System.out.println("Class 2:");
		SheetAnalyzer.printMethods(extractModel(solver, program2), program2);
	}

	public static Object[] extractValues(Model model, Step step) {
		Object[] values = new Object[step.inputVars.size()];
		for (int j = 0; j < values.length; j++) {
			values[j] = ProgramBuilder.value(model, step.getNode().inputs.get(j).type, step.inputVars.get(j));
		}
		return values;
	}

	// prints the states after the two calls where they differ
	public static void decodeStates(Model model, Stateful state1, Stateful state2) {
		Step step1 = (Step) state1;
		Step step2 = (Step) state2;
		// Compares the two calls slot by slot over the library's state specs.
		List<ParamSpec> specs = step1.getNode().program.library.specs;
		for (int j = 0; j < specs.size(); j++) {
			Object v1 = ProgramBuilder.value(model, specs.get(j).type, step1.stateVars.get(j));
			Object v2 = ProgramBuilder.value(model, specs.get(j).type, step2.stateVars.get(j));
			// deepEquals compares array values by content rather than by identity.
			if (!Objects.deepEquals(v1, v2)) {
				System.out.println("  state " + j + ": " + SolverUtils.valueToString(v1) + " / " + SolverUtils.valueToString(v2));
			}
		}
	}

	// prints the outputs of the two calls where they differ
	public static void decodeStepPair(Model model, Step step1, Step step2) {
		ParamSpec output = step1.getNode().output;
		// Nodes without an output print nothing.
		if (output != null) {
			Object v1 = ProgramBuilder.value(model, output.type, step1.outputVar);
			Object v2 = ProgramBuilder.value(model, output.type, step2.outputVar);
			if (!Objects.deepEquals(v1, v2)) {
				System.out.println("  output: " + SolverUtils.valueToString(v1) + " / " + SolverUtils.valueToString(v2));
			}
		}
	}
}
