/*
 * Finds spreadsheets that contain formulas and turns each row or column span of formula cells into
 * a synthesis task made of constants, input-output examples, components and the formulas
 * themselves. Workbook scanning runs from findWorkbooks through hasCellArrays and
 * countFormulaCells, and it updates the shared static counters in Statistics as it goes. Task
 * building reads formulas as token lists holding CellRef, Double, FormulaCall and operator
 * strings. These lists are evaluated in postfix order with a stack, either as Z3 terms
 * (toArithExpr, toIntExpr) or as doubles (evaluatesDifferently). Synthesized programs are Node
 * arrays, and they are rendered back into formula text by recursing from the root index.
 */
package spreadsheet.cellarray.detection;

import com.microsoft.z3.ArithExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.IntExpr;
import com.microsoft.z3.Params;
import com.microsoft.z3.RealExpr;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;
import com.microsoft.z3.Z3Exception;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

import cluster.Cluster;
import spreadsheet.CellRef;
import spreadsheet.GridSheet;
import spreadsheet.cellarray.CellSpan;
import spreadsheet.cellarray.synth.SynthesisTask;
import spreadsheet.formula.FormulaCall;
import spreadsheet.formula.ParseFormula;
import spreadsheet.report.Statistics;

import synthesis.program.ExampleSet;
import synthesis.core.IoExample;
import synthesis.program.Node;
import synthesis.program.NodeKind;
import synthesis.program.ProgramBuilder;
import synthesis.program.Specification;
import synthesis.component.Add;
import synthesis.component.Multiply;
import synthesis.component.Op;
import synthesis.component.OpKind;
import synthesis.component.SubOp;
import synthesis.component.SumOp;
import synthesis.solver.SolverUtils;

/**
 * Every method is static except findCellArrays, which is also the only code that reads the sheet
 * held by an instance.
 */
public class CellArrayDetector
{
  /**
   * The sheet that findCellArrays converts. The constructor sets it, and nothing else assigns it.
   */
  private HSSFSheet sheet;

  /**
   * Returns the absolute paths of the files accepted by XlsFileFilter that hold at least one
   * formula cell. File.listFiles returns null when directory is not a readable directory, so the
   * argument must be one before fs.length is read.
   */
  public static List findWorkbooks(File directory)
  {
    List workbooks = new ArrayList();
    File[] fs = directory.listFiles(new XlsFileFilter());
    Statistics.totalFiles += fs.length;
    for (File file : fs) {
      boolean isValid = hasCellArrays(file);
      if (isValid) {
        workbooks.add(file.getAbsolutePath());
      }
    }
    return workbooks;
  }

  /**
   * Returns true when any sheet has at least one formula cell. Any exception, such as an
   * unreadable file or one that is not in the binary XLS format, yields false. Counters updated
   * before the failure keep their increments, but Statistics.workbooks only counts files whose
   * sheets were all read.
   */
  private static boolean hasCellArrays(File file) {
    try {
      boolean hasCellArrays = false;
      HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file));
      Statistics.sheets += workbook.getNumberOfSheets();
      for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
        HSSFSheet sheet = workbook.getSheetAt(i);
        int n = countFormulaCells(sheet);
        if (n > 0) {
          hasCellArrays = true;
          Statistics.formulaCells += n;
          Statistics.sheetsWithFormulas++;
        }
      }
      Statistics.workbooks++;
      if (hasCellArrays) {
        Statistics.workbooksWithCellArrays++;
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Counts cells of formula type across every physical row and cell that POI iterates. Cells that
   * were never created are not visited.
   */
  private static int countFormulaCells(HSSFSheet sheet) {
    int n = 0;
    Iterator itr = sheet.iterator();
    while (itr.hasNext()) {
      Row row = (Row)itr.next();
      Iterator cellItr = row.cellIterator();
      while (cellItr.hasNext()) {
        Cell cell = (Cell)cellItr.next();
        if ((cell == null) || (cell.getCellType() != Cell.CELL_TYPE_FORMULA)) continue;
        n++;
      }
    }
    return n;
  }

  public CellArrayDetector(HSSFSheet sheet) {
    this.sheet = sheet;
  }

  /**
   * Turns each span from CellArrayDetector2 into a Cluster named "ca" plus its position in the
   * region list. Its children are named by A1-style references such as "C4". Null cells are
   * skipped, so a cluster can have fewer children than the span has cells, or none at all.
   */
  public List findCellArrays()
  {
    GridSheet spreadsheet = toGridSheet(this.sheet);

    List cellArrays = new ArrayList();
    CellArrayDetector2 detector2 = new CellArrayDetector2(spreadsheet);
    List regions = detector2.collectRegions();
    int i = 0;
    for (CellSpan span : (List<CellSpan>) regions) {
      Cluster ca = new Cluster("ca" + i);

      // For a horizontal span, line is the row index and start..end are column indexes; for a
      // vertical span the two roles swap. All of them are 0-based indexes into the cell grid.
      for (int j = span.start; j <= span.end; j++) {
        Cell cell = null;
        if (span.horizontal)
          cell = spreadsheet.getCells()[span.line][j];
        else {
          cell = spreadsheet.getCells()[j][span.line];
        }
        if (cell != null) {
          CellReference cellRef = new CellReference(cell);
          ca.addChild(new Cluster(cellRef.formatAsString()));
        }
      }
      cellArrays.add(ca);
      i++;
    }

    return cellArrays;
  }

  /**
   * Builds a task whose constants are the referenced input cells and whose examples come from the
   * span's values. Its specifications are the deduplicated formulas. Components are guessed from
   * the formula tokens: each SUM call adds a SumOp of its arity, and each operator token
   * containing +, - or * adds Add, SubOp or Multiply, tested in that order. AVERAGE calls and
   * division add nothing.
   */
  public static SynthesisTask buildCellArrayTemplate(GridSheet sheet, CellSpan span)
  {
    SynthesisTask task = new SynthesisTask();
    task.setConstants(collectInputs(sheet, span));
    task.setPairs(buildInputOutputPairs(sheet, span));

    // This set is recomputed and equals the one just stored as constants, because collectInputs
    // depends only on sheet and span.
    Set inputs = collectInputs(sheet, span);

    List components = new ArrayList();
    List formulas = collectFormulas(sheet, span);
    int maxSumArity = 0;
    int n_add = 0;
    for (List formula : (List<List>) formulas) {
      // A formula of a single token, such as a bare reference or a lone call, still gets one Add
      // component.
      if (formula.size() == 1) {
        components.add(new Add());
        n_add++;
      }
      for (Object o : formula) {
        if (!(o instanceof CellRef) && !(o instanceof Double)) {
          if ((o instanceof FormulaCall)) {
            FormulaCall call = (FormulaCall)o;
            if (call.name.toLowerCase().contains("sum")) {
              components.add(new SumOp(call.args.size()));
              if (call.args.size() > maxSumArity)
                maxSumArity = call.args.size();
            }
            else if (call.name.toLowerCase().contains("average")) {
              // averages add no component
            }
          }
          else {
            String s = (String)o;
            if (s.contains("+")) {
              components.add(new Add());
              n_add++;
            }
            else if (s.contains("-")) {
              components.add(new SubOp());
            }
            else if (s.contains("*")) {
              components.add(new Multiply());
            }
            else if (s.contains("/")) {
              // division adds no component
            }
          }
        }
      }

    }

    // Pads with Add components until maxSumArity plus the Add count reaches the number of inputs.
    // For example, with 5 inputs, a widest SUM of 3 arguments and no Add yet, 5 - 3 - 0 = 2 extra
    // Add components are appended.
    if (maxSumArity + n_add < inputs.size()) {
      for (int i = 1; i <= inputs.size() - maxSumArity - n_add; i++) {
        components.add(new Add());
      }
    }
    task.setComponents(components);
    task.setSpecifications(collectFormulas(sheet, span));

    return task;
  }

  /**
   * The TreeSet order from CellRef.comparator matters. buildInputOutputPairs fills each example's
   * input array in this order, and renderExpression maps input ids by this order, so the three
   * must agree.
   */
  public static Set collectInputs(GridSheet sheet, CellSpan span)
  {
    Set inputs = new TreeSet(CellRef.comparator());
    for (Iterator itr = collectFormulas(sheet, span).iterator(); itr.hasNext(); ) { List formula = (List)itr.next();
      inputs.addAll(ParseFormula.referencedCells(formula)); }

    return inputs;
  }

  /**
   * Tokenizes each formula cell in the span, passing its 1-based row and column as the origin for
   * relative references. Null and non-formula cells are skipped. An empty span or one without
   * formulas returns an empty list.
   */
  public static List collectFormulas(GridSheet sheet, CellSpan span)
  {
    Cell[][] array = sheet.getCells();
    List formulas = new ArrayList();
    Cell cell;
    if (span.horizontal) {
      int i = span.line;
      for (int j = span.start; j <= span.end; j++) {
        cell = array[i][j];
        if (cell == null)
          continue;
        if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
          formulas.add(ParseFormula.tokenize(i + 1, j + 1, cell.getCellFormula()));
        }
      }
    } else {
      int j = span.line;
      for (int i = span.start; i <= span.end; i++) {
        cell = array[i][j];
        if (cell == null)
          continue;
        if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
          formulas.add(ParseFormula.tokenize(i + 1, j + 1, cell.getCellFormula()));
        }
      }
    }
    // drop formulas whose token lists duplicate an earlier one
    for (int i = 0; i < formulas.size(); i++) {
      List formula = (List)formulas.get(i);
      for (int j = i + 1; j < formulas.size(); j++) {
        List formula2 = (List)formulas.get(j);
        if (formula.size() != formula2.size())
          continue;
        int k = 0;
        // k stops at the first token that differs, so k equal to the size means every token
        // matched.
        for (k = 0; (k < formula.size()) && 
          (formula.get(k).equals(formula2.get(k))); k++);
        if (k != formula.size()) continue;
        formulas.remove(j);
        // The element after the removed one shifts into slot j, and stepping back makes sure it is
        // still compared.
        j--;
      }
    }

    return formulas;
  }

  /**
   * Makes one example per span cell. Each input is resolved against that cell's position and read
   * as a number, and the cell's own value becomes the output. Inputs and outputs are truncated
   * toward zero by the int cast, so 2.7 becomes 2 and -2.7 becomes -2. An example is dropped
   * whenever any input or the output cannot be read, for instance a text cell other than "-" or a
   * resolved position outside the grid.
   */
  private static List buildInputOutputPairs(GridSheet spreadsheet, CellSpan span)
  {
    Set inputs = collectInputs(spreadsheet, span);

    List pairs = new ArrayList();
    for (int k = span.start; k <= span.end; k++) {
      List nums = new ArrayList();

      int i = 0; int j = 0;
      if (span.horizontal) {
        i = span.line; j = k;
      } else {
        i = k; j = span.line;
      }
      boolean incompleteExample = false;
      for (CellRef input : (Set<CellRef>) inputs) {
        double num = 0.0D;
        try {
          num = evaluateInput(spreadsheet, input, i, j);
        } catch (Exception e) {
          incompleteExample = true;
        }
        // On failure num stays 0, but the flag set above makes sure the example is discarded.
        nums.add(Integer.valueOf((int)num));
      }
      double sum = 0.0D;
      try {
        // A null output cell reads as 0 and is kept as a valid output.
        sum = cellNumericValue(spreadsheet.getCells()[i][j]);
      } catch (Exception ee) {
        incompleteExample = true;
      }

      if (!incompleteExample) {
        pairs.add(new IoExample((Integer[])nums.toArray(new Integer[0]), (int)sum));
      }
    }
    return pairs;
  }

  /**
   * Treats the first child of the last node that ProgramBuilder produces as the root of the
   * expression. The root is rendered with cell references taken from inputs in iteration order.
   */
  public static String synthesizeFormula(CellSpan span, Specification spec, ExampleSet examples, Set inputs, boolean isRelative)
  {
    ProgramBuilder ob = new ProgramBuilder(spec, examples);

    Node[] nodes = ob.getNodes();
    Node n = nodes[(nodes.length - 1)];
    int rootIndex = n.children[0];

    return renderExpression(span, rootIndex, nodes, inputs, isRelative);
  }

  /**
   * INPUT nodes become the cell reference at position children[0] of inputs. In relative mode the
   * reference is formatted against the span's first cell. COMPONENT nodes render either their
   * constant value (IDENTITY) or their operator applied to the recursively rendered children,
   * wrapped in parentheses. Any other node kind yields null.
   */
  private static String renderExpression(CellSpan span, int rootIndex, Node[] nodes, Set inputs, boolean isRelative)
  {
    Node n = nodes[rootIndex];
    if (n.kind == NodeKind.INPUT) {
      int inputId = n.children[0];
      CellRef[] array = (CellRef[])inputs.toArray(new CellRef[0]);
      if (isRelative) {
        int i = 0; int j = 0;
        if (span.horizontal) {
          i = span.line; j = span.start;
        } else {
          i = span.start; j = span.line;
        }
        return array[inputId].formatRef(i, j);
      }
      return array[inputId].toString();
    }

    if (n.kind == NodeKind.COMPONENT) {
      if (n.op.getOpType() == OpKind.IDENTITY)
        return n.value + "";
      String[] strs = new String[n.children.length];
      for (int i = 0; i < n.children.length; i++) {
        strs[i] = renderExpression(span, n.children[i], nodes, inputs, isRelative);
      }

      return "(" + n.op.format(strs) + ")";
    }

    return null;
  }

  /**
   * Echoes the same text to standard output and to bw. Each example prints as its inputs separated
   * by commas, followed by "--->" and the output. Each component prints as a label and a comma;
   * kinds not listed in the branches print only the comma.
   */
  public static void writeSynthesisReport(List pairs, List components, BufferedWriter bw)
  {
    writeLine("input-output pairs:", bw);
    for (IoExample example : (List<IoExample>) pairs) {
      for (Object o : example.inputs) {
        write(o + ", ", bw);
      }
      writeLine("--->" + example.output, bw);
    }

    write("Components: [", bw);
    for (Op op : (List<Op>) components) {
      if (OpKind.CONSTANT == op.getOpType())
        write("PLUS", bw);
      else if (OpKind.SUB == op.getOpType())
        write("MINUS", bw);
      else if (OpKind.MULTIPLY == op.getOpType())
        write("MULT", bw);
      else if (OpKind.SUM == op.getOpType()) {
        write("Sum(" + ((SumOp)op).getArity() + ")", bw);
      }
      write(", ", bw);
    }
    writeLine("]", bw);
  }

  /**
   * Only the first character is inspected, so any string starting with + or - ranks 1, one
   * starting with * or / ranks 2, and anything else ranks 0. An empty string throws
   * StringIndexOutOfBoundsException.
   */
  public static int operatorPrecedence(String s) {
    switch (s.charAt(0)) {
    case '+':
      return 1;
    case '-':
      return 1;
    case '*':
      return 2;
    case '/':
      return 2;
    }
    return 0;
  }

  /**
   * Greedily partitions the task's formulas. Each still-unmarked formula opens a group, and any
   * later unmarked formula joins only if formulasEquivalent holds against every member already in
   * the group. Because the test is all-members, the grouping can depend on list order. When the
   * outer loop reaches i, all indexes below i are already marked, so the inner scan in effect only
   * considers later formulas.
   */
  public static List groupEquivalentFormulas(SynthesisTask task) {
    List formulas = task.getSpecifications();

    List result = new ArrayList();
    boolean[] mark = new boolean[formulas.size()];
    for (int i = 0; i < mark.length; i++) {
      if (!mark[i]) {
        List eq = new ArrayList();
        eq.add(formulas.get(i));
        mark[i] = true;
        for (int j = 0; j < formulas.size(); j++) {
          // A formula equal to one already in the group is neither added nor marked here, so it
          // opens its own group later.
          if (mark[j] || eq.indexOf(formulas.get(j)) != -1)
            continue;
          boolean isEquivalent = true;
          for (List f : (List<List>) eq) {
            if (formulasEquivalent(task, (List)formulas.get(j), f))
              continue;
            isEquivalent = false;
            break;
          }

          if (isEquivalent) {
            eq.add(formulas.get(j));
            mark[j] = true;
          }
        }
        result.add(eq);
      }
    }
    return result;
  }

  /**
   * Gives each task constant a Z3 real variable. Any constant that f1 does not reference is fixed
   * to 0, and so is any that f2 does not reference. The formulas are then equivalent when "expr1
   * != expr2" is unsatisfiable. For example, with f1 = A1 and f2 = A1+B1, B1 is missing from f1
   * and so is forced to 0, and the pair is judged equivalent. SAT, UNKNOWN after the timeout, or a
   * Z3Exception all return false.
   */
  public static boolean formulasEquivalent(SynthesisTask task, List f1, List f2)
  {
    Set inputs = task.getConstants();
    Set f1_inputs = ParseFormula.referencedCells(f1);
    Set f2_inputs = ParseFormula.referencedCells(f2);

    CellRef[] array = (CellRef[])inputs.toArray(new CellRef[0]);
    // try-with-resources closes the Z3 context on every return path.
    try (Context ctx = SolverUtils.createContext())
    {

      Map varMap = new HashMap();

      for (int i = 0; i < array.length; i++) {
        Expr e = ctx.mkRealConst("x_" + i);
        varMap.put(array[i], e);
      }

      ArithExpr expr1 = toArithExpr(ctx, f1, varMap);

      ArithExpr expr2 = toArithExpr(ctx, f2, varMap);

      Solver solver = ctx.mkSolver();
      // inputs a formula does not reference are fixed to zero
      for (int i = 0; i < array.length; i++) {
        if (!f1_inputs.contains(array[i])) {
          solver.add(new BoolExpr[] { ctx.mkEq((Expr)varMap.get(array[i]), ctx.mkReal("0")) });
        }
        if (!f2_inputs.contains(array[i])) {
          solver.add(new BoolExpr[] { ctx.mkEq((Expr)varMap.get(array[i]), ctx.mkReal("0")) });
        }
      }

      BoolExpr assertion = ctx.mkNot(ctx.mkEq(expr1, expr2));
      solver.add(new BoolExpr[] { assertion });
      Params params = ctx.mkParams();
      // The Z3 solver timeout is in milliseconds, so each check is capped at 10 seconds and then
      // returns UNKNOWN.
      params.add("timeout", 10000);
      solver.setParameters(params);
      if (solver.check() != Status.UNSATISFIABLE) {
        return false;
      }

      return true;
    }
    catch (Z3Exception e) {
      e.printStackTrace();
    }return false;
  }

  public static GridSheet toGridSheet(HSSFSheet sheet)
  {
    return new GridSheet(sheet);
  }

  /**
   * Only ASCII A to Z pass, so lowercase column letters are not treated as part of a reference by
   * the parsers below.
   */
  public static boolean isUpperLetter(char ch)
  {
    if ((ch >= 'A') && (ch <= 'Z'))
      return true;
    return false;
  }

  public static boolean isDigit(char ch) {
    if ((ch >= '0') && (ch <= '9'))
      return true;
    return false;
  }

  /**
   * Parses a single A1-style reference. A '$' before the letters makes the column absolute, and a
   * '$' before the digits makes the row absolute. Column letters are read in bijective base 26 and
   * the row digits are taken as written, so both values are 1-based. For example, "$B3" gives
   * column 2 absolute and row 3 relative. s must hold letters followed by digits; otherwise charAt
   * or parseInt throws.
   */
  public static CellRef parseCellReference(int formulaCell_i, int formulaCell_j, String s)
  {
    boolean rowRelative = true;
    boolean columnRelative = true;

    int i = 0;
    String columnLetters;
    if (s.startsWith("$")) {
      i = 1;
      while ((i < s.length()) && (isUpperLetter(s.charAt(i)))) i++;
      columnLetters = s.substring(1, i);
      columnRelative = false;
    } else {
      i = 0;
      while ((i < s.length()) && (isUpperLetter(s.charAt(i)))) i++;
      columnLetters = s.substring(0, i);
    }

    String rowDigits;
    if (s.charAt(i) == '$') {
      rowRelative = false; int j = i + 1;
      // The do-while first steps past the '$' and then consumes the digits that follow it.
      do i++; while ((i < s.length()) && (isDigit(s.charAt(i))));
      rowDigits = s.substring(j, i);
    } else {
      int j = i;
      while ((i < s.length()) && (isDigit(s.charAt(i)))) i++;
      rowDigits = s.substring(j, i);
    }

    int c = 0;
    for (int j = 0; j < columnLetters.length(); j++) {
      char ch = columnLetters.charAt(j);
      // Each letter adds its 1-based value after shifting the prior total. For "AB": A gives 1,
      // then 1*26 + 2 = 28.
      c = c * 26 + ch - 65 + 1;
    }
    int r = Integer.parseInt(rowDigits);

    CellRef ref = new CellRef();
    ref.originRow = formulaCell_i;
    ref.originColumn = formulaCell_j;
    ref.row = r;
    ref.rowRelative = rowRelative;
    ref.column = c;
    ref.columnRelative = columnRelative;
    // a single-cell reference (ranges are expanded into these)
    ref.isCellRef = true;
    ref.startRow = ref.endRow = r;
    ref.startColumn = ref.endColumn = c;

    return ref;
  }

  /**
   * Scans formula text and returns every cell reference in order, expanding "X:Y" ranges into
   * single cells. A run of letters that is not followed by a digit or '$', such as a function
   * name, yields nothing. Characters other than uppercase letters, '$' and quotes are skipped.
   */
  public static List parseCellReferences(int formulaCell_i, int formulaCell_j, String s)
  {
    int i = 0;
    boolean inRangePart = false;
    StringBuffer componentBuffer = new StringBuffer();
    List result = new ArrayList();
    CellRef part1 = null;
    while (i < s.length())
    {
      int j = i;
      if (s.charAt(i) == '\'')
      {
        // skip the quoted text and the character after the closing quote
        do {
          i++; } while ((i < s.length()) && (s.charAt(i) != '\''));
        // Steps past the closing quote and the character after it, as in the '!' of 'Sheet 1'!A1.
        // The following reference is then parsed without its sheet qualifier.
        i += 2;
        componentBuffer.append(s.substring(j, i));
      } else {
        CellRef part2 = null;

        if ((isUpperLetter(s.charAt(i))) || (s.charAt(i) == '$')) {
          // optional '$' and column letters
          if (s.charAt(i) == '$') i++;
          while ((i < s.length()) && (isUpperLetter(s.charAt(i)))) i++;
          if ((isDigit(s.charAt(i))) || (s.charAt(i) == '$')) {
            // optional '$' and row digits
            if (s.charAt(i) == '$') i++;
            while ((i < s.length()) && (isDigit(s.charAt(i)))) i++;
            part2 = parseCellReference(formulaCell_i, formulaCell_j, s.substring(j, i));
          }
        } else {
          while ((i < s.length()) && (!isUpperLetter(s.charAt(i))) && (s.charAt(i) != '$') && (s.charAt(i) != '\''))
          {
            i++;
          }
        }
        if (part2 != null) {
          if (inRangePart) {
            List range = expandRange(part1, part2);
            for (CellRef c : (List<CellRef>) range)
              result.add(c);
            inRangePart = false;
            part1 = null;
          } else if ((i < s.length()) && (s.charAt(i) == ':')) {
            inRangePart = true;
            part1 = part2;
          } else {
            result.add(part2);
          }
          componentBuffer = new StringBuffer();
        }
      }
    }
    return result;
  }

  /**
   * Expands a range into single-cell references, copying the origin and the relative flags from
   * start. When the rows differ, the rectangle is walked row by row, so A1:B2 gives A1, B1, A2,
   * B2. Otherwise the walk runs across the columns of the one row. An end before start on either
   * axis yields no cells for that axis.
   */
  private static List expandRange(CellRef start, CellRef end) {
    List result = new ArrayList();
    if (start.row != end.row) {
      for (int i = start.row; i <= end.row; i++) for (int j = start.column; j <= end.column; j++) {
        CellRef temp = new CellRef();
        temp.originRow = start.originRow;
        temp.originColumn = start.originColumn;
        temp.row = i;
        temp.column = j;
        temp.rowRelative = start.rowRelative;
        temp.columnRelative = start.columnRelative;
        temp.isCellRef = true;
        temp.startRow = temp.endRow = temp.row;
        temp.startColumn = temp.endColumn = temp.column;
        result.add(temp);
      }
    }
    else {
      for (int j = start.column; j <= end.column; j++) {
        CellRef temp = new CellRef();
        temp.originRow = start.originRow;
        temp.originColumn = start.originColumn;
        temp.row = start.row;
        temp.column = j;
        temp.rowRelative = start.rowRelative;
        temp.columnRelative = start.columnRelative;
        temp.isCellRef = true;
        temp.startRow = temp.endRow = temp.row;
        temp.startColumn = temp.endColumn = temp.column;
        result.add(temp);
      }
    }

    return result;
  }

  /**
   * Each call flushes bw, so the report is on disk line by line. An IOException is printed, not
   * rethrown, and the console echo still happens.
   */
  public static void writeLine(String s, BufferedWriter bw)
  {
    System.out.println(s);
    try {
      bw.write(s);
      bw.newLine();
      bw.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void write(String s, BufferedWriter bw) {
    System.out.print(s);
    try {
      bw.write(s);
      bw.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Indexes the grid directly with the resolved row and column. A position outside the grid throws
   * ArrayIndexOutOfBoundsException, which the callers catch.
   */
  public static double evaluateInput(GridSheet sheet, CellRef input, int row, int col)
  {
    CellRef inputRef = input.resolve(row, col);
    Cell cell = sheet.getCells()[inputRef.row][inputRef.column];
    return cellNumericValue(cell);
  }

  /**
   * Null reads as 0, and a text cell whose trimmed value is "-" also reads as 0. Any other text
   * cell raises a checked Exception without declaring it. Remaining cell types go to POI's
   * getNumericCellValue, which for formula cells returns the cached result.
   */
  public static double cellNumericValue(Cell cell) {
    if ((cell != null) && (cell.getCellType() == Cell.CELL_TYPE_STRING))
    {
      if (cell.getStringCellValue().trim().equals("-")) {
        return 0;
      }
      // The outer throw only satisfies the compiler, because sneakyThrow itself throws.
      throw sneakyThrow(new Exception("Not a number"));
    }
    double num = 0.0D;
    if (cell != null)
      num = cell.getNumericCellValue();
    return num;
  }

  /**
   * Returns true as soon as one cell in the span is null or not a formula. An empty span (start >
   * end) returns false.
   */
  public static boolean isIncomplete(GridSheet sheet, CellSpan span)
  {
    Cell[][] array = sheet.getCells();
    Cell cell;
    if (span.horizontal) {
      int i = span.line;
      for (int j = span.start; j <= span.end; j++) {
        cell = array[i][j];
        if ((cell == null) || (cell.getCellType() != Cell.CELL_TYPE_FORMULA))
          return true;
      }
    } else {
      int j = span.line;
      for (int i = span.start; i <= span.end; i++) {
        cell = array[i][j];
        if ((cell == null) || (cell.getCellType() != Cell.CELL_TYPE_FORMULA))
          return true;
      }
    }
    return false;
  }

  /**
   * Requires both formulas to reference the same cells in the same order, then proves equality
   * with Z3 over those shared variables. Unlike formulasEquivalent, no input is fixed to zero
   * here.
   */
  public static boolean sameReferences(List formula1, List formula2)
  {
    CellRef[] inputs1 = (CellRef[])ParseFormula.referencedCells(formula1).toArray(new CellRef[0]);
    CellRef[] inputs2 = (CellRef[])ParseFormula.referencedCells(formula2).toArray(new CellRef[0]);

    if (inputs1.length != inputs2.length) {
      return false;
    }
    for (int i = 0; i < inputs1.length; i++) {
      if (!inputs1[i].equals(inputs2[i])) {
        return false;
      }
    }
    try (Context ctx = SolverUtils.createContext())
    {

      Map varMap = new HashMap();

      for (int i = 0; i < inputs1.length; i++) {
        Expr e = ctx.mkRealConst("x_" + i);
        varMap.put(inputs1[i], e);
      }

      ArithExpr expr1 = toArithExpr(ctx, formula1, varMap);

      ArithExpr expr2 = toArithExpr(ctx, formula2, varMap);

      BoolExpr assertion = ctx.mkNot(ctx.mkEq(expr1, expr2));
      Solver solver = ctx.mkSolver();
      solver.add(new BoolExpr[] { assertion });
      Params params = ctx.mkParams();
      params.add("timeout", 10000);
      solver.setParameters(params);
      if (solver.check() != Status.UNSATISFIABLE) {
        return false;
      }

      return true;
    }
    catch (Z3Exception e) {
      e.printStackTrace();
    }return false;
  }

  /**
   * Evaluates the postfix token list on a stack. A CellRef pushes its variable from varMap, and a
   * Double pushes a real numeral. SUM pushes the sum of its argument variables, and AVERAGE pushes
   * that sum divided by the argument count. An operator pops the right operand and then the left,
   * so [A1, B1, -] becomes A1 - B1. Call names other than sum and average push nothing.
   */
  public static ArithExpr toArithExpr(Context ctx, List formula, Map varMap)
  {
    Stack nodeStack = new Stack();
    for (Object token : formula) {
      if ((token instanceof CellRef)) {
        RealExpr numeral = (RealExpr)varMap.get(token);
        nodeStack.push(numeral);
      }
      else if ((token instanceof Double)) {
        Expr c = ctx.mkReal(token + "");
        nodeStack.push(c);
      }
      else if ((token instanceof FormulaCall)) {
        FormulaCall call = (FormulaCall)token;
        if (call.name.toLowerCase().contains("sum"))
        {
          ArithExpr summation = null;
          // A call with no arguments leaves summation null, and that null is pushed.
          if (call.args.size() > 0) {
            summation = (ArithExpr)varMap.get(call.args.get(0));
          }
          for (int i = 1; i < call.args.size(); i++)
          {
            summation = ctx.mkAdd(new ArithExpr[] { summation, (ArithExpr)varMap.get(call.args.get(i)) });
          }
          nodeStack.push(summation);
        } else if (call.name.toLowerCase().contains("average")) {
          ArithExpr summation = null;
          if (call.args.size() > 0) {
            summation = (ArithExpr)varMap.get(call.args.get(0));
          }
          for (int i = 1; i < call.args.size(); i++)
          {
            summation = ctx.mkAdd(new ArithExpr[] { summation, (ArithExpr)varMap.get(call.args.get(i)) });
          }

          nodeStack.push(ctx.mkDiv(summation, ctx.mkReal(call.args.size())));
        }
      }
      else {
        ArithExpr p1 = (ArithExpr)nodeStack.pop();

        ArithExpr p2 = null;
        try {
          p2 = (ArithExpr)nodeStack.pop();
        }
        catch (Exception e)
        {
          // With only one operand on the stack, the left side becomes 0, so a lone "-" negates its
          // operand (0 - x).
          p2 = ctx.mkInt(0);
        }

        ArithExpr m = applyOperator(ctx, ((String)token).charAt(0), p2, p1);

        nodeStack.push(m);
      }
    }

    // An empty token list has nothing to pop, and the result is then the integer 0.
    try {
      return (ArithExpr)nodeStack.pop();
    } catch (Exception e) {
    }
    return ctx.mkInt(0);
  }

  /**
   * Integer counterpart of toArithExpr. varMap must hold IntExpr values, and Double tokens are
   * truncated, so 2.9 becomes 2. AVERAGE divides by an integer count. Unlike the real version, an
   * empty list lets the final pop throw EmptyStackException.
   */
  public static ArithExpr toIntExpr(Context ctx, List formula, Map varMap) {
    Stack nodeStack = new Stack();
    for (Object token : formula) {
      if ((token instanceof CellRef)) {
        IntExpr numeral = (IntExpr)varMap.get(token);
        nodeStack.push(numeral);
      }
      else if ((token instanceof Double)) {
        Expr c = ctx.mkInt(((Double)token).intValue());
        nodeStack.push(c);
      }
      else if ((token instanceof FormulaCall)) {
        FormulaCall call = (FormulaCall)token;
        if (call.name.toLowerCase().contains("sum"))
        {
          ArithExpr summation = null;
          if (call.args.size() > 0) {
            summation = (IntExpr)varMap.get(call.args.get(0));
          }
          for (int i = 1; i < call.args.size(); i++)
          {
            summation = ctx.mkAdd(new ArithExpr[] { summation, (IntExpr)varMap.get(call.args.get(i)) });
          }
          nodeStack.push(summation);
        }
        else if (call.name.toLowerCase().contains("average")) {
          ArithExpr summation = null;
          if (call.args.size() > 0) {
            summation = (IntExpr)varMap.get(call.args.get(0));
          }
          for (int i = 1; i < call.args.size(); i++)
          {
            summation = ctx.mkAdd(new ArithExpr[] { summation, (IntExpr)varMap.get(call.args.get(i)) });
          }

          nodeStack.push(ctx.mkDiv(summation, ctx.mkInt(call.args.size())));
        }
      }
      else {
        ArithExpr p1 = (ArithExpr)nodeStack.pop();

        ArithExpr p2 = null;
        try {
          p2 = (ArithExpr)nodeStack.pop();
        }
        catch (Exception e) {
          p2 = ctx.mkInt(0);
        }

        ArithExpr m = applyOperator(ctx, ((String)token).charAt(0), p2, p1);

        nodeStack.push(m);
      }
    }

    return (ArithExpr)nodeStack.pop();
  }

  /**
   * p2 is the left operand and p1 the right one. Subtraction is built as p2 + (-p1). An unknown
   * operator character yields the integer 0.
   */
  private static ArithExpr applyOperator(Context ctx, char op, ArithExpr p2, ArithExpr p1) {
    switch (op) {
    case '+':
      return ctx.mkAdd(new ArithExpr[] { p2, p1 });
    case '-':
      return ctx.mkAdd(new ArithExpr[] { p2, ctx.mkUnaryMinus(p1) });
    case '*':
      return ctx.mkMul(new ArithExpr[] { p2, p1 });
    case '/':
      return ctx.mkDiv(p2, p1);
    }
    return ctx.mkInt(0);
  }

  /**
   * Evaluates the token list numerically at the cell's own 0-based row and column, then compares
   * the result with the cell's value. It reports a difference when the gap is at least 0.01, so
   * 3.004 against 3.0 counts as equal. Unreadable references count as 0, but AVERAGE still divides
   * by the full argument count. A NaN result, such as 0/0, fails both comparisons and so reports a
   * difference.
   */
  public static boolean evaluatesDifferently(GridSheet sheet, Cell cell, List formula)
  {
    Stack nodeStack = new Stack();
    for (Object token : formula) {
      if ((token instanceof CellRef)) {
        double result = 0.0D;
        try
        {
          result = evaluateInput(sheet, (CellRef)token, cell.getRowIndex(), cell.getColumnIndex());
        }
        catch (Exception e) {
        }
        nodeStack.push(Double.valueOf(result));
      }
      else if ((token instanceof Double)) {
        nodeStack.push(token);
      }
      else if ((token instanceof FormulaCall)) {
        FormulaCall call = (FormulaCall)token;
        if (call.name.toLowerCase().contains("sum"))
        {
          double summation = 0.0D;
          for (CellRef ref : (List<CellRef>) call.args) {
            try {
              double num = evaluateInput(sheet, ref, cell.getRowIndex(), cell.getColumnIndex());
              summation += num;
            } catch (Exception e) {
            }
          }
          nodeStack.push(Double.valueOf(summation));
        } else if (call.name.toLowerCase().contains("average")) {
          Double summation = Double.valueOf(0.0D);
          for (CellRef ref : (List<CellRef>) call.args) {
            try {
              Double num = Double.valueOf(evaluateInput(sheet, ref, cell.getRowIndex(), cell.getColumnIndex()));
              summation = Double.valueOf(summation.doubleValue() + num.doubleValue());
            } catch (Exception e) {
            }
          }
          nodeStack.push(Double.valueOf(summation.doubleValue() / call.args.size()));
        }

      }
      else
      {
        // The first pop is the right operand. A missing left operand reads as 0, matching
        // toArithExpr.
        double p1 = ((Double)nodeStack.pop()).doubleValue();
        double p2=0.0;
        try {p2 = ((Double)nodeStack.pop()).doubleValue();} 
        catch(Exception e){p2=0;}

        double result = 0.0D;
        switch (((String)token).charAt(0)) {
        case '+':
          result = p2 + p1;
          break;
        case '-':
          result = p2 - p1;
          break;
        case '*':
          result = p2 * p1;
          break;
        case '/':
          result = p2 / p1;
        }

        nodeStack.push(Double.valueOf(result));
      }
    }

    Double result=0.0;
    try{result = (Double)nodeStack.pop();}
    catch(Exception e){result=0.0;}
    
    // A text cell other than "-" leaves cellValue at 0 for the comparison.
    Double cellValue=0.0;
    try{cellValue=cellNumericValue(cell);}
    catch(Exception e){}

    double difference = result.doubleValue() - cellValue.doubleValue();
    if ((difference > -0.01D) && (difference < 0.01D)) {
      return false;
    }

    return true;
  }

  /**
   * Renders the synthesized program with inputs named x1, x2 and so on by their variable position,
   * then prints it as "f(x1,x2) = ...". With no variables, the delete removes the "(" instead of a
   * comma.
   */
  public static void printFormula(Specification spec, ExampleSet examples, boolean extendedSTX)
  {
    ProgramBuilder ob = new ProgramBuilder(spec, examples);

    Node[] nodes = ob.getNodes();
    Node n = nodes[(nodes.length - 1)];
    Integer rootIndex = n.children[0];

    String[] varStr = new String[examples.variables.size()];
    for (int i = 0; i < examples.variables.size(); i++)
      varStr[i] = ("x" + (i + 1));
    String s = renderFormula(rootIndex.intValue(), nodes, varStr);

    StringBuffer buffer = new StringBuffer();
    buffer.append("f(");
    for (int i = 0; i < varStr.length; i++) {
      buffer.append(varStr[i] + ",");
    }
    // Drops the trailing comma left after the last variable name.
    buffer.delete(buffer.length() - 1, buffer.length());
    buffer.append(") = ");
    buffer.append(s);

    System.out.println(buffer);
  }

  /**
   * Mirrors renderExpression but names inputs from varStr. Non-INPUT, non-COMPONENT nodes yield
   * null.
   */
  private static String renderFormula(int rootIndex, Node[] nodes, String[] varStr)
  {
    Node n = nodes[rootIndex];
    if (n.kind == NodeKind.INPUT) {
      int inputId = n.children[0];
      return varStr[inputId];
    }

    if (n.kind == NodeKind.COMPONENT) {
      if (n.op.getOpType() == OpKind.IDENTITY)
        return n.value + "";
      String[] strs = new String[n.children.length];
      for (int i = 0; i < n.children.length; i++) {
        strs[i] = renderFormula(n.children[i], nodes, varStr);
      }
      return "(" + n.op.format(strs) + ")";
    }

    return null;
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so callers need no throws clause. The
    // cast is erased at runtime, and the original checked exception propagates unchanged.
    throw (T) thrown;
  }
}
