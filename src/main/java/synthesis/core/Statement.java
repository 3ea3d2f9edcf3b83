/*
 * Holds one program line: its kind, the component it applies, its argument indexes and an optional
 * constant.
 */
package synthesis.core;

import synthesis.component.Op;

public final class Statement {

	public StatementKind kind;

	public Op op;

	public Integer[] args;

	public Object immediate;

	public Statement(StatementKind kind, Op op, Integer[] args) {
		// Without a constant, immediate stays null.
		this(kind, op, args, null);
	}

	public Statement(StatementKind kind, Op op, Integer[] args, Object immediate) {
		this.kind = kind;
		this.op = op;
		this.args = args;
		this.immediate = immediate;
	}
}
