package spreadsheet;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

import spreadsheet.snippet.DataRegion;

/**
 * A sheet as a grid of its cells, null where there is no cell.
 */
public final class GridSheet {
	private HSSFSheet sheet;
	private int rowCount;
	private int columnCount;
	private Cell[][] cells;

	public GridSheet(HSSFSheet sheet) {
		this.sheet = sheet;
		this.rowCount = sheet.getLastRowNum() + 1;
		for (int i = 0; i < this.rowCount; i++) {
			Row row = sheet.getRow(i);
			if (row != null && this.columnCount < row.getLastCellNum())
				this.columnCount = row.getLastCellNum();
		}
		this.cells = new Cell[this.rowCount][this.columnCount];
		for (int i = 0; i < this.rowCount; i++) {
			Row row = sheet.getRow(i);
			if (row != null) {
				for (int j = 0; j < row.getLastCellNum(); j++)
					this.cells[i][j] = row.getCell(j);
			}
		}
	}

	public Cell[][] getCells() {
		return cells;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public HSSFSheet getSheet() {
		return sheet;
	}

	/**
	 * True when the row (isRow) or column at index has no non-blank cell
	 * inside the region's columns (or rows); text (headers, labels) is no data.
	 */
	public boolean isBlankLine(int index, boolean isRow, DataRegion region) {
		int from = isRow ? region.left : region.top;
		int to = isRow ? region.right : region.bottom;
		for (int k = from; k <= to; k++) {
			Cell cell = isRow ? cells[index][k] : cells[k][index];
			if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK && cell.getCellType() != Cell.CELL_TYPE_STRING)
				return false;
		}
		return true;
	}
}
