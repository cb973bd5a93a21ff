package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/**
 * One node of the activity tree that FlowParser builds from a BPML document.
 */
public abstract class Activity {
    private Activity parent;

    public Activity getParent() {
	return parent;
    }

    public void setParent(Activity parent) {
	this.parent = parent;
    }

    /**
     * Hands this activity to the visit method of the visitor that takes its kind.
     */
    public abstract void accept(BaseActivityVisitor visitor) throws Exception;
}
