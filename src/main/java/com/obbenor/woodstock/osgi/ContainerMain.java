package com.obbenor.woodstock.osgi;

import com.obbenor.woodstock.ops.SIStartup;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.jmsqueue.WFJMSQueueSender;

import java.util.Properties;

/**
 * This class is a stub main() that bootstraps the osgi 
 * container by creating an SIStartup and providing the 
 * class name and instance name, then after call to 
 * SIStartup.start(), does necessary initialization.
 */
public class ContainerMain
{    
    /**
     * Main method that will bootstrap the OSGi container
     * This method will use the SIStartup class by creating a new instance,
     * then setting the class name/instance name and starting.  
     * @param args - UNUSED
     */
    public static void main(String[] args) throws Exception
    {
    	// The security properties are copied into JVM system properties before the container is
    	// started, so code started by the container sees them.
    	try {
	        /*
	         * Load jvm system properties defined in security.properties for IBM JSSE re-negotiation
	         */ 
	         Properties secProps = Manager.getProperties("security");
	         // Only keys present in security.properties are copied. An absent key leaves any value
	         // already set on the JVM untouched.
	         if (secProps.getProperty("com.ibm.jsse2.renegotiate") != null) {
	        	 System.setProperty("com.ibm.jsse2.renegotiate", secProps.getProperty("com.ibm.jsse2.renegotiate"));
	         }
	         if (secProps.getProperty("com.ibm.jsse2.extended.renegotiation.indicator") != null) {
	        	 System.setProperty("com.ibm.jsse2.extended.renegotiation.indicator", secProps.getProperty("com.ibm.jsse2.extended.renegotiation.indicator"));
	         }
	         if (secProps.getProperty("com.ibm.jsse2.renegotiation.peer.cert.check") != null) {
	        	 System.setProperty("com.ibm.jsse2.renegotiation.peer.cert.check", secProps.getProperty("com.ibm.jsse2.renegotiation.peer.cert.check"));
	         }
	         if (secProps.getProperty("jdk.tls.allowUnsafeServerCertChange") != null) { // JDK property set in security.properties
	        	 System.setProperty("jdk.tls.allowUnsafeServerCertChange", secProps.getProperty("jdk.tls.allowUnsafeServerCertChange"));
	         }
	         // This key is never copied. It only produces the warning below.
	         if (secProps.getProperty("renegotiationPolicy") != null) { // renegotiationPolicy : Old not supported property 
	        	 System.out.println("Property renegotiationPolicy defined in security.properties is no longer supported in this version SI");
	        	 System.out.println("Please refer IBM JSSE document for new parameters in security.properties");
	         }	
	         // Display value of the system properties just set
	         String servername = Manager.getProperty("servername");
	         // Values are read back from System.getProperty, so they include values set on the
	         // command line. They print as null when neither source set them.
	         System.out.println("IBM JSSE Renegotiation properties for " + servername);
	         System.out.println("com.ibm.jsse2.renegotiate =" +  System.getProperty("com.ibm.jsse2.renegotiate"));
	         System.out.println("com.ibm.jsse2.extended.renegotiation.indicator =" +  System.getProperty("com.ibm.jsse2.extended.renegotiation.indicator"));
	         System.out.println("com.ibm.jsse2.renegotiation.peer.cert.check =" +  System.getProperty("com.ibm.jsse2.renegotiation.peer.cert.check"));
	        
	        /*
	         * Bootstrap the osgi container
	         */     
	        final SIStartup osgiStarter = new SIStartup();
	        // The instance name and class name are set before start(), which launches the named
	        // startup class.
	        osgiStarter.setInstanceName("osgi");
	        osgiStarter.setClassName("com.obbenor.woodstock.osgi.OSGiStartup");
	        osgiStarter.start(); //start the framework first
    	}
    	catch (Exception ex) {
    		// getMessage() may be null, in which case the line ends in "null".
    		System.out.println("Error starting osgi container:" + ex.getMessage());
    		CommonUtil.exitForJVMBug(-1); // wrong status so script get error
    	}
        //initialize workflow jms queue
        WFJMSQueueSender.init();
    }
    
}
