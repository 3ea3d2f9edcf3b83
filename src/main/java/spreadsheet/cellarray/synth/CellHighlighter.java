package spreadsheet.cellarray.synth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.IndexedColors;

import spreadsheet.GridSheet;
import spreadsheet.cellarray.CellArrayInfo;
import spreadsheet.cellarray.CellSpan;
import spreadsheet.cellarray.detection.CellArrayDetector;
import spreadsheet.formula.ParseFormula;
import spreadsheet.report.Statistics;

/**
 * This class highlights cells based on a formula.
 */
public final class CellHighlighter {

    /**
     * The grid sheet.
     */
    private GridSheet sheet = null;
    
    /**
     * The constructor.
     */
    public CellHighlighter(GridSheet inputSheet) {
	sheet = inputSheet;
    }
    
    /**
     * Given a formula and a list of references, find out all the 
     * cells in the range and are not defined by this formula.
     */
    public final List filterCellsInSpan(CellSpan span,
	    List tokens) {
	List cells = new ArrayList();
	for (int i = span.start; i <= span.end; i++) {
	    Cell cell = null;
	    if (span.horizontal)
		cell = sheet.getCells()[span.line][i];
	    else
		cell = sheet.getCells()[i][span.line];
	    // Every position in the span is checked, and flagged cells are returned in span order.
	    if (CellArrayDetector.evaluatesDifferently(sheet, 
		    cell, tokens))
		cells.add(cell);
	}
	
	return cells;
    }
    
    /**
     * Given a discovered cell array, highlight the synthesized cells.
     */
    public final ArrayList highlightCells(CellArrayInfo cellArrayInfo, List filteredFormula) {
	CellSpan span = cellArrayInfo.span;
	// Set the color of each cell to be yellow.
	CellStyle style = sheet.getSheet().getWorkbook().createCellStyle();
	style.setFillBackgroundColor(IndexedColors.YELLOW.getIndex());
        style.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);

	for (int i = span.start; i <= span.end; i++) {
	    Cell cell = null;
	    if (span.horizontal)
		cell = sheet.getCells()[span.line][i];
	    else
		cell = sheet.getCells()[i][span.line];
	    if (cell != null) {
		cell.setCellStyle(style);
	    }
	}

	// Get the cells that do not belong to the formula.
	// Set their color to be red.
	List resultCells = filterCellsInSpan(cellArrayInfo.span, filteredFormula);
	for (Iterator iter = resultCells.iterator(); iter.hasNext(); ) {
	    Cell cell = (Cell)iter.next();
	    // Set the color of each cell to be red.
	    style = sheet.getSheet().getWorkbook().createCellStyle();
	    style.setFillBackgroundColor(IndexedColors.RED.getIndex());
	    style.setFillForegroundColor(IndexedColors.RED.getIndex());
	    style.setFillPattern(CellStyle.SOLID_FOREGROUND);
	    if (cell != null) {
		cell.setCellStyle(style);
	    }
	}
	// Print out the coordinate of all the cells that do not hold to
	// the generated formula.
	return printQuestionableCells(cellArrayInfo,
		filteredFormula, resultCells);
    }
    
    
    /**
     * Annotate all the cells that do not hold to the generated formula,
     * collect their names and record the coverage of the formula.
     */
    private ArrayList printQuestionableCells(CellArrayInfo cellArrayInfo,
	    List formula, List badCells) {
	CellSpan span = cellArrayInfo.span;
	ArrayList cellRefNames = new ArrayList();
	
	// Print out the coordinate of all the cells that do not hold to
	// the generated formula.
	for (int i = span.start; i <= span.end; i++) {
	    int rowNum = 0;
	    int colNum = 0;
	    if (span.horizontal) {
		rowNum = span.line;
		colNum = i;
	    } else {
		rowNum = i;
		colNum = span.line;
	    }
	    // Get the cell.
	    Cell cell = sheet.getCells()[rowNum][colNum];
	    // Check if the cell is valid.
	    boolean isViolated = false;
	    // This test differs from filterCellsInSpan: null cells are never flagged, non-formula
	    // cells always are, and formulas are compared by references. The returned names can
	    // therefore differ from unmatchedCount.
	    if (cell == null)
		isViolated = false;
	    else if (cell.getCellType() != Cell.CELL_TYPE_FORMULA) 
		isViolated = true;
	    else {
		String formulaStr = cell.getCellFormula();
		List tokens = ParseFormula.tokenize(cell.getRowIndex() + 1, 
		                                    cell.getColumnIndex() + 1, 
		                                    formulaStr);
		// Normalize cell references.
		if (!CellArrayDetector.sameReferences(tokens, formula)) {
		    isViolated = true;
		}
	    }
	    
	    // Print violated cells.
	    if (isViolated) {
		// Print the generative formula as an annotation.
		Comment comment = null;
		// The 0-based row and column are passed here, while tokenize above gets 1-based values.
		String expr = ParseFormula.toExpression(rowNum, colNum, formula);
		if (cell.getCellComment() != null) {
		    comment = cell.getCellComment();
		    comment.setString(new HSSFRichTextString(expr));
		} else {
		    // Every new comment gets the same fixed anchor, columns 1 to 6 and rows 1 to 5, not
		    // one placed at the cell.
		    HSSFPatriarch patr = sheet.getSheet().createDrawingPatriarch();
		    comment = patr.createComment(
			    new HSSFClientAnchor(100, 100, 100, 100,
				                 (short) 1, 1, (short) 6, 5));
		}
		comment.setString(new HSSFRichTextString(expr));
		// Add the comment.
		cell.setCellComment(comment);

		// Print out the formulas.
		// Get the cell reference name.
		String refName = "";
		// Columns from 26 up get two letters, e.g. colNum 27 and rowNum 4 give AB5.
		if (colNum < 26)
		    refName += (char)(colNum + 'A');
		else
		    refName = refName + (char)('A' + (colNum / 26) - 1) +
		        (char) (colNum + 'A' - (colNum / 26) * 26);
		// Print row.
		refName += (rowNum + 1);
		// Add the ref name.
		cellRefNames.add(refName);
	    }
	}
	
	// Print the coverage of the detected formula.
	float size = span.end - span.start + 1;
	// size counts every position, null cells included. For example, 10 cells with 2 bad give 0.8,
	// which is counted in coverage80Count. Anything below 0.5 counts as low.
	float diff = size - badCells.size();
	cellArrayInfo.unmatchedCount = badCells.size();
	cellArrayInfo.coverage = diff / size;
	if ((diff / size) >= 1.0) {
	    Statistics.fullCoverageCount++;
	} else if ((diff / size) >= 0.9 && (diff / size) < 
	    1) {
	    Statistics.coverage90Count++;
	}  else if ((diff / size) >= 0.8 && (diff / size) < 
	    0.9) {
	    Statistics.coverage80Count++;
	}  else if ((diff / size) >= 0.7 && (diff / size) < 
	    0.8) {
	    Statistics.coverage70Count++;
	}  else if ((diff / size) >= 0.6 && (diff / size) < 
	    0.7) {
	    Statistics.coverage60Count++;
	}  else if ((diff / size) >= 0.5 && (diff / size) < 
	    0.6) {
	    Statistics.coverage50Count++;
	} else {  
	    Statistics.lowCoverageCount++;
	}
	
	return cellRefNames;
    }
}
