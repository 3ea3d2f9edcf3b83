/*
 * Holds a row and a column that cannot change after construction, since there are no setters.
 */
package calc.sheet.model;

public final class CellPosition {
	private int row;
	private int column;

	public CellPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public final int getRow() {
		return row;
	}

	public final int getColumn() {
		return column;
	}
}
