/*
 * Contract for building a JMS ConnectionFactory and, if needed, an SSL socket factory.
 */
package com.obbenor.woodstock.workflow.jmsqueue;

import javax.jms.ConnectionFactory;
import javax.net.ssl.SSLSocketFactory;

public interface JMSFactory {

	public ConnectionFactory getJMSFactory() throws Exception;
	
    public SSLSocketFactory setSslProperties() throws Exception;
	
}
