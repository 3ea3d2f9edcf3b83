package spreadsheet.analysis.matrix;

import java.util.List;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class MatrixBuilder {
	private List labels;

	public MatrixBuilder(List labels, List clusters) {
		this.labels = labels;
	}

	/* labels x cells: 1 where the cell (a row of labels) has that label */
	public RealMatrix build(List rows) {
		RealMatrix b = new Array2DRowRealMatrix(labels.size(), rows.size());
		for (int l = 0; l < labels.size(); l++)
			for (int r = 0; r < rows.size(); r++)
				if (((List) rows.get(r)).contains(labels.get(l)))
					b.setEntry(l, r, 1);
		return b;
	}
}
