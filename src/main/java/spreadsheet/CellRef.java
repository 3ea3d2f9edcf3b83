package spreadsheet;

import java.util.Comparator;

import org.apache.poi.ss.util.CellReference;

/**
 * A cell reference in a formula, kept with the position of the formula that
 * holds it (all 1-based). Relative parts compare by their offset from that
 * formula, so copies of one formula hold equal references.
 */
public final class CellRef {
	public int originRow;
	public int originColumn;
	public int row;
	public int column;
	// false where the A1 text has a $
	public boolean rowRelative;
	public boolean columnRelative;
	// the extent of the reference; CellArrayDetector.parseCellReference makes single cells
	public boolean isCellRef;
	public boolean isRangeRef;
	public int startRow;
	public int endRow;
	public int startColumn;
	public int endColumn;

	private int rowKey() {
		return rowRelative ? row - originRow : row;
	}

	private int columnKey() {
		return columnRelative ? column - originColumn : column;
	}

	public static Comparator<CellRef> comparator() {
		return Comparator.comparingInt(CellRef::rowKey).thenComparingInt(CellRef::columnKey)
				.thenComparing(CellRef::toString);
	}

	/**
	 * The referenced cell for a formula at 0-based (row, col); the returned
	 * row and column are 0-based.
	 */
	public CellRef resolve(int row, int col) {
		CellRef ref = new CellRef();
		ref.row = rowRelative ? row + rowKey() : this.row - 1;
		ref.column = columnRelative ? col + columnKey() : column - 1;
		return ref;
	}

	/**
	 * The reference in A1 text as seen from the cell at 0-based (row, col).
	 */
	public String formatRef(int row, int col) {
		CellRef ref = resolve(row, col);
		return new CellReference(ref.row, ref.column, !rowRelative, !columnRelative).formatAsString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CellRef && comparator().compare(this, (CellRef) obj) == 0;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * R1C1 form: R[-1]C[0] for relative parts, R5 / C3 for absolute ones.
	 */
	@Override
	public String toString() {
		return (rowRelative ? "R[" + rowKey() + "]" : "R" + row) + (columnRelative ? "C[" + columnKey() + "]" : "C" + column);
	}
}
