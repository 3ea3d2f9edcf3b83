/*
 * Runs cell-array detection over every workbook found under an input directory and records the
 * results. runExperiment opens a text report, passes each workbook to processWorkbook, then writes
 * timing, summary statistics and a detail workbook built from the shared results list.
 * processWorkbook runs the detector stages on each sheet: collect regions, drop ambiguous ones,
 * then take the direct and mismatched subsets of the survivors. It updates the static Statistics
 * counters per sheet and per workbook, synthesizes each surviving span into the report, and saves
 * the workbook into a buggy or no-buggy folder. A failure in one workbook is printed to the report
 * and the loop continues.
 */
package spreadsheet.cellarray.detection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import spreadsheet.GridSheet;
import spreadsheet.cellarray.CellArrayInfo;
import spreadsheet.cellarray.CellSpan;
import spreadsheet.cellarray.synth.Synthesizer;
import spreadsheet.report.DetailWorkbookWriter;
import spreadsheet.report.Statistics;

public class ExperimentMain {

	/**
	 * Collects one CellArrayInfo per surviving span across every workbook processed, and is handed
	 * to DetailWorkbookWriter once all workbooks are done.
	 */
	private static List results = new ArrayList();
	
	public static void main(String[] args) throws IOException {
		String os = System.getProperty("os.name");
		String dir;
		if (os.toLowerCase().contains("windows")) {
			dir = "D:\\快盘\\研究内容\\CellCluster\\Ours\\Modified\\";
		} else {
			dir = "/home1/researcher/euses/";
		}
		runExperiment(new File(dir + "Input1"), dir
				+ "Output_AC" + File.separator, "Input1");

	}

	public static void runExperiment(File directory, String output, String name) throws IOException {
		String filename = name + ".txt";
		// output is used as a string prefix for file names, so it must end with a separator; main
		// appends File.separator for this reason.
		if (!new File(output).exists()) {
			new File(output).mkdirs();
		}
		File file = new File(output + filename);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		CellArrayDetector.writeLine(new Date().toString(), writer);
		CellArrayDetector.writeLine("", writer);

		long start = System.currentTimeMillis();

		File outputFolder = new File(output + name);
		// Each entry is a path string that is turned back into a File; the detection output for
		// all of them goes under one folder named after the run.
		List filenames = CellArrayDetector.findWorkbooks(directory);
		Iterator iter = filenames.iterator();
		while (iter.hasNext()) {
			String filename1 = (String) iter.next();
			File input = new File(filename1);
			processWorkbook(input, outputFolder, writer);
		}
		
		long end = System.currentTimeMillis();
		// Integer division truncates, so a 2500 ms run is recorded as 2 seconds.
		Statistics.elapsedSeconds = (end - start) / 1000;
		
		Statistics.writeSummary(writer);
		writer.close();
		// The summary and detail files are written after the text report is closed, from the
		// counters and results gathered during the loop.
		Statistics.writeSummaryFile(name, output);
		DetailWorkbookWriter.writeDetailRows(name, output, results);
	}

	private static void processWorkbook(File file, File folder, BufferedWriter writer) {
		try {
			CellArrayDetector.writeLine("########Process '" + folder.getName() + "/" + file.getName()
					+ "'########", writer);
			HSSFWorkbook wbOld = new HSSFWorkbook(new FileInputStream(file));
			boolean wbCA = false;
			boolean wbDirect = false;
			boolean wbMismatched = false;
			boolean wbCandidate = false;
			List validSheet = new ArrayList();
			for (int i = 0; i < wbOld.getNumberOfSheets(); i++) {

				HSSFSheet sheet = wbOld.getSheetAt(i);
				CellArrayDetector.writeLine("----Sheet '" + sheet.getSheetName()
						+ "'----", writer);
                
				GridSheet gridSheet = CellArrayDetector.toGridSheet(sheet);
				CellArrayDetector2 detector = new CellArrayDetector2(gridSheet);
				List maxSpans = detector.collectRegions();
				List disSpans = detector.filterAmbiguous(maxSpans);
				
				// Rejected is the difference between collected and surviving spans; for example, 5
				// collected and 3 kept counts 2 rejected.
				Statistics.totalCandidates += maxSpans.size();
				Statistics.totalDetected += disSpans.size();
				Statistics.totalRejected += maxSpans.size() - disSpans.size();
				if (maxSpans.size() > 0) {
					Statistics.candidateSheets ++;
					wbCandidate = true;
				}
				if (disSpans.size() > 0) {
					Statistics.detectedSheets ++;
					wbCA = true;
				}
				List uniqueSpans = detector.filterDirect(disSpans);
				// Both subsets are computed from disSpans rather than from each other, so the
				// direct and mismatched totals are counted independently.
				List forcedSpans = detector.filterMismatched(disSpans);
				Statistics.totalDirect += uniqueSpans.size();
				Statistics.totalMismatched += forcedSpans.size();
				if (uniqueSpans.size() > 0) {
					Statistics.directSheets ++;
					wbDirect = true;
				}
				if (forcedSpans.size() > 0) {
					Statistics.mismatchedSheets ++;
					wbMismatched = true;
				}
				
				detector.applyColors(maxSpans);

				Synthesizer synthesizer = new Synthesizer(gridSheet);
				for (Iterator iterator = disSpans.iterator(); iterator.hasNext();) {
					CellArrayInfo info = new CellArrayInfo();
			 		info.fileName = file.getName();
			 		info.sheetName = sheet.getSheetName();
					CellSpan span = (CellSpan)iterator.next();
					info.span = span;
					// Membership is tested with indexOf, so the flags depend on the same span
					// objects or on CellSpan equality.
					info.unique = (uniqueSpans.indexOf(span)>=0);
					info.forced = (forcedSpans.indexOf(span) >= 0);
					results.add(info);
					synthesizer.synthesize(info, writer);
				}
				// Sheets with no surviving span are queued for removal; they are removed only if
				// some other sheet in the workbook has one.
				if (disSpans.size() == 0) {
					validSheet.add(i);
				}
				
			}
			if (wbCandidate) Statistics.candidateWorkbooks ++;
			if (wbCA) Statistics.detectedWorkbooks ++;
			if (wbDirect) Statistics.directWorkbooks ++;
			if (wbMismatched) Statistics.mismatchedWorkbooks ++;
			if (wbCA) {
				// Remove sheets without cell arrays; each removal shifts later indices down by one
				int count = 0;
				for (Iterator iterator = validSheet.iterator(); iterator.hasNext();) {
					Integer sheet = (Integer)iterator.next();
					// With queued indices 0, 2 and 3, this removes index 0, then 1, then 1, which
					// are the original sheets 0, 2 and 3.
					wbOld.removeSheetAt(sheet - count);
					count++;
				}
			} 
			// Both folders are created on every call, whichever one this workbook ends up in.
			File buggy = new File(folder.getAbsolutePath() + "/buggy/");
			File nobuggy = new File(folder.getAbsoluteFile() + "/no-buggy/");
			if (!buggy.exists()) {
				buggy.mkdirs();
			} 
			if (!nobuggy.exists()) {
				nobuggy.mkdirs();
			}
			File target;
			// A workbook with any surviving span is saved to buggy without its span-free sheets;
			// any other workbook is saved whole to no-buggy.
			if (wbCA) target = new File(buggy.getAbsolutePath() + "/" + file.getName());
			else target = new File(nobuggy.getAbsolutePath() + "/" + file.getName());
			FileOutputStream out = new FileOutputStream(target);
			wbOld.write(out);
			out.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace(new PrintWriter(writer));
		} catch (IOException e) {
			e.printStackTrace(new PrintWriter(writer));
		} catch (Exception e) {
			e.printStackTrace(new PrintWriter(writer));
		}
	}

}
