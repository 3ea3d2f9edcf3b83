/*
 * Entry point that opens a selection workbook and takes its sixth sheet (index 5). It hands that
 * sheet to SampledFileCopier, which copies the listed files into a fixed target directory.
 */
package spreadsheet.experiment.groundtruth;

import java.io.File;
import java.io.FileInputStream;

import lombok.Lombok;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExtractedSamepledFilesMain {

	public static void main(String[] args) {
		try {
			File selectFile = new File("/Users/analyst/Spreadsheet/GroundTruth/select-details.xls");
			
			String targetPath = "/Users/analyst/Spreadsheet/GroundTruth/SampledFiles_0.5";
			File targetDir = new File(targetPath);
			// The target directory is created up front so the copier can write under it.
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			
			FileInputStream fis = new FileInputStream(selectFile);
			HSSFWorkbook wb = new HSSFWorkbook(fis);
			HSSFSheet sheet = wb.getSheetAt(5);
			
			SampledFileCopier copier = new SampledFileCopier(sheet, targetPath);
			copier.copyMatchingFiles();
			
		} catch (Throwable throwable) {
			// sneakyThrow rethrows any Throwable unchecked, so main needs no throws clause.
			throw Lombok.sneakyThrow(throwable);
		}
	}
}
