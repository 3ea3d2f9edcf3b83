/*
 * Runs the corpus Main with argument 0.5 against a folder made under its fixed data root, with
 * ground-truth copies in the two folders it reads beside it. It checks the folder's row in the
 * shared statistics workbook and in its own details workbook. The shared statistics and result
 * files may exist from other runs, so they are deleted afterwards only if this test created them,
 * and every folder it wrote is removed.
 */
package spreadsheet.corpusProcessing;

import static org.junit.Assert.assertEquals;
import static spreadsheet.experiment.groundtruth.GroundTruthToolsTest.delete;
import static spreadsheet.experiment.summary.ExperimentReportWriterTest.value;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spreadsheet.TestBooks;

// Main reads the fixed data folder: the test works in a folder of its own there, and removes what it wrote
public class MainTest {
	/**
	 * The fixed root that Main reads from; every path below is built on it.
	 */
	private static final String ROOT = "/Users/tester/Spreadsheet/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Price, Qty, Total = Price * Qty (D5 typed), Tax = Total * 0.1 (E3 * 0.2); marked: colored columns, commented smells
	static File workbook(File file, boolean marked) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet("Orders");
		Row h = s.createRow(0);
		String[] header = { "Item", "Price", "Qty", "Total", "Tax" };
		for (int j = 0; j < 5; j++)
			h.createCell(j).setCellValue(header[j]);
		// Rows 1 to 6 hold Price i+2 and Qty 10i; at i = 4 (D5) the product 6*40 = 240 is typed
		// instead of a formula, and at i = 2 (E3) the rate is 0.2 instead of 0.1.
		for (int i = 1; i <= 6; i++) {
			Row r = s.createRow(i);
			r.createCell(0).setCellValue("item" + i);
			r.createCell(1).setCellValue(2 + i);
			r.createCell(2).setCellValue(10 * i);
			Cell total = r.createCell(3);
			if (i == 4)
				total.setCellValue((2 + i) * 10 * i);
			else
				total.setCellFormula("B" + (i + 1) + "*C" + (i + 1));
			Cell tax = r.createCell(4);
			tax.setCellFormula("D" + (i + 1) + (i == 2 ? "*0.2" : "*0.1"));
			for (Cell c : new Cell[] { total, tax }) {
				if (!marked)
					continue;
				HSSFCellStyle style = wb.createCellStyle();
				// Two different fill colors put Total and Tax into two ground-truth clusters;
				// cells are filled only when marked.
				style.setFillForegroundColor((short) (c == total ? 13 : 42));
				style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				c.setCellStyle(style);
				// Only the two odd cells, D5 and E3, get a comment, making them the ground truth's
				// smells.
				if (c == total && i == 4 || c == tax && i == 2) {
					Comment comment = s.createDrawingPatriarch().createCellComment(wb.getCreationHelper().createClientAnchor());
					comment.setString(wb.getCreationHelper().createRichTextString("smell"));
					c.setCellComment(comment);
				}
			}
		}
		// Cached formula results are stored in the file, so readers see the numbers without
		// evaluating.
		HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
		// Creates the nested ground-truth folders for the copies.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file;
	}

	@Test
	public void scoresTheFolderAgainstItsGroundTruth() throws Exception {
		// A unique folder name keeps this test's files apart from the real data under the shared
		// root.
		String folder = "test-" + System.nanoTime();
		File data = new File(ROOT + "data/" + folder);
		File output = new File(ROOT + "Output_POIProcess_20150821para + 0.5");
		File[] shared = { new File(ROOT + "Result/para + 0.5_result.txt"), new File(output + "-Statistics.xls") };
		// Records which shared files existed before the run, so that only those this test created
		// are deleted.
		boolean[] existed = { shared[0].exists(), shared[1].exists() };
		shared[0].getParentFile().mkdirs();
		try {
			workbook(new File(data, "prices.xls"), false);
			// the ground truth beside the data folder: colored clusters and commented smells; the cells cell-array detection marked
			workbook(new File(ROOT + "GroundTruth/ClusterMarked_files/" + folder + "/prices.xls"), true);
			workbook(new File(ROOT + "GroundTruth/SampledFiles/" + folder + "/prices.xls"), true);
			TestBooks.runMain(tmp.getRoot(), Main.class, "0.5");

			// the folder's row of the statistics: stage II, the copy (CP) and logical (LE) baselines, LE's smells against stage II's, the smells
			Sheet stats = new HSSFWorkbook(new FileInputStream(shared[1])).getSheetAt(0);
			// Finds the folder's row by its name in column A, since other folders may fill earlier
			// rows.
			int row = 1;
			while (!stats.getRow(row).getCell(0).getStringCellValue().equals(folder))
				row++;
			// Each entry is a header, which occurrence of it (from zero) and the expected value;
			// headers such as Recall repeat under several groups, so the occurrence picks the
			// group. totalCluster 2 is Total and Tax; GTSmellyCells 2 is D5 and E3.
			Object[][] expected = { { "totalCluster", 0, 2.0 }, { "totalSmellyCluster", 0, 2.0 }, { "Cluster size", 1, 3.0 },
					{ "Recall", 1, 2.0 / 3 }, { "Recall", 2, 5.0 / 6 }, { "Precision", 4, 1.0 }, { "Recall", 4, 1.0 },
					{ "LEOverlapping", 0, 1.0 }, { "OverLE", 0, 1.0 }, { "LEOverOur", 0, 0.0 }, { "GTSmellyCells", 0, 2.0 },
					{ "GT Clusters", 0, 2.0 }, { "TP", 0, 2.0 }, { "TP", 1, 2.0 }, { "FP", 1, 0.0 }, { "FN", 1, 0.0 } };
			for (Object[] e : expected)
				assertEquals(e[0] + " " + e[1], (Double) e[2], (Double) value(stats, row, (String) e[0], (Integer) e[1]), 1e-9);
			Sheet details = new HSSFWorkbook(new FileInputStream(new File(output, folder + "-StatisticsDetails.xls"))).getSheetAt(0);
			assertEquals("prices.xls.Orders", details.getRow(1).getCell(0).getStringCellValue());
			// The details sheet names each sheet as file.sheet and gives it the TP count of 2.
			assertEquals(2.0, value(details, 1, "TP", 0));
		} finally {
			// Removes the data folder, both ground-truth copies and this folder's outputs,
			// whatever the assertions did.
			delete(data);
			delete(new File(ROOT + "GroundTruth/ClusterMarked_files/" + folder));
			delete(new File(ROOT + "GroundTruth/SampledFiles/" + folder));
			delete(new File(output, "data/" + folder));
			delete(new File(output, folder + "-StatisticsDetails.xls"));
			for (int i = 0; i < shared.length; i++)
				if (!existed[i])
					shared[i].delete();
		}
	}
}
