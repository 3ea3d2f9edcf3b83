/*
 * Represents an unordered pair of cell references for pairwise cluster scoring. Equality ignores
 * the order of the two cells, and the XOR hash is symmetric to match it. collectPairs turns each
 * cluster into every distinct pair of its resolved cells. It also drops pairs already collected
 * from earlier clusters.
 */
package spreadsheet.experiment.evaluation;

import java.util.ArrayList;
import java.util.List;

import cluster.Cluster;
import org.apache.poi.ss.util.CellReference;

/**
 * The pairs of cells in a cluster
 * 
 */
public final class CellPair {
    private CellReference first;
    private CellReference second;
    
    /**
     * Leaves both references null, so hashCode and equals must not be used on such an instance;
     * PairScorer uses it only to reach collectPairs.
     */
    public CellPair() {
        
    }

    private CellPair(final CellReference first, final CellReference second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int hashCode() {
        // XOR is symmetric, so (A,B) and (B,A) hash alike, as equals requires.
        return first.hashCode() ^ second.hashCode();
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        CellPair other = (CellPair)object;
        if ((first.equals(other.first) && second.equals(other.second)) 
                || (first.equals(other.second) && second.equals(other.first))) {
            return true;
        }
        return false;
    }
    
    /**
     * Collects the pairs of cells in the same cluster
     */
    @SuppressWarnings("unchecked")
    public static List collectPairs(final List clusterList) {
        List pairList = new ArrayList();
        for (Cluster cluster : (List<Cluster>)clusterList) {
            // The resolved entries are cast to CellReference below, so this list must hold
            // CellReference objects.
            List cellsList = cluster.resolveReferences(cluster, 0);
            for (int i = 0; i < cellsList.size(); i++) {
                // Starting j at i+1 visits each unordered pair once and never pairs a cell with
                // itself, so 4 cells give 6 pairs.
                for (int j = i + 1; j < cellsList.size(); j++) {
                    CellPair pair = new CellPair((CellReference)cellsList.get(i),
                            (CellReference)cellsList.get(j));
                    // contains uses the order-insensitive equals, so a pair found again in another
                    // cluster is kept once; this linear scan makes collection quadratic in the
                    // number of pairs.
                    if (!pairList.contains(pair)) {
                        pairList.add(pair);
                    }
                }
            }
        }
        
        return pairList;
    }
}
