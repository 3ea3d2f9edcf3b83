/*
 * Encodes a component that reduces an array to one integer: encode binds the array to a fresh
 * length l1 through isWellFormed and lets isSum relate the array, l1 and the integer output.
 * format prints the call as N21 around the array text, and equals ignores state, so any two
 * instances compare equal.
 */
package synthesis.component;

import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.IntExpr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;
import synthesis.solver.ArrayConstraints;
import synthesis.solver.SolverUtils;

public final class ArrayElement extends Op {
    public ArrayElement() {
        this.opType = OpKind.ARRAY_ELEMENT;
        ++Op.count;
        ParamSpec s1p = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_INPUT);
        ParamSpec op1 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_OUTPUT);
        this.inputs.add(s1p);
        this.inputs.add(op1);
    }

    @Override
    public final void encode() {
        super.encode();
        ArrayExpr na = (ArrayExpr)this.vars.get(0);
        // Slot 1 holds the integer output spec that the constructor added second, and isSum
        // constrains it below.
        IntExpr ni = (IntExpr)this.vars.get(1);
        IntExpr l1 = this.ctx.mkIntConst(SolverUtils.freshName());
        IntExpr l2 = this.ctx.mkIntConst(SolverUtils.freshName());
        BoolExpr naLen = ArrayConstraints.isWellFormed(this.ctx, na, l1);
        BoolExpr lc = this.ctx.mkEq(l1, l2);
        BoolExpr ic = ArrayConstraints.isSum(this.ctx, na, l1, ni);
        this.spec = this.ctx.mkAnd(new BoolExpr[]{naLen, lc, ic});
    }

    @Override
    public final String format(String[] vals) {
        StringBuilder builder = new StringBuilder();
        builder.append("N21(");
        builder.append(vals[0]);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ArrayElement) {
            return true;
        }
        return false;
    }
}
