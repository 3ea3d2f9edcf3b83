/*
 * Tests the two scoring routes of PairScorer. classifyCells compares a list of cell locations with
 * a list of cell references into CategoryStats, and scorePairs compares found clusters with
 * ground-truth clusters by pairs of cells into a ScoreCounter.
 */
package spreadsheet.experiment.evaluation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static spreadsheet.experiment.summary.ExperimentReportWriterTest.cluster;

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
		// D5 appears in both lists and counts as a match; D4 appears only among the locations and
		// counts as a miss.
		assertEquals(1.0, stats.matches, 0);
		assertEquals(1.0, stats.misses, 0);
	}

	@Test
	public void givesTheF1ScoreWithoutAskingRecallAndPrecisionFirst() {
		// found {A1,A2,A3} (3 pairs), truth {A1,A2} (1 pair): precision 1/3, recall 1
		ScoreCounter counter = new ScoreCounter("copy");
		new PairScorer().scorePairs(counter, Arrays.asList(cluster("c", "A1", "A2", "A3")), Arrays.asList(cluster("g", "A1", "A2")));
		// F1 = 2 * (1/3 * 1) / (1/3 + 1) = (2/3) / (4/3) = 0.5.
		assertEquals(0.5, counter.getF1Score(), 1e-9);
		// found A1, A2, A3; commented A1, B9: precision 1/3, recall 1/2
		CategoryStats stats = new CategoryStats("test");
		new PairScorer().classifyCells(stats, new CategoryStats("b"), new CategoryStats("c"),
				Arrays.asList(new CellLocation(new CellReference("A1")), new CellLocation(new CellReference("A2")),
						new CellLocation(new CellReference("A3"))),
				Arrays.asList(new CellReference("A1"), new CellReference("B9")));
		// F1 = 2 * (1/3 * 1/2) / (1/3 + 1/2) = (1/3) / (5/6) = 0.4.
		assertEquals(0.4, stats.getF1Score(), 1e-9);
	}
}
