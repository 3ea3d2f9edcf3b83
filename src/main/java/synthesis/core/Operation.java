package synthesis.core;

// the oracle: gives the example with the right output for the inputs
public abstract class Operation {

	public abstract IoExample apply(Object[] args);
}
