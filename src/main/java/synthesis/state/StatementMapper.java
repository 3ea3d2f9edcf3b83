/*
 * Turns a Signature into an array of Statements indexed by program position, walking the node's
 * parameter slots in order. signature.inputs gives the position chosen for each slot.
 * signature.outputs supplies constants to identity components in turn. Components are consumed in
 * node order, and state writes fill consecutive positions from stateSetOffset.
 */
package synthesis.state;

import java.util.List;

import synthesis.component.Op;
import synthesis.component.OpKind;
import synthesis.core.ParamKind;
import synthesis.core.ParamSpec;
import synthesis.core.Signature;
import synthesis.core.Statement;
import synthesis.core.StatementKind;

public final class StatementMapper {

	private Signature signature;
	
	private Node node;
	
	public StatementMapper(Signature signature, Node node) {
		this.signature = signature;
		this.node = node;
	}
	
	public final Statement[] mapStatements() {
		List<Integer> inputs = signature.inputs;
		List<Object> outputs = signature.outputs;
		
		int op_index = 0;
		int out_index = 0;
		int state_set_index = 0;
		Statement[] statements;
		// The extra cell at index statementCount holds the FUN_OUTPUT statement, so a start node
		// must have no FUN_OUTPUT slot.
		if (node.isStart()) { // start node, do not have to add implicit output
			statements = new Statement[node.statementCount()];
		} else { // add implicit output
			statements = new Statement[node.statementCount() + 1];
		}
		for (int i = 0; i < inputs.size(); i++) {
			ParamSpec spec = (ParamSpec) node.paramSpecs.get(i);
			if (spec.kind == ParamKind.STATE_GET) {
				Statement s = new Statement(StatementKind.STATE_GET, null, new Integer[] {i});
				statements[inputs.get(i)] = s;
			} else if (spec.kind == ParamKind.FUN_INPUT) {
				// the arg is an input to a method, find the corresponding
				// offset in the task input list by subtracting
				Statement s = new Statement(StatementKind.INPUT, null, new Integer[] {i - node.inputOffset()});
				statements[inputs.get(i)] = s;
			} else if (spec.kind == ParamKind.COMP_INPUT || spec.kind == ParamKind.COMP_OUTPUT) {
				Op op = node.components.get(op_index);
				op_index++;
				// An identity op fills one slot and takes the next constant from outputs; only
				// this branch advances out_index.
				if (op.getOpType() == OpKind.IDENTITY) { // identity op
					Integer current_input = inputs.get(i);
					Statement s = new Statement(StatementKind.COMPONENT, op,
							null, outputs.get(out_index++));
					statements[current_input] =  s;
				} else {
					int next_output = i;
					// Slots up to the next COMP_OUTPUT are this op's arguments. For example, slots
					// 3 and 4 at positions 0 and 1, with output slot 5 at position 4, give a
					// statement at 4 applying the op to {0, 1}, and the loop resumes at slot 6.
					// Without a later COMP_OUTPUT, inputs.get(next_output) throws
					// IndexOutOfBoundsException.
					while (next_output < inputs.size() &&
							((ParamSpec) node.paramSpecs.get(next_output)).kind != ParamKind.COMP_OUTPUT) {
						next_output++;
					}

					List<Integer> comp_inputs = inputs.subList(i, next_output);
					Integer current_input = inputs.get(next_output);
					// inputs.get(next_output) is the output of this operator
					Statement s = new Statement(StatementKind.COMPONENT, op,
								comp_inputs.toArray(new Integer[0]));
					statements[current_input] =  s;
					i = next_output;
				}
			} else if (spec.kind == ParamKind.STATE_SET) {
				Statement s = new Statement(StatementKind.STATE_SET, null, new Integer[] {state_set_index, inputs.get(i)});
				// state_set_index also names the state written, so the k-th STATE_SET slot writes
				// state k.
				statements[node.stateSetOffset() + state_set_index] = s;
				state_set_index++;
			} else if (spec.kind == ParamKind.FUN_OUTPUT) {
				Statement s = new Statement(StatementKind.OUTPUT, null, new Integer[] {inputs.get(i)});
				// the last one
				statements[node.statementCount()] = s;
			}
		}
		return statements;
	}

}
