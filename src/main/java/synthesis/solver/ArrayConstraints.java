/*
 * Builds Z3 boolean formulas that describe bounded, zero-terminated integer arrays stored as
 * Int→Int arrays, and reads arrays and tables back out of a model. Each relation over a symbolic
 * length is unrolled: the code enumerates every concrete length (and offset) up to bound, builds
 * element-by-element equalities for that case, and ORs the cases together. Any length outside the
 * enumerated range therefore makes the formula false. isWellFormed encodes the zero terminator,
 * and evalArray and evalMap rely on it when they stop at the first zero. matchesAt is shared by
 * containsArray, isIndexOf and findMatch, and equalsByType compares values of the sorts that
 * SolverUtils.mkVariable creates.
 */
package synthesis.solver;

import com.microsoft.z3.ArithExpr;
import com.microsoft.z3.ArrayExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.IntExpr;
import com.microsoft.z3.IntNum;
import com.microsoft.z3.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import synthesis.core.ParamSpec;
import synthesis.core.TypeKind;

public final class ArrayConstraints {

    /**
     * Upper limit shared by every unrolled encoding, with some loops inclusive of it and some
     * exclusive. It must be set before formulas are built, and raising it widens the accepted
     * lengths and quickly grows formula size; isOverwrite, for example, has three nested case
     * loops.
     */
    public static int bound = 6;

    // A zero-terminated array whose first zero sits at index length, with 0 <= length < bound.
    public static BoolExpr isWellFormed(Context ctx, ArrayExpr array, IntExpr length) {
        // First disjunct: the element just before the terminator is nonzero, and every index below
        // length within the unrolled range is nonzero, so the first zero sits exactly at length.
        BoolExpr condition1 = ctx.mkNot(
                ctx.mkEq(
                        ctx.mkSelect(array, ctx.mkAdd(length, ctx.mkInt(-1))),
                        ctx.mkInt(0)
                )
        );
        // Only indices 0..bound-1 are tied to length; because length < bound is also asserted,
        // that covers every position before the terminator.
        for (int i = 0; i < ArrayConstraints.bound; i++) {
            condition1 = ctx.mkAnd(condition1, ctx.mkImplies(ctx.mkLt(ctx.mkInt(i), length),
                    ctx.mkNot(ctx.mkEq(ctx.mkSelect(array, ctx.mkInt(i)), ctx.mkInt(0)))));
        }
        BoolExpr condition2 = ctx.mkEq(
                ctx.mkSelect(array, length),
                ctx.mkInt(0)
        );
        BoolExpr lengthCondition1 = ctx.mkAnd(condition1, condition2);
        // Second disjunct accepts the empty array, length 0 with array[0] == 0, with no condition
        // on index -1.
        BoolExpr lengthCondition2 = ctx.mkAnd(
                ctx.mkEq(
                        ctx.mkSelect(array, ctx.mkInt(0)),
                        ctx.mkInt(0)
                ),
                ctx.mkEq(length, ctx.mkInt(0))
        );
        BoolExpr lengthConditions = ctx.mkOr(lengthCondition1, lengthCondition2);
        // With bound 6, for example, the allowed lengths are 0..5, so at most five nonzero
        // elements precede the terminator.
        BoolExpr lengthPositive = ctx.mkGe(length, ctx.mkInt(0));
        BoolExpr lengthBound = ctx.mkLt(length, ctx.mkInt(ArrayConstraints.bound));
        BoolExpr result = ctx.mkAnd(lengthConditions, lengthPositive, lengthBound);
        return result;
    }

    // resArray holds the elements of array1 from index len1 (inclusive) up to index len2 (exclusive).
    public static BoolExpr isSubArray(Context ctx,
                                      ArrayExpr array1,
                                      IntExpr len1, IntExpr len2, ArrayExpr resArray) {
        // Starts from false so that any len1/len2 pair missing from the enumeration leaves the
        // formula unsatisfiable: len1 > len2, or either value outside 0..bound-1.
        BoolExpr res = ctx.mkFalse();
        for (int k1 = 0; k1 < ArrayConstraints.bound; k1++) {
            BoolExpr k1Cond = ctx.mkEq(len1, ctx.mkInt(k1));
            for (int k2 = k1; k2 < ArrayConstraints.bound; k2++) {
                BoolExpr k2Cond = ctx.mkEq(len2, ctx.mkInt(k2));
                BoolExpr condition = ctx.mkTrue();
                // For example, len1 = 1 and len2 = 3 give resArray[0] = array1[1] and resArray[1]
                // = array1[2]; resArray past len2 - len1 stays free.
                for (int i = k1; i < k2; i++) {
                    Expr elementInArray1 = ctx.mkSelect(array1, ctx.mkInt(i));
                    Expr elementInResArray = ctx.mkSelect(resArray, ctx.mkInt(i - k1));
                    condition = ctx.mkAnd(condition, ctx.mkEq(elementInArray1, elementInResArray));
                }
                BoolExpr combinedCondition = ctx.mkAnd(k1Cond, k2Cond, condition);
                res = ctx.mkOr(res, combinedCondition);
            }
        }
        return res;
    }

    // resArray is array (of the given length) with insertLength elements of insert written over it at offset.
    public static BoolExpr isOverwrite(Context ctx, ArrayExpr array, IntExpr length, IntExpr offset,
                                       ArrayExpr insert, IntExpr insertLength, ArrayExpr resArray) {
        // Enumerates length n in 0..bound, offset start in 0..n, and count with start + count <=
        // bound; any combination outside this grid is false.
        BoolExpr res = ctx.mkFalse();
        for (int n = 0; n <= ArrayConstraints.bound; n++) {
            BoolExpr lengthCond = ctx.mkEq(length, ctx.mkInt(n));
            for (int start = 0; start <= n; start++) {
                BoolExpr offsetCond = ctx.mkEq(offset, ctx.mkInt(start));
                // count may run past n - start, so the written window can extend the result beyond
                // the original length.
                for (int count = 0; count + start <= ArrayConstraints.bound; count++) {
                    BoolExpr countCond = ctx.mkEq(insertLength, ctx.mkInt(count));
                    BoolExpr condition = ctx.mkTrue();
                    // Three segments: the untouched prefix, the inserted window and the untouched
                    // tail. For example, n = 4, start = 1, count = 2 give res[0]=array[0],
                    // res[1]=insert[0], res[2]=insert[1], res[3]=array[3].
                    for (int i = 0; i < start; i++) {
                        Expr element = ctx.mkSelect(array, ctx.mkInt(i));
                        Expr elementInResArray = ctx.mkSelect(resArray, ctx.mkInt(i));
                        condition = ctx.mkAnd(condition, ctx.mkEq(element, elementInResArray));
                    }
                    for (int i = start; i < start + count; i++) {
                        Expr element = ctx.mkSelect(insert, ctx.mkInt(i - start));
                        Expr elementInResArray = ctx.mkSelect(resArray, ctx.mkInt(i));
                        condition = ctx.mkAnd(condition, ctx.mkEq(element, elementInResArray));
                    }
                    // When start + count >= n this loop adds nothing, so no original elements
                    // follow the window.
                    for (int i = start + count; i < n; i++) {
                        Expr element = ctx.mkSelect(array, ctx.mkInt(i));
                        Expr elementInResArray = ctx.mkSelect(resArray, ctx.mkInt(i));
                        condition = ctx.mkAnd(condition, ctx.mkEq(element, elementInResArray));
                    }
                    BoolExpr combinedCondition = ctx.mkAnd(lengthCond, offsetCond, countCond, condition);
                    res = ctx.mkOr(res, combinedCondition);
                }
            }
        }
        return res;
    }

    // array (of the given length) contains pattern (of patternLength elements) somewhere.
    public static BoolExpr containsArray(Context ctx, ArrayExpr array, IntExpr length,
                                         ArrayExpr pattern, IntExpr patternLength) {
        // n and m both start at 1, so an empty array or an empty pattern never satisfies this.
        BoolExpr res = ctx.mkFalse();
        for (int n = 1; n <= ArrayConstraints.bound; n++) {
            BoolExpr lengthCond = ctx.mkEq(length, ctx.mkInt(n));
            for (int m = 1; m <= n; m++) {
                BoolExpr patternLengthCond = ctx.mkEq(patternLength, ctx.mkInt(m));
                BoolExpr found = ctx.mkFalse();
                // Tries every start from 0 to n - m; for example, n = 3 and m = 2 try starts 0 and
                // 1.
                for (int start = 0; start <= n - m; start++) {
                    BoolExpr match = matchesAt(ctx, array, start, pattern, m);
                    found = ctx.mkOr(found, match);
                }
                BoolExpr combinedCondition = ctx.mkAnd(lengthCond, patternLengthCond, found);
                res = ctx.mkOr(res, combinedCondition);
            }
        }
        return res;
    }

    // resArray is array1 (len1 elements) followed by array2 (len2 elements).
    public static BoolExpr isConcat(Context ctx, ArrayExpr array1, IntExpr len1,
                                    ArrayExpr array2, IntExpr len2, ArrayExpr resArray) {
        BoolExpr res = ctx.mkFalse();
        // Both lengths run over 0..bound inclusive, so result indices up to 2*bound can be
        // constrained; positions past n1 + n2 stay free.
        for (int n1 = 0; n1 <= ArrayConstraints.bound; n1++) {
            BoolExpr len1Cond = ctx.mkEq(len1, ctx.mkInt(n1));
            for (int n2 = 0; n2 <= ArrayConstraints.bound; n2++) {
                BoolExpr len2Cond = ctx.mkEq(len2, ctx.mkInt(n2));
                BoolExpr condition = ctx.mkTrue();
                for (int i = 0; i < n1; i++) {
                    Expr elementInArray1 = ctx.mkSelect(array1, ctx.mkInt(i));
                    Expr elementInResArray = ctx.mkSelect(resArray, ctx.mkInt(i));
                    condition = ctx.mkAnd(condition, ctx.mkEq(elementInArray1, elementInResArray));
                }
                for (int i = 0; i < n2; i++) {
                    Expr elementInArray2 = ctx.mkSelect(array2, ctx.mkInt(i));
                    // array2's elements are shifted by n1; for example, n1 = 2 and n2 = 1 give
                    // res[2] = array2[0].
                    Expr elementInResArray = ctx.mkSelect(resArray, ctx.mkInt(n1 + i));
                    condition = ctx.mkAnd(condition, ctx.mkEq(elementInArray2, elementInResArray));
                }
                BoolExpr combinedCondition = ctx.mkAnd(len1Cond, len2Cond, condition);
                res = ctx.mkOr(res, combinedCondition);
            }
        }
        return res;
    }

    // The first length elements of array and resArray are equal.
    public static BoolExpr isPrefixCopy(Context ctx, ArrayExpr array, IntExpr length, ArrayExpr resArray) {
        BoolExpr res = ctx.mkFalse();
        // Length 0 is satisfied by any resArray, and a length outside 0..bound makes the whole
        // formula false.
        for (int n = 0; n <= ArrayConstraints.bound; n++) {
            BoolExpr lengthCond = ctx.mkEq(length, ctx.mkInt(n));
            BoolExpr condition = ctx.mkTrue();
            for (int i = 0; i < n; i++) {
                Expr element = ctx.mkSelect(array, ctx.mkInt(i));
                Expr elementInResArray = ctx.mkSelect(resArray, ctx.mkInt(i));
                condition = ctx.mkAnd(condition, ctx.mkEq(element, elementInResArray));
            }
            BoolExpr combinedCondition = ctx.mkAnd(lengthCond, condition);
            res = ctx.mkOr(res, combinedCondition);
        }
        return res;
    }

    // sum equals the sum of the first length elements of array.
    public static BoolExpr isSum(Context ctx, ArrayExpr array, IntExpr length, IntExpr sum) {
        BoolExpr res = ctx.mkFalse();
        for (int n = 0; n <= ArrayConstraints.bound; n++) {
            BoolExpr lengthCond = ctx.mkEq(length, ctx.mkInt(n));
            // Builds a separate sum expression per case: n = 3 asserts sum =
            // array[0]+array[1]+array[2], and n = 0 asserts sum = 0.
            ArithExpr total = ctx.mkInt(0);
            for (int i = 0; i < n; i++) {
                // The cast requires Int elements, as the ARRAY sort from mkVariable provides.
                IntExpr element = (IntExpr) ctx.mkSelect(array, ctx.mkInt(i));
                total = ctx.mkAdd(total, element);
            }
            BoolExpr combinedCondition = ctx.mkAnd(lengthCond, ctx.mkEq(total, sum));
            res = ctx.mkOr(res, combinedCondition);
        }
        return res;
    }

    // index is the first position of pattern in array, or -1 when it does not occur.
    public static BoolExpr isIndexOf(Context ctx, ArrayExpr array, IntExpr length,
                                     ArrayExpr pattern, IntExpr patternLength, IntExpr index) {
        BoolExpr res = ctx.mkFalse();
        // As in containsArray, lengths start at 1, so an empty array or pattern yields false
        // rather than index -1.
        for (int n = 1; n <= ArrayConstraints.bound; n++) {
            BoolExpr lengthCond = ctx.mkEq(length, ctx.mkInt(n));
            for (int m = 1; m <= n; m++) {
                BoolExpr patternLengthCond = ctx.mkEq(patternLength, ctx.mkInt(m));
                // Searches starts 0..n-m; for example, n = 4 and m = 2 check starts 0, 1 and 2,
                // and set index to -1 if none match.
                BoolExpr found = findMatch(ctx, array, pattern, m, 0, n - m, index);
                BoolExpr combinedCondition = ctx.mkAnd(lengthCond, patternLengthCond, found);
                res = ctx.mkOr(res, combinedCondition);
            }
        }
        return res;
    }

    /**
     * Builds a nested if-then-else from start i up to the last start, so the earliest matching
     * position wins. The parameter lengthOfArray1 carries that last start, n - m as isIndexOf
     * passes it, and recursion depth equals the number of candidate starts.
     */
    private static BoolExpr findMatch(Context ctx, ArrayExpr array1,
                                      ArrayExpr array2, int lengthOfArray2,
                                      int i, int lengthOfArray1, IntExpr index) {
        // Past the last start no match remains, so index is fixed to -1.
        if (i > lengthOfArray1)
            return ctx.mkEq(index, ctx.mkInt(-1));
        return (BoolExpr) ctx.mkITE(matchesAt(ctx, array1, i, array2, lengthOfArray2),
                ctx.mkEq(index, ctx.mkInt(i)),
                findMatch(ctx, array1, array2, lengthOfArray2, i + 1, lengthOfArray1, index));
    }

    /**
     * Asserts zeros at every index from i through bound inclusive; any i above bound yields true.
     */
    public static BoolExpr isZeroFrom(Context ctx, ArrayExpr array, int i) {
        BoolExpr result = ctx.mkTrue();
        for (int j = i; j <= ArrayConstraints.bound; j++) {
            result = ctx.mkAnd(result,
                    ctx.mkEq(ctx.mkSelect(array, ctx.mkInt(j)),
                            ctx.mkInt(0)));
        }
        return result;
    }

    /**
     * Disjunction over i in 0..bound: the i = 0 case accepts length <= 0, so negative lengths
     * count as empty, and the other cases need length == i. Each case zeroes indices i through
     * bound+1 but leaves indices below i unconstrained; length 3, for example, asserts
     * array[3..bound+1] = 0.
     */
    public static BoolExpr isValidLength(Context ctx, ArrayExpr array, ArithExpr length) {
        BoolExpr result = ctx.mkFalse();
        for (int i = 0; i <= ArrayConstraints.bound; i++) {
            BoolExpr condition = i == 0 ? ctx.mkLe(length, ctx.mkInt(0)) : ctx.mkEq(length, ctx.mkInt(i));
            BoolExpr condition1 = ctx.mkTrue();
            for (int k = i; k <= ArrayConstraints.bound + 1; k++) {
                condition1 = ctx.mkAnd(condition1,
                        ctx.mkEq(ctx.mkSelect(array, ctx.mkInt(k)),
                                ctx.mkInt(0)));
            }
            condition = ctx.mkAnd(condition, condition1);
            result = ctx.mkOr(result, condition);
        }
        return result;
    }

    public static BoolExpr isValidArray(Context ctx, ArrayExpr array) {
        BoolExpr result = ctx.mkFalse();
        // Each case puts i nonzero elements before zeros at indices up to bound, for i below
        // bound/2; with bound 6 that allows lengths 0, 1 and 2.
        for (int i = 0; i < ArrayConstraints.bound / 2; i++) {
            BoolExpr newOr = ctx.mkTrue();
            for (int k = 0; k <= ArrayConstraints.bound; k++) {
                if (k < i) {
                    newOr = ctx.mkAnd(newOr,
                            ctx.mkNot(ctx.mkEq(ctx.mkSelect(array, ctx.mkInt(k)),
                                    ctx.mkInt(0))));
                } else {
                    newOr = ctx.mkAnd(newOr,
                            ctx.mkEq(ctx.mkSelect(array, ctx.mkInt(k)),
                                    ctx.mkInt(0)));
                }
            }
            result = ctx.mkOr(result, newOr);
        }
        // Limits every element at indices 0..bound to 0..9, so the nonzero prefix holds values
        // 1..9.
        for (int i = 0; i <= ArrayConstraints.bound; i++) {
            BoolExpr andNewOr = ctx.mkAnd(
                    ctx.mkGe((IntExpr) ctx.mkSelect(array, ctx.mkInt(i)),
                            ctx.mkInt(0)),
                    ctx.mkLt((IntExpr) ctx.mkSelect(array, ctx.mkInt(i)),
                            ctx.mkInt(10))
            );
            result = ctx.mkAnd(result, andNewOr);
        }
        return result;
    }

    /**
     * Holds when array2 equals array1 with one element replaced or one element deleted; both
     * arrays must be well formed, and array1 is never shorter. The length constants get fresh
     * names, so separate calls never share them.
     */
    public static BoolExpr isOneEditAway(Context ctx, ArrayExpr array1, ArrayExpr array2) {
        IntExpr lengthOfArray1 = ctx.mkIntConst(SolverUtils.freshName());
        IntExpr lengthOfArray2 = ctx.mkIntConst(SolverUtils.freshName());
        BoolExpr array1WellFormed = ArrayConstraints.isWellFormed(ctx, array1, lengthOfArray1);
        BoolExpr array2WellFormed = ArrayConstraints.isWellFormed(ctx, array2, lengthOfArray2);
        BoolExpr lengthCondition =
                ctx.mkOr(
                        ctx.mkEq(lengthOfArray1, lengthOfArray2),
                        ctx.mkEq(lengthOfArray1,
                                ctx.mkAdd(lengthOfArray2, ctx.mkInt(1)))
                );
        BoolExpr result = ctx.mkAnd(array1WellFormed, array2WellFormed, lengthCondition);
        BoolExpr childResult = ctx.mkFalse();
        // Replacement: both lengths equal i, for i from 1 up to below bound/2, and exactly
        // position j differs, so identical arrays never satisfy this case.
        for (int i = 1; i < ArrayConstraints.bound / 2; i++) {
            //Replace
            BoolExpr len1 = ctx.mkEq(lengthOfArray1, ctx.mkInt(i));
            BoolExpr len2 = ctx.mkEq(lengthOfArray2, ctx.mkInt(i));
            for (int j = 0; j < i; j++) {
                BoolExpr innerChild = ctx.mkTrue();
                for (int k = 0; k < i; k++) {
                    Expr indA = ctx.mkSelect(array1, ctx.mkInt(k));
                    Expr indB = ctx.mkSelect(array2, ctx.mkInt(k));
                    if (k != j)
                        innerChild = ctx.mkAnd(innerChild, ctx.mkEq(indA, indB));
                    else
                        innerChild = ctx.mkAnd(innerChild, ctx.mkNot(ctx.mkEq(indA, indB)));
                }
                BoolExpr replaceChild = ctx.mkAnd(len1, len2, innerChild);
                childResult = ctx.mkOr(childResult, replaceChild);
            }
        }
        // Deletion: array1 has length i and array2 has length i-1. array1[j] is skipped, earlier
        // elements align directly and later ones shift left by one; i = 2, j = 0 gives array1[1] =
        // array2[0].
        for (int i = 1; i < ArrayConstraints.bound / 2; i++) {
            //Deleting
            BoolExpr len1 = ctx.mkEq(lengthOfArray1, ctx.mkInt(i));
            BoolExpr len2 = ctx.mkEq(lengthOfArray2, ctx.mkInt(i - 1));
            for (int j = 0; j < i; j++) {
                BoolExpr innerChild = ctx.mkTrue();
                for (int k = 0; k < i; k++) {
                    Expr indA = ctx.mkSelect(array1, ctx.mkInt(k));
                    // Stays null only at k == j, the deleted position, which adds no conjunct.
                    BoolExpr comparison = null;
                    if (k < j) {
                        Expr indB = ctx.mkSelect(array2, ctx.mkInt(k));
                        comparison = ctx.mkEq(indA, indB);
                    } else if (k > j) {
                        Expr indB = ctx.mkSelect(array2, ctx.mkInt(k - 1));
                        comparison = ctx.mkEq(indA, indB);
                    }
                    if (null != comparison)
                        innerChild = ctx.mkAnd(innerChild, comparison);
                }
                BoolExpr deleteChild = ctx.mkAnd(len1, len2, innerChild);
                childResult = ctx.mkOr(childResult, deleteChild);
            }
        }
        // Because every disjunct fixes array1's length to 1..bound/2-1, the result also holds only
        // for those lengths.
        result = ctx.mkAnd(result, childResult);
        return result;
    }

    /**
     * Reads a table into a raw Map from each row index 0..bound-1 to that row's nonzero prefix.
     * Model completion (true) gives even unconstrained entries a numeral, so the IntNum casts
     * apply.
     */
    public static Map evalMap(Context ctx,
                              Model model,
                              ArrayExpr table) {
        Map map = new HashMap();
        for (int i = 0; i < ArrayConstraints.bound; i++) {
            ArrayExpr row = (ArrayExpr) model.eval(ctx.mkSelect(table, ctx.mkInt(i)), true);
            List<Integer> list = new ArrayList<Integer>();
            for (int j = 0; j < ArrayConstraints.bound; j++) {
                IntNum value = (IntNum) model.eval(ctx.mkSelect(row, ctx.mkInt(j)), true);
                int intValue = value.getInt();
                // A zero ends the row, and so does reading bound entries; for example, a row 4, 7,
                // 0, ... becomes {4, 7}.
                if (intValue == 0)
                    break;
                list.add(intValue);
            }
            int[] array = new int[list.size()];
            for (int m = 0; m < array.length; m++)
                array[m] = list.get(m);
            map.put(i, array);
        }
        return map;
    }

    /**
     * Reads from index 0 upward until the model yields 0, with no upper index. It ends only if the
     * model has a zero somewhere, such as the terminator that isWellFormed asserts.
     */
    public static int[] evalArray(Context ctx, Model model, ArrayExpr array) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; ; i++) {
            IntNum value = (IntNum) model.eval(ctx.mkSelect(array, ctx.mkInt(i)), true);
            int intValue = value.getInt();
            if (intValue == 0)
                break;
            list.add(intValue);
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = list.get(i);
        return result;
    }

    /**
     * True when array1[i + j] = array2[j] for every j below lengthOfArray2; a length of 0 gives
     * true.
     */
    private static BoolExpr matchesAt(Context ctx, ArrayExpr array1, int i, ArrayExpr array2, int lengthOfArray2) {
        BoolExpr result = ctx.mkTrue();
        for (int j = 0; j < lengthOfArray2; j++) {
            Expr indA = ctx.mkSelect(array1, ctx.mkInt(i + j));
            Expr indB = ctx.mkSelect(array2, ctx.mkInt(j));
            result = ctx.mkAnd(result, ctx.mkEq(indA, indB));
        }
        return result;
    }

    public static BoolExpr equalsByType(Context ctx, ParamSpec type, Expr expr1, Expr expr2) {
        // A null spec adds no constraint.
        if (null == type)
            return ctx.mkBool(true);
        // Arrays are compared only at indices 0..bound-1.
        if (type.type == (TypeKind.ARRAY)) {
            ArrayExpr arrayExpr1 = (ArrayExpr) expr1;
            ArrayExpr arrayExpr2 = (ArrayExpr) expr2;
            BoolExpr result = ctx.mkTrue();
            for (int i = 0; i < ArrayConstraints.bound; i++) {
                IntNum index = ctx.mkInt(i);
                BoolExpr temp = ctx.mkEq(ctx.mkSelect(arrayExpr1, index),
                        ctx.mkSelect(arrayExpr2, index));
                result = ctx.mkAnd(result, temp);
            }
            return result;
        } else if (type.type == (TypeKind.HASH)) {
            ArrayExpr table1 = (ArrayExpr) expr1;
            ArrayExpr table2 = (ArrayExpr) expr2;
            BoolExpr result = ctx.mkTrue();
            for (int i = 0; i < ArrayConstraints.bound; i++) {
                ArrayExpr row1 = (ArrayExpr) ctx.mkSelect(table1, ctx.mkInt(i));
                ArrayExpr row2 = (ArrayExpr) ctx.mkSelect(table2, ctx.mkInt(i));
                for (int j = 0; j < ArrayConstraints.bound; j++) {
                    IntNum index = ctx.mkInt(j);
                    BoolExpr temp = ctx.mkEq(ctx.mkSelect(row1, index),
                            ctx.mkSelect(row2, index));
                    result = ctx.mkAnd(result, temp);
                }
            }
            return result;
        } else
            return ctx.mkEq(expr1, expr2);
    }
}
