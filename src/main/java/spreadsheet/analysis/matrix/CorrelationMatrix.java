package spreadsheet.analysis.matrix;

import org.apache.commons.math3.linear.RealMatrix;

public class CorrelationMatrix {
	public CorrelationMatrix(RealMatrix a, RealMatrix f) {
	}

	public RealMatrix compute() {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}
}
