package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside the element of a all activity. */
public class InAllState extends FlowState {
    public InAllState(FlowState prev) {
	super(prev);
    }
}
