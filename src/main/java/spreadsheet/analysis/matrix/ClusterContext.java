package spreadsheet.analysis.matrix;

import java.util.List;

import org.apache.commons.math3.linear.RealMatrix;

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
		return inputCells;
	}

	public List getCellReferences() {
		return inputCells;
	}

	public RealMatrix buildMatrix(RealMatrix m, List references, List clusters, List labels) {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}
}
