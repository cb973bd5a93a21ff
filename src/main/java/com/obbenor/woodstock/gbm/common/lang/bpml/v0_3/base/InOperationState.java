package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import org.xml.sax.Attributes;

/**
 * Inside an operation (and a produce or consume): the participant names the service, the
 * assigns inside output and input fill the operation's output and input assigns.
 */
public class InOperationState extends FlowState {
    private boolean inInput = false;

    public InOperationState(FlowState prev) {
	super(prev);
    }

    public void startElement(String name, Attributes atts, FlowParser parser) {
	Operation op = (Operation) activity;
	if (FlowParser.PARTICIPANT.equals(name)) {
	    op.setServiceName(atts.getValue(FlowParser.NAME));
	    depth++;
	} else if (FlowParser.OUTPUT.equals(name)) {
	    op.setOutputMessage(atts.getValue(FlowParser.MESSAGE));
	    inInput = false;
	    depth++;
	} else if (FlowParser.INPUT.equals(name)) {
	    op.setInputMessage(atts.getValue(FlowParser.MESSAGE));
	    inInput = true;
	    depth++;
	} else {
	    super.startElement(name, atts, parser);
	}
    }

    protected void addChild(Activity child) {
	if (child instanceof AssignActivity) {
	    if (inInput) {
		((Operation) activity).addInputAssign((AssignActivity) child);
	    } else {
		((Operation) activity).addOutputAssign((AssignActivity) child);
	    }
	}
    }
}
