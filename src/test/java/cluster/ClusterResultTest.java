/*
 * Runs the clustering pipeline stage by stage on MainTest.ORDERS: grouping, per-cluster
 * resolution, ClusterAnalyzer, the correlation matrix, cluster selection, and then ClusterResult
 * on the selected clusters. It checks that the typed number D5 ends up in the Total cluster, and
 * that the result reports the formula D4 and the number D5, in that order.
 */
package cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cells.CellLocation;
import cells.FileSource;
import clustering.grouping.CellGrouper;
import formula.FormulaSimilarity;
import spreadsheet.TestBooks;
import spreadsheet.analysis.ClusterAnalyzer;
import spreadsheet.analysis.matrix.ClusterContext;
import spreadsheet.analysis.matrix.MatrixBuilder;
import spreadsheet.cc2.MainTest;
import spreadsheet.formulacells.FormulaSheetUtil;

public class ClusterResultTest {
	/**
	 * The rule deletes the folder and the workbook written into it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void typedNumberIsAttachedAndBothBreachesAreReported() throws Exception {
		File xls = TestBooks.write(tmp.newFile("orders.xls"), MainTest.ORDERS);
		FileSource source = new FileSource(xls.getPath());
		HSSFSheet sheet = source.workbook.getSheetAt(0);
		// This fills the static formulaMap that both the grouper and result.analyze read.
		FormulaSheetUtil.collectFormulas(source, 1);
		List<Cluster> clusters = new CellGrouper(FormulaSheetUtil.formulaMap).group(new FormulaSimilarity(source.workbook));
		for (Cluster cl : clusters) {
			cl.resolveReferences(cl, 1);
			cl.resolveCells(sheet, cl, 1);
		}
		ClusterAnalyzer stage = new ClusterAnalyzer(sheet, clusters);
		// The context's rows are taken only after computeCells and computeReferences have run,
		// which is why the setters are interleaved with these calls.
		stage.analyze(null);
		ClusterContext context = new ClusterContext();
		context.setClusters(stage.getClusters());
		context.setInputCells(stage.getInputCells());
		context.setLabels(stage.getLabels());
		stage.computeCells();
		stage.computeReferences();
		context.setRows(stage.getRows());
		RealMatrix m = new MatrixBuilder(context.getLabels(), context.getClusters()).build(context.getRows());
		SheetAnalyzer analyzer = new SheetAnalyzer(context, sheet);
		// The matrix correlation, each cluster's first cells and first references, and 0.5 are
		// handed to selectClusters, which returns the list checked below.
		clusters = analyzer.selectClusters(analyzer.computeCorrelation(m), stage.getFirstCells(), stage.getFirstReferences(), 0.5);
		// stage II attached the typed number D5 to the Total cluster
		assertEquals("[D2, D3, D4, D6, D7, D5]", clusters.get(0).getLeaves(clusters.get(0)).toString());
		ClusterResult result = new ClusterResult(sheet, clusters, context.getRows());
		result.analyze(FormulaSheetUtil.formulaMap);
		// Exactly two cells are reported, the formula first and the number second.
		assertEquals(2, result.cells.size());
		CellLocation formula = (CellLocation) result.cells.get(0), number = (CellLocation) result.cells.get(1);
		assertEquals("D4", formula.getReference().formatAsString());
		assertTrue(formula.isFormula);
		assertEquals("D5", number.getReference().formatAsString());
		assertTrue(number.isNumeric);
	}
}
