/*
 * Tests the program-level ProgramBuilder. From a Specification and an ExampleSet it either returns
 * nodes ending in an output node, throws NoProgramException, or reports through
 * getDistinguishingInput whether fitting programs can disagree. eval interprets the nodes so that
 * a found program can be checked on inputs outside its examples.
 */
package synthesis.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import synthesis.component.Add;
import synthesis.component.HashGetOp;
import synthesis.component.Length;
import synthesis.component.Op;
import synthesis.component.OpKind;
import synthesis.component.SubOp;
import synthesis.core.IoExample;

public class ProgramBuilderTest {

	private static ExampleSet examples(int[][] rows) {
		List<IoExample> list = new ArrayList<IoExample>();
		for (int[] row : rows) {
			// Each row is x1, x2 and then the expected result.
			list.add(new IoExample(new int[] {row[0], row[1]}, row[2]));
		}
		return new ExampleSet(Arrays.asList("x1", "x2"), list);
	}

	// the value of node i of the program on inputs x
	private static int eval(Node[] nodes, int i, int[] x) {
		Node n = nodes[i];
		if (n.kind == NodeKind.INPUT) {
			// For an input node, children[0] is the index of the input, not of a node.
			return x[n.children[0]];
		}
		if (n.kind == NodeKind.OUTPUT) {
			return eval(nodes, n.children[0], x);
		}
		int a = eval(nodes, n.children[0], x);
		int b = eval(nodes, n.children[1], x);
		// The components here are only Add and SubOp, so anything that is not SUB is evaluated as
		// addition.
		return n.op.getOpType() == OpKind.SUB ? a - b : a + b;
	}

	@Test
	public void findsSumOfInputs() {
		List<Op> ops = Arrays.<Op>asList(new Add(), new SubOp());
		Node[] nodes = new ProgramBuilder(new Specification(ops), examples(new int[][] {{1, 2, 3}, {5, 7, 12}, {4, -1, 3}})).getNodes();
		assertEquals(NodeKind.OUTPUT, nodes[nodes.length - 1].kind);
		assertEquals(12, eval(nodes, nodes.length - 1, new int[] {5, 7}));
		// (10, 20) lies outside the examples, so 30 confirms x1 + x2 itself rather than a program
		// that only happens to fit the three rows.
		assertEquals(30, eval(nodes, nodes.length - 1, new int[] {10, 20}));
	}

	@Test(expected = NoProgramException.class)
	public void reportsNoProgram() {
		List<Op> ops = Arrays.<Op>asList(new Add());
		// The sums are x1+x1 giving 4 and 8, x1+x2 giving 5 and 9, and x2+x2 giving 6 and 10. None
		// of them gives both 6 and 20.
		new ProgramBuilder(new Specification(ops), examples(new int[][] {{2, 3, 6}, {4, 5, 20}})).getNodes();
	}

	// length(hash.get(h, k)) is the only program, so no input sets two copies of it apart
	@Test
	public void lengthOfHashRowHasNoDistinguishingInput() {
		Map<Integer, int[]> h = new HashMap<Integer, int[]>();
		h.put(0, new int[] {4, 5});
		List<Op> ops = Arrays.<Op>asList(new HashGetOp(), new Length());
		ExampleSet set = new ExampleSet(Arrays.asList("h", "k"), Arrays.asList(new IoExample(new Object[] {h, 0}, 2)));
		assertNull(new ProgramBuilder(new Specification(ops), set).getDistinguishingInput());
	}
}
