/*
 * Encodes reading one element of an array at an integer position: encode ties the array to a fresh
 * length, bounds the position by that length, and equates the output with the Z3 select of the
 * array at that position. All three facts are conjoined, so any model must satisfy the bound.
 * format prints indexat(array, index).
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

public final class IndexAt extends Op {
    public IndexAt() {
        this.opType = OpKind.INDEX_AT;
        ++Op.count;
        ParamSpec s1p = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_INPUT);
        ParamSpec i1p = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_INPUT);
        ParamSpec op1 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_OUTPUT);
        this.inputs.add(s1p);
        this.inputs.add(i1p);
        this.inputs.add(op1);
    }

    @Override
    public final void encode() {
        super.encode();
        ArrayExpr sa = (ArrayExpr)this.vars.get(0);
        IntExpr ai = (IntExpr)this.vars.get(1);
        IntExpr br1 = (IntExpr)this.vars.get(2);
        IntExpr lenS1 = this.ctx.mkIntConst(SolverUtils.freshName());
        BoolExpr wellFormed = ArrayConstraints.isWellFormed(this.ctx, sa, lenS1);
        // Valid positions run from 0 to lenS1 - 1. For length 3, index 2 passes, but index 3 or -1
        // makes the conjunction false, so that assignment cannot satisfy spec.
        BoolExpr inRange = this.ctx.mkAnd(new BoolExpr[]{this.ctx.mkGe(ai, this.ctx.mkInt(0)), this.ctx.mkLt(ai, lenS1)});
        BoolExpr ival = this.ctx.mkEq(this.ctx.mkSelect(sa, ai), br1);
        this.spec = this.ctx.mkAnd(new BoolExpr[]{wellFormed, inRange, ival});
    }

    @Override
    public final String format(String[] vals) {
        StringBuilder builder = new StringBuilder();
        builder.append("indexat(");
        builder.append(vals[0]);
        builder.append(", ");
        builder.append(vals[1]);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof IndexAt) {
            return true;
        }
        return false;
    }
}
