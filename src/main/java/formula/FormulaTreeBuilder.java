package formula;

import java.util.List;
import java.util.Stack;

import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.usermodel.HSSFEvaluationWorkbook;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.formula.WorkbookDependentFormula;
import org.apache.poi.ss.formula.ptg.AreaPtg;
import org.apache.poi.ss.formula.ptg.AttrPtg;
import org.apache.poi.ss.formula.ptg.MemAreaPtg;
import org.apache.poi.ss.formula.ptg.MemErrPtg;
import org.apache.poi.ss.formula.ptg.MemFuncPtg;
import org.apache.poi.ss.formula.ptg.OperationPtg;
import org.apache.poi.ss.formula.ptg.ParenthesisPtg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefPtg;
import org.apache.poi.ss.formula.ptg.ScalarConstantPtg;
import org.apache.poi.ss.formula.ptg.ValueOperatorPtg;
import org.apache.poi.ss.util.CellReference;

import cluster.Cluster;
import spreadsheet.CellRef;
import spreadsheet.formulacells.FormulaSheetUtil;

/**
 * 
 * This class implements the builder of the formula tree from a list of PTGs.
 */
public final class FormulaTreeBuilder {
	private String formula;
	private HSSFWorkbook workbook;
	private String cellRef;

	/**
	 * The constructor
	 * 
	 * @param formula
	 * @param cellRef
	 * @param workbook
	 */
	public FormulaTreeBuilder(String formula, String cellRef,
			HSSFWorkbook workbook) {
		this.workbook = workbook;
		this.cellRef = cellRef;
		this.formula = formula;
	}

	/**
	 * This method parses a formula expression into a PTG list
	 * and returns the formula tree
	 * @return the formula tree
	 */
	public final Cluster build() {
                // root stays null unless the whole token list is consumed without error, so
                // callers must expect null.
                Cluster root = null;
                Ptg[] ptgs;
		Stack<Cluster> stack = new Stack<Cluster>();
		HSSFEvaluationWorkbook evalWorkbook = HSSFEvaluationWorkbook.create(workbook);
                try {
                    // The parser returns tokens in reverse Polish order: operands come before the
                    // operator that uses them.
                    ptgs = HSSFFormulaParser.parse(formula, workbook);
                
                List<CellRef>list;
                CellRef first = new CellRef(), last = new CellRef();
                // CellReference gives zero-based row and column for a text address of the
                // formula's own cell.
                CellReference ref = new CellReference(cellRef);
                // Convert the zero-based position of the cell to a one-based one
                int refColumn = ref.getCol() + 1;
                int refRow = ref.getRow() + 1;
                
			// An empty token list is thrown as an error and caught below, so build returns null.
			if (ptgs == null || ptgs.length == 0) {
                        	throw new IllegalArgumentException("ptgs must not be null");
                        }

                        // Operands are pushed as leaves; each operator pops its operands and is
                        // pushed back as one subtree.
                        for (Ptg ptg : ptgs) {
                                // skip Parentheses that are trivially ignorable
                                if (ptg instanceof MemAreaPtg || ptg instanceof MemFuncPtg || ptg instanceof MemErrPtg
                                                || ptg instanceof ParenthesisPtg)
                                        continue;

                                // Memory and parenthesis tokens skipped above only wrap
                                // sub-expressions and add no value to the stack.
                                if (ptg instanceof AttrPtg) {
                                        AttrPtg tAttr = (AttrPtg) ptg;
                                        // work out the attrType based on the flags
                                        if (tAttr.isOptimizedIf() || tAttr.isOptimizedChoose() || tAttr.isSkip()
                                                        || tAttr.isSpace() || tAttr.isSemiVolatile()
                                                        ) {
                                                // It is OK to ignore these as they don't affect the order of rpn tokens
                                                continue;
                                        }
                                        // An attribute-sum token consumes operands like a
                                        // function, so it gets the same operand handling as other
                                        // operators.
                                        if (tAttr.isSum()) {
                                                Cluster tree = new Cluster(tAttr.toFormulaString());
                                                tree = attachOperands(tree, stack, tAttr.getNumberOfOperands());
                                                stack.push(tree);
                                                continue;
                                        }
                                        // End AttrPtg
                                        throw new RuntimeException("Unexpected tAttr: " + tAttr.toString());
                                }

                                // This check comes before the area and reference cases, so tokens
                                // that implement it stay one leaf and are never expanded as
                                // ranges.
                                if (ptg instanceof WorkbookDependentFormula) {
                                        WorkbookDependentFormula wdfPtg = (WorkbookDependentFormula) ptg;
                                        Cluster token = new Cluster(wdfPtg.toFormulaString(evalWorkbook));
                                        stack.push(token);
                                        continue;
                                }

                                if (!(ptg instanceof OperationPtg)) {
									// A range is expanded into one label holding every cell, with
									// each end resolved relative to the formula cell.
									if (ptg instanceof AreaPtg) {

										// Set up a range
										String range[] = ptg.toFormulaString().split(":");
										// Get the left hand side of the range
										first = FormulaSheetUtil.parseReference(refRow, refColumn, range[0]);
										// Get the right hand side of the range
										last = FormulaSheetUtil.parseReference(refRow, refColumn, range[1]);

										// Expand the range 
										list = FormulaSheetUtil.expandRange(first, last);
										String result = "";
										// Serialize the expanded range
										for (CellRef c : list) {
											// Each cell is prepended, so a list c1, c2, c3 becomes
											// "{c3}{c2}{c1}".
											result = "{" + c.toString() + "}" + result;
										}
										stack.push(new Cluster(result));
										continue;
									} else if (ptg instanceof RefPtg) {

										String token = FormulaSheetUtil.parseReference(refRow, refColumn, ptg.toFormulaString()).toString();	
                                        stack.push(new Cluster(token));
										continue;
                                  
									} else if (ptg instanceof ScalarConstantPtg) {
										// All scalars feature the same name
										String token = "Scalar";
                                        stack.push(new Cluster(token));
										continue;

									} else {
                                                // All other ptgs represent operands
                                                String token = ptg.toFormulaString();
                                                stack.push(new Cluster(token));
                                                continue;
                                        }

                                }

                                OperationPtg optg = (OperationPtg) ptg;
                                Cluster tree;
                                if (optg instanceof ValueOperatorPtg) {
                                        // Operator names taken from the class name, like "Add"
                                        String className = optg.toString();
                                        // The class-name text is cut after the last dot and before
                                        // the three-letter suffix; text ending in ".AddPtg" yields
                                        // "Add".
                                        int startPos = className.lastIndexOf(".") + 1;
                                        int endPos = className.length() - 3; // skip the Ptg suffix
                                        tree = new Cluster(className.substring(startPos, endPos));
                                } else {
                                        // A full formula name
                                        tree = new Cluster(optg.toFormulaString());
                                }
                                // Operands come off the stack last first, so for x - y the
                                // operator's children are y, then x.
                                tree = attachOperands(tree, stack, optg.getNumberOfOperands());
                                stack.push(tree);
                        }
                        // Well-formed reverse Polish input leaves exactly one tree; zero or
                        // several means the token list did not balance.
                        if (stack.isEmpty()) {
                                throw new IllegalStateException( "Stack underflow");
                        }
                        root = stack.pop();
                        if (!stack.isEmpty()) {
                                throw new IllegalStateException("too much stuff left on the stack");
                        }
                }      
                catch (Exception e) {
                   // Every failure, including the checks above, ends here and makes build return
                   // null.
                   e.printStackTrace();
                }
                return root;
        }

        /**
         * Attaches the operands that are on the stack to the node operator.
         *
         * @param node
         * @param stack
         * @param nOperands
         * @return the node with its operands attached
         */
        private static Cluster attachOperands(Cluster node, Stack<Cluster> stack, int nOperands) {
                // j counts the operands still to pop; if the stack empties with 3 expected and j
                // at 0, the message reports 2 received.
                for (int j = nOperands - 1; j >= 0; j--) {
                        if (!stack.isEmpty()) {
                                Cluster operand = stack.pop();
                                node.addChild(operand);
                        } else {
                                throw new IllegalStateException("Too few arguments supplied to operation. Expected ("
                                                + nOperands + ") operands but got (" + (nOperands - j - 1)
                                                + ")");
                        }
                }
                return node;
        }

}
