/*
 * Holds an inclusive rectangle of sheet cells, with column bounds left and right and row bounds
 * top and bottom. Two regions are equal when all four bounds match.
 */
package spreadsheet.snippet;

public final class DataRegion
{	
	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;
	
	public DataRegion()
	{
		
	}
	
	public DataRegion(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	@Override 
	public final String toString()
	{
		// Prints row before column for each corner, so top 2, left 1, bottom 5, right 3 gives [2,
		// 1] --> [5, 3].
		return "Data Region: [" + this.top + ", " + this.left + "] --> [" + this.bottom + ", " + this.right + "]" ;
	}
	
	@Override
	public final boolean equals(Object obj)
	{
		if(obj == null || !(obj instanceof DataRegion))
		{
			return false;
		}
		
		DataRegion dr = (DataRegion)obj;
		if(this.left != dr.left || this.top != dr.top || this.right != dr.right || this.bottom != dr.bottom)
		{
			return false;
		}
		
		return true;
	}
}
