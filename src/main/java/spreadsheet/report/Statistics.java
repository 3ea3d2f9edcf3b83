package spreadsheet.report;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Counters of a cell-array experiment, written as a summary.
 */
public class Statistics
{
	// workbooks and sheets read
	public static int totalFiles = 0;
	public static int workbooks = 0;
	public static int workbooksWithCellArrays = 0;
	public static int sheets = 0;
	public static int sheetsWithFormulas = 0;
	public static int formulaCells = 0;

	// spans found and kept
	public static int totalCandidates = 0;
	public static int totalDetected = 0;
	public static int totalRejected = 0;
	public static int totalDirect = 0;
	public static int totalMismatched = 0;
	public static int candidateSheets = 0;
	public static int detectedSheets = 0;
	public static int directSheets = 0;
	public static int mismatchedSheets = 0;
	public static int candidateWorkbooks = 0;
	public static int detectedWorkbooks = 0;
	public static int directWorkbooks = 0;
	public static int mismatchedWorkbooks = 0;

	// formulas found and how much of their span they cover
	public static int filteredFormulaCount = 0;
	public static int synthesizedFormulaCount = 0;
	public static int fullCoverageCount = 0;
	public static int coverage90Count = 0;
	public static int coverage80Count = 0;
	public static int coverage70Count = 0;
	public static int coverage60Count = 0;
	public static int coverage50Count = 0;
	public static int lowCoverageCount = 0;

	public static long elapsedSeconds = 0;

	/**
	 * Writes each counter on its own line: name and value.
	 */
	public static void writeSummary( BufferedWriter bw ) throws IOException
	{
		// Every declared field is written, so a new counter shows up in the summary with no
		// further code.
		for( Field field : Statistics.class.getDeclaredFields() )
		{
			try
			{
				// get(null) works only on static fields, so every field declared here must stay
				// static.
				bw.write( field.getName() + " " + field.get( null ) );
			}
			catch( IllegalAccessException e )
			{
				// Wrapped so that callers handle a single exception type.
				throw new IOException( e );
			}
			bw.newLine();
		}
		// Flushed so the summary reaches its target even while the caller keeps bw open.
		bw.flush();
	}

	/**
	 * Writes the summary into outputDir + name + "-summary.txt".
	 */
	public static void writeSummaryFile( String name, String outputDir ) throws IOException
	{
		// outputDir is prepended as it is, so it must end with a separator. FileWriter overwrites
		// an existing summary.
		try( BufferedWriter bw = new BufferedWriter( new FileWriter( outputDir + name + "-summary.txt" ) ) )
		{
			writeSummary( bw );
		}
	}
}
