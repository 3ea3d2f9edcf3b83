package spreadsheet.label;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Finds the possible labels based on the given rules
 * 
 */
public final class LabelNeighborFinder {
	
	/**
	 * Where to look for labels.
	 */
	private Cell cell;
	
	/**
	 * Associated spreadsheet.
	 */
	private Sheet sheet;

	/**
	 * Where the actual labels are found.
	 */
	private List labelCells;

	/**
	 * Constructor of the class.
	 */
	public LabelNeighborFinder(Cell c, Sheet s) {
		cell = c;
		sheet = s;
		labelCells = new ArrayList();
	}
	
	/**
	 * Searches for the possible labels based on different locations. Currently
	 * the search is based on the following directions: up and left.
	 */
	public final List findLabels() {
		// The left label comes first, then the upper one; at most two.
		List result = new ArrayList();

		Label labelFound_X = findLabel(cell, 0);
		Label labelFound_Y = findLabel(cell, 1);
		
		if (labelFound_X != null) {
			result.add(labelFound_X);
		}
		
		if (labelFound_Y != null) {
			result.add(labelFound_Y);
		}

		return result;
	}

	/**
	 * Searches on a certain direction.
	 */
	private Label findLabel(Cell c, int direction) {
		// Walks outward from c. Non-string cells before the first string are skipped; after it,
		// the first non-string ends the run. Farther strings are prepended: "Total" in A1 and
		// "Cost" in B1 give "TotalCost" for C1.
		String labelFound = "";
		int rowId = c.getRowIndex();
		int colId = c.getColumnIndex();
		int next = 1;

		Row row = c.getRow();
		
		if (direction == 1) {
			while (rowId - next >= 0) {
				// Missing rows above are passed over without ending the run.
				Row row_ = sheet.getRow(rowId - next);
				if (row_ != null) {
				
				// CREATE_NULL_AS_BLANK creates missing cells as blanks in the sheet, so cell is
				// never null.
				Cell cell = row_.getCell(colId, Row.CREATE_NULL_AS_BLANK);
				
				if (cell != null) {
					if (cell.getCellType() != Cell.CELL_TYPE_STRING && !labelFound.equals("")) {
						break;
					}
					
					if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
						labelFound = cell.getStringCellValue() + labelFound;

						if (c == this.cell) { // we do not want the label cells that do not belong to the cell under consideration.
							labelCells.add(cell);
						}
					}
				}
				}
				next++;
			}
		} else if (direction == 0) {
			while (colId - next >= 0) {
				if (row == null) {
					break;
				}

				Cell cell = row.getCell(colId - next, Row.CREATE_NULL_AS_BLANK);

				if (cell != null) {
					if (cell.getCellType() != Cell.CELL_TYPE_STRING && !labelFound.equals("")) {
						break;
					}
					
					if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
						labelFound = cell.getStringCellValue() + labelFound;
						
						if (c == this.cell) { // we do not want the label cells that do not belong to the cell under consideration.
							labelCells.add(cell);
						}
					}
				}
				next++;
			}
		}
		
		if (!labelFound.equals("")) return new Label(labelFound, direction);
		else return null;
	}

}
