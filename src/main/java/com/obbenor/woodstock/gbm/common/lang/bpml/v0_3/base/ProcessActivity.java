package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import java.util.Enumeration;
import java.util.Vector;

/** The root of a flow: its rules and its one top activity. */
public class ProcessActivity extends ComplexActivity {
    private Vector rules = new Vector();

    public void addRule(RuleActivity rule) {
	rule.setParent(this);
	rules.add(rule);
    }

    public Enumeration getRules() {
	return rules.elements();
    }

    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
