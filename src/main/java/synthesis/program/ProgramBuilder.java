/*
 * Uses the Z3 solver to search for a wiring of the given components that maps each example's
 * inputs to its output. Each component gets one integer location per parameter, and the last one
 * is where its result lands. encode bounds these locations so that arguments come from earlier
 * lines of the matching type, and run adds fresh copies of the component specs, linked by
 * implications on equal locations. getNodes reads a model's locations back into a Node array
 * indexed by line. getDistinguishingInput encodes two independent wirings against the same
 * examples and asks for an input on which they disagree.
 */
package synthesis.program;

import java.util.List;
import java.util.Map;

import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.IntExpr;
import com.microsoft.z3.IntNum;
import com.microsoft.z3.Model;
import com.microsoft.z3.Params;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;

import synthesis.component.Op;
import synthesis.component.OpKind;
import synthesis.core.IoExample;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;
import synthesis.core.Z3Context;
import synthesis.solver.ArrayConstraints;
import synthesis.solver.SolverUtils;

// component-based synthesis: finds where each component takes its inputs from so that the program fits the examples
public final class ProgramBuilder {

	private Specification spec;

	private ExampleSet examples;

	/**
	 * Every expression built here and in the static helpers comes from this one shared context,
	 * which lets terms of two builders meet in one solver.
	 */
	private Context ctx = Z3Context.context;

	// the types of the program's inputs and output, read from the first example (integers without one)
	private TypeKind[] types;

	private TypeKind outType;

	// per component the locations of its parameters (its output last), and the program's output location
	private IntExpr[][] locs;

	/**
	 * encode bounds this to the component lines n..n+m-1, so the program never returns an input
	 * directly.
	 */
	private IntExpr outLoc;

	// the constant of each IDENTITY component, shared by all examples
	private Expr[] consts;

	public ProgramBuilder(Specification spec, ExampleSet examples) {
		this.spec = spec;
		this.examples = examples;
		// With no examples, every input and the output default to INTEGER.
		boolean none = examples.examples.isEmpty();
		types = new TypeKind[examples.variables.size()];
		for (int i = 0; i < types.length; i++) {
			// Only the first example decides each input's type.
			types[i] = none ? TypeKind.INTEGER : typeOf(examples.examples.get(0).inputs[i]);
		}
		outType = none ? TypeKind.INTEGER : typeOf(examples.examples.get(0).output);
		int m = spec.components.size();
		locs = new IntExpr[m][];
		consts = new Expr[m];
		for (int c = 0; c < m; c++) {
			Op op = spec.components.get(c);
			locs[c] = new IntExpr[op.getInputs().size()];
			for (int j = 0; j < locs[c].length; j++) {
				// Fresh names keep two builders' locations apart when both are encoded in one
				// solver, since Z3 treats constants with the same name and sort as the same term.
				locs[c][j] = ctx.mkIntConst("loc_" + SolverUtils.freshName());
			}
			if (op.getOpType() == OpKind.IDENTITY) {
				// The constant is typed by the component's parameter 0, which run equates with it
				// in every copy, so all examples share one value.
				consts[c] = SolverUtils.mkVariable(typeOf(op, 0), ctx, "const_" + SolverUtils.freshName());
			}
		}
		outLoc = ctx.mkIntConst("loc_" + SolverUtils.freshName());
	}

	// the program found: inputs, components in program order, then the output node
	public final Node[] getNodes() {
		// Each call builds its own solver, so repeated calls do not see earlier constraints.
		Solver solver = mkSolver();
		encode(solver);
		Status status = solver.check();
		if (status != Status.SATISFIABLE) {
			// UNKNOWN, for example after the timeout, gets the solver's reason; only UNSATISFIABLE
			// is reported as the components falling short.
			throw new NoProgramException(status == Status.UNSATISFIABLE ? "No solution! Components insufficient!"
					: "No solution! Solver: " + solver.getReasonUnknown());
		}
		Model model = solver.getModel();
		int n = types.length;
		int m = locs.length;
		// Inputs fill 0..n-1, the components fill their output locations, and the output node sits
		// at n+m; because the m output locations are pairwise distinct within n..n+m-1, every
		// component slot is filled exactly once.
		Node[] nodes = new Node[n + m + 1];
		for (int i = 0; i < n; i++) {
			nodes[i] = new Node(NodeKind.INPUT, new Integer[] {i}, null, null);
		}
		for (int c = 0; c < m; c++) {
			Integer[] children = new Integer[locs[c].length - 1];
			for (int j = 0; j < children.length; j++) {
				// encode keeps each argument location below the component's own output location,
				// so it names an input or an earlier line.
				children[j] = location(model, locs[c][j]);
			}
			Object value = consts[c] == null ? null : value(model, typeOf(spec.components.get(c), 0), consts[c]);
			// Placing a node at its output location rather than at c is what puts the array in
			// program order.
			nodes[location(model, locs[c][children.length])] = new Node(NodeKind.COMPONENT, children, spec.components.get(c), value);
		}
		nodes[n + m] = new Node(NodeKind.OUTPUT, new Integer[] {location(model, outLoc)}, null, null);
		return nodes;
	}

	// an input on which two programs that fit the examples give different outputs; null when there is none
	public final Object[] getDistinguishingInput() {
		Solver solver = mkSolver();
		// The second builder has its own fresh locations and constants but must fit the same
		// examples.
		ProgramBuilder other = new ProgramBuilder(spec, examples);
		encode(solver);
		other.encode(solver);
		// Both wirings run on the same input variables, so only their locations and constants can
		// make the outputs differ.
		Expr[] in = mkInputs(solver, types);
		BoolExpr same = ArrayConstraints.equalsByType(ctx, new ParamSpec(outType, null), run(solver, in), other.run(solver, in));
		solver.add(ctx.mkNot(same));
		if (solver.check() != Status.SATISFIABLE) {
			// An UNKNOWN result, such as a timeout, also gives null here.
			return null;
		}
		return values(solver.getModel(), types, in);
	}

	// the program's lines, components written with Op.format
	public static String format(Node[] nodes) {
		StringBuilder sb = new StringBuilder();
		// INPUT nodes produce no line; only components and the output do.
		for (int i = 0; i < nodes.length; i++) {
			Node node = nodes[i];
			if (node.kind == NodeKind.COMPONENT) {
				String[] args = new String[node.children.length];
				for (int j = 0; j < args.length; j++) {
					args[j] = name(nodes, node.children[j]);
				}
				// An identity component prints its constant instead of argument names.
				if (node.op.getOpType() == OpKind.IDENTITY) {
					args = new String[] {SolverUtils.valueToString(node.value)};
				}
				sb.append(name(nodes, i) + " = " + node.op.format(args) + "\n");
			} else if (node.kind == NodeKind.OUTPUT) {
				sb.append("return " + name(nodes, node.children[0]) + "\n");
			}
		}
		return sb.toString();
	}

	private static String name(Node[] nodes, int i) {
		// Inputs are named by their input number, and other nodes are named by their array index,
		// so node 3 is "v3".
		return nodes[i].kind == NodeKind.INPUT ? "input" + nodes[i].children[0] : "v" + i;
	}

	// well-formed, acyclic, type-correct locations, and the program run on each example
	private void encode(Solver solver) {
		int n = types.length;
		int m = locs.length;
		for (int c = 0; c < m; c++) {
			int last = locs[c].length - 1;
			solver.add(ctx.mkGe(locs[c][last], ctx.mkInt(n)), ctx.mkLt(locs[c][last], ctx.mkInt(n + m)));
			// Pairwise distinct outputs in m slots form a permutation of the component lines.
			for (int d = 0; d < c; d++) {
				solver.add(ctx.mkNot(ctx.mkEq(locs[c][last], locs[d][locs[d].length - 1])));
			}
			for (int j = 0; j < last; j++) {
				// Requiring an argument to be below its own output location is what rules out
				// cycles.
				solver.add(ctx.mkGe(locs[c][j], ctx.mkInt(0)), ctx.mkLt(locs[c][j], locs[c][last]));
				excludeOtherTypes(solver, locs[c][j], typeOf(spec.components.get(c), j));
			}
		}
		// the program returns a component's output
		solver.add(ctx.mkGe(outLoc, ctx.mkInt(n)), ctx.mkLt(outLoc, ctx.mkInt(n + m)));
		excludeOtherTypes(solver, outLoc, outType);
		// All examples constrain the same locations, while run makes fresh component copies for
		// each example; with no examples, only well-formedness is asserted.
		for (IoExample example : examples.examples) {
			Expr[] in = new Expr[n];
			for (int i = 0; i < n; i++) {
				in[i] = mkValue(example.inputs[i]);
			}
			solver.add(ArrayConstraints.equalsByType(ctx, new ParamSpec(outType, null), run(solver, in), mkValue(example.output)));
		}
	}

	// a location of that type takes no value of another type
	private void excludeOtherTypes(Solver solver, IntExpr loc, TypeKind type) {
		// Rules out input indexes whose type differs.
		for (int i = 0; i < types.length; i++) {
			if (types[i] != type) {
				solver.add(ctx.mkNot(ctx.mkEq(loc, ctx.mkInt(i))));
			}
		}
		// Rules out the output location of any component whose result type differs.
		for (int d = 0; d < locs.length; d++) {
			if (typeOf(spec.components.get(d), locs[d].length - 1) != type) {
				solver.add(ctx.mkNot(ctx.mkEq(loc, locs[d][locs[d].length - 1])));
			}
		}
	}

	// fresh copies of the components on these inputs, connected where locations are equal; returns the program's output
	private Expr run(Solver solver, Expr[] in) {
		// Fresh copies give each run its own value variables, while the locations stay shared
		// across runs.
		List copies = OpKind.copyOps(spec.components);
		int m = locs.length;
		for (int c = 0; c < m; c++) {
			Op copy = (Op) copies.get(c);
			solver.add(copy.getSpec());
			if (consts[c] != null) {
				solver.add(ctx.mkEq((Expr) copy.getVars().get(0), consts[c]));
			}
		}
		Expr out = SolverUtils.mkVariable(outType, ctx, "out_" + SolverUtils.freshName());
		// The pass with c == m treats the program output as a single pseudo-parameter bound to
		// out.
		for (int c = 0; c <= m; c++) {
			// A component's last parameter is its result and only ever acts as a source, so it is
			// not linked here.
			int params = c < m ? locs[c].length - 1 : 1;
			for (int j = 0; j < params; j++) {
				IntExpr loc = c < m ? locs[c][j] : outLoc;
				Expr var = c < m ? (Expr) ((Op) copies.get(c)).getVars().get(j) : out;
				TypeKind type = c < m ? typeOf(spec.components.get(c), j) : outType;
				for (int i = 0; i < in.length; i++) {
					if (types[i] == type) {
						// If the location equals input index i, the variable takes input i; only
						// inputs of the same type get such a link, matching excludeOtherTypes.
						solver.add(ctx.mkImplies(ctx.mkEq(loc, ctx.mkInt(i)), ctx.mkEq(var, in[i])));
					}
				}
				for (int d = 0; d < m; d++) {
					int last = locs[d].length - 1;
					if (typeOf(spec.components.get(d), last) == type) {
						Expr dOut = (Expr) ((Op) copies.get(d)).getVars().get(last);
						// If the location equals component d's output location, the variable takes
						// that copy's result.
						solver.add(ctx.mkImplies(ctx.mkEq(loc, locs[d][last]), ctx.mkEq(var, dOut)));
					}
				}
			}
		}
		return out;
	}

	private Solver mkSolver() {
		Solver solver = ctx.mkSolver();
		Params params = ctx.mkParams();
		// The timeout is in milliseconds, so 60000 allows a minute per check.
		params.add("timeout", 60000);
		solver.setParameters(params);
		return solver;
	}

	private int location(Model model, IntExpr loc) {
		// With model completion on, a location that no constraint fixes still evaluates to a
		// number.
		return ((IntNum) model.eval(loc, true)).getInt();
	}

	// a value as a solver constant: an int, a boolean, an int[] followed by zeros, or a map from ints to such arrays
	public static Expr mkValue(Object v) {
		Context ctx = Z3Context.context;
		if (v instanceof int[]) {
			int[] a = (int[]) v;
			// The default of 0 makes every index past the given elements read 0, so {4, 7} stores
			// 0→4 and 1→7, and 2 onward read 0.
			ArrayExpr array = ctx.mkConstArray(ctx.getIntSort(), ctx.mkInt(0));
			for (int i = 0; i < a.length; i++) {
				array = ctx.mkStore(array, ctx.mkInt(i), ctx.mkInt(a[i]));
			}
			return array;
		}
		if (v instanceof Boolean) {
			return ctx.mkBool((Boolean) v);
		}
		if (v instanceof Map) {
			// A key that is not in the map reads as the all-zero array.
			ArrayExpr table = ctx.mkConstArray(ctx.getIntSort(), mkValue(new int[0]));
			for (Object key : ((Map) v).keySet()) {
				table = ctx.mkStore(table, ctx.mkInt((Integer) key), mkValue(((Map) v).get(key)));
			}
			return table;
		}
		// Any other value goes through Number.intValue, so a non-Number fails with a
		// ClassCastException.
		return ctx.mkInt(((Number) v).intValue());
	}

	private static TypeKind typeOf(Object v) {
		if (v instanceof int[]) {
			return TypeKind.ARRAY;
		}
		if (v instanceof Boolean) {
			return TypeKind.BOOLEAN;
		}
		return v instanceof Map ? TypeKind.HASH : TypeKind.INTEGER;
	}

	private static TypeKind typeOf(Op op, int param) {
		return ((ParamSpec) op.getInputs().get(param)).type;
	}

	// fresh input variables holding valid values of their types: an int, or a zero-terminated array
	public static Expr[] mkInputs(Solver solver, TypeKind[] types) {
		Context ctx = Z3Context.context;
		Expr[] in = new Expr[types.length];
		for (int i = 0; i < in.length; i++) {
			in[i] = SolverUtils.mkVariable(types[i], ctx, "in_" + SolverUtils.freshName());
			if (types[i] == TypeKind.ARRAY) {
				solver.add(ArrayConstraints.isValidArray(ctx, (ArrayExpr) in[i]));
			} else if (types[i] == TypeKind.INTEGER) {
				// The bounds keep model values within Java's int range, which value needs to read
				// them with getInt.
				solver.add(ctx.mkGe((IntExpr) in[i], ctx.mkInt(Integer.MIN_VALUE)), ctx.mkLe((IntExpr) in[i], ctx.mkInt(Integer.MAX_VALUE)));
			}
		}
		return in;
	}

	public static Object[] values(Model model, TypeKind[] types, Expr[] in) {
		Object[] values = new Object[in.length];
		for (int i = 0; i < in.length; i++) {
			values[i] = value(model, types[i], in[i]);
		}
		return values;
	}

	/**
	 * Integers and booleans are read directly from the model; arrays and maps are handed to
	 * SolverUtils.evalValue.
	 */
	public static Object value(Model model, TypeKind type, Expr e) {
		if (type == TypeKind.INTEGER) {
			return ((IntNum) model.eval(e, true)).getInt();
		}
		if (type == TypeKind.BOOLEAN) {
			return model.eval(e, true).isTrue();
		}
		return SolverUtils.evalValue(Z3Context.context, model, type, e);
	}
}
