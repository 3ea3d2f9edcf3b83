/*
 * Drives the synthesizer on column D's single ambiguous span, with the CellArrayInfo built the way
 * the detection programs build it. It covers two cases: a typed number in D4, reported against the
 * neighbours' copied formula, and a formula with D4's value but other references, which goes
 * through synthesis. Both must return D4 as the odd cell.
 */
package spreadsheet.cellarray.synth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.List;

import org.junit.Test;

import spreadsheet.GridSheet;
import spreadsheet.TestBooks;
import spreadsheet.cellarray.CellArrayInfo;
import spreadsheet.cellarray.detection.CellArrayDetector2;
import spreadsheet.report.Statistics;

public class SynthesizerTest {

	/**
	 * JUnit creates a new instance per test, so each test starts with an empty log, which the
	 * helper fills and the test then reads.
	 */
	private StringWriter log = new StringWriter();

	// the one ambiguous span of column D, with row 4 holding d4, as the programs pass it
	private CellArrayInfo synthesize(Object d4, boolean unique, boolean forced) {
		GridSheet sheet = new GridSheet(TestBooks.book(TestBooks.table(d4)).getSheetAt(0));
		CellArrayDetector2 detector = new CellArrayDetector2(sheet);
		List ambiguous = detector.filterAmbiguous(detector.collectRegions());
		assertEquals("[CellArray=[1, 3] ------ [5, 3]]", ambiguous.toString());
		CellArrayInfo info = new CellArrayInfo();
		info.span = (spreadsheet.cellarray.CellSpan) ambiguous.get(0);
		// unique and forced come from which filter keeps the span; the expected flags check which
		// case applies before synthesis runs.
		info.unique = detector.filterDirect(ambiguous).contains(info.span);
		info.forced = detector.filterMismatched(ambiguous).contains(info.span);
		assertEquals(unique, info.unique);
		assertEquals(forced, info.forced);
		assertEquals("[D4]", new Synthesizer(sheet).synthesize(info, new BufferedWriter(log)).toString());
		return info;
	}

	@Test
	public void aPlainNumberAmongCopiedFormulasIsReportedWithTheirFormula() {
		CellArrayInfo info = synthesize(99, true, false);
		// 0.8: four of the five cells D2 to D6 hold the copied formula.
		assertEquals(0.8f, info.coverage, 1e-6);
		assertTrue(log.toString().contains("Formula: =(B2+C2), coverage: 0.8"));
	}

	@Test
	public void mismatchedFormulasGoTheSynthesisWay() {
		// synthesizedFormulaCount is static and shared across tests, so the check compares against
		// its value before the call.
		int synthesized = Statistics.synthesizedFormulaCount;
		// =B4+B4 gives the value of =B4+C4 there, but references other cells
		CellArrayInfo info = synthesize("=B4+B4", false, true);
		assertEquals(synthesized + 1, Statistics.synthesizedFormulaCount);
		// Either operand order is accepted for the synthesized sum.
		assertTrue(log.toString(), log.toString().matches("(?s).*Synthesized formula: \\((B2 \\+ C2|C2 \\+ B2)\\)\n"
				+ "Coverage by cells holding an equivalent formula: 0.8\n.*"));
		// info.coverage ends at 1.0, unlike the 0.8 logged for cells holding an equivalent
		// formula.
		assertEquals(1.0f, info.coverage, 1e-6);
	}
}
