package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import java.util.Enumeration;

/**
 * Walks an activity tree: each visit method of a complex activity visits its children in order
 * (a process its rules first), that of a simple activity does nothing. Subclasses override the
 * kinds they look at.
 */
public class BaseActivityVisitor {

    /**
     * Visits every child of the activity in order.
     */
    protected void processChildren(ComplexActivity _o) throws Exception {
	Enumeration e = _o.getChildren();
	while (e.hasMoreElements()) {
	    ((Activity) e.nextElement()).accept(this);
	}
    }

    public void visit(ProcessActivity _o) throws Exception {
	Enumeration e = _o.getRules();
	while (e.hasMoreElements()) {
	    ((Activity) e.nextElement()).accept(this);
	}
	processChildren(_o);
    }

    public void visit(SequenceActivity _o) throws Exception {
	processChildren(_o);
    }

    public void visit(AllActivity _o) throws Exception {
	processChildren(_o);
    }

    public void visit(ChoiceActivity _o) throws Exception {
	processChildren(_o);
    }

    public void visit(OnFaultActivity _o) throws Exception {
	processChildren(_o);
    }

    public void visit(RuleActivity _o) throws Exception {
	processChildren(_o);
    }

    public void visit(AssignActivity _o) throws Exception {
    }

    public void visit(RepeatActivity _o) throws Exception {
    }

    public void visit(SpawnActivity _o) throws Exception {
    }

    public void visit(JoinActivity _o) throws Exception {
    }

    public void visit(MessageActivity _o) throws Exception {
    }

    public void visit(SchemaActivity _o) throws Exception {
    }

    public void visit(Operation _o) throws Exception {
    }

    public void visit(Consume _o) throws Exception {
    }

    public void visit(Produce _o) throws Exception {
    }

}
