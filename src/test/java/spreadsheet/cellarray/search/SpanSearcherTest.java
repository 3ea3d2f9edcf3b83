/*
 * Checks that the span searcher returns null and logs the evaluated cells when no formula fits a
 * span.
 */
package spreadsheet.cellarray.search;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.StringWriter;

import org.junit.Test;

import spreadsheet.GridSheet;
import spreadsheet.TestBooks;
import spreadsheet.cellarray.CellSpan;

public class SpanSearcherTest {

	@Test
	public void noFormulaFitsGivesNull() {
		// =B4*C4 gives 25 where the copies of =B+C give 10
		GridSheet sheet = new GridSheet(TestBooks.book(TestBooks.table("=B4*C4")).getSheetAt(0));
		StringWriter log = new StringWriter();
		assertNull(new SpanSearcher(sheet).search(new CellSpan(3, false, 1, 5), new BufferedWriter(log)));
		// The log shows D4's inputs 5 and 5 and its value 25, in the form inputs, arrow, output.
		assertTrue(log.toString().contains("5, 5, --->25\n") && log.toString().contains("No formula fits"));
	}
}
