/*
 * Reads one sheet of an .xls workbook and derives two views of its markings. Cells with a fill
 * colour other than automatic or white are grouped into one Cluster per fill-colour-and-pattern
 * key. Each such cell is attached as a child Cluster named by its formatted reference. Cells
 * carrying a comment are recorded separately as CellReference values. Both results are read back
 * through the getters after loadSheet.
 */
package spreadsheet.experiment.groundtruth;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cluster.Cluster;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

public final class ColorCommentReader {
	/**
	 * Stays null until loadSheet runs.
	 */
	private List colorGroups;
	/**
	 * Never cleared, so repeated loadSheet calls append to the same list.
	 */
	private List commentedCells = new ArrayList();

	public final void loadSheet(String path, String sheetName) {
		// Groups are built locally and assigned at the end, so after an exception the groups
		// gathered before the failure are still stored.
		ArrayList tempColorGroups = new ArrayList();

		try {
			FileInputStream fis = new FileInputStream(path);
			HSSFWorkbook wb = new HSSFWorkbook(fis);
			HSSFSheet sheet = wb.getSheet(sheetName);
			Iterator rowIter = sheet.iterator();

			while (rowIter.hasNext()) {
				Row row = (Row) rowIter.next();
				Iterator cellIter = row.iterator();

				while (cellIter.hasNext()) {
					Cell cell = (Cell) cellIter.next();
					if (cell != null) {
						if (cell.getCellStyle().getFillForegroundColor() != IndexedColors.AUTOMATIC.getIndex()
								&& cell.getCellStyle().getFillForegroundColor() != IndexedColors.WHITE.getIndex()) {
							// cells are grouped by fill color and pattern
							Cluster newColorGroup = new Cluster(
									String.valueOf(cell.getCellStyle().getFillForegroundColor()) + ","
											+ String.valueOf(cell.getCellStyle().getFillPattern()));
							// A new group is only added when no equal one is stored; the indexOf
							// lookup then fetches the stored instance, so all cells with the same
							// key attach to one group.
							if (!tempColorGroups.contains(newColorGroup)) {
								tempColorGroups.add(newColorGroup);
							}

							int colorGroupIndex = tempColorGroups.indexOf(newColorGroup);
							Cluster colorGroup = (Cluster) tempColorGroups.get(colorGroupIndex);
							Cluster temReferenceGroup = new Cluster(new CellReference(cell).formatAsString());
							colorGroup.addChild(temReferenceGroup);
						}

						if (cell.getCellComment() != null) {
							this.commentedCells.add(new CellReference(cell));
						}
					}
				}
			}
		} catch (Exception exception) {
			// Errors are printed and swallowed, so callers receive whatever was gathered before
			// the failure.
			exception.printStackTrace();
		}

		this.colorGroups = tempColorGroups;
	}

	public final List getColorGroups() {
		return this.colorGroups;
	}

	public final List getCommentedCells() {
		return this.commentedCells;
	}
}
