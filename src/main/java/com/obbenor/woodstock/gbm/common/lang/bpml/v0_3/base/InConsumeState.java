package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside a consume: read like an operation. */
public class InConsumeState extends InOperationState {
    public InConsumeState(FlowState prev) {
	super(prev);
    }
}
