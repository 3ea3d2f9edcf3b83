package spreadsheet.cellarray.search;

import java.io.BufferedWriter;
import java.util.List;

import spreadsheet.GridSheet;
import spreadsheet.cellarray.CellSpan;

/**
 * Synthesizes the formula of a cell span.
 */
public final class SpanSearcher {

    private GridSheet sheet = null;

    public SpanSearcher(GridSheet inputSheet) {
	sheet = inputSheet;
    }

    public final List search(CellSpan span, BufferedWriter buf) {
	// placeholder until the issue of that title lands
	throw new UnsupportedOperationException("Cell arrays: detection, formula synthesis and reports");
    }
}
