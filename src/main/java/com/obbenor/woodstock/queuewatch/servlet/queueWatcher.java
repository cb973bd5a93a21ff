/*
 * Serves an HTML console for watching and tuning the workflow engine's nine numbered queues, along
 * with JVM threads, memory, database pools, adapters and properties. doGet forwards to the
 * synchronized doPost. doPost rereads the queueWatcher property, logs the user in through the
 * session's SSO attributes or a username and password, stores the request and response in fields,
 * and then calls processRequest. processRequest picks a report or action from the qname parameter
 * or from command parameters, falling back to processCommand and the menu page. Report methods
 * return HTML fragments that PWprintln wraps in a page; convert2HTML and convertEscaped2HTML turn
 * brace and bracket markup into tables.
 */
package com.obbenor.woodstock.queuewatch.servlet;

import com.obbenor.security.csrf.SCUIcsrfHelper;
import com.obbenor.woodstock.queuewatch.BuildQWOutput;
import com.obbenor.woodstock.security.User;
import com.obbenor.woodstock.services.IAdapterRMI;
import com.obbenor.woodstock.services.ServiceInfo;
import com.obbenor.woodstock.services.controller.ServicesControllerImpl;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.LangUtils;
import com.obbenor.woodstock.ui.dlsso.DLSSOSessionHash;
import com.obbenor.woodstock.ui.dlsso.IDLSSOAccessController;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.pool.PoolManager;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.queue.ClusterScheduler;
import com.obbenor.woodstock.workflow.queue.WorkFlowThreadPool;
import com.obbenor.woodstock.workflow.queue.WorkFlowThreadPoolManager;
import com.obbenor.woodstock.workflow.queue.wfTransporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Instance fields (request, response, langBean, bldQW, noapp) carry per-request state from doPost
 * to the report methods. Every report method therefore assumes doPost has already stored them for
 * the current request.
 */
public class queueWatcher
  extends HttpServlet
{
  /**
   * Set at class load from the queueWatcher property and recomputed at the start of every doPost.
   * processRequest, resetAQueue, processCfg and the pause commands check it, so a property change
   * takes effect on the next request.
   */
  static boolean Enabled = false;
  
  boolean   neo=false;

  /**
   * When set, intrThread, listQthreads and debugSystem first enumerate this thread's group. Their
   * finally blocks then enumerate the current thread's group, so the count they use comes from the
   * current thread's group either way.
   */
  Thread BaseThread = null;
  String linebreak = "<tr></tr>" ;

  /**
   * Java version string read in the static block; mver and majorVersion are derived from it there.
   */
  static String  jVersion = null;
  static String  mver = null;
  /**
   * Java major version as an integer; listThreads and listMDetails return a not-supported message
   * when it is below 5.
   */
  static int     majorVersion = 0;
  
  /**
   * The double quotes are part of the value, so callers can append it straight after bgcolor= and
   * get a quoted HTML attribute.
   */
  final static String headerColor = "\"#E0E0E0\"";
  final static String cellColor = "\"#FFFFFF\"";

  // per-queue parameters, filled by displayQueues()
  String          noapp[][];

  /**
   * Decimal multipliers: kilo 1 000, mega 1 000 000, giga 1 000 000 000.
   */
  final static long giga_abs = 1000000000L;
  final static long mega_abs = 1000000L;
  final static long kilo_abs = 1000L;

  /**
   * Binary multipliers built from 1024: mega_mem is 1024 × 1024 = 1 048 576 and giga_mem is 1024 ×
   * 1024 × 1024 = 1 073 741 824. giga_mem is written as 1024 times kilo_mem squared.
   */
  final static long kilo_mem = 1024L;
  final static long giga_mem = 1024L*kilo_mem*kilo_mem;
  final static long mega_mem = 1024L*kilo_mem;

  /**
   * Number formats created in the static block only when the watcher is enabled at class load;
   * otherwise they stay null.
   */
  private static DecimalFormat decimalFormat;
  private static DecimalFormat decimalFormat1;
  private static DecimalFormat integerFormat;
  /**
   * Source of localised text for every page. doPost replaces it on each request from the session's
   * autho attribute, and processRequest builds bldQW from it, so it must be set before any report
   * method runs.
   */
  LangBean langBean = null;
  
  
  /**
   * Fixed messages returned as a page body. Index 0 is for a disabled watcher. Index 1 is for a
   * queue number outside 1-9, and resetAQueue and processCfg also return it for non-numeric input.
   * Index 2 is for unparsable or invalid form input.
   */
  private String[] errors = { "\n\n Disabled from noapp.properties",
                              "\n\n------ Queue name out of range 1 to 9 --------------------",
                              "\n\n--------- Error in input data -----------",
                              "\n\n "} ;
  
  /**
   * Row labels for displayActQueues, in the order its rows are written. The first four also serve
   * as property-name prefixes in resetAQueue, so "MinPoolSize" with queue 3 reads the property
   * MinPoolSize.3.
   */
  private String[] queueShrt = {"AE_ExecuteCycle","MinPoolSize","MaxPoolSize",
                                "ResourceAllocation","Queue Status","Fairness"};
  
  /**
   * Sixteen parameter names that displayQueues reads as name.queue, for example QueueDepth.4.
   * displayQueues loops over exactly 16 entries, so this array's length and those loops must
   * change together.
   */
  private String[] queueParms = {"AE_ExecuteCycle","AE_ExecuteCycleTime","QueueDepth","MaxPoolSize",
                                 "CachingThreshold","MinPoolSize",
                                 "JavaPriority","EnableDeadlines","Rescheduling",
                                 "ReschedulingInterval",
                                 "MaxWaitTime",
                                 "ResourceAllocation",
                                 "InitialCycles","DeadlineThreads","StealThreads","AllowStealing"};

  /**
  * check if the queue watcher is enabled
  */
  static {
    /**
     * sniff in queueWatcher from properties and set globals
     */
    jVersion = System.getProperty("java.version");
    // Derives the major version from java.version. Strings starting with "1." keep the single
    // character after it, so "1.8.0_292" gives "8". Other strings are split on '.', '+' or '-' and
    // the first part is kept, so "11.0.2" gives "11" and "17+35" gives "17".
    mver = jVersion.startsWith("1.") ? jVersion.substring(2, 3) : jVersion.split("[.+-]")[0];
    // parseInt throws if the derived text is not numeric, and that would fail class
    // initialisation.
    majorVersion = Integer.parseInt(mver);
    // An absent value or "false" in any case leaves the watcher off; any other value turns it on
    // here. doPost later requires the value to be "true", ignoring case.
    String tmp = Manager.getProperty("queueWatcher");
    if ((tmp == null) || (tmp.toLowerCase().equals("false") ) )
      {
        System.out.println("queueWatcher is not turned on" );
        Enabled = false;
      }else
        {
          Enabled = true;

          // number formats with space grouping separators
          DecimalFormatSymbols symbols = new DecimalFormatSymbols();
          symbols.setDecimalSeparator('.');
          symbols.setGroupingSeparator(' ');
          // For decimalFormat1 the decimal separator is a space as well, so no dot ever appears in
          // its output.
          DecimalFormatSymbols symbols1 = new DecimalFormatSymbols();
          symbols1.setDecimalSeparator(' ');
          symbols1.setGroupingSeparator(' ');

          // Always two decimal places, with grouping in threes: 1234567.891 formats as "1 234
          // 567.89" and 5 as "5.00".
          decimalFormat = new DecimalFormat("#.##", symbols);
          decimalFormat.setDecimalSeparatorAlwaysShown(true);
          decimalFormat.setMinimumFractionDigits(2);
          decimalFormat.setGroupingSize(3);
          decimalFormat.setGroupingUsed(true);
          // Up to two decimals but no forced separator: 1234567 formats as "1 234 567" and 1234.5
          // as "1 234.5".
          integerFormat = new DecimalFormat("#.##", symbols);
          integerFormat.setDecimalSeparatorAlwaysShown(false);
          integerFormat.setMinimumFractionDigits(0);
          integerFormat.setGroupingSize(3);
          integerFormat.setGroupingUsed(true);
          // Rounds to whole numbers, half-even by default, with space grouping. The separator is
          // always shown and is itself a space, so 1234567.8 becomes "1 234 568" followed by a
          // trailing space.
          decimalFormat1 = new DecimalFormat("#.##", symbols1);
          decimalFormat1.setDecimalSeparatorAlwaysShown(true);
          decimalFormat1.setMaximumFractionDigits(0);
          decimalFormat1.setGroupingSize(3);
          decimalFormat1.setGroupingUsed(true);
        }
    }
  
    /**
     * Builds the link target for this servlet through the CSRF helper, then looks in the result
     * for the session's sc_csrf_token_name value. If that name is present, the URL already has a
     * query string and further parameters need "&amp;"; otherwise "?" starts one. With format true
     * the separator is appended, so callers can write "qname=..." right after it. Needs the stored
     * request and response and the session that doPost creates.
     */
    private String getFormattedQWatcherCSRFToken(boolean format) {
      String token = SCUIcsrfHelper.appendCsrfParam(request, response, "queueWatcher");
      String urlAppend = "?";
      String secureTokenID =(String) request.getSession(false).getAttribute("sc_csrf_token_name");
      if (secureTokenID != null && token != null && token.contains(secureTokenID.trim())) {
        urlAppend = "&amp;";
    }
      if (format) {
        token = token + urlAppend;
      }
      return token;
    }
 
    /**
     * Set by doPost through setRequest and setResponse before dispatch, and read by PWprintln, the
     * token helper and bldThread. They refer to the current request only because doPost is
     * synchronized.
     */
    private HttpServletRequest request = null; 
    private HttpServletResponse response = null; 
    /**
     * take an html formatted string
     * embed in <HTML> and send it.
     * @param html
     */    
    protected void PWprintln(String html) {
         
        // Writes through the stored response field rather than a parameter, so it only works after
        // doPost has called setResponse.
        HttpServletResponse resp = getResponse();
        // The UTF-8 content type is set before getWriter so the writer encodes UTF-8. The plain
        // text/html call after getWriter can no longer change the charset.
        resp.setContentType("text/html;charset=UTF-8");
 
      try {
        PrintWriter PW = resp.getWriter();
        resp.setContentType("text/html");
        StringBuffer SB = new StringBuffer();
        
        SB.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\"><html><head>\n" );
        SB.append("  <META HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\" />\n" );
        SB.append("  <META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\" />\n" );
        SB.append("  <META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\" />\n" );
        SB.append("  <title>QueueWatcher</title>" +
        		"<link rel='stylesheet' type='text/css'" +
        		" href='./css/blue/admin.css' />" +
        		"</head><body>");
        // The back link carries only the token. The next request therefore has no qname or command
        // parameter, and processCommand falls through to buildMenuPage.
        SB.append("\n<a href=\"").append(getFormattedQWatcherCSRFToken(false) ).append( "\">" ).append(langBean.getUnsafeValue( "queuewatcher.backToQWatchMainMenu" ) ).append( "</a><br />\n" ) ;
        
        SB.append(html);
        SB.append("</body></html>\n");
        PW.println(SB.toString());
        // Closing the writer ends the response, so a handler should call this method once per
        // request; later writes to the response are lost.
        PW.close();
      }
      catch (Exception exp)
      {
        // The exception is only printed to standard error; the client receives whatever was
        // written before the failure.
        exp.printStackTrace();
      }
    }
  
    /**
     * Called by doPost after login and after setRequest and setResponse. A qname parameter selects
     * a report or a thread or queue action. Otherwise the command parameters are tried in order,
     * and as a last resort processCommand runs the pause commands or draws the menu. Each branch
     * hands a finished HTML fragment to PWprintln.
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {   
        // Rebuilt on every request so its labels follow the langBean chosen for this user.
        bldQW = new BuildQWOutput(langBean);
      if (Enabled)
      {
          try
          {
              String QueueName = request.getParameter("qname");
              String Command = null;
              String parm = null;
              
              /**
               * this is if an existing anchor, like <a ref="qname=threads"
               * has been selected.
               */
              if (QueueName != null)
              {
                  // Trimmed before matching, so " stats " selects the stats report.
                  QueueName = QueueName.trim();
                  
                  // anything that is not a known report name is a thread action or a queue number
                  if
                    (
                      !(
                        QueueName.equalsIgnoreCase("threads") ||
                   	    QueueName.equalsIgnoreCase("stats") ||
                        QueueName.equalsIgnoreCase("cache") ||
                        QueueName.equalsIgnoreCase("system") ||
                        QueueName.equalsIgnoreCase("wfmon")  ||
                        QueueName.equalsIgnoreCase("ListStatus") ||
                        QueueName.equalsIgnoreCase("ListQThreads") ||
                        QueueName.equalsIgnoreCase("ListMemory") ||
                        QueueName.equalsIgnoreCase("ListMdet") ||
                        QueueName.equalsIgnoreCase("ListMprops") ||
                        QueueName.equalsIgnoreCase("DumpStack") ||
                        QueueName.equalsIgnoreCase("ListQconfg") ||
                        QueueName.equalsIgnoreCase("ListAQconfg") ||
                        QueueName.equalsIgnoreCase("ListDBpools") ||
                        QueueName.equalsIgnoreCase("ListStateless") ||
                        QueueName.equalsIgnoreCase("ListThreads") ||
                        QueueName.equalsIgnoreCase("ListAdapters") ||
                        QueueName.equalsIgnoreCase("ListProperties")  ||
                        QueueName.equalsIgnoreCase("ListProperty") ||
                        QueueName.equalsIgnoreCase("ListDisabled") ||
                        QueueName.equalsIgnoreCase("cluster")
                      )
                    )
                  {
                    // Names outside the report list are actions. "intr<text>" interrupts live
                    // threads whose description contains the text, then redraws that list. This is
                    // the form of the Kill links that listQthreads writes, for example
                    // qname=intrASIWorker-3.
                    if ( QueueName.startsWith("intr") )
                    {
                      String intr = QueueName.substring(4) ;
                      intrThread(intr,true) ;
                      PWprintln(listQthreads(true)) ;
                      return ;
                    } else if ( QueueName.startsWith("dump") )
                      {
                        // "dump<text>" calls intrThread with false, which interrupts nothing, and
                        // then redraws the same list.
                        String intr = QueueName.substring(4);
                        intrThread(intr, false);
                        PWprintln(listQthreads(false)) ;
                        return ;
                      } else if ( QueueName.startsWith("stack") )
                        {
                          // "stack<id>" shows one thread's stack. stackDmp parses the suffix as a
                          // long, so a non-numeric suffix throws and lands in the catch below.
                          String intr = QueueName.substring(5);
                          PWprintln(stackDmp(intr));
                          return ;
                        }
                    
                    // Every other name, such as the queue links 0 to 9 on the menu page, goes to
                    // the scheduling policy's debugQueue, and its brace/bracket markup is turned
                    // into tables.
                    String temp = WFGlobals.WorkFlowSchedulingPolicy.debugQueue(QueueName) ;
                    PWprintln(convert2HTML(temp)) ;
                    return ;
                  }
                  // The checks below are separate ifs, not else-ifs, but the names are distinct
                  // under equalsIgnoreCase, so at most one of them writes a page.
                  if (QueueName.equalsIgnoreCase("threads"))
                  {
                      PWprintln(convert2HTML(WFGlobals.WorkFlowSchedulingPolicy.debugThreads(langBean)));
                  }

                  if (QueueName.equalsIgnoreCase("stats"))
                  {
                    // The policy's toString output goes through prepareStatsReport rather than
                    // convert2HTML.
                    PWprintln( prepareStatsReport(WFGlobals.WorkFlowSchedulingPolicy.toString()));
                  }

                  if (QueueName.equalsIgnoreCase("cache"))
                  {
                    PWprintln(convert2HTML(WFGlobals.WorkFlowSchedulingPolicy.debugCache()));
                  }

                  if( QueueName.equalsIgnoreCase("system") )
                  {
                      // debugSystem escapes the text it embeds, so its output needs the
                      // escape-aware converter.
                      PWprintln(convertEscaped2HTML(debugSystem()));
                  }

                  if( QueueName.equalsIgnoreCase("wfmon")  )
                  {
                      PWprintln(convert2HTML(WorkFlowThreadPoolManager.toStringStatic()));
                  }

                  if( QueueName.equalsIgnoreCase("ListStatus"))
                  {
                      PWprintln( listStatus());
                  }

                  if( QueueName.equalsIgnoreCase("ListQThreads") )
                  {
                      // ListQThreads, with a capital T, shows ThreadMXBean details for the queue
                      // worker threads.
                      PWprintln( listQThreads( true ) ) ;
                  }

                  if( QueueName.equalsIgnoreCase("DumpStack"))
                  {
                      // DumpStack uses listQthreads, with a lower-case t: the link list whose rows
                      // carry Kill links. No thread is interrupted on this path.
                      PWprintln(listQthreads( false) ) ;
                  }

                  if( QueueName.equalsIgnoreCase("ListMemory"))
                  {
                      PWprintln( listMemory());
                  }

                  if( QueueName.equalsIgnoreCase("ListMdet"))
                  {
                      PWprintln(listMDetails());
                  }

                  if( QueueName.equalsIgnoreCase("ListMprops"))
                  {
                      PWprintln( listMngrProps());
                  }

                  if( QueueName.equalsIgnoreCase("ListQconfg"))
                  {
                      PWprintln( displayQueues());
                  }

                  if( QueueName.equalsIgnoreCase("ListAQconfg"))
                  {
                      PWprintln(displayActQueues());
                  }

                  if( QueueName.equalsIgnoreCase("ListDBpools"))
                  {
                    PWprintln( listDBPools());
                  }

                  if( QueueName.equalsIgnoreCase("ListThreads"))
                  {
                    /*
                     * this only works on a Java 5 or later JVM
                     */
                    PWprintln( listThreads());                  
                  }

                  // Adapter lists use type 0 for stateful, 1 for stateless and 2 for disabled
                  // adapters. The same number comes back later as adapterType to choose the back
                  // link.
                  if( QueueName.equalsIgnoreCase("ListAdapters"))
                  {
                    // list all active stateful adapters
                    PWprintln(listAdapters(0));
                  }

                  if( QueueName.equalsIgnoreCase("ListStateless"))
                  {
                      PWprintln( listAdapters(1));
                  }
                  
                  if( QueueName.equalsIgnoreCase( "ListDisabled" ))
                  {
                      PWprintln( listAdapters(2));
                  }

                  if( QueueName.equalsIgnoreCase("cluster"))
                  {
                      // The cluster report is shown only when the cluster property is "true" after
                      // trimming, ignoring case; otherwise a localised notice is shown.
                      String ClusterString = Manager.getProperty("cluster");
                      if ( (ClusterString != null) && (ClusterString.trim().equalsIgnoreCase("true")))
                      {
                          PWprintln(listCluster());
                      }
                      else
                      {
                          PWprintln(" --- "+langBean.getUnsafeValue("queuewatcher.notClusterEnvMsg")  );
                      }
                  }

              // Every qname request ends here. Names in the report list that have no branch, such
              // as ListProperties or ListProperty, write no page.
              return ;
          }

          // process the commands
          if ((parm=request.getParameter("cfgQ")) != null)
          {
           // Command parameters are tested in a fixed order: cfgQ, qChange, resetQ, monQ,
           // viewProperties, viewProperty, adapter. The first one present decides the page and the
           // rest are ignored.
           PWprintln(processCfg(parm));
           return;
          }

          if ((parm=request.getParameter("qChange")) != null)
          {
            // changeAQueue also reads execSZ, minSZ, maxSZ and rsh, the input names of the form
            // that processCfg builds.
            PWprintln(changeAQueue(parm,request));
            return;
          }
 
          if ((parm=request.getParameter("resetQ")) != null)
          {
            PWprintln(resetAQueue(parm));
            return;
          }

          if ((parm=request.getParameter("monQ")) != null)
          {
            PWprintln(listWorkflows(parm));
            return ;
          }
  
          if ((parm=request.getParameter("viewProperties")) != null)
          {
            PWprintln(viewProperties(parm));
            return ;
          }

          if ((parm=request.getParameter("viewProperty")) != null)
          {
            PWprintln(viewProperty(parm));
            return ;
          }

          if ((parm=request.getParameter("adapter")) != null)
          {
            // adapterType indicates which menu path
            String adpType  = request.getParameter("adapterType");
            // adapterType arrives as text and may be null; listAdapter uses it only to pick a back
            // link.
            PWprintln(listAdapter(parm, adpType));
            return ;
          }

          // processCommand returns null when it has already written the menu page itself, so
          // nothing more is printed in that case.
          String tmp = processCommand(request, response);
          if (tmp != null) PWprintln(tmp) ;

          return ;
        }

        catch( Exception e )
        {
          // An exception from any branch has its stack trace written to the response as the page
          // body.
          e.printStackTrace( getResponse().getWriter());
          return;
        }

    }
    // Reached when Enabled is false at the time of the call.
    PWprintln(langBean.getUnsafeValue( "queuewatcher.QWatcherNotEnabledMsg" ) ) ;
  }
    /**
     * Output builder for the thread, memory and status pages. processRequest creates it, and
     * bldThread, listThreads, listQThreads, listStatus, listMemory and listMDetails read it, so
     * those need processRequest to have run first.
     */
    BuildQWOutput bldQW = null;

	/**
	 * Inserts ">" right after the first occurrence of the marker FairShareSchedulingPolicy
	 * followed by a double quote. The marker is 26 characters long, so a marker starting at offset
	 * 10 puts the ">" at offset 36. If the marker is absent, indexOf gives -1 and the insert
	 * position becomes 25.
	 */
	private String prepareStatsReport(String string) {
	    StringBuffer buffer = new StringBuffer(string);
	    final String WORKFLOW_CACHE_INFO = "FairShareSchedulingPolicy\"";
	    int positionOfWorkflowCacheInfo = buffer.indexOf(WORKFLOW_CACHE_INFO);
	    positionOfWorkflowCacheInfo += WORKFLOW_CACHE_INFO.length();
	    buffer.insert(positionOfWorkflowCacheInfo, ">");
	    return buffer.toString();
    }

    /**
    This will report on who knows whom
    */
    public String listCluster()
    {
      // A heading followed by the cluster scheduler's debug text, converted from brace/bracket
      // markup into tables.
      StringBuffer SB = new StringBuffer();
      SB.append("<h3>").append( langBean.getUnsafeValue( "queuewatcher.clusterNodeInfo" ) ).append( "</h3>");
      SB.append(convert2HTML(ClusterScheduler.debugCluster()));
      return SB.toString();
    }

  /**
   * Writes one table row per database pool with its current size, maximum size and request
   * counters, followed by localised notes on JDBC pool behaviour. If any step throws, the partial
   * page is logged and only a localised error message is returned.
   */
  public String listDBPools()
  {
 
   StringBuffer SB = new StringBuffer();
   // With no pools the loop writes nothing and the table has only its header row.
   String[] poolNames =  com.obbenor.woodstock.util.frame.pool.PoolManager.getPoolNames();
   int pools = poolNames.length;
   
   SB.append("<html><head></head>");
   SB.append("<body>");
   SB.append("<h3>").append( langBean.getUnsafeValue( "queuewatcher.dbPools" ) ).append( ":</h3>" ) ;
   SB.append("<table border='1' cellspacing='0' cellpadding='4'><font size='3'><tbody>");
   try 
   {
     SB.append("<tr>");
     SB.append("<th bgcolor=").append(headerColor).append(">").append( langBean.getUnsafeValue( "queuewatcher.PoolNames" ) ).append( "</th>");
     SB.append("<th bgcolor=").append(headerColor).append(">").append( langBean.getUnsafeValue( "queuewatcher.currSize" ) ).append( "</th>" );
     SB.append("<th bgcolor=").append(headerColor).append(">").append( langBean.getUnsafeValue( "queuewatcher.maxSize" ) ).append( "</th>" );
     SB.append("<th bgcolor=").append(headerColor).append(">").append( langBean.getUnsafeValue( "queuewatcher.poolReq" ) ).append( "</th>" );
     SB.append("<th bgcolor=").append(headerColor).append(">").append( langBean.getUnsafeValue( "queuewatcher.waitReq" ) ).append( "</th>" );
     SB.append("<th bgcolor=").append(headerColor).append(">").append( langBean.getUnsafeValue( "queuewatcher.bufferReq" ) ).append( "</th>" );
     SB.append("<th bgcolor=").append(headerColor).append(">").append( langBean.getUnsafeValue( "queuewatcher.deleteReq" ) ).append( "</th>" );
     SB.append("<th bgcolor=").append(headerColor).append(">").append( langBean.getUnsafeValue( "queuewatcher.badItemCount" ) ).append( "</th></tr>" );

     for(int i=0;i<pools;i++)
     {
       SB.append("<tr>");
       SB.append("<th bgcolor=\"#E0E0E0\">"+poolNames[i]+"</th>");
       SB.append("<td bgcolor=\"#FFFFFF\">"+com.obbenor.woodstock.util.frame.pool.PoolManager.getSize(poolNames[i])+"</td>");
       SB.append("<td bgcolor=\"#FFFFFF\">"+com.obbenor.woodstock.util.frame.pool.PoolManager.getMaximumSize(poolNames[i])+"</td>");
       SB.append("<td bgcolor=\"#FFFFFF\">"+com.obbenor.woodstock.util.frame.pool.PoolManager.getPoolRequests(poolNames[i])+"</td>");
       SB.append("<td bgcolor=\"#FFFFFF\">"+com.obbenor.woodstock.util.frame.pool.PoolManager.getPoolWaitRequests(poolNames[i])+"</td>");
       SB.append("<td bgcolor=\"#FFFFFF\">"+com.obbenor.woodstock.util.frame.pool.PoolManager.getPoolBufferRequests(poolNames[i])+"</td>");
       SB.append("<td bgcolor=\"#FFFFFF\">"+com.obbenor.woodstock.util.frame.pool.PoolManager.getPoolDeleteRequests(poolNames[i])+"</td>");
       SB.append("<td bgcolor=\"#FFFFFF\">"+com.obbenor.woodstock.util.frame.pool.PoolManager.getPoolBadItemCount(poolNames[i])+"</td>");
       SB.append("</tr>");
     }//end of for loop
     

     SB.append("</tbody></font></table>");
     SB.append("<br /><h3>").append( langBean.getUnsafeValue( "queuewatcher.AboutJDBCProperties" ) ).append( "</h3>" ) ;
     SB.append("<b>").append( langBean.getUnsafeValue( "queuewatcher.Behaviour" ) ).append( ":" ) ;
     SB.append("</b>").append( langBean.getUnsafeValue( "queuewatcher.behaviourDesc" ) ) ;
     SB.append("</body></html>");
     
    }
    catch (Exception exp)
    {
      System.out.println("queueWatcher:"+exp.getMessage()+"\n"+SB.toString());
      exp.printStackTrace();
      return langBean.getUnsafeValue( "queuewatcher.exceptionOccurred" );
    }

    return SB.toString();
  }

/**
* Returns the trimmed text between the first ':' and the first newline
* found from fromIndex on.
*/
public String getFromString(String text,int fromIndex)
{
  // The ':' must come before the newline and a newline must exist from fromIndex on; otherwise
  // substring throws. Example: for "WF_ID: 42\nNAME: x", fromIndex 0 returns "42", while fromIndex
  // 10 finds no newline after "NAME: x" and throws.
  return text.substring(text.indexOf(":",fromIndex)+1,text.indexOf("\n",fromIndex)).trim();
}
  
  /**
   * Build a tabular display of thread descriptive data.
   * @param aThread
   * @return
   */
    
    public String bldThread (ThreadInfo aThread)
    {
        
        // Copies the ThreadInfo fields into primitives and strings and passes them to
        // bldQW.bldThreadInfo, together with the stored request and response for building links.
        // The name is lower-cased first. Depends on bldQW, so it only works after processRequest
        // has built it.
        String tName = (aThread.getThreadName().toLowerCase());
        long threadid = aThread.getThreadId() ;
        
        boolean nativee = aThread.isInNative() ;
        boolean suspded = aThread.isSuspended() ;
        
        String tState = (aThread.getThreadState()).toString() ;
        long waitCount = aThread.getWaitedCount() ;
        long waitTime = aThread.getWaitedTime() ;
        
        
        
        long blockCount = aThread.getBlockedCount() ;
        long blockedWait = aThread.getBlockedTime() ;
        String lockName = aThread.getLockName() ;
        long lockOwnerID = aThread.getLockOwnerId() ;
        String lockOwnerName = aThread.getLockOwnerName() ;
        
        StackTraceElement[] stackT =  aThread.getStackTrace() ;
        // Only the depth is passed on, not the frames. It counts every frame because callers
        // request the ThreadInfo with Integer.MAX_VALUE frames.
        int tlng = stackT.length ;        
        
        return bldQW.bldThreadInfo(  tName,  threadid,  nativee,  suspded,  tState,  tlng,  waitCount,
                                       waitTime,  blockCount,   blockedWait,   lockName,   lockOwnerID,
                                       lockOwnerName, this.request, this.response);
    }

  
  /**
   * List all threads, queue active or not, including DB connection
   * housekeeper threads etc.
   * 
   * This will show only on Java 5 or later
   * @return
   */
  public String listThreads()
  {
    if ( majorVersion < 5 )
    {
      return "\n" + langBean.getUnsafeValue( "queuewatcher.JVMNotSupportReq" ) ;
    }
    
    ThreadMXBean tmxb = ManagementFactory.getThreadMXBean();
    // Snapshot of all live thread ids; threads can end before their info is read.
    long[] threadsIDs = tmxb.getAllThreadIds();
    
    ThreadInfo aThread = null;
    
    StringBuffer SB = new StringBuffer();
    int lng = threadsIDs.length;
    for (int i=0;i<lng;i++)
    {
      // getThreadInfo returns null for a thread that has ended since the snapshot, so such ids are
      // skipped.
      aThread = tmxb.getThreadInfo(threadsIDs[i],Integer.MAX_VALUE);
      if (aThread != null)
      {
        SB.append(bldThread(aThread));
      }
      
      
    }
    SB.append("</font></table>") ;
    // The header from bldThreadHeader goes in front of the rows, and the closing tags appended
    // above end the table.
    return bldQW.bldThreadHeader() + SB.toString();
  }

    /**
     * Lists adapter names as links back to this servlet with adapter and adapterType parameters,
     * which processRequest routes to listAdapter. adapterType indexes adpHdr, so only 0, 1 and 2
     * work; any other value throws ArrayIndexOutOfBoundsException at the heading.
     */
    public String listAdapters(int adapterType)
    {
        ServicesControllerImpl sci = ServicesControllerImpl.getInstance();
        String[] adpHdr  = { "Stateful", "Stateless", "Disabled"};
        String[] adp = sci.listAdapters();
        // Type 0 and below compare against "SF", anything else against "SL"; the comparison is
        // used only for types 0 and 1.
        String atype = (adapterType < 1) ? "SF": "SL";
        
        StringBuffer SB = new StringBuffer();

        SB.append("<html><head></head>");
        SB.append("<body>");
        SB.append("<h3>" + adpHdr[adapterType]+" Adapters:</h3>");
        SB.append("<table border='0' cellspacing='0' cellpadding='0'><font size='2'>");
        int alng = adp.length ;
        for (int i=0; i<adp.length ; i++)
        {
            ServiceInfo si =sci.getServiceInfo(adp[i]);
            // Types 0 and 1 list only active adapters of the matching kind.
            if (adapterType < 2) {
                if ( si.isActive() && si.getLittleAType().equals(atype))
                {
                  SB.append("<tr><td align='left'><a href=")
                  .append(getFormattedQWatcherCSRFToken(true)).append("adapterType="+adapterType+"&adapter="+adp[i]+">" +
                          adp[i]+"</a></td></tr>");
                }
            }
            else
            {
                // Type 2 lists every inactive adapter, whatever its kind.
                if ( !si.isActive() )
                {
                    SB.append("<tr><td align='left'><a href=").append(getFormattedQWatcherCSRFToken(true))
                            .append("adapterType="+adapterType+"&adapter="+adp[i]+">" + adp[i]+"</a></td></tr>");
                }
            }
        }
        
        SB.append("</font></body></table>");

        return SB.toString();
    }
    
    /**
     * Shows one adapter's configuration by reading the service info's getSII() text line by line,
     * one table row per line. The type text "0", "1" or "2" adds a back link to the matching
     * adapter list; null or any other value adds none. Any exception returns only the localised
     * error message.
     */
    private String listAdapter(String id, String type)
    {
      IAdapterRMI adp = null;
      ServicesControllerImpl sci = ServicesControllerImpl.getInstance();
      ServiceInfo si = sci.getServiceInfo(id);
      StringBuffer SB = new StringBuffer();
      
      try 
      {
        StringReader sr = new StringReader(si.getSII().toString());
        BufferedReader br = new BufferedReader(sr);
        
        SB.append("<html><head></head>");
        SB.append("<body>");
        if((type!=null)&&(type.equals("0")))
        {
          SB.append("<a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListAdapters\">").append( langBean.getUnsafeValue( "queuewatcher.BackToStateFulAdapters" ) ).append( "</a>");
        }
        else if((type!=null)&&(type.equals("1")))
        {
          SB.append("<a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListStateless\">").append( langBean.getUnsafeValue( "queuewatcher.BackToStatelessAdapters" ) ).append( "</a>");
        }
        else if((type!=null)&&(type.equals("2")))
        {
          SB.append("<a href=\"").append(getFormattedQWatcherCSRFToken(true)).append("qname=ListDisabled\">").append(langBean.getUnsafeValue("queuewatcher.BackToDisabledAdapters")).append("</a>");
        }
        SB.append("<h3>").append( langBean.getUnsafeValue( "queuewatcher.adapterConfig" ) ).append( "</h3>" ) ;
        
        SB.append("<table border='0' cellspacing='0' cellpadding='0'><font size='2'>");
        while(true)
        {
          String ln = br.readLine();
          if (ln == null) break;
          SB.append("<tr><td>"+ln+"</td></tr>");
        }
        SB.append("</font></body></table>");

        
      }
      catch(Exception e)
      {
        return langBean.getUnsafeValue( "queuewatcher.exceptionOccurred" );
        
      }

      return SB.toString();
    }

    public String stackDmp(String thread_id )
    {
        // A non-numeric id throws NumberFormatException out of this method.
        long threadid = Long.parseLong(thread_id) ;
        ThreadMXBean tmxb = ManagementFactory.getThreadMXBean();
        ThreadInfo aThread =  tmxb.getThreadInfo(threadid,Integer.MAX_VALUE) ;
        // A thread that ended before the lookup yields null and this short message.
        if ( aThread == null )
            return " Thread-->" + thread_id + " seems to be gone" ;
        
        String tName = aThread.getThreadName() ;
        String tState = (aThread.getThreadState()).toString() ;
        
        StringBuffer SB = new StringBuffer();
        SB.append("<table border='0' cellspacing='1' cellpadding='4'>");
        SB.append("<font size='1'>");
        SB.append("<tr></tr>");
        SB.append("<td bgcolor=").append(headerColor).append(">").append( langBean.getUnsafeValue( "queuewatcher.Name" ) ).append( " : ").append( tName).append("</td>");
        SB.append("<td bgcolor=").append(headerColor).append(">").append( langBean.getUnsafeValue( "queuewatcher.ID" ) ).append( " :").append( thread_id).append("</td>");
        SB.append("<td bgcolor=\"#E0E0E0\">State :" + tState + "</td></tr>");
        SB.append("</font></table>");
        SB.append("<table border='0' cellspacing='1' cellpadding='4'>");
        SB.append("<font size='1'>");
        SB.append("<tr></tr>");
        StackTraceElement[] stackT =  aThread.getStackTrace() ;
        StackTraceElement sTack = null ;
        
        int tlng = stackT.length ;
        
        if ( tlng != 0 )
        {
            for ( int frame = 0 ;frame <tlng ; frame++ )
            {
                sTack = stackT[frame] ;
                SB.append("<tr>");
                SB.append("<td bgcolor=\"#FFFFFF\">" +sTack.toString() + "</td>");
                SB.append("</tr>");
                // Each frame is also printed to standard output.
                System.out.println(sTack) ;
            }
        }
        // Links back to the full thread list and the queue-only thread list.
        SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListThreads\">").append( langBean.getUnsafeValue( "queuewatcher.allThreads" ) ).append( "</a><br /></td></tr>");
        SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListQThreads\">").append( langBean.getUnsafeValue( "queuewatcher.QThreads" ) ).append( "</a><br /></td></tr>");
        SB.append("</font></table>");
        
        
        return SB.toString() ;
        
    }


  /**
   * Shows the step history of workflows running in one queue. que must parse to 1-9: a non-numeric
   * value gives errors[2] and an out-of-range one gives errors[1]. Each working transporter's
   * workflow context supplies an execution-status text, which is cut into step blocks and then
   * into ten columns.
   */
  public String listWorkflows(String que )
  {
    int quei = 0 ;
    try
    {
     quei = Integer.parseInt( que ) ;
    }
    catch(Exception e)
    {
      return errors[2] ;
    }

    if (( quei<1 ) || ( quei > 9 ) )
       return errors[1] ;

     StringBuffer SB = new StringBuffer();
     // The pool is looked up with the original text, so "3" selects queue 3.
     Iterator it = WorkFlowThreadPoolManager.getThreadPool(que).WorkingThreads.iterator() ;

        if ( it == null )
      return SB.toString() ;

     SB.append("<h3>").append( langBean.getUnsafeValue( "queuewatcher.WFProps" ) ).append( "</h3>" ) ;

     SB.append("<table border=\"0\" allign=center cell spacing=\"2\" cellpadding=\"1\">") ;
     SB.append("<font size=\"3\"><tbody>") ;

     SB.append("<tr><th>WF_ID</th><th>WFD_NAME</th><th>WFC_ID</th><th>STEP_ID</th>") ;
     SB.append("<th>SERVICE</th><th>BASIC_STATUS</th><th>ADVANCED_STATUS</th><th>WFE_STATUS</th>") ;
     SB.append("<th>TIME ENTER</th><th>TIME EXIT</th></tr>") ;

        while ( it.hasNext() )
        {
      wfTransporter wft = (wfTransporter)it.next() ;
              WorkFlowContext wfc = wft.getWFC() ;

              // A workflow without execution status closes the output at once, and later workflows
              // in the iterator are not shown.
              String eb = wfc.getExecutionStatus() ;
             if ( eb == null )
             {
               SB.append("</font></tbody>") ;
               return SB.toString() ;
             }

              int searchFrom = 0 ;
              int statStart = 0 ;

              String stat = null ;
              boolean endNotFound = true ;
              // each step's status block starts with "Work" and ends at "___"
              while ( endNotFound)
              {

                 // Each step block starts at the next "Work" and runs up to the following "___".
                 // The search resumes at that "___", so blocks are read in order. A "Work" with no
                 // later "___" makes indexOf return -1 and substring throw.
                 int workStart = eb.indexOf("Work",searchFrom) ;
                 if ( workStart == (-1 )) endNotFound = false ;
                 else
                 {

                   searchFrom = eb.indexOf("___",workStart) ;
                   stat = eb.substring(workStart,searchFrom) ;



                   SB.append("<tr>") ;
                   statStart = 0 ;
                   // The first nine lines of a block give one cell each. getFromString takes the
                   // text after the first ':' on the line starting at statStart, then statStart
                   // moves past the next newline. For "Work: 7\nName: w\n..." the first cell is
                   // "7" and statStart moves to 8.
                   for(int i=0;i<9;i++)
                   {
                      SB.append("<td align=center>"+getFromString(stat,statStart)+"</td>") ;
                      statStart = stat.indexOf("\n",statStart) + 1 ;


                     }
                 // The tenth cell is everything after the next ':' up to the end of the block,
                 // trimmed, so it may span several lines.
                 SB.append("<td align=center>"+stat.substring(stat.indexOf(":",statStart)+1,stat.length()).trim()+"</td>") ;
                 SB.append("</tr><tr></tr>") ;
                }
              }


        } // while

        SB.append("</font></tbody>") ;

    return SB.toString() ;
  }

    public String listStatus()
    {
        return bldQW.listStatus();
    }


  public String listMngrProps( )
  {
    // Default property set shown by the ListMprops link.
    return listMngrProps("noapp");
  }


  /**
   * Loads the named property set through Manager.getPropertiesFromDisk and shows each key and
   * value in a two-column table, in the key set's iteration order without sorting. If no set comes
   * back, a localised error naming the set is followed by every property key Manager knows, so a
   * valid name can be chosen.
   */
  public String listMngrProps( String props )
  {
    StringBuffer SB = new StringBuffer();

   try
   {
     Properties ManagerProperties = Manager.getPropertiesFromDisk(props,true,false);
     if (ManagerProperties != null)
     {
            Iterator myIterator = ManagerProperties.keySet().iterator();

            SB.append("<table border='1' cellspacing='0' cellpadding='1'>");
            SB.append("<font size='1'>");

            while (myIterator.hasNext())
            {
                String Key = (String)myIterator.next();
                SB.append("<tr><td align='left' bgcolor=\"#E0E0E0\">"+Key+"</td>");
                SB.append("<td align='left' bgcolor=\"#FFFFFF\">"+
                           ManagerProperties.getProperty(Key)+"</td></tr>");
            }
            SB.append("</font></table>");
     } else
     {
         // The requested name is passed through processHTMLDisplayValue before it goes into the
         // message.
         SB.append(MessageFormat.format(langBean.getHTMLValue( "queuewatcher.errPropRetrieve" ), BaseUIGlobals.processHTMLDisplayValue(props))).append("<br>\n");
         SB.append(langBean.getUnsafeValue( "queuewatcher.availPropKeys" )).append(":<br />\n");
         String[] keys = Manager.getPropertyKeys();
         for(int i=0; i<keys.length; i++)
         {
             SB.append(""+keys[i]+"<br />\n");
         }
     }
   }
   catch (Exception exp)
   {
      System.out.println("queueWatcher:"+exp.getMessage()+"\n");
      exp.printStackTrace();
      return langBean.getUnsafeValue( "queuewatcher.excpErrMsg" );
   }
   return SB.toString();
  }


  public String viewProperties(String props )
  {
    // Target of the viewProperties selects on the menu page; it gives the same output as
    // listMngrProps for the chosen set.
    return listMngrProps(props);
  }

  /**
   * Shows one Manager property as a single row. The key is passed through processHTMLDisplayValue,
   * and a null value appears as the text "null" through string concatenation.
   */
  public String viewProperty(String key )
  {
    StringBuffer SB = new StringBuffer();
    try
    {

            SB.append("<table border='1' cellspacing='0' cellpadding='1'>");
            SB.append("<font size='2'>");
            SB.append("<tr><td align='left' bgcolor=\"#E0E0E0\">"+BaseUIGlobals.processHTMLDisplayValue(key)+"</td>");
            SB.append("<td align='left' bgcolor=\"#FFFFFF\">"+Manager.getProperty(key)+"</td></tr>");
            SB.append("</font></table>");
    }
    catch (Exception exp)
    {
      System.out.println("queueWatcher:"+exp.getMessage()+"\n");
      exp.printStackTrace();
      return langBean.getUnsafeValue( "queuewatcher.exceptionOccurred" );
    }
    return SB.toString();
  }



  /**
   * Interrupts every live thread whose description contains
   * the given text, when intr is true.
   *
   * @param thrd text to look for in the thread description
   * @param intr interrupt the matching threads only when true
   */
  public void intrThread(String thrd, boolean intr)
  {
     int Count = 0;

     // ThreadGroup.enumerate with recurse true fills at most these 500 slots, subgroups included,
     // and leaves out any threads beyond that.
     Thread[] ThreadArray = new Thread[500];
     if (BaseThread != null)
     {
         try
         {
             Count = BaseThread.getThreadGroup().enumerate(ThreadArray,true);
         }
         catch (Throwable t)
         {

         }
         finally
         {
            // This finally runs after a successful try as well, so the count used below comes from
            // the current thread's group.
            Count = Thread.currentThread().getThreadGroup().enumerate(ThreadArray,true);
         }
     } else
     {
       Count = Thread.currentThread().getThreadGroup().enumerate(ThreadArray,true);
     }

     // interrupt the thread
     for(int i=0;i<Count;i++)
     {

       try
       {
         if (ThreadArray[i].isAlive())
         {
           // Thread.toString begins with "Thread[", so a match inside the name is at position 7 or
           // later; the test position > 0 only excludes a match at the very start. Example:
           // "Thread[ASIWorker-3,5,main]" contains "ASIWorker-3" at 7.
           int position = ThreadArray[i].toString().indexOf(thrd) ;
           // With intr false nothing is interrupted, which lets the dump action simply redraw the
           // list.
           if ( intr && position > 0 )
           {
                 Thread t = ThreadArray[i] ;
                     t.interrupt() ;
           }

         }
       }
       catch(Exception e)
       {

       }
      }
    ThreadArray = null;
  }



    public String listMemory()
    {
        return bldQW.listMemory();
    }

    public String listMDetails()
    {
        // JVMs below major version 5 get a not-supported message instead of the memory details.
        if ( majorVersion < 5 ) return "\n " + langBean.getUnsafeValue( "queuewatcher.JVMNotSupportReq" ) ;
        return bldQW.listMDetails();
    }



        /**
         * Finds live threads of queues 1 to 9 and shows ThreadMXBean details for those whose name
         * contains "ASIWorker" after its first character or starts with "HAR.". Index 0 of the
         * pool array is not inspected. The same 50-slot array is reused for each group, so at most
         * 50 threads per queue are examined.
         */
        public String listQThreads(boolean showAll)
        {
            WorkFlowThreadPool[] wfThread = WorkFlowThreadPoolManager.ThreadPools;

            ThreadGroup thrdGrp = null;
            Thread[] thrdArray = new Thread[50];
            ThreadMXBean tmxb = ManagementFactory.getThreadMXBean();
            
            StringBuffer SB = new StringBuffer();
            boolean anyThing =false;
            for (int i=1; i< 10; i++)
            {
                thrdGrp = wfThread[i].ThreadPool.workerThreads ;
                // Queues without a worker thread group are skipped.
                if ( thrdGrp == null ) continue;
                
                // enumerate returns how many slots it filled for this group. Slots beyond cnt may
                // still hold threads from an earlier group and are not read.
                int cnt = thrdGrp.enumerate(thrdArray,true);
              

                if (cnt > 0)
                {
                    for (int ii=0; ii<cnt; ii++)
                    {
                        
                        
                         if ( thrdArray[ii].isAlive() )
                         {
                         ThreadInfo aThread = tmxb.getThreadInfo(thrdArray[ii].getId(),Integer.MAX_VALUE);
                         if ((aThread.getThreadName().indexOf("ASIWorker")>0) ||
                                 (aThread.getThreadName().indexOf("HAR.")==0))
                         {
                             SB.append(bldThread(aThread));
                             anyThing= true;
                         }
                         }
                            
                        
                    }
                }
            }

            // When nothing matched, a short localised notice is returned instead of an empty
            // table.
            if (anyThing)
            {
                
                SB.append("</font></table>");
                return bldQW.bldThreadHeader() + SB.toString() ;
            }
            else
            {
                SB.append("<body>");
                SB.append("<h4>").append( langBean.getUnsafeValue( "queuewatcher.noThreadsActive" ) ).append( "</h4>") ;
                SB.append("<body>");
                return SB.toString();
            }
        }

    /**
     * Lists live threads whose description contains "ASIWorker" or "HAR." after its first
     * character, each with a Kill link. The link's qname is "intr" plus the thread name, which
     * processRequest routes to intrThread before redrawing this list.
     */
    public String listQthreads( boolean interruptFlag )
 {
  StringBuffer SB = new StringBuffer(">\n\n------ Threads ------\n\n<") ;

  int Count = 0 ;
  Thread[] ThreadArray = new Thread[500] ;
  Properties SystemProperties = System.getProperties() ;
  Iterator myIterator = SystemProperties.keySet().iterator() ;

  if ( BaseThread != null )
  {
    try
    {
     Count = BaseThread.getThreadGroup().enumerate(ThreadArray,true)  ;
    }
    catch(Throwable t)
    {

    }
    finally
      {
         // Runs after a successful try too, so the current thread's group supplies the count.
         Count = Thread.currentThread().getThreadGroup().enumerate(ThreadArray,true)  ;
        }
   }
  else
  {
   // With no BaseThread a localised notice is added and the current thread's group is used.
   SB.append(langBean.getUnsafeValue( "queuewatcher.baseThreadNull" ))  ;
   Count = Thread.currentThread().getThreadGroup().enumerate( ThreadArray,true ) ;
  }

 // Combined with the thread name this forms qname values such as intrASIWorker-3.
 String action = "intr";
 String act = "Kill";

  // show worker threads with a link to interrupt them
  SB.append("<table border='4' cellspacing='0' cellpadding='0'><font size='3'><tbody>") ;
  SB.append("<tr></tr>") ;
  for(int i=0;i<Count;i++)
  {
        try
        {
        if ( ThreadArray[i].isAlive() )
       {

          if ( (ThreadArray[i].toString().indexOf("ASIWorker")> 0 ) ||
               (ThreadArray[i].toString().indexOf("HAR.")> 0 ))
          {
              String tmp = ThreadArray[i].toString();
              // The name is taken as the text from index 7, just after "Thread[", up to the first
              // comma: "Thread[ASIWorker-3,5,main]" gives "ASIWorker-3".
              String threadName = tmp.substring(7, tmp.indexOf(","));
            SB.append("<tr><td><a href=").append(getFormattedQWatcherCSRFToken(true)).append("qname=");
            SB.append(action+threadName+ ">"+act+"</a></td>") ;
            // The first six characters of the description, "Thread".
            SB.append("<td>"+ThreadArray[i].toString().substring(0,6)+"</td>");
            SB.append("<td>"+threadName+"</td>");
            SB.append("<td>"+ThreadArray[i].getClass().getName()+"</td>");
            SB.append("</tr>");
          }
        }
       }
       catch (Exception ex)
       {
       // A null slot makes isAlive throw, and a notice is added for that slot instead of a row.
       SB.append(langBean.getUnsafeValue( "queuewatcher.arrayElementNull" ));
       }
  }
  SB.append("</tbody></font></table>") ;
  return SB.toString() ;
 }


 /**
  * Reads sixteen configured parameters for each of the nine queues from Manager into noapp,
  * indexed by queue minus 1 and then parameter, and lays them out transposed: one column per queue
  * and one row per parameter. A second table lists global settings read from Manager. Missing
  * properties print as "null".
  */
 public String displayQueues()
 {
  // Reallocated on every call, so it only ever holds the values of the latest display.
  noapp = new String[9][16];
  for (int i=0;i<9;i++)
  {
    for (int ii=0;ii<16;ii++)
    {
        // Example: i = 2 and ii = 3 read the property MaxPoolSize.3.
        noapp[i][ii] = Manager.getProperty(queueParms[ii]+"."+(i+1));
        
    }
  }

  StringBuffer SB = new StringBuffer();
  SB.append("<html><head></head>");
  SB.append("<body>");
  SB.append("<h3>").append( langBean.getUnsafeValue( "queuewatcher.QAttr" ) ).append( ":</h3>" ) ;
  SB.append("<table border='1' cellspacing='0' cellpadding='4'><font size='3'><tbody>");
  SB.append("<tr><td bgcolor=\"#E0E0E0\" /><br />") ;
  for (int i=0;i<9;i++)
  {
    SB.append("<th bgcolor=\"#E0E0E0\">Queue"+(i+1)+"</th>");
  }
  
  SB.append("</tr>");
  for (int i=0;i<16;i++)
  {
    SB.append("<tr><th bgcolor=\"#E0E0E0\">"+queueParms[i]+"</th>");
    for (int ii=0;ii<9;ii++)
    {
      SB.append("<td bgcolor=\"#FFFFFF\">"+noapp[ii][i]+"</td>");
    }
    SB.append("</tr>");
  }
  SB.append("</tbody></font></table>");
  SB.append("<table border='0' cellspacing='0' cellpadding='0'><font size='3'><tbody>");
  SB.append("<br /><br /><tr><td align='right'><B>").append( langBean.getUnsafeValue( "queuewatcher.QThreadLimit" ) ).append( ": </B></td>") ;
  SB.append("<td>" +Manager.getProperty("MaxThreads")+"</td>");
  SB.append("<td align='rigth'>").append( langBean.getUnsafeValue( "queuewatcher.QThreadLimitDesc" ) ).append( "</td></tr>") ;
  SB.append("<tr><td align='right'><B>").append( langBean.getUnsafeValue( "queuewatcher.DistThreshold" ) ).append( ": </B></td>") ;
  SB.append("<td>" +Manager.getProperty("DistributionThreshold")+"</td>");
  SB.append("<td align='right'>").append( langBean.getUnsafeValue( "queuewatcher.DistThresholdDesc" ) ).append( "</td></tr>") ;
  SB.append("<tr><td align='right'><B>").append( langBean.getUnsafeValue( "queuewatcher.Cluster" ) ).append( ": </B></td>") ;
  SB.append("<td>" +Manager.getProperty("cluster")+"</td>");
  SB.append("<td align='right'>").append( langBean.getUnsafeValue( "queuewatcher.ClusterDesc" ) ).append( "</td></tr>") ;
  SB.append("<tr><td align='right'><B>").append( langBean.getUnsafeValue( "queuewatcher.JGroups" ) ).append( ": </B></td>") ;
  // Written as fixed text, not read from a property.
  SB.append("<td> true </td>");
  SB.append("<td align='right'>").append( langBean.getUnsafeValue( "queuewatcher.JGroupsDesc" ) ).append( "</td></tr>") ;
  SB.append("<tr><td align='right'><B>").append( langBean.getUnsafeValue( "queuewatcher.Multicasting" ) ).append( ": </B></td>") ;
  SB.append("<td>" +Manager.getProperty("disableMCast")+"</td>");
  SB.append("<td align='right'>").append( langBean.getUnsafeValue( "queuewatcher.queuewatcher.MulticastingDesc" ) ).append( "</td></tr>") ;
  SB.append("<tr><td align='right'><B>").append( langBean.getUnsafeValue( "queuewatcher.queuewatcher.DistributionOnWeight" ) ).append( ": </B></td>") ;
  SB.append("<td>" +Manager.getProperty("DistributionOnWeight")+"</td>");
  SB.append("<td align='right'>").append( langBean.getUnsafeValue( "queuewatcher.DistributionOnWeightDesc" ) ).append( "</td></tr>") ;
  SB.append("<tr><td align='right'><B>").append( langBean.getUnsafeValue( "queuewatcher.QWatcherOn" ) ).append( ": </B></td>") ;
  SB.append("<td>" +Manager.getProperty("queueWatcher")+"</td>");
  SB.append("<td align='right'>").append( langBean.getUnsafeValue( "queuewatcher.QWatcherOnDesc" ) ).append( "</td></tr>") ;
  SB.append("<tr><td align='right'><B>").append( langBean.getUnsafeValue( "queuewatcher.UseTransaction" ) ).append( ": </B></td>") ;
  SB.append("<td>" +Manager.getProperty("useTransaction")+"</td>");
  SB.append("<td align='right'>").append( langBean.getUnsafeValue( "queuewatcher.UseTransactionDesc" ) ).append( "</td></tr>") ;

  SB.append("</tbody></font></table>");
  SB.append("</body></html>");
  return SB.toString();
 }

  /**
   * Shows the live settings of queues 1 to 9 from the pool array, where element n is queue n and
   * element 0 is skipped. The rows are execute cycle, minimum and maximum pool size, resource
   * allocation, run state and available threads. Any exception stops the table early, and whatever
   * was built so far is returned.
   */
  public String displayActQueues()
  {
    WorkFlowThreadPool[] allPools = WorkFlowThreadPoolManager.getQueueArray();
    StringBuffer SB = new StringBuffer("\n\n" + langBean.getUnsafeValue( "queuewatcher.DispActiveQConfig" ) ) ;

    try 
    {
      SB.append("<body>");
      SB.append("<h3>").append( langBean.getUnsafeValue( "queuewatcher.CurrQConfig" ) ).append( ":</h3>" ) ;
      SB.append("<table border='1' cellspacing='0' cellpadding='4'><font size='3'><tbody>");
      SB.append("<tr><td bgcolor=\"#E0E0E0\"><br />") ;
      for (int i=0;i<9;i++)
      {
        SB.append("<th bgcolor=\"#E0E0E0\">Queue"+(i+1)+"</th>");
      }
      SB.append("</td></tr>");
      SB.append("<tr><td bgcolor=\"#E0E0E0\">"+queueShrt[0]+"</td>");
      for (int ii=0;ii<9;ii++)
      {
        SB.append("<th bgcolor=\"#FFFFFF\">" +
            allPools[ii+1].AEExecuteCycle +
            "</th>");
      }
      SB.append("</tr><tr><td bgcolor=\"#E0E0E0\">"+queueShrt[1]+"</td>");
      for (int ii=0;ii<9;ii++)
      {
          SB.append("<th bgcolor=\"#FFFFFF\">" +
            allPools[ii+1].MinPoolSize +
            "</th>");
      }
      
      SB.append("</tr><tr><td bgcolor=\"#E0E0E0\">"+queueShrt[2]+"</td>");
      for (int ii=0;ii<9;ii++)
      {
          SB.append("<th bgcolor=\"#FFFFFF\">" +
            allPools[ii+1].MaxPoolSize +
            "</th>");
      }
      SB.append("</tr><tr><td bgcolor=\"#E0E0E0\">"+queueShrt[3]+"</td>");
     
      for (int ii=0;ii<9;ii++)
      {
          SB.append("<th bgcolor=\"#FFFFFF\">" +
            allPools[ii+1].ResourceAllocation +
            "</th>");
      }
      
      
      SB.append("</tr><tr><td bgcolor=\"#E0E0E0\">"+queueShrt[4]+"</td>");
      String stat = null;
      for (int ii=0;ii<9;ii++)
      {
          // Status 0 is shown as running and any other status as paused.
          if (WorkFlowThreadPoolManager.getStatus(String.valueOf(ii+1)) == 0)
              stat = langBean.getUnsafeValue( "queuewatcher.running" );
          else
              stat = langBean.getUnsafeValue( "queuewatcher.paused" );
          
          SB.append("<td bgcolor=\"#FFFFFF\">" +
            stat +
            "</td>");
      }
      
      SB.append("</tr><tr><td bgcolor=\"#E0E0E0\">"+queueShrt[5]+"</td>");
      for (int ii=0;ii<9;ii++)
      {
          // Each value in the Fairness row is the scheduling policy's available-thread count for
          // that queue.
          SB.append("<th bgcolor=\"#FFFFFF\">" +
            WFGlobals.WorkFlowSchedulingPolicy.getAvailableThreads(String.valueOf(ii+1))  +
            "</th>");
      }
      
      SB.append("</tr>");
      SB.append( "</tbody></font></table></body>" );
    }
    catch(Exception e)
    {

    }
    return SB.toString() ;
  }

  /**
   * Applies the processCfg form to a live queue by parsing the queue number and execSZ, minSZ,
   * maxSZ and rsh from the request. A missing field makes parseInt(null) throw, and any parse
   * failure or a maximum of zero or less returns errors[2]. A minimum above the maximum raises the
   * maximum: min 12 with max 8 becomes 12 and 12.
   */
  public String changeAQueue(String qn,HttpServletRequest request)
  {
    try
    {
      int que = Integer.parseInt(qn);
      if ((que <1 ) || (que > 9))
          return "\n\n------"+langBean.getUnsafeValue( "queuewatcher.QNameOutOfRange" )+" --------------\n\n";
      int exeCycle = Integer.parseInt(request.getParameter("execSZ"));
      int minS = Integer.parseInt(request.getParameter("minSZ"));
      int maxS = Integer.parseInt(request.getParameter("maxSZ"));
      int res = Integer.parseInt(request.getParameter("rsh"));
      if (maxS <= 0) throw new Exception("Invalid max pool size.") ;

      // safety for min thread size > max thread size
      if (minS > maxS ) maxS = minS ;

      // Writes go straight to the shared pool objects, so the new values are what the pools hold
      // from now on.
      WorkFlowThreadPoolManager.ThreadPools[que].AEExecuteCycle = exeCycle;
      WorkFlowThreadPoolManager.ThreadPools[que].MinPoolSize = minS ;
      WorkFlowThreadPoolManager.ThreadPools[que].MaxPoolSize = maxS;

      WorkFlowThreadPoolManager.ThreadPools[que].ResourceAllocation = res;
    }
    catch (Exception exp)
    {
      return errors[2] ;
    }
    return displayActQueues();
  }

  /**
   * Restores a queue's execute cycle, pool sizes and resource allocation from its configured
   * properties, for example MaxPoolSize.2 for queue 2. It applies the same min/max correction as
   * changeAQueue. A non-numeric queue gets errors[1], just like an out-of-range one.
   */
  public String resetAQueue(String QueueName)
  {
      if (!Enabled) return errors[0] ;

      int que = 1 ;
      try
      {
        que = Integer.parseInt( QueueName );
      }
      catch (Exception ex)
      {
        return errors[1];
      }

      if (( que < 1) || ( que > 9)) return errors[1];

      // A missing or non-numeric property throws here; nothing in this method catches it, so it
      // reaches processRequest's catch.
      int exeCycle = Integer.parseInt( Manager.getProperty( queueShrt[0] + "." + que ) );
      int minS = Integer.parseInt( Manager.getProperty( queueShrt[1] + "." + que ) );
      int maxS = Integer.parseInt( Manager.getProperty( queueShrt[2] + "." + que ) );
      int res = Integer.parseInt( Manager.getProperty( queueShrt[3] + "." + que ) );

      // safety for min thread size > max thread size
      if (minS > maxS ) maxS = minS ;

      WorkFlowThreadPoolManager.ThreadPools[que].AEExecuteCycle = exeCycle;
      WorkFlowThreadPoolManager.ThreadPools[que].MinPoolSize = minS ;
      WorkFlowThreadPoolManager.ThreadPools[que].MaxPoolSize = maxS;

      WorkFlowThreadPoolManager.ThreadPools[que].ResourceAllocation = res;

     return displayActQueues() ;
  }


  /**
   * Draws a form prefilled with one queue's live values. Submitting it sends qChange, execSZ,
   * minSZ, maxSZ and rsh, which processRequest passes to changeAQueue, plus the CSRF token as the
   * hidden field securetoken. The form has no action or method, so the browser submits it as a GET
   * to the current URL.
   */
  public String processCfg(String QueueName)
  {
    if (!Enabled) return errors[0] ;
    int que = 1 ;

    try
    {
        que = Integer.parseInt(QueueName);
    }
    catch (Exception ex)
    {
      return errors[1];
    }
    if (( que < 1) || ( que > 9)) return errors[1] ;

    StringBuffer SB = new StringBuffer("\n\n--------- "+langBean.getUnsafeValue( "queuewatcher.DynaChngQ" )+"  -----------") ;
    // Live pool object for the queue; its current fields become the input values.
    WorkFlowThreadPool pE = WorkFlowThreadPoolManager.ThreadPools[que];

    SB.append("<form>");
    SB.append("<td align='center' valign='top' bgcolor=#FFFFC6>"+
              "<span Display='Dynamic'><font color='#777777' size='3' face='verdana, arial, times'>" +
              "<b>").append( langBean.getUnsafeValue( "queuewatcher.ChangeQParams" ) ).append( "</b>"+
              "</font></span>"+
              "</td>");

    SB.append("<table cellpadding='0' cellspacing='1' width='137' height='170' align='left' " +
              "style='background-color: #EEF1EC; border-bottom: 1px solid #9c9e9c;'>");

    SB.append("<tr><td><th>Queue:</th></td><td>"+
              "<INPUT TYPE=\"text\" NAME=qChange SIZE=6 MAXLENGH=1 VALUE="+que+" /></td></tr>" );

    SB.append("<tr><td><th>AE_ExecuteCycle:</th></td><td>"+
              "<INPUT TYPE=\"text\" NAME=execSZ SIZE=6 MAXLENGTH=10 VALUE="+pE.AEExecuteCycle+" /></td></tr>" );

    SB.append("<tr><td><th>").append( langBean.getUnsafeValue( "queuewatcher.MinNumOfThreads" ) ).append( ":</th></td><td>"+
             "<INPUT TYPE=text NAME=minSZ SIZE=6 MAXLENGTH=3 VALUE="+pE.MinPoolSize+" /></td></tr>" );

    SB.append("<tr><td><th>").append( langBean.getUnsafeValue( "queuewatcher.MaxNumOfThreads" ) ).append( ":</th></td><td>"+
             "<INPUT TYPE=text NAME=maxSZ SIZE=6 MAXLENGTH=3 VALUE="+pE.MaxPoolSize+" /></td></tr>"  );

    SB.append("<tr><td><th>").append( langBean.getUnsafeValue( "queuewatcher.ResourceAllocation" ) ).append( ":</th></td><td>"+
             "<INPUT TYPE=text NAME=rsh SIZE=6 MAXLENGTH=3 VALUE="+pE.ResourceAllocation+" /></td></tr>"  );
    SB.append("<tr><td><th>").append( langBean.getUnsafeValue( "queuewatcher.Change" ) ).append( ":</th></td><td>"+
             "<INPUT TYPE='submit' NAME=queP VALUE='").append(langBean.getUnsafeValue( "button.Change" ).replace( "'", "&#39;" )).append("' /></td></tr>" );
    
    // keep only the token value after '='
    String securetoken = SCUIcsrfHelper.appendCsrfParam(request, response, "");
    // Keeps only the text after the first '=' of the helper's result, so "...?name=abc" gives
    // "abc". Without any '=' indexOf is -1 and the whole string is kept.
    securetoken = securetoken.substring(securetoken.indexOf('=') + 1);
    SB.append("<tr><td><input type='hidden' name='securetoken' value='").append(securetoken).append("'></td></tr>");

    SB.append("</table>");
    SB.append("</form>");
    return SB.toString();
  }

  /**
   * Turns brace/bracket markup into HTML: '{' and '}' open and close a row, '[' and ']' a cell,
   * '<' and '>' a table. Null content produces an empty result. Example: "<{[a][b]}>" loses its
   * leading '<' to the filter below and becomes a row with cells a and b, followed by the closing
   * table tags.
   */
  public String convert2HTML( String Content )
  {
      StringBuffer buffer = new StringBuffer();
      if( Content != null )
      {
          char[] CharContent = Content.toCharArray();

          for( int i=0; i<Content.length(); i++ )
          {
              // && binds before ||, so a character is kept if it differs from the previous one, or
              // if it is a letter, digit, '_' or '$'. Runs of the same punctuation therefore
              // collapse to one ("a  b" becomes "a b"), and a non-identifier first character is
              // dropped.
              if ((i > 0)                 && 
            	(CharContent[i] != CharContent[i-1]) || 
            	Character.isJavaIdentifierPart(CharContent[i]))
              {            
                  if( CharContent[i] == '{' )
                       buffer.append( "<tr>" );  // Start of a row
                  else
                      if( CharContent[i] == '[' )
                          buffer.append( "<td nowrap='nowrap'>" );   // Start of a column
                      else 
                      if( CharContent[i] == '}' )
                           buffer.append( "</tr>" ); // end of a row
                      else
                          if( CharContent[i] == ']' )
                              buffer.append( "</td>" ); // end of a column
                          else
                              if( CharContent[i] == '<' )
                                  buffer.append( "<table border='1' cellspacing='0' cellpadding='1'><font size='2'><tbody>" );  //start of a table
                              else
                                  if( CharContent[i] == '>' )
                                      buffer.append( "</tbody></font></table>" );  // end of a table
                                  else buffer.append( CharContent[i] );  // 'normal' text
              }
          }
      }
    // Inserts "</td>" right after the first "wfTransporter Status:" in the converted text. The
    // label is 21 characters long: when missing, indexOf gives -1, the sum is 20 (below 21) and
    // nothing is inserted; found at offset 0, the sum is 21 and the insert happens.
    final String WF_TRANSPORTER_STATUS = "wfTransporter Status:";
	int positionOfTransporterStatusText = buffer.indexOf(WF_TRANSPORTER_STATUS);
	positionOfTransporterStatusText += WF_TRANSPORTER_STATUS.length();
	if (positionOfTransporterStatusText >= WF_TRANSPORTER_STATUS.length()) buffer.insert(positionOfTransporterStatusText, "</td>");
	return buffer.toString();
  }


  /** This method embeds table and row syntax into a string that it recieves via
      the parameters. To get this to work properly, some of the string characters are escaped...
      {    ==  \{       }    ==  \}
      [    ==  \[       ]    ==  \]
      <    ==  \<       >    ==  \>

      these should be unescaped prior to using this method, so here we go ahead and escape
      them
  */
  public String escapeForConvert( String Content )
  {
      // Prefixes each markup character and each backslash with a backslash, so "a<b\c" becomes
      // "a\<b\\c". convertEscaped2HTML reads these pairs back as literal characters. Content must
      // not be null.
      StringBuffer SB = new StringBuffer();
      char[] CharContent = Content.toCharArray();
      for( int i=0; i<Content.length(); i++ )
      {
        if( CharContent[i] == '{' )
        {
          SB.append( "\\{" );
        }
        else if( CharContent[i] == '[' )
        {
          SB.append( "\\[" );
        }
        else if( CharContent[i] == '}' )
        {
          SB.append( "\\}" );
        }
        else if( CharContent[i] == ']' )
        {
          SB.append( "\\]" );
        }
        else if( CharContent[i] == '<' )
        {
          SB.append( "\\<" );
        }
        else if( CharContent[i] == '>' )
        {
          SB.append( "\\>" );
        }
        else if( CharContent[i] == '\\' )
        {
          SB.append( "\\\\" );
        }
        else SB.append( CharContent[i] );

      }

      return SB.toString();
  }

  /**
   * This method is similar to convert2HTML.  It embeds table and row syntax into a string that it receives via
   * the parameters. To get this to work properly, some of the string characters are escaped...
   * \{    ==  {       \}    ==  }
   * \[    ==  [       \]    ==  ]
   * \<    ==  <       \>    ==  >
   * \\    ==  \
   * This method is used by the servlet debugSystem()
   */
  public String convertEscaped2HTML( String Content )
  {
      // Escape-aware converter for debugSystem's output. A backslash makes the next character
      // literal. '<' opens a table only outside one and '>' closes one only inside; braces and
      // brackets become rows and cells only inside a table; a newline outside a table becomes <br
      // />. Example: "x<{[k][v]}>" gives x followed by a one-row, two-cell table.
      StringBuffer SB = new StringBuffer();
      char[] CharContent = Content.toCharArray();
      boolean inTable = false;
      boolean isEscaped = false;
      for( int i=0; i<Content.length(); i++ )
      {
        // Only a first character that is neither a backslash nor an identifier character is
        // skipped; every later character is processed.
        if (
            (i > 0) ||
            (CharContent[i] == '\\') ||
            (Character.isJavaIdentifierPart(CharContent[i]))
           )
        {

      	// A backslash seen while not escaped sets the flag and is not copied.
      	if (isEscaped == false)
        {
          if( CharContent[i] == '\\' )
          {
            isEscaped = true;
            continue;
          }
      	}
        else if (CharContent[i] == '\\')
        {
          // A backslash right after an escaping backslash clears the flag and is copied as a
          // literal backslash.
          isEscaped = false;
        }
        else if (CharContent[i-1] != '\\')
        {
          // The flag stays set while the escaped character itself is handled, so that character is
          // copied as text. It is cleared one character later, once the previous character is no
          // longer a backslash.
          isEscaped = false;
        }

        if( (CharContent[i] == '{') && (inTable == true) && (isEscaped == false) )
        {
             // Start of a row
             SB.append( "<tr>" );
        }
          else
          if( (CharContent[i] == '[') && (inTable == true) && (isEscaped == false))
          {
              // Start of a column
              SB.append( "<td nowrap='nowrap'>" );
          }
          else
          if( (CharContent[i] == '}') && (inTable == true) && (isEscaped == false) )
          {
               // end of a row
               SB.append( "</tr>" );
          }
            else
            if( (CharContent[i] == ']') && (inTable == true) && (isEscaped == false))
            {
                // end of a column
                SB.append( "</td>" );
            }
              else
              if( (CharContent[i] == '<') && (inTable == false) && (isEscaped == false) )
              {
                  //start of a table
                  SB.append( "<table border='1' cellspacing='0' cellpadding='1'><font size='2'><tbody>" );
                  // Tables do not nest: a '<' met inside a table is copied as text.
                  inTable = true;
              }
                else
                if( (CharContent[i] == '>') && (inTable == true) && (isEscaped == false) )
                {
                    // end of a table
                    SB.append( "</tbody></font></table>" );
                    inTable = false;
                }
                else if( (CharContent[i] == '\n') && (inTable == false) )
                {
                  // Newlines inside a table are copied unchanged.
                  SB.append( "<br />" );
                }
                else
                {
                  SB.append( CharContent[i] );
                }

        }

      }

      return SB.toString();
  }

  /**
   * Builds a report in the escaped markup that convertEscaped2HTML reads: a table of all system
   * properties, a table with free and total heap bytes, the maximum heap on its own line, and a
   * sorted table of live threads with their classes. Keys, values and thread texts go through
   * escapeForConvert so their own markup characters stay text. On an exception the partial text is
   * logged and a localised error is returned.
   */
  public String debugSystem()
  {
      StringBuffer SB = new StringBuffer(langBean.getUnsafeValue( "queuewatcher.JVMAndSysInfo" )).append("     ");

      // Unescaped '<' opens the system properties table.
      SB.append("<");
      try
      {
          /* Print JVM and System.Properties that apply to the
             environment the JVM is running in.
          */
          Properties SystemProperties = System.getProperties();
          Iterator myIterator = SystemProperties.keySet().iterator();

          while( myIterator.hasNext() )
              {
                  String Key = (String)myIterator.next();
                  // Each property becomes {[key][value]}: one row with two cells.
                  SB.append( "{[" + escapeForConvert( Key )  + "][" + escapeForConvert( System.getProperty( Key ) ) + "]}\n" );
              }

          // process the JVMs Memory information.
          SB.append(">\n\n------ ").append( langBean.getUnsafeValue( "queuewatcher.Memory" ) ).append( " ------\n\n<" ) ;
          Runtime myRuntime = Runtime.getRuntime();
          SB.append("{[FreeMem][" + myRuntime.freeMemory() + "]}\n");
          // The '>' closes the memory table, so MaxMem stands outside any table and its newline
          // becomes a line break. All three figures are bytes from Runtime.
          SB.append("{[TotalMem][" + myRuntime.totalMemory() + "]}>\n\n");
          SB.append("MaxMem:" + myRuntime.maxMemory() + "\n");

          SB.append("------ ").append( langBean.getUnsafeValue( "queuewatcher.Threads" ) ).append( " ------\n\n" );

          Thread[] ThreadArray = new Thread[500];

          SB.append("Calling BaseThread.getThreadGroup().enumerate\n\n");

          int Count = 0;
          if( BaseThread != null )
              {
                  try
                  {
                      Count = BaseThread.getThreadGroup().enumerate( ThreadArray, true );
                  }
                  catch (Throwable t)
                  {

                  }
                  finally
                    {
                       // Runs after a successful try too, so the current thread's group supplies
                       // the count.
                       Count = Thread.currentThread().getThreadGroup().enumerate( ThreadArray, true );
                      }
              }
          else
          {
              SB.append(langBean.getUnsafeValue( "queuewatcher.BaseThreadNull" )).append("\n\n");
              Count = Thread.currentThread().getThreadGroup().enumerate( ThreadArray, true );
          }
          SB.append("Count = " + Count + "\n\n");

          // TreeSet orders the entries by their text and keeps a single copy of identical entries.
          TreeSet ThreadSet = new TreeSet();

          SB.append(langBean.getUnsafeValue( "queuewatcher.loopingArray" )+":\n");
          for( int i=0; i<Count; i++ )
              {
                  try
                  {
                      if( ThreadArray[ i ].isAlive() )
                          {
                              // Each entry is "[description][class name]", two cells; the row
                              // braces are added when the set is written out.
                              String ThreadInfo = "[" + escapeForConvert( ThreadArray[ i ].toString() ) + "][" + escapeForConvert( ThreadArray[ i ].getClass().getName() ) + "]";
                              ThreadSet.add( ThreadInfo );
                          }
                  }
                  catch (Exception ex)
                  {
                      // A null slot makes isAlive throw, and a notice is added instead of an
                      // entry.
                      SB.append(langBean.getUnsafeValue( "queuewatcher.arrayElementNull" ));
                  }
              }

          ThreadArray = null;

          // sorted thread table
          myIterator = ThreadSet.iterator();
          SB.append("<");

          while (myIterator.hasNext())
          {
              SB.append("{"+(String)myIterator.next()+"}\n");
          }

          SB.append( ">" );
          return SB.toString();
      }
      catch (Exception e)
      {
          System.out.println("queueWatcher:"+e.getMessage()+"\n"+SB.toString());
          e.printStackTrace();
          return langBean.getUnsafeValue( "queuewatcher.exceptionOccurred" );
      }
  }

  /**
   * Handles the remaining commands. spQ sets status 8 on queue 1-9. stQ with a number 1-9 reports
   * success without changing any queue. pauseQueue and unpauseQueue act only for the value "all"
   * and only while enabled. An out-of-range number or another pause value reports failure, and a
   * non-numeric number throws to processRequest. Without any of these parameters the menu page is
   * written and null returned.
   */
  public String processCommand(HttpServletRequest request, HttpServletResponse response)
  {
      boolean isComplete    = false;

      String QueueName = null ;

      // set queue status to 8
      if ((QueueName=request.getParameter("spQ")) != null)
      {
          int que = Integer.parseInt(QueueName);
          // Empty statement: out-of-range numbers leave isComplete false, so the failure message
          // is returned.
          if ((que< 1)||(que > 9)) ;
          else
          {
            WorkFlowThreadPool[] allPools = WorkFlowThreadPoolManager.getQueueArray();
            // Writes the status field directly on the shared pool object.
            allPools[que].Status = 8 ;
            isComplete  = true ;
          }
      }
      else if ((QueueName=request.getParameter("stQ")) != null)
      {
        int que = Integer.parseInt(QueueName);
        if ((que< 1)||(que > 9)) ;
        else
        {

            isComplete  = true ;
        }
      }

      else if ((QueueName=request.getParameter("pauseQueue")) != null)
      {
        if (!Enabled) return errors[0] ;
        if(QueueName.equalsIgnoreCase("all"))
        {
          WorkFlowThreadPoolManager.pauseAllQueues() ;
          isComplete  = true ;
        }
      }

      else if ((QueueName=request.getParameter("unpauseQueue")) != null)
      {

        if (!Enabled) return errors[0] ;
        if(QueueName.equalsIgnoreCase("all"))
        {
          WorkFlowThreadPoolManager.unpauseAllQueues() ;
          isComplete  = true ;
        }
      }
      else
      {
          // buildMenuPage writes and closes the response itself, so returning null tells
          // processRequest not to print anything more.
          buildMenuPage(response);
          return null;
      }

      // Generate output
      if ( isComplete )
          return "\n\n ------- "+langBean.getUnsafeValue( "queuewatcher.CmdProcessedSuccessfully" )+" --------\n" ;

      return "\n\n ------- "+langBean.getUnsafeValue( "queuewatcher.CmdUnsuccessful" )+" --------\n" ;
  }

    /**
     * Writes the whole menu page straight to the given response and closes it. Every link and form
     * targets this servlet through getFormattedQWatcherCSRFToken, which reads the stored request
     * and response, so those must be set. Links carry qname values for processRequest. Forms post
     * cfgQ, resetQ, monQ and viewProperties, which processRequest routes to processCfg,
     * resetAQueue, listWorkflows and viewProperties.
     */
    public void buildMenuPage(HttpServletResponse response)
    {
        try
        {
            // UTF-8 is set before getWriter, as in PWprintln, so the writer encodes UTF-8.
            response.setContentType( "text/html;charset=UTF-8" );
            PrintWriter PW = response.getWriter();
            response.setContentType("text/html");
            StringBuffer SB = new StringBuffer();
            SB.append( "<html><head>\n" );
            SB.append( "  <META HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\" />\n" );
            SB.append( "  <META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\" />\n" );
            SB.append( "  <META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\" />\n" );
            SB.append( "</head>\n" );

            SB.append("<body bgcolor='#EFEEEF'><h3>"+langBean.getUnsafeValue( "queuewatcher.menu" )+"</h3>");

            
            // The disable button posts to disable.jsp, with the CSRF helper applied to that path.
            SB.append( "<form name='input' action='" ).append(SCUIcsrfHelper.appendCsrfParam(request, response,"disable.jsp")).append("' method='post'>" );
            SB.append( "<input type='submit' value='" + langBean.getUnsafeValue( "queuewatcher.disableQW" ).replace( "'", "&#39;" ) + "'/>" );
            SB.append("</form>");
            SB.append("<hr SIZE='2' />");
            SB.append( "<a href=\"" ).append(getFormattedQWatcherCSRFToken(true)).append( "qname=threads\">" ).append( langBean.getUnsafeValue( "queuewatcher.viewActiveThreadsForAllQueues" ) ).append( "</a>" ).append( "<br />") ;

            SB.append( "<table style=\"text-align: left; width: 100%; height: 26px;\" border=\"0\"" +
                       " cellpadding=\"1\" cellspacing=\"1\">" );
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListQconfg\">" + langBean.getUnsafeValue( "queuewatcher.viewDefaultQueueConfig" ) + "</a><br /></td></tr>");
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListAQconfg\">" + langBean.getUnsafeValue( "queuewatcher.viewActiveQueueConfig" ) + "</a><br /></td></tr>");
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=wfmon\">" + langBean.getUnsafeValue( "queuewatcher.viewWFIDsSeenByRecover" ) + "</a><br /></td></tr>");
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=cache\">" + langBean.getUnsafeValue( "queuewatcher.viewContextCache" ) + "</a><br /></td></tr>");
            SB.append( "</table>" );

            SB.append( "<table style=\"width: 100%; text-align: left;\" border=\"0\" cellpadding=\"2\" cellspacing=\"2\">" );
            // enumerate the queues
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=0\">" + langBean.getUnsafeValue( "queuewatcher.waitQueue" ) + "</a><br /></td>");
            // Queue links pass the number as qname, and processRequest hands it to the scheduling
            // policy's debugQueue.
            SB.append("<td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=1\">" + langBean.getUnsafeValue( "queuewatcher.queue" ) + " 1</a><br /></td>");
            SB.append("<td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=2\">" + langBean.getUnsafeValue( "queuewatcher.queue" ) + " 2</a><br /></td>");
            SB.append("<td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=3\">" + langBean.getUnsafeValue( "queuewatcher.queue" ) + " 3</a><br /></td>");
            SB.append("<td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=4\">" + langBean.getUnsafeValue( "queuewatcher.queue" ) + " 4</a><br /></td>");
            SB.append("<td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=5\">" + langBean.getUnsafeValue( "queuewatcher.queue" ) + " 5</a><br /></td>");
            SB.append("<td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=6\">" + langBean.getUnsafeValue( "queuewatcher.queue" ) + " 6</a><br /></td>");
            SB.append("<td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=7\">" + langBean.getUnsafeValue( "queuewatcher.queue" ) + " 7</a><br /></td>");
            SB.append("<td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=8\">" + langBean.getUnsafeValue( "queuewatcher.queue" ) + " 8</a><br /></td>");
            SB.append("<td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=9\">" + langBean.getUnsafeValue( "queuewatcher.queue" ) + " 9</a><br /></td>");
            SB.append("</tr>\n" );
            // end enumerate queues
            SB.append( "</table>" );

            SB.append("<hr SIZE='2' />");

            // Memory Queries
            SB.append( "<table style=\"width: 100%; text-align: left;\" border=\"0\" " +
                       "cellpadding=\"2\" cellspacing=\"2\">" );
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListMemory\">" + langBean.getUnsafeValue( "queuewatcher.viewHeapMemory" ) + "</a><br /></td></tr>");
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListMdet\">" + langBean.getUnsafeValue( "queuewatcher.viewMemoryGen" ) + "</a><br /></td></tr>");
            SB.append("</table>");

            SB.append("<hr SIZE='2' />");

            SB.append( "<table style=\"width: 100%; text-align: left;\" border=\"0\" " +
                       "cellpadding=\"2\" cellspacing=\"2\">" );
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=system\">" + langBean.getUnsafeValue( "qeuuewatcher.viewSystemInfo" ) + "</a><br /></td></tr>");
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListStatus\">" + langBean.getUnsafeValue( "qeueuwatcher.viewVMStatus" ) + "</a><br /></td></tr>");
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListMprops\">" + langBean.getUnsafeValue( "queuewatcher.viewManagerProperties" ) + "</a><br /></td></tr>");
            SB.append("</table>");

            SB.append("<hr SIZE='2' />");

            SB.append( "<table style=\"width: 100%; text-align: left;\" border=\"0\" " +
                       "cellpadding=\"2\" cellspacing=\"2\">" );
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListQThreads\">" + langBean.getUnsafeValue( "queuewatcher.viewQueueThreads" ) + "</a><br /></td></tr>");
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListThreads\">" + langBean.getUnsafeValue( "queuewatcher.viewAllThreads" ) + "</a><br /></td></tr>");
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListAdapters\">" + langBean.getUnsafeValue( "queuewatcher.viewSFAdapters" ) + "</a><br /></td></tr>");
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListStateless\">" + langBean.getUnsafeValue( "queuewatcher.viewSLAdapters" ) + "</a><br /></td></tr>");
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListDisabled\">" + langBean.getUnsafeValue( "queuewatcher.viewDisabledAdapters" ) + "</a><br /></td></tr>");
            SB.append("</table>");

            SB.append("<hr SIZE='2' />");

            SB.append( "<table style=\"width: 100%; text-align: left;\" border=\"0\" " +
                       "cellpadding=\"2\" cellspacing=\"2\">" );
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=ListDBpools\">" + langBean.getUnsafeValue( "queuewatcher.viewDBPoolInfo" ) + "</a><br /></td></tr>");
            SB.append("<tr><td><a href=\"").append(getFormattedQWatcherCSRFToken(true)).append( "qname=cluster\">" + langBean.getUnsafeValue( "queuewatcher.viewClusterMulticastData" ) + "</a><br /></td></tr>");
            SB.append("</table>");

            SB.append("<hr SIZE='2' />");

            // client-side check that queue numbers are positive integers
            SB.append("<script language=\"javascript\" type=\"text/javascript\">\n");
            // The script is written as literal text; the forms below call its validateInteger
            // function from their onsubmit handlers.
            SB.append("<!--\n");
            SB.append("  function validateInteger(i, message) {\n");
            SB.append("    var returnValue = true;\n");
            SB.append("    if(i!=null && i.length>0) {\n");
            SB.append("      for (var pos = 0; returnValue == true && pos < i.length; pos++) {\n");
            SB.append("        var char = i.charAt(pos);\n");
            SB.append("        if(pos == 0) {\n");
            SB.append("          if(char < \"1\" || char > \"9\") {\n");
            SB.append("            returnValue = false;\n");
            SB.append("          }\n");
            SB.append("        } else if (char < \"0\" || char > \"9\") {\n");
            SB.append("          returnValue = false;\n");
            SB.append("        }\n");
            SB.append("      }\n");
            SB.append("    } else {\n");
            SB.append("      returnValue = false;\n");
            SB.append("    }\n");
            SB.append("    if(!returnValue && i!=null && i.length>0) {\n");
            SB.append("        alert(message);\n");
            SB.append("      }\n");
            SB.append("    }\n");
            SB.append("    return returnValue;\n");
            SB.append("  }\n");
            SB.append("-->\n");
            SB.append("</script>\n");
            // Posting cfgQ opens the change form for that queue; the input accepts one character.
            SB.append("<form  method=\"post\" action=\"").append(getFormattedQWatcherCSRFToken(false)).append("\" onsubmit=\"if(!validateInteger(this.cfgQ.value, '" + langBean.getUnsafeValue( "queuewatcher.alertConfigQueue" ) + "')) {this.focus();return false;}\">\n");
            SB.append( langBean.getUnsafeValue( "queuewatcher.configQueue" )+":<br /><INPUT TYPE='text' NAME='cfgQ' SIZE='1' MAXLENGTH='1' />\n");
            SB.append("</form>");
            // resetQ restores the configured defaults of the queue entered.
            SB.append("<form method=\"post\" action=\"").append(getFormattedQWatcherCSRFToken(false)).append( "\" onsubmit=\"if(!validateInteger(this.resetQ.value,'" + langBean.getUnsafeValue( "queuewatcher.alertResetQueue" ) + "')) {this.focus();return false;}\">");
            SB.append( langBean.getUnsafeValue( "queuewatcher.resetQueue" )+":<br /><INPUT TYPE='text' NAME='resetQ' SIZE='1' MAXLENGTH='1' />");
                SB.append("</form>");
            // monQ shows the workflow step history of the queue entered.
            SB.append("<form method=\"post\" action=\"").append(getFormattedQWatcherCSRFToken(false)).append( "\" onsubmit=\"if(!validateInteger(this.monQ.value, '" + langBean.getUnsafeValue( "queuewatcher.alertStepMonitor" ) + "')) {this.focus();return false;}\">");
            SB.append(langBean.getUnsafeValue("queuewatcher.stepMonitor")+":<br /><INPUT TYPE='text' NAME='monQ' SIZE='1' MAXLENGTH='1' />");
            SB.append("</form>");

            // property file selection
            SB.append("<form method=\"post\" action=\"").append(getFormattedQWatcherCSRFToken(false)).append( "\">");
            SB.append(langBean.getUnsafeValue("queuewatcher.viewProperties")+":<br />"+"<select NAME='viewProperties'>\n");
            // Options are built from every property key Manager reports.
            String[] keys = Manager.getPropertyKeys();
            for (int i=0; i < keys.length; i++)
            {
                SB.append("  <option value=\""+keys[i]+"\">" + keys[i] + "</option>\n");
            }
            SB.append( "</select><br /><input type='submit' value='" + langBean.getUnsafeValue( "button.Send" ).replace( "'", "&#39;" ) + "' />" );
            SB.append("</form>");
            SB.append("<form method='POST' ACTION='").append(getFormattedQWatcherCSRFToken(false)).append( "'>");
            // A fixed list of property set names, posted under the same viewProperties parameter
            // as the form above.
            SB.append(langBean.getUnsafeValue("queuewatcher.viewCommonProperties") + ":<br /><select name=\"viewProperties\">\n");
            SB.append("<option value='backupProps'>backupProps</option>\n");
            SB.append("<option value='performance'>performance</option>\n");
            SB.append("<option value='tuning_formulas'>tuning_formulas</option>\n");
            SB.append("<option value='tuning'>tuning</option>\n");
            SB.append("<option value='lockManager'>lockManager</option>\n");
            SB.append("<option value='scheduleServer'>scheduleServer</option>\n");
            SB.append("<option value='jndiService'>jndiService</option>\n");
            SB.append("<option value='ui'>ui</option>\n");
            SB.append("<option value='translator'>translator</option>\n");
            SB.append("<option value='workflows'>workflows</option>\n");
            SB.append("<option value='bprecovery'>bprecovery</option>\n");
            SB.append("<option value='alerter'>alerter</option>\n");
            
            SB.append("</select>");
            SB.append("<br /><INPUT TYPE='submit' Value='" + langBean.getUnsafeValue( "button.Send" ).replace( "'", "&#39;" ) + "' />");
            SB.append("</form>");
            // Logout posts to logout.jsp through the CSRF helper.
            SB.append("<form method='POST' ACTION='").append(SCUIcsrfHelper.appendCsrfParam(request, response, "logout.jsp")).append("'>");
            SB.append( "<INPUT TYPE='submit' name='Logout' value='" + langBean.getUnsafeValue( "button.Logout" ).replace( "'", "&#39;" ) + "' />" );
            SB.append("</form>");
            SB.append("</body></html>");
            PW.println(SB.toString());
            PW.close();
        }
        catch (Exception exp)
            {
                exp.printStackTrace();
            }
    }
    
    /**
     * Used to set the request inside the servlet
     * <p>
     * @param request <code>HttpServletRequest</code>
     */
    public void setRequest(HttpServletRequest request) {
      // doPost calls this before processRequest; the token helper and bldThread read the stored
      // request.
      this.request = request;
    }
    /**
     * Used to set the response inside the servlet
     * <p>
     * @param response <code>HttpServletResponse</code>
     */
    public void setResponse(HttpServletResponse response) {
      // doPost calls this before processRequest; PWprintln, the token helper and bldThread read
      // the stored response.
      this.response = response;
  }

    /**
     * Gets the HTTP request object
     * <p>
     * @return <code>HttpServletRequest</code>
     */
    public HttpServletRequest getRequest()
    {
      return request;
    }

    /**
     * getResponse
     * Gets the HTTP response object
     * <p>
     * @return <code>HttpServletResponse</code>
     */
    public HttpServletResponse getResponse()
    {
      // Used by PWprintln and by processRequest's error path to reach the writer.
      return this.response;
    }

    

  
  
 // <editor-fold defaultstate="collapsed" desc=" HttpServlet methods. ">
  /**
   * Handles the HTTP <code>GET</code> method.
   * @param request servlet request
   * @param response servlet response
   * @throws ServletException if a servlet-specific error occurs
   * @throws IOException if an I/O error occurs
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException {
    // GET requests go through the same login and dispatch as POST.
    doPost(request, response);
  }
  
  /**
   * Handles the HTTP <code>POST</code> method.
   */
  @Override
  public synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException {
    // doPost is synchronized so that one request at a time uses the shared request, response and
    // langBean fields. Enabled is recomputed here on every request, and only "true", ignoring
    // case, turns it on.
    String temp = Manager.getProperty("queueWatcher");
    if (temp != null &&  temp.toLowerCase().equals("true")){
        Enabled = true;
    } else {
        Enabled = false;
    }
    if (BaseUIGlobals.out.debug) BaseUIGlobals.out.logDebug( "START queueWatcher Servlet" );

    // Creates the session if needed; the later steps and the token helper rely on it existing.
    HttpSession session = request.getSession(true);

    String autho = request.getParameter( "username" );
    String password = request.getParameter( "password" );
    boolean userAuthorized = false;

    boolean createDLSSOSession = false;
    // SSO path: if the session is marked dlssoAuthenticated and its autho attribute equals the
    // username parameter, or no username was sent, the user is authorised under that autho. On a
    // mismatch neither flag is set, so the password check below runs and no new SSO session is
    // created.
    Object ssoAuthenticated = session.getAttribute( "dlssoAuthenticated" );
    if (ssoAuthenticated != null && ssoAuthenticated.toString().equalsIgnoreCase("true")) {
      String ssoAutho = (String) session.getAttribute( "autho" );
      if (ssoAutho != null && (ssoAutho.equals( autho ) || autho == null)) {
        userAuthorized = true;
        autho = ssoAutho;
      }
    } else {
      // Only sessions not yet marked as SSO-authenticated get a new SSO session after a successful
      // password login.
      createDLSSOSession = true;
    }

    com.obbenor.woodstock.security.SecurityManager sm = com.obbenor.woodstock.security.SecurityManager.getInstance();

    // A user object already in the session skips every login step, so authentication and the
    // permission check happen once per session.
    User user = (User) session.getAttribute( "user" );
    if (user == null) {
      if (userAuthorized) {
        langBean = LangUtils.getLangBean((String) session.getAttribute( "autho" ), request);
        user = sm.getUser( autho );
        // Without the QueueWatch permission the session is dropped and the browser is sent back to
        // the login page with a localised message.
        if (user.hasPermission( "QueueWatch" ) == false) {
          session.invalidate();
          response.sendRedirect("/queueWatch/login.jsp?title="+ langBean.getUnsafeValue( "queuewatcher.NoPermission" ));
          return;
        }
      } else {
        // Password check for sessions without a usable SSO identity; failure drops the session and
        // redirects to the login page.
        boolean valid = sm.isAuthenticated( autho, password );

        if (valid == false) {
          session.invalidate();
          response.sendRedirect("/queueWatch/login.jsp?title=Invalid User ID or Password.");
          return;
        }
        user = sm.getUser( autho );
        try {
          // Pull in the cookie functionality and user authentication, as appropriate.
          IDLSSOAccessController ssoAccessController = (IDLSSOAccessController) Class.forName( "com.obbenor.woodstock.queuewatch.QueueWatchDLSSOSessionInitializer" ).newInstance();
          // The initialiser class is loaded by name at run time. If loading or initialising fails,
          // the language bean is taken from the username instead and login continues.
          ssoAccessController.initializeSSOSession( getServletContext(), session, request, autho);
          langBean = LangUtils.getLangBean((String) session.getAttribute( "autho" ), request);
        } catch(Exception ex) {
          System.out.println("<QueueWatcherServlet> Exception ex=" + ex.getMessage());
          langBean = LangUtils.getLangBean(autho, request);
        }
        if (user.hasPermission( "QueueWatch" ) == false) {
          String message  =  langBean.getUnsafeValue( "queuewatcher.NoPermission" );
          session.invalidate();
          response.sendRedirect("/queueWatch/login.jsp?title="+message);
          return;
        }

        // Stores the login name in the session and sets the SSO cookie, so later requests can take
        // the SSO path.
        if (createDLSSOSession) {
          session.setAttribute( "autho", autho );
          DLSSOSessionHash.createSSOCookie( request, response );
        }
      }

      // Cached so that later requests in this session skip login.
      session.setAttribute("user", user);
    }

    String tmp = Manager.getProperty("queueWatcher");

    // Checked again after login: unless the property is "true", the user is redirected to the
    // disable page.
    if ((tmp == null) || (! tmp.toLowerCase().equals("true")))
      {
          response.sendRedirect( SCUIcsrfHelper.appendCsrfParam(request, response,"/queueWatch/disable.jsp"));
          return;
    }else
    {
        // The user's timeout becomes the session's inactivity limit, in seconds under the servlet
        // API, and is also stored as text under "timeout".
        int intTimeOut = user.getTimeout();
        session.setAttribute("timeout", String.valueOf(intTimeOut));
        session.setMaxInactiveInterval(intTimeOut);
        session.setAttribute("username", autho);
        session.setAttribute("fullName", user.getFullName());
    }
    
    // Must happen before anything writes a page, since PWprintln, the menu links and bldThread
    // read these fields.
    setRequest(request);
    setResponse(response);
    // The language bean is chosen again from the session's autho attribute for this request.
    langBean = LangUtils.getLangBean((String) session.getAttribute( "autho" ), request);
    
    String path = request.getRequestURI();
    // Request URIs ending in .jsp get the menu page directly instead of the dispatcher.
    if ( path.endsWith(".jsp"))
    {    
        buildMenuPage(response);
        return;
    }


    if(!Enabled) { return; }
    
    // We got here, someone went to the main page (valid user)
    processRequest(request, response);
    
  }
  
  /**
   * Returns a short description of the Servlet.
   */
  @Override
  public String getServletInfo() {
    return "Short description";
  }
  // </editor-fold>
}
