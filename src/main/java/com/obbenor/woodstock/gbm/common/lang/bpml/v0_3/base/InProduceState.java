package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside a produce: read like an operation. */
public class InProduceState extends InOperationState {
    public InProduceState(FlowState prev) {
	super(prev);
    }
}
