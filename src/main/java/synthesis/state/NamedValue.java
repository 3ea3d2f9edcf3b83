/*
 * Pairs a function name with the recorded arguments and result of one call; toString renders it as
 * the name, a colon and the value.
 */
package synthesis.state;

import synthesis.core.IoExample;

public final class NamedValue {

	public String name;
	
	public IoExample value;
	
	public NamedValue(String name, IoExample value) {
		this.name = name;
		this.value = value;
	}
	
	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(name + ": ");
		buf.append(value);
		return buf.toString();
	}
}
