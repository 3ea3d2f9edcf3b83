/*
 * Checks that ExperimentReportWriter puts each FileMetrics into its own row under the right
 * headers. The folder row carries the distinct numbers 1 to 14 in its count fields, so a value
 * under the wrong header is caught, plus one copy-clustering score and one smell category. The
 * overview row adds four more counts. The helpers cluster and value are shared with other tests.
 */
package spreadsheet.experiment.summary;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;
import org.junit.Test;

import cells.CellLocation;
import cluster.Cluster;
import spreadsheet.experiment.evaluation.CategoryStats;
import spreadsheet.experiment.evaluation.FileMetrics;
import spreadsheet.experiment.evaluation.PairScorer;
import spreadsheet.experiment.evaluation.ScoreCounter;

public class ExperimentReportWriterTest {

	public static Cluster cluster(String name, String... refs) {
		Cluster c = new Cluster(name);
		// Each address becomes a child cluster of its own.
		for (String r : refs)
			c.addChild(new Cluster(r));
		return c;
	}

	// the value in the given row under the n-th header cell that reads header
	public static Object value(Sheet sheet, int row, String header, int n) {
		for (org.apache.poi.ss.usermodel.Cell h : sheet.getRow(0)) {
			// n-- runs only when the header matches, so n counts down over matching headers and
			// the n-th one from zero is taken; for example, Recall with n 1 is its second
			// occurrence.
			if (h.getStringCellValue().equals(header) && n-- == 0) {
				org.apache.poi.ss.usermodel.Cell c = sheet.getRow(row).getCell(h.getColumnIndex());
				// Strings come back as String and numbers as Double, so callers compare with
				// doubles.
				return c.getCellType() == org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING ? c.getStringCellValue() : (Object) c.getNumericCellValue();
			}
		}
		// null when the header occurs fewer than n + 1 times.
		return null;
	}

	@Test
	public void columnsCarryTheValuesMainSet() throws Exception {
		// a folder row as Main fills dirStat, and the overview row as it fills dirStat1
		FileMetrics dirStat = new FileMetrics("folder");
		int v = 1;
		// Assigned 1, 2, 3 and so on in order, so the k-th field holds k, and the header check
		// below can expect i + 1.
		dirStat.fileCount = v++; dirStat.processedFileCount = v++; dirStat.sheetCount = v++;
		dirStat.totalClusters = v++; dirStat.totalSmellyClusters = v++; dirStat.formulaCellCount = v++;
		dirStat.cpMatched = v++; dirStat.cpExtra = v++; dirStat.cpMissed = v++;
		dirStat.seMatched = v++; dirStat.seExtra = v++; dirStat.seMissed = v++;
		dirStat.groundTruthCells = v++; dirStat.groundTruthClusters = v++;
		// found {A1,A2,A3} (3 pairs), truth {A1,A2} (1 pair): precision 1/3, recall 1
		ScoreCounter copyStat = new ScoreCounter("Copy-Equivalence Clustering");
		copyStat.count = 1;
		new PairScorer().scorePairs(copyStat, Arrays.asList(cluster("c", "A1", "A2", "A3")),
				Arrays.asList(cluster("g", "A1", "A2")));
		dirStat.setScoreCounters(Arrays.asList(copyStat));
		// found A1, A2, A3; commented A1, B9: TP 1, FP 2, FN 1
		CategoryStats smells = new CategoryStats("stageII Smell");
		List found = new ArrayList();
		for (String r : new String[] { "A1", "A2", "A3" })
			found.add(new CellLocation(new CellReference(r)));
		// Only the second CategoryStats is kept; the first and third are created here and never
		// read.
		new PairScorer().classifyCells(new CategoryStats("x"), smells, new CategoryStats("y"), found,
				Arrays.asList(new CellReference("A1"), new CellReference("B9")));
		dirStat.setCategories(Arrays.asList(smells));
		FileMetrics dirStat1 = new FileMetrics("OverView");
		dirStat1.seOutlierNumber = 21; dirStat1.overlappingSmell = 22; dirStat1.overCaSmell = 23; dirStat1.caOverOurSmell = 24;
		// The overview row shares the same smells category, so both rows carry the same TP, FP and
		// FN.
		dirStat1.setCategories(Arrays.asList(smells));

		File file = File.createTempFile("report", ".xls");
		file.deleteOnExit();
		new ExperimentReportWriter().writeReport(Arrays.asList(dirStat, dirStat1), file.getPath());
		Sheet sheet = new HSSFWorkbook(new FileInputStream(file)).getSheetAt(0);

		String[] headers = { "fileCount", "ProcessedfileCount", "sheetCount", "totalCluster", "totalSmellyCluster",
				"formulaCellCount", "LEOverlapping", "OverLE", "LEOverOur", "SEOverlapping", "OverSE", "SEOverOur",
				"GTSmellyCells", "GT Clusters" };
		// The header at index i must hold i + 1, matching the order of the assignments above; the
		// cp fields land under the LE headers and the se fields under the SE headers.
		for (int i = 0; i < headers.length; i++)
			assertEquals(headers[i], (double) i + 1, value(sheet, 1, headers[i], 0));
		assertEquals("Copy-Equivalence Clustering", value(sheet, 1, "Copy-Equivalence Clustering", 0));
		// Precision 1/3: of the 3 found pairs only A1-A2 is in the truth; recall 1: the truth's
		// single pair was found.
		assertEquals(1.0 / 3, (Double) value(sheet, 1, "Precision", 0), 1e-9);
		assertEquals(1.0, value(sheet, 1, "Recall", 0));
		for (int row = 1; row <= 2; row++) {
			assertEquals("stageII Smell", value(sheet, row, "stageII Smell", 0));
			assertEquals(1.0, value(sheet, row, "TP", 0));
			assertEquals(2.0, value(sheet, row, "FP", 0));
			assertEquals(1.0, value(sheet, row, "FN", 0));
			// Precision and Recall first appear for the copy score, so n 1 reads the smell group:
			// precision 1/3 is TP 1 of 3 found, and recall 1/2 is TP 1 of 2 commented.
			assertEquals(1.0 / 3, (Double) value(sheet, row, "Precision", 1), 1e-9);
			assertEquals(0.5, value(sheet, row, "Recall", 1));
		}
		String[] overview = { "SEDetectedSmell", "SmellOverlapping", "OverCA", "CAOverOur" };
		for (int i = 0; i < overview.length; i++)
			assertEquals(overview[i], 21.0 + i, value(sheet, 2, overview[i], 0));
	}
}
