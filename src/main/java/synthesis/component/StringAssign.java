/*
 * Encodes writing one array into another at a start position: the constructor lists a target
 * array, an integer position, a source array and an array result. encode gives each operand a
 * fresh length, fixes the result length l3, bounds the position, leaves the element contents to
 * isOverwrite and checks the result against l3 with isValidLength. format prints
 * stringassign(target, index, source).
 */
package synthesis.component;

import com.microsoft.z3.ArithExpr;
import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;
import com.microsoft.z3.IntExpr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;
import synthesis.solver.ArrayConstraints;
import synthesis.solver.SolverUtils;

public final class StringAssign extends Op {
    public StringAssign() {
        this.opType = OpKind.STRING_ASSIGN;
        ++Op.count;
        ParamSpec s1p = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_INPUT);
        ParamSpec i1p = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_INPUT);
        ParamSpec s2p = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_INPUT);
        ParamSpec op1 = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_OUTPUT);
        this.inputs.add(s1p);
        this.inputs.add(i1p);
        this.inputs.add(s2p);
        this.inputs.add(op1);
    }

    @Override
    public final void encode() {
        super.encode();
        ArrayExpr s1a = (ArrayExpr)this.vars.get(0);
        IntExpr index = (IntExpr)this.vars.get(1);
        ArrayExpr s2a = (ArrayExpr)this.vars.get(2);
        ArrayExpr s3a = (ArrayExpr)this.vars.get(3);
        IntExpr l1 = this.ctx.mkIntConst(SolverUtils.freshName());
        BoolExpr w1 = ArrayConstraints.isWellFormed(this.ctx, s1a, l1);
        IntExpr l2 = this.ctx.mkIntConst(SolverUtils.freshName());
        BoolExpr w2 = ArrayConstraints.isWellFormed(this.ctx, s2a, l2);
        // l3 is not tied to s3a directly. lenR fixes its value, and isValidLength below links it
        // to the result array.
        IntExpr l3 = this.ctx.mkIntConst(SolverUtils.freshName());
        // result length is the larger of l1 and index + l2
        BoolExpr lenR = this.ctx.mkEq(this.ctx.mkITE(this.ctx.mkGe(l1, (ArithExpr)this.ctx.mkAdd(index, l2)), l1, (Expr)this.ctx.mkAdd(index, l2)), l3);
        // 0 <= index <= l1
        BoolExpr rangeR = this.ctx.mkAnd(new BoolExpr[]{this.ctx.mkGe(index, this.ctx.mkInt(0)), this.ctx.mkLe(index, l1)});
        BoolExpr sliceMatch = ArrayConstraints.isOverwrite(this.ctx, s1a, l1, index, s2a, l2, s3a);
        BoolExpr lenConstr = ArrayConstraints.isValidLength(this.ctx, s3a, l3);
        this.spec = this.ctx.mkAnd(new BoolExpr[]{w1, w2, lenR, rangeR, sliceMatch, lenConstr});
    }

    @Override
    public final String format(String[] vals) {
        StringBuilder builder = new StringBuilder();
        builder.append("stringassign(");
        builder.append(vals[0]);
        builder.append(", ");
        builder.append(vals[1]);
        builder.append(", ");
        builder.append(vals[2]);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof StringAssign) {
            return true;
        }
        return false;
    }
}
