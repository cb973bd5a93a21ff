package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** A repeat: control goes back to the enclosing activity it names. */
public class RepeatActivity extends SimpleActivity {
    private String repeatActivity;

    public String getRepeatActivity() {
	return repeatActivity;
    }

    public void setRepeatActivity(String repeatActivity) {
	this.repeatActivity = repeatActivity;
    }

    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
