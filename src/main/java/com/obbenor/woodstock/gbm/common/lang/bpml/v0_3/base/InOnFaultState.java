package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside the element of a onfault activity. */
public class InOnFaultState extends FlowState {
    public InOnFaultState(FlowState prev) {
	super(prev);
    }
}
