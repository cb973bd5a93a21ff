package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** A consume: waits for a message from its participant and takes it in through its input assigns. */
public class Consume extends Operation {
    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
