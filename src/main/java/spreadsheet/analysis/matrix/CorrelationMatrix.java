package spreadsheet.analysis.matrix;

import org.apache.commons.math3.linear.RealMatrix;

public class CorrelationMatrix {
	private RealMatrix a;
	private RealMatrix f;

	public CorrelationMatrix(RealMatrix a, RealMatrix f) {
		this.a = a;
		this.f = f;
	}

	/* labels x clusters: how often each label goes with the cells of each cluster */
	public RealMatrix compute() {
		return a.multiply(f);
	}
}
