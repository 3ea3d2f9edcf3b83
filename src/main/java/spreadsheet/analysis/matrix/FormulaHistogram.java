package spreadsheet.analysis.matrix;

import java.util.List;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

import cluster.Cluster;

public class FormulaHistogram {
	private List referenceList;
	private List clusters;

	public FormulaHistogram(List referenceList, List clusters) {
		this.referenceList = referenceList;
		this.clusters = clusters;
	}

	/* one row per reference, one column per cluster: 1 where the cell is one of that cluster's cells */
	public RealMatrix compute(List cellRefs) {
		RealMatrix f = new Array2DRowRealMatrix(referenceList.size(), clusters.size());
		for (int j = 0; j < clusters.size(); j++)
			for (Object ref : ((Cluster) clusters.get(j)).getFirstReferences())
				if (cellRefs.contains(ref))
					f.setEntry(referenceList.indexOf(ref), j, 1);
		return f;
	}
}
