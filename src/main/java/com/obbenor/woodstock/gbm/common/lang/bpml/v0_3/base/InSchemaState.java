package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside the element of a schema activity. */
public class InSchemaState extends FlowState {
    public InSchemaState(FlowState prev) {
	super(prev);
    }
}
