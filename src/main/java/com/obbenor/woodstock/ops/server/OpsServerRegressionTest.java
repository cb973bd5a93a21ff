/*
 * Drives an application server through its ops server's HTTP commands as a JUnit suite: stop the
 * named server, start it again, then shut the ops server down. setUp copies the inherited test
 * properties into fields. Each test resolves the ops base URL through getCentralOpsURL, appends a
 * command path and a signature from CommonUtil.getSecureSig, and fetches it. Fetch timeouts are
 * the configured minutes times 60000 ms, so a missing timeout property leaves minutes at 0.
 */
package com.obbenor.woodstock.ops.server;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.test.BaseTestCase;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.URL;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

public class OpsServerRegressionTest
  extends BaseTestCase
{
  private String name;
  private String passphrase;
  private String opsURLFile;
  private int minutes;
  
  public OpsServerRegressionTest(String testName)
  {
    super(testName);
  }
  
  /**
   * TestSuite runs tests in the order added, so startAppServer always follows stopAppServer and
   * shutdown comes last.
   */
  public static Test suite()
  {
    TestSuite suite = new TestSuite();
    suite.addTest(new OpsServerRegressionTest("stopAppServer"));
    suite.addTest(new OpsServerRegressionTest("startAppServer"));
    suite.addTest(new OpsServerRegressionTest("shutdown"));
    return suite;
  }
  
  /**
   * When properties is null every field stays null or 0 and the assertNotNull checks fail.
   * opsURLFile is copied into a system property because PassPhrase.startup, run in the same JVM by
   * startAppServer, reads System.getProperty("opsURLFile"). A blank timeout keeps minutes at 0,
   * and a non-numeric one throws NumberFormatException.
   */
  protected void setUp()
  {
    if (properties != null)
    {
      name = properties.getProperty("name");
      passphrase = properties.getProperty("passphrase");
      opsURLFile = properties.getProperty("opsURLFile");
      if (opsURLFile != null) {
        System.setProperty("opsURLFile", opsURLFile);
      }
      String mins = properties.getProperty("timeout");
      if ((mins != null) && (!mins.trim().equals(""))) {
        minutes = Integer.parseInt(mins);
      }
    }
  }
  
  public void stopAppServer()
  {
    assertNotNull(name);
    assertNotNull(passphrase);
    try
    {
      System.out.println("STOP request initiated to " + 
        name + "...");
      System.out.println("STOP timeout=" + minutes + "...");
      String opsURL = getCentralOpsURL();
      // The STOP signature covers the whole command text including the name, while the ISUP
      // signature below covers only "ISUP".
      String sig = CommonUtil.getSecureSig("STOP?name=" + name, false);
      String stopURL = opsURL + "/STOP?name=" + name + "&" + sig;
      long start = System.currentTimeMillis();
      // With timeout=5 the fetch may take up to 300000 ms; its response is not examined, because
      // the ISUP poll that follows decides whether the server went down.
      URL.fetch(stopURL, 60000 * minutes);
      System.out.println("Checking to make sure server " + name + " is down.");
      String sig1 = CommonUtil.getSecureSig("ISUP", false);
      String checkURL = opsURL + "/ISUP?name=" + name + "&" + sig1;
      URL chkops = URL.fetch(checkURL);
      
      // Polls up to 10 more times, one minute apart; any body other than "up", including null,
      // ends the loop early.
      int waiting = 0;
      while (((chkops.resp_body != null) && (chkops.resp_body.equals("up"))) && (waiting < 10))
      {
        waiting++;
        System.out.println("Server is still up, checking again after 1 minute to make sure server " + 
          name + " is down.");
        Thread.sleep(60000L);
        chkops = URL.fetch(checkURL);
      }
      long stop = System.currentTimeMillis();
      System.out.println("STOP request took " + (stop - start));
      if ((chkops.resp_body != null) && (chkops.resp_body.equals("up")))
      {
        // The total counts the STOP timeout minutes plus each one-minute wait, e.g. 5 + 10 = 15
        // after a full poll.
        int total = minutes + waiting;
        System.out.println("Server " + name + 
          " is still up after " + total + " minutes.");
        fail("Server " + name + 
          " is still running. Please check and extend the timeout.");
      }
      else
      {
        System.out.println("Server " + name + " is down.");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      fail(e.getMessage());
    }
  }
  
  public void startAppServer()
  {
    assertNotNull(name);
    assertNotNull(passphrase);
    assertNotNull(opsURLFile);
    try
    {
      System.out.println("STARTUP process initiated...");
      long start = System.currentTimeMillis();
      // Passing false for checkExitWhenComplete lets startup return to the test. Because
      // passphrase is non-null, no prompt is shown, and static flags set only by PassPhrase.main
      // keep their defaults.
      PassPhrase.startup(passphrase, false);
      String opsURL = getCentralOpsURL();
      String sig = CommonUtil.getSecureSig("ISUP", false);
      
      String isUpURL = opsURL + "/ISUP?name=" + name + "&" + sig;
      // The test passes only when ISUP answers status "200" and the body is exactly "up".
      URL u = URL.fetch(isUpURL, 60000 * minutes);
      long stop = System.currentTimeMillis();
      System.out.println("STARTUP process took " + (stop - start));
      assertTrue(u.statusCode.equals("200"));
      if ((u.resp_body != null) && (u.resp_body.equals("up"))) {
        return;
      }
      fail("Startup of AppServer failed.  ISUP response = " + u.resp_body);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      fail(e.getMessage());
    }
  }
  
  public void shutdown()
  {
    assertNotNull(passphrase);
    try
    {
      System.out.println("SHUTDOWN request initiated...");
      String opsURL = getCentralOpsURL();
      String sig = CommonUtil.getSecureSig("SHUTDOWN", false);
      // SHUTDOWN takes no server name, and its signature covers only "SHUTDOWN".
      String shutdownURL = opsURL + "/SHUTDOWN?" + sig;
      long start = System.currentTimeMillis();
      URL u = URL.fetch(shutdownURL, 60000 * minutes);
      long stop = System.currentTimeMillis();
      System.out.println("SHUTDOWN request took " + (stop - start));
      assertTrue(u.statusCode.equals("200"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      fail(e.getMessage());
    }
  }
  
  /**
   * Sets the root passphrase and loads the "OpsDrv" key before reading the file named by the
   * jndiService "opservertxt" property. Only the first line is returned. An empty file gives null,
   * which then yields URLs starting with "null/". A read IOException fails the test, and close
   * errors are ignored.
   */
  private String getCentralOpsURL()
  {
    String url = null;
    PrivateKeyInfo.setRootPassphrase(passphrase.getBytes());
    PrivateKeyInfo.getInstanceByName(null, "OpsDrv");
    Properties jndiProps = Manager.getProperties("jndiService");
    String opstxtFile = jndiProps.getProperty("opservertxt");
    File f = new File(opstxtFile);
    BufferedReader in = null;
    try
    {
      try
      {
        in = new BufferedReader(new FileReader(opstxtFile));
        url = in.readLine();
      }
      catch (IOException ioe)
      {
        fail(ioe.getMessage());
      }
    }
    finally
    {
      try
      {
        if (in != null) {
          in.close();
        }
      }
      catch (IOException ioe) {}
    }
    return url;
  }
}
