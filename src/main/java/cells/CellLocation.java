/*
 * Wraps a POI cell reference with flags set by the analysis. Equality and hash come from the
 * reference alone. Two locations for the same cell are therefore equal whatever their flags, and
 * collapse in sets and in contains checks.
 */
package cells;

import org.apache.poi.ss.util.CellReference;

/**
 * A cell found to be smelly, with what is wrong with it
 */
public final class CellLocation {
	private CellReference reference;

	public boolean isNumeric;
	public boolean isFormula;
	public boolean inCategory2;
	public boolean inCategory3;
	public boolean inCategory4;
	public boolean inCategory5;
	public boolean inCategory6;

	public CellLocation(CellReference reference) {
		this.reference = reference;
	}

	public final CellReference getReference() {
		return reference;
	}

	/**
	 * isNumeric wins when both flags are set; with neither set, the generic message is used.
	 */
	public final String toString() {
		if (isNumeric)
			return reference.formatAsString() + ": a plain number where its cluster computes a formula";
		if (isFormula)
			return reference.formatAsString() + ": a formula that differs from its cluster's formula";
		return reference.formatAsString() + ": inconsistent with its cluster";
	}

	public final boolean equals(Object other) {
		return other instanceof CellLocation && reference.equals(((CellLocation) other).reference);
	}

	public final int hashCode() {
		return reference.hashCode();
	}
}
