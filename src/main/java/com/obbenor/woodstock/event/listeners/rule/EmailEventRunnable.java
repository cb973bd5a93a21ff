/*
 * Turns an event into an email. beginTransform works out the recipient, sender, SMTP host and
 * subject from event data, falling back to configuration. It passes these values as transform
 * parameters and returns an in-memory stream for the transform output, using
 * DefaultEmailTransform.xslt when no transform is set. endTransform then sends that buffered
 * output as the body through JavaMail. beginTransform must run first, because endTransform reads
 * the fields and the stream it sets. Send failures are logged in endTransform and not propagated.
 */
package com.obbenor.woodstock.event.listeners.rule;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailEventRunnable extends AbstractTransformEventRunnable 
{
    
    private static Logger logger = LogService.getLogger("event");

    /**
     * These fields are filled by beginTransform and read by endTransform.
     */
    String mailTo = null;
    String mailFrom = null;
    String mailServer = null;
    String subject = null;
    ByteArrayOutputStream os = null;
    Socket emailServer = null;  
    
      private static final String logLabel = "[EmailEventRunnable]";
  
  
      /**
       * Event data "mailServer" wins. Otherwise SI_ADMIN_SMTP_HOST is used when siConfig is
       * present, and the result is null when neither is available.
       */
      protected String getEmailServer() {
        String ret = getEventData("mailServer");
        
        if (ret==null && siConfig!=null) 
            ret = siConfig.getProperty("SI_ADMIN_SMTP_HOST");
            
        if (logger.debug)
          logger.logDebug(logLabel + " mailserver = " + ret);

        return ret;
      }
  
      /**
       * Event data "mailTo" wins. Otherwise, for event types starting with
       * "Workflow.DeadlineEvent", the bpdeadline property deadlineEmailTo is used when non-empty,
       * else SI_ADMIN_MAIL_ADDR. Other types go straight to SI_ADMIN_MAIL_ADDR. For example,
       * eventType "Workflow.DeadlineEvent.Missed" with no mailTo and an empty deadlineEmailTo
       * yields the admin address.
       */
      protected String getMailTo() 
      {
          String ret = getEventData("mailTo");
          // Looked up on every call, even when the event already supplies mailTo.
          Properties bpdeadline = Manager.getProperties("bpdeadline");
          String mailTo = null;
          
          if (bpdeadline != null) {
        	  mailTo = bpdeadline.getProperty("deadlineEmailTo");
          }
          
          boolean checkSchemaKey = false;
          String eventType = getEventData("eventType");
          if (eventType != null) {
        	  checkSchemaKey = eventType.startsWith("Workflow.DeadlineEvent");
          }
          if (ret == null) {
        	  if (checkSchemaKey) {
        		  if ((mailTo != null) && (mailTo != "") && !mailTo.isEmpty()) {
        			  ret = mailTo;
        		  } else if (siConfig != null) {
        			  ret = siConfig.getProperty("SI_ADMIN_MAIL_ADDR");
        		  }
        		  
        	  } else {
        		  if (siConfig != null) {
        			  ret = siConfig.getProperty("SI_ADMIN_MAIL_ADDR");
        		  }
        	  }
          }
          
          if (logger.debug) {
              logger.logDebug(logLabel + " mailto = " + ret);
          }
  
          return ret;
      }
  
      /**
       * Same lookup order as getMailTo, but the deadline value is deadlineEmailSender; the final
       * fallback is still SI_ADMIN_MAIL_ADDR, so sender and recipient can match.
       */
      protected String getMailFrom() 
      {
	    String ret = getEventData("mailFrom");
	    Properties bpdeadline = Manager.getProperties("bpdeadline");
        String mailFrom = null;
        
        if (bpdeadline != null) {
      	  mailFrom = bpdeadline.getProperty("deadlineEmailSender");
        }
        
        boolean checkSchemaKey = false;
        String eventType = getEventData("eventType");
        if (eventType != null) {
      	  checkSchemaKey = eventType.startsWith("Workflow.DeadlineEvent");
        }
        
        if (ret == null) {
      	  if (checkSchemaKey) {
      		  if ((mailFrom != null) && (mailFrom != "") && !mailFrom.isEmpty()) {
      			  ret = mailFrom;
      		  } else if (siConfig != null) {
      			  ret = siConfig.getProperty("SI_ADMIN_MAIL_ADDR");
      		  }
      		  
      	  } else {
      		  if (siConfig != null) {
      			  ret = siConfig.getProperty("SI_ADMIN_MAIL_ADDR");
      		  }
      	  }
        }
	    
        if (logger.debug) {
            logger.log(logLabel + " mailfrom = " + ret);
        }
	
        return ret;
      }
  
  
      /**
       * A missing subject becomes "" so the message always gets a non-null subject.
       */
      protected String getSubject()
      {
        String ret = getEventData("subject");
        if (ret == null) {
          ret = "";
        }
        

        if (logger.debug) {
            logger.logDebug(logLabel + " getSubject = '" + ret + "'");
        }
        
        return ret;
      }
      
      
  
      public OutputStream beginTransform() 
      {
        mailTo = getMailTo();
        mailFrom = getMailFrom();
        mailServer = getEmailServer();
        subject = getSubject();
  
        // The parameters come from fresh getter calls, so each lookup and its debug log happen a
        // second time.
        addTransformParameter("mailTo", getMailTo());
        addTransformParameter("mailFrom", getMailFrom());
        addTransformParameter("subject", getSubject());
        
        // An explicitly set transform is kept; the classpath default applies only when none is
        // set.
        if (getDefaultTransformName() == null)
          setDefaultTransformName("classpath:DefaultEmailTransform.xslt");
        
        // A new buffer on each call; the whole body is held in memory until endTransform sends it.
        os = new ByteArrayOutputStream();
        return os;
      }
  
      /**
       * os.toString() decodes the body with the platform default charset. Any exception from send
       * is logged here and swallowed, including a NullPointerException if beginTransform never
       * ran.
       */
      public void endTransform(Properties resultProps) {
      
        try {
            send(mailServer, mailTo, mailFrom, subject, os.toString());
        if (logger.debug)
          logger.logDebug(logLabel + " After emailServer.close()");
        }
        catch (Exception e) { logger.logException(e); }
      }
      
      /**
       * Static and independent of instance state. Any exception is wrapped in a RuntimeException.
       */
      public static void send(String smtpServer, 
              String to,
              String from,
              String subject,
              String body)    
      {

        try
        {
            // The host is written into the JVM-wide system properties, so the change is visible to
            // the whole process.
            Properties props = System.getProperties();
                props.put("mail.smtp.host", smtpServer);
    
            Session session = Session.getDefaultInstance(props, null);
    
            // -- Create a new message --
            Message msg = new MimeMessage(session);
    
            // -- Set the FROM and TO fields --
            msg.setFrom(new InternetAddress(from));
            // Non-strict parsing of a comma-separated list, so "a@x, b@y" gives two TO recipients.
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
    
            msg.setSubject(subject);
            msg.setText(body);
    
            msg.setHeader("X-Mailer", "ExampleMailer");
            msg.setSentDate(new Date());
            // Transport.send opens the connection, sends the message and closes the connection in
            // one call.
            Transport.send(msg);
    
            if (logger.debug)
                    logger.logDebug(logLabel + " Message sent OK.");
        }
        catch (Exception ex)
        {
            // Send failures are passed on to the caller.
            throw new RuntimeException(ex);
        }
      }

 }
