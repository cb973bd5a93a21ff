package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** A join: waits for the named spawned activity. */
public class JoinActivity extends SimpleActivity {
    private String joinName;

    public String getJoinName() {
	return joinName;
    }

    public void setJoinName(String joinName) {
	this.joinName = joinName;
    }

    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
