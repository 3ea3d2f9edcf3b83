/*
 * Returns the first index where arr2 occurs as a contiguous run inside arr1, or -1.
 */
package synthesis.io;

import synthesis.core.IoExample;
import synthesis.core.Operation;

final class IndexOfOperation extends Operation {

	@Override
	public final IoExample apply(Object[] args){
		int[] arr1 = (int[]) args[0];
		int[] arr2 = (int[]) args[1];
		
		int out = -1;
		for (int i = 0; i < arr1.length; i++) {
			int j = 0;
			for (j = 0; j < arr2.length; j++) {
				if (i + j >= arr1.length)
					break;
				if (arr1[i+j] != arr2[j])
					break;
			}
			if (j == arr2.length) {
				out = i;
				break;
			}
		}
		
		// With an empty arr2 the loop would report 0, because j starts equal to arr2.length, so
		// this resets the result to -1.
		if (arr1.length == 0 || arr2.length == 0) {
			out = -1;
		}
		
		return new IoExample(args, out);
	}
}
