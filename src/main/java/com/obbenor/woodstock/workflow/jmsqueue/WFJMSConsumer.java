/*
 * Consumes JMS object messages that carry an InitialWorkFlowContext and either starts or continues
 * the workflow in a new transaction, commits it, and then hands the resulting workflow context to
 * the workflow queue. The static activeConsumers vector is the registry of running listeners and
 * also the lock that guards consumersStarting and startupFailed. run and refreshConnection claim
 * consumersStarting before calling startConsumers, so only one startup retry loop runs at a time.
 * Failures with an SQLException cause are rolled back for redelivery, fatal ones are committed and
 * dropped, and other ones are committed and written to disk for a later retry.
 */
package com.obbenor.woodstock.workflow.jmsqueue;

import com.obbenor.woodstock.jta.EngineTransactionManager;
import com.obbenor.woodstock.services.controller.ActivityData;
import com.obbenor.woodstock.services.controller.ServicesControllerImpl;
import com.obbenor.woodstock.test.performance.PerformanceLogger;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.XAHelper;
import com.obbenor.woodstock.util.frame.lock.LockManager;
import com.obbenor.woodstock.workflow.InitialWorkFlowContext;
import com.obbenor.woodstock.workflow.InitialWorkFlowContextException;
import com.obbenor.woodstock.workflow.InitialWorkFlowContextFatalException;
import com.obbenor.woodstock.workflow.SystemWorkFlowContext;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowContextCookie;
import com.obbenor.woodstock.workflow.engine.WEHelper;
import com.obbenor.woodstock.workflow.queue.WorkFlowQueueSender;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.transaction.Transaction;

/**
 * Each instance acts as its own message and exception listener on the session it gets from
 * WFJMSWorker. Within this class, instances are created in startConsumers.
 */
public class WFJMSConsumer extends WFJMSWorker implements MessageListener, ExceptionListener, Runnable {
  // Test maps for capturing tracking stats.
  // Key = msg id, Value = delivery count
  public static HashMap<String, Integer> testMsgDeliveryMap = new HashMap<String, Integer>();
  /**
   * Rollback, serialize, discard and success counts are keyed the same way, but trackTestResult
   * updates them only when the message carries the trackMsgs test property.
   */
  public static HashMap<String, Integer> testMsgRollbackMap = new HashMap<String, Integer>();
  public static HashMap<String, Integer> testMsgSerializeMap = new HashMap<String, Integer>();
  public static HashMap<String, Integer> testMsgDiscardMap = new HashMap<String, Integer>();
  public static HashMap<String, Integer> testMsgSuccessMap = new HashMap<String, Integer>();
  // Key = msg id, Value = wfc id
  public static HashMap<String, Long> testMsgNotSentMap = new HashMap<String, Long>();
  
  /**
   * Set to true under the activeConsumers lock by run or refreshConnection, and cleared by
   * startConsumers when its retry loop ends, when the configuration is rejected, or when it fails
   * while still retrying.
   */
  private static boolean consumersStarting = false;
  //The flag Indicating that most recent attempt to start failed.
  private static boolean startupFailed = false;
  // How many async consumer instances we want to target
  private static int numListeners = 1;

  /**
   * Its size is compared with numListeners to decide whether startup or refresh has any work to
   * do. close removes instances from it, and synchronizing on it also protects the two static
   * flags.
   */
  private static Vector<WFJMSConsumer> activeConsumers = new Vector<WFJMSConsumer>();

  /**
   * Only this vendor, compared case-insensitively, gets field-by-field validation in
   * isJMSConfigurationDefined.
   */
  private static String JMS_IBMMQ_VENDOR = "ibmmq";
  /**
   * A property equal to one of these tokens, compared case-insensitively, is rejected in the same
   * way as an empty one.
   */
  private static String JMS_CONNECTION_VALUE = "&JMS_CONNECTION_NAME_LIST;";
  private static String JMS_HOST_VALUE = "&JMS_HOST;";
  private static String JMS_PORT_VALUE = "&JMS_PORT;";
  private static String JMS_USERNAME_VALUE = "&JMS_USERNAME;";
  private static String JMS_QUEUENAME_VALUE = "&JMS_QUEUE_NAME;";
  private static String JMS_CHANNEL_VALUE = "&JMS_CHANNEL;";
  private static String JMS_KEYSTOREPATH_VALUE = "&JMS_KEYSTORE_PATH;";
  private static String JMS_TRUSTSTOREPATH_VALUE = "&JMS_TRUSTSTORE_PATH;";
  private static String JMS_SSL_PROTOCOL_VALUE = "&JMS_PROTOCOL;";
  private static String JMS_CIPHERSUITE = "&JMS_CIPHERSUITE;";
  
  protected void finalize()
  {
    if(WFGlobals.out.debug)
    {
      WFGlobals.out.logDebug("WFJMSConsumer finalized.");
    }
  }
  
  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  public void run()
  {
    boolean doStart = false;
    try
    {
      // The flag is tested and set inside one lock, so if two threads call run together only one
      // enters startConsumers and the other logs and returns.
      synchronized(activeConsumers)
      {
        if(!consumersStarting)
        {
          consumersStarting = true;
          doStart = true;
        }
      }
      
      //Do not run, if we are currently starting the consumers up, attempt to start 
      if(doStart)
      {
        startConsumers();
      }
      else
      {
        if(WFGlobals.out.debug)
        {
          WFGlobals.out.logDebug("WFJMSConsumer.run skipping start, because it is already running!");
        }
      }
    }
    catch(Throwable t)
    {
      // Only logs; this catch does not touch consumersStarting, which startConsumers manages on
      // its own paths.
      WFGlobals.out.logException("WFJMSConsumer failed to startup.", t);
    }
  }
  
  public static boolean areConsumersStarting()
  {
    return consumersStarting;
  }
  
  //Did the consumer initialization fail.
  public static boolean didStartFail()
  {
    return startupFailed;
  }
  
  /**
   * The caller must already have set consumersStarting under the lock. This method clears it again
   * on the configuration failure, at the end of the loop, and on an unhandled Throwable while
   * still retrying.
   */
  private static void startConsumers() throws Exception
  {
    // Reset on entry, so didStartFail reports the outcome of the latest attempt only.
    startupFailed = false;
    boolean keepRetrying = true;
    // These defaults apply when the properties are missing or unparseable. With 1050 rounds and a
    // 2000 ms pause before every round but the first, a run that never succeeds waits 1049 × 2000
    // ms ≈ 35 minutes.
    int maxRetries = 1050;
    long retryWaitTime = 2000;
    int retryCount = 0;
    int numListenersRunning = 0;
    try
    {
      if(WFGlobals.out.debug)
      {
        WFGlobals.out.logDebug("WFJMSConsumer starting consumers up.");
      }
  
      //If we are retrying, a past partial success may retain some running listeners
      synchronized(activeConsumers)
      {
        // Consumers left by an earlier partial start are counted, so this pass creates only the
        // missing ones.
        numListenersRunning = activeConsumers.size();
      }
      
      // The configuration is checked before any retry settings are read. On failure nothing is
      // retried, and the starting and failed flags are set together.
      if (!isJMSConfigurationDefined())
      {
        WFGlobals.out.logError("WFJMSConsumer: Cannot create consumers without connection details. Check configuration.");
        synchronized(activeConsumers)
        {
          consumersStarting = false;
          startupFailed = true;
        }
      }
      else
      {
      //Get configuration properties, use of defaults upon failure.
      try
      {
        // A missing property gives null, and Integer.parseInt(null) throws NumberFormatException,
        // which is caught below so the default is kept.
        String maxRetryStr = Manager.getProperty("iwfcqueue",
          "maxStartupRetries");
        maxRetries = Integer.parseInt(maxRetryStr);
      }
      catch (Exception e)
      {
        WFGlobals.out
            .logException("Failed to parse configuration value iwfcqueue.maxStartupRetries, using default.",
                e);
      }
  
      try
      {
        String retryWaitTimeStr = Manager.getProperty("iwfcqueue",
          "retryConnectWaitTime");
        retryWaitTime = Long.parseLong(retryWaitTimeStr);
      }
      catch (Exception e)
      {
        WFGlobals
            .out
            .logException("Failed to parse configuration value iwfcqueue.retryConnectWaitTime, using default.",
              e);
      }
      
      try
      {
        String numListenersStr = Manager.getProperty("iwfcqueue", "numListeners");
        // numListeners is static, so a value parsed here also changes the target that
        // refreshConnection compares against. On a parse failure the previous value (initially 1)
        // stays.
        numListeners = Integer.parseInt(numListenersStr);
      }
      catch(Exception e)
      {
        WFGlobals.out.logException("Failed to parse configuration value iwfcqueue.numListeners, using default.", e);
      }
      
      //Keep trying to start the specified number of listeners, until
      //maxRetries has been reached. 
      while(keepRetrying)
      {      
        // The first round starts immediately; only retries pause.
        if(retryCount > 0)
        {
          //pause before re-trying
          if(WFGlobals.out.debug)
          {
            WFGlobals.out.logDebug("Retrying startup of WFJMSConsumer.");
          }
          try
          {
            // An interruption only shortens this pause; the loop keeps going.
            Thread.sleep(retryWaitTime);
          }
          catch(Exception e)
          {
            if(WFGlobals.out.debug)
            {
              WFGlobals.out.logDebug("WFJMSConsumer: sleep interrupted/failed.");
            }
          }
        }
             
        //Attempts to start up the consumers
        for(int listenCount = 0; listenCount < numListeners && numListenersRunning < numListeners; listenCount++)
        {
          // Each round makes at most numListeners attempts and stops early once the running count
          // reaches the target. For example, with a target of 3 and 1 already running, attempts
          // continue until the count reaches 3 or 3 attempts have been made.
          WFJMSConsumer consumer = null;
          try
          {        
            consumer = new WFJMSConsumer();
            // The instance is registered only after both the session connect and the consumer
            // creation succeed. A failure in either goes to the catch, which closes the instance.
            consumer.connectWorkerSession();
 
            //Session is connected, so start the consumer.
            consumer.createConsumer(consumer, null);
            
            //track consumers that established connections.
            synchronized(activeConsumers)
            {
              // Adding and recounting in the same lock keeps numListenersRunning in line with
              // removals made by close on other threads.
              activeConsumers.add(consumer);
              numListenersRunning = activeConsumers.size();
            }
            if(WFGlobals.out.debug)
            {
              WFGlobals.out.logDebug("WFJMSConsumer started consumer.");
            }
          }
          catch(Exception e)
          {
            WFGlobals.out.logException("Failed attempt to startup consumers", e);
            if (WFGlobals.out.debug)
              WFGlobals.out.logDebug("WFJMSConsumer closing the connection");
            consumer.close();        
          }      
        }
        
        //Determine if we need to retry again
        synchronized(activeConsumers)
        {
          numListenersRunning = activeConsumers.size();
          
          //If we started the consumers, or if we reached max retries, do not try again.
          if(numListenersRunning >= numListeners || ++retryCount >= maxRetries)
          {
            consumersStarting = false;
            keepRetrying = false;
          }
          
          if(!keepRetrying && numListenersRunning < numListeners)
          {
            //Flag failure when retries end with fewer than the targeted consumers running.
            startupFailed = true;
            // The log says "all" when some but not all consumers started, and "any" when none did.
            // For example, a target of 3 with 1 running logs "did not start all consumers".
            String description = "all";
            if (numListenersRunning == 0) 
              description = "any";
            WFGlobals.out.logError("Retries exhausted, WFJMSConsumer did not start " +
                    description + " consumers.");
          }
        } //end synchronized
      }//end 'while' loop to retry consumer startup.
      
    } //end else isJMSConfigurationDefined.
    }
    catch(Throwable t)
    {
      WFGlobals.out.logException("WFJMSConsumer failed to startup, due to unhandled error.", t);
      synchronized(activeConsumers)
      {
        // If keepRetrying is already false, the loop has cleared the flag and recorded the
        // outcome, so they are left as they are.
        if (keepRetrying)
        {
          consumersStarting = false;
          startupFailed = true;
        }
      }
    }
    return;
  }
  
  /**
   * JMS Configuration entries are critical option. It should have correct values.
   * @return false if a required JMS configuration entry is missing or unset
   */
  private static boolean isJMSConfigurationDefined()
  {
    // retval never changes. Once the vendor is non-empty, any vendor other than ibmmq passes
    // without further checks.
    boolean retval = true;
    String jmsVendor = Manager.getProperty("iwfcqueue", "jms.vendor");
    String connectionNameList = Manager.getProperty("iwfcqueue", "jms.connectionNameList");
    String hostName = Manager.getProperty("iwfcqueue", "jms.host");
    String port = Manager.getProperty("iwfcqueue", "jms.port");
    String channel = Manager.getProperty("iwfcqueue", "jms.channel");
    String username = Manager.getProperty("iwfcqueue", "jms.username");
    String password = Manager.getProperty("iwfcqueue", "jms.password");
    String queueName = Manager.getProperty("iwfcqueue", "jms.queueName");
    String sslEnabled = Manager.getProperty("iwfcqueue", "jms.enableSSL");
    if(WFGlobals.out.debug)
    {
      WFGlobals.out.logDebug(" jms.vendor = "+jmsVendor);
      WFGlobals.out.logDebug(" jms.connectionNameList = "+connectionNameList);
      WFGlobals.out.logDebug(" jms.channel = "+channel);
      WFGlobals.out.logDebug(" jms.queueName = "+queueName);
      WFGlobals.out.logDebug(" jms.username = "+username);
      WFGlobals.out.logDebug(" jms.enableSSL = "+sslEnabled);
    }
    
    if(isEmpty(jmsVendor))
    {
      WFGlobals.out.logError("WFJMSConsumer: Empty jms.vendor in iwfcqueue.properties");
      return false;
    }
    
    if(JMS_IBMMQ_VENDOR.equalsIgnoreCase(jmsVendor))
    {
        // Fails only when both the connection name list and the host are unset. A set list with an
        // empty host passes.
        if((isEmpty(connectionNameList) || JMS_CONNECTION_VALUE.equalsIgnoreCase(connectionNameList))
        && (isEmpty(hostName) || JMS_HOST_VALUE.equalsIgnoreCase(hostName)))
        {      
          WFGlobals.out.logError("WFJMSConsumer: Invalid configuration jms.host or jms.connectionNameList missing in iwfcqueue.properties");
          return false;
        }
        
        // A port is required only when a real host is given, so a configuration with only a
        // connection name list may leave the port empty.
        if((isEmpty(port) || JMS_PORT_VALUE.equalsIgnoreCase(port))
           && !isEmpty(hostName) && !JMS_HOST_VALUE.equalsIgnoreCase(hostName))
        {
          WFGlobals.out.logError("WFJMSConsumer: Invalid configuration jms.port missing in iwfcqueue.properties");
          return false;
        }
        
        if(isEmpty(username) || JMS_USERNAME_VALUE.equalsIgnoreCase(username))
        {
          WFGlobals.out.logError("WFJMSConsumer: Invalid configuration jms.username in iwfcqueue.properties");
          return false;        
        }
        
        // The password is checked for emptiness only; it has no token comparison and is not logged
        // above.
        if(isEmpty(password))
        {
          WFGlobals.out.logError("WFJMSConsumer: Empty jms.password in iwfcqueue.properties");
          return false;                
        }
        
        if(isEmpty(queueName) || JMS_QUEUENAME_VALUE.equalsIgnoreCase(queueName))
        {
          WFGlobals.out.logError("WFJMSConsumer: Invalid configuration jms.queueName in iwfcqueue.properties");
          return false;                
        }
        
        if(isEmpty(channel) || JMS_CHANNEL_VALUE.equalsIgnoreCase(channel))
        {
          WFGlobals.out.logError("WFJMSConsumer: Invalid configuration jms.channel in iwfcqueue.properties");
          return false;                
        } 
        
        // Boolean.valueOf is true only for "true" in any case, so a null or any other value skips
        // all the SSL checks.
        if(Boolean.valueOf(sslEnabled))
        {
          String keyStorePath = Manager.getProperty("iwfcqueue", "jms.keyStorePath");
          String trustStorePath = Manager.getProperty("iwfcqueue", "jms.trustStorePath");
          String protocol = Manager.getProperty("iwfcqueue", "jms.protocol");
          String cypherSuits = Manager.getProperty("iwfcqueue", "jms.cipherSpec");
          
          if(WFGlobals.out.debug)
          {
            WFGlobals.out.logDebug(" jms.keyStorePath = "+keyStorePath);
            WFGlobals.out.logDebug(" jms.trustStorePath = "+trustStorePath);
            WFGlobals.out.logDebug(" jms.protocol = "+protocol);
            WFGlobals.out.logDebug(" jms.cipherSpec = "+cypherSuits);
          }
          
          if(isEmpty(keyStorePath) || JMS_KEYSTOREPATH_VALUE.equalsIgnoreCase(keyStorePath))
          {
            WFGlobals.out.logError("WFJMSConsumer: Invalid configuration jms.keyStorePath in iwfcqueue.properties");
            return false;                          
          }
          
          if(isEmpty(trustStorePath) || JMS_TRUSTSTOREPATH_VALUE.equalsIgnoreCase(trustStorePath))
          {
            WFGlobals.out.logError("WFJMSConsumer: Invalid configuration jms.trustStorePath in iwfcqueue.properties");
            return false;                          
          }
          
          if(isEmpty(protocol) || JMS_SSL_PROTOCOL_VALUE.equalsIgnoreCase(protocol))
          {
            WFGlobals.out.logError("WFJMSConsumer: Invalid configuration jms.protocol in iwfcqueue.properties");
            return false;                          
          }          
          
          if(isEmpty(cypherSuits) || JMS_CIPHERSUITE.equalsIgnoreCase(cypherSuits))
          {
            WFGlobals.out.logError("WFJMSConsumer: Invalid configuration jms.cipherSpec in iwfcqueue.properties");
            return false;                          
          }    
        }
    }
    
    return retval;
  }
  
  /**
   * Whitespace-only values count as empty because the string is trimmed first.
   */
  private static boolean isEmpty(String strObj)
  {
    if(strObj==null || strObj.trim().length()==0)
      return true;
    
    return false;
  }
  
  /**
   * Returns true and unregisters the instance only when the worker close succeeds. After a failed
   * close the instance still counts toward numListeners.
   */
  protected boolean close()
  {
    boolean retval = false;
    if(super.close())
    {
      synchronized(activeConsumers)
      {
        if(activeConsumers.contains(this))
          activeConsumers.remove(this);
        retval = true;
      }
    }
    
    return retval;
  }
  
  /**
   * Claims startup only when no startup is in progress and fewer than numListeners consumers are
   * registered; otherwise it does nothing. startConsumers runs on the calling thread, so the
   * caller is blocked for the whole retry loop, including its pauses.
   */
  protected void refreshConnection() throws JMSException, Exception
  {
    boolean doRefresh = false;
    synchronized(activeConsumers)
    {
    //Do not run, if we are currently starting the consumers up, attempt to start 
      if(!consumersStarting)
      {
      //Only refresh when fewer than the targeted consumers are running.
        if(activeConsumers.size()<numListeners)
        {
          doRefresh = true;
          consumersStarting = true;
        }
      }
    }
    
    if(doRefresh)
    {
      if(WFGlobals.out.debug)
      {
        WFGlobals.out.logDebug("WFJMSConsumer Refreshing Connection.");
      }
      startConsumers();
      if(WFGlobals.out.debug)
      {
        WFGlobals.out.logDebug("WFJMSConsumer Connection Refreshed.");
      }
    }
  }
  
  /**
   * @see javax.jms.ExceptionListener#onException(javax.jms.JMSException)
   */
  public void onException(JMSException e)
  {
    // The worker's own handling runs first, and then a refresh is attempted. Refresh errors are
    // logged and not rethrown to the JMS provider.
    super.onException(e);
    try
    {
      //Refresh the connection
      refreshConnection();
    }
    catch (Exception e1)
    {
      WFGlobals.out.logException("Problem refreshing connection.", e1);
    }
    return;
  }

  /**
   * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
   */
  public synchronized void onMessage(Message inMsg)
  {
    // The method is synchronized on the instance, so each consumer handles one delivery at a time.
    // Two flags below steer the catch block.
    ObjectMessage msg = null;
    Transaction tran = null;
    ServicesControllerImpl sci = null;
    ActivityData ad = null;

    // sessionEnlisted selects between rolling back the session directly and rolling back through
    // tran. committed stops any rollback once tran.commit has returned.
    boolean sessionEnlisted = false;
    boolean committed = false;
    Integer deliveryCount = null;
    String msgId = null;
    
    try
    {
      msgId = inMsg.getJMSMessageID();
      
      if(WFGlobals.out.debug)
      {
        WFGlobals.out.logDebug("WFJMSConsumer Message received: "+msgId);
      }
      
      // deliveryCount is non-null only when trackMsgs or failBeforeCommit is set. Its later uses
      // are guarded by the failBeforeCommit check.
      if(areTestsEnabled())
      {
        // Track delivery counts.
        deliveryCount = trackTestDelivery(inMsg, msgId);
      }
      
      if(PerformanceLogger.isEnabled)
      {
        PerformanceLogger.startLogging("WFJMSConsumer.onMessage", null, 20);          
      }
      
      // The catch block depends on this order: a failure before enlistment is rolled back on the
      // session, and a failure after it through the transaction.
      tran = EngineTransactionManager.getInstance().getNewTransaction();
      enlistWorker(tran);
      sessionEnlisted = true;
      
      InitialWorkFlowContext iwfc = null;
      try
      {
        // Cast jms message to one containing a serialized java object
        msg = (ObjectMessage)inMsg;
        
        // A ClassCastException from the cast above also lands in the generic catch, so a message
        // that is not an ObjectMessage is discarded rather than retried.
        iwfc = (InitialWorkFlowContext) msg.getObject();
        
        if(WFGlobals.out.debug)
        {
          WFGlobals.out.logDebug("WFJMSConsumer iwfc deserialized: "+msgId);
        }
      }
      catch(JMSException je)
      {
        // The JMSException is rethrown so the outer catch rolls back the transaction instead of
        // dropping the message.
        WFGlobals.out.logException("Failed to get iwfc from JMS message: "+msgId, je); 
        throw je;
      }
      catch(Exception e)
      {
        // The message could not be converted into an iwfc; discard it rather than retry.
        WFGlobals.out.logException("ALERT: Failed to deserialize iwfc for message: "+msgId, e);
        // discardMessage never returns normally, so iwfc is non-null from here on.
        discardMessage(inMsg, msgId, e);
      }
      

      // The end marker records the receive time in milliseconds and is added only when the start
      // marker is present.
      if (iwfc.hasContentElement("BOOTSTRAP_STATUS_JMS_START"))
      {
        iwfc.addContentElement("BOOTSTRAP_STATUS_JMS_END", String.valueOf(System.currentTimeMillis()));
      }
      
      if(areTestsEnabled())
      {
        // NOTE: If this is a redelivery during testing, write the count to the iwfc so that
        // the test can ensure that this wfc does not get executed at the end.
        if(testEnabled(msg, "WFJMSConsumer.test.failBeforeCommit") && deliveryCount.intValue() > 1)
        {
          iwfc.addContentElement("WFJMSConsumer_Redelivered", deliveryCount.toString());
        }
      }
      
      // ASYNC_START equal to "true" in any case selects start. An absent property or any other
      // value selects continue.
      String startFlag = msg.getStringProperty(WEHelper.ASYNC_START);
      WorkFlowContextCookie wfcCookie = null;
      boolean performingContinue = false;
      Integer mergeType = null;
      try
      {
        if(startFlag != null && startFlag.equalsIgnoreCase("true"))
        {
          if(WFGlobals.out.debug)
          {
            WFGlobals.out.logDebug("WFJMSConsumer starting iwfc flow for message: "+msgId);
          }
          wfcCookie = iwfc.start();
        }
        else
        {
          performingContinue = true;
          if(WFGlobals.out.debug)
          {
            WFGlobals.out.logDebug("WFJMSConsumer continue iwfc flow for message: "+msgId);
          }
          
          // Check if we need to use a merge type here.
          if(msg.propertyExists("MERGE_TYPE"))
          {
            try
            {
              // The property is trimmed before parsing, so " 2 " gives merge type 2. A non-numeric
              // value raises the fatal exception, which the catch below handles by discarding the
              // message.
              mergeType = new Integer(msg.getStringProperty("MERGE_TYPE").trim());
            }
            catch(Exception e)
            {
              throw new InitialWorkFlowContextFatalException("Invalid MERGE_TYPE property was provided must be parseable to int.");                
            }
            
            wfcCookie = iwfc.continueWorkFlow(mergeType.intValue());
          }
          else
          {
            wfcCookie = iwfc.continueWorkFlow();
          }
          if(WFGlobals.out.debug)
          {
            WFGlobals.out.logDebug("WFJMSConsumer finished continue flow for message: "+msgId);
          }
        } // end else performing continue
        
        if(areTestsEnabled())
        {
          // On the first delivery during testing, simulate a retryable sql failure.
          if(testEnabled(msg, "WFJMSConsumer.test.failBeforeCommit") && deliveryCount.intValue() <= 1)
          {
            // The SQLException cause makes the catch below treat the failure as retryable.
            // Delivery 1 is rolled back, and delivery 2 passes this check and carries the
            // redelivery marker set above.
            Exception targetE = new SQLException();
            
            if(performingContinue)
            {
              // On a continue, the simulated failure releases the lock on the continued workflow
              // id itself before throwing.
              if(!LockManager.unlock(iwfc.getContinueWfcId()))
              {
                WFGlobals.out.logError("WFJMSConsumer failed to release lock on continue_wfc_id: "+iwfc.getContinueWfcId()+" for message: "+msgId);
              }
            }
            throw new InitialWorkFlowContextException(targetE, "Simulate iwfc sql exception");
          }
                    
          // If the failIwfc test is enabled always throw the iwfc exception.          
          if(testEnabled(msg, "WFJMSConsumer.test.failIwfc"))
          {
            if(performingContinue)
            {
              if(!LockManager.unlock(iwfc.getContinueWfcId()))
              {
                WFGlobals.out.logError("WFJMSConsumer failed to release lock on continue_wfc_id: "+iwfc.getContinueWfcId()+" for message: "+msgId);
              }
            }        
            throw new InitialWorkFlowContextException("Simulate iwfc non-sql exception");
          } 
        }
      }
      catch(InitialWorkFlowContextFatalException ife)
      {
        // The message is committed and dropped; discardMessage then rethrows to the outer catch.
        discardMessage(msg, msgId, ife);
      }      
      catch(InitialWorkFlowContextException ie)
      {
        // Check if the original exception was a SQL exception.
        Throwable targetE = ie.getTargetException();

        // Only an SQLException cause leads to rollback and redelivery. Every other cause commits
        // the message and writes the iwfc to disk for a later retry.
        if(targetE instanceof SQLException)
        {
          WFGlobals.out.logException("start/continue failed due to retryable exception for message: "+msgId, targetE);
          
          // Throw original iwfc exception so that JMS Transport rollsback
          throw ie;
        }
        else
        {
          discardWrittenMessage(msg, iwfc, msgId, performingContinue, mergeType, ie);
        }
      }
    
      // The activity is registered before the commit with the workflow id as its text, and it is
      // unregistered in the finally block on every path that registered it.
      sci = ServicesControllerImpl.getInstance();

      // Create data used for activity registration.
      ad = sci.registerActivity("WFJMSConsumer", "start/resume wfc", null, "start/resume wfc",
          String.valueOf(wfcCookie.getWorkFlowId()));
      
      // The commit happens before the send to the workflow queue. Once committed is true, later
      // failures such as a failed send are only logged and never rolled back.
      tran.commit();
      committed = true;
      
      if(WFGlobals.out.debug)
      {
        WFGlobals.out.logDebug("WFJMSConsumer committed message: "+msgId);
      }
      
      if(areTestsEnabled())
      {
        // Record the wfc id as not sent to the bp queue and simulate a failure after commit.
        if(testEnabled(msg, "WFJMSConsumer.test.failAfterCommit"))
        {
          // The workflow id is recorded as not sent before throwing. Because committed is true,
          // the catch does no rollback and this workflow context is never queued.
          addNoSendTest(msgId, wfcCookie);
          throw new Exception("Simulate exception after commiting db updates/msg ack, to test no rollback for message: "+msgId);
        }
      }
      
      // Send to the BP Queue after committing.
      WorkFlowContext wfc = wfcCookie.getWorkFlowContext();
      // shouldSendToQueue consumes its flag, so it is called only when a context exists.
      if(wfc != null && shouldSendToQueue(wfc))
      {
        if(WFGlobals.out.debug)
        {
          WFGlobals.out.logDebug("WFJMSConsumer sending wfc to WF Queue for message: "+msgId);
        }
        
        WorkFlowQueueSender.send(wfc);
        
        if(WFGlobals.out.debug)
        {
          WFGlobals.out.logDebug("WFJMSConsumer sent wfc to WF Queue for message: "+msgId);
        }
      }
      
      if(PerformanceLogger.isEnabled)
      {
        PerformanceLogger.stopLogging("WFJMSConsumer.onMessage", null, 20);          
      }
      
      if(areTestsEnabled())
      {
        // Track successfully finished messages.
        trackTestResult(msg, msgId, "succeeded", testMsgSuccessMap);
      }
    }
    catch (Exception e)
    {
      WFGlobals.out.logException("Exception processing for message: "+msgId, e);
      try
      {
        // A failure before enlistment, such as a failure getting the message id or the
        // transaction, leaves the session outside the transaction, so it is rolled back directly.
        if(!sessionEnlisted)
        {
          session.rollback();
        }

        // A commit that failed part way still has committed false, so a rollback is attempted.
        if(tran != null && !committed)
        {
          if(WFGlobals.out.debug)
          {
            WFGlobals.out.logDebug("WFJMSConsumer: Rolling back transaction with status:" + tran.getStatus()+" for message: "+msgId);
          }

          tran.rollback();
          
          if(areTestsEnabled())
          {
            // Track roll back counts.
            trackTestResult(inMsg, msgId, "rollbacked", testMsgRollbackMap);
          }
        }
      }
      catch (Exception re)
      {
        WFGlobals.out.logException("Failed to roll back the transaction/session for message: "+msgId, re);
      }
    }
    finally
    {
      // Runs on every path; unregistration happens only if registration completed.
      if(sci != null && ad != null)
      {
        sci.unregisterActivity(ad);
      }

      if(tran != null)
      {
        if(WFGlobals.out.debug)
        {
          WFGlobals.out.logDebug("WFJMSConsumer freeing connections.");
        }
        // Frees connections tied to the transaction whether it was committed or rolled back.
        XAHelper.freeNoAppConnections(tran);
      }
    }
  }

  private boolean shouldSendToQueue(WorkFlowContext wfc)
  {
    // The flag is one-shot: when found it is removed and false is returned, so a second call on
    // the same context returns true.
    boolean retval = true;
    if(SystemWorkFlowContext.get(wfc, "NO_SEND_IN_LISTENER_ON_MESSAGE") != null)
    {
      retval = false;
      SystemWorkFlowContext.remove(wfc, "NO_SEND_IN_LISTENER_ON_MESSAGE");
    }
   
    return retval;
  }
  
  /**
   * Commits the session to drop the message, then rethrows the exception.
   * @param msg
   * @param msgId
   * @param e
   * @throws JMSException
   * @throws Exception
   */
  private void discardMessage(Message msg, String msgId, Exception e) throws JMSException, Exception
  {
    // After committing the session it rethrows, so the outer catch in onMessage still rolls back
    // the uncommitted transaction. If the commit throws, that exception propagates instead of e.
    WFGlobals.out.logException("Discarding message: "+msgId, e);
    session.commit();
    if(areTestsEnabled())
    {
      trackTestResult(msg, msgId, "discarded", testMsgDiscardMap);
    }
    throw e;
  }
  
  /**
   * Commits the session, writes the iwfc to disk for a later retry, then rethrows the exception.
   * @param msg
   * @param iwfc
   * @param msgId
   * @param performingContinue
   * @param mergeType
   * @param e
   * @throws Exception
   */
  private void discardWrittenMessage(Message msg, InitialWorkFlowContext iwfc, String msgId, boolean performingContinue, Integer mergeType, Exception e) throws Exception
  {
    // The session is committed before the write, so the message is not redelivered. Recovery then
    // depends on the copy on disk.
    WFGlobals.out.logException("Serializing iwfc for later retry due to exception for message: "+msgId, e);
    session.commit();
    // Continue details from the message are stored in the iwfc so a later retry continues with the
    // same merge type instead of starting a new flow.
    if(performingContinue)
    {
      // Add any scheduling/flow options from the message that we would like to use
      // next time.
      iwfc.addContentElement("IWFC_ASYNC_CONTINUE", "true");
      if(mergeType != null)
        iwfc.addContentElement("IWFC_ASYNC_MERGE_TYPE", mergeType);
    }
    iwfc.removeContentElement("NO_SEND_ON_ADAPTER_DISPATCH");
    
    iwfc.writeWFCtoDisk();
    if(areTestsEnabled())
    {
      trackTestResult(msg, msgId, "serialized to disk", testMsgSerializeMap);
    }
    throw e;
  }
  
  /**
   * Returns true only if the property exists and reads as true. Any JMSException, such as a failed
   * conversion, is logged and treated as disabled.
   */
  private boolean testEnabled(Message msg, String testName)
  {
    boolean ret = false;
    try
    {
      ret = (msg.propertyExists(testName) && msg.getBooleanProperty(testName));
    }
    catch(Exception e)
    {
      ret = false;
      WFGlobals.out.logException("Unable to determine if test was enabled.", e);
    }
    return ret;
  }
  
  /**
   * The first delivery of a message id gives 1 and each redelivery adds 1, so the second delivery
   * gives 2. Returns null when neither trackMsgs nor failBeforeCommit is set.
   */
  private Integer trackTestDelivery(Message msg, String msgId)
  {
    Integer deliveryCount = null;
    if(testEnabled(msg, "WFJMSConsumer.test.trackMsgs") || testEnabled(msg, "WFJMSConsumer.test.failBeforeCommit"))
    {
      synchronized(testMsgDeliveryMap)
      {
        if(testMsgDeliveryMap.get(msgId) != null)
        {
          deliveryCount = testMsgDeliveryMap.get(msgId);
          deliveryCount = deliveryCount + 1;
        }
        else
          deliveryCount = new Integer(1);
      
        testMsgDeliveryMap.put(msgId, deliveryCount);
      }
      
      if(WFGlobals.out.debug)
      {
        WFGlobals.out.logDebug("WFJMSConsumer: Message: "+msgId+" has been delivered "+deliveryCount+" times.");
      }
    }
    return deliveryCount;
  }
  
  /**
   * Unlike delivery tracking, result counts require trackMsgs; failBeforeCommit alone records
   * nothing here.
   */
  private void trackTestResult(Message msg, String msgId, String mapName, HashMap<String, Integer> resultMap)
  {
    Integer count = null;
    
    if(testEnabled(msg, "WFJMSConsumer.test.trackMsgs"))
    {
      synchronized(resultMap)
      {
        if(resultMap.get(msgId) != null)
        {
          count = resultMap.get(msgId);
          count = count + 1;
        }
        else
          count = new Integer(1);
      
        resultMap.put(msgId, count);
      }
    
      if(WFGlobals.out.debug)
      {
        WFGlobals.out.logDebug("WFJMSConsumer: Message: "+msgId+" has "+mapName+" "+count+" times.");
      }
    }
  }

  /**
   * Records the id regardless of trackMsgs. A later call for the same message id overwrites the
   * earlier workflow id.
   */
  private void addNoSendTest(String msgId, WorkFlowContextCookie wfcCookie)
  {
    synchronized (WFJMSConsumer.testMsgNotSentMap)
    {
      if (WFGlobals.out.debug)
      {
        WFGlobals.out.logDebug("WFJMSConsumer: Message: " + msgId
            + " created wfc id: " + wfcCookie.getWorkFlowId()
            + ", that was not sent to bp queue due to test.");
      }
      WFJMSConsumer.testMsgNotSentMap.put(msgId, new Long(wfcCookie.getWorkFlowId()));
    }
  }
}
