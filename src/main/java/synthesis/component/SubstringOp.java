/*
 * Models taking the subarray of an array between a start and an end index. The source must be well
 * formed for some size, the start non-negative and the end at most that size. The output's length
 * is tied to end minus start, and its contents are tied to the source only when start does not
 * exceed end.
 */
package synthesis.component;

import com.microsoft.z3.ArithExpr;
import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.IntExpr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;
import synthesis.solver.ArrayConstraints;
import synthesis.solver.SolverUtils;

public final class SubstringOp extends Op {

  public SubstringOp() {
    this.opType = OpKind.SUBSTRING;
    count++;
    ParamSpec p1 = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_INPUT);
    ParamSpec p2 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_INPUT);
    ParamSpec p3 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_INPUT);
    ParamSpec p4 = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_OUTPUT);

    inputs.add(p1);
    inputs.add(p2);
    inputs.add(p3);
    inputs.add(p4);
  }

  @Override
  public final void encode() {
    super.encode();
    ArrayExpr v1 = (ArrayExpr) vars.get(0);
    IntExpr v2 = (IntExpr) vars.get(1);
    IntExpr v3 = (IntExpr) vars.get(2);
    ArrayExpr v4 = (ArrayExpr) vars.get(3);

    // A new integer constant is made on each encode, so each component gets its own size for the
    // solver to choose.
    IntExpr size = ctx.mkIntConst(SolverUtils.freshName());
    BoolExpr b1 = ArrayConstraints.isWellFormed(ctx, v1, size);
    BoolExpr b2 = ctx.mkAnd(b1, ctx.mkGe(v2, ctx.mkInt(0)), ctx.mkLe(v3, size));
    BoolExpr b3 = ArrayConstraints.isSubArray(ctx, v1, v2, v3, v4);

    ArithExpr length = ctx.mkAdd(v3, ctx.mkUnaryMinus(v2));
    BoolExpr b4 = ArrayConstraints.isValidLength(ctx, v4, length);

    BoolExpr b5 = ctx.mkAnd(ctx.mkLe(v2, v3), b2, b3, b4);
    // When start exceeds end, isSubArray is dropped and only the range and length rules remain.
    // For example, start 2 and end 5 give length 3, but start 5 and end 2 pass -3 to
    // isValidLength.
    BoolExpr b6 = ctx.mkAnd(ctx.mkNot(ctx.mkLe(v2, v3)), b2, b4);

    spec = ctx.mkOr(b5, b6);
  }

  @Override
  public final String format(String[] p) {
    return "substring(" + p[0] + ", " + p[1] + ", " + p[2] + ")";
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof SubstringOp) {
      return true;
    } else {
      return false;
    }
  }

}
