package spreadsheet.analysis;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;

public class ClusterAnalyzer {
	public ClusterAnalyzer(HSSFSheet sheet, List clusters) {
	}

	public void analyze(List gaps) {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}

	public List getCandidates() {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}

	public List getClusters() {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}

	public List getInputCells() {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}

	public List getLabels() {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}

	public void computeCells() {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}

	public void computeReferences() {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}

	public List getFirstCells() {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}

	public List getFirstReferences() {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}

	public List getRows() {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}
}
