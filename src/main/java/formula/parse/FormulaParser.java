package formula.parse;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.util.CellReference;

import calc.sheet.model.CellPosition;

/**
 * Rewrites a formula into the syntax of formula.eval.ExpressionEvaluator:
 * references as <R[dr]C[dc]> relative to the formula's cell, functions as
 * {NAME(...)} with their range ends as R[dr]C[dc].
 */
public class FormulaParser {
	// a function name with its opening parenthesis, a reference or range, or a parenthesis
	private static final Pattern TOKEN = Pattern
			.compile("([A-Z][A-Z0-9.]*)\\(|(\\$?[A-Z]+\\$?[0-9]+)(?::(\\$?[A-Z]+\\$?[0-9]+))?|\\(|\\)");

	private CellPosition origin;
	private String formula;

	public FormulaParser(CellPosition origin, String formula) {
		this.origin = origin;
		this.formula = formula;
	}

	public String parse() {
		StringBuilder out = new StringBuilder();
		Stack<Boolean> parens = new Stack<Boolean>();	// true for a function's parenthesis
		int functions = 0, last = 0;
		Matcher m = TOKEN.matcher(formula);
		while (m.find()) {
			out.append(formula, last, m.start());
			last = m.end();
			if (m.group(1) != null) {
				out.append(functions == 0 ? "{" : "").append(m.group(1)).append('(');
				parens.push(true);
				functions++;
			} else if (m.group(2) != null) {
				if (m.group(3) != null)
					out.append(relative(m.group(2))).append(':').append(relative(m.group(3)));
				else
					out.append('<').append(relative(m.group(2))).append('>');
			} else if (m.group().equals("(")) {
				out.append('(');
				parens.push(false);
			} else {
				out.append(')');
				if (!parens.isEmpty() && parens.pop() && --functions == 0)
					out.append('}');
			}
		}
		return out.append(formula.substring(last)).toString();
	}

	private String relative(String ref) {
		CellReference r = new CellReference(ref);
		return "R[" + (r.getRow() - origin.getRow()) + "]C[" + (r.getCol() - origin.getColumn()) + "]";
	}
}
