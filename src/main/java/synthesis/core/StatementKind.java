/*
 * Kinds of statement: state reads, inputs, components, state writes and output.
 */
package synthesis.core;

public enum StatementKind {
	STATE_GET, INPUT, COMPONENT, STATE_SET, OUTPUT
}
