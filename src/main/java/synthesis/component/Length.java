/*
 * Encodes array length as a component: the constructor lists one array input and one integer
 * output, and encode passes the output variable itself as the length argument to isWellFormed. The
 * whole spec is therefore that single well-formedness fact, and no separate equation is needed.
 * format prints length(array).
 */
package synthesis.component;

import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.IntExpr;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;
import synthesis.solver.ArrayConstraints;

public final class Length extends Op {
    public Length() {
        this.opType = OpKind.LENGTH;
        ++Op.count;
        ParamSpec s1p = new ParamSpec(TypeKind.ARRAY, ParamKind.COMP_INPUT);
        ParamSpec i1p = new ParamSpec(TypeKind.INTEGER, ParamKind.COMP_OUTPUT);
        this.inputs.add(s1p);
        // The integer spec is the output and sits in slot 1, which encode reads as the length.
        this.inputs.add(i1p);
    }

    @Override
    public final void encode() {
        super.encode();
        ArrayExpr as1 = (ArrayExpr)this.vars.get(0);
        IntExpr ir1 = (IntExpr)this.vars.get(1);
        this.spec = ArrayConstraints.isWellFormed(this.ctx, as1, ir1);
    }

    @Override
    public final String format(String[] vals) {
        StringBuilder builder = new StringBuilder();
        builder.append("length(");
        builder.append(vals[0]);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Length) {
            return true;
        }
        return false;
    }
}
