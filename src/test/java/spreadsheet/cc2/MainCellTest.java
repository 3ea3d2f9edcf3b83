/*
 * Runs MainCell against a working folder laid out at the paths it keeps in static fields, then
 * checks that it writes the addresses of the recommended cells into the ground-truth list.
 */
package spreadsheet.cc2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spreadsheet.TestBooks;

public class MainCellTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// a fixed path of the program: one file name in the working folder
	static File path(File dir, Class<?> main, String field, String name) throws Exception {
		// The field is read reflectively with get(null), so it must be static, and the test
		// follows whatever path MainCell holds.
		Field f = main.getDeclaredField(field);
		f.setAccessible(true);
		// A null name gives the field's own path, as used for the list file.
		return new File(dir, f.get(null) + (name == null ? "" : "\\" + name));
	}

	@Test
	public void writesTheRecommendedCellsIntoTheList() throws Exception {
		File dir = tmp.getRoot();
		TestBooks.write(path(dir, MainCell.class, "originalDirectory", "orders.xls"), MainTest.ORDERS);
		File list = TestBooks.write(path(dir, MainCell.class, "groundTruthFile", null),
				new Object[][] { { null, "workbook", "sheet" }, { null, "orders.xls", "Sheet0" } });
		TestBooks.runMain(dir, MainCell.class);
		HSSFWorkbook result = new HSSFWorkbook(new FileInputStream(list));
		// Row 1 is the listed orders sheet; column E gets D4 and D5, the two cells of ORDERS that
		// break the Total pattern.
		assertEquals("D4, D5", result.getSheetAt(0).getRow(1).getCell(4).getStringCellValue());
	}
}
