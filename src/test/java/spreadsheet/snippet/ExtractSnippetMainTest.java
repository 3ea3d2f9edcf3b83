/*
 * Checks that ExtractSnippetMain, run with a temporary folder as its working directory, finds the
 * data region of one generated workbook, writes it to a log with the count of processed workbooks,
 * and saves a highlighted copy under an output folder.
 */
package spreadsheet.snippet;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import spreadsheet.TestBooks;

public class ExtractSnippetMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logsTheDataRegionsAndWritesHighlightedCopies() throws Exception {
		// the fixed Windows paths are names in the working folder
		File dir = tmp.getRoot();
		File set = new File(dir, "D:\\research\\spreadsheets\\experiment\\test/set1");
		// The set folder has to exist before the workbook can be written into it.
		set.mkdirs();
		TestBooks.write(new File(set, "sales.xls"), TestBooks.table(99));
		TestBooks.runMain(dir, ExtractSnippetMain.class);

		String log = new String(Files.readAllBytes(new File(dir, "D:\\research\\spreadsheets\\experiment\\dataregion-result.txt").toPath()));
		// the header row and the label column are no data
		assertTrue(log.contains("----Sheet 'Sheet0'----\n[Data Region: [1, 1] --> [5, 3]]\n"));
		assertTrue(log.contains("Total Processed Excel: 1"));
		assertTrue(new File(dir, "D:\\research\\spreadsheets\\experiment\\output-dr\\\\set1\\sales.xls").exists());
	}
}
