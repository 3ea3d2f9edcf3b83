package spreadsheet.cc2;

import cells.FileSource;

import cluster.Cluster;
import cluster.SheetAnalyzer;
import clustering.grouping.CellGrouper;

import formula.FormulaSimilarity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import spreadsheet.analysis.ClusterAnalyzer;
import spreadsheet.analysis.matrix.ClusterContext;
import spreadsheet.analysis.matrix.MatrixBuilder;
import spreadsheet.formulacells.FormulaSheetUtil;
import spreadsheet.experiment.evaluation.ScoreCounter;
import spreadsheet.experiment.evaluation.PairScorer;
import spreadsheet.experiment.groundtruth.ColorCommentReader;

public class MainCluster {
	private static String originalDirectory = "D:\\\u951f\u65a4\u62f7\u951f\u65a4\u62f7\\\u951f\u53eb\u6485\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\\CellCluster\\Ours\\EUSES\\data\\Sample1+2\\original";
	private static String groundTruthFile = "D:\\\u951f\u65a4\u62f7\u951f\u65a4\u62f7\\\u951f\u53eb\u6485\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\\CellCluster\\Ours\\EUSES\\data\\Sample1+2\\gt-final.xls";
	private static String clustersOutputDirectory = "D:\\\u951f\u65a4\u62f7\u951f\u65a4\u62f7\\\u951f\u53eb\u6485\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\\CellCluster\\Ours\\EUSES\\data\\Sample1+2\\gt-clusters";
	/**
	 * Used only as the cut-off handed to selectClusters in Stage II.
	 */
	private static double similarityThreshold = 0.40;

	public static void main(String[] args) {
		
		try{
			//to store all summaries
		    List<ScoreCounter> summaries = new ArrayList<ScoreCounter>();
		    
		    //initialize summaries
		    ScoreCounter caSummary = new ScoreCounter("Cell Array Clustering");
		    ScoreCounter ceSummary = new ScoreCounter("Copy-Equivalence Clustering");
		    ScoreCounter leSummary = new ScoreCounter("Logical-Equivalence Clustering");
		    ScoreCounter seSummary = new ScoreCounter("Structural-Equivalence Clustering");
		    ScoreCounter stageIISummary = new ScoreCounter("Stage II Clustering");
		    
		    //find precise errors
		    int preciseErrorClusters = 0, preciseErrorCells = 0, resolvedErrorCells = 0;
			
			//find ground truths
			int overallClusters = 0, overallCells = 0;
			
			//read ground truth
			File in = new File(groundTruthFile);
			// The index workbook's first sheet lists one sheet per row, with the file name in
			// column 1 and the sheet name in column 2.
			FileInputStream fis = new FileInputStream(in);
			
			Workbook workbook = new HSSFWorkbook(fis);
			
			Sheet stage2Sheet = workbook.getSheetAt(0);
			
			// Row 0 is a header, so reading starts at index 1 and runs up to and including
			// getLastRowNum.
			for (int i = 1; i <= stage2Sheet.getLastRowNum(); i++){ //starts from second row;
			
				Row row = stage2Sheet.getRow(i);
				String filename = row.getCell(1).getStringCellValue();
				String sheet = row.getCell(2).getStringCellValue();
				
				// original file
				File original = new File(originalDirectory + "\\" + filename);
				FileInputStream origin = new FileInputStream(original);
				Workbook originalWorkBook = new HSSFWorkbook(origin);
				Sheet originalSheet = originalWorkBook.getSheet(sheet);
				
				// cluster file
				String clusterFile = filename.substring(0, filename.length()-4);
				String outputFilename = clustersOutputDirectory + "\\" + clusterFile + "_" + sheet + ".xls";
				
				ColorCommentReader groundTruth = new ColorCommentReader();
				groundTruth.loadSheet(outputFilename, sheet);
				// The colour groups are the reference clusters for pair scoring, and the commented
				// cells are the reference error cells.
				List clusters = groundTruth.getColorGroups();
				overallClusters += clusters.size();
				List orangeGroup = groundTruth.getCommentedCells();
				overallCells += orangeGroup.size();
				
				FileSource originalFile = new FileSource(original.getAbsolutePath());
				
				// index of the named sheet within the workbook
				int sheetNumber = 0;
				// Scans sheet names from index 0 until one equals the requested name, so that
				// sheet must exist in the workbook.
				while (true) {
					if (!originalWorkBook.getSheetName(sheetNumber).equals(sheet))
						sheetNumber++;
					else
						break;
				}

				// Passed as sheetNumber+1, so the first sheet is sent as 1; the resulting formulas
				// are then read back from the static formulaMap.
				FormulaSheetUtil.collectFormulas(originalFile, sheetNumber+1);
				
				// cell cluster
				Map formulaMap = FormulaSheetUtil.formulaMap;
				
				PairScorer scorer = new PairScorer();
				
				System.out.println("---- Stage I clustering begin ----");
				CellGrouper clusterer = new CellGrouper(formulaMap);
				List<Cluster> clustering = new ArrayList<Cluster>();
				List<Cluster> finalCluster = new ArrayList<Cluster>();
				List<Cluster> groups = clusterer.group(new FormulaSimilarity((HSSFWorkbook) originalWorkBook));
				System.out.println("---- Stage I finished ----");	
				
				// Iterates over a copy so that removing null entries from groups does not disturb
				// the loop.
				for (Cluster cl : new ArrayList<Cluster>(groups)) {
					if (cl == null)
						groups.remove(cl);
					else{
						cl.resolveReferences(cl, 1);
						cl.resolveCells((HSSFSheet) originalSheet, cl, 1);
					}
				}
				
				ClusterAnalyzer stage = new ClusterAnalyzer((HSSFSheet) originalSheet, groups);
				stage.analyze(null);
				List<Cluster> smells = stage.getCandidates();
				// When the analyzer yields no candidates, Stage II is skipped and finalCluster
				// stays the empty list created above, so the sheet is scored with zero clusters.
				if(smells != null && !smells.isEmpty()){
					ClusterContext ctx = new ClusterContext();
					ctx.setClusters(stage.getClusters());
					ctx.setInputCells(stage.getInputCells());
					ctx.setLabels(stage.getLabels());
					
					stage.getFirstCells();
					stage.getFirstReferences();
					
					// Cells and references are computed before getRows is stored in the context,
					// because the matrix is built from those rows.
					stage.computeCells();
					stage.computeReferences();
					
					ctx.setRows(stage.getRows());
					
					MatrixBuilder mb = new MatrixBuilder(ctx.getLabels(), ctx.getClusters());
					RealMatrix matrix1 = mb.build(ctx.getRows());
					
					List<Cluster> finalCluster1 = groups;
					
					System.out.println("---- Stage II begin ----");	
					List<Cluster> conditionalCluster = stage.getFirstCells();
					List<Cluster> precedentCluster = stage.getFirstReferences();
					
					SheetAnalyzer calculator1 = new SheetAnalyzer(ctx, (HSSFSheet) originalSheet);
					// The correlation matrix from the cluster-by-label matrix drives the selection
					// below.
					RealMatrix reduced = calculator1.computeCorrelation(matrix1);
					
					if ((precedentCluster == null) || (precedentCluster.isEmpty())) finalCluster = finalCluster1;
					else finalCluster = calculator1.selectClusters(reduced, conditionalCluster, precedentCluster, similarityThreshold);
					
					stageIISummary.count += finalCluster.size();
					
					for (Cluster cl : finalCluster){
						List leaves = cl.resolveReferences(cl, 2);
						cl.resolveCells((HSSFSheet) originalSheet, cl, 2);
						
						// Keeps only leaves that are also ground-truth commented cells, so the
						// count added is the overlap; leaves {A1, A2, A3} against comments {A2,
						// B5} add 1.
						leaves.retainAll(orangeGroup);
						preciseErrorCells += leaves.size();
						
						// Only clusters judged inconsistent add to the error-cluster count and to
						// the resolved error cells.
						if (FormulaSheetUtil.isInconsistent(cl)) {
							preciseErrorClusters++;
							resolvedErrorCells += leaves.size();
						}
					}
							
				}
				// Matches, misses and extras accumulate in stageIISummary across every sheet in
				// the index.
				scorer.scorePairs(stageIISummary, finalCluster, clusters);
				
			}
			
			summaries.add(ceSummary);
	        summaries.add(leSummary);
	        summaries.add(seSummary);
	        summaries.add(caSummary);
	        summaries.add(stageIISummary);
			
			System.out.println("GroundTruth");
			System.out.println("Clusters: " + overallClusters + ", SmellyCells: " + overallCells);
			System.out.println("ceSummary");
			// The first four summaries print literal zeros for the smelly fields; only Stage II
			// has its own error counters.
			System.out.println("Clusters: " + ceSummary.count + ", SmellyClusters: " + 0 + ", SmellyCells: " + 0 + "/" + 0);
			System.out.println("TP: " + ceSummary.matches + ", FP: " + ceSummary.misses + ", FN :" + ceSummary.extras);
			System.out.println(ceSummary.getRecall() + ", " + ceSummary.getPrecision() + ", " + ceSummary.getF1Score());
			System.out.println("leSummary");
			System.out.println("Clusters: " + leSummary.count + ", SmellyClusters: " + 0 + ", SmellyCells: " + 0 + "/" + 0);
			System.out.println("TP: " + leSummary.matches + ", FP: " + leSummary.misses + ", FN :" + leSummary.extras);
			System.out.println(leSummary.getRecall() + ", " + leSummary.getPrecision() + ", " + leSummary.getF1Score());
			System.out.println("seSummary");
			System.out.println("Clusters: " + seSummary.count + ", SmellyClusters: " + 0 + ", SmellyCells: " + 0 + "/" + 0);
			System.out.println("TP: " + seSummary.matches + ", FP: " + seSummary.misses + ", FN :" + seSummary.extras);
			System.out.println(seSummary.getRecall() + ", " + seSummary.getPrecision() + ", " + seSummary.getF1Score());
			System.out.println("caSummary");
			System.out.println("Clusters: " + caSummary.count + ", SmellyClusters: " + 0 + ", SmellyCells: " + 0 + "/" + 0);
			System.out.println("TP: " + caSummary.matches + ", FP: " + caSummary.misses + ", FN :" + caSummary.extras);
			System.out.println(caSummary.getRecall() + ", " + caSummary.getPrecision() + ", " + caSummary.getF1Score());
			System.out.println("stageIISummary");
			System.out.println("Clusters: " + stageIISummary.count + ", SmellyClusters: " + preciseErrorClusters + ", SmellyCells: " + preciseErrorCells + "/" + resolvedErrorCells);
			System.out.println("TP: " + stageIISummary.matches + ", FP: " + stageIISummary.misses + ", FN :" + stageIISummary.extras);
			System.out.println(stageIISummary.getRecall() + ", " + stageIISummary.getPrecision() + ", " + stageIISummary.getF1Score());
			
		}
		catch(Throwable x) { 
            // The throw keyword lets the compiler treat the catch block as ending abruptly, while
            // sneakyRethrow itself throws before returning.
            throw sneakyRethrow(x); 
        }
	}

	// rethrows the original throwable unchanged, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		// The cast to the type parameter is erased, so the original throwable, checked or not,
		// leaves main unwrapped with no throws clause.
		throw (T) thrown;
	}

}
