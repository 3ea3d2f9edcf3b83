package spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import spreadsheet.cellarray.detection.CellArrayDetector;

public class CellRefTest {

	// a reference as the formula in 1-based (row, column) writes it
	private static CellRef ref(int row, int column, String text) {
		// row and column give the 1-based position of the cell the formula sits in.
		return CellArrayDetector.parseCellReference(row, column, text);
	}

	@Test
	public void relativeReferencesCompareByOffset() {
		// A1 in B2 and B2 in C3 both mean "one up, one left"
		assertEquals(ref(2, 2, "A1"), ref(3, 3, "B2"));
		assertEquals(0, CellRef.comparator().compare(ref(2, 2, "A1"), ref(3, 3, "B2")));
		assertEquals("R[-1]C[-1]", ref(2, 2, "A1").toString());
		assertNotEquals(ref(2, 2, "A1"), ref(3, 3, "A1"));
		// absolute parts compare by the cell itself
		assertEquals(ref(2, 2, "$A$1"), ref(3, 3, "$A$1"));
		assertEquals("R1C1", ref(2, 2, "$A$1").toString());
		assertEquals("R[0]C1", ref(2, 2, "$A2").toString());
		assertNotEquals(ref(2, 2, "$A2"), ref(2, 2, "A2"));
		assertTrue(ref(2, 2, "A1").isCellRef);
	}

	@Test
	public void resolveAndRenderFromAnotherCell() {
		// A1 written in B2, seen from F5 (0-based row 4, column 5)
		CellRef cell = ref(2, 2, "A1").resolve(4, 5);
		assertEquals(3, cell.row);
		assertEquals(4, cell.column);
		assertEquals("E4", ref(2, 2, "A1").formatRef(4, 5));
		assertEquals("$A$1", ref(2, 2, "$A$1").formatRef(4, 5));
		// Only the row is absolute, so the column moves and the row stays 1.
		assertEquals("E$1", ref(2, 2, "A$1").formatRef(4, 5));
		// Absolute row 1 is 0 when counted from 0.
		assertEquals(0, ref(2, 2, "$A$1").resolve(4, 5).row);
	}
}
