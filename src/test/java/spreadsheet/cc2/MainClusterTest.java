/*
 * Scores MainCluster against a hand-built ground truth. The ORDERS sheet is rebuilt, its column D
 * is colored as two groups and its two odd cells are commented. The result is saved where
 * MainCluster reads its cluster output. The summary the run prints must then show three ratios of
 * 1.0.
 */
package spreadsheet.cc2;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cells.CellLocation;
import cluster.Cluster;
import spreadsheet.TestBooks;
import spreadsheet.formulacells.FormulaSheetUtil;

public class MainClusterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A parent cluster with one child per given cell address.
	 */
	private static Cluster cluster(String name, String... cells) {
		Cluster c = new Cluster(name);
		for (String cell : cells)
			c.addChild(new Cluster(cell));
		return c;
	}

	@Test
	public void scoresTheClustersAgainstTheGroundTruth() throws Exception {
		File dir = tmp.getRoot();
		TestBooks.write(MainCellTest.path(dir, MainCluster.class, "originalDirectory", "orders.xls"), MainTest.ORDERS);
		TestBooks.write(MainCellTest.path(dir, MainCluster.class, "groundTruthFile", null),
				new Object[][] { { null, "workbook", "sheet" }, { null, "orders.xls", "Sheet0" } });
		// ground truth: the Total column and the sum in two colors, D4 and D5 commented
		HSSFWorkbook gt = TestBooks.book(MainTest.ORDERS);
		// D2 to D7 form one group and D8 another, giving 2 clusters; only the total group holds
		// commented cells, giving 1 smelly cluster.
		FormulaSheetUtil.colorGroups(Arrays.asList(cluster("total", "D2", "D3", "D4", "D5", "D6", "D7"), cluster("sum", "D8")), gt.getSheetAt(0));
		FormulaSheetUtil.addComments(gt, gt.getSheetAt(0), Arrays.asList(new CellLocation(new CellReference("D4")), new CellLocation(new CellReference("D5"))));
		try (FileOutputStream out = new FileOutputStream(MainCellTest.path(dir, MainCluster.class, "clustersOutputDirectory", "orders_Sheet0.xls"))) {
			gt.write(out);
		}
		TestBooks.runMain(dir, MainCluster.class);
		// The summary is read from out.txt in the working folder, where the run's printed output
		// ends up.
		String printed = new String(Files.readAllBytes(new File(dir, "out.txt").toPath()));
		// TP 15 counts pairs: the six cells of the total group make 6*5/2 = 15 pairs, and D8 alone
		// adds none.
		assertTrue(printed, printed.contains("stageIISummary\nClusters: 2, SmellyClusters: 1, SmellyCells: 2/2\nTP: 15.0, FP: 0.0, FN :0.0\n1.0, 1.0, 1.0"));
	}
}
