/*
 * Models the sum of a configurable number of integers: arity integer inputs are followed by one
 * output at index arity, and the spec equates that output to their total.
 */
package synthesis.component;

import com.microsoft.z3.ArithExpr;
import com.microsoft.z3.Expr;
import com.microsoft.z3.IntExpr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;

public final class SumOp extends Op {

  /**
   * Set by the constructor; equals compares it, and copyOps reads it through getArity to rebuild a
   * matching component.
   */
  int arity = 0;

  public SumOp(int k) {
    this.arity = k;
    this.opType = OpKind.SUM;
    count++;
    ParamSpec p1 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_INPUT);
    ParamSpec p2 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_OUTPUT);
    for (int i = 0; i < k; i++) {
      inputs.add(p1);
    }
    inputs.add(p2);
  }

  public final void encode() {
    super.encode();

    // With arity 1 this just equates the input to the output at index 1. With arity 0 only one
    // variable exists, so vars.get(1) throws IndexOutOfBoundsException.
    if (this.arity < 2) {
      spec = ctx.mkEq((Expr) vars.get(0), (Expr) vars.get(1));
    } else {
      ArithExpr s = ctx.mkAdd((IntExpr) vars.get(0), (IntExpr) vars.get(1));
      // For arity 3 this builds (v0 + v1) + v2, which is then equated to v3.
      for (int i = 2; i < this.arity; i++) {
        s = ctx.mkAdd(s, (IntExpr) vars.get(i));
      }
      spec = ctx.mkEq(s, (Expr) vars.get(this.arity));
    }
  }

  public final int getArity() {
    return this.arity;
  }

  public final String format(String[] p) {
    StringBuffer sb = new StringBuffer();
    sb.append("SUM(");
    // Every entry but the last is followed by a comma, so {"a","b"} gives SUM(a,b). An empty array
    // makes p[p.length - 1] throw.
    for (int i = 0; i < p.length - 1; i++) {
      sb.append(p[i] + ",");
    }
    sb.append(p[p.length - 1]);
    sb.append(")");
    return sb.toString();
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof SumOp) {
      SumOp op = (SumOp) o;
      if (op.arity == this.arity) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

}
