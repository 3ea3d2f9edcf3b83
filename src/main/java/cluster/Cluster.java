/*
 * A tree of named clusters whose leaf names are spreadsheet cell addresses, parsed with POI's
 * CellReference. Leaves are gathered by depth-first recursion. resolveReferences and resolveCells
 * turn the leaf names into references or into cells of a sheet and cache them; a call with count 1
 * also fills the "first" lists. getWeightMap maps each leaf's reference to that leaf's weight.
 * Equality and hashing go by toString, so clusters compare by name only.
 */
package cluster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.util.CellReference;

import stats.ClusterStats;

public final class Cluster {

	/////////////////////////////////////////////////////////////////////
	///////////////////////// Fields ////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	
	private String name;
	
	/**
	 * Null until getChildren first runs; read it through getChildren so it is never seen as null.
	 */
	private List children;
	
	private boolean marked;
	/**
	 * These four lists stay null until a resolve method runs. The first* lists are set only on a
	 * call with count 1, and later calls replace only references and cells.
	 */
	private List references;
	private List firstReferences;
	private List cells;
	private List firstCells;
	
	private ClusterStats stats = new ClusterStats();
	/**
	 * Starts at 1 and is reported per leaf by getWeightMap.
	 */
	private double weight = 1;
	
	/////////////////////////////////////////////////////////////////////
	///////////////////////// Constructor /////////////////////////////
	/////////////////////////////////////////////////////////////////////
	
	public Cluster(String name) {
		super();
		this.name = name;
	}
	
	/////////////////////////////////////////////////////////////////////
	///////////////////////// Properties ////////////////////////////////
	/////////////////////////////////////////////////////////////////////	
	
	public final String getName() {
		return name;
	}
	
	public final List getChildren() {
		if (children == null)
		{
			children = new ArrayList();
		}
		return children;
	}	
	
	/**
	 * Calling getChildren here creates an empty child list as a side effect.
	 */
	public final boolean isLeaf() {
		if (getChildren().size() == 0)
		{
			return true;
		}
		return false;
	}
	
	public final List getReferences() {
		return references;
	}
	
	public final List getFirstReferences() {
		return firstReferences;
	}
	
	public final List getFirstCells() {
		return firstCells;
	}
	
	public final List getCells() {
		return cells;
	}
	
	public final boolean isMarked() {
		return marked;
	}

	public final void setMarked(boolean marked) {
		this.marked = marked;
	}

	public final ClusterStats getStats() {
		return stats;
	}

	public final Double getStatValue() {
		return stats.getValue();
	}
	
	public final void setStats(ClusterStats stats) {
		this.stats = stats;
	}
	
	public final void setWeight(double weight) {
		this.weight = weight;
	}	
	
	/////////////////////////////////////////////////////////////////////
	///////////////////////// Operations ////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	
	public final void addChild(Cluster cluster) {
		getChildren().add(cluster);
	}	
	
	/**
	 * Visits children in list order, so leaf names keep left-to-right tree order; called on a
	 * leaf, it adds that leaf's own name.
	 */
	private void collectLeafNames(List leaves, Cluster cluster) {
		if (!cluster.isLeaf()) {
			for (Iterator iterator = cluster.getChildren().iterator(); iterator.hasNext();) {
				Cluster child = (Cluster)iterator.next();
				this.collectLeafNames(leaves, child);
			}
		}
        else {
        	leaves.add(cluster.getName());
        }
	}
	
	private void collectLeaves(List leaves, Cluster cluster) {
		if (!cluster.isLeaf()) {
			for (Iterator iterator = cluster.getChildren().iterator(); iterator.hasNext();) {
				Cluster child = (Cluster)iterator.next();
				this.collectLeaves(leaves, child);
			}
		}
        else {
        	leaves.add(cluster);
        }
	}	
	
	/**
	 * Walks the argument rather than this, so callers pass the cluster itself, as in
	 * cluster.getLeaves(cluster).
	 */
	public final List getLeaves(Cluster cluster) {
		List leaves = new ArrayList();
		this.collectLeafNames(leaves, cluster);
		
		return leaves;
	}
	
	/**
	 * Duplicates are dropped through CellReference equality: leaves "A1", "B2", "A1" give [A1,
	 * B2].
	 */
	public final List resolveReferences(Cluster cluster, int count) {
		List key = new ArrayList();
		List leaves = cluster.getLeaves(cluster);
		
		Iterator it = leaves.iterator();
		while(it.hasNext()){
			String name = (String)it.next();
			CellReference ref = new CellReference(name);
			if (!key.contains(ref)) {
				key.add(ref);
			}
		}
		
		this.references = key;
		// With count 1, firstReferences holds the same list object as references until a later
		// call replaces references.
		if (count == 1)
			this.firstReferences = key;
		return key;
	}

	/**
	 * Has no duplicate check, so cells line up one-to-one with leaf names. A row absent from the
	 * sheet makes getRow return null and the chained call throw.
	 */
	public final List resolveCells(HSSFSheet sheet, Cluster cluster, int count) {
		List key = new ArrayList();
		List leaves = cluster.getLeaves(cluster);
		
		Iterator it = leaves.iterator();
		while(it.hasNext()){
			String name = (String)it.next();
			CellReference ref = new CellReference(name);
			Short column = ref.getCol();
			int row = ref.getRow();
			key.add(sheet.getRow(row).getCell(column));
		}
		
		this.cells = key;
		if (count == 1)
			this.firstCells = key;
		return key;
	}	
	
	/**
	 * Starts from this cluster, unlike getLeaves. Only the first leaf seen for a reference counts:
	 * leaves "C3" with weight 0.4, then "C3" with weight 0.7, map C3 to 0.4.
	 */
	public final Map getWeightMap() {
		Map map = new HashMap();
		
		Cluster cluster = this;
		List leaves = new ArrayList();
		this.collectLeaves(leaves, cluster);		
 		
		for (Iterator iterator = leaves.iterator(); iterator.hasNext();) {
			Cluster child = (Cluster)iterator.next();
			
			CellReference ref = new CellReference(child.getName());
			if (map.containsKey(ref))
				continue;
			map.put(ref, child.weight);
		}   
		return map;
	}
	
	
	/////////////////////////////////////////////////////////////////////
	///////////////////////// Overridden Methods ////////////////////////
	/////////////////////////////////////////////////////////////////////
	 
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Cluster ");
		builder.append(this.getName());

		return builder.toString();
	}
	
	/**
	 * Any object whose toString is "Cluster X" equals a cluster named X. A null argument becomes
	 * "", which never matches because toString always starts with "Cluster ".
	 */
	public final boolean equals(Object other) {
		boolean result;
		String s = (other != null) ? other.toString() : "";
		result = this.toString().equals(s);

		return result;
	}	
	
	/**
	 * Hashes the same string that equals compares, so equal objects get equal hashes.
	 */
	public final int hashCode() {
		int result;
		result = this.toString().hashCode();

		return result;
	}
}
