package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An invoke of a service: the participant names the service; the output assigns fill the
 * message sent to it, the input assigns take its answer back into the process data.
 */
public class Operation extends SimpleActivity {
    private String serviceName;

    private String outputMessage;

    private String inputMessage;

    private Vector outputAssigns = new Vector();

    private Vector inputAssigns = new Vector();

    public String getServiceName() {
	return serviceName;
    }

    public void setServiceName(String serviceName) {
	this.serviceName = serviceName;
    }

    public String getOutputMessage() {
	return outputMessage;
    }

    public void setOutputMessage(String outputMessage) {
	this.outputMessage = outputMessage;
    }

    public String getInputMessage() {
	return inputMessage;
    }

    public void setInputMessage(String inputMessage) {
	this.inputMessage = inputMessage;
    }

    public void addOutputAssign(AssignActivity a) {
	a.setParent(this);
	outputAssigns.add(a);
    }

    public void addInputAssign(AssignActivity a) {
	a.setParent(this);
	inputAssigns.add(a);
    }

    public Enumeration getOutputAssigns() {
	return outputAssigns.elements();
    }

    public Enumeration getInputAssigns() {
	return inputAssigns.elements();
    }

    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
