package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** An all: each of its children runs. */
public class AllActivity extends ComplexActivity {
    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
