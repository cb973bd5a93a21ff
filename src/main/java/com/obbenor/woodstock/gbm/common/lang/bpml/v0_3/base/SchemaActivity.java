package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** A schema declaration of the flow. */
public class SchemaActivity extends SimpleActivity {
    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
