/*
 * A SAX handler that, while a rule-match XML document is parsed, gathers each element's text and
 * treats the text of every "action" element as an action to run for the event string given at
 * construction. An action with no colon, or with type "bp", goes by reflection to
 * RuleMatchHandler.launchBP and runs on the parsing thread. A "java" action names a class that is
 * instantiated, given the event if it is an EventRunnable, and queued on a thread pool shared by
 * all instances. Both startElement and endElement clear the text buffer, so an action's text is
 * only what came since the last tag.
 */
package com.obbenor.woodstock.event.listeners.rule;

import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.obbenor.woodstock.event.EventRunnable;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AFCRuleMatchHandler extends DefaultHandler {

  
    /**
     * Incremented once per executeAction call, whatever the action's type and whether it succeeds.
     */
    int    matchesProcessed = 0;
    
    /**
     * Character data builds up here across characters() calls, because a SAX parser may split one
     * text node into several calls.
     */
    StringBuffer    buf     = new StringBuffer();

    final Vector    cookies = new Vector();

    /**
     * Event string handed to each EventRunnable and to each reflected RuleMatchHandler
     * constructor.
     */
    String          event   = null;

    /**
     * Static, so one pool serves every handler instance; it is created lazily by the first "java"
     * action.
     */
    static PooledExecutor exec = null;
	static int defaultMaxPoolSize = 10;  // Default PooledExecutor size.
    
    private Executor getExecutor()
    {
    
	// Locks on the class object because exec is static; an instance lock would let two handlers
	// each build a pool.
	synchronized (AFCRuleMatchHandler.class) {
	if (exec == null) {
    	// Pool of threads -- harness this to do work.s
    	Properties lwEventProps = Manager.getProperties("event");
    	
        int poolSize = defaultMaxPoolSize;
        
        if (lwEventProps != null) {
        	// A non-numeric value falls back to the default, so "abc" gives a pool size of 10.
        	String propertyValue = lwEventProps.getProperty("RuleMatchHandler.maxPoolSize", String.valueOf(defaultMaxPoolSize));
        	if (propertyValue != null) {
        		try {
        			poolSize = Integer.parseInt(propertyValue);
        		} catch (NumberFormatException exc) {
        			poolSize = defaultMaxPoolSize;
        		}
        	}
        	
        }
        
        LogService.log("AFCRuleMatchHandler.getExecutor Setting PooledExecutor pool size to " + poolSize);
    	// The argument is the pool's maximum thread count.
    	exec = new PooledExecutor(poolSize);
	}
	}

    	return exec;
    }

   
    public AFCRuleMatchHandler(String event)
    {
        this.event = event;
    }

    public int matchesProcessed()
    {
        return matchesProcessed;
    }
    
    public Vector getWorkflowContextCookies()
    {
        return cookies;
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        buf.append(ch, start, length);
    }
    
    private String getBuffer()
    {
        String ret = buf.toString();
        buf.setLength(0);
        return ret;
    }
    
    /**
     * Both names are checked because localName is empty when the parser isn't namespace-aware. The
     * buffer is cleared on every end tag, so the text of non-action elements is dropped.
     */
    public void endElement(String uri, String localName, String qname) throws SAXException
    {
        String val = getBuffer();
        if ("action".equals(localName) || "action".equals(qname))
        {
            executeAction(val);
        }
    }
    
    /**
     * Needs a public no-arg constructor and a class that implements Runnable; any failure here is
     * logged and swallowed. Work queued this way runs asynchronously, so exceptions thrown inside
     * run() never reach this method.
     */
    protected void launchJava(String className) 
    {
        LogService.logDebug("AFCRuleMatchHandler.launchJava className=" + className);
        try 
        {
            Class    c = Class.forName(className);
            Object    o = c.newInstance();
            
            // The event is set before queuing so the task already has it when a pool thread runs
            // it.
            if (o instanceof EventRunnable)
            {
                LogService.logDebug("AFCRuleMatchHandler.launchJava Processing EventRunnable");
               	((EventRunnable)o).setEvent(this.event);
            }
           	
            getExecutor().execute((Runnable)o);
          }
          catch (InstantiationException e) 
          {
              LogService.logException(e);
          } 
          catch (IllegalAccessException e) 
          {
           	LogService.logException(e);
          } 
          catch (ClassNotFoundException e) 
          {
            LogService.logException(e);
          }
          catch (ClassCastException e) 
          {
            // Raised when the named class does not implement Runnable.
            LogService.logException(e);
          }
            catch ( InterruptedException e )
            {
                // execute can block while waiting for the pool and throws this if the thread is
                // interrupted during that wait.
                LogService.logException( e );
            }
    }
    
    /**
     * Builds a RuleMatchHandler(String event) by reflection and calls its launchBP(bpName). Every
     * failure, including an exception thrown inside launchBP, is logged and not rethrown.
     */
    private void invokeBP(String bpName) {
        Class[]intArgsClass= {String.class};
        Object[]intArgs= {this.event};
        try {
            LogService.logDebug("AFCRuleMatchHandler.invokeBP bpName=" + bpName);
            Class RMHClass = Class.forName("com.obbenor.woodstock.event.listeners.rule.RuleMatchHandler");
            Constructor intArgsConstructor = RMHClass.getConstructor(intArgsClass);
            
            Object obj = intArgsConstructor.newInstance(intArgs);
            
            Method method = RMHClass.getMethod("launchBP", String.class);
            
            method.invoke(obj, bpName);
            
        } catch (Exception e) {
            LogService.logException("AFCRuleMatchHandler.invokeBP Problem found invoking BP:" + bpName, e);
        }
        
    }
    
    /**
     * Splits at the first colon only. "Order" gives invokeBP("Order"), "java:a.B" gives
     * launchJava("a.B"), and "bp:x:y" gives invokeBP("x:y"). An unknown type such as "foo:bar" is
     * counted but runs nothing.
     */
    public void executeAction(String action)
    {
        matchesProcessed++;
        int ix = action.indexOf(':');
        
        LogService.logDebug("AFCRuleMatchHandler.executeAction action=" + action);
        if (ix == -1) {
            invokeBP(action);
        } else {
            String type = action.substring(0, ix);
            String command = action.substring(ix + 1);
            LogService.logDebug("AFCRuleMatchHandler.executeAction type=" + type + "; command=" + command);
            if ("java".equals(type)) {
               launchJava(command);
            } else if ("bp".equals(type)) {
               invokeBP(command);
            } 
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Clearing here stops a parent's leading text from being prefixed to a child action's
        // text.
        buf.setLength(0);
    }

}
