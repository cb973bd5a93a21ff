package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside an assign: its text is the literal value. */
public class InAssignState extends FlowState {
    public InAssignState(FlowState prev) {
	super(prev);
    }

    public void characters(char ch[], int start, int length) {
	((AssignActivity) activity).appendText(new String(ch, start, length));
    }
}
