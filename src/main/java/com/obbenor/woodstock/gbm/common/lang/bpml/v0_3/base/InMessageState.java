package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside the element of a message activity. */
public class InMessageState extends FlowState {
    public InMessageState(FlowState prev) {
	super(prev);
    }
}
