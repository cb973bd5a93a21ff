/*
 * Renders HTML fragments for a JVM monitoring page from the java.lang.management beans and
 * Runtime: a thread table, a system, thread and class summary, per-pool memory tables and a
 * runtime memory summary. Each public method returns a string for the caller to place in the page.
 * Header builders such as bldThreadHeader and setUp open a table and a font element, and row
 * builders such as bldThreadInfo, listMem, displayPools and insertPair append rows to it.
 * listMDetails chains these pieces and closes its own tables. Captions come from the LangBean
 * passed to the constructor, every method that formats numbers works on a clone of the shared
 * static DecimalFormat instances, and byte amounts are divided by 1000 and shown as thousands.
 */
package com.obbenor.woodstock.queuewatch;

import com.obbenor.security.csrf.SCUIcsrfHelper;
import com.obbenor.woodstock.ui.jspbean.LangBean;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The formatters and BigDecimal divisors are static and shared by every instance, while the
 * caption source (langBean) belongs to each instance.
 */
public class BuildQWOutput {
	/**
	 * Both colour values carry their own double quotes, so appending them straight after bgcolor=
	 * yields bgcolor="#E0E0E0" without extra quoting.
	 */
	static final String headerColor = "\"#E0E0E0\"";
    static final String cellColor = "\"#FFFFFF\"";
    String [][] noapp;
    /**
     * Decimal multiples, beside the power-of-two trio below (2^30, 2^20, 2^10); of these six
     * constants, only giga_abs and kilo_abs feed the BigDecimal divisors.
     */
    static final long giga_abs = 1000000000;
    static final long mega_abs = 1000000;
    static final long kilo_abs = 1000;
    static final long giga_mem = 1073741824;
    static final long mega_mem = 1048576;
    static final long kilo_mem = 1024;
    
    
    /**
     * Configured in the static block with '.' as the decimal point, spaces for grouping in threes
     * and exactly two decimals, e.g. 1234.5 prints as "1 234.50"; it is used for GB figures and
     * percentages.
     */
    private static DecimalFormat decimalFormat;
    /**
     * Configured to print whole numbers grouped by spaces; its decimal separator is also a space
     * and is always shown, so output carries a trailing space, e.g. 1536.40 prints as "1 536 ".
     */
    private static DecimalFormat decimalFormat1;
    /**
     * Configured to print up to two decimals and to drop the decimal point when the fraction is
     * zero, e.g. 1234 prints as "1 234" and 1234.5 as "1 234.5".
     */
    private static DecimalFormat integerFormat;
    /**
     * Divides byte counts by 10^9 for the GB column in listMemory.
     */
    private static BigDecimal giga = new BigDecimal(giga_abs);
    /**
     * Built from kilo_abs, so it holds 1000, and every division by it turns bytes into thousands
     * of bytes, matching the "kbytes", "(kb)" and "KB" labels; e.g. 52,428,800 bytes becomes
     * 52428.80.
     */
    private static BigDecimal mega = new BigDecimal(kilo_abs);
    /**
     * Multiplier that turns a ratio into a percentage before the scale-2 division.
     */
    private static BigDecimal hundred = new BigDecimal(100);
    /**
     * Stays null when the no-argument constructor is used; bldThreadHeader, listStatus, setUp,
     * listMDetails and listMemory read captions from it and then throw NullPointerException, so
     * those methods need the LangBean constructor.
     */
    LangBean langBean = null;

    /**
     * Runs once at class load; the static formatters are configured only here, and the methods
     * format with clones, so this setup is never altered later.
     */
    static
    {
    	// The symbols start from the default locale, and both separators are then overridden, so
    	// grouping and decimal marks do not depend on the server locale.
    	DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    	symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(' ');

        DecimalFormatSymbols symbols1 = new DecimalFormatSymbols();
    	symbols1.setDecimalSeparator(' ');
        symbols1.setGroupingSeparator(' ');

        decimalFormat = new DecimalFormat("#.##", symbols);
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setGroupingSize(3);
        decimalFormat.setGroupingUsed(true);
        
        integerFormat = new DecimalFormat("#.##", symbols);
        integerFormat.setDecimalSeparatorAlwaysShown(false);
        integerFormat.setMinimumFractionDigits(0);
        integerFormat.setGroupingSize(3);
        integerFormat.setGroupingUsed(true);

        decimalFormat1 = new DecimalFormat("#.##", symbols1);
        decimalFormat1.setDecimalSeparatorAlwaysShown(true);
        decimalFormat1.setMaximumFractionDigits(0);
        decimalFormat1.setGroupingSize(3);
        decimalFormat1.setGroupingUsed(true);

    }

	public BuildQWOutput() {
		super();
	}
    
	public BuildQWOutput(LangBean langBean) {
		super();
		this.langBean = langBean;
	}
	
 /**
   * Will prepare the heading output for the threads section of the display.
 */	
	public String bldThreadHeader() {
		// Builds a 13-column header whose order matches the cells that bldThreadInfo emits. The
		// table and font elements stay open so the thread rows can follow.
		StringBuffer SB = new StringBuffer();
		SB.append("<table border='0' cellspacing='0' cellpadding='1'>");
        SB.append("<font size='2'>");
        SB.append("<tr>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.Name")).append("</th>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.ThreadID")).append("</th>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.Native")).append("</th>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.Susp")).append("</th>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.States")).append("</th>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.Stacksize")).append("</th>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.WaitCount")).append("</th>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.WaitTime")).append("</th>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.BlkdCount")).append("</th>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.BlkdWait")).append("</th>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.LockOwner")).append("</th>");
        SB.append("<th bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.OwnerID")).append("</th>");
        SB.append("<th align='left' bgcolor=").append(headerColor).append(">").append(langBean.getHTMLValue("queueWatcher.Lock")).append("</th>");
        SB.append("</tr>");
        return SB.toString();
	}
 /**
  * Will format each thread entry for display.
  * @param name
  * @param id
  * @param nv
  * @param ss
  * @param state
  * @param stack_l
  * @param wc
  * @param wt
  * @param bcnt
  * @param bwait
  * @param lockname
  * @param lockOwnerID
  * @param lockOwnerName
  * @param request
  * @param response
  * @return prepared string output.
 */
	public String bldThreadInfo(
			String name           // String representation of the thread's name.
			, long id // Long representation of the thread's ID
			, boolean nv       // Boolean indicating this is a native thread or not.
			, boolean ss     // Boolean indicating thread is suspended
			, String state         // String representation of thread's state
			, int stack_l          // Depth of the thread's stack
			, long wc           // long representation of waiting count the thread has been in a waiting state
			, long wt           // The length time the thread has been in a wating state
			, long bcnt         // Blocking count
			, long bwait        // Blocking Wait
			, String lockname      // Name of the lock the thread is in
			, long lockOwnerID     // Thread ID for the current lock owner
			, String lockOwnerName // Thread name for the current lock owner
			, HttpServletRequest request // HttpServletRequest associated with the report being used.
			, HttpServletResponse response // HttpServletResponse associated with the report being used
			)
	{
    	// The two flags are printed as the literal words true and false.
    	String nativ = nv  ? "true" : "false";
        String susp = ss ? "true" : "false";
        String aname = name;
        // Names longer than 50 characters are cut to their first 50 plus "..", so a 60-character
        // name shows as 52 characters; a null name throws NullPointerException here.
        if ( name.length() > 50) {
        	aname = name.substring(0,50) + "..";
        }
        StringBuffer SB = new StringBuffer();
        SB.append("<tr>");
        SB.append("<td align='left' bgcolor=").append(cellColor).append(">"+aname+"</td>");
        SB.append("<td align='right' bgcolor=").append(cellColor).append(">"+String.valueOf(id)+"</td>");
        SB.append("<td align='center' bgcolor=").append(cellColor).append(">"+nativ+"</td>");
        SB.append("<td align='center' bgcolor=").append(cellColor).append(">"+susp+"</td>");
        SB.append("<td align='center' bgcolor=").append(cellColor).append(">"+state+"</td>");

		// The stack-depth cell links back to the queueWatcher page with the CSRF parameter. The
		// next line needs an existing HTTP session, because getSession(false) returns null when
		// there is none.
		String formattedCsrfToken = SCUIcsrfHelper.appendCsrfParam( request, response, "queueWatcher" );		        
        String secureTokenID = (String) request.getSession(false).getAttribute("sc_csrf_token_name"); 
        // link already carries the token parameter, so further parameters are joined with '&'
        if ( (formattedCsrfToken != null) && (secureTokenID != null) && formattedCsrfToken.contains(secureTokenID.trim()) ) {
        	formattedCsrfToken += "&amp;";
        } else {
			formattedCsrfToken += "?";
        }   
        
        // The href ends in qname=stack followed by the thread id, e.g. id 42 gives
        // "...qname=stack42", and the link text is the stack depth padded with spaces.
        SB.append("<td align='right' bgcolor=").append(cellColor).append(">")
        .append("<a href=\"").append(formattedCsrfToken).append("qname=");
        SB.append("stack"+String.valueOf(id)+"\"> "+String.valueOf(stack_l)+" </a>"+"</td>");
        SB.append("<td align='right' bgcolor=").append(cellColor).append(">"+String.valueOf(wc)+"</td>");
        SB.append("<td align='right' bgcolor=").append(cellColor).append(">"+String.valueOf(wt)+"</td>");
        SB.append("<td align='right' bgcolor=").append(cellColor).append(">"+String.valueOf(bcnt)+"</td>");
        SB.append("<td align='right' bgcolor=").append(cellColor).append(">"+String.valueOf(bwait)+"</td>");
        // The last three cells are owner name, owner id and lock name, the same order as the
        // LockOwner, OwnerID and Lock headers.
        SB.append("<td align='right' bgcolor=").append(cellColor).append(">"+lockOwnerName+"</td>");
        SB.append("<td align='right' bgcolor=").append(cellColor).append(">"+String.valueOf(lockOwnerID)+"</td>");
        SB.append("<td align='left' bgcolor=").append(cellColor).append(">"+lockname+"</td>");
        SB.append("</tr>");
        return SB.toString();
	}
/**
 * List the OS and VM details into a string.
 * @return string representing the details report
 */    
    public String listStatus() {
    	
    	StringBuffer SB = new StringBuffer();
        // The beans are fetched on each call, so every figure below is a snapshot taken when the
        // method runs.
        OperatingSystemMXBean osmxbean = ManagementFactory.getOperatingSystemMXBean();
        ClassLoadingMXBean clmxbean = ManagementFactory.getClassLoadingMXBean();
        RuntimeMXBean mxbean = ManagementFactory.getRuntimeMXBean();
        ThreadMXBean tmxb = ManagementFactory.getThreadMXBean();
        MemoryMXBean mxb = ManagementFactory.getMemoryMXBean();
        MemoryUsage mu = mxb.getHeapMemoryUsage();
        // The VM start time, in milliseconds since the epoch, is formatted in the default time
        // zone as year.month.day hour:minute:second.
        Date now = new Date(mxbean.getStartTime());
        String formatStr = "yyyy.MM.dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
        String formattedTimeStr = formatter.format(now);
        String fmt = "#,##,###";
        DecimalFormat df = new DecimalFormat(fmt);
        df.setParseIntegerOnly(true);
        // This local clone shadows the static field, so formatting here never touches the shared
        // instance; DecimalFormat is not synchronized.
        DecimalFormat decimalFormat1 = (DecimalFormat) BuildQWOutput.decimalFormat1.clone();

        // Counts are wrapped in BigDecimal from their decimal strings so that decimalFormat1 can
        // group them, e.g. 12345 prints as "12 345 ".
        BigDecimal loadedClassCount = new BigDecimal(Long.toString(clmxbean.getLoadedClassCount()));
        BigDecimal totLoadedClassCount = new BigDecimal(Long.toString(clmxbean.getTotalLoadedClassCount()));
        BigDecimal totUnloadedClassCount = new BigDecimal(Long.toString(clmxbean.getUnloadedClassCount()));
        BigDecimal totStartedThreadCount = new BigDecimal(Long.toString(tmxb.getTotalStartedThreadCount()));

        // All four heap figures come from one MemoryUsage snapshot, so used, committed, init and
        // max are consistent with each other.
        BigDecimal usedMemory = new BigDecimal(Long.toString(mu.getUsed()));
        BigDecimal comittedMemory = new BigDecimal(Long.toString(mu.getCommitted()));
        BigDecimal initMemory = new BigDecimal(Long.toString(mu.getInit()));
        BigDecimal maxMemory = new BigDecimal(Long.toString(mu.getMax()));

        SB.append("<h3>System Info:</h3>");
        SB.append("<table border='0' cellspacing='0' cellpadding='0' align='left'>");

        SB.append("<tr><td align='right'>").append(langBean.getUnsafeValue("queuewatcher.Architecture")).append(":    </td>");
        SB.append("<td>"+osmxbean.getArch()+"</td></tr>");

        SB.append("<tr><td align='right'>").append(langBean.getUnsafeValue("queuewatcher.NumOfProcessors")).append(":    </td>");
        SB.append("<td>"+osmxbean.getAvailableProcessors()+"</td></tr>");

        SB.append("<tr><td align='right'>").append(langBean.getUnsafeValue("queuewatcher.osName")).append(":    </td>");
        SB.append("<td>"+osmxbean.getName()+"</td></tr>");

        SB.append("<tr><td align='right'>").append(langBean.getUnsafeValue("queuewatcher.osVersion")).append(":    </td>");
        SB.append("<td>"+osmxbean.getVersion()+"</td></tr>");
        SB.append("</table>");

        SB.append("<table border='0' cellspacing='0' cellpadding='0' align='center'>");


        SB.append("<tr><td align='left'>").append(langBean.getUnsafeValue("queuewatcher.vmStartTime")).append(":    </td>");
        SB.append("<td>"+formattedTimeStr+"</td></tr>");

        SB.append("<tr><td align='left'>").append(langBean.getUnsafeValue("queuewatcher.vmUptime")).append(":    </td>");
        // Uptime is printed as raw milliseconds, with no grouping or unit.
        SB.append("<td>"+mxbean.getUptime()+"</td></tr>");

        SB.append("<tr><td align='left'>").append(langBean.getUnsafeValue("queuewatcher.vmVersion")).append(":    </td>");
        SB.append("<td>"+mxbean.getVmVersion()+"</td></tr>");

        SB.append("<tr><td align='left'>").append(langBean.getUnsafeValue("queuewatcher.vmVendor")).append(":    </td>");
        SB.append("<td>"+mxbean.getVmVendor()+"</td></tr>");

        SB.append("</table>");
        SB.append("<hr size='1' />");
        SB.append("<h3>Thread Info:</h3>");

        SB.append("<table border='0' cellspacing='0' cellpadding='0' align='left'>");
        SB.append("<tr><td align='right'>").append(langBean.getUnsafeValue("queuewatcher.liveThreads")).append(":    </td>");
        SB.append("<td>"+tmxb.getThreadCount()+"</td></tr>");

        SB.append("<tr><td align='right'>").append(langBean.getUnsafeValue("queuewatcher.daemonThreads")).append(":    </td>");
        SB.append("<td>"+tmxb.getDaemonThreadCount()+"</td></tr>");
        SB.append("</table>");
        SB.append("<table border='0' cellspacing='0' cellpadding='0' align='center'>");
        SB.append("<tr><td align='left'>").append(langBean.getUnsafeValue("queuewatcher.peak")).append(":    </td>");
        SB.append("<td>"+tmxb.getPeakThreadCount()+"</td></tr>");
        SB.append("<tr><td align='left'>").append(langBean.getUnsafeValue("queuewatcher.totalStarted")).append(":    </td>");
        SB.append("<td>"+decimalFormat1.format(totStartedThreadCount)+"</td></tr>");
        SB.append("</table>");
        SB.append("<hr size='1' />");

        SB.append("<h3>Class Info:</h3>");
        SB.append("<table border='0' cellspacing='0' cellpadding='0' align='left'>");
        SB.append("<tr><td align='right'>").append(langBean.getUnsafeValue("queuewatcher.currentClassesLoaded")).append(":    </td>");
        SB.append("<td>"+decimalFormat1.format(loadedClassCount)+"</td></tr>");

        SB.append("<tr><td align='right'>").append(langBean.getUnsafeValue("queuewatcher.totalClassesLoaded")).append(":    </td>");
        SB.append("<td>"+decimalFormat1.format(totLoadedClassCount)+"</td></tr>");
        SB.append("</table>");
        SB.append("<table border='0' cellspacing='0' cellpadding='0' align='center'>");

        SB.append("<tr><td align='left'>").append(langBean.getUnsafeValue("queuewatcher.totalClassesUnloaded")).append(":    </td>");
        SB.append("<td>"+decimalFormat1.format(totUnloadedClassCount)+"</td></tr>");
        SB.append("<tr><td> </td><td>  </td></tr>");
        SB.append("</table>");
        SB.append("<hr size='1' />");
        SB.append("<h3>").append(langBean.getUnsafeValue("queuewatcher.memInfo")).append(":</h3>");
  

        SB.append("<table botder='0' cellspacing='0' cellpadding='0' align='left'>");
        SB.append("<tr><td align='right'>").append(langBean.getUnsafeValue("queuewatcher.currHeapSize")).append(":    </td>");
        // Bytes are divided by 1000 to scale 2 with rounding mode 4 (half up), and decimalFormat1
        // then rounds to a whole number; e.g. 52,428,800 bytes gives 52428.80, shown as "52 429 "
        // followed by " kbytes".
        SB.append("<td>").append(decimalFormat1.format(usedMemory.divide( mega, 2, 4))).append(" kbytes").append("</td></tr>");

        SB.append("<tr><td align='right'>").append(langBean.getUnsafeValue("queuewatcher.comittedHeapSize")).append(":    </td>");
        SB.append("<td>").append(decimalFormat1.format(comittedMemory.divide( mega, 2, 4))).append(" kbytes").append("</td></tr>");
        SB.append("</table>");

        SB.append("<table botder='0' cellspacing='0' cellpadding='0' align='center'>");

        SB.append("<tr><td align='left'>").append(langBean.getUnsafeValue("queuewatcher.initHeapSize")).append(":    </td>");
        SB.append("<td>").append(decimalFormat1.format(initMemory.divide( mega,2,4))).append(" kbytes").append("</td></tr>");

        SB.append("<tr><td align='right'>").append(langBean.getUnsafeValue("queuewatcher.maxHeap")).append(":    </td>");
        // MemoryUsage reports max as -1 when it is undefined, and -1 divided by 1000 rounds to
        // zero at two decimals.
        SB.append("<td>").append(decimalFormat1.format(maxMemory.divide( mega,2,4))).append(" kbytes").append("</td></tr>");
        SB.append("</table>");
        SB.append("<hr size='1' />");
    	return SB.toString();
    }
    
    
/**
 * Initializes the column headings for the specified pool type.
 * @param pType label of the pool type shown in the first column
 * @return table header output
 */
	public String setUp( String pType) {
		// Builds an eight-column header whose order matches the eight cells of listMem. It leaves
		// the table and font elements open for the rows that follow.
		StringBuffer SB = new StringBuffer();
		SB.append("<table border='0' cellspacing='1' cellpadding='4'>");
        SB.append("<font size='3'>");
        SB.append("<tr></tr>");
        // pType is inserted as given, followed by " (kb)".
        SB.append("<tr><th bgcolor=\"#E0E0E0\">"+pType+" (kb)</th>");
        SB.append("<th bgcolor=\"#E0E0E0\">").append(langBean.getUnsafeValue("queuewatcher.init")).append("</th>");
        SB.append("<th bgcolor=\"#E0E0E0\">").append(langBean.getUnsafeValue("queuewatcher.Used")).append("</th>");
        SB.append("<th bgcolor=\"#E0E0E0\">").append(langBean.getUnsafeValue("queuewatcher.comitted")).append("</th>");
        SB.append("<th bgcolor=\"#E0E0E0\">").append(langBean.getUnsafeValue("queuewatcher.max")).append("</th>");
        SB.append("<th bgcolor=\"#E0E0E0\">Mngr1</th>");
        SB.append("<th bgcolor=\"#E0E0E0\">Mngr2</th>");
        // This column is filled by listMem with used memory as a percentage of committed memory.
        SB.append("<th bgcolor=\"#E0E0E0\">% ").append(langBean.getUnsafeValue("queuewatcher.Used")).append("</th>");
        SB.append("</tr>");
        return SB.toString();
	}
	
	/**
	 * Formats one memory row from boxed byte counts. A null count throws NullPointerException at
	 * toString, and each count is shown in thousands with the first two memory manager names.
	 */
	public String listMem(
			String pName
			,Long init
			,Long inUse
			,Long comitted
			,Long max
			,String [] mmgrs
	)
	{

    	StringBuffer SB = new StringBuffer();
    	// Both shared formats are cloned so that concurrent calls never format with the same
    	// DecimalFormat instance.
    	DecimalFormat decimalFormat = (DecimalFormat) BuildQWOutput.decimalFormat.clone();
    	DecimalFormat decimalFormat1 = (DecimalFormat) BuildQWOutput.decimalFormat1.clone();
    	BigDecimal big_init = new BigDecimal(init.toString());
    	BigDecimal big_inUse = new BigDecimal(inUse.toString());
    	BigDecimal big_comitted = new BigDecimal(comitted.toString());
    	BigDecimal big_max = new BigDecimal(max.toString());
    	String [] mgrs = new String[2];
    	// Only the first two manager names are shown. An empty array gives "none" twice, a single
    	// name gives "none" in the second cell, and any names beyond two are dropped.
    	int sz = mmgrs.length;
    	mgrs[0] = (sz == 0 ? "none" : mmgrs[0]);
    	mgrs[1] = (sz < 2 ? "none" : mmgrs[1]);

		SB.append("<tr>");
		SB.append("<td align='left' bgcolor=\"#E0E0E0\">"+pName+"</td>");
		// Each amount is divided by 1000 to scale 2 with half-up rounding, and decimalFormat1 then
		// prints it as whole thousands.
		SB.append("<td align='right' bgcolor=\"#FFFFFF\">"+decimalFormat1.format(big_init.divide( mega, 2, 4))+"</td>");
		SB.append("<td align='right' bgcolor=\"#FFFFFF\">"+decimalFormat1.format(big_inUse.divide( mega, 2, 4))+"</td>");
		SB.append("<td align='right' bgcolor=\"#FFFFFF\">"+decimalFormat1.format(big_comitted.divide( mega, 2, 4))+"</td>");
		SB.append("<td align='right' bgcolor=\"#FFFFFF\">"+decimalFormat1.format(big_max.divide( mega, 2, 4))+"</td>");

		SB.append("<td align='left' bgcolor=\"#FFFFFF\">"+mgrs[0]+"</td>");
		SB.append("<td align='left' bgcolor=\"#FFFFFF\">"+mgrs[1]+"</td>");
		
		if (comitted.longValue() != 0) { // avoid dividing by zero    	
		    // inUse is multiplied by 100 before dividing by committed to scale 2 with half-up
		    // rounding, e.g. 30,000,000 used of 40,000,000 committed gives 75.00, printed as
		    // "75.00%".
		    SB.append("<td bgcolor=\"#FFFFFF\">"+decimalFormat.format(big_inUse.multiply(hundred).divide(big_comitted,2,4))+"%</td>");
		} else {
		    SB.append("<td bgcolor=\"#FFFFFF\">"+"0.00%"+"</td>");
		}        	

		SB.append("</tr>");
		return SB.toString();
	}

	/**
	 * Unpacks a MemoryUsage into boxed values for listMem. With a pool, the row label and manager
	 * names come from the pool and pname is ignored; with a null pool, pname labels the row.
	 */
	public String displayPools(
			 MemoryPoolMXBean pool,
			 MemoryUsage memUsage,
			 String pname
	)
	{
		// gather all information
		String [] mmgrs = new String[2];
		String p_name;
		if (pool != null) {
			p_name = pool.getName();
		} else {
			p_name = pname;
		}
		

		long lo_init = memUsage.getInit();
		long lo_inuse = memUsage.getUsed();
		long lo_comitted = memUsage.getCommitted();
		long lo_max = memUsage.getMax();
		Long l_init = lo_init;
		Long l_inuse = lo_inuse;
		Long l_comitted = lo_comitted;
		Long l_max = lo_max;
		if (pool != null) {
			// The pool may report any number of manager names; listMem copes with zero, one or
			// more than two.
			mmgrs = pool.getMemoryManagerNames();
		} else {
			// Two empty strings give listMem an array of length 2, so a totals row shows blank
			// manager cells rather than "none".
			mmgrs[0] = "";
			mmgrs[1] = "";
		}
		return listMem(p_name,l_init,l_inuse,l_comitted,l_max,mmgrs);
	}

	/**
	 * Emits a two-cell row whose first cell uses the header grey. It lets listMDetails put
	 * labelled single values into the eight-column pool tables.
	 */
	public String insertPair(String name, String value, String colr , boolean convert)
	{
    	StringBuffer SB = new StringBuffer();
    	BigDecimal value1 = null;
    	DecimalFormat decimalFormat1 = (DecimalFormat) BuildQWOutput.decimalFormat1.clone();
    	// When convert is set, value must be decimal number text, or the BigDecimal constructor
    	// throws NumberFormatException; the number is then shown in thousands, as in listMem.
    	if (convert) {
    		value1 = new BigDecimal(value);
    	}
		SB.append("<tr><td align='left' bgcolor=\"#E0E0E0\">"+name+"</td>");
		if (convert) {
    		// colr is inserted unquoted, so it must already contain its quotes, as headerColor and
    		// cellColor do.
    		SB.append("<td align='right' bgcolor="+colr+">"+decimalFormat1.format(value1.divide( mega, 2, 4))+"</td>");	
		} else {
    		// Without conversion, the value is printed exactly as passed, left-aligned.
    		SB.append("<td align='left' bgcolor="+colr+">"+value+"</td>");			
		}
		SB.append("</tr>");
		return SB.toString();

	}
/**
 * List details of memory pools in use.
 * @return String output of the memory pool tables
 */
	public String listMDetails() {
		 // SB is empty when copied, so SB1 starts empty and collects all output.
		 StringBuffer SB = new StringBuffer();
		 List<MemoryPoolMXBean> mb = ManagementFactory.getMemoryPoolMXBeans();
		 MemoryMXBean mxb = ManagementFactory.getMemoryMXBean();
		 MemoryPoolMXBean tmp_mxb;
		 MemoryUsage musage;
		 MemoryUsage hMU = mxb.getHeapMemoryUsage();

		 StringBuffer SB1 = new StringBuffer();
		 SB1.append(SB.toString());

		 // Four tables are built in order: total non-heap, total heap with the garbage-collector
		 // rows, current usage per heap pool and peak usage per heap pool; each is closed with
		 // </font></table> and a rule.
		 MemoryUsage nhMU = mxb.getNonHeapMemoryUsage();
		 SB1.append(setUp(langBean.getUnsafeValue("queuewatcher.totalNoneHeap")));
		 // Passing a null pool makes the row label come from pname and leaves the manager cells
		 // blank.
		 SB1.append(displayPools(null,nhMU,"None Heap"));
		 SB1.append("</font></table>");
		 SB1.append("<hr size='1' />");
		 SB1.append(setUp(langBean.getUnsafeValue("queuewatcher.totalHeap")));
		 SB1.append(displayPools(null,hMU,"Heap"));
		 
         // Each collector adds three two-cell rows to the heap table: its name on grey, its
         // collection count and its accumulated collection time in milliseconds; the count and
         // time are -1 when the collector does not define them.
         List<GarbageCollectorMXBean> gcMXB = ManagementFactory.getGarbageCollectorMXBeans();
         Iterator<GarbageCollectorMXBean> e = gcMXB.iterator();
         while (e.hasNext()) {
         	GarbageCollectorMXBean gcn = e.next();
         	SB1.append(insertPair("Collector", gcn.getName(), headerColor, false));
         	SB1.append(insertPair("Count", String.valueOf(gcn.getCollectionCount()), cellColor, false));
         	SB1.append(insertPair("Time",String.valueOf(gcn.getCollectionTime()), cellColor, false));
         }
		 SB1.append("</font></table>");
		 SB1.append("<hr size='1' />");
		 SB1.append(setUp(langBean.getUnsafeValue("queuewatcher.generationNow")));
		 // Lists every heap memory pool the JVM reports; non-heap pools are skipped.
		 for (int i = 0; i < mb.size(); i++)
		 {
			 tmp_mxb = mb.get(i);
			 if (tmp_mxb.getType() != MemoryType.HEAP) continue;
			 musage = tmp_mxb.getUsage();
			 SB1.append(displayPools(tmp_mxb,musage,null));
		 }
 
		 SB1.append("</font></table>");
		 SB1.append("<hr size='1' />");

		 SB1.append(setUp(langBean.getUnsafeValue("queuewatcher.generationPeak")));

		 // Same heap pools as above, this time showing peak usage since the pool's last
		 // reset.
		 for (int i = 0; i < mb.size(); i++)
		 {
			 tmp_mxb = mb.get(i);
			 if (tmp_mxb.getType() != MemoryType.HEAP) continue;
			 musage = tmp_mxb.getPeakUsage();
			 SB1.append(displayPools(tmp_mxb,musage,null));
		 }
		 SB1.append("</font></table>");
		 SB1.append("<hr size='1' />");
		 return SB1.toString();
	}     
/**
 * Provides String output for the memory information for the system.
 * @return String
 */
     public String listMemory() {
         // Builds a small table of Runtime figures with GB, KB and % columns, plus the processor
         // count.
         StringBuffer SB = new StringBuffer();
         Runtime myRuntime = Runtime.getRuntime();
         DecimalFormat decimalFormat = (DecimalFormat) BuildQWOutput.decimalFormat.clone();
         DecimalFormat decimalFormat1 = (DecimalFormat) BuildQWOutput.decimalFormat1.clone();
         // The values are built from decimal strings so that BigDecimal division is exact up to
         // the chosen scale.
         BigDecimal freemem = new BigDecimal(Long.toString(myRuntime.freeMemory()));
         BigDecimal totmem = new BigDecimal(Long.toString(myRuntime.totalMemory()));
         SB.append("<table border=\"0\" cellspacing=\"1\" cellpadding=\"4\">");
         SB.append("<font size=\"3\">");
      	
         SB.append("<tr>");
         SB.append("<th bgcolor=\"#E0E0E0\"> </th>");
         SB.append("<th bgcolor=\"#E0E0E0\">GB</th>");
         SB.append("<th bgcolor=\"#E0E0E0\">KB</th>");
         SB.append("<th bgcolor=\"#E0E0E0\">%</th>");
         SB.append("</tr>");

         SB.append("<tr>");
         SB.append("<th bgcolor=\"#E0E0E0\">").append(langBean.getUnsafeValue("queuewatcher.totalMem")).append("</th>");
         // The same byte count appears twice: divided by 10^9 to two decimals for GB, and by 1000
         // for KB; e.g. 2,000,000,000 bytes shows as "2.00" and "2 000 000 ".
         SB.append("<td align='right' bgcolor=\"#FFFFFF\">"+decimalFormat.format(totmem.divide( giga, 2, 4))+"</td>");
         SB.append("<td align='right' bgcolor=\"#FFFFFF\">"+decimalFormat1.format(totmem.divide( mega, 2, 4))+"</td>");
         SB.append("</tr>");

         SB.append("<tr>");   	
         SB.append("<th bgcolor=\"#E0E0E0\">").append(langBean.getUnsafeValue("queuewatcher.freeMem")).append("</th>");
         SB.append("<td align=\"right\" bgcolor=\"#FFFFFF\">"+decimalFormat.format(freemem.divide( giga, 2, 4))+"</td>");
         SB.append("<td align=\"right\" bgcolor=\"#FFFFFF\">"+decimalFormat1.format(freemem.divide( mega, 2, 4))+"</td>");
         // The free share of total memory is computed as free times 100 over total at scale 2,
         // e.g. 500,000,000 free of 2,000,000,000 gives "25.00%". Only this row fills the %
         // column.
         SB.append("<th bgcolor=\"#FFFFFF\">"+decimalFormat.format(freemem.multiply(hundred).divide(totmem,2,4))+"%</th>");
         SB.append("</tr>");

         SB.append("<tr>");
         SB.append("<th bgcolor=\"#E0E0E0\">").append(langBean.getUnsafeValue("queuewatcher.processors")).append("</th>");
         // The processor count sits in the GB column position and carries no unit.
         SB.append("<td align=\"right\" bgcolor=\"#FFFFFF\">"+myRuntime.availableProcessors()+"</td>");
         SB.append("</tr>");

         SB.append("</font>");
         SB.append("</table>");
         return SB.toString();
     }

}
