/*
 * Builds a workbook in a temporary folder with one commented cell and runs the ground-truth
 * extractor on that folder twice. It then reads back the GT workbook written for it, which must
 * hold one row with the cell's address, its value as text and the comment.
 */
package spreadsheet.cc2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.junit.Test;

public class GetGroundTruthCellsTest {

	@Test
	public void listsTheCommentedCellsOfEachWorkbook() throws Exception {
		File folder = Files.createTempDirectory("gtcells").toFile();
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("s");
		// A1 gets a value but no comment, so it must not show up in the GT sheet.
		sheet.createRow(0).createCell(0).setCellValue(1);
		Cell smelly = sheet.createRow(2).createCell(1);
		smelly.setCellValue(7);
		Comment comment = sheet.createDrawingPatriarch().createCellComment(wb.getCreationHelper().createClientAnchor());
		comment.setString(wb.getCreationHelper().createRichTextString("typed number"));
		smelly.setCellComment(comment);
		FileOutputStream out = new FileOutputStream(new File(folder, "a.xls"));
		wb.write(out);
		out.close();

		// twice: the second run finds its own GT folder beside the workbooks
		GetGroundTruthCells.main(new String[] { folder.getPath() });
		// Running twice also checks that the second run leaves the GT file for a.xls with one row
		// rather than adding the cell again.
		GetGroundTruthCells.main(new String[] { folder.getPath() });
		HSSFSheet gt = new HSSFWorkbook(new FileInputStream(new File(folder, "GT/GT_a.xls"))).getSheet("s");
		// Last row index 0 means the sheet holds a single row.
		assertEquals(0, gt.getLastRowNum());
		assertEquals("B3", gt.getRow(0).getCell(0).getStringCellValue());
		// The numeric value 7 comes back as the string 7.0, the text form of a double.
		assertEquals("7.0", gt.getRow(0).getCell(1).getStringCellValue());
		assertEquals("typed number", gt.getRow(0).getCell(2).getStringCellValue());
	}
}
