package cluster;

import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;

public class ClusterResult {
	public List cells;

	public ClusterResult(HSSFSheet sheet, List clusters, List rows) {
	}

	public void analyze(Map formulaMap) {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}
}
