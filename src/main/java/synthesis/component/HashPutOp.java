/*
 * Models writing to a hash: it takes a hash, an integer key and an array value, and yields a new
 * hash. Input and output are separate variables, so the write is expressed as a relation between
 * two hashes.
 */
package synthesis.component;

import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.IntExpr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;
import synthesis.solver.ArrayConstraints;

/**
 * <code>HashPutOp</code> implements hash put operation.
 */
public final class HashPutOp extends Op {

  public HashPutOp() {
    this.opType = OpKind.HASH_PUT;
    count++;
    ParamSpec p1 = new ParamSpec(TypeKind.HASH, ParamKind.COMP_INPUT);
    ParamSpec p2 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_INPUT);
    ParamSpec p3 = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_INPUT);
    ParamSpec p4 = new ParamSpec(TypeKind.HASH, ParamKind.COMP_OUTPUT);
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
    ArrayExpr v3 = (ArrayExpr) vars.get(2);
    ArrayExpr v4 = (ArrayExpr) vars.get(3);

    // mkStore builds the updated array without changing v1; for key 2 the output agrees with the
    // input at every index except 2, where it holds the value array.
    BoolExpr eq = ctx.mkEq(ctx.mkStore(v1, v2, v3), v4);

    // Same key range as the get component: 0 inclusive, up to ArrayConstraints.bound exclusive.
    BoolExpr b1 = ctx.mkGe(v2, ctx.mkInt(0));
    BoolExpr b2 = ctx.mkLt(v2, ctx.mkInt(ArrayConstraints.bound));
    BoolExpr scope = ctx.mkAnd(b1, b2);

    spec = ctx.mkAnd(scope, eq);
  }

  @Override
  public final String format(String[] p) {
    return "hash.put(" + p[0] + ", " + p[1] + ", " + p[2] + ")";
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof HashPutOp) {
      return true;
    } else {
      return false;
    }
  }

}
