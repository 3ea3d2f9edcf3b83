/*
 * Models integer equality as a component with two integer inputs and a boolean output that holds
 * exactly when they are equal.
 */
package synthesis.component;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;

public final class EqEqOp extends Op {

  public EqEqOp() {
    this.opType = OpKind.EQ_BOOL;
    count++;
    ParamSpec p1 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_INPUT);
    ParamSpec p2 = new ParamSpec(TypeKind.BOOLEAN, ParamKind.COMP_OUTPUT);
    inputs.add(p1);
    inputs.add(p1);
    inputs.add(p2);
  }

  @Override
  public final void encode() {
    super.encode();
    // The test result is equated to the output at index 2, so the spec binds the output both ways:
    // inputs 4 and 4 force it true, 4 and 5 force it false.
    BoolExpr e = ctx.mkEq((Expr) vars.get(0), (Expr) vars.get(1));
    spec = ctx.mkEq(e, (Expr) vars.get(2));
  }

  @Override
  public final String format(String[] p) {
    return p[0] + " == " + p[1];
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof EqEqOp) {
      return true;
    } else {
      return false;
    }
  }

}
