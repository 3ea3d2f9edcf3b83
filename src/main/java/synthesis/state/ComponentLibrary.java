package synthesis.state;

import java.util.List;

import synthesis.core.ParamSpec;

public final class ComponentLibrary {

	// the types of the state variables
	public List<ParamSpec> specs;

	public ComponentLibrary(List<ParamSpec> specs) {
		this.specs = specs;
	}
}
