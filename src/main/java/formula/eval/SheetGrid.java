/*
 * Copies a POI sheet into a dense grid of SheetCell objects that ExpressionEvaluator and
 * FunctionEvaluator read by zero-based row and column. The constructor sizes the grid first and
 * fills every slot with a fresh cell. It then records each present cell's POI type and, where one
 * can be read, a value string and a value type. Formula cells keep their formula text and are
 * typed by their cached result.
 */
package formula.eval;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import calc.sheet.model.SheetCell;

/**
 * This class provides an internal representation of a spreadsheet with POI's Sheet class.
 */
public final class SheetGrid {
	// Value types stored in the cells
	static final int NUMBER = 0;
	private static final int LABEL = 1;
	private static final int BOOL = 2;

	private int rowCount;
	private int columnCount;
	private SheetCell[][] cells;

	/**
	 * The constructor
	 * @param sheet
	 */
	public SheetGrid(Sheet sheet) {
		 sheet.getSheetName();
		this.rowCount = this.columnCount = 0;
		this.rowCount = sheet.getLastRowNum() + 1;
		Row row = null;
		for (int i = 0; i < this.rowCount; i++) {
			row = sheet.getRow(i);
			if (row != null) {
				// getLastCellNum is one past the last cell index, so cells in A to C give 3
				// columns; the widest row sets the width.
				if (this.columnCount < row.getLastCellNum())
					this.columnCount = row.getLastCellNum();
			}
		}
		// Every slot gets a SheetCell, so getCells never yields null inside the bounds.
		this.cells = new SheetCell[this.rowCount][this.columnCount];
		for (int i = 0; i < this.rowCount; i++) {
			for (int j = 0; j < this.columnCount; j++) {
				this.cells[i][j] = new SheetCell();
			}
		}
		Cell cell;
		for (int i = 0; i < this.rowCount; i++) {
			row = sheet.getRow(i);
			if (row != null) {
				for (int j = 0; j < row.getLastCellNum(); j++) {
					cell = row.getCell(j);
					if (cell != null) {						
                        this.cells[i][j].setCellType(cell.getCellType());
						switch (cell.getCellType()) {
						case Cell.CELL_TYPE_NUMERIC:
							this.cells[i][j].setValue(
									cell.getNumericCellValue() + "");
							this.cells[i][j].setValueType(NUMBER);
							break;
						case Cell.CELL_TYPE_STRING:							
							this.cells[i][j].setValue(
									cell.getStringCellValue());
							// An empty string keeps a fresh cell's value type, so it is not a
							// LABEL.
							if (cell.getStringCellValue().length() > 0) {
								this.cells[i][j].setValueType(LABEL);
							}
							break;
						case Cell.CELL_TYPE_FORMULA:
							this.cells[i][j].setFormula(cell.getCellFormula());
							
								try {
									// A string result makes this call throw IllegalStateException,
									// which moves the check on to string, then boolean; a LABEL
									// result stores no value.
									cell.getNumericCellValue();
									this.cells[i][j].setValueType(NUMBER);
									this.cells[i][j].setValue(
											cell.getNumericCellValue() + "");
								} catch (IllegalStateException error1) {
									try {
										cell.getStringCellValue();
										this.cells[i][j].setValueType(LABEL);
							

									} catch (IllegalStateException error2) {
										try {
											cell.getBooleanCellValue();
											this.cells[i][j].setValueType(BOOL);
									

										} catch (IllegalStateException error3) {
											// leave the value type unchanged
										}
									}
								}
							
							break;
						case Cell.CELL_TYPE_BOOLEAN:
							if (cell.getBooleanCellValue())
								this.cells[i][j]
										.setValue("true");
							else
								this.cells[i][j]
										.setValue("false");
							this.cells[i][j].setValueType(BOOL);
							
						
						default:
							break;
						}
					}
				}
			}
		}
	}

	public final int getRowCount() {
		return rowCount;
	}

	public final int getColumnCount() {
		return columnCount;
	}

	public final SheetCell[][] getCells() {
		return cells;
	}
}
