/*
 * Kinds of program line: an input, a component use or the output.
 */
package synthesis.program;

public enum NodeKind {
	INPUT, COMPONENT, OUTPUT
}
