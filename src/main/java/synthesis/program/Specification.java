package synthesis.program;

import java.util.List;

import synthesis.component.Op;

// the components a program is synthesized from
public final class Specification {

	public List<Op> components;

	public Specification(List<Op> components) {
		this.components = components;
	}
}
