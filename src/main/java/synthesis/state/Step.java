package synthesis.state;

import java.util.ArrayList;
import java.util.List;

import com.microsoft.z3.Expr;

import synthesis.core.Stateful;

// one call of a method
public final class Step implements Stateful {

	private Node node;

	public List<Expr> inputVars = new ArrayList<Expr>();

	public Expr outputVar = null;

	public List<Expr> stateVars = new ArrayList<Expr>();

	public Step(Node node) {
		this.node = node;
	}

	public final Node getNode() {
		return node;
	}

	public final void run() {
		throw new UnsupportedOperationException("Class synthesis from call traces");
	}
}
