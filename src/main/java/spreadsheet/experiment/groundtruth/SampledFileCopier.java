/*
 * Copies the workbook files listed in a selection sheet into an output directory. Each data row
 * names a repository in column 0 and a file in column 1. The file is read from the buggy folder
 * under that repository in a fixed data root. It is written to outputDir/repository/file.
 */
package spreadsheet.experiment.groundtruth;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import lombok.Lombok;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Row;

public final class SampledFileCopier {
	private HSSFSheet sheet;
	private String outputDir;

	public SampledFileCopier(HSSFSheet sheet, String outputDir) {
		this.sheet = sheet;
		this.outputDir = outputDir;
	}

	public final void copyMatchingFiles() {
		try {
			String rootFilePath = "/Users/analyst/Spreadsheet/GroundTruth/data/";
			Iterator it = this.sheet.iterator();
			// skip the header row
			it.next();

			while (it.hasNext()) {
				Row row = (Row) it.next();
				if (row != null && row.getCell(0) != null && row.getCell(1) != null) {
					// Both columns are read as strings, so they must be text cells.
					String repoName = row.getCell(0).getStringCellValue();
					String filename = row.getCell(1).getStringCellValue();
					String sourceFilePath = rootFilePath + repoName + "/buggy/" + filename;
					File sourceFile = new File(sourceFilePath);
					// Listed files that do not exist under the data root are skipped.
					if (sourceFile.exists()) {
						File targetFile = new File(this.outputDir + "/" + repoName + "/" + filename);
						if (!targetFile.exists()) {
							targetFile.mkdirs();
						}

						Files.copy(sourceFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}

		} catch (Throwable throwable) {
			// Any failure is rethrown unchecked through sneakyThrow.
			throw Lombok.sneakyThrow(throwable);
		}
	}
}
