package spreadsheet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

// builds the workbooks the tests run on, and runs a program in a folder of its own
public final class TestBooks {

	// column D copies =B+C under a header; d4 is what row 4 (where B4 = C4) holds instead
	public static Object[][] table(Object d4) {
		// Row 4 has B4 = C4 = 5, so "=B4+C4" gives 10 there, and the other rows' copies give 3, 7,
		// 15 and 19. Pass 99 for a plain number, another formula for a mismatch, or null to leave
		// D4 empty.
		return new Object[][] { { "Item", "Q1", "Q2", "Total" }, { "a", 1, 2, "=B2+C2" }, { "b", 3, 4, "=B3+C3" },
				{ "c", 5, 5, d4 }, { "d", 7, 8, "=B5+C5" }, { "e", 9, 10, "=B6+C6" } };
	}

	// one sheet per table: a String starting with '=' is a formula, a Number a value, null no cell
	public static HSSFWorkbook book(Object[][]... tables) {
		HSSFWorkbook wb = new HSSFWorkbook();
		for (Object[][] rows : tables) {
			Sheet sheet = wb.createSheet();
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					Object v = rows[i][j];
					// Every Number is stored as a double. Any value that is neither a Number nor
					// null must be a String, or the cast throws ClassCastException.
					if (v instanceof Number)
						row.createCell(j).setCellValue(((Number) v).doubleValue());
					else if (v != null && ((String) v).startsWith("="))
						row.createCell(j).setCellFormula(((String) v).substring(1));
					else if (v != null)
						row.createCell(j).setCellValue((String) v);
				}
			}
		}
		// This stores the computed results in the file, so readers that use cached values see
		// numbers rather than zeros.
		HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
		return wb;
	}

	public static File write(File file, Object[][]... tables) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			book(tables).write(out);
		}
		return file;
	}

	// for programs whose fixed paths are names in the working folder
	public static void runMain(File dir, Class<?> main, String... args) throws Exception {
		// Under surefire the test class path is in its own property; otherwise the JVM's own class
		// path is used, so the child sees the same classes.
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), main.getName()));
		cmd.addAll(Arrays.asList(args));
		// The working folder is dir, so relative fixed paths land there. Output and errors
		// together go to dir/out.txt, where tests read what was printed.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt")).start();
		// Blocks until the child ends; any nonzero exit fails the test.
		assertEquals(0, p.waitFor());
	}
}
