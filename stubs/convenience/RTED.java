/*
 * Stand-in for convenience.RTED of the RTED tree-edit-distance library (not
 * served by any package registry): the unit-cost ordered tree edit distance
 * (insert, delete and rename cost 1 each), computed with Zhang and Shasha's
 * algorithm over trees in bracket notation.
 */
package convenience;

import java.util.ArrayList;
import java.util.List;

import util.LblTree;

public class RTED {

	public static double computeDistance(String tree1, String tree2) {
		Postorder a = new Postorder(LblTree.fromString(tree1));
		Postorder b = new Postorder(LblTree.fromString(tree2));
		int n = a.labels.size(), m = b.labels.size();
		int[][] td = new int[n + 1][m + 1];
		for (int i : a.keyRoots()) {
			for (int j : b.keyRoots()) {
				forestDistance(a, b, i, j, td);
			}
		}
		return td[n][m];
	}

	private static void forestDistance(Postorder a, Postorder b, int i, int j, int[][] td) {
		int li = a.leftmost.get(i - 1), lj = b.leftmost.get(j - 1);
		int[][] fd = new int[i - li + 2][j - lj + 2];
		for (int x = 1; x <= i - li + 1; x++) {
			fd[x][0] = x;
		}
		for (int y = 1; y <= j - lj + 1; y++) {
			fd[0][y] = y;
		}
		for (int x = li; x <= i; x++) {
			for (int y = lj; y <= j; y++) {
				int fx = x - li + 1, fy = y - lj + 1;
				int del = fd[fx - 1][fy] + 1, ins = fd[fx][fy - 1] + 1;
				if (a.leftmost.get(x - 1) == li && b.leftmost.get(y - 1) == lj) {
					int rename = a.labels.get(x - 1).equals(b.labels.get(y - 1)) ? 0 : 1;
					fd[fx][fy] = Math.min(Math.min(del, ins), fd[fx - 1][fy - 1] + rename);
					td[x][y] = fd[fx][fy];
				} else {
					int px = a.leftmost.get(x - 1) - li, py = b.leftmost.get(y - 1) - lj;
					fd[fx][fy] = Math.min(Math.min(del, ins), fd[px][py] + td[x][y]);
				}
			}
		}
	}

	/* The nodes of a tree in postorder: labels and leftmost leaf descendants (1-based). */
	private static class Postorder {
		final List<String> labels = new ArrayList<String>();
		final List<Integer> leftmost = new ArrayList<Integer>();

		Postorder(LblTree root) {
			visit(root);
		}

		private int visit(LblTree node) {
			int first = -1;
			for (LblTree child : node.children) {
				int l = visit(child);
				if (first < 0) {
					first = l;
				}
			}
			labels.add(node.label);
			leftmost.add(first < 0 ? labels.size() : first);
			return leftmost.get(leftmost.size() - 1);
		}

		List<Integer> keyRoots() {
			List<Integer> roots = new ArrayList<Integer>();
			for (int k = 1; k <= labels.size(); k++) {
				boolean keyRoot = true;
				for (int later = k + 1; later <= labels.size(); later++) {
					if (leftmost.get(later - 1).equals(leftmost.get(k - 1))) {
						keyRoot = false;
					}
				}
				if (keyRoot) {
					roots.add(k);
				}
			}
			return roots;
		}
	}
}
