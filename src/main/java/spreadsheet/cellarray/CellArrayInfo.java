package spreadsheet.cellarray;

/**
 * This class stores information about a cell array.
 */
public final class CellArrayInfo {
    /**
     * The name of the workbook file.
     */
    public String fileName = null;
    /**
     * The name of the sheet.
     */ 
    public String sheetName = null;
    /**
     * The cell range of the cell array.
     */
    public CellSpan span = null;
    /**
     * If this cell array's formula only appear on this span.
     */
    public boolean unique = false;
    /**
     * If this cell array's formula is defined beyond this span.
     */
    public boolean forced = false;
    /**
     * Number of cells that the formula does not reproduce.
     */
    public int unmatchedCount = 0;
    /**
     * How much the formula covers the cell array.
     */
    public float coverage = 0.0f;
}
