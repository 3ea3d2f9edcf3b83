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

	@Test
	public void copiesFormOneClusterAndTheSumStaysApart() throws Exception {
		FileSource source = new FileSource(TestBooks.write(tmp.newFile("orders.xls"), MainTest.ORDERS).getPath());
		FormulaSheetUtil.collectFormulas(source, 1);
		List<Cluster> clusters = new CellGrouper(FormulaSheetUtil.formulaMap).group(new FormulaSimilarity(source.workbook));
		assertEquals(2, clusters.size());
		// D4 = B4+C4 uses the same cells as its neighbours, so it joins them
		assertEquals(Arrays.asList("D2", "D3", "D4", "D6", "D7"), clusters.get(0).getLeaves(clusters.get(0)));
		assertEquals(Arrays.asList("D8"), clusters.get(1).getLeaves(clusters.get(1)));
	}
}
