/*
 * Writes a list of per-file experiment metrics into a new XLS workbook with one sheet, holding a
 * header row and then one row per FileMetrics entry. The fixed columns come first. Their widths
 * are set by the static column fields. Next come variable-width groups for score counters and
 * category stats, whose header sizes are taken from the first entry only. A single columnIndex
 * field moves left to right across the row being filled. It is reset to the last fixed column at
 * the start of each row and pre-incremented before every cell, so data rows repeat the header
 * order to keep values under their headers.
 */
package spreadsheet.experiment.summary;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;

import spreadsheet.experiment.evaluation.CategoryStats;
import spreadsheet.experiment.evaluation.FileMetrics;
import spreadsheet.experiment.evaluation.ScoreCounter;

/**
 * Each instance keeps the row being filled and the running column in fields that every writeReport
 * call overwrites, so two calls running at once on one instance would share them.
 */
public final class ExperimentReportWriter
{

    private Row currentRow;

    /**
     * Columns 0 to 9 hold per-file values in the header and in every data row; the variable groups
     * begin right after colFormulaCellCount.
     */
    private static int colCategory = 0;
    private static int colFileCount = 1;
    private static int colProcessedFileCount = 2;
    private static int colSheetCount = 3;
    private static int colTotalCluster = 4;
    private static int colTotalSmellyCluster = 5;
    private static int colFileName = 6;
    private static int colSheetName = 7;
    private static int colCellCount = 8;
    private static int colFormulaCellCount = 9;

    /**
     * Holds the index of the last column written, not the next free one, which is why every write
     * uses ++columnIndex.
     */
    private int columnIndex = 0;

    /**
     *
     * @param metrics
     *            contains all file level metrics
     * @param resultFile
     *            is the output workbook file
     */
    public final void writeReport(final List<FileMetrics> metrics,
                                  final String resultFile)
    {
        // Any exception is printed and swallowed, so the caller gets no signal and no file is
        // written. This includes the IndexOutOfBoundsException that metrics.get(0) throws on an
        // empty list.
        try
        {
            HSSFWorkbook book = new HSSFWorkbook();
            HSSFSheet sheet = book.createSheet("detail");
            int rowCount = 0;

            // Row 0 is the header; data rows start at 1 because rowCount is incremented before
            // each createRow.
            currentRow = sheet.createRow(0);

            currentRow.createCell(colCategory).setCellValue("category");
            currentRow.createCell(colFileCount).setCellValue("fileCount");
            currentRow.createCell(colProcessedFileCount)
                    .setCellValue("ProcessedfileCount");
            currentRow.createCell(colSheetCount).setCellValue("sheetCount");
            currentRow.createCell(colTotalCluster)
                    .setCellValue("totalCluster");
            currentRow.createCell(colTotalSmellyCluster)
                    .setCellValue("totalSmellyCluster");
            currentRow.createCell(colFileName).setCellValue("FileName");
            currentRow.createCell(colSheetName).setCellValue("SheetName");
            currentRow.createCell(colCellCount).setCellValue("cellCount");
            currentRow.createCell(colFormulaCellCount)
                    .setCellValue("formulaCellCount");

            // The sizes of the score and category header groups depend only on this first entry;
            // later entries with more or fewer items are not checked against it.
            final List<ScoreCounter> scoreCounters = metrics.get(0)
                    .getScoreCounters();
            // Pre-incrementing from 9 puts the first of the ten fixed comparison headers at column
            // 10 and leaves columnIndex at 19 after them.
            columnIndex = colFormulaCellCount;

            currentRow.createCell(++columnIndex).setCellValue("LEOverlapping");
            currentRow.createCell(++columnIndex).setCellValue("OverLE");
            currentRow.createCell(++columnIndex).setCellValue("LEOverOur");
            currentRow.createCell(++columnIndex).setCellValue("SEOverlapping");
            currentRow.createCell(++columnIndex).setCellValue("OverSE");
            currentRow.createCell(++columnIndex).setCellValue("SEOverOur");
            currentRow.createCell(++columnIndex)
                    .setCellValue("SEDetectedSmell");
            currentRow.createCell(++columnIndex)
                    .setCellValue("SmellOverlapping");
            currentRow.createCell(++columnIndex).setCellValue("OverCA");
            currentRow.createCell(++columnIndex).setCellValue("CAOverOur");

            // Each score counter takes five columns: its own name, then cluster size, precision,
            // recall and F-measure. With two counters they fill columns 20 to 29.
            if (scoreCounters != null && !scoreCounters.isEmpty())
            {
                for (ScoreCounter score : scoreCounters)
                {
                    currentRow.createCell(++columnIndex).setCellValue(score.name);
                    currentRow.createCell(++columnIndex)
                            .setCellValue("Cluster size");
                    currentRow.createCell(++columnIndex)
                            .setCellValue("Precision");
                    currentRow.createCell(++columnIndex).setCellValue("Recall");
                    currentRow.createCell(++columnIndex)
                            .setCellValue("FMeasure");
                }
            }

            // leave one empty column between the groups
            columnIndex++;
            // With two score counters, column 30 stays blank and the two ground-truth headers land
            // at 31 and 32.
            currentRow.createCell(++columnIndex).setCellValue("GTSmellyCells");
            currentRow.createCell(++columnIndex).setCellValue("GT Clusters");

            final List<CategoryStats> stats = metrics.get(0)
                    .getCategories();

            // A null list adds no category headers; an empty list has the same effect because the
            // loop body never runs.
            if (stats != null)
            {
                for (CategoryStats stat : stats)
                {
                    // Each category reserves 19 header cells: its label, eight summary headers,
                    // seven per-type TP headers and three TopN headers. Data rows fill 12 plus
                    // sums.length cells per category, which matches the 19 here when sums has
                    // seven entries.
                    currentRow.createCell(++columnIndex)
                            .setCellValue(stat.label);
                    currentRow.createCell(++columnIndex)
                            .setCellValue("totalSmellyCells");
                    currentRow.createCell(++columnIndex).setCellValue("TP");
                    currentRow.createCell(++columnIndex).setCellValue("FP");
                    currentRow.createCell(++columnIndex).setCellValue("FN");
                    currentRow.createCell(++columnIndex)
                            .setCellValue("Precision");
                    currentRow.createCell(++columnIndex).setCellValue("Recall");
                    currentRow.createCell(++columnIndex)
                            .setCellValue("FMeasure");
                    currentRow.createCell(++columnIndex).setCellValue("Count");

                    currentRow.createCell(++columnIndex).setCellValue("AMFS TP");
                    currentRow.createCell(++columnIndex)
                            .setCellValue("InconS TP");
                    currentRow.createCell(++columnIndex).setCellValue("MFS TP");
                    currentRow.createCell(++columnIndex).setCellValue("DSS TP");
                    currentRow.createCell(++columnIndex).setCellValue("DOS TP");
                    currentRow.createCell(++columnIndex).setCellValue("DCS TP");
                    currentRow.createCell(++columnIndex).setCellValue("HCS TP");

                    currentRow.createCell(++columnIndex)
                            .setCellValue("TopN Precision");
                    currentRow.createCell(++columnIndex)
                            .setCellValue("TopN Recall");
                    currentRow.createCell(++columnIndex)
                            .setCellValue("TopN FMeasure");

                }
            }

            // Entries are written in list order, one sheet row each, below the header.
            for (FileMetrics stat : metrics)
            {
                rowCount++;

                final List<CategoryStats> categories = stat.getCategories();
                final List<ScoreCounter> scores = stat.getScoreCounters();

                // rowCount was just incremented, so the first entry goes to row 1, the second to
                // row 2, and so on.
                currentRow = sheet.createRow(rowCount);
                currentRow.createCell(colCategory).setCellValue(stat.category);
                currentRow.createCell(colFileCount).setCellValue(stat.fileCount);
                currentRow.createCell(colProcessedFileCount)
                        .setCellValue(stat.processedFileCount);
                currentRow.createCell(colSheetCount)
                        .setCellValue(stat.sheetCount);
                currentRow.createCell(colTotalCluster)
                        .setCellValue(stat.totalClusters);
                currentRow.createCell(colTotalSmellyCluster)
                        .setCellValue(stat.totalSmellyClusters);
                currentRow.createCell(colFileName).setCellValue(stat.fileName);
                currentRow.createCell(colSheetName)
                        .setCellValue(stat.sheetName);
                currentRow.createCell(colCellCount)
                        .setCellValue(stat.cellCount);
                currentRow.createCell(colFormulaCellCount)
                        .setCellValue(stat.formulaCellCount);

                // Resetting here makes every row start its variable part at column 10, like the
                // header, whatever the previous row wrote.
                columnIndex = colFormulaCellCount;

                currentRow.createCell(++columnIndex)
                        .setCellValue(stat.cpMatched);
                currentRow.createCell(++columnIndex).setCellValue(stat.cpExtra);
                currentRow.createCell(++columnIndex)
                        .setCellValue(stat.cpMissed);
                currentRow.createCell(++columnIndex)
                        .setCellValue(stat.seMatched);
                currentRow.createCell(++columnIndex).setCellValue(stat.seExtra);
                currentRow.createCell(++columnIndex)
                        .setCellValue(stat.seMissed);
                currentRow.createCell(++columnIndex)
                        .setCellValue(stat.seOutlierNumber);
                currentRow.createCell(++columnIndex)
                        .setCellValue(stat.overlappingSmell);
                currentRow.createCell(++columnIndex).setCellValue(stat.overCaSmell);
                currentRow.createCell(++columnIndex)
                        .setCellValue(stat.caOverOurSmell);

                // Scores are written from this entry's own list, so they sit under the header
                // block only while its order and length follow the first entry's.
                if (scores != null && !scores.isEmpty())
                {
                    for (ScoreCounter score : scores)
                    {
                        currentRow.createCell(++columnIndex)
                                .setCellValue(score.name);
                        currentRow.createCell(++columnIndex)
                                .setCellValue(score.count);
                        currentRow.createCell(++columnIndex)
                                .setCellValue(score.getPrecision());
                        currentRow.createCell(++columnIndex)
                                .setCellValue(score.getRecall());
                        currentRow.createCell(++columnIndex)
                                .setCellValue(score.getF1Score());
                    }
                }
                else if (scoreCounters != null)
                {
                    // no scores in this row: keep the next columns under their headers
                    columnIndex += 5 * scoreCounters.size();
                }

                // The blank separator column is skipped here too, keeping the ground-truth values
                // under their headers.
                columnIndex++;

                currentRow.createCell(++columnIndex)
                        .setCellValue(stat.groundTruthCells);
                currentRow.createCell(++columnIndex)
                        .setCellValue(stat.groundTruthClusters);

                // A null or empty category list writes nothing after the ground-truth cells; no
                // empty cells are reserved for the category headers.
                if (categories != null && !categories.isEmpty())
                {
                    for (CategoryStats category : categories)
                    {
                        currentRow.createCell(++columnIndex)
                                .setCellValue(category.label);
                        currentRow.createCell(++columnIndex)
                                .setCellValue(category.sampleCount);
                        currentRow.createCell(++columnIndex)
                                .setCellValue(category.matches);
                        currentRow.createCell(++columnIndex)
                                .setCellValue(category.misses);
                        currentRow.createCell(++columnIndex)
                                .setCellValue(category.extras);
                        currentRow.createCell(++columnIndex)
                                .setCellValue(category.getPrecision());
                        currentRow.createCell(++columnIndex)
                                .setCellValue(category.getRecall());
                        currentRow.createCell(++columnIndex)
                                .setCellValue(category.getF1Score());

                        // The Count column receives a text value from countsAsString rather than a
                        // number.
                        currentRow.createCell(++columnIndex)
                                .setCellValue(category.countsAsString());

                        // sums fills the per-type TP columns left to right, and its length alone
                        // decides how many cells this group uses.
                        for (int i = 0; i < category.sums.length; i++)
                        {
                            currentRow.createCell(++columnIndex)
                                    .setCellValue(category.sums[i]);
                        }

                        // The boxed Double lists are turned into primitive arrays for Mean;
                        // ArrayUtils.toPrimitive throws a NullPointerException if a list holds a
                        // null element, which the outer catch then swallows.
                        final double[] acase = ArrayUtils.toPrimitive(category.cellsGroupA
                                .toArray(new Double[category.cellsGroupA.size()]));

                        final double[] bcase = ArrayUtils.toPrimitive(category.cellsGroupB
                                .toArray(new Double[category.cellsGroupB.size()]));

                        final double[] ccase = ArrayUtils.toPrimitive(category.cellsGroupC
                                .toArray(new Double[category.cellsGroupC.size()]));

                        // Mean.evaluate on a whole array does not depend on earlier calls, so one
                        // instance serves all three groups; an empty group yields NaN, which is
                        // passed to the cell as is.
                        final Mean meana = new Mean();

                        final double avgALoc = meana.evaluate(acase);
                        final double avgBLoc = meana.evaluate(bcase);
                        final double avgCLoc = meana.evaluate(ccase);

                        currentRow.createCell(++columnIndex)
                                .setCellValue(avgALoc);
                        currentRow.createCell(++columnIndex)
                                .setCellValue(avgBLoc);
                        currentRow.createCell(++columnIndex)
                                .setCellValue(avgCLoc);

                    }
                }

            }

            // Any existing file at the target path is removed before the workbook is written to
            // that path.
            final File pathAsFile = new File(resultFile);

            if (pathAsFile.exists())
            {
                pathAsFile.delete();
            }

            // try-with-resources closes the stream even when write fails; such a failure reaches
            // the outer catch and is only printed.
            try (FileOutputStream fos = new FileOutputStream(resultFile))
            {
                book.write(fos);
            }

        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

    }
}
