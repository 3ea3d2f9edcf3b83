/*
 * Tests DataDependency.synthesizeProgram on two int inputs with a single Add component. The oracle
 * is an Operation that records every argument array it is asked about. One case expects null
 * because no program fits. The other expects the synthesizer to ask the oracle beyond the starting
 * example and to settle on adding the first input to itself.
 */
package synthesis.datadependency;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import synthesis.component.Add;
import synthesis.component.Op;
import synthesis.core.IoExample;
import synthesis.core.Operation;
import synthesis.core.ParamSpec;
import synthesis.program.Node;

public class DataDependencyTest {

	private static final List<ParamSpec> INPUTS = Arrays.asList(ParamSpec.intType(), ParamSpec.intType());

	// an oracle that remembers what it was asked
	private static final class Oracle extends Operation {
		/**
		 * Argument arrays in the order apply received them. A size above one shows that the
		 * synthesizer asked about inputs beyond the starting example.
		 */
		final List<Object[]> asked = new ArrayList<Object[]>();
		final boolean multiply;

		Oracle(boolean multiply) {
			this.multiply = multiply;
		}

		@Override
		public IoExample apply(Object[] args) {
			asked.add(args);
			int x = (Integer) args[0];
			int y = (Integer) args[1];
			// With multiply false, the answer ignores y, so only programs built from x alone keep
			// fitting once x and y differ.
			return new IoExample(args, multiply ? x * y : x + x);
		}
	}

	// DataDependenceSynthesisTest2: x * y from one Add has no program
	@Test
	public void multiplyFromAddHasNoSolution() {
		Oracle oracle = new Oracle(true);
		assertNull(DataDependency.synthesizeProgram(INPUTS, ParamSpec.intType(), Arrays.<Op>asList(new Add()), oracle,
				Arrays.<Object[]>asList(new Object[] {1, 3})));
	}

	// from (1, 1) every addition fits; the oracle's answer on a distinguishing input leaves x + x
	@Test
	public void distinguishingInputDecides() {
		Oracle oracle = new Oracle(false);
		Node[] nodes = DataDependency.synthesizeProgram(INPUTS, ParamSpec.intType(), Arrays.<Op>asList(new Add()), oracle,
				Arrays.<Object[]>asList(new Object[] {1, 1}));
		assertTrue(oracle.asked.size() > 1);
		// The last node is the output, and its first child is the Add. Children {0, 0} mean both
		// operands are the first input.
		assertArrayEquals(new Integer[] {0, 0}, nodes[nodes[nodes.length - 1].children[0]].children);
	}
}
