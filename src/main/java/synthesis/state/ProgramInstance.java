/*
 * Ordered steps for one trace of a program; runSteps runs them in the order the calls were
 * recorded.
 */
package synthesis.state;

import java.util.ArrayList;
import java.util.List;

public final class ProgramInstance {
	
	public Program program = null;
	
	/**
	 * All executed steps of this program
	 */
	public List<Step> steps = new ArrayList<Step>();
	
	public ProgramInstance(Program program) {
		this.program = program;
	}
	
	public final void runSteps() {
		for (Step step : steps) {
			step.run();
		}
	}

}
