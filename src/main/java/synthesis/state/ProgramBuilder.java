/*
 * Collects the function nodes of a class being synthesized. It starts with an init node that holds
 * one identity component per state type in the library, and Program copies this node list.
 */
package synthesis.state;

import java.util.ArrayList;
import java.util.List;

import synthesis.component.IdentityOp;
import synthesis.component.Op;
import synthesis.core.ParamSpec;

public final class ProgramBuilder {

	private static String INIT_NAME = "__init";
	
	public ComponentLibrary library = null;
	
	private List<Node> nodes = new ArrayList<Node>();
	
	public ProgramBuilder(ComponentLibrary library) {
		this.library = library;
		// The init node is added first, so it precedes every function and shares the "__init" name
		// of each CallTrace's first entry.
		addInitNode();
	}
	
	public final Program newProgram() {
		return new Program(this);
	}
	
	public final List<Node> getNodes() {
		return nodes;
	}
	
	public final void addFunction(String name, List<ParamSpec> inputs,
								  ParamSpec output, List<Op> components) {
		Node node = new Node(name, components, inputs, output);
		nodes.add(node);
	}
	
	private void addInitNode() {
		List<Op> ops = new ArrayList<Op>();
		for (int i = 0; i < library.specs.size(); i++) {
			ParamSpec p = library.specs.get(i);
			ops.add(new IdentityOp(p.type));
		}
		
		Node initNode = new Node(INIT_NAME, ops, new ArrayList(), null);
		initNode.isInit = true;
		nodes.add(initNode);
	}
}
