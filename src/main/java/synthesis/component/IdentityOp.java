/*
 * Models a value that is not computed from other components: there is a single output variable and
 * no inputs, and valueType chooses what shape the spec demands of that value.
 */
package synthesis.component;

import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;
import com.microsoft.z3.IntNum;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;
import synthesis.solver.ArrayConstraints;

public final class IdentityOp extends Op {

  /**
   * Public so that copyOps can rebuild a copy with the same type; it selects the branch taken in
   * encode.
   */
  public TypeKind valueType = null;

  public IdentityOp() {
    this(TypeKind.INTEGER);
  }

  public IdentityOp(TypeKind t) {
    this.opType = OpKind.IDENTITY;
    this.valueType = t;
    count++;
    ParamSpec p1 = new ParamSpec(t, ParamKind.COMP_OUTPUT);
    inputs.add(p1);
  }

  public final void encode() {
    super.encode();
    Expr e = (Expr) vars.get(0);
    if (valueType == TypeKind.ARRAY) {
      spec = ArrayConstraints.isValidArray(ctx, (ArrayExpr) e);
    } else if (valueType == TypeKind.HASH) {
      spec = ctx.mkBool(true);
      // Hash values get constraints for each slot from 0 up to ArrayConstraints.bound: the
      // subarray there must pass isValidArray and isZeroFrom from index 0. Slots outside that
      // range are left unconstrained.
      for (int i = 0; i < ArrayConstraints.bound; i++) {
        IntNum index = ctx.mkInt(i);
        ArrayExpr subarray = (ArrayExpr) ctx.mkSelect((ArrayExpr) e, index);
        BoolExpr b1 = ArrayConstraints.isValidArray(ctx, subarray);
        BoolExpr b2 = ArrayConstraints.isZeroFrom(ctx, subarray, 0);
        spec = ctx.mkAnd(spec, b1, b2);
      }
    } else {
      // Integers and any other types get no shape rule.
      spec = ctx.mkBool(true);
    }
  }

  public final String format(String[] p) {
    return p[0];
  }

}
