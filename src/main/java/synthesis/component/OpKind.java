/*
 * Assigns each kind of synthesis component a distinct integer code, and rebuilds lists of
 * components from those codes. The codes come from one static counter read in declaration order.
 * copyOps maps each code back to a constructor and encodes the result, so every copy gets its own
 * fresh solver variables and spec.
 */
package synthesis.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class OpKind {

  /**
   * Starts at 1 and is raised by each constant's initializer in textual order, so CONSTANT is 1,
   * SUB 2, MULTIPLY 3 and so on. Inserting or moving a constant renumbers every constant after it.
   */
  private static int counter = 1;

  public static final int CONSTANT = counter++;

  /**
   * Represents an integer subtraction operation.
   */
  public static final int SUB = counter++;

  public static final int MULTIPLY = counter++;

  /**
   * Represents an identity operation.
   */
  public static final int IDENTITY = counter++;

  /**
   * Represents an integer addition operation.
   */
  public static final int SUM = counter++;

  /**
   * Represents a conditional expression.
   */
  public static final int ITE = counter++;

  /**
   * Represents an integer equality test.
   */
  public static final int EQ_BOOL = counter++;

  public static final int NOT = counter++;

  /**
   * Represents a greater-than operation.
   */
  public static final int GT = counter++;

  /**
   * Represents a greater-than-or-equal-to operation.
   */
  public static final int GE = counter++;

  /**
   * Represents a less-than operation.
   */
  public static final int LT = counter++;

  /**
   * Represents a less-than-or-equal-to operation.
   */
  public static final int LE = counter++;

  /**
   * Represents a conjunction operation.
   */
  public static final int AND = counter++;

  public static final int OR = counter++;

  /**
   * Represents an absolute value operation.
   */
  public static final int ABS = counter++;

  /**
   * Represents a substring operation.
   */
  public static final int SUBSTRING = counter++;

  public static final int STRING_ASSIGN = counter++;

  public static final int LENGTH = counter++;

  public static final int STRING_CONCAT = counter++;

  public static final int INDEX_AT = counter++;

  public static final int CONTAINS = counter++;

  public static final int INDEX_OF = counter++;

  public static final int ARRAY_ELEMENT = counter++;

  public static final int ARRAY_ALIAS = counter++;

  /**
   * Represents a hash get operation.
   */
  public static final int HASH_GET = counter++;

  /**
   * Represents a hash put operation.
   */
  public static final int HASH_PUT = counter++;

  /**
   * Creates fresh, encoded copies of the given operators.
   */
  public static List copyOps(List ops) {
    List list = new ArrayList();
    Iterator it = ops.iterator();
    while (it.hasNext()) {
      Op op = (Op) it.next();
      Op copy = null;
      // Dispatch is by getOpType rather than by class, so each code a component can carry needs
      // its own branch here.
      if (op.getOpType() == OpKind.CONSTANT) {
        copy = new Add();
      } else if (op.getOpType() == OpKind.SUB) {
        copy = new SubOp();
      } else if (op.getOpType() == OpKind.MULTIPLY) {
        copy = new Multiply();
      } else if (op.getOpType() == OpKind.IDENTITY) {
        // IdentityOp and SumOp are the only branches that carry state over from the original: the
        // value type here and the arity below.
        copy = new IdentityOp(((IdentityOp) op).valueType);
      } else if (op.getOpType() == OpKind.SUM) {
        copy = new SumOp(((SumOp) op).getArity());
      } else if (op.getOpType() == OpKind.ITE) {
        copy = new IteOp();
      } else if (op.getOpType() == OpKind.EQ_BOOL) {
        copy = new EqEqOp();
      } else if (op.getOpType() == OpKind.NOT) {
        copy = new Not();
      } else if (op.getOpType() == OpKind.GT) {
        copy = new GtOp();
      } else if (op.getOpType() == OpKind.GE) {
        copy = new GeOp();
      } else if (op.getOpType() == OpKind.LT) {
        copy = new LtOp();
      } else if (op.getOpType() == OpKind.LE) {
        copy = new LeOp();
      } else if (op.getOpType() == OpKind.AND) {
        copy = new AndOp();
      } else if (op.getOpType() == OpKind.OR) {
        copy = new Or();
      } else if (op.getOpType() == OpKind.ABS) {
        copy = new AbsOp();
      } else if (op.getOpType() == OpKind.SUBSTRING) {
        copy = new SubstringOp();
      } else if (op.getOpType() == OpKind.STRING_ASSIGN) {
        copy = new StringAssign();
      } else if (op.getOpType() == OpKind.LENGTH) {
        copy = new Length();
      } else if (op.getOpType() == OpKind.STRING_CONCAT) {
        copy = new StringConcat();
      } else if (op.getOpType() == OpKind.INDEX_AT) {
        copy = new IndexAt();
      } else if (op.getOpType() == OpKind.CONTAINS) {
        copy = new Contains();
      } else if (op.getOpType() == OpKind.INDEX_OF) {
        copy = new IndexOf();
      } else if (op.getOpType() == OpKind.ARRAY_ELEMENT) {
        copy = new ArrayElement();
      } else if (op.getOpType() == OpKind.ARRAY_ALIAS) {
        copy = new ArrayAlias();
      } else if (op.getOpType() == OpKind.HASH_GET) {
        copy = new HashGetOp();
      } else if (op.getOpType() == OpKind.HASH_PUT) {
        copy = new HashPutOp();
      }
      // Encoding right away gives the copy its own variables. Their names use Op's static count as
      // it stands at encode time, and the copy's constructor has just raised that count.
      try {
        copy.encode();
      } catch (Exception ex) {
        System.err.print(ex);
      }
      list.add(copy);
    }
    return list;
  }

}
