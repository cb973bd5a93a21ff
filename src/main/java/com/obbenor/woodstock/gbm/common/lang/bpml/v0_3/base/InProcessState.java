/*
 * Reads a process element: rule children go to the ProcessActivity's rule list, and every other
 * child takes FlowState's default placement.
 */
package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import org.xml.sax.Attributes;

/** Inside a process: rules, then its activity. */
public class InProcessState extends FlowState {
    public InProcessState(FlowState prev) {
	super(prev);
    }

    protected void addChild(Activity child) {
	if (child instanceof RuleActivity) {
	    ((ProcessActivity) activity).addRule((RuleActivity) child);
	} else {
	    super.addChild(child);
	}
    }
}
