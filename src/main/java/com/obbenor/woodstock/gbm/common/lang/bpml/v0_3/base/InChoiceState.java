/*
 * Reads a choice: each case element adds a case to the ChoiceActivity, and any other element falls
 * to FlowState's handling.
 */
package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import org.xml.sax.Attributes;

/** Inside a choice: the cases of its select, then its branches. */
public class InChoiceState extends FlowState {
    public InChoiceState(FlowState prev) {
	super(prev);
    }

    public void startElement(String name, Attributes atts, FlowParser parser) {
	// A case is negated only when its negative attribute is exactly "true".
	if (FlowParser.CASE.equals(name)) {
	    ((ChoiceActivity) activity).addCase(atts.getValue(FlowParser.ACTIVITY),
		    atts.getValue(FlowParser.REF), "true".equals(atts.getValue(FlowParser.NEGATIVE)));
	    depth++;
	} else {
	    super.startElement(name, atts, parser);
	}
    }
}
