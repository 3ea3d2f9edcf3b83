/*
 * Encodes boolean negation: one boolean input and one boolean output are listed, and encode
 * constrains the output to equal the negation of the input. format prints the operand after an
 * exclamation mark.
 */
package synthesis.component;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;

public final class Not extends Op {
    public Not() {
        this.opType = OpKind.NOT;
        ++Op.count;
        ParamSpec i1p = new ParamSpec(TypeKind.BOOLEAN, ParamKind.COMP_INPUT);
        ParamSpec o1p = new ParamSpec(TypeKind.BOOLEAN, ParamKind.COMP_OUTPUT);
        this.inputs.add(i1p);
        this.inputs.add(o1p);
    }

    @Override
    public final void encode() {
        super.encode();
        this.spec = this.ctx.mkEq(this.ctx.mkNot((BoolExpr) this.vars.get(0)), (Expr) this.vars.get(1));
    }

    @Override
    public final String format(String[] vals) {
        // The text starts with a space before the exclamation mark, so x becomes " !x".
        return new StringBuilder(" !").append(vals[0]).toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Not) {
            return true;
        }
        return false;
    }

}
