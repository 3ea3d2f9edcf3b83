package formula.eval;

import org.apache.poi.ss.usermodel.Cell;

import calc.sheet.model.CellPosition;

/**
 * This class implements an evaluation for formulas.
 * This class is for internal use only.
 *
 */
public final class ExpressionEvaluator {
	private SheetGrid sheet;
	private CellPosition origin;
	/**
	 * fail takes an index into this array, so the order of entries must match the calls.
	 */
	private static String ERROR_MESSAGES[] = { "Syntax Error", //0
			"Unbalanced Parentheses",//1
			"No Expression Present",//2
			"Division by Zero",//3
	};
	private String input;
	private int position;
	private String token;
	private int tokenType;
    // Simple Boolean value to indicate whether the expression is valid or not
	public boolean valid;
	// Simple Boolean value to indicate whether the expression is literal or not
	public boolean literal;
	// Simple integer value to count the number of non-zero valued reference
	// in an expression
	public int nonZeroRefs;

	public ExpressionEvaluator(SheetGrid sheet, CellPosition origin) {
		this.sheet = sheet;
		this.origin = origin;
	}

	/**
	 * This method accepts a string expression and evaluate it by invoking other
	 * private methods to get the expressions set up
	 * 
	 * @param exp
	 * @return the value of the expression
	 */
	public final double evaluate(String exp) {
		double result = 0.;
		String saveToken;
		int saveTokenType;
		// The flags are reset on each call, so one evaluator can evaluate several expressions.
		this.valid = true;
		this.literal = true;
		this.nonZeroRefs = 0;

		this.input = exp;
		this.position = 0;
		this.nextToken();
		if (this.token.equals("#")) {
			this.fail(2);
		}
		//In this case we have seen an expression start with cell reference
		if (this.tokenType == 2) {
			saveToken = new String(token);
			saveTokenType = this.tokenType;
			this.nextToken();
			if (this.token.equals("=")) {
				this.nextToken();

				result = this.parseSum();

			} else {
				// pushBack rewinds over the token just read, so parsing restarts right after the
				// saved reference, which is restored as the current token.
				this.pushBack();
				this.token = new String(saveToken);
				this.tokenType = saveTokenType;
				result = this.parseSum();
			}
		} else {
			result = this.parseSum();
		}
		// Any token left after a full sum means trailing input and is reported as a syntax error.
		if (!this.token.equals("#")) {
			this.fail(0);
		}
		return result;
	}

	private double parseSum() {
		double result;

		result = this.parseProduct();
		char c;
		// Operators of equal rank group to the left: 5-2-1 gives 2.
		while ((c = this.token.charAt(0)) == '+' || c == '-') {
			this.nextToken();
			double operand = this.parseProduct();
			switch (c) {
			case '+':
				result += operand;
				break;
			case '-':
				result -= operand;
				break;
			}
		}
		return result;
	}

	private double parseProduct() {
		double result, operand;
		result = this.parseUnary();

		char c;
		while ((c = this.token.charAt(0)) == '*' || c == '/' || c == '%') {
			this.nextToken();
			operand = this.parseUnary();
			switch (c) {
			case '*':
				result *= operand;
				break;
			case '/':
				// Division and remainder by zero fail with "Division by Zero" instead of yielding
				// infinity or NaN.
				if (operand == 0) {
					this.fail(3);
				}
				result /= operand;
				break;
			case '%':
				if (operand == 0) {
					this.fail(3);
				}
				result %= operand;
				break;
			}
		}
		return result;
	}

	private double parseUnary() {
		double result;
		String c = "";
		// A leading "-" is accepted for any token type, a leading "+" only as an operator token.
		if ((this.tokenType == 1 && this.token.equals("+"))
				|| this.token.equals("-")) {
			c = this.token;
			this.nextToken();
		}
		if (this.token.equals("(")) {
			this.nextToken();

			result = this.parseSum();
			if (!(this.token.equals(")"))) {
				this.fail(1);
			}
			this.nextToken();
		} else {
			result = this.parseOperand();

		}
		// The sign binds before "^", so -2^2 gives 4, and the recursive call makes "^" group
		// right: 2^3^2 gives 512.
		if (c.equals("-")) {
			result = -result;
		}
		if (this.token.equals("^")) {
			this.nextToken();
			double operand = this.parseUnary();

			double temp = result;
			// Positive whole exponents use repeated multiplication (3^3 multiplies twice to 27);
			// zero, negative or fractional ones use Math.pow.
			if (operand <= 0 || operand != (int) operand) {
				result = Math.pow(temp, operand);
			} else {
				int iop = (int) operand;
				while (--iop > 0) {
					result *= temp;
				}
			}
		}
		return result;
	}

	private double parseOperand() {
		double result = 0;
		switch (this.tokenType) {
		case 3:
			try {
				result = Double.parseDouble(this.token);
			} catch (NumberFormatException e) {
				this.fail(0);
			}
			this.nextToken();
			break;
		case 2:
			// A reference token such as R[-1]C[2] splits into R, -1, C, 2, giving offsets from the
			// origin cell.
			String s[] = this.token.split("\\[|]");
			int r, c;
			r = (Integer.parseInt(s[1]) + this.origin.getRow());
			c = (Integer.parseInt(s[3]) + this.origin.getColumn());
			// A reference outside the grid counts as 0 and clears both valid and literal.
			if (r < 0 || c < 0 || r >= sheet.getRowCount()
					|| c >= sheet.getColumnCount()) {
				this.valid = false;
				this.literal = false;
				result = 0.0;
			}

			else {
				// a reference to a formula cell makes the expression invalid
				if (sheet.getCells()[r][c].getCellType() == Cell.CELL_TYPE_FORMULA) {
					this.valid = false;
				}
				if (this.sheet.getCells()[r][c].getValueType() == SheetGrid.NUMBER) {
					result = Double.parseDouble(this.sheet.getCells()[r][c].getValue());
					if (result != 0.) {
						this.nonZeroRefs++;
					}
				} else {
					// A non-numeric cell counts as 0; literal is cleared only when its text is
					// longer than 2 characters.
					this.valid = false;
					if (this.sheet.getCells()[r][c].getValue() != null
							&& this.sheet.getCells()[r][c].getValue().length() > 2) {
						this.literal = false;
					}
					result = 0.0;
				}
			}
			this.nextToken();
			break;
		case 4:
			// Braced text is handed whole to FunctionEvaluator, and its flags and counts are
			// merged into this evaluator's.
			FunctionEvaluator function = new FunctionEvaluator(this.token,
					this.sheet, this.origin);
			result = function.evaluate();
			if (!function.valid) {
				this.valid = false;
			}
			if (!function.literal) {
				this.literal = false;
			}
			this.nonZeroRefs += function.nonZeroRefs;
			this.nextToken();
			break;
		default:

			this.fail(0);
		}
		return result;
	}

	private void pushBack() {
		if (this.token == "#") {
			return;
		}
		for (int i = 0; i < this.token.length(); i++) {
			this.position--;
		}

	}

	// This method reports an error by throwing it
	private void fail(int errorIndex) {
		valid = false;
		// valid is set before throwing, and the exception is a checked Exception that evaluate
		// does not declare.
		throwUnchecked(new Exception(ERROR_MESSAGES[errorIndex]));
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable error) throws T {
		// The cast is erased at runtime, so the checked exception passes through methods without a
		// throws clause.
		throw (T) error;
	}

	// This method gets the next token from input String
	private void nextToken() {
		char c;

		this.token = "";
		this.tokenType = 0;
		// "#" marks end of input; parsing loops stop on it because it is no operator.
		if (this.position == this.input.length()) {
			this.token = "#";
			return;
		}
		while (this.position < this.input.length()
				&& Character.isWhitespace(this.input.charAt(this.position))) {
			this.position++;
		}
		if (this.position == this.input.length()) {
			this.token = "#";
			return;
		}
		
		c = this.input.charAt(this.position);
      //If we meet an operator
		if (isOperator(c)) {
			this.token += c;
			this.position++;

			this.tokenType = 1;
		}
		//If we see a range
		else if (c == '{') {
			// Text up to the matching "}" becomes one function token; without a "}" it runs to the
			// end of input.
			this.position++;
			c = this.input.charAt(this.position);
			while (c != '}') {
				this.token += c;
				this.position++;
				if (this.position >= this.input.length())
					break;
				c = this.input.charAt(this.position);
			}
			this.position++;
			this.tokenType = 4;
		} 
		//If we see a cellReference
		else if (c == '<') {
			this.position++;
			c = this.input.charAt(this.position);
			while (c != '>') {
				this.token += c;
				this.position++;
				if (this.position >= this.input.length())
					break;
				c = this.input.charAt(this.position);
			}
			this.position++;
			this.tokenType = 2;
		} 
		//If we see a num
		else if (Character.isDigit(c)) {
			// A number runs until the next operator, so "12 " keeps its trailing space, and "3abc"
			// becomes one token that fails to parse.
			while (!isOperator(c)) {
				this.token += c;
				this.position++;
				if (this.position >= this.input.length())
					break;
				c = this.input.charAt(this.position);

			}
			this.tokenType = 3;

		} else {
			// An unrecognized character yields the end marker, so no input after it is read.
			this.token = "#";
		}
	}
	
	//Check if we met an operator
	private static boolean isOperator(char c) {
		String operators = "+-*/%^=()";
		if (operators.indexOf(c) != -1) {
			return true;
		} else {
			return false;
		}
	}
}
