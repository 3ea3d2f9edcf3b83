/*
 * Builds a five-row sheet in memory, saves it as a temporary .xls, collects its formulas and
 * checks the three groupings ClusterResult2 makes, each looser than the last.
 */
package cluster;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

import cells.FileSource;
import spreadsheet.formulacells.FormulaSheetUtil;

public class ClusterResult2Test {

	// the clusters as sets of their leaves' names
	static Set<Set<String>> leaves(List<Cluster> clusters) {
		Set<Set<String>> result = new HashSet<Set<String>>();
		for (Cluster c : clusters) {
			result.add(new HashSet<String>(c.getLeaves(c)));
		}
		return result;
	}

	/**
	 * Each argument is one group of comma-separated cell names; because groups are sets, order
	 * never matters.
	 */
	static Set<Set<String>> groups(String... groups) {
		Set<Set<String>> result = new HashSet<Set<String>>();
		for (String g : groups) {
			result.add(new HashSet<String>(java.util.Arrays.asList(g.split(","))));
		}
		return result;
	}

	@Test
	public void baselinesGroupAsTheirNamesSay() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("s");
		// C1 and C2 share the relative formula, C3 differs only in its constant, C4 refers to
		// column B, and C5 uses + instead of *.
		String[] c = { "A1*2", "A2*2", "A3*5", "B4*2", "A5+2" };
		// D1 and D2 multiply by different absolute cells, so they stay apart as copies but join
		// logically.
		String[] d = { "A1*$B$1", "A2*$B$2" };
		for (int i = 0; i < 5; i++) {
			Row row = sheet.createRow(i);
			row.createCell(0).setCellValue(i + 1);
			row.createCell(1).setCellValue(10 * i);
			row.createCell(2).setCellFormula(c[i]);
			if (i < 2)
				row.createCell(3).setCellFormula(d[i]);
		}
		// Evaluating stores the cached results in the file before it is written.
		HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
		File file = File.createTempFile("baselines", ".xls");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();

		// collectFormulas fills the static FormulaSheetUtil.formulaMap, which the next line reads,
		// so it must run first.
		FormulaSheetUtil.collectFormulas(new FileSource(file.getPath()), 1);
		ClusterResult2 result = new ClusterResult2(FormulaSheetUtil.formulaMap, wb);
		// copy: the same relative formula
		assertEquals(groups("C1,C2", "C3", "C4", "C5", "D1", "D2"), leaves(result.getCpClusters()));
		// logical: constants and absolute references may differ
		assertEquals(groups("C1,C2,C3", "C4", "C5", "D1,D2"), leaves(result.getLeClusters()));
		// structural: references may differ too, operators not
		assertEquals(groups("C1,C2,C3,C4", "C5", "D1,D2"), leaves(result.getSeClusters()));
	}
}
