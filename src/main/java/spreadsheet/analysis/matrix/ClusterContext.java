package spreadsheet.analysis.matrix;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellReference;

public class ClusterContext {
	private List clusters;
	private List inputCells;
	private List labels;
	private List rows;

	public List getClusters() {
		return clusters;
	}

	public void setClusters(List clusters) {
		this.clusters = clusters;
	}

	public List getInputCells() {
		return inputCells;
	}

	public void setInputCells(List inputCells) {
		this.inputCells = inputCells;
	}

	public List getLabels() {
		return labels;
	}

	public void setLabels(List labels) {
		this.labels = labels;
	}

	public List getRows() {
		return rows;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}

	// the references of the input cells: the candidates and the clusters' sample cells
	public List getReferenceList() {
		List references = new ArrayList();
		for (Object c : inputCells)
			references.add(new CellReference((Cell) c));
		return references;
	}

	public List getCellReferences() {
		return getReferenceList();
	}

	/* for each reference, its row of m (whose rows are indexed as getReferenceList()),
	 * with one column per cluster or per label, whichever list is given */
	public RealMatrix buildMatrix(RealMatrix m, List references, List clusters, List labels) {
		List all = getReferenceList();
		RealMatrix result = new Array2DRowRealMatrix(references.size(), clusters != null ? clusters.size() : labels.size());
		for (int i = 0; i < references.size(); i++)
			result.setRow(i, m.getRow(all.indexOf(references.get(i))));
		return result;
	}
}
