package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** A named rule whose condition (an XPath expression) a choice tests. */
public class RuleActivity extends ComplexActivity {
    private StringBuffer condition = new StringBuffer();

    public void appendCondition(String text) {
	condition.append(text);
    }

    public String getCondition() {
	return condition.toString().trim();
    }

    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
