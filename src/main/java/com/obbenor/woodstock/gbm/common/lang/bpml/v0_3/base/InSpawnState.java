package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside the element of a spawn activity. */
public class InSpawnState extends FlowState {
    public InSpawnState(FlowState prev) {
	super(prev);
    }
}
