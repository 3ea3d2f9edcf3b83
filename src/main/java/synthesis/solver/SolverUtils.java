/*
 * Creates Z3 contexts and typed variables, reads typed values back from a model, and formats them
 * as strings. mkVariable and evalValue handle the same four TypeKind values, with arrays as
 * Int→Int and tables as Int→(Int→Int). evalValue hands arrays and tables to ArrayConstraints'
 * readers, whose int[] and Map results valueToString then formats. freshName draws on one static
 * counter shared by every caller.
 */
package synthesis.solver;

import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.ArraySort;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.IntNum;
import com.microsoft.z3.Model;
import com.microsoft.z3.Z3Exception;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import synthesis.core.TypeKind;

public final class SolverUtils {
    /**
     * Shared by every context and never reset, so names stay distinct for the life of the class.
     */
    private static int counter = 0;

    public static String freshName() {
        // The post-increment makes the first name temp_0, then temp_1, and so on.
        return "temp_" + (counter++);
    }

    public static Context createContext() {
        HashMap<String, String> cfg = new HashMap<String, String>();
        // Enables model production, so a model can be read after a satisfiable check.
        cfg.put("model", "true");
        try {
            return new Context(cfg);
        } catch (Z3Exception z3e) {
            throw z3e;
        }
    }

    public static Expr mkVariable(
            TypeKind type, Context ctx,
            String name) {
        // Kinds other than the four listed give null.
        if (type == TypeKind.INTEGER) {
            return ctx.mkIntConst(name);
        } else if (type == TypeKind.BOOLEAN) {
            return ctx.mkBoolConst(name);
        } else if (type == TypeKind.ARRAY) {
            return ctx.mkArrayConst(name, ctx.getIntSort(), ctx.getIntSort());
        } else if (type == TypeKind.HASH) {
            // Table rows are themselves Int→Int arrays, the shape that evalMap and equalsByType
            // cast to.
            ArraySort subArraySort =
                    ctx.mkArraySort(ctx.getIntSort(), ctx.getIntSort());
            return ctx.mkArrayConst(name, ctx.getIntSort(), subArraySort);
        } else
            return null;
    }

    public static Object evalValue(Context ctx, Model model,
                                   TypeKind type, Expr expr) {
        if (type == TypeKind.INTEGER) {
            // INTEGER reads the constant's model value directly, while BOOLEAN and any unlisted
            // kind give null.
            IntNum intNum = (IntNum) model.getConstInterp(expr);
            int intValue = intNum.getInt();
            return intValue;
        } else if (type == TypeKind.BOOLEAN) {
            return null;
        } else if (type == TypeKind.ARRAY) {
            ArrayExpr array = (ArrayExpr) expr;
            return ArrayConstraints.evalArray(ctx, model, array);
        } else if (type == TypeKind.HASH) {
            ArrayExpr array = (ArrayExpr) expr;
            return ArrayConstraints.evalMap(ctx, model, array);
        }
        return null;
    }

    /**
     * Joins items with commas, formatting each int[] item through intArrayToString; for example,
     * {3, new int[]{1,2}} becomes 3,"12". A null or empty array gives an empty string.
     */
    public static String arrayToString(Object[] array) {
        if (null == array || array.length == 0)
            return "";
        StringBuffer stringBuffer = new StringBuffer();
        for (Object item : array) {
            if (item.getClass().isArray())
                stringBuffer.append(intArrayToString((int[]) item));
            else
                stringBuffer.append(item);
            stringBuffer.append(",");
        }
        // Removes the comma appended after the last item.
        stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
        return stringBuffer.toString();
    }

    /**
     * Concatenates the elements with no separator inside quotes, so {1,2,3} gives "123", and
     * {12,3} renders the same way.
     */
    public static String intArrayToString(int[] array) {
        if (null == array || array.length == 0)
            return "";
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\"");
        for (int i = 0; i < array.length; i++) {
            stringBuffer.append(array[i]);
        }
        stringBuffer.append("\"");
        return stringBuffer.toString();
    }

    /**
     * Writes key->"digits" for each entry, with ", " after every entry including the last; entry
     * order follows the map's key set.
     */
    public static String mapToString(Map map) {
        StringBuffer stringBuffer = new StringBuffer();
        Set keySet = map.keySet();
        for (Object key : keySet) {
            int intKey = (Integer) key;
            stringBuffer.append(intKey + "->");
            stringBuffer.append(intArrayToString((int[]) map.get(intKey)));
            stringBuffer.append(", ");
        }
        return stringBuffer.toString();
    }

    /**
     * int[] and Map values get the formats above, and any other object uses its toString.
     */
    public static String valueToString(Object object) {
        if (object.getClass().isArray()) {
            return intArrayToString((int[]) object);
        }
        if (object instanceof Map) {
            return mapToString((Map) object);
        }
        return object.toString();
    }
}
