package spreadsheet.experiment.evaluation;

/**
 * The scoring criteria
 * 
 * Precision = matches / (matches + misses)
 * Recall    = matches / (matches + extras)
 * F1 score  = 2*Precision*Recall / (Precision + Recall)
 * (as PairScorer counts: misses are found but not in the ground truth, extras in it but not found)
 *
 */
public final class ScoreCounter {
    public int    count;
    public double matches = 0.0;
    public double misses = 0.0;
    public double extras = 0.0;
    private double recall = 0.0;
    private double precision = 0.0;
    public String name;

    
    public ScoreCounter(final String name) {
        count = 0;
        this.name = name;
    }

    /**
     * @return the recall
     */
    public double getRecall() {
        // A zero denominator yields 0.0 rather than a division result.
        if (matches + extras != 0.0) {
            recall = matches / (matches + extras);
        }
        else {
            recall = 0.0;
        }
        return recall;
    }

    /**
     * @return the precision
     */
    public double getPrecision() {
        if (matches + misses != 0.0) {
            precision = matches / (matches + misses);
        }
        else {
            precision = 0.0;
        }
        return precision;
    }

    /**
     * @return the f1Score
     */
    public double getF1Score() {
        double f1 = 0.0;
        // The condition calls both getters, refreshing the fields used below. With matches 3,
        // misses 3, extras 1: precision 0.5, recall 0.75, F1 0.6.
        if (getRecall() + getPrecision() != 0.0) {
            f1 = 2.0 * recall * precision / (recall + precision);

        }
        return f1;
    }
    
}
