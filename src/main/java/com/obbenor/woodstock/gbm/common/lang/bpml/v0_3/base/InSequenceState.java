package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside the element of a sequence activity. */
public class InSequenceState extends FlowState {
    public InSequenceState(FlowState prev) {
	super(prev);
    }
}
