/*
 * Tests two ground-truth tools that read fixed folders. The log tool writes a GT workbook listing
 * the commented cells of each sampled workbook. The sampling tool copies the workbooks named in
 * the sixth sheet of a selection workbook. Each test works in a uniquely named folder, moves any
 * existing selection workbook aside and back, and deletes what it wrote. delete is also used by
 * other tests to remove folder trees.
 */
package spreadsheet.experiment.groundtruth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.junit.Test;

import spreadsheet.TestBooks;

// both tools read the fixed folders of the code: the test works in a folder of its own there and removes it
public class GroundTruthToolsTest {
	/**
	 * The fixed root that both tools read; every test path is built on it.
	 */
	private static final String ROOT = "/Users/analyst/Spreadsheet/GroundTruth/";

	@Test
	public void logsTheCommentedCellsOfTheSampledFiles() throws Exception {
		// A nanoTime suffix keeps this folder apart from real sampled folders and from earlier
		// runs.
		File dir = new File(ROOT + "SampledFiles/test-" + System.nanoTime());
		dir.mkdirs();
		try {
			HSSFWorkbook wb = TestBooks.book(TestBooks.table(90));
			Cell typed = wb.getSheetAt(0).getRow(3).getCell(3);
			Comment comment = wb.getSheetAt(0).createDrawingPatriarch().createCellComment(wb.getCreationHelper().createClientAnchor());
			comment.setString(wb.getCreationHelper().createRichTextString("typed number"));
			typed.setCellComment(comment);
			try (FileOutputStream out = new FileOutputStream(new File(dir, "a.xls"))) {
				wb.write(out);
			}

			GroundTruthLogMain.main(new String[0]);
			HSSFSheet log = new HSSFWorkbook(new FileInputStream(new File(dir, "GT/GT_a.xls"))).getSheetAt(0);
			// One row only: D4 is the single commented cell, written as its address, its value as
			// text and its comment.
			assertEquals(0, log.getLastRowNum());
			assertEquals("D4", log.getRow(0).getCell(0).getStringCellValue());
			assertEquals("90.0", log.getRow(0).getCell(1).getStringCellValue());
			assertEquals("typed number", log.getRow(0).getCell(2).getStringCellValue());
		} finally {
			delete(dir);
		}
	}

	@Test
	public void copiesTheSelectedWorkbooks() throws Exception {
		String folder = "test-" + System.nanoTime();
		File source = new File(ROOT + "data/" + folder + "/buggy");
		source.mkdirs();
		File select = new File(ROOT + "select-details.xls");
		File saved = new File(ROOT + folder + "-select-details.xls");
		// Moved aside so the test can write its own selection workbook at this fixed path without
		// losing an existing one.
		if (select.exists())
			Files.move(select.toPath(), saved.toPath());
		try {
			TestBooks.write(new File(source, "a.xls"), TestBooks.table(90));
			Object[][] empty = { { "" } };
			Object[][] selected = { { "folder", "file" }, { folder, "a.xls" }, { folder, "absent.xls" } };
			// Five empty sheets come first because the tool reads the selected folder and file
			// from the sixth sheet, one row per workbook after the header.
			TestBooks.write(select, empty, empty, empty, empty, empty, selected);

			ExtractedSamepledFilesMain.main(new String[0]);
			File copied = new File(ROOT + "SampledFiles_0.5/" + folder);
			// The copy must be byte for byte the same as the source.
			assertArrayEquals(Files.readAllBytes(new File(source, "a.xls").toPath()), Files.readAllBytes(new File(copied, "a.xls").toPath()));
			// absent.xls has no source file, so nothing is copied for it and main still returns.
			assertFalse(new File(copied, "absent.xls").exists());
			delete(copied);
		} finally {
			delete(source.getParentFile());
			select.delete();
			if (saved.exists())
				Files.move(saved.toPath(), select.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Deletes depth first: listFiles gives null for a plain file or a missing path, which ends the
	 * recursion, and each folder is emptied before its own delete.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
