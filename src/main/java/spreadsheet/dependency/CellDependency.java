/*
 * Holds a cell and its precedent references, with equality and hashing based only on the cell's
 * position. Two dependencies for the same cell therefore match whatever their precedents are.
 */
package spreadsheet.dependency;

import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellReference;

/**
 * Presents the precedent cells on which a given cell depends.
 * 
 */
public final class CellDependency {

	public Cell cell = null;

	public List precedentCells = null;

	public CellDependency() {

	}

	public CellDependency(Cell cell) {
		this.cell = cell;
	}

	@Override
	public final String toString() {
		CellReference ref = new CellReference(cell.getRowIndex(), cell
				.getColumnIndex());

		String refs = "";
		// Each reference is put in front of the text built so far, so a list of A1 then B2 prints
		// as [B2][A1]; precedentCells must be set before this is called.
		for (Iterator iterator = precedentCells.iterator(); iterator.hasNext();) {
			CellReference ref_ = (CellReference) iterator.next();
			
			refs = "[" + ref_.formatAsString() + "]" + refs;
		}

		return "CellDependency [cell=" + ref.formatAsString()
				+ ", precedentCells=" + refs
				+ "]";
	}
	

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the CellReference made from the cell, the same value equals compares.
		result = prime * result + ((cell == null) ? 0 : new CellReference(cell).hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CellDependency other = (CellDependency) obj;
		if (cell == null) {
			if (other.cell != null)
				return false;
		} else {
			if (other.cell == null)
				return false;
			CellReference ref1 = new CellReference(cell);
			CellReference ref2 = new CellReference(other.cell);
			if (!ref1.equals(ref2))
				return false;
		}
		return true;
	}

}
