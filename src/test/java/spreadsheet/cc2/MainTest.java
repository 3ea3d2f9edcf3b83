package spreadsheet.cc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spreadsheet.TestBooks;

public class MainTest {
	// Total = Price * Qty copied down column D, but D4 adds and D5 holds a typed number; D8 sums the column
	public static final Object[][] ORDERS = { { "Item", "Price", "Qty", "Total" }, { "a", 3, 11, "=B2*C2" },
			{ "b", 4, 12, "=B3*C3" }, { "c", 5, 13, "=B4+C4" }, { "d", 6, 14, 90 }, { "e", 7, 15, "=B6*C6" },
			{ "f", 8, 16, "=B7*C7" }, { "Sum", null, null, "=SUM(D2:D7)" } };

	// a clean column of copies: one cluster, nothing for stage II
	static final Object[][] CLEAN = { { "x", "y" }, { 1, "=A2*2" }, { 2, "=A3*2" }, { 3, "=A4*2" } };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportsTheTypedNumberAndTheOtherFormula() throws Exception {
		// Two sheets. The colored output is named by the workbook base name plus the sheet name,
		// with no separator.
		File xls = TestBooks.write(tmp.newFile("orders.xls"), ORDERS, CLEAN);
		File out = tmp.newFolder("out");
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream saved = System.err;
		// autoflush makes each println reach the buffer before the check.
		System.setErr(new PrintStream(err, true));
		try {
			Main.main(new String[] { xls.getPath(), out.getPath() });
		} finally {
			System.setErr(saved);
		}
		// Only D4 and D5 are reported, in this order; the CLEAN sheet adds nothing.
		assertTrue(err.toString(), err.toString().contains("detected 2 smells:\nD4\nD5\n"));
		// each sheet is written with its clusters colored
		HSSFWorkbook colored = new HSSFWorkbook(new FileInputStream(new File(out, "ordersSheet1.xls")));
		// B2 of the CLEAN sheet has a solid fill because it belongs to a colored cluster.
		assertEquals(CellStyle.SOLID_FOREGROUND, colored.getSheetAt(0).getRow(1).getCell(1).getCellStyle().getFillPattern());
	}
}
