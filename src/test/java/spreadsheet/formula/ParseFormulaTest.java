package spreadsheet.formula;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ParseFormulaTest {

	@Test
	public void mainPrintsTheTokensOfItsFormula() {
		// System.out is restored in finally, so a main that throws cannot leave later tests
		// writing into buf.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			ParseFormula.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// IF((G3-H3+1)<1,1,G3-H3+1) in D2: G3 is one row down and three columns right
		assertTrue(buf.toString().startsWith("IF[R[1]C[3], R[1]C[4], R[1]C[3], R[1]C[4]]"));
	}
}
