package com.obbenor.woodstock.workflow.jmsqueue;

import com.obbenor.woodstock.util.frame.Manager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.jms.ConnectionFactory;
import javax.net.ssl.SSLSocketFactory;

public class JMSActivemqFactoryImpl implements JMSFactory {


	 private static boolean debug = false;

	 // Comma separated list of one or more host:port pairs.
	private static final String connectionNameListRegex = "^[a-zA-Z0-9_\\.\\-]{1,}:[0-9]{1,5}(,[a-zA-Z0-9_\\.\\-]{1,}:[0-9]{1,5})*$";
	private static final String activeMQRandomizeProperty = "activeMQ.randomize";


	@Override
	public ConnectionFactory getJMSFactory() throws Exception {

		String debugMode = Manager.getProperty("iwfcqueue", "debug");

		debug = "true".equalsIgnoreCase(debugMode);
		
		String jms_endpointProtocol = "tcp";


		String protocol_config = null;

		Class<?> loadFactoryClass = Class.forName(Manager.getProperty("iwfcqueue", "jms.connectionFactory.impl"));

		Constructor<?> cons = loadFactoryClass.getConstructor(String.class);

		String jms_host = Manager.getProperty("iwfcqueue", "jms.host");
		String jms_port = Manager.getProperty("iwfcqueue", "jms.port");
		String isSSLEnabled = Manager.getProperty("iwfcqueue", "jms.enableSSL");
		// This is a comma separated list of host:port pairs of broker instances for ActiveMQ failover.
		String connectionNameList = Manager.getProperty("iwfcqueue", "jms.connectionNameList");

		if (debug) {
			System.out.println("Loaded class for Active MQ :" + loadFactoryClass.getName());
			System.out.println("JMS HOST for Active MQ :" + jms_host);
			System.out.println("JMS PORT for for Active MQ :" + jms_port);
			System.out.println("IS SSL Enabled for Active MQ :" + isSSLEnabled);
			System.out.println("connectionNameList for Active MQ :" + connectionNameList);
		}


		if ("true".equalsIgnoreCase(isSSLEnabled)) {
			jms_endpointProtocol = "ssl";
		}

		// Determine how to construct the JMS URL endpoint to connect to ActiveMQ based on whether a connectionNameList is specified.
		if (isEmpty(connectionNameList)) {
			// If a connectionNameList is not configured, use the configured host:port to construct the JMS URL endpoint.
			// maxInactivityDuration=0 disables the inactivity check on the connection.
			protocol_config = jms_endpointProtocol + "://" + jms_host + ":" + jms_port + "?wireFormat.maxInactivityDuration=0";
		} else {
			// If a connectionNameList is specified, configure a failover connection that uses the connectionNameList.
			if (!connectionNameList.matches(connectionNameListRegex)) {
				throw new Exception("Invalid Connection Name List value :" + connectionNameList);
			}
			
			String activeMQRandomizeProperty = System.getProperty("activeMQ.randomize");
			System.out.println("Value for System property \"activeMQ.randomize\" :" + activeMQRandomizeProperty);

			final String failOverProtocol = "failover:(";

			StringBuilder failOverUrl = new StringBuilder(failOverProtocol);

			final String[] connectionsList = connectionNameList.split(",");

			final int connectionListLength = connectionsList.length;

			for (int index = 0; index < connectionListLength; index++) {

				failOverUrl.append(jms_endpointProtocol + "://" + connectionsList[index]);

				if (index < (connectionListLength - 1)) {
					failOverUrl.append(",");
				} else {
					// Unless the system property "activeMQ.randomize" is set to true,
					// randomization of the URI list is disabled.
					if ("true".equalsIgnoreCase(activeMQRandomizeProperty)) {
						failOverUrl.append(")?nested.wireFormat.maxInactivityDuration=0");
					} else {
						failOverUrl.append(")?randomize=false&nested.wireFormat.maxInactivityDuration=0");
					}

				}

			}

			protocol_config = failOverUrl.toString();
		}

		System.out.println("Constructed URL endpoint of Active MQ : " + protocol_config);
		
		Object tempObject = cons.newInstance(protocol_config);

		// Allow ObjectMessage deserialization from the factory's trusted packages, the JDK's and the
		// product's own (the start requests), if the factory supports it.
		try {
			Method method = loadFactoryClass.getMethod("getTrustedPackages");
			List<String> trusted = new ArrayList<String>((List<String>) method.invoke(tempObject));
			if (!trusted.contains("*")) {
				trusted.add("java");
				trusted.add("com.obbenor");
			}
			method = loadFactoryClass.getMethod("setTrustedPackages", List.class);
			method.invoke(tempObject, trusted);
		} catch (NoSuchMethodException e) {
			if (debug) {
				System.out.println("setTrustedPackages Method not found in ActiveMQ Connection Factory class.");
			}
			
		} catch (Exception e) {
			System.err.println("Exception while  up calling the setTrustedPackages method on ActiveMQ Connection Factory class.");
			e.printStackTrace();
		}


		if ("true".equalsIgnoreCase(isSSLEnabled)) {
			// Configure JMS settings if JMS Connection is an SSL connection.
			tempObject = configureSSLPropertiesForMQ(tempObject, loadFactoryClass);
		}

		return (ConnectionFactory) tempObject;
	}

	@Override
	public SSLSocketFactory setSslProperties() throws Exception {
		return null;
	}

	
	private Object configureSSLPropertiesForMQ(Object tempObject, Class<?> loadFactoryClass) {

		try {
		
			System.out.println("Setting up the SSL parameters for Active MQ.");

			String trustStorePath = Manager.getProperty("iwfcqueue", "jms.trustStorePath");
			String keyStorePath = Manager.getProperty("iwfcqueue", "jms.keyStorePath");

			String trustStorePassword = Manager.getProperty("iwfcqueue", "jms.trustStorePassword");
			String keyStorePassword = Manager.getProperty("iwfcqueue", "jms.keyStorePassword");
			
			Method method = null;

				if (debug) {
					System.out.println("Printing trust store file path : " + trustStorePath);
					System.out.println("Printing key store file path : " + keyStorePath);
				}

				method = loadFactoryClass.getMethod("setTrustStore", String.class);
				method.invoke(tempObject, (isEmpty(trustStorePath)) ? null : trustStorePath);

				method = loadFactoryClass.getMethod("setTrustStorePassword", String.class);
				method.invoke(tempObject, (isEmpty(trustStorePassword)) ? null : trustStorePassword);

				method = loadFactoryClass.getMethod("setKeyStore", String.class);
				method.invoke(tempObject, (isEmpty(keyStorePath)) ? null : keyStorePath);

				method = loadFactoryClass.getMethod("setKeyStorePassword", String.class);
				method.invoke(tempObject, (isEmpty(keyStorePassword)) ? null : keyStorePassword);

			

		} catch(NoSuchMethodException e) {
			System.err.println("Method not found in ActiveMQ Connection Factory class :" + loadFactoryClass.getName() + " to configure SSL.");
			e.printStackTrace(System.err);
		} catch (Exception e) {
			System.err.println("Error while setting up the SSL for External ActiveMQ.");
			e.printStackTrace(System.err);
		}
		
		return tempObject;
		
	}

	private boolean isEmpty(String config) {
		return (config == null || "".equals(config.trim()));
	}
}
