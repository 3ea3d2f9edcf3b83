/*
 * Kinds of parameter slot; Step.run routes each slot's value by its kind.
 */
package synthesis.core;

public enum ParamKind {
	COMP_INPUT, COMP_OUTPUT, FUN_INPUT, FUN_OUTPUT, STATE_GET, STATE_SET
}
