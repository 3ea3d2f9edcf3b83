/*
 * Reports whether a list of CellReferences holds one equal to the target, scanning in order and
 * stopping at the first match; an empty list gives false.
 */
package spreadsheet.dependency;

import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.util.CellReference;

public final class ReferenceLookup {
	private CellReference target;
	
	public ReferenceLookup(CellReference cell) {
		target = cell;
	}
	
	public final Boolean contains(List list) {
		Boolean flag = false;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			CellReference ref = (CellReference) iterator.next();
			
			if (ref.equals(target)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}
