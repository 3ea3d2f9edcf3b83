/*
 * Clusters the formula cells of each sheet in one workbook, prints the smell cells that
 * ClusterResult reports, and writes each sheet, colored by its groups, to its own file in the
 * output folder. For each sheet, FormulaSheetUtil collects formulas into its static formulaMap and
 * CellGrouper groups them. ClusterAnalyzer, MatrixBuilder and SheetAnalyzer then narrow the
 * clusters before ClusterResult runs. Each sheet is read from a fresh copy of the file, so
 * coloring and sheet removal on that copy leave the shared styled workbook untouched.
 */
package spreadsheet.cc2;

import clustering.grouping.CellGrouper;

import formula.FormulaSimilarity;

import cells.CellLocation;
import cells.FileSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;

import cluster.Cluster;
import cluster.ClusterResult;
import cluster.SheetAnalyzer;

import spreadsheet.analysis.ClusterAnalyzer;
import spreadsheet.analysis.matrix.ClusterContext;
import spreadsheet.analysis.matrix.MatrixBuilder;
import spreadsheet.formulacells.FormulaSheetUtil;

public class Main {
	private static String outputFolder = null;
	private static double threshold = 0.5;

	public static void main(String[] args) throws IOException {
		// Any argument count other than two prints the usage and exits with status 0 before any
		// file is opened.
		if(args == null || args.length != 2) {
			System.err.println("expect two arguments: (1) path to the spreadsheet under analysis, (2) path to output folder");
			System.exit(0);
		}
		
		String dataFilePath = args[0];
		outputFolder = args[1];		
		
		File file = new File(dataFilePath);
		String sName = file.getName();
		// Strips the last extension, so "data.xls" gives "data"; a name with no dot makes
		// lastIndexOf return -1, and substring then throws.
		String fName = sName.substring(0, sName.lastIndexOf('.'));

		FileSource fileSource = new FileSource(file.getAbsolutePath());
		
		FileInputStream fis = new FileInputStream(file);  		// open input data stream
		HSSFWorkbook workbook = new HSSFWorkbook(fis);			// open the workbook
		
		int sheetCount = workbook.getNumberOfSheets();
		
		for (int index = 0; index < sheetCount; index++) {
			
			// A new workbook is opened from the file on every pass, because its other sheets are
			// later removed and it is written out as this sheet's result.
			FileInputStream tmpFis = new FileInputStream(file);
			HSSFWorkbook tmpWorkbook = new HSSFWorkbook(tmpFis);
			Sheet sheet = tmpWorkbook.getSheetAt(index);		// get the current sheet
			Sheet styledSheet = workbook.getSheetAt(index); // the styled sheet for cell styling
			
			if(sheet == null){
				System.out.println("---work sheet is null---");
				// This returns from main, so a null sheet also ends processing of every later
				// sheet.
				return;
			}

 			System.out.println("----procesing worksheet '" + sheet.getSheetName() + "'----");			
			
			// Stage I
			FormulaSheetUtil.collectFormulas(fileSource, index + 1);
			Map fileFormulaMap = FormulaSheetUtil.formulaMap;
			
			List clusterList = new ArrayList();
			ArrayList outputList = new ArrayList();
			
			// Clustering runs only when more than one formula was collected; otherwise the sheet
			// is still written out, without the coloring done in this block.
			if (fileFormulaMap.size() > 1) {		
				System.out.println("---- Stage I clustering begined ----");
				CellGrouper firstClustering = new CellGrouper(fileFormulaMap);
				clusterList = firstClustering.group(new FormulaSimilarity(workbook));
				FormulaSheetUtil.colorGroups(clusterList, (HSSFSheet) sheet);
				
				System.out.println("---- Stage I finished ----");
				System.out.println("found " + clusterList.size() + " clusters");

				// resolve cells and references within one cluster				
				for (Iterator iterator = clusterList.iterator(); iterator
						.hasNext();) {
					Cluster c = (Cluster) iterator.next();
					
					// remove invalid clusters
					if (c == null) {
						// Null entries are removed through the iterator so that later stages see
						// only real clusters.
						iterator.remove();
						continue;
					}

					c.resolveReferences(c, 1);
					c.resolveCells((HSSFSheet) styledSheet, c, 1);
				}
				
				// Stage II
				ClusterAnalyzer analyzer = new ClusterAnalyzer((HSSFSheet) styledSheet, clusterList);
				analyzer.analyze(null);
				// horizontal, vertical clusters, R1C1 cluster, etc
				List hypothesis = analyzer.getCandidates();
				
				// Now detect smells
				System.out.println("---- Stage II begined ----");
				if (hypothesis != null && !hypothesis.isEmpty()) {
					// select only some clusters to check
					ClusterContext context = new ClusterContext();
					context.setClusters(analyzer.getClusters());
					context.setInputCells(analyzer.getInputCells());
					context.setLabels(analyzer.getLabels());
					
					analyzer.getFirstCells();
					analyzer.getFirstReferences();
					
					analyzer.computeCells();				// cells that are located in one row
					analyzer.computeReferences();			// cells that are located in one column
					
					context.setRows(analyzer.getRows());
					
					// cell, vertical neighbor
					MatrixBuilder m = new MatrixBuilder(
							context.getLabels(), context.getClusters());
					RealMatrix structuralDis = m
							.build(context.getRows());
					
					SheetAnalyzer crseAnalyzer = new SheetAnalyzer(context,
							styledSheet);
					
					List rowCandidates = analyzer.getFirstCells(); // cells that have similar vertical neighbors
					List colCandidates = analyzer.getFirstReferences();
					
					RealMatrix corre = crseAnalyzer.computeCorrelation(structuralDis);
					
					// filter the clusters that belong to rows and columns before detecting smells
					List selectedClusters = null;
					if (colCandidates == null || colCandidates.isEmpty()) {
						selectedClusters = clusterList;
					} else {
						selectedClusters = crseAnalyzer.selectClusters(
								corre, rowCandidates, colCandidates, threshold);
					}
					
					ClusterResult result = new ClusterResult((HSSFSheet) sheet, selectedClusters, context.getRows());
					result.analyze(fileFormulaMap);
					List smells = result.cells;
					ArrayList smellLocs = new ArrayList();
					for (Iterator iterator = smells.iterator(); iterator
							.hasNext();) {
						CellLocation c = (CellLocation) iterator.next();
						
						// Duplicates are dropped using CellLocation's equals, keeping first-seen
						// order, so the printed count is of distinct locations.
						if (!smellLocs.contains(c)) {
							smellLocs.add(c);						
						}
					}
					
					System.err.println("detected " + smellLocs.size() + " smells:");
					for (Iterator iterator = smellLocs.iterator(); iterator.hasNext();) {
						CellLocation c = (CellLocation) iterator.next();
						CellReference ref = c.getReference();
						System.err.println(ref.formatAsString());
					}
					
					FormulaSheetUtil.colorGroups(hypothesis, (HSSFSheet) sheet);
				}
				System.out.println("---Analysis Finished---");
			}
			
			String current = styledSheet.getSheetName();
			
			// write the colored worksheet to a file
			String resultPath = fName + current + ".xls";
			File newFile = new File(outputFolder, resultPath);			
	        FileOutputStream os = new FileOutputStream(newFile);
	        
	        // Names are gathered first and removed afterwards, because removing a sheet shifts the
	        // indexes the loop walks; each index is looked up again by name at removal time.
	        ArrayList sheetsToRemove = new ArrayList();
			int sheetsInTmpWorkbook = tmpWorkbook.getNumberOfSheets();
			for (int i = 0; i < sheetsInTmpWorkbook; i++) {
				if (!tmpWorkbook.getSheetAt(i).getSheetName().equals(current)) {
					sheetsToRemove.add(tmpWorkbook.getSheetAt(i).getSheetName());
				}
			}
			
			for (Iterator iterator = sheetsToRemove.iterator(); iterator
					.hasNext();) {
				String sheetName = (String) iterator.next();
				tmpWorkbook.removeSheetAt(tmpWorkbook.getSheetIndex(sheetName));
			}
			
	        tmpWorkbook.write(os);
	        os.close();
	        
			tmpFis.close();
		}
		
		fis.close();
	}
}
