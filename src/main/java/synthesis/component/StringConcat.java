/*
 * Encodes concatenation of two arrays: both operands get fresh lengths from isWellFormed, the
 * result length l3 is their sum, isConcat relates the two operands to the result, and
 * isValidLength checks the result against that sum. All five facts are conjoined into spec. format
 * prints stringconcat(a, b).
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

public final class StringConcat extends Op {
    public StringConcat() {
        this.opType = OpKind.STRING_CONCAT;
        ++Op.count;
        ParamSpec s1p = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_INPUT);
        ParamSpec op1 = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_OUTPUT);
        this.inputs.add(s1p);
        // Both operands share one array spec object, and the result spec comes last.
        this.inputs.add(s1p);
        this.inputs.add(op1);
    }

    @Override
    public final void encode() {
        super.encode();
        ArrayExpr s1a = (ArrayExpr)this.vars.get(0);
        ArrayExpr s2a = (ArrayExpr)this.vars.get(1);
        ArrayExpr s3a = (ArrayExpr)this.vars.get(2);
        IntExpr l1 = this.ctx.mkIntConst(SolverUtils.freshName());
        IntExpr l2 = this.ctx.mkIntConst(SolverUtils.freshName());
        IntExpr l3 = this.ctx.mkIntConst(SolverUtils.freshName());
        BoolExpr w1 = ArrayConstraints.isWellFormed(this.ctx, s1a, l1);
        BoolExpr w2 = ArrayConstraints.isWellFormed(this.ctx, s2a, l2);
        // Example: l1 = 2 and l2 = 3 force l3 = 5.
        BoolExpr lengthSum = this.ctx.mkEq(this.ctx.mkAdd(l1, l2), l3);
        BoolExpr concat = ArrayConstraints.isConcat(this.ctx, s1a, l1, s2a, l2, s3a);
        // The sum expression is passed here instead of l3. lengthSum makes the two equal, so in
        // the example above the result is checked against length 5 either way.
        BoolExpr lenConstr = ArrayConstraints.isValidLength(this.ctx, s3a, this.ctx.mkAdd(l1, l2));
        this.spec = this.ctx.mkAnd(new BoolExpr[]{w1, w2, lengthSum, concat, lenConstr});
    }

    @Override
    public final String format(String[] vals) {
        StringBuilder builder = new StringBuilder();
        builder.append("stringconcat(");
        builder.append(vals[0]);
        builder.append(", ");
        builder.append(vals[1]);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof StringConcat) {
            return true;
        }
        return false;
    }
}
