package com.obbenor.woodstock.interfaces.bpm;

/**
 * What starts a process: the name of its definition and who starts it. It travels serialized
 * (e.g. as the start request on the JMS queue of workflow.jmsqueue.WFJMSConsumer).
 */
public interface IInitialWorkFlowContext extends java.io.Serializable {

	String getWorkFlowName();

	String getInitiatorName();
}
