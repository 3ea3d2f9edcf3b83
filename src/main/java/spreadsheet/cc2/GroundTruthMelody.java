/*
 * Annotates rows of an index workbook with ground-truth cell references and saves the workbook
 * back over the same file. Each row from index 60 on names a spreadsheet in column 1 and a sheet
 * in column 2. When the matching _gt1.xls file in the output folder has that sheet, column 5 is
 * set to 1 and column 6 to a comma-separated list of the sheet's commented cells.
 */
package spreadsheet.cc2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;

public class GroundTruthMelody {
	private static String outputFolder = "";
	private static String workbookPath = "";
	
	public static void main(String arg[]) throws IOException {
		workbookPath = arg[0]; outputFolder = arg[1];
		File file = new File(workbookPath);
		FileInputStream fis = new FileInputStream(file);
		HSSFWorkbook wb = new HSSFWorkbook(fis);
		Sheet sheetData = wb.getSheetAt(0);
		
		// Each row from index 60 through the last must exist and have cells in columns 1 and 2.
		for (int i = 60; i <= sheetData.getLastRowNum(); i++) {
			Row dataRow = sheetData.getRow(i); // spreadsheet name is in the 2nd column.
			String coloredSpreadsheetName = dataRow.getCell(1).getStringCellValue();
			String sheetName = dataRow.getCell(2).getStringCellValue();
			
			// The last four characters of the name are replaced by "_gt1.xls", so "Sales.xls"
			// looks for Sales_gt1.xls.
			File hssfFile = new File(outputFolder + "/" + coloredSpreadsheetName.substring(0, coloredSpreadsheetName.length() - 4) + "_gt1.xls");
			if (hssfFile.exists()) {				
				// Prints the row index to standard error as progress.
				System.err.println(i);
				
				HSSFWorkbook hssfWB = new HSSFWorkbook(new FileInputStream(
						hssfFile));
				// A missing sheet leaves columns 5 and 6 of this row untouched.
				Sheet sheet = hssfWB.getSheet(sheetName);
				if (sheet != null) { // we have some ground-truth clusters
					Cell cell1 = dataRow.createCell(5);
					cell1.setCellValue(1);
					
					// collect the cells and the comments
		            List ccpList = new ArrayList();
		            Iterator iterator = sheet.iterator();
		            while (iterator.hasNext()) {
		            	Row currentRow = (Row) iterator.next();
		                Iterator cellIterator = currentRow.iterator();
		                while (cellIterator.hasNext()) {     
		                    Cell currentCell = (Cell) cellIterator.next();
		                    if (currentCell != null && currentCell.getCellComment() != null) {
		                    	ccpList.add(currentCell);		                    	
		                    }
		                }
		            }
		            
		            // write down the cell reference and comment info
		            String refs = "";
		            for (int j = 0; j < ccpList.size(); j++) {
		            	Cell c = (Cell) ccpList.get(j);
		            	CellReference ref = new CellReference(c);
		    			String refString = ref.formatAsString();
		    			
		    			refs += refString + ", ";
		            }
		            
		            // Trims the trailing separator, so "A1, B2, " becomes "A1, B2"; with no
		            // commented cells refs stays empty and column 6 gets an empty string.
		            if (refs.length() > 2) {
		            	refs = refs.substring(0, refs.length() - 2);
		            }	            
		            
		            Cell cell2 = dataRow.createCell(6);
		            cell2.setCellValue(refs);
				}
			}
		}
		
		// The workbook is written back to the path it was read from, so the added columns replace
		// the file's earlier content.
		File saveFile = new File(workbookPath);
		if(!saveFile.exists()) {
			saveFile.createNewFile();
		}
		FileOutputStream os = new FileOutputStream(saveFile);
        wb.write(os);
        os.close();
	}
}
