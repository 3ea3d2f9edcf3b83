/*
 * Re-checks a list of workbook and sheet pairs read from an index workbook and writes the findings
 * back into that index. main reads each row's workbook and sheet names, calls runExperiment, and
 * fills the row with the cells returned by synthesis, the time taken, the span count and one text
 * per span. runExperiment runs the same detector stages as the batch run on a single sheet. It
 * appends CellArrayInfo records to the shared cellRecords list, sends synthesis output to the
 * shared result writer, and saves the processed workbook beside the original.
 */
package spreadsheet.cellarray.detection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;

import spreadsheet.GridSheet;
import spreadsheet.cellarray.CellArrayInfo;
import spreadsheet.cellarray.CellSpan;
import spreadsheet.cellarray.synth.Synthesizer;

public class ExperimentRichie {
	
	/**
	 * Filled by runExperiment and read by main's reporting loop, so it holds the records of the
	 * current index row only.
	 */
	private static List cellRecords = new ArrayList();

	/**
	 * Opened in main before the row loop, because runExperiment passes it to the synthesizer.
	 */
	private static BufferedWriter result;

	/**
	 * Lets checked I/O exceptions leave main without a throws clause.
	 */
	@SneakyThrows
	public static void main(String[] args) {
		
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		
		String input_file = args[0];
		String folder = args[1];
			
		FileInputStream inputStream = new FileInputStream(new File(input_file));
		HSSFWorkbook openBook = null;
		openBook = new HSSFWorkbook(inputStream);
		HSSFSheet sheet = openBook.getSheetAt(0);
		result = new BufferedWriter(new FileWriter("C:\\Users\\analyst\\Desktop\\result.txt"));
		
		// Row 0 is skipped as a header; column 1 holds the workbook file name and column 2 the
		// sheet name.
		for(int ix = 1; ix <= sheet.getLastRowNum(); ix++) {
			
			Row thisRow = sheet.getRow(ix);
			
			// Cleared before each row so the span texts written below belong to this row only.
			cellRecords.clear();
			
			String wbname = thisRow.getCell(1).getStringCellValue();
			String shname = thisRow.getCell(2).getStringCellValue();
			
			File excel = new File(folder + File.separator + wbname);
			
			System.err.println(ix + ": " + sdf.format(new Date()));
			
			
			long start = System.currentTimeMillis();
			
			ArrayList badCells;
			// Columns 4 and 5 are written only when synthesis reported at least one cell.
			if((badCells = runExperiment(excel, shname)).size() > 0) {
				String oulist = "";
				for(String str : (ArrayList<String>) badCells) {
					oulist += str + ", ";
				}
				// Drops the trailing separator; for example, A1 and B2 become "A1, B2, " and then
				// "A1, B2". The list is known to be non-empty here.
				oulist = oulist.substring(0, oulist.length() - 2);
				sheet.getRow(ix).createCell(4).setCellValue(oulist);
				System.err.println(oulist);
				
				long stop = System.currentTimeMillis();
				sheet.getRow(ix).createCell(5).setCellValue(stop - start);	// 检测时间
			}
				
			// 输出检测结果个数+详细检测结果
			ArrayList recList = new ArrayList();
			ArrayList caSpan = new ArrayList();
			ArrayList uniq = new ArrayList();
			ArrayList forc = new ArrayList();
			
			for(CellArrayInfo cellRec : (List<CellArrayInfo>)cellRecords) {
				CellSpan span = cellRec.span;
				String strSpan;
				// For horizontal spans the fixed line is the first value of both endpoints; for
				// vertical spans it is the second.
				if(span.horizontal) {
					strSpan = "[" + span.line  + ", " + span.start +"]-[" + span.line + ", " + span.end + "]";
				} else {
					strSpan = "[" + span.start + ", " + span.line + "]-[" + span.end + ", " + span.line + "]";
				}
				recList.add(strSpan + " # " + cellRec.unmatchedCount + " # " + cellRec.coverage);
				
			}
			
			System.err.println("aa");
			sheet.getRow(ix).createCell(6).setCellValue(recList.size());
			
			// Column 6 holds the span count, and the span texts fill columns 7 onward, one per
			// span.
			int cellC = 7;
			for(String str : (ArrayList<String>) recList) {
				sheet.getRow(ix).createCell(cellC ++).setCellValue(str);
				System.err.println(str);
			}
		}
		result.close();
		
		// Overwrites the index workbook so the added columns are kept.
		FileOutputStream out = new FileOutputStream(new File(input_file));
		openBook.write(out);
		out.close();

	}
	
	@SneakyThrows
	private static ArrayList runExperiment(File excelBook, String shName) {
		
		ArrayList badCells = new ArrayList();
		
		HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(excelBook));
		HSSFSheet sheet = book.getSheet(shName);
		GridSheet gridSheet = CellArrayDetector.toGridSheet(sheet);
		
		CellArrayDetector2 detector = new CellArrayDetector2(gridSheet);
		List maxSpans = detector.collectRegions();
		List disSpans = detector.filterAmbiguous(maxSpans);
		List uniqueSpans = detector.filterDirect(disSpans);
		List forcedSpans = detector.filterMismatched(disSpans);
		
		detector.applyColors(maxSpans);
		Synthesizer synthesizer = new Synthesizer(gridSheet);
		
		for(Iterator iterator = disSpans.iterator(); iterator.hasNext(); ) {
			CellArrayInfo info = new CellArrayInfo();
			info.fileName = excelBook.getName();
			info.sheetName = sheet.getSheetName();
			CellSpan span = (CellSpan)iterator.next();
			info.span = span;
			info.unique = (uniqueSpans.indexOf(span)>=0);
			info.forced = (forcedSpans.indexOf(span) >= 0);
			
			cellRecords.add(info);
			
			ArrayList tmpList;
			// A null return from synthesize is treated as no reported cells.
			if((tmpList = synthesizer.synthesize(info, result)) != null) {
				badCells.addAll(tmpList);
			}
			
		}
		
		// The suffix is appended to the full path, so a.xls is saved as a.xlsCA.xls next to it.
		FileOutputStream out=new FileOutputStream(excelBook.getAbsolutePath() + "CA.xls");     
		book.write(out);
		out.close();
		
		return badCells;
	}
}
