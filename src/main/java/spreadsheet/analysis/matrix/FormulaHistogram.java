package spreadsheet.analysis.matrix;

import java.util.List;

import org.apache.commons.math3.linear.RealMatrix;

public class FormulaHistogram {
	public FormulaHistogram(List referenceList, List clusters) {
	}

	public RealMatrix compute(List cellRefs) {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}
}
