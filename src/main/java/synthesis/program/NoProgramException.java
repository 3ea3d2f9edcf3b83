package synthesis.program;

// thrown by ProgramBuilder.getNodes when no program of the components fits the examples
public final class NoProgramException extends RuntimeException {

	public NoProgramException(String message) {
		super(message);
	}
}
