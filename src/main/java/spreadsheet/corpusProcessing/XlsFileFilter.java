/*
 * Accepts names ending in ".xls" in any letter case, so Main reads only those workbooks from each
 * folder.
 */
package spreadsheet.corpusProcessing;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 文件过滤器，过滤Excel文件
 *
 */
final class XlsFileFilter implements FilenameFilter {
	/**
	 * 判断文件是否为Excel文件
	 */
	@Override
	public final boolean accept(File dir, final String name) {
		return name.toLowerCase().endsWith(".xls");
	}

}
