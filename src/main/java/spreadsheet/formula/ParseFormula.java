package spreadsheet.formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import spreadsheet.CellRef;
import spreadsheet.cellarray.detection.CellArrayDetector;

/** Convert a formula in string form to/from a structured "token" form
 * suitable for transformations. Also has utility functions for
 * determining what cells are mentioned in the formula.
 */
public class ParseFormula
{
    /**Create - Parse a formula in a string into tokens. Will return a token
     * expression on success or null on failure to parse.
     */
    @SuppressWarnings("unchecked")
    public static List tokenize(int row, int col, String fmla)
    {
        // A leading plus is dropped, so "+A1" tokenizes the same as "A1".
        if (fmla.startsWith("+")) fmla = fmla.substring(1);  // ignore a leading plus sign
        // A formula containing "!" gets an empty list, not null. referencedCells then reports no
        // cells, and the caller cannot tell this from a parse failure.
        if (fmla.contains("!")) return new ArrayList();

        // Buffer for operators separated by operands.
        Stack  stack = new Stack();
        // Buffer for the sequence of tokens
        List    result = new ArrayList();
    
        // This is an operator-stack conversion to postfix order. Operands go straight to the
        // result, and operators wait on the stack until precedence or a close parenthesis releases
        // them. For example, "A1+B1" becomes [A1, B1, "+"].
        try {
               int i =  0; int i0;        // start of next scan

scanloop:      while (i < fmla.length()) {
                   i0 = i;
                  
                   if (fmla.charAt(i) == '(') {
                       stack.push("(");
                       i++;
                       continue scanloop;
                   } else if (fmla.charAt(i) == ')') {
                       // Pops operators back to the matching "(". An unmatched ")" simply stops
                       // when the stack is empty.
                       do {
                           if (stack.empty())
                               break;
                           Object pop = stack.pop();
                           // A reference comparison works here because the only "(" ever pushed is
                           // the same string literal.
                           if (pop == "(")
                               break;
                           result.add(pop);
                       } while (true);
                       i++;
                       continue scanloop;
                   }

                   if (!CellArrayDetector.isUpperLetter(fmla.charAt(i)) && fmla.charAt(i) != '$') {
                       if (CellArrayDetector.isDigit(fmla.charAt(i))) {
                           // A number is any run of digits and dots, so "1.2.3" reaches
                           // parseDouble, throws, and the whole formula yields null.
                           while (i < fmla.length() && ( // number 
                                      CellArrayDetector.isDigit(fmla.charAt(i)) ||
                                      fmla.charAt(i) == '.')) {
                               i++;
                           }
                           double dval = Double.parseDouble(fmla.substring(i0, i));
                           result.add(Double.valueOf(dval));
                           continue scanloop;
                       }
                       // drop here if fmla.charAt(i) is not a valid address character or a digit
                       // generate tokens for an operator.
                       while (i < fmla.length() && (                 // anything but letters, digits, $ and parentheses
                                  !CellArrayDetector.isUpperLetter(fmla.charAt(i)) &&
                                  !CellArrayDetector.isDigit(fmla.charAt(i)) &&
                                  fmla.charAt(i) != '$' &&
                                  fmla.charAt(i) != '(' &&
                                  fmla.charAt(i) != ')')
                             ) {
                               i++;
                       }
                       // Spaces around an operator are absorbed into its run and trimmed here, so
                       // " + " becomes "+".
                       String op = fmla.substring(i0, i).trim();
                       // top of stack and peek at top of stack
                       // for operator precedence; If operator has less
                       // precedence then pop of stack and put into
                       // the result then place operator on top
                       // of stack
                       if (!stack.empty()) {
                          do {
                              if (stack.empty())
                                  continue scanloop;
                              Object pop = stack.pop();
                              // Only a strictly higher precedence stacks on top of the previous
                              // operator. Equal precedence pops first, which makes "A1-B1-C1"
                              // evaluate left to right.
                              if (CellArrayDetector.operatorPrecedence(op) > CellArrayDetector.operatorPrecedence((String) pop)) {
                                  stack.push(pop);
                                  stack.push(op);
                                  continue scanloop;
                              }
                              result.add(pop);
                          } while (! stack.empty());
                          stack.push(op);
                       } else {
                           stack.push(op);
                       }
                       continue scanloop;
                   }

                   // cell addresses and function names start with an optional $
                   // followed by a sequence of letters
                   if (fmla.charAt(i) == '$') {  // skip a $
                       i++;
                   }
                   while (i < fmla.length() && CellArrayDetector.isUpperLetter(fmla.charAt(i))) {
                       i++;
                   }

                   // Letters not followed by a digit or "$" are read as a function name. If the
                   // letters run to the end of the string, charAt throws, and the formula yields
                   // null.
                   if (!CellArrayDetector.isDigit(fmla.charAt(i)) && fmla.charAt(i) != '$') {
                       // function call; find the matching close parenthesis
                       int open = i;
                       int depth = 0;
                       // If no matching ")" is found, close stays before open and the substring
                       // below throws, so the formula yields null.
                       int close = i0;
                       for (int j = open; j < fmla.length(); j++) {
                           if (fmla.charAt(j) == '(') {
                               depth++;
                           }
                           if (fmla.charAt(j) == ')') {
                               depth--;
                           }
                           if (depth == 0) {
                               close = j;
                               break;
                           }
                       }
                       String name = fmla.substring(i0, open);
                       // Only the text between the parentheses is kept, and it is read purely as
                       // cell references. For example, "SUM(A1:B2)" gives the name "SUM" and the
                       // args "A1:B2".
                       String args = fmla.substring(open + 1, close);
                       FormulaCall fc = new FormulaCall();
                       fc.name = name;
                       fc.args = CellArrayDetector.parseCellReferences(row, col, args);
                       result.add(fc);
                       i = close + 1;
                       continue scanloop;
                   }

                   // the row part of a cell address is an optional $ followed by digits
                   if (fmla.charAt(i) == '$') {  // skip a $
                       i++;
                   }
                   while (i < fmla.length() && CellArrayDetector.isDigit(fmla.charAt(i))) {
                       i++;
                   }
                   // found last of cell address
                   CellRef ref = CellArrayDetector.parseCellReference(row, col,
                       fmla.substring(i0, i));
                   result.add(ref);
               }
           } catch (Exception e) {
               // Error in parsing result creation
               return null;
           }

        // Operators still on the stack are flushed last, in last-in first-out order, which
        // completes the postfix sequence.
        while (! stack.empty()) {
            Object pop = stack.pop();
            result.add(pop);
        }
                    
        return result;
    }

    /** Print a list of tokens */
    public static void printTokens(List tokens)
    {
        for (Object o : tokens) {
            System.out.print("" + o + "   ");
        }
        System.out.println();
    }

    /** Return an expression that can readily be parsed for this 
     *  in string form relative to a base row and column.
     */
    public static String toExpression(int row, int col, List tokens)
    {
        // This rebuilds fully parenthesised infix from postfix tokens; each operator combines the
        // two most recent strings.
        Stack     stack = new Stack();
        for (Object tok : tokens)
        {
            if (tok instanceof CellRef) {
                CellRef cr = (CellRef) tok;
                stack.push(cr.formatRef(row, col));
            } else if (tok instanceof Double) {
                stack.push(tok.toString());
            } else if (tok instanceof FormulaCall) {
                FormulaCall fc = (FormulaCall) tok;
                // Any name containing "sum", in any letter case, is written back as "SUM(".
                if (fc.name.toLowerCase().contains("sum")) {
                    // Create a sum expression, SUM(X1,X2,...).
                    StringBuffer sfunc = new StringBuffer();
                    sfunc.append("SUM(");
                    for (CellRef cr : (List<CellRef>) fc.args) {
                        sfunc.append(cr.formatRef(row, col)).append(",");
                    }
                    // This removes the trailing comma left by the loop.
                    sfunc.deleteCharAt(sfunc.length()-1);
                    sfunc.append(")");
                    stack.push(sfunc.toString());
                } else {
                    // Create the call of any other function, such as AVERAGE(X1,X2,...).
                    StringBuffer senum = new StringBuffer();
                    senum.append(fc.name).append("(");
                    for (CellRef cr : (List<CellRef>) fc.args) {
                        senum.append(cr.formatRef(row, col)).append(",");
                    }
                    if (!fc.args.isEmpty()) senum.deleteCharAt(senum.length()-1);
                    senum.append(")");
                    stack.push(senum.toString());
                }
            } else {
                // Operator, which will need two arguments
                String arg1 = (String) stack.pop();
                String arg2 = null;
                try {
                    arg2 = (String) stack.pop();
                } catch (Exception e) {
                    // A missing left operand becomes "0", so unary minus on A1 (tokens [A1, "-"])
                    // renders as "(0-A1)".
                    arg2 = "0";
                }
                String opexpr = "(" + arg2 + tok + arg1 + ")";
                stack.push(opexpr);
            }
        }
        try {
            // An empty token list has nothing to pop and renders as "0".
            return (String) stack.pop();
        } catch (Exception e) {
            return "0";
        }
    }


    /** Return a set of the CellRef elements that appear in a token sequence. 
     *  Will return an empty set if the tokens are invalid.
     */
    public static Set referencedCells(List tokens)
    {
        // The set is ordered and de-duplicated by CellRef.comparator(), so a cell named twice
        // appears once.
        Set crs  = new TreeSet(CellRef.comparator());

        if (tokens == null)
            return crs;  // signal that the cell has a not currently parseable expression.

        for (Object tok : tokens) {
            if (tok instanceof CellRef) {
                crs.add((CellRef) tok);
            } else if (tok instanceof FormulaCall) {
                FormulaCall fc = (FormulaCall) tok;
                crs.addAll(fc.args);
            }
        }

        return crs;
    }

    /** Create a list of string tokens. Treats sub functions as a
      * string name and each sub argument.
      */
    private static List tokenStrings(List tokens)
    {
        List    strs = new ArrayList();
        for (Object tok : tokens) {
            if (tok instanceof FormulaCall) {
                FormulaCall fc = (FormulaCall) tok;
                strs.add(fc.name);
                // Each argument is flattened into its own string right after the function name.
                for (CellRef cr: (List<CellRef>) fc.args) {
                    strs.add(cr.toString());
                }
            } else {
                strs.add(tok.toString());
            }
        }

        return strs;
    }

    public static void main(String[] argv)
    {
        List tokens = new ArrayList();
        tokens = tokenize(2, 4, "IF((G3-H3+1)<1,1,G3-H3+1)");
        printTokens(tokens);

        List<String> ts = new ArrayList();
        ts = tokenStrings(tokens);
        for(String tok : ts){
        	System.out.println("token" + tok);
        }

    }
    
}
