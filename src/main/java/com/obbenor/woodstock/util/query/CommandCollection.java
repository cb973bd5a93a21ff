package com.obbenor.woodstock.util.query;

import java.util.Vector;

/**
 * The child commands of a command, in the order they were registered.
 */
public class CommandCollection {

	private final Vector children = new Vector();

	public int getChildrenCount() {
		return children.size();
	}

	public Vector getChildren() {
		return children;
	}

	/** Puts newChild in the place of oldChild, or after the others when oldChild is not there. */
	void replace(BaseCommand oldChild, BaseCommand newChild) {
		int i = oldChild == null ? -1 : children.indexOf(oldChild);
		if (i >= 0) {
			children.set(i, newChild);
		} else {
			children.add(newChild);
		}
	}

	/** The child whose element has that tag, or null. */
	BaseCommand byTag(String tag) {
		for (int i = 0; i < children.size(); i++) {
			BaseCommand c = (BaseCommand) children.get(i);
			if (c.getTag().equals(tag)) {
				return c;
			}
		}
		return null;
	}
}
