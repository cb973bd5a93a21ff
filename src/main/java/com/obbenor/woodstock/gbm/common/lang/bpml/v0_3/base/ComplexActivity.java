package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An activity that holds child activities, run in the order they were added.
 */
public abstract class ComplexActivity extends Activity {
    private String name;

    private Vector children = new Vector();

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void addChild(Activity child) {
	child.setParent(this);
	children.add(child);
    }

    public Enumeration getChildren() {
	return children.elements();
    }

    public int getChildCount() {
	return children.size();
    }
}
