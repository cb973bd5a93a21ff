package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** An onFault handler: its children run when a step of the enclosing activity fails. */
public class OnFaultActivity extends ComplexActivity {
    private String code;

    public String getCode() {
	return code;
    }

    public void setCode(String code) {
	this.code = code;
    }

    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
