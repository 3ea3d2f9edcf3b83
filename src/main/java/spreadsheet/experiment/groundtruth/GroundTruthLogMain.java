/*
 * Writes a companion log workbook for every .xls file in each subdirectory of a fixed root. For
 * each sheet of the input, a sheet of the same name lists every commented cell, one row each. Each
 * row holds the cell's formatted reference, its value as text and its comment text. Logs go into a
 * GT folder beside the input and are named GT_ plus the input name.
 */
package spreadsheet.experiment.groundtruth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Lombok;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;
import spreadsheet.corpusProcessing.DirectoryFilter;

public class GroundTruthLogMain {
    public static void main(String[] args) {
    		try {
				File rootDir = new File("/Users/analyst/Spreadsheet/GroundTruth/SampledFiles");
				DirectoryFilter dirFilter = new DirectoryFilter();
				XlsFilter xlsFilter = new XlsFilter();
				// listFiles returns null when the root is not a readable directory, so the root
				// must exist.
				File[] dirs = rootDir.listFiles(dirFilter);
				int dirCount = dirs.length;

				for (int dirIndex = 0; dirIndex < dirCount; ++dirIndex) {
					File dir = dirs[dirIndex];
					// Only direct children are listed, so logs written into the GT subfolder are
					// not picked up as inputs.
					File[] files = dir.listFiles(xlsFilter);
					int fileCount = files.length;

					for (int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
						File file = files[fileIndex];
						FileInputStream fis = new FileInputStream(file);
						HSSFWorkbook wb = new HSSFWorkbook(fis);
						// One log workbook per input file, holding one sheet per input sheet.
						HSSFWorkbook logbook = new HSSFWorkbook();

						for (int i = 0; i < wb.getNumberOfSheets(); ++i) {
							// A fresh list per sheet makes each log sheet start at row 0.
							List commentedCellList = new ArrayList();
							HSSFSheet sheet = wb.getSheetAt(i);
							HSSFSheet logsheet = logbook.createSheet(sheet.getSheetName());
							Iterator rowIter = sheet.iterator();

							while (rowIter.hasNext()) {
								Row row = (Row) rowIter.next();
								Iterator cellIter = row.iterator();

								while (cellIter.hasNext()) {
									Cell cell = (Cell) cellIter.next();
									if (cell.getCellComment() != null) {
										commentedCellList.add(cell);
									}
								}
							}

							for (int j = 0; j < commentedCellList.size(); ++j) {
								Cell cell = (Cell) commentedCellList.get(j);
								// Row j holds the j-th commented cell in the sheet's row-by-row
								// iteration order.
								Row row = logsheet.createRow(j);
								Cell cell_0 = row.createCell(0);
								CellReference cellRef = new CellReference(cell);
								cell_0.setCellValue(cellRef.formatAsString());
								Cell cell_1 = row.createCell(1);
								cell_1.setCellValue(cell.toString());
								Cell cell_2 = row.createCell(2);
								cell_2.setCellValue(cell.getCellComment().getString().toString());
							}
						}

						// An input dir/x.xls produces dir/GT/GT_x.xls.
						String logfilePath = file.getParent() + "/GT/";
						String logfileName = logfilePath + "GT_" + file.getName();
						File logfileDir = new File(logfilePath);
						if (!logfileDir.exists()) {
							logfileDir.mkdirs();
						}

						File logfile = new File(logfileName);
						// Any earlier log with the same name is deleted before the new one is
						// written.
						if (logfile.exists()) {
							logfile.delete();
						}

						FileOutputStream fos = new FileOutputStream(logfileName);
						logbook.write(fos);
						fos.close();
					}
				}
			} catch (Throwable throwable) {
				throw Lombok.sneakyThrow(throwable);
			}
    
    }
}
