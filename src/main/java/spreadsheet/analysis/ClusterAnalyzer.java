package spreadsheet.analysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

import cluster.Cluster;
import spreadsheet.label.Label;
import spreadsheet.label.LabelNeighborFinder;

/**
 * Stage II: finds the plain numbers that sit under the same labels as the
 * cells of a stage I cluster, and the label facts of these cells and of the
 * clusters' sample cells.
 */
public class ClusterAnalyzer {
	private HSSFSheet sheet;
	private List clusters;
	private List candidates = new ArrayList();	// clusters that cells could join
	private List cells = new ArrayList();		// the candidate cells
	private List inputCells = new ArrayList();	// the candidate cells, then the clusters' sample cells
	private List labels = new ArrayList();		// the labels of the clusters' sample cells
	private List rows = new ArrayList();		// the labels of each input cell
	private List firstCells;
	private List firstReferences;

	public ClusterAnalyzer(HSSFSheet sheet, List clusters) {
		this.sheet = sheet;
		this.clusters = clusters;
	}

	public void analyze(List gaps) {
		Map sampleLabels = new HashMap();
		List samples = new ArrayList();
		for (Iterator it = clusters.iterator(); it.hasNext();) {
			for (Object c : ((Cluster) it.next()).getFirstCells()) {
				List own = labelsOf((Cell) c);
				sampleLabels.put(c, own);
				samples.add(c);
				for (Object l : own)
					if (!labels.contains(l))
						labels.add(l);
			}
		}
		// the plain numbers; the finder adds blank cells to the sheet, so collect them first
		List numbers = new ArrayList();
		for (Iterator r = sheet.iterator(); r.hasNext();)
			for (Iterator c = ((Row) r.next()).iterator(); c.hasNext();) {
				Cell cell = (Cell) c.next();
				if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC)
					numbers.add(cell);
			}
		for (Object n : numbers) {
			List own = labelsOf((Cell) n);
			for (Iterator it = clusters.iterator(); it.hasNext();) {
				Cluster cluster = (Cluster) it.next();
				for (Object s : cluster.getFirstCells()) {
					List shared = new ArrayList((List) sampleLabels.get(s));
					shared.retainAll(own);
					if (!shared.isEmpty()) {
						if (!cells.contains(n))
							cells.add(n);
						if (!candidates.contains(cluster))
							candidates.add(cluster);
						break;
					}
				}
			}
		}
		if (gaps != null)
			for (Object g : gaps)
				if (!cells.contains(g))
					cells.add(g);
		inputCells.addAll(cells);
		inputCells.addAll(samples);
		for (Object c : inputCells)
			rows.add(sampleLabels.containsKey(c) ? sampleLabels.get(c) : labelsOf((Cell) c));
	}

	// the texts of the labels left of and above the cell
	private List labelsOf(Cell cell) {
		List texts = new ArrayList();
		for (Object l : new LabelNeighborFinder(cell, sheet).findLabels())
			texts.add(((Label) l).text);
		return texts;
	}

	public List getCandidates() {
		return candidates;
	}

	public List getClusters() {
		return clusters;
	}

	public List getInputCells() {
		return inputCells;
	}

	public List getLabels() {
		return labels;
	}

	public void computeCells() {
		firstCells = cells;
	}

	public void computeReferences() {
		firstReferences = new ArrayList();
		for (Object c : cells)
			firstReferences.add(new CellReference((Cell) c));
	}

	public List getFirstCells() {
		return firstCells;
	}

	public List getFirstReferences() {
		return firstReferences;
	}

	public List getRows() {
		return rows;
	}
}
