package synthesis.core;

import com.microsoft.z3.Context;

import synthesis.solver.SolverUtils;

public final class Z3Context {

	// the one context every Op shares
	public static Context context = SolverUtils.createContext();
}
