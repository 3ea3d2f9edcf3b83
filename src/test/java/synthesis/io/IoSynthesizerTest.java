/*
 * Tests IoSynthesizer with two array inputs, an int result, one IndexOf component and
 * IndexOfOperation as the oracle. The node the output points to must be IndexOf applied to input 0
 * and input 1 in that order.
 */
package synthesis.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import synthesis.component.IndexOf;
import synthesis.component.Op;
import synthesis.core.ParamSpec;
import synthesis.program.Node;

public class IoSynthesizerTest {

	// IOSynthesisTest: indexof from the oracle IndexOfOperation
	@Test
	public void findsIndexOf() {
		Node[] nodes = IoSynthesizer.synthesize(Arrays.asList(ParamSpec.arrayType(), ParamSpec.arrayType()), ParamSpec.intType(),
				Arrays.<Op>asList(new IndexOf()), new IndexOfOperation());
		Node root = nodes[nodes[nodes.length - 1].children[0]];
		assertEquals(IndexOf.class, root.op.getClass());
		assertArrayEquals(new Integer[] {0, 1}, root.children);
	}
}
