package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside the element of a repeat activity. */
public class InRepeatState extends FlowState {
    public InRepeatState(FlowState prev) {
	super(prev);
    }
}
