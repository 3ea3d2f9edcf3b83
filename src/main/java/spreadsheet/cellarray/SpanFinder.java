package spreadsheet.cellarray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

import spreadsheet.CellRef;
import spreadsheet.GridSheet;
import spreadsheet.cellarray.detection.CellArrayDetector;
import spreadsheet.snippet.DataRegion;

/**
 * This class is used to spot the spans of a data region.
 * We consider horizontal and vertical spans.
 */
public final class SpanFinder {

    /**
     * The grid sheet.
     */
    private GridSheet source = null;

    /**
     * The constructor.
     */
    public SpanFinder(GridSheet inputSource) {
	source = inputSource;
    }

    /**
     * Find horizontal spans.
     * Find out those rows that only contain array formulas.
     */
    public final List findHorizontalSpans(DataRegion region) {
	// The grid is indexed [row][column] and the region bounds are inclusive.
	Cell[][] grid = source.getCells();
	List spans = new ArrayList();
	for (int i = region.top; i <= region.bottom; i++) {
	    // Keep track of the consecutive array cells.
	    int startColumn = region.left;
	    // Empty and non-formula cells are skipped without ending a run; only a formula that fails
	    // the reference test ends it, so a span can contain blanks that splitSpans later breaks
	    // on.
	    boolean isConsecutive = false;
	    // Check each column in the row.
	    for (int j = region.left; j <= region.right; j++) {
		Cell currCell = null;
		// If we cannot find a cell here, skip it.
		if ((currCell = grid[i][j]) == null)
		    continue;
		// If the cell is not a formula cell, skip it.
		if (currCell.getCellType() != Cell.CELL_TYPE_FORMULA)
		    continue;
		// Get its formula.
		String formula = currCell.getCellFormula();
		// Extract cell references.
		List cellRefs = CellArrayDetector.parseCellReferences(i + 1, j + 1,
			formula);
		// Coordinates are passed 1-based. In horizontal mode, every reference must stay within one
		// row, e.g. B2:D2 passes and B2:B4 fails.
		if (allSatisfy(cellRefs, true)) {
		    // This formula cell belongs to an array.
		    isConsecutive = true;
		} else {
		    // This formula is not an array formula.
		    // The previous consecutive formula cells form an array.
		    if (j > startColumn && isConsecutive) {
			// The span starts at startColumn, which can precede the first array formula when
			// leading cells were skipped, and ends at the column just before the breaking formula.
			CellSpan spanRow = new CellSpan(i, true, startColumn,
				j - 1);
			spans.add(spanRow);
		    }
		    // Reset startColumn.
		    startColumn = j + 1;
		    // Reset isConsecutive.
		    isConsecutive = false;
		}
	    }
	    // The trailing consecutive formula cells form an array.
	    if (isConsecutive) {
		// A trailing run always extends to region.right, even when the last array formula lies
		// earlier.
		CellSpan span = new CellSpan(i, true, startColumn,
			region.right);
		spans.add(span);
	    }
	}
	// One-cell spans are returned as well; splitSpans removes them.
	return spans;
    }

    /**
     * Find vertical spans.
     * Find out those columns that only contain array formulas.
     */
    public final List findVerticalSpans(DataRegion region) {
	// Mirror of findHorizontalSpans: the outer loop walks columns, the grid is read as grid[j][i]
	// and line holds the column.
	Cell[][] grid = source.getCells();
	List spans = new ArrayList();
	for (int i = region.left; i <= region.right; i++) {
	    // Keep track of the consecutive array cells.
	    int startRow = region.top;
	    boolean isConsecutive = false;
	    // Check each row in the column.
	    for (int j = region.top; j <= region.bottom; j++) {
		Cell currCell = null;
		// If we cannot find a cell here, skip it.
		if ((currCell = grid[j][i]) == null)
		    continue;
		// If the cell is not a formula cell, skip it.
		if (currCell.getCellType() != Cell.CELL_TYPE_FORMULA)
		    continue;
		// Get its formula.
		String formula = currCell.getCellFormula();
		// Extract cell references.
		List cellRefs = CellArrayDetector.parseCellReferences(j + 1, i + 1,
			formula);
		if (allSatisfy(cellRefs, false)) {
		    // This formula cell belongs to an array.
		    isConsecutive = true;
		} else {
		    // This formula is not an array formula.
		    // The previous consecutive formula cells form an array.
		    if (j > startRow && isConsecutive) {
			CellSpan spanRow = new CellSpan(i, false, startRow,
				j - 1);
			spans.add(spanRow);
		    }
		    // Reset startRow.
		    startRow = j + 1;
		    // Reset isConsecutive.
		    isConsecutive = false;
		}
	    }
	    // The trailing consecutive formula cells form an array.
	    if (isConsecutive) {
		CellSpan span = new CellSpan(i, false, startRow,
			region.bottom);
		spans.add(span);
	    }
	}
	return spans;
    }

    /**
     * Check if all cell references only reference cells within the same row
     * or column.
     */
    private static boolean allSatisfy(List refs, boolean isHorizontal) {
	// The list should be non-empty.
	if (refs.size() == 0)
	    return false;
	// An empty reference list returns false, so a formula without references never joins an array.
	boolean satisfied = true;
	for (Iterator iter = refs.iterator(); iter.hasNext();) {
	    CellRef ref = (CellRef) iter.next();
	    // Should be a cell or range reference.
	    if (!ref.isCellRef && !ref.isRangeRef)
		satisfied = false;
	    else {
		// Only the fixed axis is checked; horizontal mode lets columns vary and vertical mode lets
		// rows vary.
		if (isHorizontal) {
		    // Should both be the same row.
		    if (ref.endRow != ref.startRow)
			satisfied = false;
		} else {
		    // Should both be the same column.
		    if (ref.endColumn != ref.startColumn)
			satisfied = false;
		}
	    }
	    if (!satisfied)
		break;
	}
	return satisfied;
    }
    
    /**
     * Split those spans with empty cells in the span.
     * A span may be broken down into multiple spans.
     */
    public final void splitSpans(List spans) {
	// The list is edited in place. Pieces are appended to the end and are checked again later in
	// this loop, and index only advances past a span that is kept unchanged.
	int index = 0;
	while (index < spans.size()) {
	    CellSpan span = (CellSpan)spans.get(index);
	    // One-cell or inverted spans are removed without advancing index.
	    if (span.end - span.start <= 0) {
		// The span only has one cell. it cannot be further split.
		spans.remove(index);
		continue;
	    }
	    
	    // We have found a span. Try to break it into smaller spans.
	    boolean splitFlag = false;
	    // The start of the newly generated span.
	    int startOffset = span.start;
	    for (int i = span.start; i <= span.end; i++) {
		Cell checkCell = null;
		if (span.horizontal) {
		    checkCell = source.getCells()[span.line][i];
		} else {
		    checkCell = source.getCells()[i][span.line];
		}
		// See if the span is broken down by an empty cell.
		if (checkCell == null 
			|| checkCell.getCellType() == Cell.CELL_TYPE_BLANK) {
		    // The segment before this blank holds zero or one cell. Trimming span.start keeps the
		    // rest, e.g. 3..8 with a blank at 4 becomes 5..8 if nothing is split off later.
		    if (i - startOffset <= 1) {
			// The newly generated span only has one cell.
			// It is not a valid cell array.
			// We simply drop it.
			span.start = i + 1;
		    } else {
			// A new span is generated.
			CellSpan newSpan = null;
			if (span.horizontal)
			    newSpan = new CellSpan(span.line, true, startOffset,
				    i - 1);
			else
			    newSpan = new CellSpan(span.line, false, startOffset,
				    i - 1);
			spans.add(newSpan);
			splitFlag = true;
		    }
		    // The next segment begins after the blank.
		    startOffset = i + 1;
		}
	    }
	    // The cells after the last empty cell form a span, too.
	    if (splitFlag && span.end - startOffset > 0)
		spans.add(new CellSpan(span.line, span.horizontal, startOffset, span.end));
	    // Once split, the original is removed and only its pieces of two or more cells remain.
	    if (!splitFlag && span.end - span.start > 0) {
		// No split is performed and the span still has more than
		// one cell.
		//
		// Advance the index.
		index++;
	    } else {
		// The span was split or only has one cell left.
		// It is dropped.
		spans.remove(index);
	    }
	}
    }
}
