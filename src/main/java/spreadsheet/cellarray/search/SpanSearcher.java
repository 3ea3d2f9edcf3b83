/*
 * Builds a synthesis task for a span of the grid, writes a report of its examples, and asks
 * CellArrayDetector for a formula mapping the span's inputs to its values. On success it counts
 * the formula in Statistics and tokenizes it at the span's first cell in 1-based coordinates. It
 * then writes how much of the span is covered by cells holding an equivalent formula.
 */
package spreadsheet.cellarray.search;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.List;

import spreadsheet.GridSheet;
import spreadsheet.cellarray.CellSpan;
import spreadsheet.cellarray.detection.CellArrayDetector;
import spreadsheet.cellarray.synth.CoverageCalculator;
import spreadsheet.cellarray.synth.SynthesisTask;
import spreadsheet.formula.ParseFormula;
import spreadsheet.report.Statistics;
import synthesis.program.ExampleSet;
import synthesis.program.NoProgramException;
import synthesis.program.Specification;

/**
 * Synthesizes the formula of a cell span.
 */
public final class SpanSearcher {

    private GridSheet sheet = null;

    public SpanSearcher(GridSheet inputSheet) {
	sheet = inputSheet;
    }

    /**
     * Synthesizes the formula that generates the span from the values of its
     * inputs; its tokens at the span's first cell, null when no formula fits.
     */
    public final List search(CellSpan span, BufferedWriter buf) {
	SynthesisTask task = CellArrayDetector.buildCellArrayTemplate(sheet, span);
	CellArrayDetector.writeSynthesisReport(task.getPairs(), task.getComponents(), buf);
	Specification spec = new Specification(task.getComponents());
	ExampleSet examples = new ExampleSet(new ArrayList(task.getConstants()), task.getPairs());
	String formula = null;
	try {
	    formula = CellArrayDetector.synthesizeFormula(span, spec, examples, task.getConstants(), true);
	    CellArrayDetector.printFormula(spec, examples, false);
	} catch (NoProgramException e) {
	    CellArrayDetector.writeLine("No formula fits: " + e.getMessage(), buf);
	    // The failure line is written before returning, so the report records failed spans too;
	    // the synthesized-formula count is not raised.
	    return null;
	}
	CellArrayDetector.writeLine("Synthesized formula: " + formula, buf);
	Statistics.synthesizedFormulaCount++;

	int row = span.horizontal ? span.line : span.start;
	int col = span.horizontal ? span.start : span.line;
	List tokens = ParseFormula.tokenize(row + 1, col + 1, formula);
	float coverage = new CoverageCalculator(sheet).computeCoverage(tokens, span);
	CellArrayDetector.writeLine("Coverage by cells holding an equivalent formula: " + coverage, buf);
	return tokens;
    }
}
