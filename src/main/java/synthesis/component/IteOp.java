/*
 * Models a conditional expression over integers: a boolean condition selects which of two integer
 * inputs the integer output must equal.
 */
package synthesis.component;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;

public final class IteOp extends Op {

  public IteOp() {
    this.opType = OpKind.ITE;
    count++;
    ParamSpec p1 = new ParamSpec(TypeKind.BOOLEAN, ParamKind.COMP_INPUT);
    ParamSpec p2 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_INPUT);
    ParamSpec p3 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_OUTPUT);
    // Order is condition, then-branch, else-branch, output, matching vars indexes 0 to 3 in encode
    // and p[0] to p[2] in format.
    inputs.add(p1);
    inputs.add(p2);
    inputs.add(p2);
    inputs.add(p3);
  }

  @Override
  public final void encode() {
    super.encode();
    // Example: a true condition with branches 7 and 9 forces output 7.
    Expr e = ctx.mkITE((BoolExpr) vars.get(0),
        (Expr) vars.get(1), (Expr) vars.get(2));
    spec = ctx.mkEq(e, (Expr) vars.get(3));
  }

  @Override
  public final String format(String[] p) {
    return p[0] + " ? " + p[1] + " : " + p[2];
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof IteOp) {
      return true;
    } else {
      return false;
    }
  }

}
