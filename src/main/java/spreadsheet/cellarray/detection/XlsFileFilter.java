/*
 * Accepts file names that end in ".xls", ignoring case.
 */
package spreadsheet.cellarray.detection;

import java.io.File;
import java.io.FilenameFilter;

final class XlsFileFilter implements FilenameFilter {

  public final boolean accept(File dir, String name) {
    return name.toLowerCase().endsWith(".xls");
  }
}
