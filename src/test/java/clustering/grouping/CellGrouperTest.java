package clustering.grouping;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cells.FileSource;
import cluster.Cluster;
import formula.FormulaSimilarity;
import spreadsheet.TestBooks;
import spreadsheet.cc2.MainTest;
import spreadsheet.formulacells.FormulaSheetUtil;

public class CellGrouperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Revenue = Units * Price (D4 typed) and Profit = Revenue - Cost (F6 adds) side by side
	static final Object[][] BUDGET = { { "Item", "Units", "Price", "Revenue", "Cost", "Profit" },
			{ "a", 5, 12, "=B2*C2", 22, "=D2-E2" }, { "b", 6, 13, "=B3*C3", 23, "=D3-E3" }, { "c", 7, 14, 98, 24, "=D4-E4" },
			{ "d", 8, 15, "=B5*C5", 25, "=D5-E5" }, { "e", 9, 16, "=B6*C6", 26, "=D6+E6" }, { "f", 10, 17, "=B7*C7", 27, "=D7-E7" } };

	private List<Cluster> group(Object[][] table) throws Exception {
		// A new temporary file for each call, so the tables do not mix.
		FileSource source = new FileSource(TestBooks.write(tmp.newFile(), table).getPath());
		FormulaSheetUtil.collectFormulas(source, 1);
		return new CellGrouper(FormulaSheetUtil.formulaMap).group(new FormulaSimilarity(source.workbook));
	}

	@Test
	public void copiesFormOneClusterAndOtherFormulasStayApart() throws Exception {
		List<Cluster> clusters = group(MainTest.ORDERS);
		// D8 has a formula of its own and forms a cluster alone.
		assertEquals(2, clusters.size());
		// D4 = B4+C4 uses the same cells as its neighbours, so it joins them
		assertEquals(Arrays.asList("D2", "D3", "D4", "D6", "D7"), clusters.get(0).getLeaves(clusters.get(0)));
		assertEquals(Arrays.asList("D8"), clusters.get(1).getLeaves(clusters.get(1)));
		// the copies of two columns' formulas stay apart, though close; F6 joins its own column
		clusters = group(BUDGET);
		assertEquals(2, clusters.size());
		// D4 is missing because it holds a number, not a formula.
		assertEquals(Arrays.asList("D2", "D3", "D5", "D6", "D7"), clusters.get(0).getLeaves(clusters.get(0)));
		assertEquals(Arrays.asList("F2", "F3", "F4", "F5", "F6", "F7"), clusters.get(1).getLeaves(clusters.get(1)));
	}
}
