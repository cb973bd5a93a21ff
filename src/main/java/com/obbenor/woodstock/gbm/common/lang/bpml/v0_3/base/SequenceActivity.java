package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** A sequence: its children run one after another. */
public class SequenceActivity extends ComplexActivity {
    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
