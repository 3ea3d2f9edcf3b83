package formula.eval;

import org.apache.poi.ss.usermodel.Cell;

import calc.sheet.model.CellPosition;

/**
 * This class implements a function evaluator for formulas.
 */
public final class FunctionEvaluator {
	private SheetGrid sheet;
	private CellPosition origin;
	private String formula;
	private double result;
	// Simple Boolean value to indicate whether the expression is valid or not
    public boolean valid;
	// Simple Boolean value to indicate whether the expression is literal or not
    public boolean literal;
	// Simple integer value to count the number of non-zero valued reference
	// in an expression
    public int nonZeroRefs;
    
    /**
     * The method invoke by ExpressionEvaluator to evaluate a function
     * @param formula
     * @param sheet
     * @param origin
     */
	public FunctionEvaluator(String formula, SheetGrid sheet,
			CellPosition origin) {
		
		this.formula = formula;
		this.sheet = sheet;
		this.origin = origin;
		this.result = 0.;
		this.valid = true;
		this.literal = true;
		this.nonZeroRefs = 0;
	}

	/**
	 * This method evaluates a function and return the result
	 * 
	 * @return result
	 */
	public final double evaluate() {
		int now, count = 0, startr, startc, endr, endc;
		// The extreme start values let the first counted cell set both min and max.
		double sum = 0., min = Double.MAX_VALUE, max = -Double.MAX_VALUE, temp;
		String[] split;
		ExpressionEvaluator eval;
		CellPosition[] refEnds;

		// Only SUM, AVERAGE, MAX, MIN and ABS are handled by name prefix; any other function
		// returns 0.
		if (this.formula.toUpperCase().startsWith("SUM")
				|| this.formula.toUpperCase().startsWith("AVERAGE")
				|| this.formula.toUpperCase().startsWith("MAX")
				|| this.formula.toUpperCase().startsWith("MIN")) {
			// The start index for parsing a function
			now = 4;
			if (this.formula.toUpperCase().startsWith("AVERAGE")) {
				now = 8;
			}
			// Split up the formula
			String f = this.formula.substring(now, this.formula.length() - 1);
			// Separate it between two (,)
			split = f.split(",");
			for (String s : split) {
				// An argument without a colon is a single expression and counts once, whatever it
				// evaluates to.
				if (s.split(":").length == 1) {
					eval = new ExpressionEvaluator(this.sheet, this.origin);
					count++;
					temp = eval.evaluate(s.split(":")[0]);
					if (!eval.valid) {
						this.valid = false;
					}
					if (!eval.literal) {
						this.literal = false;
					}
					this.nonZeroRefs += eval.nonZeroRefs;
					sum += temp;
					if (temp > max) {
						max = temp;
					}
					if (temp < min) {
						min = temp;
					}
				} else {
					// Both ends are resolved relative to the origin; cells are visited inclusively
					// from start to end, and a start past the end visits none.
					refEnds = new CellPosition[2];
					// split between references
					split = s.split(":");
					
					refEnds[0] = this.resolveCell(split[0]);
					refEnds[1] = this .resolveCell(split[1]);

					startr = refEnds[0].getRow();
					startc = refEnds[0].getColumn();
					endr = refEnds[1].getRow();
					endc = refEnds[1].getColumn();
					for (int r = startr; r <= endr; r++) {
						for (int c = startc; c <= endc; c++) {
							if (r >= 0 && c >= 0
									&& r < this.sheet.getRowCount()
									&& c < this.sheet.getColumnCount()) {
							} else {
								this.valid = false;
								// break leaves only the column loop, so later rows are still read.
								break;
							}
							// a formula cell in the range makes the function invalid
							if (sheet.getCells()[r][c].getCellType() == Cell.CELL_TYPE_FORMULA) {
								this.valid = false;
							}
							// Only numeric cells add to count, sum, min and max.
							if (sheet.getCells()[r][c].getValueType() == SheetGrid.NUMBER) {
								count++;
								temp = Double.parseDouble(sheet
										.getCells()[r][c].getValue());
								if (temp != 0.) {
									this.nonZeroRefs++;
								}
								sum += temp;
								if (temp > max) {
									max = temp;
								}
								if (temp < min) {
									min = temp;
								}
							}
						}
					}
				}
			}
			if (this.formula.toUpperCase().startsWith("SUM")) {
				this.result = sum;
			}
			if (this.formula.toUpperCase().startsWith("AVERAGE")) {
				// With nothing counted, 0/0 gives NaN, and valid is cleared.
				this.result = sum / count;
				this.valid = this.valid && count > 0;
			}
			if (this.formula.toUpperCase().startsWith("MAX")) {
				// With nothing counted, 0 is returned instead of the start value.
				this.result = count == 0 ? 0 : max;
			}
			if (this.formula.toUpperCase().startsWith("MIN")) {
				this.result = count == 0 ? 0 : min;
			}
		} else if (this.formula.toUpperCase().startsWith("ABS")) {
			ExpressionEvaluator expr;
			// Get the argument of the ABS function
			String s = this.formula.substring(4, this.formula.length() - 1);
			// Construct an ExpressionEvaluator out of it
			expr = new ExpressionEvaluator(this.sheet, this.origin);
			// Evaluate the expression
			double value = expr.evaluate(s);
			this.valid = expr.valid;
			this.literal = expr.literal;
			this.nonZeroRefs = expr.nonZeroRefs;
			// Inver the negative value into its absolute value
			if (value >= 0) {
				result = value;
			} else {
				result = -value;
			}
		}
		return this.result;
	}
	
	private CellPosition resolveCell(String ref){
		int r, c;
		// Same offset form as in ExpressionEvaluator: R[-1]C[2] splits into R, -1, C, 2.
		String[] s = ref.split("\\[|]");
		r = (Integer.parseInt(s[1]) + this.origin.getRow());
		c = (Integer.parseInt(s[3]) + this.origin.getColumn());
		return new CellPosition(r, c);
		
	}
}
