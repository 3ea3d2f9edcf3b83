package formula;

import convenience.RTED;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import cluster.Cluster;
import util.LblTree;

/**
 * This class implements the main interface for formula-style similarity
 * computation 
 */
public class FormulaSimilarity {
	private HSSFWorkbook workbook;
	private String body = "";

	/**
	 * The constructor
	 * 
	 * @param workbook
	 */
	public FormulaSimilarity(HSSFWorkbook workbook) {
		this.workbook = workbook;

	}
	/**
	 * This method takes two array of formula-related information and returns the distance between the 
	 * two formula. Here we use the product of two normalized tree edit distances to compute the formula style. 
	 * 
	 * @param info1 - the formula-realted information from the first cell
	 * @param info2 - the formula-realted information from the second cell
	 * @return the distance of two formulas
	 */
	public double distance(String info1[], String info2[]) {
		// Extract formula-related information from the arrays
		String cellReference1 = info1[0];
		String cellReference2 = info2[0];
		String formula1 = info1[1];
		String formula2 = info2[1];
		String tree1 = info1[3];
		String tree2 = info2[3];
		LblTree t1 = LblTree.fromString(tree1);
		LblTree t2 = LblTree.fromString(tree2);
		// Both trees are scaled by their combined node count, so trees of 3 and 5 nodes at edit
		// distance 4 give 0.5.
		double maxDist = t1.getNodeCount() + t2.getNodeCount();
		// Compute the tree edit distance
		double treeDistance = RTED.computeDistance(tree1, tree2)/maxDist;
		
		// Construct the internal tree representation using a PTG list
		FormulaTreeBuilder treeBuilder = new FormulaTreeBuilder(formula1, cellReference1, this.workbook);
		// body is an instance field that serialize appends to, so it is cleared before each
		// formula; otherwise the second tree string would start with the first.
		body = "";
		Cluster treeIntern = treeBuilder.build();

		// build returns null when the formula cannot be turned into a tree; body then stays empty
		// and the tree is read from an empty string.
		if (treeIntern != null) {
			// serialize the input formula
			this.serialize(treeIntern);
		}
		// Construct a tree from the serialized formula representation
		tree1 = body.replace(":"," to ");
		t1 = LblTree.fromString(tree1);
		body = "";
		treeBuilder = new FormulaTreeBuilder(formula2, cellReference2, this.workbook);
		treeIntern = treeBuilder.build();

		if (treeIntern != null) {
			this.serialize(treeIntern);
		}
		tree2 = body.replace(":"," to ");
		t2 = LblTree.fromString(tree2);
		maxDist = t1.getNodeCount() + t2.getNodeCount();
		// compute the tree edit distance for the serialized data and normalize
		double normalizedTreeDistance = RTED.computeDistance(tree1, tree2)/maxDist;
		// Return the product of the two tree edit distances
		return normalizedTreeDistance * treeDistance;
	}

	/**
	 * Serialize the formula into a string
	 * 
	 * @param root
	 *            : the root of the internal tree representation
	 */
	private void serialize(Cluster root) {
		// Bracket notation: a node Add with leaves x and y becomes "{Add{x}{y}}", children in list
		// order.
		body += "{" + root.getName();
		if (!root.isLeaf()) {
			for (Cluster t : (List<Cluster>) root.getChildren()) {
				serialize(t);

			}
		}
		body += "}";
	}
}
