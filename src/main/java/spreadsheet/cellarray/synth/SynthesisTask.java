package spreadsheet.cellarray.synth;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import spreadsheet.cellarray.detection.CellArrayDetector;
import synthesis.core.IoExample;
import synthesis.component.Op;
import synthesis.component.OpKind;
import synthesis.component.SumOp;

/**
 * This class represents a Syntehsis Task in our program synthesis model.
 * A task includes:
 * 	1) input-output pairs
 * 	2) free variables
 * 	3) specifications
 * 	4) components
 */
public final class SynthesisTask {

    /**
     * The input-output pairs.
     */
    private List pairs = new ArrayList();
    /**
     * The free variables used in the constraints
     */
    private Set constants = null;
    /**
     * The constituent components.
     */
    private List components = null;
    /**
     * The specifications.
     */
    private List specifications = null;
    
    
    /**
     * Setter of pair.
     */
    public final void setPairs(List inputPairs) {
	// The caller's list is kept and de-duplicated in place by IoExample.equals. The first
	// occurrence and the original order are kept, so the caller sees its own list shrink.
	pairs = inputPairs;
	// Shrink the input output pairs.
	for (int i = 0; i < pairs.size(); i++) {
	    IoExample pair1 = (IoExample)pairs.get(i);
	    for (int m = i + 1; m < pairs.size(); ) {
		Object pair2 = pairs.get(m);
		if (pair1.equals(pair2)) {
		    // Remove pair2.
		    pairs.remove(m);
		} else
		    m++;
	    }
	}
    }
    /**
     * Getter of pairs.
     */
    public final List getPairs() {
	// Returns the internal list, so changes by the caller affect this task.
	return pairs;
    }
    /**
     * Setter of constants.
     */
    public final void setConstants(Set inputConstants) {
	constants = inputConstants;
    }
    /**
     * Getter of constants.
     */
    public final Set getConstants() {
	return constants;
    }
    /**
     * Setter of components.
     */
    public final void setComponents(List inputComponents) {
	components = inputComponents;
    }
    /**
     * Getter of components.
     */
    public final List getComponents() {
	return components;
    }
    /**
     * Setter of specifications.
     */
    public final void setSpecifications(List inputSpecifications) {
	specifications = inputSpecifications;
    }
    /**
     * Getter of specifications.
     */
    public final List getSpecifications() {
	return specifications;
    }
    
    /**
     * Write the report about the cell array to a buffer.
     */
    public final void writeReport(BufferedWriter buf) {
	// Print the specifications.
	CellArrayDetector.writeLine("Specifictions:", buf);
	// specifications, components and pairs must be set before calling this method. Only pairs
	// starts as an empty list; the other two start null.
	for (Iterator iter = specifications.iterator(); iter.hasNext(); ) {
	    List tokens = (List)iter.next();
	    for (Object token : tokens)
		CellArrayDetector.write(token + "   ", buf);
	    CellArrayDetector.writeLine("", buf);
	}
	
	// Print the generated input-output pairs.
	CellArrayDetector.writeLine("input-output pairs:", buf);
	for (Iterator iter = pairs.iterator(); iter.hasNext(); ) {
	    IoExample pair = (IoExample)iter.next();
	    // Each pair prints as its inputs, each followed by ", ", then "--->" and the output.
	    for (Object input : pair.inputs) {
		CellArrayDetector.write(input + ", ", buf);
	    }
	    CellArrayDetector.writeLine("--->" + pair.output, buf);
	}
	
	// Print the components used.
	CellArrayDetector.write("Components: [", buf);
	for (Iterator iter = components.iterator(); iter.hasNext(); ) {
	    Op op = (Op)iter.next();
	    // Every component is followed by ", ", the last one included. Kinds not listed here print
	    // only that separator.
	    if (OpKind.CONSTANT == op.getOpType())
		CellArrayDetector.write("PLUS", buf);
	    else if (OpKind.SUB == op.getOpType())
		CellArrayDetector.write("MINUS", buf);
	    else if (OpKind.MULTIPLY == op.getOpType())
		CellArrayDetector.write("MULT", buf);
	    else if (OpKind.SUM == op.getOpType()) {
		// A SUM op is cast to SumOp, so any other class with that kind fails here.
		CellArrayDetector.write("Sum(" + 
		((SumOp)op).getArity() + ")", buf);
	    }
	    CellArrayDetector.write(", ", buf);
	}
	CellArrayDetector.writeLine("]", buf);
    }
}
