package clustering.grouping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;

import cluster.Cluster;
import formula.FormulaSimilarity;

/**
 * Stage I: clusters the formula cells by the distance of their formulas.
 */
public class CellGrouper {
	// a cell joins a group below this distance: one wrong reference in a
	// two-reference formula is about 0.03, a formula of another column 0.04 to 0.07
	private static final double THRESHOLD = 0.05;

	private Map formulaMap;

	public CellGrouper(Map formulaMap) {
		this.formulaMap = formulaMap;
	}

	/* Copies of one formula (same relative formula: distance 0) start as one group;
	 * a group of one cell joins the nearest group closer than THRESHOLD. */
	public List<Cluster> group(FormulaSimilarity similarity) {
		List<String> keys = new ArrayList<String>(formulaMap.keySet());
		Collections.sort(keys, new Comparator<String>() {
			public int compare(String a, String b) {
				CellReference ra = new CellReference(a), rb = new CellReference(b);
				return ra.getRow() != rb.getRow() ? ra.getRow() - rb.getRow() : ra.getCol() - rb.getCol();
			}
		});
		Map<String, List<String>> copies = new LinkedHashMap<String, List<String>>();
		for (String key : keys) {
			List f = (List) formulaMap.get(key);
			if (!copies.containsKey(f.get(1)))
				copies.put((String) f.get(1), new ArrayList<String>());
			copies.get(f.get(1)).add(key);
		}
		List<List<String>> groups = new ArrayList<List<String>>(copies.values());
		int[] parent = new int[groups.size()];
		for (int i = 0; i < parent.length; i++)
			parent[i] = i;
		List<double[]> pairs = new ArrayList<double[]>();
		for (int i = 0; i < groups.size(); i++) {
			for (int j = i + 1; j < groups.size(); j++) {
				double d = similarity.distance(info(groups.get(i).get(0)), info(groups.get(j).get(0)));
				if (d < THRESHOLD)
					pairs.add(new double[] { d, i, j });
			}
		}
		Collections.sort(pairs, new Comparator<double[]>() {
			public int compare(double[] a, double[] b) {
				return Double.compare(a[0], b[0]);
			}
		});
		// nearest pairs first: a single cell joins its nearest group, two groups of copies never join
		int[] size = new int[groups.size()];
		for (int i = 0; i < size.length; i++)
			size[i] = groups.get(i).size();
		for (double[] pair : pairs) {
			int a = root(parent, (int) pair[1]), b = root(parent, (int) pair[2]);
			if (a != b && (size[a] == 1 || size[b] == 1)) {
				parent[b] = a;
				size[a] += size[b];
			}
		}
		List<Cluster> clusters = new ArrayList<Cluster>();
		Map<Integer, Cluster> byRoot = new LinkedHashMap<Integer, Cluster>();
		for (String key : keys) {
			List f = (List) formulaMap.get(key);
			int r = root(parent, groups.indexOf(copies.get(f.get(1))));
			if (!byRoot.containsKey(r)) {
				byRoot.put(r, new Cluster("cluster" + (byRoot.size() + 1)));
				clusters.add(byRoot.get(r));
			}
			byRoot.get(r).addChild(new Cluster(key));
		}
		return clusters;
	}

	private static int root(int[] parent, int i) {
		while (parent[i] != i)
			i = parent[i];
		return i;
	}

	// {A1 reference, formula, relative formula, dependency tree}
	private String[] info(String key) {
		List f = (List) formulaMap.get(key);
		return new String[] { key, (String) f.get(0), (String) f.get(1), (String) f.get(2) };
	}

	/* The plain numbers inside the block of rows and columns that a cluster spans */
	public List findGaps(List<Cluster> clusters, Sheet sheet) {
		List gaps = new ArrayList();
		for (Cluster cluster : clusters) {
			List leaves = cluster.getLeaves(cluster);
			int top = Integer.MAX_VALUE, bottom = -1, left = Integer.MAX_VALUE, right = -1;
			for (Object leaf : leaves) {
				CellReference ref = new CellReference((String) leaf);
				top = Math.min(top, ref.getRow());
				bottom = Math.max(bottom, ref.getRow());
				left = Math.min(left, ref.getCol());
				right = Math.max(right, ref.getCol());
			}
			for (int r = top; r <= bottom; r++) {
				Row row = sheet.getRow(r);
				for (int c = left; row != null && c <= right; c++) {
					Cell cell = row.getCell(c);
					if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC && !gaps.contains(cell))
						gaps.add(cell);
				}
			}
		}
		return gaps;
	}
}
