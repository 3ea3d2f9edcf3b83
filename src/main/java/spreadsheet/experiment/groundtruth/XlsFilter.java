/*
 * Accepts names ending in ".xls" in any case, such as "Data.XLS", but not ".xlsx".
 */
package spreadsheet.experiment.groundtruth;

import java.io.File;
import java.io.FilenameFilter;

final class XlsFilter implements FilenameFilter {
	@Override
	public final boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(".xls");
	}
}
