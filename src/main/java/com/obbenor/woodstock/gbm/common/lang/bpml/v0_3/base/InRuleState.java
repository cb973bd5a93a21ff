package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** Inside a rule: the text of its conditions. */
public class InRuleState extends FlowState {
    public InRuleState(FlowState prev) {
	super(prev);
    }

    public void characters(char ch[], int start, int length) {
	if (depth > 0) {
	    ((RuleActivity) activity).appendCondition(new String(ch, start, length));
	}
    }
}
