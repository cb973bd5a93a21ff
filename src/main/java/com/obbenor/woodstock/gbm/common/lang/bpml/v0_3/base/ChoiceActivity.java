package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import java.util.Vector;

/**
 * A choice: each case names a rule and the child activity that runs when the rule holds (or,
 * for a negative case, when it fails).
 */
public class ChoiceActivity extends ComplexActivity {
    private Vector cases = new Vector();

    /** One case of the select: {activity, rule ref, negative}. */
    public void addCase(String activity, String ref, boolean negative) {
	cases.add(new Object[] { activity, ref, Boolean.valueOf(negative) });
    }

    /** The cases, each an Object[] {activity name, rule name, Boolean negative}. */
    public Vector getCases() {
	return cases;
    }

    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
