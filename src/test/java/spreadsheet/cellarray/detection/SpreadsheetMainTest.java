/*
 * Runs SpreadsheetMain on one workbook and checks its two outputs, both named by adding to the
 * input path. One is a .txt log with a header per sheet and an entry per ambiguous span. The other
 * is a .xls copy in which a cell not matching its span's formula is filled red and commented with
 * that formula.
 */
package spreadsheet.cellarray.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spreadsheet.TestBooks;

public class SpreadsheetMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logsAndMarksTheFormulaOfEachAmbiguousSpan() throws Exception {
		// sheet 0: a plain number among copies of =B+C; sheet 1: copies only
		File in = TestBooks.write(tmp.newFile("sales.xls"), TestBooks.table(99), TestBooks.table("=B4+C4"));
		SpreadsheetMain.main(new String[] { in.getPath() });

		// Sheet1 logs only its header: its column of copies holds no ambiguous span.
		String log = new String(Files.readAllBytes(Paths.get(in.getPath() + ".txt")));
		assertEquals("----Sheet 'Sheet0'----\n\nCellArray=[1, 3] ------ [5, 3]\n"
				+ "Formula: =(B2+C2), coverage: 0.8, cells not matching it: [D4]\n----Sheet 'Sheet1'----\n", log);
		Cell d4 = new HSSFWorkbook(new FileInputStream(in.getPath() + ".xls")).getSheetAt(0).getRow(3).getCell(3);
		// D4 is row 3, column 3 counted from zero.
		assertEquals(IndexedColors.RED.getIndex(), d4.getCellStyle().getFillForegroundColor());
		// The comment holds the formula moved to D4's row, without the leading equals sign.
		assertEquals("(B4+C4)", d4.getCellComment().getString().getString());
	}

	@Test
	public void readsAnAverageAsTheMeanAndARangeOfRowsAndColumnsWhole() throws Exception {
		// sheet 0: =AVERAGE(B4:C4)*2 among copies of =B+C, the same formula; sheet 1: sums over the rows 2-3 of B and C, and so on
		Object[][] sums = { { "Item", "Q1", "Q2", "Total" }, { "a", 1, 2 }, { "b", 3, 4, "=SUM(B2:C3)" }, { "c", 5, 5, 99 },
				{ "d", 7, 8, "=SUM(B4:C5)" }, { "e", 9, 10, "=SUM(B5:C6)" } };
		File in = TestBooks.write(tmp.newFile("sales.xls"), TestBooks.table("=AVERAGE(B4:C4)*2"), sums);
		SpreadsheetMain.main(new String[] { in.getPath() });

		String log = new String(Files.readAllBytes(Paths.get(in.getPath() + ".txt")));
		// Coverage 0.75: three of the four cells D3 to D6 match; the range B2:C3 is logged as its
		// four cells, listed row by row.
		assertEquals("----Sheet 'Sheet0'----\n----Sheet 'Sheet1'----\n\nCellArray=[2, 3] ------ [5, 3]\n"
				+ "Formula: =SUM(B2,C2,B3,C3), coverage: 0.75, cells not matching it: [D4]\n", log);
	}
}
