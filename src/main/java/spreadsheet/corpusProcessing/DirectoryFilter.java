/*
 * A FileFilter that passes folders and rejects all other files.
 */
package spreadsheet.corpusProcessing;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the folders only
 */
public final class DirectoryFilter implements FileFilter {
	@Override
	public final boolean accept(File file) {
		return file.isDirectory();
	}
}
