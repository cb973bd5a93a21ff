package com.obbenor.woodstock.workflow.jmsqueue;

import com.obbenor.woodstock.util.frame.Manager;

import java.lang.reflect.Constructor;

import javax.jms.ConnectionFactory;
import javax.net.ssl.SSLSocketFactory;

public class JMSActivemqFactoryImpl implements JMSFactory {
	
	/**
	 * Creates the JMS connection factory for the configured host and port.
	 * 
	 * @return the JMS connection factory
	 * @throws Exception
	 */
	@Override
	public ConnectionFactory getJMSFactory() throws Exception{
		ConnectionFactory factory = null;
		
		// The configured class must have a public constructor taking one String, the broker URL.
		Class loadFactoryClass = Class.forName(Manager.getProperty("iwfcqueue", "connectionFactory.impl"));
		Constructor cons = loadFactoryClass.getConstructor(new Class[] {String.class});
		
		String jms_host = Manager.getProperty("iwfcqueue", "jms.host");
		String jms_port = Manager.getProperty("iwfcqueue", "jms.port");  
		String protocol_config = "tcp://" + jms_host + ":" + jms_port + "?wireFormat.maxInactivityDuration=0";
          
		factory = (ConnectionFactory) cons.newInstance(new Object[] {protocol_config});

		return factory;
	}
    /**
      * This method is not used for setting any JMS properties
      * @return null
      * @throws Exception
      */
	@Override
	public SSLSocketFactory setSslProperties() throws Exception {
		// Do not create any SSL Socket factory here
		return null;
	}
}
