package spreadsheet.cellarray.synth;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.List;

import spreadsheet.GridSheet;
import spreadsheet.cellarray.CellArrayInfo;
import spreadsheet.cellarray.CellSpan;
import spreadsheet.cellarray.search.SpanSearcher;
import spreadsheet.cellarray.detection.CellArrayDetector;
import spreadsheet.formula.ParseFormula;
import spreadsheet.report.Statistics;

/**
 * This class first tries to filter formulas for a given cell array.
 * If the filtering fails to find a formula, it searches for a generative
 * expression for the cell span.
 * After the formula is discovered, it highlights the cells and adds comments to
 * the cells. 
 */
public final class Synthesizer {

    /**
     * The grid sheet.
     */
    private GridSheet sheet = null;
    
    /**
     * The constructor.
     */
    public Synthesizer(GridSheet inputSheet) {
	sheet = inputSheet;
    }
    
    /**
     * The entry method synthesizes a formula for a discovered cell array.
     */
    public final ArrayList synthesize(CellArrayInfo cellArrayInfo,
    	BufferedWriter buf) {

        // Each report block starts with a blank line and the span description.
        CellArrayDetector.writeLine("", buf);
        CellArrayDetector.writeLine(cellArrayInfo.span.toString(), buf);
    	
        // Filter candidates first.
        CandidateFilter candidateFilter = new CandidateFilter(sheet);
        // Filtering is tried first. Only its successes are counted in filteredFormulaCount, and a
        // null result falls through to the search.
        List filteredFormula = candidateFilter.filterCandidates(cellArrayInfo);
        if (filteredFormula != null) {
	    // Successfully found a formula.
	    Statistics.filteredFormulaCount++;        	
        } else {
            /**
             * Given a discovered cell span, try to find a generative
             * expression for it.
             */
            SpanSearcher spanSearcher = new SpanSearcher(sheet);
            // The search can return null as well.
            filteredFormula = spanSearcher.search(cellArrayInfo.span, buf);
        }

        ArrayList badCells = null;
        if (filteredFormula != null) {
            /**
             * Highlight the cells involved in the cell array.
             */
            CellHighlighter cellHighlighter = new CellHighlighter(sheet);
            // highlightCells must run before the report line, because it sets
            // cellArrayInfo.coverage.
            badCells = cellHighlighter.highlightCells(cellArrayInfo, filteredFormula);
            CellSpan span = cellArrayInfo.span;
            // The formula is rendered at the span's first cell: row line and column start when
            // horizontal, otherwise row start and column line.
            CellArrayDetector.writeLine("Formula: =" + ParseFormula.toExpression(span.horizontal ? span.line : span.start,
                    span.horizontal ? span.start : span.line, filteredFormula) + ", coverage: " + cellArrayInfo.coverage
                    + ", cells not matching it: " + badCells, buf);
        }
        
        // Null when no formula was found; otherwise the names of the cells that violate the
        // formula.
        return badCells;
    }
}
