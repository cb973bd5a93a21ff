package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** A produce: sends a message to its participant, filled by its output assigns. */
public class Produce extends Operation {
    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
