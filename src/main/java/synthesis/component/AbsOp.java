/*
 * Encodes absolute value as a Z3 constraint between one integer input and one integer output; the
 * spec exists only after encode has created the variables.
 */
package synthesis.component;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;
import com.microsoft.z3.IntExpr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;

public final class AbsOp extends Op {

  public AbsOp() {
    this.opType = OpKind.ABS;
    count++;
    // Parameter order is input then output, so encode reads the input at vars index 0 and the
    // output at index 1.
    ParamSpec p1 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_INPUT);
    ParamSpec p2 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_OUTPUT);
    inputs.add(p1);
    inputs.add(p2);
  }

  @Override
  public final void encode() {
    super.encode();
    BoolExpr b =
        ctx.mkLt((IntExpr) vars.get(0), ctx.mkInt(0));
    // Example: input -3 takes the negated branch and forces output 3, while input 4 passes through
    // unchanged.
    Expr e = ctx.mkITE(b, ctx.mkUnaryMinus((IntExpr) vars.get(0)),
        (Expr) vars.get(0));
    spec = ctx.mkEq(e, (Expr) vars.get(1));
  }

  @Override
  public final String format(String[] p) {
    return "abs(" + p[0] + ")";
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof AbsOp) {
      return true;
    } else {
      return false;
    }
  }

}
