package spreadsheet.corpusProcessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;
import org.junit.Test;

import cells.CellLocation;
import cells.FileSource;
import cluster.Cluster;
import cluster.ClusterResult;
import cluster.ClusterResult2;
import cluster.SheetAnalyzer;
import clustering.grouping.CellGrouper;
import formula.FormulaSimilarity;
import spreadsheet.analysis.ClusterAnalyzer;
import spreadsheet.analysis.matrix.ClusterContext;
import spreadsheet.analysis.matrix.MatrixBuilder;
import spreadsheet.cellarray.detection.CellArrayDetector;
import spreadsheet.experiment.evaluation.CategoryStats;
import spreadsheet.experiment.evaluation.FileMetrics;
import spreadsheet.experiment.evaluation.PairScorer;
import spreadsheet.experiment.evaluation.ScoreCounter;
import spreadsheet.experiment.groundtruth.ColorCommentReader;
import spreadsheet.experiment.groundtruth.GroundTruthReader;
import spreadsheet.experiment.summary.ExperimentReportWriter;
import spreadsheet.formulacells.FormulaSheetUtil;

public class MainTest {

	// Price, Qty, Total = Price * Qty (D5 typed), Tax = Total * 0.1 (E3 * 0.2); marked: colored columns, commented smells
	static File workbook(File file, boolean marked) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet("Orders");
		Row h = s.createRow(0);
		String[] header = { "Item", "Price", "Qty", "Total", "Tax" };
		for (int j = 0; j < 5; j++)
			h.createCell(j).setCellValue(header[j]);
		for (int i = 1; i <= 6; i++) {
			Row r = s.createRow(i);
			r.createCell(0).setCellValue("item" + i);
			r.createCell(1).setCellValue(2 + i);
			r.createCell(2).setCellValue(10 * i);
			Cell total = r.createCell(3);
			if (i == 4)
				total.setCellValue((2 + i) * 10 * i);
			else
				total.setCellFormula("B" + (i + 1) + "*C" + (i + 1));
			Cell tax = r.createCell(4);
			tax.setCellFormula("D" + (i + 1) + (i == 2 ? "*0.2" : "*0.1"));
			for (Cell c : new Cell[] { total, tax }) {
				if (!marked)
					continue;
				HSSFCellStyle style = wb.createCellStyle();
				style.setFillForegroundColor((short) (c == total ? 13 : 42));
				style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				c.setCellStyle(style);
				if (c == total && i == 4 || c == tax && i == 2) {
					Comment comment = s.createDrawingPatriarch().createCellComment(wb.getCreationHelper().createClientAnchor());
					comment.setString(wb.getCreationHelper().createRichTextString("smell"));
					c.setCellComment(comment);
				}
			}
		}
		HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file;
	}

	@Test
	public void scoresBaselinesStagesAndCellArraysAgainstTheGroundTruth() throws Exception {
		File dir = Files.createTempDirectory("corpus").toFile();
		File file = workbook(new File(dir, "data/demo/prices.xls"), false);
		String truth = workbook(new File(dir, "gt/demo/prices.xls"), true).getPath();
		FileSource fs = new FileSource(file.getPath());
		HSSFWorkbook workbook2 = new HSSFWorkbook(new FileInputStream(file));
		HSSFSheet sheet = workbook2.getSheet("Orders");
		PairScorer metricStats = new PairScorer();

		ColorCommentReader commentReader = new ColorCommentReader();
		commentReader.loadSheet(truth, "Orders");
		List colorGroups = commentReader.getColorGroups();
		List comments = commentReader.getCommentedCells();
		assertEquals(2, colorGroups.size());
		FormulaSheetUtil.collectFormulas(fs, 1);
		Map formulaSheet = FormulaSheetUtil.formulaMap;

		// baselines: Total copies, Tax copies, E3 alone; LE joins E3 to the Tax cluster, which is inconsistent
		ClusterResult2 clusterResult1 = new ClusterResult2(formulaSheet, workbook2);
		ScoreCounter copyStat = new ScoreCounter("Copy-Equivalence Clustering");
		List<Cluster> copy = clusterResult1.getCpClusters();
		metricStats.scorePairs(copyStat, copy, colorGroups);
		assertEquals(3, copy.size());
		assertEquals(1.0, copyStat.getPrecision(), 1e-9);
		assertEquals(20.0 / 30, copyStat.getRecall(), 1e-9);
		List inconCells = new ArrayList();
		for (Cluster c : clusterResult1.getLeClusters()) {
			List cells1 = c.resolveReferences(c, -1);
			c.resolveCells(sheet, c, -1);
			if (FormulaSheetUtil.isInconsistent(c)) {
				cells1.retainAll(comments);
				inconCells.addAll(cells1);
			}
		}
		assertEquals(Arrays.asList(new CellReference("E3")), inconCells);

		// stage I and II
		List<Cluster> clusters = new CellGrouper(formulaSheet).group(new FormulaSimilarity(workbook2));
		for (Cluster c : clusters) {
			c.resolveReferences(c, 1);
			c.resolveCells(sheet, c, 1);
		}
		ClusterAnalyzer analyzer = new ClusterAnalyzer(sheet, clusters);
		analyzer.analyze(null);
		assertTrue(!analyzer.getCandidates().isEmpty());
		ClusterContext context = new ClusterContext();
		context.setClusters(analyzer.getClusters());
		context.setInputCells(analyzer.getInputCells());
		context.setLabels(analyzer.getLabels());
		analyzer.getFirstCells();
		analyzer.getFirstReferences();
		analyzer.computeCells();
		analyzer.computeReferences();
		context.setRows(analyzer.getRows());
		RealMatrix positions = new MatrixBuilder(context.getLabels(), context.getClusters()).build(context.getRows());
		SheetAnalyzer sheetAnalyzer = new SheetAnalyzer(context, sheet);
		RealMatrix similars = sheetAnalyzer.computeCorrelation(positions);
		List<Cluster> selected = sheetAnalyzer.selectClusters(similars, analyzer.getFirstCells(), analyzer.getFirstReferences(), 0.5);
		for (Cluster c : selected) {
			c.resolveReferences(c, 2);
			c.resolveCells(sheet, c, 2);
		}
		ClusterResult clusterResult = new ClusterResult(sheet, selected, context.getRows());
		clusterResult.analyze(formulaSheet);
		assertTrue(clusterResult.cells.contains(new CellLocation(new CellReference("D5"))));
		CategoryStats stageII = new CategoryStats("stageII Smell");
		List hits = metricStats.classifyCells(new CategoryStats("all"), stageII, new CategoryStats("sheet"), clusterResult.cells, comments);
		assertTrue(hits.contains(new CellReference("D5")));
		assertEquals(clusterResult.cells.size(), stageII.matches + stageII.misses, 0);
		FormulaSheetUtil.colorGroups(selected, sheet);
		FormulaSheetUtil.addComments(workbook2, sheet, clusterResult.cells);

		// cell arrays, and the cell-array smells of the sampled ground truth
		List cellArrays = new CellArrayDetector(sheet).findCellArrays();
		ScoreCounter cellArrayStat = new ScoreCounter("Cell Array Clustering");
		metricStats.scorePairs(cellArrayStat, cellArrays, colorGroups);
		GroundTruthReader groundTruthReader = new GroundTruthReader();
		groundTruthReader.load(truth, "Orders");
		assertEquals(2, groundTruthReader.entries.size());

		FileMetrics dirStat = new FileMetrics("demo");
		dirStat.groundTruthCells = comments.size();
		dirStat.setScoreCounters(Arrays.asList(cellArrayStat, copyStat));
		dirStat.setCategories(Arrays.asList(stageII));
		File report = new File(dir, "demo-StatisticsDetails.xls");
		new ExperimentReportWriter().writeReport(Arrays.asList(dirStat), report.getPath());
		assertEquals("Copy-Equivalence Clustering", new HSSFWorkbook(new FileInputStream(report)).getSheetAt(0).getRow(1).getCell(25).getStringCellValue());
	}
}
