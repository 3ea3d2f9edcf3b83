/*
 * Accepts file names ending in .xls in any letter case, so only those workbooks are listed.
 */
package spreadsheet.snippet;

import java.io.File;
import java.io.FilenameFilter;

final class XlsFileFilter implements FilenameFilter
{
	@Override
	public final boolean accept(File dir, String name) 
	{
		return name.toLowerCase().endsWith(".xls");
	}
}
