package cluster;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import formula.FormulaTreeBuilder;

/**
 * The baseline clusterings: copy, logical and structural equivalence
 */
public class ClusterResult2 {
	// a reference token of FormulaTreeBuilder (CellRef.toString), or an expanded range of them
	private static final String REFERENCE = "(\\{?R(\\[-?\\d+\\]|\\d+)C(\\[-?\\d+\\]|\\d+)\\}?)+";
	private Map formulaMap;
	private HSSFWorkbook workbook;

	public ClusterResult2(Map formulaMap, HSSFWorkbook workbook) {
		this.formulaMap = formulaMap;
		this.workbook = workbook;
	}

	// copy equivalence: the same relative formula
	public List<Cluster> getCpClusters() {
		return group("cp", 0);
	}

	// logical equivalence: the same formula tree apart from its constants and absolute references
	public List<Cluster> getLeClusters() {
		return group("le", 1);
	}

	// structural equivalence: the same formula tree apart from its references (and constants)
	public List<Cluster> getSeClusters() {
		return group("se", 2);
	}

	private List<Cluster> group(String prefix, int level) {
		Map<String, Cluster> groups = new LinkedHashMap<String, Cluster>();
		for (Object key : formulaMap.keySet()) {
			List info = (List) formulaMap.get(key);
			String signature = (String) info.get(1);
			if (level > 0) {
				Cluster tree = new FormulaTreeBuilder((String) info.get(0), (String) key, workbook).build();
				signature = tree == null ? signature : serialize(tree, level);
			}
			if (!groups.containsKey(signature)) {
				groups.put(signature, new Cluster(prefix + groups.size()));
			}
			groups.get(signature).addChild(new Cluster((String) key));
		}
		return new ArrayList<Cluster>(groups.values());
	}

	private String serialize(Cluster node, int level) {
		String name = node.getName();
		if (node.isLeaf() && level == 1 && name.matches(REFERENCE)) {
			// absolute rows and columns (R5, C3) are dropped, relative offsets stay
			name = name.replaceAll("R\\d+", "R").replaceAll("C\\d+", "C");
		} else if (node.isLeaf() && level == 2 && (name.matches(REFERENCE) || name.contains("!"))) {
			name = "Ref";
		}
		String body = "{" + name;
		for (Object child : node.getChildren()) {
			body += serialize((Cluster) child, level);
		}
		return body + "}";
	}
}
