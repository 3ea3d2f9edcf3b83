/*
 * Runs ExperimentMain on a folder of two small workbooks and checks the files it writes. These are
 * a text log, a summary that also ends the log, a details workbook, and copies of each workbook
 * sorted into buggy and no-buggy subfolders. One test calls main against its fixed input folder
 * and deletes only the folders it made. Another runs twice into separate output folders to check
 * that the details rows start below the header each time.
 */
package spreadsheet.cellarray.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static spreadsheet.experiment.groundtruth.GroundTruthToolsTest.delete;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spreadsheet.TestBooks;

// ExperimentMain and CaseStudyMain run this on their fixed folders
public class ExperimentMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runExperimentWritesLogSummaryDetailsAndSortedWorkbooks() throws Exception {
		File in = tmp.newFolder("Input1");
		// table(99) puts a plain number in D4 among copies of the sum formula, while the =B4+C4
		// table keeps the column uniform.
		TestBooks.write(new File(in, "sales.xls"), TestBooks.table(99));
		TestBooks.write(new File(in, "plain.xls"), TestBooks.table("=B4+C4"));
		String out = tmp.newFolder("out").getPath() + "/";
		ExperimentMain.runExperiment(in, out, "Input1");

		String log = new String(Files.readAllBytes(Paths.get(out + "Input1.txt")));
		String summary = new String(Files.readAllBytes(Paths.get(out + "Input1-summary.txt")));
		// Coverage 0.8: four of the five cells D2 to D6 match =(B2+C2).
		assertTrue(log.contains("CellArray=[1, 3] ------ [5, 3]\nFormula: =(B2+C2), coverage: 0.8"));
		assertTrue(summary.contains("filteredFormulaCount ") && log.endsWith(summary));
		assertTrue(new File(out + "Input1/buggy/sales.xls").exists());
		assertTrue(new File(out + "Input1/no-buggy/plain.xls").exists());
		// the 80-89% sheet of the details workbook
		HSSFWorkbook details = new HSSFWorkbook(new FileInputStream(out + "Input1-details.xls"));
		// Coverage 0.8 puts sales.xls in sheet index 2; row 1 is the first below the header.
		assertEquals("sales.xls", details.getSheetAt(2).getRow(1).getCell(1).getStringCellValue());
	}

	// main reads the fixed folder /home1/researcher/euses/Input1: the test makes it, and removes what it made
	@Test
	public void mainWritesTheLogIntoTheOutputFolder() throws Exception {
		File made = null;
		// Walks up from the input folder to the first existing ancestor; made ends as the topmost
		// folder that did not exist, so deleting it removes everything mkdirs creates.
		for (File f = new File("/home1/researcher/euses/Input1"); !f.exists(); f = f.getParentFile())
			made = f;
		File out = new File("/home1/researcher/euses/Output_AC");
		// Remembered so that an output folder left by other runs is kept after the test.
		boolean outExisted = out.exists();
		new File("/home1/researcher/euses/Input1").mkdirs();
		try {
			ExperimentMain.main(new String[0]);
			assertTrue(new File(out, "Input1.txt").exists());
		} finally {
			if (!outExisted)
				delete(out);
			if (made != null)
				delete(made);
		}
	}

	// each details workbook starts below its header, also when an earlier run wrote another
	@Test
	public void detailsOfASecondRunStartBelowTheHeader() throws Exception {
		File in = tmp.newFolder("Input1");
		TestBooks.write(new File(in, "sales.xls"), TestBooks.table(99));
		// Each run gets a fresh output folder, so each details workbook is newly written and must
		// still put sales.xls in row 1.
		for (String run : new String[] {"first", "second"}) {
			String out = tmp.newFolder(run).getPath() + "/";
			ExperimentMain.runExperiment(in, out, "Input1");
			HSSFWorkbook details = new HSSFWorkbook(new FileInputStream(out + "Input1-details.xls"));
			assertEquals("sales.xls", details.getSheetAt(2).getRow(1).getCell(1).getStringCellValue());
		}
	}
}
