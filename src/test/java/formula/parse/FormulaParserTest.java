package formula.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.junit.Test;

import calc.sheet.model.CellPosition;
import formula.eval.ExpressionEvaluator;
import formula.eval.SheetGrid;
import spreadsheet.TestBooks;

public class FormulaParserTest {
	@Test
	public void parsedFormulaEvaluatesToTheCellsValue() {
		// the evaluator rejects references to formulas: these refer to plain numbers
		HSSFSheet sheet = TestBooks.book(new Object[][] { { 3, 4, "=A1*B1" }, { 5, 6, "=SUM(A1:A2)+(B2)" } }).getSheetAt(0);
		// References become offsets from C1: A1 is R[0]C[-2]. Cell references are wrapped in < >,
		// a function call in { }.
		assertEquals("<R[0]C[-2]>*<R[0]C[-1]>", parsed(sheet, 0));
		assertEquals("{SUM(R[-1]C[-2]:R[0]C[-2])}+(<R[0]C[-1]>)", parsed(sheet, 1));
	}

	@Test
	public void fractionalAndNegativePowers() {
		HSSFSheet sheet = TestBooks.book(new Object[][] { { 16, 4, "=A1^0.5+B1^-1" } }).getSheetAt(0);
		// 16^0.5 + 4^-1 gives 4 + 0.25 = 4.25.
		assertEquals("<R[0]C[-2]>^0.5+<R[0]C[-1]>^-1", parsed(sheet, 0));
	}

	@Test
	public void absCarriesWhatItsArgumentRefersTo() {
		// C1 is a formula: a reference to it makes the expression invalid
		HSSFSheet sheet = TestBooks.book(new Object[][] { { 3, 4, "=A1*B1" }, { 5, 2, "=ABS(B2-C1)" } }).getSheetAt(0);
		ExpressionEvaluator ev = new ExpressionEvaluator(new SheetGrid(sheet), new CellPosition(1, 2));
		// C1 = 3 * 4 = 12 and B2 = 2, so ABS(2 - 12) = 10.
		assertEquals(10, ev.evaluate(new FormulaParser(new CellPosition(1, 2), "ABS(B2-C1)").parse()), 1e-9);
		assertFalse(ev.valid);
		// Both B2 and C1 are non-zero.
		assertEquals(2, ev.nonZeroRefs);
	}

	// the parsed formula in column C of the row, after checking that it evaluates to the cell's value
	private static String parsed(HSSFSheet sheet, int row) {
		Cell cell = sheet.getRow(row).getCell(2);
		CellPosition origin = new CellPosition(row, 2);
		String parsed = new FormulaParser(origin, cell.getCellFormula()).parse();
		// Checked to within 1e-9, since the value is a double.
		assertEquals(cell.getNumericCellValue(), new ExpressionEvaluator(new SheetGrid(sheet), origin).evaluate(parsed), 1e-9);
		return parsed;
	}
}
