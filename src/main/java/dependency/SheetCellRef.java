package dependency;

/**
 * A referenced cell: its sheet and its 1-based row and column
 */
public final class SheetCellRef {
	private String sheetName;
	private int row;
	private int column;

	public SheetCellRef(String sheetName, int row, int column) {
		this.sheetName = sheetName;
		this.row = row;
		this.column = column;
	}

	public final String getSheetName() {
		return sheetName;
	}

	public final int getRow() {
		return row;
	}

	public final int getColumn() {
		return column;
	}
}
