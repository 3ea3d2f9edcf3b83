/*
 * Loads the ground truth from one sheet of an .xls workbook. Only cells that carry a comment and
 * hold a number or a formula become entries. Each entry is a CellLocation flagged as numeric or as
 * formula.
 */
package spreadsheet.experiment.groundtruth;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cells.CellLocation;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

public final class GroundTruthReader {
	/**
	 * Never cleared, so repeated load calls append to the same list.
	 */
	public List entries = new ArrayList();

	public final void load(String path, String sheetName) {
		try {
			FileInputStream fis = new FileInputStream(path);
			HSSFWorkbook wb = new HSSFWorkbook(fis);
			HSSFSheet orgSheet = wb.getSheet(sheetName);
			Iterator rowIter = orgSheet.iterator();

			while (rowIter.hasNext()) {
				Row row = (Row) rowIter.next();
				Iterator cellIter = row.iterator();

				while (cellIter.hasNext()) {
					Cell cell = (Cell) cellIter.next();
					// A cell has one type, so each commented cell adds at most one entry;
					// commented text or blank cells are skipped.
					if (cell.getCellComment() != null) {
						CellLocation cellLocation;
						if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
							cellLocation = new CellLocation(new CellReference(cell));
							cellLocation.isNumeric = true;
							this.entries.add(cellLocation);
						}

						if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
							cellLocation = new CellLocation(new CellReference(cell));
							cellLocation.isFormula = true;
							this.entries.add(cellLocation);
						}
					}
				}
			}

		} catch (Exception exception) {
			// Errors are printed and swallowed, leaving the entries gathered so far.
			exception.printStackTrace();
		}
	}
}
