/*
 * Reads one sheet of a workbook, records its numeric cells and its formula cells with numeric
 * results, and marks a sheet with fill colours and cell comments. For each formula it builds a
 * relocated form and a nested trace of the cells it depends on. collectFormulas drives the
 * collection. For each cell it resets refTrace and onPath, rewrites references through
 * relocateFormula and parseReference, and walks references recursively through collectDependencies
 * and DependencyFinder. Results go into the static numericCells and formulaMap, which each call
 * replaces. isInconsistent compares formulas within a cluster through sameFormula.
 */
package spreadsheet.formulacells;

import cluster.Cluster;
import grouping.formula.CellCollector;

import cells.CellLocation;
import dependency.DependencyFinder;
import cells.FileSource;
import dependency.SheetCellRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

import spreadsheet.CellRef;
import spreadsheet.GridSheet;
import spreadsheet.formula.ParseFormula;

public final class FormulaSheetUtil {
	// Data structures for storing cell information
	public static List numericCells = null;
	/**
	 * Maps a formula cell's reference string to a three-item list: the formula as stored, its
	 * relocated form and its dependency trace.
	 */
	public static Map formulaMap = null;
	/**
	 * Dependency trace for the cell being collected; collectFormulas resets it to "{RR" for each
	 * cell and collectDependencies extends it.
	 */
	private static String refTrace = "";
	// the cells whose dependencies are being collected, so that a circular reference ends
	private static Set onPath = new HashSet();

	/**
	 * Wraps the sheet in a GridSheet.
	 */
	public static GridSheet wrapSheet(HSSFSheet sheet) {
		return new GridSheet(sheet);
	}

	/**
	 * Copies formulaStr, replacing each column-letters-plus-row-digits token with parseReference's
	 * result at the given 1-based position; other text passes through. For SUM(A1), "SUM" is
	 * followed by '(' and so is copied as is, "(" and ")" are copied, and only "A1" is converted.
	 */
	private static String relocateFormula(int yPos, int xPos, String formulaStr) {
		int i = 0;
		StringBuffer result = new StringBuffer();

		while (i < formulaStr.length()) {
			final int start = i;
			if (formulaStr.charAt(i) == '\'') {
				// Quoted sheet name: skip to the closing '
				do {
					i++;
				} while (i < formulaStr.length() && formulaStr.charAt(i) != '\'');
				// Skip the closing ' and the character after it
				i += 2;
				// The quoted name and the character after it are copied unchanged, so no reference
				// parsing happens inside a quoted name.
				result.append(formulaStr.substring(start, i));
				continue;
			}
			if (!isUpperLetter(formulaStr.charAt(i)) && formulaStr.charAt(i) != '$') {
				// Copies a run that cannot start a reference; a quote ends the run so the
				// quoted-name branch handles it.
				for (; i < formulaStr.length() && !isUpperLetter(formulaStr.charAt(i)) && formulaStr.charAt(i) != '$'
						&& formulaStr.charAt(i) != '\''; i++)
					;
				result.append(formulaStr.substring(start, i));
				continue;
			}

			// This could be a reference: optional '$', column letters, optional '$', row digits
			if (formulaStr.charAt(i) == '$') {
				i++;
			}
			while (i < formulaStr.length() && isUpperLetter(formulaStr.charAt(i))) {
				i++;
			}
			if (i >= formulaStr.length() || (!isDigitChar(formulaStr.charAt(i)) && formulaStr.charAt(i) != '$')) {
				// A reference didn't really end here. Move on
				result.append(formulaStr.substring(start, i));
				continue;
			}
			// A '$' between letters and digits marks an absolute row and stays in the token passed
			// to parseReference.
			if (formulaStr.charAt(i) == '$') {
				i++;
			}
			while (i < formulaStr.length() && isDigitChar(formulaStr.charAt(i))) {
				i++;
			}
			String ref = formulaStr.substring(start, i);
			result.append(parseReference(yPos, xPos, ref));
		}

		return result.toString();
	}

	private static boolean isUpperLetter(char c) {
		return (c >= 'A' && c <= 'Z');
	}

	private static boolean isDigitChar(char c) {
		return (c >= '0' && c <= '9');
	}

	/**
	 * Parses a reference such as A1 or $B$2. The position of the formula
	 * holding the reference (yPos, xPos) is stored with it, so that relative
	 * references can be interpreted from there.
	 */
	public static CellRef parseReference(int yPos, int xPos, String ref) {
		// Both parts start relative; a '$' before the letters or before the digits makes that part
		// absolute.
		boolean rowRelative = true;
		boolean colRelative = true;
		int colNum = 0, rowNum = 0;

		int i = 0;
		final String column;
		String row;
		if (ref.startsWith("$")) {
			for (i = 1; i < ref.length() && isUpperLetter(ref.charAt(i)); i++)
				;
			column = ref.substring(1, i);
			colRelative = false;
		} else {
			for (i = 0; i < ref.length() && isUpperLetter(ref.charAt(i)); i++)
				;
			column = ref.substring(0, i);
		}
		// The letters must be followed by at least one character; a reference of letters only
		// makes charAt throw.
		if (ref.charAt(i) == '$') {
			final int start = i + 1;
			do {
				i++;
			} while (i < ref.length() && isDigitChar(ref.charAt(i)));
			row = ref.substring(start, i);
			rowRelative = false;
		} else {
			final int start = i;
			while (i < ref.length() && isDigitChar(ref.charAt(i)))
				i++;
			row = ref.substring(start, i);
		}

		// Populate column
		for (i = 0; i < column.length(); i++) {
			// Base 26 with A=1: for AB, 0*26+1=1, then 1*26+2=28.
			colNum = colNum * 26 + column.charAt(i) - 'A' + 1;
		}

		// Row digits are required; an empty row string makes parseInt throw NumberFormatException.
		rowNum = Integer.parseInt(row);

		// Row and column stay 1-based as written, stored beside the origin without being shifted.
		CellRef cellRef = new CellRef();
		cellRef.originRow = yPos;
		cellRef.originColumn = xPos;
		cellRef.row = rowNum;
		cellRef.rowRelative = rowRelative;
		cellRef.column = colNum;
		cellRef.columnRelative = colRelative;
		return cellRef;
	}

	/**
	 * Lists single cells from p to q inclusive. If the rows differ it walks rows p.row to q.row in
	 * p's column; otherwise it walks columns p.column to q.column in p's row. For A1 and A3 that
	 * gives A1, A2, A3; if q lies before p the list is empty. Each cell copies p's origin and
	 * relativity flags.
	 */
	public static List expandRange(CellRef p, CellRef q) {
		List r = new ArrayList();
		if (p.row != q.row) {
			for (int yPos = p.row; yPos <= q.row; yPos++) {
				CellRef ce = new CellRef();
				ce.originRow = p.originRow;
				ce.originColumn = p.originColumn;
				ce.row = yPos;
				ce.column = p.column;
				ce.rowRelative = p.rowRelative;
				ce.columnRelative = p.columnRelative;
				r.add(ce);
			}
		} else {
			for (int xPos = p.column; xPos <= q.column; xPos++) {
				CellRef ce = new CellRef();
				ce.originRow = p.originRow;
				ce.originColumn = p.originColumn;
				ce.row = p.row;
				ce.column = xPos;
				ce.rowRelative = p.rowRelative;
				ce.columnRelative = p.columnRelative;
				r.add(ce);
			}
		}
		return r;
	}

	public static void colorGroups(List clusters, HSSFSheet sheet) {
		// One shared unfilled style is first set on every existing cell, replacing each cell's
		// previous style so earlier colouring is cleared.
		final CellStyle style = sheet.getWorkbook().createCellStyle();
		for (final Iterator rows = sheet.iterator(); rows.hasNext();) {
			final Row row = (Row) rows.next();
			for (final Iterator cells = row.iterator(); cells.hasNext();) {
				final Cell cell = (Cell) cells.next();
				style.setFillPattern(CellStyle.NO_FILL);
				cell.setCellStyle(style);
			}
		}

		short color = 0;
		IndexedColors[] allcolors = IndexedColors.values();
		// The palette is every indexed colour minus the twelve removed below.
		List colors = new ArrayList(Arrays.asList(allcolors));
		colors.remove(IndexedColors.AUTOMATIC);
		colors.remove(IndexedColors.BLACK);
		colors.remove(IndexedColors.DARK_BLUE);
		colors.remove(IndexedColors.DARK_GREEN);
		colors.remove(IndexedColors.DARK_TEAL);
		colors.remove(IndexedColors.DARK_RED);
		colors.remove(IndexedColors.DARK_YELLOW);
		colors.remove(IndexedColors.GREY_80_PERCENT);
		colors.remove(IndexedColors.WHITE);
		colors.remove(IndexedColors.BLUE);
		colors.remove(IndexedColors.BLUE_GREY);
		colors.remove(IndexedColors.RED);

		// Each non-null cluster gets its own style and the next colour number; null entries use up
		// no number.
		for (Iterator it = clusters.iterator(); it.hasNext();) {
			final Cluster cluster = (Cluster) it.next();
			if (cluster != null) {
				CellStyle cstyle = sheet.getWorkbook().createCellStyle();
				CellCollector cc = new CellCollector(sheet);
				List cells = cc.collectCells(cluster);
				for (final Iterator cellIt = cells.iterator(); cellIt.hasNext();) {
					final Cell cell = (Cell) cellIt.next();
					// With n palette colours, numbers 0 to n-1 fill solid, n to 2n-1 reuse the
					// palette with fine dots, and later numbers wrap by modulo with the sparsest
					// dots; with n=10, number 12 is palette colour 2 in fine dots.
					if (color < colors.size()) {
						cstyle.setFillForegroundColor(((IndexedColors) colors.get(color)).getIndex());
						cstyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
					} else if (color < 2 * colors.size()) {
						cstyle.setFillForegroundColor(((IndexedColors) colors.get(color - colors.size())).getIndex());
						cstyle.setFillPattern(CellStyle.FINE_DOTS);

					} else {
						cstyle.setFillForegroundColor(
								((IndexedColors) colors.get(color % colors.size())).getIndex());
						cstyle.setFillPattern(CellStyle.LEAST_DOTS);
					}
					cell.setCellStyle(cstyle);
				}
				color++;
			}
		}
	}

	/**
	 * Adds the message of each entry as a comment on its cell
	 */

	public static void addComments(HSSFWorkbook workbook, HSSFSheet sheet, List inconsistencies) {
		// An entry's toString is its message; entries with no reference, or whose cell does not
		// exist, are skipped.
		final CreationHelper factory = workbook.getCreationHelper();

		for (Iterator result = inconsistencies.iterator(); result.hasNext();) {
			final CellLocation err = (CellLocation) result.next();
			final CellReference c = err.getReference();
			String message = err.toString();
			Drawing drawing = sheet.createDrawingPatriarch();
			if (c != null) {
				final Cell cell = sheet.getRow(c.getRow()).getCell(c.getCol());
				if (cell == null)
					continue;

				Comment comment = cell.getCellComment();
				// An existing comment keeps its text and gets the new message on a new line, so
				// several entries on one cell share one comment.
				if (comment != null) {
					RichTextString str = comment.getString();
					comment.setString(factory.createRichTextString(str.toString() + "\n" + message));
					comment.setAuthor("Jordan Reyes");
				} else {
					// A new comment box is anchored at the cell's column and row, one column wide
					// and three rows tall.
					ClientAnchor anchor = factory.createClientAnchor();
					anchor.setCol1(c.getCol());
					anchor.setCol2(c.getCol() + 1);
					anchor.setRow1(c.getRow());
					anchor.setRow2(c.getRow() + 3);
					comment = drawing.createCellComment(anchor);
					comment.setString(factory.createRichTextString(message));
					comment.setAuthor("Jordan Reyes");
					cell.setCellComment(comment);
				}
			}
		}
	}

	/**
	 * sheetIndex is 1-based. Every call replaces numericCells and formulaMap, so only the last
	 * sheet's results remain.
	 */
	public static void collectFormulas(FileSource file, int sheetIndex) {
		final HSSFSheet s = file.workbook.getSheetAt(sheetIndex - 1);
		numericCells = new ArrayList();
		formulaMap = new HashMap();

		for (final Iterator rows = s.iterator(); rows.hasNext();) {
			final Row r = (Row) rows.next();
			for (final Iterator cells = r.iterator(); cells.hasNext();) {
				final Cell c = (Cell) cells.next();
				// The trace and the cycle guard are per cell, so each formula's trace starts
				// fresh.
				refTrace = "{RR";
				onPath.clear();
				if (c.getCellType() == Cell.CELL_TYPE_NUMERIC) {
					numericCells.add(c);
				} else if (c.getCellType() == Cell.CELL_TYPE_FORMULA && !c.toString().contains("#")
						&& !c.toString().contains("!")) {
					try {
						// Reading the cached value as a number throws IllegalStateException for
						// text, boolean or error results, so those cells are skipped.
						c.getNumericCellValue();
					} catch (java.lang.IllegalStateException e) {
						continue;
					}
					int yPos = c.getRowIndex();
					int xPos = c.getColumnIndex();
					String key = new CellReference(c).formatAsString();
					String formulaStr = c.getCellFormula();
					// Positions are passed 1-based to match the row and column numbers written in
					// the formula.
					String relativeFormulaStr = relocateFormula(yPos + 1, xPos + 1, formulaStr);
					try {
						// A failure is printed and the cell is still recorded with whatever trace
						// was built.
						collectDependencies(file, sheetIndex, c);
					} catch (Exception e) {
						e.printStackTrace();
					}
					List formulae = new ArrayList();
					formulae.add(formulaStr);
					formulae.add(relativeFormulaStr);
					formulae.add(refTrace);
					// The trace stays "{RR}" only when no reference resolved to an existing cell,
					// and such formulas are left out. A formula on one numeric cell gives "{RR{" +
					// sheet name + "!" + key + "}}".
					if (!refTrace.equals("{RR}"))
						formulaMap.put(key, formulae);
				}
			}

		}
	}

	/**
	 * Appends to refTrace one nested entry per reference of a formula cell, recurses into the
	 * referenced cell, and closes each level with "}"; a non-formula cell adds only "}". onPath
	 * holds the formula cells on the current recursion path. A cell already there is handled as a
	 * leaf, which ends circular references. It is removed afterwards, so a cell reached through
	 * two branches is traced under both.
	 */
	private static void collectDependencies(FileSource f, int sheetIndex, Cell cell) {
		int yPos = cell.getRowIndex();
		int xPos = cell.getColumnIndex();
		if (cell.getCellType() == Cell.CELL_TYPE_FORMULA && !cell.toString().contains("#")
				&& !cell.toString().contains("!") && onPath.add(cell)) {
			// DependencyFinder takes the column before the row, both 1-based; the rows and columns
			// it returns are used as 1-based below.
			final ArrayList refCells = DependencyFinder.findReferences(f, sheetIndex, xPos + 1, yPos + 1);
			for (final Iterator refCellIter = refCells.iterator(); refCellIter.hasNext();) {
				final SheetCellRef refCell = (SheetCellRef) refCellIter.next();
				final int row = refCell.getRow();
				final int column = refCell.getColumn();

				HSSFSheet refSheet = null;
				Row refRowI = null;
				Cell refCellJ = null;
				// A reference to a missing sheet, row or cell adds nothing to the trace.
				if ((refSheet = f.workbook.getSheet(refCell.getSheetName())) == null) {
					continue;
				}
				if ((refRowI = refSheet.getRow(row - 1)) == null) {
					continue;
				}
				if ((refCellJ = refRowI.getCell(column - 1)) == null) {
					continue;
				} else {
					CellReference refCellRef = new CellReference(refCellJ);
					// The key is parsed at the position of the cell being expanded, not of the
					// root formula.
					String refKey = parseReference(yPos + 1, xPos + 1, refCellRef.formatAsString()).toString();
					refTrace += "{" + refCell.getSheetName() + "!" + refKey;
					try {
						collectDependencies(f, sheetIndex, refCellJ);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			onPath.remove(cell);

		}
		refTrace += "}";
	}

	/**
	 * Returns true as soon as a cell is numeric or its formula differs from the last matching
	 * cell; the first pass compares the first cell with itself. The cluster needs at least one
	 * cell, since get(0) runs first.
	 */
	public static boolean isInconsistent(Cluster cluster) {
		boolean results = false;
		final List cells = cluster.getCells();
		Cell previousCell = (Cell) cells.get(0);
		for (Iterator it = cells.iterator(); it.hasNext();) {
			final Cell currentCell = (Cell) it.next();
			if (currentCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
				results = true;
				break;
			} else if (sameFormula(previousCell, currentCell)) {
				previousCell = currentCell;
			} else {
				results = true;
				break;
			}
		}
		return results;
	}

	/**
	 * Returns false when either cell has no formula. Otherwise each formula is tokenized at its
	 * own 1-based position, and the token lists must match in size and item by item. If either
	 * list is null, the relocated strings are compared instead.
	 */
	private static boolean sameFormula(Cell previousCell, Cell currentCell) {
		String formula1 = "";
		String formula2 = "";
		try {
			formula1 = previousCell.getCellFormula();
			formula2 = currentCell.getCellFormula();
		} catch (Exception e) {
			return false;
		}

		int firstYPos = previousCell.getRowIndex();
		int firstXPos = previousCell.getColumnIndex();

		final int currentYPos = currentCell.getRowIndex();
		final int currentXPos = currentCell.getColumnIndex();

		List firstCellTokens = ParseFormula.tokenize(firstYPos + 1, firstXPos + 1, formula1);
		List currentCellTokens = ParseFormula.tokenize(currentYPos + 1, currentXPos + 1, formula2);
		if (firstCellTokens != null && currentCellTokens != null) {
			if (firstCellTokens.size() != currentCellTokens.size()) {
				return false;
			} else {
				for (int i = 0; i < firstCellTokens.size() && i < currentCellTokens.size(); i++) {
					if (!firstCellTokens.get(i).equals(currentCellTokens.get(i))) {
						return false;
					}
				}
				return true;
			}
		} else {
			return relocateFormula(firstYPos + 1, firstXPos + 1, formula1).equals(relocateFormula(currentYPos + 1, currentXPos + 1, formula2));
		}
	}

}
