/*
 * Accumulates scoring totals for one label of cells. PairScorer.classifyCells adds hit, miss and
 * extra counts and seven-slot category tallies to it. Recall, precision and F1 are computed from
 * those totals only when their getters are called.
 */
package spreadsheet.experiment.evaluation;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics for each category
 * 
 */
public final class CategoryStats {
    public String label;
    public double matches = 0.0;
    public double misses = 0.0;
    public double extras = 0.0;
    /**
     * Per-category totals for matched cells only, one slot per category index 0 to 6, filled from
     * PairScorer.classifyCells.
     */
    public int[] sums = new int[7];
    private double recall = 0.0;
    private double precision = 0.0;
    /**
     * Same seven slots as sums, but added for every classified cell, whether or not it matched.
     */
    private int[] counts = new int[7];
    public int sampleCount = 0;
    public List<Double> cellsGroupA = new ArrayList();
    public List<Double> cellsGroupB = new ArrayList();
    public List<Double> cellsGroupC = new ArrayList();

    public CategoryStats(final String label) {
        this.label = label;
    }

    /**
     * @return the recall
     */
    public double getRecall() {
        // Extras are ground-truth cells that were not found, so 3 matches and 1 extra give 0.75.
        recall = matches / (matches + extras);
        return recall;
    }

    /**
     * @return the precison
     */
    public double getPrecision() {
        precision = matches / (matches + misses);
        return precision;
    }

    /**
     * @return the F measure
     */
    public double getF1Score() {
        double f1 = 0.0;
        // Calling both getters here refreshes the recall and precision fields that the next line
        // reads; recall 0.75 and precision 0.5 give 2*0.375/1.25 = 0.6.
        if (getRecall() + getPrecision() != 0.0) {
            f1 = 2.0 * recall * precision / (recall + precision);
        }
        return f1;
    }

    public void addToCounts(final int[] countArray) {
        // Loops over the argument's length, so the argument may hold at most seven entries.
        for (int i = 0; i < countArray.length; i++) {
            counts[i] += countArray[i];
        }
    }

    public String countsAsString() {
        String returnString = "";
        for (int count : counts) {
            // Every count is followed by a comma, so seven counts give a string such as
            // "1,0,2,0,0,0,0,".
            returnString = returnString + count + ",";
        }
        return returnString;
    }

    public void addToSums(final int[] sumsArray) {
        for (int i = 0; i < sumsArray.length; i++) {
            sums[i] += sumsArray[i];
        }
    }
    
}
