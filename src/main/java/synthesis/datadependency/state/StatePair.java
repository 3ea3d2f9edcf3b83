/*
 * Holds a call trace taken before and one taken after, as a public pair.
 */
package synthesis.datadependency.state;

import synthesis.state.CallTrace;

public final class StatePair {

	public CallTrace pre;

	public CallTrace post;

	public StatePair(CallTrace pre, CallTrace post) {
		this.pre = pre;
		this.post = post;
	}
}
