/*
 * Loads a legacy binary Excel workbook from a file path into the public workbook field, closing
 * the file stream once parsing ends.
 */
package cells;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public final class FileSource {
	public HSSFWorkbook workbook;

	public FileSource(String path) throws IOException {
		try (FileInputStream fis = new FileInputStream(path)) {
			this.workbook = new HSSFWorkbook(fis);
		}
	}
}
