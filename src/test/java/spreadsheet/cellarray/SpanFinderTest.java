/*
 * Checks that an empty cell in column D (row index 3) splits its span, so rows 1-2 and rows 4-5
 * come back as two regions.
 */
package spreadsheet.cellarray;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import spreadsheet.GridSheet;
import spreadsheet.TestBooks;
import spreadsheet.cellarray.detection.CellArrayDetector2;

public class SpanFinderTest {

	@Test
	public void anEmptyCellSplitsTheSpan() {
		GridSheet sheet = new GridSheet(TestBooks.book(TestBooks.table(null)).getSheetAt(0));
		assertEquals("[CellArray=[1, 3] ------ [2, 3], CellArray=[4, 3] ------ [5, 3]]",
				new CellArrayDetector2(sheet).collectRegions().toString());
	}
}
