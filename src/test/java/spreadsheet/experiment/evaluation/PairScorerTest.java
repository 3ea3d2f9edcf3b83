package spreadsheet.experiment.evaluation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.apache.poi.ss.util.CellReference;
import org.junit.Test;

import cells.CellLocation;

public class PairScorerTest {

	@Test
	public void classifiesEachGroundTruthCellOnce() {
		CellLocation typed = new CellLocation(new CellReference("D5"));
		typed.isNumeric = true;
		CellLocation other = new CellLocation(new CellReference("D4"));
		other.isFormula = true;
		CategoryStats stats = new CategoryStats("test");
		new PairScorer().classifyCells(stats, new CategoryStats("b"), new CategoryStats("c"), Arrays.asList(typed, other),
				Arrays.asList(new CellReference("D5")));
		// one plain number and one formula; only the number was found
		assertEquals("1,1,0,0,0,0,0,", stats.countsAsString());
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0, 0 }, stats.sums);
		assertEquals(1.0, stats.matches, 0);
		assertEquals(1.0, stats.misses, 0);
	}
}
