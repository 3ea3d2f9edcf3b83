package spreadsheet.cellarray.detection;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;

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
		// the program opens folder + "\\" + workbook
		TestBooks.write(new File(dir, "books\\sales.xls"), TestBooks.table(99));
		TestBooks.write(new File(dir, "list.xls"), new Object[][] { { null, "workbook", "sheet" }, { null, "sales.xls", "Sheet0" } });
		TestBooks.runMain(dir, ExperimentRichie.class, "list.xls", "books");

		Row row = new HSSFWorkbook(new FileInputStream(new File(dir, "list.xls"))).getSheetAt(0).getRow(1);
		assertEquals("D4", row.getCell(4).getStringCellValue());
		assertEquals(1, row.getCell(6).getNumericCellValue(), 0);
		assertEquals("[1, 3]-[5, 3] # 1 # 0.8", row.getCell(7).getStringCellValue());
	}
}
