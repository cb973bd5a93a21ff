package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import org.xml.sax.Attributes;

/**
 * One state of FlowParser's state stack: the element being read and the activity it built.
 * A state is pushed after the start tag of its element and popped at the matching end tag;
 * the elements nested in it come to it first. By default a nested activity tag creates the
 * activity, adds it as a child and pushes the state for it; other tags are counted so that the
 * end tag of this state's own element is known.
 */
public abstract class FlowState {
    protected FlowState prev;

    protected Activity activity;

    /** nested elements that are open inside this state's element */
    protected int depth = 0;

    public FlowState(FlowState prev) {
	this.prev = prev;
    }

    public FlowState getPrevious() {
	return prev;
    }

    public Activity getActivity() {
	return activity;
    }

    public void setActivity(Activity activity) {
	this.activity = activity;
    }

    public void startElement(String name, Attributes atts, FlowParser parser) {
	Activity child = isPart(name) ? null : FlowParser.createActivity(name, atts);
	if (child == null) {
	    depth++;
	    return;
	}
	addChild(child);
	push(name, child, parser);
    }

    public void endElement(String name, FlowParser parser) {
	if (depth > 0) {
	    depth--;
	    return;
	}
	parser.setFlowState(prev);
	parser.setCurrentActivity(prev == null ? null : prev.getActivity());
    }

    public void characters(char ch[], int start, int length) {
    }

    /**
     * The tags that are parts of an activity rather than activities of their own.
     */
    protected static boolean isPart(String name) {
	return FlowParser.CONDITION.equals(name) || FlowParser.SELECT.equals(name)
		|| FlowParser.CASE.equals(name) || FlowParser.PARTICIPANT.equals(name)
		|| FlowParser.INPUT.equals(name) || FlowParser.OUTPUT.equals(name);
    }

    /**
     * Adds an activity read inside this state's element to this state's activity.
     */
    protected void addChild(Activity child) {
	if (activity instanceof ComplexActivity) {
	    ((ComplexActivity) activity).addChild(child);
	}
    }

    /**
     * Pushes the state for the element just opened.
     */
    protected void push(String name, Activity child, FlowParser parser) {
	FlowState next = FlowParser.createState(name, this);
	if (next == null) {
	    depth++;
	    return;
	}
	next.setActivity(child);
	parser.setCurrentActivity(child);
	parser.setFlowState(next);
    }
}
