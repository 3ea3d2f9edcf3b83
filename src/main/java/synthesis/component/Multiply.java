/*
 * Encodes integer multiplication as a component: two integer operand specs and an integer result
 * spec are listed, and encode sets spec to result = first * second over vars. format prints the
 * two operands around an infix asterisk.
 */
package synthesis.component;

import com.microsoft.z3.Expr;
import com.microsoft.z3.IntExpr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;

public final class Multiply extends Op {
    public Multiply() {
        this.opType = OpKind.MULTIPLY;
        ++Op.count;
        ParamSpec i1p = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_INPUT);
        ParamSpec op1 = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_OUTPUT);
        this.inputs.add(i1p);
        this.inputs.add(i1p);
        this.inputs.add(op1);
    }

    @Override
    public final void encode() {
        super.encode();
        // Both factors are unknowns, so this product is a nonlinear integer constraint for Z3.
        this.spec = this.ctx.mkEq(this.ctx.mkMul((IntExpr)this.vars.get(0), (IntExpr)this.vars.get(1)), (Expr)this.vars.get(2));
    }

    @Override
    public final String format(String[] vals) {
        StringBuilder sb = new StringBuilder();
        sb.append(vals[0]);
        sb.append(" * ");
        sb.append(vals[1]);
        return sb.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Multiply) {
            return true;
        }
        return false;
    }
}
