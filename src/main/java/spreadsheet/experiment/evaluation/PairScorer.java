/*
 * Scores clustering and cell detection against ground truth and adds the counts into shared
 * accumulators. scorePairs compares the cell pairs implied by clusters with those implied by
 * ground-truth clusters and adds hits, misses and extras to a ScoreCounter. classifyCells checks
 * each detected cell against a ground-truth list, tallies its category flags, and adds the same
 * totals to three CategoryStats. countMatches only counts detected cells found in the ground
 * truth. reset clears the per-call counters at the start of each public method. It does not clear
 * matchCount.
 */
package spreadsheet.experiment.evaluation;

import java.util.ArrayList;
import java.util.List;

import cells.CellLocation;
import org.apache.poi.ss.util.CellReference;

/**
 * Computes the scores of clusters and cells against the ground truth
 * 
 */
public final class PairScorer {
    private double precision = 0.0;
    private double recall = 0.0;
    private double hits = 0.0;
    private double misses = 0.0;
    private double extras = 0.0;
    /**
     * Scratch array reused per cell in classifyCells: index 0 numeric, 1 formula, 2 to 6 the
     * inCategory flags.
     */
    private int[] categoryHits = new int[7];
    /**
     * Not cleared by reset, so it keeps growing across calls to countMatches.
     */
    public int matchCount = 0;
    
    /**
     * Computes the precision, recall and f1 score
     */
    public void scorePairs(final ScoreCounter scorer, 
            final List clusterList, final List groundTruthList) {
        // Clearing first makes the totals added to the scorer at the end reflect only this call.
        reset();
        // Both lists absent counts as a perfect score, but hits, misses and extras stay zero, so
        // the scorer totals do not change.
        if (groundTruthList == null && clusterList == null) {
            precision = 1.0;
            recall = 1.0;
        }
        else if (groundTruthList != null && !groundTruthList.isEmpty()
                && clusterList != null && !clusterList.isEmpty()) {
            // The instance only serves as a receiver for the static collectPairs.
            CellPair pair = new CellPair();
            List groundTruthPairs = pair.collectPairs(groundTruthList);
            List clusterPairs = pair.collectPairs(clusterList);
            // collectPairs already removed duplicate ground-truth pairs, so each cluster pair adds
            // at most one hit.
            for (final Object clusterPair2 : clusterPairs) {
                CellPair clsPair = (CellPair)clusterPair2;
                for (final Object groundTruthPair2 : groundTruthPairs) {
                    CellPair gtPair = (CellPair)groundTruthPair2;
                    if (clsPair.equals(gtPair)) {
                        hits++;
                    }
                }
            }

            // 10 cluster pairs, 12 ground-truth pairs and 6 hits give misses 4, extras 6,
            // precision 0.6 and recall 0.5.
            misses = clusterPairs.size() - hits;
            extras = groundTruthPairs.size() - hits;
            precision = hits / clusterPairs.size();
            recall = hits / groundTruthPairs.size();
            if (precision + recall != 0.0) {
                double f1Score = 2 * precision * recall / (precision + recall);
            }
        }
        else if (groundTruthList == null && clusterList != null
                || groundTruthList != null && clusterList == null) {
            precision = 0.0;
            recall = 0.0;
        }
        // Only the raw counts are passed on; the ScoreCounter derives its own precision and recall
        // from the accumulated totals.
        scorer.matches += hits;
        scorer.misses += misses;
        scorer.extras += extras;
    }

    /**
     * Classify the cells
     * 
     * @return the references found in the ground truth
     */
    public List classifyCells(final CategoryStats stat1, final CategoryStats stat2,
            final CategoryStats stat3, final List referenceList, final List groundTruth) {
        reset();
        List cellHits = new ArrayList();
        for (final Object reference2 : referenceList) {
            CellLocation cellLocation = (CellLocation)reference2;
            CellReference reference = cellLocation.getReference();
            // A fresh array per cell makes each slot 1 or 0 for this cell alone, so a cell that is
            // numeric and in category 3 gives [1,0,0,1,0,0,0].
            categoryHits = new int[categoryHits.length]; // the categories of this cell only

            if (cellLocation.isNumeric) {
                categoryHits[0]++;
            }
            if (cellLocation.isFormula) {
                categoryHits[1]++;
            }
            if (cellLocation.inCategory2) {
                categoryHits[2]++;
            }
            if (cellLocation.inCategory3) {
                categoryHits[3]++;
            }
            if (cellLocation.inCategory4) {
                categoryHits[4]++;
            }
            if (cellLocation.inCategory5) {
                categoryHits[5]++;
            }
            if (cellLocation.inCategory6) {
                categoryHits[6]++;
            }
            // Compared with the cell's CellReference, so groundTruth must hold CellReference
            // values; only matched cells add to sums and to the returned list.
            if (groundTruth.contains(reference)) {
                hits++;
                stat1.addToSums(categoryHits);
                stat2.addToSums(categoryHits);
                stat3.addToSums(categoryHits);
                cellHits.add(reference);
            }
            else {
                misses++;
            }
            // Counts receive every classified cell, so sums divided by counts gives the matched
            // share per category.
            stat1.addToCounts(categoryHits);
            stat2.addToCounts(categoryHits);
            stat3.addToCounts(categoryHits);
        }
        // 5 detected cells with 3 found in a ground truth of 4 give hits 3, misses 2 and extras 1.
        extras = groundTruth.size() - hits;
        // The same three totals go into all three stats objects.
        stat2.matches += hits;
        stat2.extras += extras;
        stat2.misses += misses;
        stat3.matches += hits;
        stat3.extras += extras;
        stat3.misses += misses;
        stat1.matches += hits;
        stat1.extras += extras;
        stat1.misses += misses;
        return cellHits;
    }

    /**
     * Counts the matched cells
     */
    public void countMatches(final List groundTruth,
            final List referenceList) {
        reset();
        for (final Object reference2 : referenceList) {
            CellLocation cellLocation = (CellLocation)reference2;
            // Detected cells are matched by their CellReference, as in classifyCells.
            if (groundTruth.contains(cellLocation.getReference())) {
                matchCount++;
            }
        }
    }
    
    /**
     * Resets all the scoreing parameters
     */
    private void reset() {
        precision = 0.0;
        recall = 0.0;
        hits = 0.0;
        misses = 0.0;
        extras = 0.0;
    }
}
