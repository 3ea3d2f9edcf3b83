/*
 * Reference operation that returns the product of two Integer arguments together with those
 * arguments.
 */
package synthesis.datadependency.test;

import synthesis.core.IoExample;
import synthesis.core.Operation;

final class MultiplyOperation extends Operation {

	@Override
	public final IoExample apply(Object[] args){
		int val1 = (Integer) args[0];
		int val2 = (Integer) args[1];
		// Overflow wraps in int arithmetic.
		int out = val1*val2;
		return new IoExample(args, out);
	}
}
