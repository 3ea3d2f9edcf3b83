/*
 * Builds an array-to-array component: encode binds the input to a fresh length ni through
 * isWellFormed, constrains the output with isPrefixCopy over the input and ni, and checks the
 * output with isValidLength against a second length name. format renders the call with the N2N
 * name, and equals ignores state, so any two ArrayAlias instances compare equal.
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

public final class ArrayAlias extends Op {
    public ArrayAlias() {
        this.opType = OpKind.ARRAY_ALIAS;
        ++Op.count;
        ParamSpec naip = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_INPUT);
        ParamSpec noip = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_OUTPUT);
        this.inputs.add(naip);
        this.inputs.add(noip);
    }

    @Override
    public final void encode() {
        super.encode();
        ArrayExpr na = (ArrayExpr)this.vars.get(0);
        ArrayExpr no = (ArrayExpr)this.vars.get(1);
        IntExpr ni = this.ctx.mkIntConst(SolverUtils.freshName());
        // ni1 is a second length name, and sameLength forces it equal to ni, so isValidLength
        // below judges the output by the input's length. For an input of length 4, both names take
        // the value 4.
        IntExpr ni1 = this.ctx.mkIntConst(SolverUtils.freshName());
        BoolExpr naLen = ArrayConstraints.isWellFormed(this.ctx, na, ni);
        BoolExpr sameLength = this.ctx.mkEq(ni, ni1);
        BoolExpr prefixCopy = ArrayConstraints.isPrefixCopy(this.ctx, na, ni, no);
        BoolExpr nolen = ArrayConstraints.isValidLength(this.ctx, no, ni1);
        this.spec = this.ctx.mkAnd(new BoolExpr[]{naLen, sameLength,
                prefixCopy, nolen});
    }

    @Override
    public final String format(String[] vals) {
        StringBuilder builder = new StringBuilder();
        builder.append("N2N(");
        builder.append(vals[0]);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ArrayAlias) {
            return true;
        }
        return false;
    }

}
