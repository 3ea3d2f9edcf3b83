/*
 * Models integer subtraction as a component: the output must equal the first input minus the
 * second.
 */
package synthesis.component;

import com.microsoft.z3.ArithExpr;
import com.microsoft.z3.Expr;
import com.microsoft.z3.IntExpr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;

public final class SubOp extends Op {

  public SubOp() {
    this.opType = OpKind.SUB;
    count++;
    ParamSpec p1 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_INPUT);
    ParamSpec p2 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_OUTPUT);
    inputs.add(p1);
    inputs.add(p1);
    inputs.add(p2);
  }

  public final void encode() {
    super.encode();
    // Subtraction is built as the first input plus the negated second, so inputs 5 and 3 constrain
    // the output at index 2 to 5 + (-3) = 2.
    ArithExpr e = ctx.mkAdd((IntExpr) vars.get(0),
        ctx.mkUnaryMinus((IntExpr) vars.get(1)));
    spec = ctx.mkEq(e, (Expr) vars.get(2));
  }

  public final String format(String[] p) {
    return p[0] + " - " + p[1];
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof SubOp) {
      return true;
    } else {
      return false;
    }
  }

}
