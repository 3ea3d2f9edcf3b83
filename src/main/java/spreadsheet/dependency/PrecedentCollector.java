/*
 * Turns a formula cell into a CellDependency listing the cells it refers to, gathered from the
 * parsed formula tokens into the precedents list.
 */
package spreadsheet.dependency;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.ss.formula.FormulaParseException;
import org.apache.poi.ss.formula.ptg.AreaPtg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

/**
 * Collects precedent cells for the given cell
 * 
 */
public final class PrecedentCollector {

	private Cell cell;

	public List precedents = new ArrayList();

	public PrecedentCollector(Cell cell) {
		this.cell = cell;
	}

	/**
	 * Returns null when the cell has no readable formula, when the formula contains "!", or when
	 * parsing fails; precedents keeps growing if collect is called again on the same object.
	 */
	public final CellDependency collect(Boolean includeAreas, Boolean includeRefs) {
		CellDependency result = null;
		
		try {
			String formulas = cell.getCellFormula();

			if (!formulas.contains("!")) {
				try {
					Ptg[] ptgs = HSSFFormulaParser.parse(formulas, null);

					for (int i = 0; i < ptgs.length; i++) {
						// Tokens are told apart by the class name in their toString text: area
						// tokens add each existing cell of the range, and single references add
						// one reference.
						if(ptgs[i].toString().contains("ptg.AreaPtg") && includeAreas) {
							addAreaCells(ptgs[i]);
						}

						if(ptgs[i].toString().contains("ptg.RefPtg") && includeRefs) {
							CellReference rp = new CellReference(ptgs[i].toFormulaString());
							precedents.add(rp);
						}
					}
					
					result = new CellDependency(cell);
					result.precedentCells = precedents;
					
				} catch (FormulaParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Collects cells in a series of rows and columns.
	 */
	public final void addAreaCells(Ptg ptg) {
		AreaPtg ap = new AreaPtg(ptg.toFormulaString());
		int rowStart = ap.getFirstRow();
		int rowEnd = ap.getLastRow();
		int colStart = ap.getFirstColumn();
		int colEnd = ap.getLastColumn();

		// Bounds are inclusive, so A1:B2 covers rows 0 to 1 and columns 0 to 1, giving up to four
		// references; missing rows and cells are skipped, not recorded.
		for (int curRow = rowStart; curRow < rowEnd + 1; curRow++) {
			Row row = cell.getSheet().getRow(curRow);
			if (row == null) {
				continue;
			}
			
			for (int curCol = colStart; curCol < colEnd + 1; curCol++) {
				Cell cell_ = row.getCell(curCol);

				if (cell_ == null) {
					continue;
				}

				CellReference rp = new CellReference(row.getCell(curCol));
				precedents.add(rp);
			}
		}
	}
}
