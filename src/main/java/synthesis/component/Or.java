/*
 * Encodes boolean disjunction: two boolean operand specs, which share one spec object, and a
 * boolean result spec are listed, and encode constrains the result to equal the first operand or
 * the second. format prints a || b, and equals treats all Or instances as equal.
 */
package synthesis.component;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;

public final class Or extends Op {
    public Or() {
        this.opType = OpKind.OR;
        ++Op.count;
        ParamSpec i1p = new ParamSpec(TypeKind.BOOLEAN, ParamKind.COMP_INPUT);
        ParamSpec op1 = new ParamSpec(TypeKind.BOOLEAN, ParamKind.COMP_OUTPUT);
        this.inputs.add(i1p);
        this.inputs.add(i1p);
        this.inputs.add(op1);
    }

    @Override
    public final void encode() {
        super.encode();
        // Slots 0 and 1 are the operands and slot 2 is the result, matching the constructor order.
        this.spec = this.ctx.mkEq(this.ctx.mkOr((BoolExpr)this.vars.get(0), (BoolExpr)this.vars.get(1)), (Expr)this.vars.get(2));
    }

    @Override
    public final String format(String[] vals) {
        StringBuilder sb = new StringBuilder();
        sb.append(vals[0]);
        sb.append(" || ");
        sb.append(vals[1]);
        return sb.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Or) {
            return true;
        }
        return false;
    }
}
