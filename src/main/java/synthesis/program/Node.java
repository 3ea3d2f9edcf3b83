package synthesis.program;

import synthesis.component.Op;

// one line of a synthesized program
public final class Node {

	public NodeKind kind;

	// indexes of the argument nodes; for an INPUT the input's number, for the OUTPUT the root's index
	public Integer[] children;

	public Op op;

	// the constant of an IDENTITY component
	public Object value;

	public Node(NodeKind kind, Integer[] children, Op op, Object value) {
		this.kind = kind;
		this.children = children;
		this.op = op;
		this.value = value;
	}
}
