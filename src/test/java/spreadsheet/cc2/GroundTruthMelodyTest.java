/*
 * Checks that the melody tool, given a list workbook and a folder, finds the ground-truth workbook
 * for each listed row and writes the results back into that row of the list. The results are a
 * number in column F (1 here) and the addresses of the ground truth's commented cells in column G.
 */
package spreadsheet.cc2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

public class GroundTruthMelodyTest {

	@Test
	public void writesTheCommentedCellsIntoTheListedRow() throws Exception {
		File folder = Files.createTempDirectory("melody").toFile();
		HSSFWorkbook gt = new HSSFWorkbook();
		HSSFSheet sheet = gt.createSheet("Data");
		for (int i = 0; i < 3; i++) {
			Cell cell = sheet.createRow(i).createCell(1);
			cell.setCellValue(i);
			// Row 0 (B1) stays uncommented, so only B2 and B3 carry comments and only they may be
			// listed.
			if (i > 0) {
				Comment comment = sheet.createDrawingPatriarch().createCellComment(gt.getCreationHelper().createClientAnchor());
				comment.setString(gt.getCreationHelper().createRichTextString("smelly"));
				cell.setCellComment(comment);
			}
		}
		// Saved as book_gt1.xls: the listed name book.xls with _gt1 added is the file the
		// assertions show the tool reading.
		GetClustersTest.save(gt, new File(folder, "book_gt1.xls"));
		// the list: rows from 61 on, column 1 the workbook, column 2 the sheet
		HSSFWorkbook list = new HSSFWorkbook();
		Row row = list.createSheet().createRow(60);
		row.createCell(1).setCellValue("book.xls");
		row.createCell(2).setCellValue("Data");
		File listFile = new File(folder, "list.xls");
		GetClustersTest.save(list, listFile);

		// The list file is both input and output: the tool rewrites it in place, so it is opened
		// again afterwards.
		GroundTruthMelody.main(new String[] { listFile.getPath(), folder.getPath() });
		Row written = new HSSFWorkbook(new FileInputStream(listFile)).getSheetAt(0).getRow(60);
		assertEquals(1, written.getCell(5).getNumericCellValue(), 0);
		// Addresses are joined with a comma and a space, B2 before B3.
		assertEquals("B2, B3", written.getCell(6).getStringCellValue());
	}
}
