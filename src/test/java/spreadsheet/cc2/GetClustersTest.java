/*
 * Writes a colored workbook and a list workbook into a temporary folder, runs GetClusters.main on
 * the list and the folder, and expects it to print 2 to standard error.
 */
package spreadsheet.cc2;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

public class GetClustersTest {

	static void save(HSSFWorkbook wb, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
	}

	@Test
	public void countsTheColoredClustersOfTheListedSheets() throws Exception {
		File folder = Files.createTempDirectory("gtclusters").toFile();
		// the colored sheet: two clusters (yellow, green)
		HSSFWorkbook colored = new HSSFWorkbook();
		HSSFSheet sheet = colored.createSheet("Data");
		// Two yellow cells and one green cell give two distinct colors, which is the expected
		// count of 2.
		short[] colors = { IndexedColors.YELLOW.getIndex(), IndexedColors.YELLOW.getIndex(), IndexedColors.GREEN.getIndex() };
		for (int i = 0; i < colors.length; i++) {
			HSSFCellStyle style = colored.createCellStyle();
			style.setFillForegroundColor(colors[i]);
			// A solid fill pattern is what lets the foreground color show.
			style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
			sheet.createRow(i).createCell(0).setCellStyle(style);
		}
		// The file name joins the listed workbook's base name "book" and the sheet name "Data".
		save(colored, new File(folder, "book_Data.xls"));
		// the list: sheet 8, column 1 the workbook, column 2 the sheet; its last two rows are not read
		HSSFWorkbook list = new HSSFWorkbook();
		// Nine sheets are created so that index 8 exists.
		for (int i = 0; i <= 8; i++)
			list.createSheet("s" + i);
		Row row = list.getSheetAt(8).createRow(0);
		row.createCell(1).setCellValue("book.xls");
		row.createCell(2).setCellValue("Data");
		list.getSheetAt(8).createRow(1).createCell(1).setCellValue("total");
		list.getSheetAt(8).createRow(2).createCell(1).setCellValue("total");
		File listFile = new File(folder, "list.xls");
		save(list, listFile);

		// System.err is restored in finally, so a failing run does not leave it redirected for
		// later tests.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed));
		try {
			GetClusters.main(new String[] { listFile.getPath(), folder.getPath() });
		} finally {
			System.setErr(err);
		}
		// trim drops the line break printed after the count.
		assertEquals("2", printed.toString().trim());
	}
}
