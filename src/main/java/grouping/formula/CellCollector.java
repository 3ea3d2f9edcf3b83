/*
 * Turns a cluster's leaf names, read as A1 references, into the matching cells of one sheet, in
 * leaf order.
 */
package grouping.formula;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.util.CellReference;

import cluster.Cluster;

public final class CellCollector {
	private HSSFSheet sheet;

	public CellCollector(HSSFSheet sheet) {
		this.sheet = sheet;
	}

	/* the cells named by the cluster's leaves */
	public final List collectCells(Cluster cluster) {
		List cells = new ArrayList();
		for (Iterator it = cluster.getLeaves(cluster).iterator(); it.hasNext();) {
			CellReference ref = new CellReference((String) it.next());
			// A leaf on an absent row throws a NullPointerException; an absent cell on an existing
			// row adds null.
			cells.add(sheet.getRow(ref.getRow()).getCell(ref.getCol()));
		}
		return cells;
	}
}
