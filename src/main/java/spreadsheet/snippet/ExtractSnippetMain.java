/*
 * Runs as a batch. For each subfolder of a fixed input root, it opens every .xls workbook, turns
 * each sheet into a GridSheet, finds and logs its data regions, and highlights them. It then saves
 * the changed workbook under a matching subfolder of the output root. Results, stack traces and
 * the final totals all go to one text report. An exception in one workbook is logged and
 * processing moves on to the next file.
 */
package spreadsheet.snippet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import spreadsheet.GridSheet;
import spreadsheet.cellarray.detection.CellArrayDetector;

public class ExtractSnippetMain
{
	public static void main(String[] args) throws IOException {		
		// Output writer
		File file = new File("D:\\research\\spreadsheets\\experiment\\dataregion-result.txt");

		// Recreate the output file
		if (file.exists()) {
			 // The report is recreated so it holds only this run's output.
			 file.delete();
		}

		file.createNewFile();

		FileWriter fw = new FileWriter(file.getAbsoluteFile());
		BufferedWriter bw = new BufferedWriter(fw);
		
		// Input root folder
		File rootFolder = new File("D:\\research\\spreadsheets\\experiment\\test");
		
		String targetRoot = "D:\\research\\spreadsheets\\experiment\\output-dr\\";
		
		int totalProcessedFiles = 0;
		int totalExcels = 0;
		long startTime = System.currentTimeMillis();
		
		XlsFileFilter xlsFileFilter = new XlsFileFilter();
		
		// Each direct child of the root is treated as a group folder. Workbooks are taken only
		// from that folder's top level, not recursively.
		File[] tempFolders = rootFolder.listFiles();
		for(int i=0; i<tempFolders.length; ++i)
		{
			File folder = tempFolders[i];
			
			// Get excel files
			File[] excels = folder.listFiles(xlsFileFilter);
			// Counts every matched file, while totalProcessedFiles counts only files saved without
			// an exception. The gap between the two totals is the number of failures.
			totalExcels += excels.length;
			
			for(File excel : excels)
			{	
				try
				{
					bw.write("########Process '" + folder.getName() + "/" + excel.getName() + "'########");
					bw.newLine();
					
					HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(excel));
					
					int sheetCount = workbook.getNumberOfSheets();
					
					for(int s=0; s< sheetCount; ++s)
					{
						HSSFSheet sheet = workbook.getSheetAt(s);
						
						bw.write("----Sheet '"+ sheet.getSheetName() + "'----");
						bw.newLine();
						
						GridSheet gsheet = CellArrayDetector.toGridSheet(sheet);
						
						DataRegionFinder drFinder = new DataRegionFinder(gsheet);
						
						List dataRegionList = drFinder.findRegions();
						// List.toString wraps the DataRegion texts in brackets, separated by
						// commas.
						bw.write(dataRegionList.toString());
						bw.newLine();
						
						// Highlighting changes only the in-memory workbook, which is saved once
						// after all its sheets are done.
						drFinder.highlightRegions(dataRegionList);
					}
					
					File targetFolder = new File(targetRoot + "\\" + folder.getName());
					
					if(!targetFolder.exists())
					{
						targetFolder.mkdirs();
					}
					
					String targetFile = targetFolder.getAbsolutePath() + "\\" + excel.getName();
					FileOutputStream out = new FileOutputStream(targetFile);
					workbook.write(out);
					out.close();
					// Counted only after the workbook has been written and the stream closed.
					totalProcessedFiles++;
				}
				catch(FileNotFoundException e)
				{
					// The trace follows any lines already written for this file.
					e.printStackTrace(new PrintWriter(bw));
				}
				catch (IOException e) 
				{
					e.printStackTrace(new PrintWriter(bw));
				}
				catch (Exception e) 
				{
					e.printStackTrace(new PrintWriter(bw));
				}
			}
		}
		
		
		long endTime = System.currentTimeMillis();
		
		// Integer division keeps whole seconds, so 2999 ms is reported as 2s.
		long totalTime = endTime - startTime; // in ms
		
		bw.write("Total Time: " + totalTime / 1000 + "s");
		bw.newLine();
		bw.write("Total Excel: " + totalExcels);
		bw.newLine();
		bw.write("Total Processed Excel: " + totalProcessedFiles);
		bw.newLine();
		
		// Closing flushes whatever report text is still in the buffer.
		bw.close();
	}
}
