package clustering.grouping;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;

import cluster.Cluster;
import formula.FormulaSimilarity;

public class CellGrouper {
	public CellGrouper(Map formulaMap) {
	}

	public List<Cluster> group(FormulaSimilarity similarity) {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}

	public List findGaps(List<Cluster> clusters, Sheet sheet) {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}
}
