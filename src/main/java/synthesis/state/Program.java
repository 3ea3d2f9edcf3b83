/*
 * Copies a ProgramBuilder's nodes and turns named calls into a ProgramInstance, with one step per
 * call.
 */
package synthesis.state;

import java.util.ArrayList;
import java.util.List;

public final class Program {

	public static String INIT_NAME = "__init";
	
	public ComponentLibrary library = null;
	
	public List<Node> nodes = new ArrayList<Node>();
	
	public Program(ProgramBuilder builder) {
		library = builder.library;
		for (Node node : builder.getNodes()) {
			// Each program gets its own Node objects bound to it, so two programs built from one
			// builder keep separate nodes.
			Node copiedNode = new Node(this, node.name, node.components, node.inputs, node.output);
			// copy other properties
			copiedNode.isInit = node.isInit;
			nodes.add(copiedNode);
		}
	}
	
	public final void runAll() {
		for (Node node : nodes) {
			node.initialize();
		}
	}
	
	public final ProgramInstance instantiate(List<NamedValue> entries) {
		ProgramInstance instance = new ProgramInstance(this);

		for (NamedValue entry : entries) {
			String name = entry.name;
			
			Node node = null;
			for (Node n : nodes) {
				// Lookup is by name and the first match wins; a name with no node leaves node
				// null, and newStep then throws NullPointerException.
				if (n.name.equals(name)) {
					node = n;
					break;
				}
			}
			
			Step step = node.newStep();
			
			instance.steps.add(step);
		}
		
		return instance;
	}
}
