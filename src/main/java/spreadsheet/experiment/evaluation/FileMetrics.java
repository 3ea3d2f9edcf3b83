/*
 * A mutable record of counts for one file, sheet or folder. It is named by a category and by
 * folder, file and sheet names. Every counter starts at zero.
 */
package spreadsheet.experiment.evaluation;

import java.util.List;

/**
 * The metrics of a file, a sheet or a folder, as the report lists them
 */
public final class FileMetrics {
	public String category;
	public String dirName;
	public String fileName;
	public String sheetName;
	public int fileCount = 0;
	public int processedFileCount = 0;
	public int sheetCount = 0;
	public int cellCount = 0;
	public int formulaCellCount = 0;
	public int stageIClusters = 0;
	public int totalClusters = 0;
	public int totalSmellyClusters = 0;
	public int groundTruthCells = 0;
	public int groundTruthClusters = 0;
	public int cpMatched = 0;
	public int cpExtra = 0;
	public int cpMissed = 0;
	public int seMatched = 0;
	public int seExtra = 0;
	public int seMissed = 0;
	public int seOutlierNumber = 0;
	public int overlappingSmell = 0;
	public int overCaSmell = 0;
	public int caOverOurSmell = 0;
	/**
	 * categories and scoreCounters stay null until their setters run, so readers must set them
	 * first or check for null.
	 */
	private List<CategoryStats> categories;
	private List<ScoreCounter> scoreCounters;

	public FileMetrics(String category) {
		this.category = category;
	}

	public List<CategoryStats> getCategories() {
		return categories;
	}

	public void setCategories(List<CategoryStats> categories) {
		this.categories = categories;
	}

	public List<ScoreCounter> getScoreCounters() {
		return scoreCounters;
	}

	public void setScoreCounters(List<ScoreCounter> scoreCounters) {
		this.scoreCounters = scoreCounters;
	}
}
