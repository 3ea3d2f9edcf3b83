/*
 * Stand-in for util.LblTree of the RTED tree-edit-distance library (not served
 * by any package registry): a labelled ordered tree read from bracket notation
 * {label{child}{child}}. Only the members this project calls.
 */
package util;

import java.util.ArrayList;
import java.util.List;

public class LblTree {
	public final String label;
	public final List<LblTree> children = new ArrayList<LblTree>();

	LblTree(String label) {
		this.label = label;
	}

	/* Parses bracket notation; text without braces is a single node of that label. */
	public static LblTree fromString(String s) {
		int[] pos = { s.indexOf('{') };
		return pos[0] < 0 ? new LblTree(s.trim()) : parse(s, pos);
	}

	private static LblTree parse(String s, int[] pos) {
		int start = ++pos[0];
		while (pos[0] < s.length() && s.charAt(pos[0]) != '{' && s.charAt(pos[0]) != '}') {
			pos[0]++;
		}
		LblTree node = new LblTree(s.substring(start, pos[0]));
		while (pos[0] < s.length() && s.charAt(pos[0]) == '{') {
			node.children.add(parse(s, pos));
		}
		pos[0]++; // closing brace
		return node;
	}

	public int getNodeCount() {
		int count = 1;
		for (LblTree child : children) {
			count += child.getNodeCount();
		}
		return count;
	}
}
