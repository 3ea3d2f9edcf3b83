package spreadsheet.label;

/**
 * A label found next to a cell: its text and the direction it was found in
 * (0 to the left, 1 above).
 */
public final class Label {
	public String text;
	public int direction;

	public Label(String text, int direction) {
		this.text = text;
		this.direction = direction;
	}
}
