/*
 * Adds up, over the rows of one index sheet, the number of color groups ColorCommentReader finds
 * in each listed sheet, and prints the total to standard error. The first argument is the index
 * workbook and the second is the folder holding the per-sheet workbooks.
 */
package spreadsheet.cc2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import spreadsheet.experiment.groundtruth.ColorCommentReader;

public class GetClusters {
	private static String workbookPath = "";
	private static String folder = "";

	public static void main(String[] args) throws IOException {
		workbookPath = args[0]; folder = args[1];
		File file = new File(workbookPath);
		FileInputStream fis = new FileInputStream(file);
		HSSFWorkbook wb = new HSSFWorkbook(fis);
		Sheet styledSheetData = wb.getSheetAt(8);
		int count = 0;
		// Stops two rows short of the last row index, so with getLastRowNum() of 10, rows 0
		// through 8 are read.
		for (int i = 0; i <= styledSheetData.getLastRowNum() - 2; i++) {
			Row dataRow = styledSheetData.getRow(i); // spreadsheet name is in the 2nd column.
			String coloredSpreadsheetName = dataRow.getCell(1).getStringCellValue();
			String sheetName = dataRow.getCell(2).getStringCellValue();
			
			// Drops the last four characters of the name, so "Budget.xls" with sheet "Q1" gives
			// folder/Budget_Q1.xls.
			String path = folder + "/" +coloredSpreadsheetName.substring(0, coloredSpreadsheetName.length() - 4) + "_"+ sheetName + ".xls";
			
			ColorCommentReader ccReader = new ColorCommentReader();
			ccReader.loadSheet(path, sheetName);
			
			List gtClusters = ccReader.getColorGroups();
			
			count = count + gtClusters.size();
		}
		
		System.err.println(count);
	}

}
