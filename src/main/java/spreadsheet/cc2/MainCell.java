package spreadsheet.cc2;

import cells.CellLocation;
import cells.FileSource;

import cluster.Cluster;
import cluster.ClusterResult;
import cluster.SheetAnalyzer;
import clustering.grouping.CellGrouper;

import formula.FormulaSimilarity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;

import spreadsheet.analysis.ClusterAnalyzer;
import spreadsheet.analysis.matrix.ClusterContext;
import spreadsheet.analysis.matrix.MatrixBuilder;
import spreadsheet.formulacells.FormulaSheetUtil;

/**
 * For each data row of the first sheet of the list workbook, loads the workbook and sheet that row
 * names, clusters the sheet's formula cells, and writes the recommended cell references back into
 * the row before saving.
 */
public class MainCell {
	private static String originalDirectory = "E:\\Document\\\u951f\u53eb\u6485\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\\CellCluster+\\Test Case\\Original";
	private static String groundTruthFile = "E:\\Document\\\u951f\u53eb\u6485\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\\CellCluster+\\Test Case\\Result\\GT by Dana\\0.5.xls";
	/**
	 * Same path as groundTruthFile, so the saved workbook replaces the one read at startup.
	 */
	private static String resultFile = "E:\\Document\\\u951f\u53eb\u6485\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\\CellCluster+\\Test Case\\Result\\GT by Dana\\0.5.xls";
	private static double similarityThreshold = 0.75;

	public static void main(String[] args) {
		
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			File in = new File(groundTruthFile);
			FileInputStream fis = new FileInputStream(in);

			Workbook workbook = new HSSFWorkbook(fis);

			Sheet stage2Sheet = workbook.getSheetAt(0);

			// Row 0 is a header; every later row must have string cells in columns B and C holding
			// the file name and the sheet name.
			for (int i = 1; i <= stage2Sheet.getLastRowNum(); i++) {
				Row row = stage2Sheet.getRow(i);

				System.err.println(i + ": " + sdf.format(new Date()));

				String filename = row.getCell(1).getStringCellValue();
				String sheet = row.getCell(2).getStringCellValue();

				File original = new File(originalDirectory + "\\" + filename);

				FileInputStream origin = new FileInputStream(original);
				Workbook originalWorkBook = new HSSFWorkbook(origin);
				Sheet originalSheet = originalWorkBook.getSheet(sheet);

				FileSource originalFile = new FileSource(original.getAbsolutePath());

				// index of the named sheet within the workbook
				int sheetNumber = 0;
				// If no sheet has this name, getSheetName is eventually called past the last sheet
				// and throws, ending the run.
				while (true) {
					if (!originalWorkBook.getSheetName(sheetNumber).equals(sheet))
						sheetNumber++;
					else
						break;
				}

				// Takes a 1-based sheet number: the third sheet has index 2 here and is passed as
				// 3.
				FormulaSheetUtil.collectFormulas(originalFile, sheetNumber+1);
				
				// cell cluster
				Map formulaMap = FormulaSheetUtil.formulaMap;
				
				CellGrouper grouper = new CellGrouper(formulaMap);
				
				List<Cluster> cluster = new ArrayList<Cluster>();
				List<Cluster> finalCluster = new ArrayList<Cluster>();
				
				cluster = grouper.group(new FormulaSimilarity((HSSFWorkbook) originalWorkBook));
				
				List gap = grouper.findGaps(cluster, originalSheet);
				
				// Walks a copy so null entries can be removed from cluster without a
				// ConcurrentModificationException.
				for (Cluster cl : new ArrayList<Cluster>(cluster)) {
					if (cl == null)
						cluster.remove(cl);
					else{
						cl.resolveReferences(cl, 1);
						cl.resolveCells((HSSFSheet) originalSheet, cl, 1);
					}
				}
				
				ClusterAnalyzer stage = new ClusterAnalyzer((HSSFSheet) originalSheet, cluster);
				stage.analyze(gap);
				List<Cluster> smells = stage.getCandidates();
				if(smells != null && !smells.isEmpty()){
					ClusterContext ctx = new ClusterContext();
					ctx.setClusters(stage.getClusters());
					ctx.setInputCells(stage.getInputCells());
					ctx.setLabels(stage.getLabels());
					
					// These results are discarded; the lists actually used are fetched again
					// below, after computeCells and computeReferences.
					stage.getFirstCells();
					stage.getFirstReferences();
					
					stage.computeCells();
					stage.computeReferences();
					
					ctx.setRows(stage.getRows());
					
					MatrixBuilder mb = new MatrixBuilder(ctx.getLabels(), ctx.getClusters());
					RealMatrix matrix1 = mb.build(ctx.getRows());
					
					List<Cluster> conditionalCluster = stage.getFirstCells();
					List<Cluster> precedentCluster = stage.getFirstReferences();
					
					List<Cluster> finalCluster1 = cluster;
					SheetAnalyzer calculator1 = new SheetAnalyzer(ctx, (HSSFSheet) originalSheet);
					RealMatrix reduced = calculator1.computeCorrelation(matrix1);
					
					if ((precedentCluster == null) || (precedentCluster.isEmpty())) finalCluster = finalCluster1;
					else finalCluster = calculator1.selectClusters(reduced, conditionalCluster, precedentCluster, similarityThreshold);
					
					ClusterResult stage3 = new ClusterResult((HSSFSheet) originalSheet, finalCluster, ctx.getRows());
					stage3.analyze(formulaMap);
					
					String SRRecommendation = "";
					for(CellLocation loc: (List<CellLocation>) stage3.cells){
						CellReference location = loc.getReference();
						SRRecommendation += location.formatAsString() + ", ";
					}
					// Drops the trailing ", ", e.g. "A1, B2, " becomes "A1, B2"; with no cells the
					// string stays empty.
					if (SRRecommendation.length() > 2) SRRecommendation = SRRecommendation.substring(0, SRRecommendation.length()-2);

					// Column index 4 is column E; rows whose sheet has no candidates get nothing
					// written there.
					Cell result2 = stage2Sheet.getRow(i).createCell(4);
					result2.setCellValue(SRRecommendation);
				}
			}
			
			File out = new File(resultFile);
			if (!out.exists())
				out.createNewFile();
			FileOutputStream fos = new FileOutputStream(out);
			workbook.write(fos);
			fos.close();
		
		}
		catch(Throwable x) { 
            // sneakyRethrow never returns; this throw only satisfies the compiler.
            throw sneakyRethrow(x); 
        }
	}

	// rethrows the original throwable unchanged, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
