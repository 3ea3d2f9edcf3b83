/*
 * Encodes a boolean test between two arrays: each operand gets a fresh length through
 * isWellFormed, containsArray gives the match condition over both arrays and their lengths, and an
 * if-then-else picks the output. The final spec conjoins both well-formedness facts with that
 * choice. format prints contains(a, b).
 */
package synthesis.component;

import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;
import com.microsoft.z3.IntExpr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;
import synthesis.solver.ArrayConstraints;
import synthesis.solver.SolverUtils;

public final class Contains extends Op {
    public Contains() {
        this.opType = OpKind.CONTAINS;
        ++Op.count;
        ParamSpec s1p = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_INPUT);
        ParamSpec op1 = new ParamSpec(TypeKind.BOOLEAN, ParamKind.COMP_OUTPUT);
        this.inputs.add(s1p);
        // Both array operands reuse one spec object, and the boolean result spec comes after them.
        this.inputs.add(s1p);
        this.inputs.add(op1);
    }

    @Override
    public final void encode() {
        super.encode();
        IntExpr lenS1 = this.ctx.mkIntConst(SolverUtils.freshName());
        IntExpr lenS2 = this.ctx.mkIntConst(SolverUtils.freshName());
        ArrayExpr as1 = (ArrayExpr)this.vars.get(0);
        ArrayExpr as2 = (ArrayExpr)this.vars.get(1);
        Expr br1 = (Expr)this.vars.get(2);
        BoolExpr s1q = ArrayConstraints.isWellFormed(this.ctx, as1, lenS1);
        BoolExpr s2q = ArrayConstraints.isWellFormed(this.ctx, as2, lenS2);
        BoolExpr ss = ArrayConstraints.containsArray(this.ctx, as1, lenS1, as2, lenS2);
        // an empty operand never yields a match
        BoolExpr anyEmpty = this.ctx.mkOr(new BoolExpr[]{this.ctx.mkEq(lenS1, this.ctx.mkInt(0)), this.ctx.mkEq(lenS2, this.ctx.mkInt(0))});
        // Example: with lenS1 = 3 and lenS2 = 0 the condition holds, so the output must be false
        // whatever ss says. With both lengths positive, the output must equal ss.
        BoolExpr result = (BoolExpr)this.ctx.mkITE(anyEmpty, this.ctx.mkEq(br1, this.ctx.mkFalse()), this.ctx.mkEq(br1, ss));
        this.spec = this.ctx.mkAnd(new BoolExpr[]{s1q, s2q, result});
    }

    @Override
    public final String format(String[] vals) {
        StringBuilder builder = new StringBuilder();
        builder.append("contains(");
        builder.append(vals[0]);
        builder.append(", ");
        builder.append(vals[1]);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Contains) {
            return true;
        }
        return false;
    }
}
