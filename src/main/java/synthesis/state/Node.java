package synthesis.state;

import java.util.ArrayList;
import java.util.List;

import com.microsoft.z3.Expr;
import com.microsoft.z3.IntExpr;

import synthesis.component.IdentityOp;
import synthesis.component.Op;
import synthesis.component.OpKind;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.Z3Context;
import synthesis.solver.SolverUtils;

// a method of the synthesized class
public final class Node {

	public Program program = null;

	public String name;

	public List<Op> components;

	public List<ParamSpec> inputs;

	public ParamSpec output;

	public boolean isInit = false;

	// the parameters in statement order (state gets, inputs, components, state sets, output)
	public List paramSpecs = new ArrayList();

	// one location per parameter, shared by every call of this method
	public List<IntExpr> locations = new ArrayList<IntExpr>();

	// the constant of each IdentityOp, shared by every call
	public List<Expr> constants = new ArrayList<Expr>();

	public Node(String name, List<Op> components, List<ParamSpec> inputs, ParamSpec output) {
		this.name = name;
		this.components = components;
		this.inputs = inputs;
		this.output = output;
	}

	public Node(Program program, String name, List<Op> components, List<ParamSpec> inputs, ParamSpec output) {
		this(name, components, inputs, output);
		this.program = program;
	}

	public final void initialize() {
		List<ParamSpec> state = program.library.specs;
		if (!isInit) {
			for (ParamSpec p : state) {
				paramSpecs.add(new ParamSpec(p.type, ParamKind.STATE_GET));
			}
		}
		for (ParamSpec p : inputs) {
			paramSpecs.add(new ParamSpec(p.type, ParamKind.FUN_INPUT));
		}
		for (Op op : components) {
			paramSpecs.addAll(op.getInputs());
			if (op.getOpType() == OpKind.IDENTITY) {
				constants.add(SolverUtils.mkVariable(((IdentityOp) op).valueType, Z3Context.context, SolverUtils.freshName()));
			}
		}
		for (ParamSpec p : state) {
			paramSpecs.add(new ParamSpec(p.type, ParamKind.STATE_SET));
		}
		if (output != null) {
			paramSpecs.add(new ParamSpec(output.type, ParamKind.FUN_OUTPUT));
		}
		for (int i = 0; i < paramSpecs.size(); i++) {
			locations.add(Z3Context.context.mkIntConst(SolverUtils.freshName()));
		}
	}

	public final Step newStep() {
		return new Step(this);
	}

	// returns nothing (as the start node __init), so no output statement
	public final boolean isStart() {
		return output == null;
	}

	// value lines and state sets; the output statement comes after them
	public final int statementCount() {
		return stateSetOffset() + program.library.specs.size();
	}

	// the state gets come before the inputs
	public final int inputOffset() {
		return isInit ? 0 : program.library.specs.size();
	}

	// the state sets follow the state gets, the inputs and the components
	public final int stateSetOffset() {
		return inputOffset() + inputs.size() + components.size();
	}
}
