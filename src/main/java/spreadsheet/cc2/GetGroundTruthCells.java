/*
 * For every .xls file in the folder given as the first argument, copies each commented cell of the
 * first sheet into a new workbook and saves it as GT_<name> in a GT subfolder. Cells are gathered
 * in one row-then-cell pass and then written out in that order, one output row per cell. Each row
 * holds the cell reference, the cell's text form and the comment text in columns 0 to 2.
 */
package spreadsheet.cc2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

public class GetGroundTruthCells {
	public static void main(String arg[]) throws IOException{
		File folder = new File(arg[0]);
		// The extension check ignores case, so .XLS files are included; listFiles does not descend
		// into subfolders, so files already written to GT are not read back.
		File[] listOfFiles = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".xls")); 
		
		// read each spreadsheet in the folder
		for (File file : listOfFiles) {		
            FileInputStream fileInputStream = new FileInputStream(file);            
            HSSFWorkbook workBookWithComments = new HSSFWorkbook(fileInputStream);
            HSSFWorkbook out = new HSSFWorkbook();
             
            // collect the cells and the comments
            List ccpList = new ArrayList();
            HSSFSheet sheetWithComments = workBookWithComments.getSheetAt(0);
            HSSFSheet gtCells = out.createSheet(sheetWithComments.getSheetName()); // preferably use the same sheet name.
            
            System.err.println(file.getName());
            Iterator iterator = sheetWithComments.iterator();
            while (iterator.hasNext()) {
            	Row currentRow = (Row) iterator.next();
                Iterator cellIterator = currentRow.iterator();
                while (cellIterator.hasNext()) {                        
                    Cell currentCell = (Cell) cellIterator.next();
                    
                    // Only cells with a comment are kept; uncommented cells leave no row in the
                    // output.
                    if (currentCell.getCellComment() != null) {
                    	ccpList.add(currentCell);
                    }
                }
            }
            
            // write down the cell reference and comment info
            for (int i = 0; i < ccpList.size(); i++) {
            	Cell c = (Cell) ccpList.get(i);
            	// Output row i holds the i-th commented cell, so the output has no gaps even when
            	// commented cells lie far apart.
            	Row row = gtCells.createRow((short) i);

            	Cell col0 = row.createCell(0);
            	CellReference ref = new CellReference(c);
    			// Gives the A1-style text of the cell's position.
    			String refString = ref.formatAsString();
            	col0.setCellValue(refString);
            	
            	Cell col1 = row.createCell(1);
            	String cellInfo = c.toString();
            	col1.setCellValue(cellInfo);
            	
            	Cell col2 = row.createCell(2);
                String cellComment = c.getCellComment().getString().toString();
            	col2.setCellValue(cellComment);            	
            }
            
            // save the workbook
        	String parent = file.getParent();
        	// Output goes into GT beneath the input file's own folder, and mkdirs creates it on
        	// first use.
        	String folderPath = parent + "/GT/";
            String resultPath = folderPath + "GT_" + file.getName();
            
            File newFolder = new File(folderPath);
            if (!newFolder.exists()) {
          		newFolder.mkdirs();
            }	        
            
            File newFile = new File(resultPath);
            // Any earlier output with the same name is removed before the new workbook is written.
            if(newFile.exists()) {
            	newFile.delete();
            }
          	
	        FileOutputStream os = new FileOutputStream(resultPath);
	        out.write(os);
	        os.close();
		}
	}
}
