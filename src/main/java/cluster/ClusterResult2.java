package cluster;

import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ClusterResult2 {
	public ClusterResult2(Map formulaMap, HSSFWorkbook workbook) {
	}

	public List<Cluster> getCpClusters() {
		throw new UnsupportedOperationException("Corpus experiment and ground-truth tools");
	}

	public List<Cluster> getLeClusters() {
		throw new UnsupportedOperationException("Corpus experiment and ground-truth tools");
	}

	public List<Cluster> getSeClusters() {
		throw new UnsupportedOperationException("Corpus experiment and ground-truth tools");
	}
}
