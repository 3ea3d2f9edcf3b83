/*
 * Ordered record of the named calls in one run.
 */
package synthesis.state;

import java.util.ArrayList;
import java.util.List;

import synthesis.core.IoExample;

public final class CallTrace {

	public List<NamedValue> entries = new ArrayList<NamedValue>();
	
	/**
	 * The init entry goes first and shares the builder's init node name, which Program.instantiate
	 * looks up.
	 */
	public CallTrace() {
		// add initial entry
		NamedValue init = new NamedValue(Program.INIT_NAME, new IoExample(new int[0], null));
		entries.add(init);
	}
	
	public final void addEntry(NamedValue entry) {
		entries.add(entry);
	}
}
