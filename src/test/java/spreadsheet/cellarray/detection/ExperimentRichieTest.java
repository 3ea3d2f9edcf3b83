/*
 * Runs ExperimentRichie from a working folder with a list workbook and a books folder as
 * arguments. It then checks the results written back into the list's rows and the text log written
 * under a fixed file name.
 */
package spreadsheet.cellarray.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spreadsheet.TestBooks;

public class ExperimentRichieTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheSpansFoundIntoTheList() throws Exception {
		File dir = tmp.getRoot();
		TestBooks.write(new File(tmp.newFolder("books"), "sales.xls"), TestBooks.table(99));
		// Row 0 is a header; each later row names a workbook in column B and a sheet in column C,
		// and column A stays empty.
		TestBooks.write(new File(dir, "list.xls"), new Object[][] { { null, "workbook", "sheet" }, { null, "sales.xls", "Sheet0" } });
		TestBooks.runMain(dir, ExperimentRichie.class, "list.xls", "books");

		Row row = new HSSFWorkbook(new FileInputStream(new File(dir, "list.xls"))).getSheetAt(0).getRow(1);
		// Column E gets the cell that breaks the span, column G the count 1, and column H the
		// span, 1 and the coverage 0.8 joined by #.
		assertEquals("D4", row.getCell(4).getStringCellValue());
		assertEquals(1, row.getCell(6).getNumericCellValue(), 0);
		assertEquals("[1, 3]-[5, 3] # 1 # 0.8", row.getCell(7).getStringCellValue());
	}

	@Test
	public void theResultFileHoldsTheLogOfEverySpan() throws Exception {
		File dir = tmp.getRoot();
		TestBooks.write(new File(tmp.newFolder("books"), "sales.xls"), TestBooks.table(99), TestBooks.table("=B4+B4"));
		TestBooks.write(new File(dir, "list.xls"), new Object[][] { { null, "workbook", "sheet" }, { null, "sales.xls", "Sheet0" },
				{ null, "sales.xls", "Sheet1" } });
		TestBooks.runMain(dir, ExperimentRichie.class, "list.xls", "books");

		// a name in the working folder on Linux
		String log = new String(Files.readAllBytes(new File(dir, "C:\\Users\\analyst\\Desktop\\result.txt").toPath()));
		// Sheet0's span gets a matching formula with coverage 0.8; for Sheet1, where D4 holds
		// =B4+B4, the log lists input-output pairs instead.
		assertTrue(log, log.startsWith("\nCellArray=[1, 3] ------ [5, 3]\nFormula: =(B2+C2), coverage: 0.8, cells not matching it: [D4]\n"
				+ "\nCellArray=[1, 3] ------ [5, 3]\ninput-output pairs:\n"));
	}
}
