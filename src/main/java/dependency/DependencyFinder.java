/*
 * Parses one cell's formula with POI's FormulaParser and turns its single-cell and area reference
 * tokens into SheetCellRefs. Areas are expanded cell by cell, and all other tokens are ignored.
 * Sheet, row and column are 1-based at both ends: the method subtracts 1 for POI and adds 1 to
 * each result.
 */
package dependency;

import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFEvaluationWorkbook;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.formula.ExternSheetReferenceToken;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;

import cells.FileSource;

public final class DependencyFinder {
	/**
	 * The cells that the formula in (column, row) of the sheet refers to, ranges
	 * expanded; sheet index, column and row are 1-based, as are the results.
	 */
	public static ArrayList findReferences(FileSource file, int sheetIndex, int column, int row) {
		HSSFEvaluationWorkbook book = HSSFEvaluationWorkbook.create(file.workbook);
		HSSFSheet sheet = file.workbook.getSheetAt(sheetIndex - 1);
		// The row and the cell must exist, or the chained calls throw a NullPointerException.
		String formula = sheet.getRow(row - 1).getCell(column - 1).getCellFormula();
		ArrayList refs = new ArrayList();
		for (Ptg ptg : FormulaParser.parse(formula, book, FormulaType.CELL, sheetIndex - 1)) {
			// Only tokens that carry an extern sheet index take another sheet's name; all others
			// are named after this sheet.
			String sheetName = ptg instanceof ExternSheetReferenceToken
					? book.getSheetFirstNameByExternSheet(((ExternSheetReferenceToken) ptg).getExternSheetIndex())
					: sheet.getSheetName();
			if (ptg instanceof RefPtgBase) {
				RefPtgBase ref = (RefPtgBase) ptg;
				refs.add(new SheetCellRef(sheetName, ref.getRow() + 1, ref.getColumn() + 1));
			} else if (ptg instanceof AreaPtgBase) {
				AreaPtgBase area = (AreaPtgBase) ptg;
				// An area A1:B3 (rows 0 to 2, columns 0 to 1) adds six refs row by row: (1,1),
				// (1,2), (2,1) and on to (3,2).
				for (int r = area.getFirstRow(); r <= area.getLastRow(); r++)
					for (int c = area.getFirstColumn(); c <= area.getLastColumn(); c++)
						refs.add(new SheetCellRef(sheetName, r + 1, c + 1));
			}
		}
		return refs;
	}
}
