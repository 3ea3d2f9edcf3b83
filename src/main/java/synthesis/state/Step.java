/*
 * Encodes one call of a method. run makes fresh copies of the node's components and gives every
 * parameter of the node one Z3 value. Component slots reuse the copies' variables, and every other
 * slot gets a fresh variable. Each value is then sorted into the inputs, the new state or the
 * output. The node's paramSpecs must already be filled by initialize before run, and a second run
 * appends a further set of values.
 */
package synthesis.state;

import java.util.ArrayList;
import java.util.List;

import com.microsoft.z3.Expr;

import synthesis.component.Op;
import synthesis.component.OpKind;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.Stateful;
import synthesis.core.Z3Context;
import synthesis.solver.SolverUtils;

// one call of a method
public final class Step implements Stateful {

	private Node node;

	public List<Expr> inputVars = new ArrayList<Expr>();

	public Expr outputVar = null;

	// the state after this call
	public List<Expr> stateVars = new ArrayList<Expr>();

	// fresh encoded copies of the node's components
	public List ops;

	// one value per parameter of the node, in the order of node.paramSpecs
	public List<Expr> values = new ArrayList<Expr>();

	public Step(Node node) {
		this.node = node;
	}

	public final Node getNode() {
		return node;
	}

	public final void run() {
		ops = OpKind.copyOps(node.components);
		List<Expr> compVars = new ArrayList<Expr>();
		for (Object op : ops) {
			compVars.addAll(((Op) op).getVars());
		}
		// c walks the copies' variables in order, so the component slots in paramSpecs must match
		// the ops' getVars in count and order.
		int c = 0;
		for (Object o : node.paramSpecs) {
			ParamSpec spec = (ParamSpec) o;
			Expr value;
			if (spec.kind == ParamKind.COMP_INPUT || spec.kind == ParamKind.COMP_OUTPUT) {
				value = compVars.get(c++);
			} else {
				value = SolverUtils.mkVariable(spec.type, Z3Context.context, SolverUtils.freshName());
			}
			values.add(value);
			if (spec.kind == ParamKind.FUN_INPUT) {
				inputVars.add(value);
			} else if (spec.kind == ParamKind.STATE_SET) {
				stateVars.add(value);
			} else if (spec.kind == ParamKind.FUN_OUTPUT) {
				outputVar = value;
			}
		}
	}
}
