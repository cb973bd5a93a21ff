/*
 * Holds a message declaration's name and type as plain fields; accept hands this activity to the
 * visitor's MessageActivity overload.
 */
package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** A message declaration: its name and type. */
public class MessageActivity extends SimpleActivity {
    private String name;

    private String type;

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
