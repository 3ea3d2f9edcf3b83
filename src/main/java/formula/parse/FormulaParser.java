package formula.parse;

import calc.sheet.model.CellPosition;

public class FormulaParser {
	public FormulaParser(CellPosition origin, String formula) {
	}

	public String parse() {
		throw new UnsupportedOperationException("Cell clustering and smell detection");
	}
}
