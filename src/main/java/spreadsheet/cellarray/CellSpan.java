package spreadsheet.cellarray;

/**
 * This class represents the span of a cell array on a grid sheet.
 * It can be horizontal or vertical.
 * The line is the row or column where the data points of this span are located.
 * The start and end are the columns / rows where the span starts and ends.
 */
public final class CellSpan {
    /**
     * The row (or column) where the region is located.
     */
    public int line;
    /**
     * If the span is horizontal (a row) or vertical (a column).
     */
    public boolean horizontal;
    /**
     * The start and end columns (or rows) of the span.
     */
    public int start;
    /**
     * end is inclusive, like start, so a one-cell span has start == end.
     */
    public int end;
    
    /**
     * Constructor.
     */
    public CellSpan(int inputLine, boolean inputHorizontal, int inputStart, int inputEnd) {
	line = inputLine;
	horizontal = inputHorizontal;
	start = inputStart;
	end = inputEnd;
    }
    
    @Override
    public final String toString() {
	StringBuilder builder = new StringBuilder();
	if (horizontal) {
	    builder.append("CellArray=[").append(line).append(", ");
	    builder.append(start).append("] ------ [").append(line);
	    builder.append(", ").append(end).append("]");
	} else {
	    builder.append("CellArray=[").append(start).append(", ");
	    builder.append(line).append("] ------ [").append(end);
	    builder.append(", ").append(line).append("]");
	}
	return builder.toString();
    }
}
