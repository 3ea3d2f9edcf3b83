package synthesis.io;

import java.util.List;

import synthesis.component.Op;
import synthesis.core.Operation;
import synthesis.core.ParamSpec;

public final class IoSynthesizer {

	public static void synthesize(List<ParamSpec> inputs, ParamSpec output, List<Op> ops, Operation oracle) {
		throw new UnsupportedOperationException("Oracle-guided synthesis");
	}
}
