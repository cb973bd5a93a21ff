package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import org.xml.sax.Attributes;

/**
 * The state before the process element: the process start tag makes the root activity.
 */
public class OutOfFlowState extends FlowState {
    public OutOfFlowState(FlowState prev) {
	super(prev);
    }

    public void startElement(String name, Attributes atts, FlowParser parser) {
	if (FlowParser.START.equals(name)) {
	    ProcessActivity root = new ProcessActivity();
	    root.setName(atts.getValue(FlowParser.NAME));
	    parser.setRootActivity(root);
	    push(name, root, parser);
	} else {
	    depth++;
	}
    }

    public void endElement(String name, FlowParser parser) {
	if (depth > 0) {
	    depth--;
	}
    }
}
