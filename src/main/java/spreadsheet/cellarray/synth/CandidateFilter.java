package spreadsheet.cellarray.synth;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import spreadsheet.GridSheet;
import spreadsheet.cellarray.CellArrayInfo;
import spreadsheet.cellarray.detection.CellArrayDetector;
import spreadsheet.formula.ParseFormula;

/**
 * This class filters a discovered cell array with existing formulas in its
 * context.
 */
public final class CandidateFilter {
    /**
     * The grid sheet.
     */
    private GridSheet sheet = null;
    
    /**
     * The constructor.
     */
    public CandidateFilter(GridSheet inputSheet) {
	sheet = inputSheet;
    }
    
    /**
     * Filter a discovered cell array with existing formulas in its context.
     */
    public final List filterCandidates(CellArrayInfo cellArrayInfo) {
	// Prepare the highlighter.
	CellHighlighter cellHighlighter = new CellHighlighter(sheet);
    	// Collect the formulas that refer to the same inpust that
	// generates this formula.
	List candidates = 
	    CellArrayDetector.collectFormulas(sheet, cellArrayInfo.span);
	// If we cannot filter any candidates, simply give up.
	if (candidates.size() == 0) {
	    // Null, not an empty list, tells the caller to fall back to searching.
	    return null;
	}
	
	List filteredFormula = null;
	// If this formula is unique and not forced, take the first
	// candidate.
	if (cellArrayInfo.unique && !cellArrayInfo.forced) {
	    // The first candidate is taken without checking its input count or its values.
	    filteredFormula = (List)candidates.get(0);
	} else {
	    // Build the template of the cell array.
	    SynthesisTask cellArrayTemplate = 
		CellArrayDetector.buildCellArrayTemplate(sheet, cellArrayInfo.span);
	    List equivalentCandidates = 
		CellArrayDetector.groupEquivalentFormulas(cellArrayTemplate);
	    // Any equivalent group in the span's context rejects the span outright.
	    if (equivalentCandidates.size() > 0) {
		// Equivalent expressions exist in the direct context.
		// Skip this formula.
		return null;
	    }
	    
	    Set inputs = CellArrayDetector.collectInputs(sheet, cellArrayInfo.span);
	    for (Iterator iter = candidates.iterator(); iter.hasNext(); ) {
		List candidate = (List)iter.next();
		int candRefs = ParseFormula.referencedCells(candidate).size();
		// A candidate must reference exactly as many cells as the span has inputs.
		if (candRefs != inputs.size())
		    // This candidate does not have the same number of inputs.
		    continue;
		// Each candidate should only generate values matching this span.
		List badCells = cellHighlighter.filterCellsInSpan(cellArrayInfo.span, candidate);
		// Later passing candidates overwrite earlier ones. If none passes, the method returns
		// null.
		if (badCells.size() == 0) {
		    // This candidate is a qualified one; the last one wins.
		    filteredFormula = candidate;
		}
	    }
	}
	
	return filteredFormula;
    }
}
