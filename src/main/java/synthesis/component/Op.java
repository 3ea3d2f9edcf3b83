package synthesis.component;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import synthesis.core.ParamSpec;
import synthesis.core.Z3Context;
import synthesis.solver.SolverUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the synthesis components, whose semantics are encoded as Z3 constraints.
 */
public abstract class Op {

  int opType;

  List inputs = new ArrayList();

  List vars = new ArrayList();

  BoolExpr spec;

  /**
   * Read once when each operator is constructed, so Z3Context.context must be set before any
   * operator is created.
   */
  Context ctx = Z3Context.context;

  /**
   * Shared by all operator types; constructors increment it and encode reads it for variable
   * names.
   */
  static int count = 0;

  /**
   * Creates one fresh solver variable per parameter of the operator.
   */
  public void encode() {
    // Appends to vars on every call, while subclasses read vars from index 0, so encode must run
    // once per instance.
    for (int i = 0; i < inputs.size(); i++) {
      String suffix = "var_" + count + "_" + i;
      ParamSpec param = (ParamSpec) inputs.get(i);
      vars.add(SolverUtils.mkVariable(param.type, ctx, suffix));
    }
  }

  /**
   * Returns the type of the operator.
   */
  public final int getOpType() {
    return opType;
  }

  /**
   * Returns the parameter specifications of the operator.
   */
  public final List getInputs() {
    return inputs;
  }

  /**
   * Returns the input/output variables of the operator.
   */
  public final List getVars() {
    return vars;
  }

  /**
   * Returns the SMT specification of the operator.
   */
  public final BoolExpr getSpec() {
    return spec;
  }

  public abstract String format(String[] p);

  /**
   * Returns a short name for the operator.
   */
  public String toString() {
    // Drops the 26-character prefix "class synthesis.component.", leaving the simple class name.
    return this.getClass().toString().substring(26);
  }

}
