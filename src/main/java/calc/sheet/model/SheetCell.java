/*
 * A mutable cell record whose cell type, text value, value type and formula are each set
 * separately, with no check that they agree.
 */
package calc.sheet.model;

public final class SheetCell {
	/**
	 * cellType starts at 0 as the int default, unlike valueType, which starts at -1.
	 */
	private int cellType;
	private String value;
	// no value type yet: 0 would mean NUMBER
	private int valueType = -1;
	private String formula;

	public final int getCellType() {
		return cellType;
	}

	public final void setCellType(int cellType) {
		this.cellType = cellType;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final int getValueType() {
		return valueType;
	}

	public final void setValueType(int valueType) {
		this.valueType = valueType;
	}

	public final void setFormula(String formula) {
		this.formula = formula;
	}
}
