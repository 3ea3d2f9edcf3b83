/*
 * Resolves each cluster's cells on the sheet and skips any cluster that FormulaSheetUtil does not
 * call inconsistent. In the rest, it records as CellLocations the numeric cells and the formula
 * cells whose relative formula differs from the cluster's most frequent one. Results accumulate in
 * the public cells list across calls.
 */
package cluster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellReference;

import cells.CellLocation;
import spreadsheet.formulacells.FormulaSheetUtil;

public class ClusterResult {
	public List cells = new ArrayList();
	private HSSFSheet sheet;
	private List clusters;

	public ClusterResult(HSSFSheet sheet, List clusters, List rows) {
		this.sheet = sheet;
		this.clusters = clusters;
	}

	/* In each inconsistent cluster, the cells that break it: plain numbers where it
	 * computes, and formulas other than its own (its most frequent relative formula) */
	public void analyze(Map formulaMap) {
		for (Object o : clusters) {
			Cluster cluster = (Cluster) o;
			cluster.resolveReferences(cluster, 2);
			List members = cluster.resolveCells(sheet, cluster, 2);
			if (!FormulaSheetUtil.isInconsistent(cluster))
				continue;
			Map<Object, Integer> counts = new HashMap<Object, Integer>();
			Object own = null;
			for (Object c : members) {
				Object relative = relativeFormula(formulaMap, (Cell) c);
				if (relative != null) {
					counts.put(relative, counts.containsKey(relative) ? counts.get(relative) + 1 : 1);
					// The strict comparison keeps the first formula to reach the top count: with
					// counts A=2 and then B=2, own stays A.
					if (own == null || counts.get(relative) > counts.get(own))
						own = relative;
				}
			}
			for (Object c : members) {
				Cell cell = (Cell) c;
				CellLocation location = new CellLocation(new CellReference(cell));
				location.isNumeric = cell.getCellType() == Cell.CELL_TYPE_NUMERIC;
				location.isFormula = cell.getCellType() == Cell.CELL_TYPE_FORMULA
						&& (own == null || !own.equals(relativeFormula(formulaMap, cell)));
				if (location.isNumeric || location.isFormula)
					cells.add(location);
			}
		}
	}

	private static Object relativeFormula(Map formulaMap, Cell cell) {
		List entry = (List) formulaMap.get(new CellReference(cell).formatAsString());
		// formulaMap is keyed by A1 text and holds the relative formula at index 1; a cell with no
		// entry gives null and is left out of the count.
		return entry == null ? null : entry.get(1);
	}
}
