package spreadsheet.cellarray.synth;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

import spreadsheet.GridSheet;
import spreadsheet.cellarray.CellSpan;
import spreadsheet.cellarray.detection.CellArrayDetector;
import spreadsheet.formula.ParseFormula;

/**
 * This class calculates how well a formula covers a cell array.
 */
public final class CoverageCalculator {

    /**
     * The grid sheet.
     */
    private GridSheet sheet = null;
    
    /**
     * The constructor.
     */
    public CoverageCalculator(GridSheet inputSheet) {
	sheet = inputSheet;
    }
    
    /**
     * Compute the coverage for a given formula.
     */
    public final float computeCoverage(List filteredFormula, CellSpan span) {
	List badCells = new ArrayList();
	SynthesisTask cellArrayTemplate = 
	    CellArrayDetector.buildCellArrayTemplate(sheet, span);
	for (int i = span.start; i <= span.end; i++) {
	    Cell cell = null;
	    if (span.horizontal)
		cell = sheet.getCells()[span.line][i];
	    else
		cell = sheet.getCells()[i][span.line];
	    // Null cells are skipped but still counted in size, so they count as covered.
	    if (cell == null)
		continue;
	    // The result of evaluatesDifferently is discarded; a non-formula cell is counted as bad
	    // regardless.
	    if (cell.getCellType() != Cell.CELL_TYPE_FORMULA) {
		// Non-formula cells always count as uncovered.
		CellArrayDetector.evaluatesDifferently(sheet, 
			cell, filteredFormula);
		badCells.add(cell);
	    } else {
		List tokens = ParseFormula.tokenize(cell.getRowIndex() + 1, 
		        cell.getColumnIndex() + 1, cell.getCellFormula());
		// Formula cells are compared against the span template by equivalence, not by evaluating
		// them.
		if (!CellArrayDetector.formulasEquivalent(cellArrayTemplate,
			tokens, filteredFormula))
		    badCells.add(cell);
	    }
	}
	
	// Calculate the coverage.
	float size = span.end - span.start + 1;
	float diff = size - badCells.size();

	// For example, 5 positions with 1 bad cell give 0.8.
	return diff / size;
    }
}
