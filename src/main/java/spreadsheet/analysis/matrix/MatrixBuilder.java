package spreadsheet.analysis.matrix;

import java.util.List;

import org.apache.commons.math3.linear.RealMatrix;

public class MatrixBuilder {
	public MatrixBuilder(List labels, List clusters) {
	}

	public RealMatrix build(List rows) {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}
}
