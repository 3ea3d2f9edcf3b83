/*
 * Adds one row per cell array to an XLS detail workbook with seven sheets, choosing the sheet by
 * the array's coverage band. The workbook is read from the per-experiment file when it exists,
 * otherwise from a template on the classpath. The result is always written back to the
 * per-experiment path, so a later call for the same experiment appends below the rows of earlier
 * calls.
 */
package spreadsheet.report;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;

import spreadsheet.cellarray.CellArrayInfo;

public class DetailWorkbookWriter
{
	// Column indices for all detail sheets
	private static int colExperiment = 0;
	private static int colFileName = 1;
	private static int colSheetName = 2;
	// Metric columns
	private static int colSpan = 3;
	/**
	 * Metric columns are two apart (4, 6, 8, 10), and the cells between them are never written.
	 */
	private static int colUnique = 4;
	private static int colForced = 6;
	private static int colUnmatchedCells = 8;
	private static int colCoverage = 10;

	// Keep track of rows per sheet
	private static int nextRowSheet0 = 1;
	/**
	 * These counters are static but are reset from the loaded workbook at the start of each call,
	 * so values left over from an earlier call are never used.
	 */
	private static int nextRowSheet1 = 1;
	private static int nextRowSheet2 = 1;
	private static int nextRowSheet3 = 1;
	private static int nextRowSheet4 = 1;
	private static int nextRowSheet5 = 1;
	private static int nextRowSheet6 = 1;

	/**
	 * dirPath is joined to fileName with no separator added, so it must end with one; with dirPath
	 * "out/" and fileName "run1" the workbook path is "out/run1-details.xls".
	 */
	public static void writeDetailRows( String fileName, String dirPath, List<CellArrayInfo> arrayReport ) throws IOException
	{
		InputStream detailReport = null;
		String detailReportPath = dirPath + fileName + "-details.xls";

		try
		{
			File detReport = new File( detailReportPath );

			if( detReport.exists() )
			{
				detailReport = new FileInputStream( detailReportPath );
			}
			else
			{
				// fall back to the bundled template workbook
				detailReport = DetailWorkbookWriter.class.getClassLoader().getResourceAsStream( "resources/details.xls" );
			}
		}
		catch( Exception e1 )
		{
			throw e1;
		}

		try
		{
			// The workbook must hold at least seven sheets, since getSheetAt throws
			// IllegalArgumentException for an index past the last sheet.
			HSSFWorkbook book = new HSSFWorkbook( detailReport );
			HSSFSheet sheet;
			HSSFRow row;
			// new rows go below those each sheet already holds
			nextRowSheet0 = book.getSheetAt( 0 ).getLastRowNum() + 1;
			nextRowSheet1 = book.getSheetAt( 1 ).getLastRowNum() + 1;
			nextRowSheet2 = book.getSheetAt( 2 ).getLastRowNum() + 1;
			nextRowSheet3 = book.getSheetAt( 3 ).getLastRowNum() + 1;
			nextRowSheet4 = book.getSheetAt( 4 ).getLastRowNum() + 1;
			nextRowSheet5 = book.getSheetAt( 5 ).getLastRowNum() + 1;
			nextRowSheet6 = book.getSheetAt( 6 ).getLastRowNum() + 1;

			for( int cellIndex = 0; cellIndex < arrayReport.size(); cellIndex++ )
			{
				CellArrayInfo cellArrayInfo = arrayReport.get( cellIndex );

				float coverage = cellArrayInfo.coverage;

				// each coverage band goes to its own sheet
				if( coverage >= 1.0 )
				{
					// Coverage of 1.0 or more goes to sheet 0, and each lower tenth down to 0.5
					// takes the next sheet; for example, 0.85 fails the first two tests and lands
					// on sheet 2.
					sheet = book.getSheetAt( 0 );
					row = sheet.createRow( nextRowSheet0++ );
				}
				else if( coverage >= 0.9 && coverage < 1.0 )
				{
					sheet = book.getSheetAt( 1 );
					row = sheet.createRow( nextRowSheet1++ );
				}
				else if( coverage >= 0.8 && coverage < 0.9 )
				{
					sheet = book.getSheetAt( 2 );
					row = sheet.createRow( nextRowSheet2++ );
				}
				else if( coverage >= 0.7 && coverage < 0.8 )
				{
					sheet = book.getSheetAt( 3 );
					row = sheet.createRow( nextRowSheet3++ );
				}
				else if( coverage >= 0.6 && coverage < 0.7 )
				{
					sheet = book.getSheetAt( 4 );
					row = sheet.createRow( nextRowSheet4++ );
				}
				else if( coverage >= 0.5 && coverage < 0.6 )
				{
					sheet = book.getSheetAt( 5 );
					row = sheet.createRow( nextRowSheet5++ );
				}
				else
				{
					// Sheet 6 receives every coverage below 0.5, and also NaN, because every
					// comparison with NaN is false.
					sheet = book.getSheetAt( 6 );
					row = sheet.createRow( nextRowSheet6++ );
				}

				row.createCell( colExperiment ).setCellValue( fileName );
				row.createCell( colFileName ).setCellValue( cellArrayInfo.fileName );
				row.createCell( colSheetName ).setCellValue( cellArrayInfo.sheetName );
				row.createCell( colSpan ).setCellValue( cellArrayInfo.span.toString() );

				if( cellArrayInfo.unique )
				{
					// The unique and forced flags and the unmatched count are written only when
					// set or non-zero; otherwise their cells are left absent instead of holding 0.
					row.createCell( colUnique ).setCellValue( 1 );
				}

				if( cellArrayInfo.forced )
				{
					row.createCell( colForced ).setCellValue( 1 );
				}

				if( cellArrayInfo.unmatchedCount != 0 )
				{
					row.createCell( colUnmatchedCells ).setCellValue( cellArrayInfo.unmatchedCount );
				}

				row.createCell( colCoverage ).setCellValue( cellArrayInfo.coverage );

			}

			// The result always goes to the per-experiment path, so when the template was read,
			// this write creates that file for later calls.
			try( FileOutputStream fos = new FileOutputStream( detailReportPath ) )
			{
				book.write( fos );
			}
			detailReport.close();
		}
		catch( Exception e )
		{
			throw e;
		}
	}
}
