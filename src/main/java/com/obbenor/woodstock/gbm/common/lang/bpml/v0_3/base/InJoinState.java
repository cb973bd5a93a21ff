package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside the element of a join activity. */
public class InJoinState extends FlowState {
    public InJoinState(FlowState prev) {
	super(prev);
    }
}
