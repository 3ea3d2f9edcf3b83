/*
 * Finds blocks of non-blank cells in a GridSheet by cutting regions along blank rows and then
 * blank columns, and can paint those blocks with a solid fill. findRegions starts with one region
 * covering the whole sheet and runs splitRegions four times, so each pass splits every region from
 * the pass before. highlightRegions changes styles in the POI workbook under the sheet.
 */
package spreadsheet.snippet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;

import spreadsheet.GridSheet;

public final class DataRegionFinder
{
	private GridSheet sheet = null;
	
	public DataRegionFinder(GridSheet sheet)
	{
		this.sheet = sheet;
	}
	
	public final List findRegions()
	{
		// Bounds are last indexes, so a sheet with 10 rows and 4 columns gives rows 0..9 and
		// columns 0..3.
		DataRegion wholeSheet = new DataRegion(0,0, sheet.getColumnCount() - 1, sheet.getRowCount() -1);
		
		List regionList = new ArrayList();
		
		regionList.add(wholeSheet);
		
		regionList = splitRegions(regionList);
		regionList = splitRegions(regionList);
		regionList = splitRegions(regionList);
		regionList = splitRegions(regionList);
		
		DataRegion lastRegion = null;
		DataRegion currentRegion = null;
				
		// Removes only a region equal to the one just before it, so duplicates that are not next
		// to each other stay. i steps back after a removal so the element shifted into slot i is
		// not skipped.
		for(int i=0; i<regionList.size(); ++i)
		{
			currentRegion = (DataRegion)regionList.get(i);
			
			if(lastRegion != null)
			{
				if(currentRegion.equals(lastRegion))
				{
					regionList.remove(i);
					--i;
				}
				else
				{
					lastRegion = currentRegion;
				}
			}
			else
			{
				lastRegion = currentRegion;
			}
		}
		
		return regionList;
	}
	
	private List splitRegions(List allRegions)
	{		
		List newAllRegions = new ArrayList();	
		
		for(Iterator it = allRegions.iterator(); it.hasNext(); )
		{
			int left, right, top, bottom;
			DataRegion region = (DataRegion)it.next();
			
			boolean isBlankLine = false;
			
			// One past the inclusive bounds, so the loops run over this region's own rows and
			// columns.
			int maxRow = region.bottom + 1;
			int maxColumn = region.right + 1;
			
			for(top = region.top; top < maxRow; )
			{
				for(; top < maxRow; ++top)
				{
					isBlankLine = this.sheet.isBlankLine(top, true, region);
					
					if(!isBlankLine)
					{
						break;
					}
				}
				
				// bottom stops on the first blank row after top, or at maxRow. For example,
				// non-blank rows 2..4 followed by blank row 5 give top 2 and bottom 5.
				for(bottom = top; bottom < maxRow; ++bottom)
				{
					isBlankLine = this.sheet.isBlankLine(bottom, true, region);
					
					if(isBlankLine)
					{
						break;
					}
				}
				
				if(top >= maxRow)
				{
					break;
				}
				
				// Columns are tested against the whole input region, not only the current row
				// band. A column blank only inside the band is therefore not cut here, and later
				// passes handle it.
				for(left = region.left; left < maxColumn; )
				{
					for(; left < maxColumn; ++left)
					{					
						isBlankLine = this.sheet.isBlankLine(left, false, region);
						
						if(!isBlankLine)
						{
							break;
						}				
					}
					
					for(right = left; right < maxColumn; ++right)
					{
						isBlankLine = this.sheet.isBlankLine(right, false, region);
						
						if(isBlankLine)
						{
							break;
						}
					}
					
					// right equals left only when left has reached maxColumn, because a non-blank
					// left moves right past it. The continue then ends the column loop.
					if(right == left)
					{
						left = right;
						continue;
					}
					
					DataRegion newRegion = new DataRegion();
					newRegion.left = left;
					// Subtracting 1 turns the first blank line into an inclusive bound.
					newRegion.right = right - 1;
					newRegion.top = top;
					newRegion.bottom = bottom - 1;
					
					// Single-cell blocks are dropped, so a block needs more than one row or column
					// to be kept.
					if(newRegion.left != newRegion.right || newRegion.top != newRegion.bottom)
					{
						newAllRegions.add(newRegion);
					}
					
					left = right;
				}
				
				// Scanning restarts at the blank row that ended the band, and the skip loop moves
				// past it.
				top = bottom;
			}
		}
		
		return newAllRegions;
	}

	public final void highlightRegions(List regions)
	{

		// One style is created per call and shared by every cell it paints. Cells missing from a
		// row are skipped.
		CellStyle style = this.sheet.getSheet().getWorkbook().createCellStyle();
		
		style.setFillBackgroundColor(IndexedColors.DARK_YELLOW.getIndex());
		
		style.setFillForegroundColor(IndexedColors.DARK_YELLOW.getIndex());
		
		style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		
		Iterator it = regions.iterator();
		
		while(it.hasNext())
		{
			DataRegion region = (DataRegion)it.next();
			
			for(int r = region.top; r<= region.bottom; ++r)
			{
				Row row = this.sheet.getSheet().getRow(r);
				
				for(int c = region.left; c<= region.right; ++c)
				{
					Cell cell = row.getCell(c);
					
					if(cell != null)
					{
						cell.setCellStyle(style);
					}
				}
			}
		}
	}
}
