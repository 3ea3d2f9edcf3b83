package synthesis.datadependency.state;

import java.util.List;

import synthesis.state.CallTrace;
import synthesis.state.ProgramBuilder;

public final class DataDependencySynthesizer {

	public static void synthesize(ProgramBuilder builder, List<StatePair> pairs, List<CallTrace> ios) {
		throw new UnsupportedOperationException("Class synthesis from call traces");
	}
}
