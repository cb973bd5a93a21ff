/*
 * Builds the queue and cache sections of an operations dashboard for one application server, as
 * HTML fragments and as JViews IlvChart objects. When the "ui" property displayGraphics is "true",
 * each HTML method writes an img tag whose src is QDashBoard with an imgType and the appServer.
 * Otherwise it renders the same statistics as a striped HTML table or as text lines. The chart
 * methods read the same BaseUIGlobals statistics again on each call and build bar or pie charts
 * from them. Every method takes its label text from the inherited langbean and colors from the
 * static style arrays. Chart methods catch and log any exception and return what they built, which
 * is null if the failure comes before the chart is created.
 */
package com.obbenor.woodstock.ui.jspbean;

import com.obbenor.woodstock.adminui.jspbean.OpsBean;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.queue.wfContextCache;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetProperty;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;
import ilog.views.chart.graphic.IlvDefaultDataRenderingHint;
import ilog.views.chart.renderer.IlvBarChartRenderer;
import ilog.views.chart.renderer.IlvPieChartRenderer;
import ilog.views.chart.renderer.IlvSingleBarRenderer;
import ilog.views.util.IlvProductUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Uses makeImage, addHSpace, addVSpace, addTblSpacer and langbean from OpsBean. It declares no
 * instance fields of its own, so each call works only from the statistics it fetches for the given
 * appServer.
 */
public class QDashBoardBean extends OpsBean
{
	/**
	 * Width and height pairs for each kind of dashboard image. The cache pair, 230 by 149, matches
	 * the width and height attributes that getCacheUsage writes into its img tags.
	 */
	public static final int CACHE_DATA_SIZE_IMG_HEIGHT = 200;
	public static final int CACHE_DATA_SIZE_IMG_WIDTH = 474;
	public static final int CACHE_STATS_IMG_HEIGHT = 149;
	public static final int CACHE_STATS_IMG_WIDTH = 474;
	public static final int Q_DEPTH_IMG_HEIGHT = 149;
	public static final int Q_DEPTH_IMG_WIDTH = 474;
	public static final int Q_TIMING_IMG_HEIGHT = 149;
	public static final int Q_TIMING_IMG_WIDTH = 474;
	
	public static final int Q_CACHE_IMG_HEIGHT = 149;
	public static final int Q_CACHE_IMG_WIDTH = 230;
	/**
	 * Shared fonts for chart labels and axis titles. BOLD_FONT is the usual data label font, and
	 * PLAIN_FONT is used for x-axis titles.
	 */
	private static final Font BOLD_FONT = new Font("Dialog", Font.BOLD, 12);
	private static final Font PLAIN_FONT = new Font("Dialog", Font.PLAIN, 12);
	
	/**
	 * Nine bar colors indexed by bar position. setRenderinHintsOnBars applies entries 0 to 8, and
	 * getCacheStatsChart applies entries 0 to 2 to its soft, memory and disk bars.
	 */
	public static final IlvStyle[] iStyles = {
	new IlvStyle(new Color(126, 44, 163)),
	new IlvStyle(Color.blue),
	new IlvStyle(Color.yellow),
	new IlvStyle(Color.green),
	new IlvStyle(Color.orange),
	new IlvStyle(Color.cyan),
	new IlvStyle(Color.magenta),
	new IlvStyle(new Color(163, 131, 33)), 
	new IlvStyle(new Color(44, 92, 63))
	};

	/**
	 * Ten colors indexed by histogram bucket in getCacheDataSizeChart, which reads iStyles2[k] for
	 * bucket k. A histogram with more than ten buckets therefore throws inside that chart's try
	 * block.
	 */
	public static final IlvStyle[] iStyles2 = {
		new IlvStyle(new Color(255, 128, 64)),
		new IlvStyle(new Color(168, 0, 168)),
		new IlvStyle(new Color(128, 128, 64)),
		new IlvStyle(new Color(128, 128, 255)),
		new IlvStyle(new Color(255, 0, 128)),
		new IlvStyle(new Color(255, 196, 136)),
		new IlvStyle(new Color(55, 234, 167)),
		new IlvStyle(new Color(182, 182, 107)), 
		new IlvStyle(new Color(251, 191, 192)),
		new IlvStyle(new Color(158, 207, 207))
		};
	
	
	/**
	 * Passes the language bean to the base class through setLang. All label lookups below go
	 * through the inherited langbean, so this runs before any other method.
	 */
	public void init(LangBean langbean)
		{
			setLang(langbean);
		}
	
	
	/**
	 * Returns one table row with a link that opens the queue dashboard window for a server,
	 * followed by a short description. It returns an empty string when the aserver parameter
	 * contains "ac" in any letter case.
	 */
	public String qUsage (HttpServletRequest request) 
	{
		
		String displayNode = request.getParameter("aserver");
		// The check lowercases the parameter first. For example, "NodeAC1" and "ac2" both match
		// and produce an empty string, while a missing parameter falls through to the default
		// server below.
		if (displayNode != null && displayNode.toLowerCase().indexOf("ac") > -1)
		{
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		String appSrvrName = request.getParameter("aserver");
		if (appSrvrName == null)
		{
			// With no aserver parameter, the link targets the server named by the EngineServername
			// property.
			appSrvrName = Manager.getProperty("EngineServername");
		}
		// The server name goes through processHTMLDisplayValue before it is placed both in the URL
		// and in the second argument of qDashBoardWin.
		appSrvrName = BaseUIGlobals.processHTMLDisplayValue(appSrvrName);
		
		sb.append("<tr>\n");
		sb.append("<td width='8' noWrap height=\"17\"> "); 
		makeImage(sb,	"images.spacer",	"8",	"2",null);
		sb.append("</td>\n");
		sb.append("<td valign='top' align='left' noWrap height=\"17\">"); 
		
		
		sb.append("<a class='opsLink' ");
		sb.append(" title=\"");
		sb.append(langbean.getValue("label.BPQUsageDetails"));
		sb.append("\"");
		// The javascript link passes SystemOps a next page, a stamp from langbean.uniqueKey() and
		// the appServer. The same name is given again as the second argument to qDashBoardWin.
		sb.append(" href=\"javascript:qDashBoardWin('./SystemOps?next=page.qdashboard&stamp=");
		sb.append(langbean.uniqueKey());
		sb.append("&appServer=" + appSrvrName);
		sb.append("','"+ appSrvrName + "')\">[ "); 
		sb.append(langbean.getValue("Label.BPQUsage"));
		sb.append(" ]</a>");
	
		sb.append(" - <span class='opsSmallText'>");
		sb.append(langbean.getValue("Label.Troubleshooter.QUsageDesc"));
		sb.append("</span>");
	
		sb.append("</td>\n");
		sb.append("</tr>\n");
		return sb.toString();
	}
	
	
	
	/**
	 * Produces the queue timing section. In graphics mode it emits two img tags, for the
	 * qWaitTimes and qExeTimes image types. Otherwise it builds a table with one row per queue
	 * showing depth, average wait time and average execution time. When the depth array is null,
	 * the table branch appends nothing and the result is an empty string.
	 */
	public String getQTimingStats(String appServer)
	{
		StringBuffer sb = new StringBuffer();
 		Properties props = Manager.getProperties("ui");
 		
		String displayGraphics = props.getProperty("displayGraphics");
		// Only the exact text "true", ignoring case, selects images. A missing property or any
		// other value falls through to the HTML table.
		if ( (displayGraphics != null) && displayGraphics.equalsIgnoreCase("true"))
		{
			sb.append("<tr><td valign='top' align='left'>");
			sb.append("<img src='QDashBoard?imgType=qWaitTimes&appServer="  +
					BaseUIGlobals.processHTMLDisplayValue(appServer) + "'"+
			" "+
			" alt=\"" + langbean.getValue( "Label.AvgQWaitTimes" )+ "\""+
			" border=0>");
			sb.append("</td></tr>");
			sb.append("<tr><td valign='top' align='left'>");
			sb.append("<img src='QDashBoard?imgType=qExeTimes&appServer="  +
					BaseUIGlobals.processHTMLDisplayValue(appServer) + "'"+
			" "+
			" alt=\"" + langbean.getValue( "Label.AvgQExeTimes" )+ "\""+
			" border=0>");
			sb.append("</td><tr>");
		}
		else
		{	 
		    // The depth array drives the row count. The exec and wait arrays are read later and
		    // may be shorter than it or null.
		    int DepthArray[] = BaseUIGlobals.getAllQueueDepths(appServer);
		    String className = "whiteStripe";
		    // Twelve is the column count handed to addHSpace for the full-width horizontal spacer
		    // rows. It covers the four data columns plus the vertical spacer cells that addVSpace
		    // places around them.
		    String numColsStr = "12";
		  	if (DepthArray != null)
		  	{
				sb.append("<tr><td valign='top' align='left'>");
				sb.append("<table>");
				sb.append("<tr>");
				sb.append("<td height=7 colspan=3>");
				makeImage(sb,	"images.spacer",	"1",	"7",null);
				sb.append("</td>\n</tr>\n");
				sb.append("<tr>\n<td colspan=3 height='1'>");
				makeImage(sb,	"images.spacer",	null,	"1",null);
				sb.append("</td>\n</tr>\n");
				sb.append("<tr><td>&nbsp;</td>\n");
				sb.append("<td valign='top'>\n");
				sb.append("<table border=0 cellpadding=0 cellspacing=0 valign='top' width=385>\n");
				
				addHSpace(sb,numColsStr);	    
				
			    sb.append("<tr> ");
			    addVSpace(sb, "tblBorder", "1", "1");
				sb.append("<td width=50 align='center' class=opsTblHdr>");
			    sb.append(langbean.getValue("Label.QPriority"));
			    sb.append("&nbsp;</td>");
			    addVSpace(sb, "opsTblHdr", "1", "1");
				addVSpace(sb, "opsTblHdr", "2", "1");
				
				sb.append("<td width=100 class='opsTblHdr' align='left'>&nbsp;");
				sb.append(langbean.getValue("Label.Depth"));		
		   	 	sb.append("</td>");
		   	 	addVSpace(sb, "opsTblHdr", "1", "1");
				addVSpace(sb, "opsTblHdr", "2", "1");
	    
				
				sb.append("<td width=100 class='opsTblHdr' align='left' >");
				sb.append(langbean.getValue("Label.AvgWaitTimeMS"));
				sb.append("</td>");
				addVSpace(sb, "opsTblHdr", "1", "1");
				addVSpace(sb, "opsTblHdr", "2", "1");
				
				sb.append("<td width=100 class='opsTblHdr' align='left' >");
				sb.append(langbean.getValue("Label.AvgExeTimeMS"));
				sb.append("</td>");
				
				addVSpace(sb,"tblBorder","1", "1");			        	
					
				
				sb.append("</tr>\n");

				
				addHSpace(sb,numColsStr);
				sb.append("<tr>");
				addVSpace(sb,"tblBorder","1", "1");
				// The separator cell spans ten columns, and together with the two tblBorder cells
				// on either side it fills the twelve columns of the table.
				sb.append("<td class='bodyspacer' colspan=10 height='1'>");
				makeImage(sb,	"images.spacer",	null,	"1",null);
				sb.append("</td>");
				addVSpace(sb,"tblBorder","1", "1");
				sb.append("</tr>");
				addHSpace(sb,numColsStr);
				
				// className is set to editSelection before the loop so that the toggle at the top
				// of each row starts from a known value.
				className = "editSelection";
				addTblSpacer(sb, new String[]  {"1", "2", "2", "2"}, "tblBorder", className, "1");
		        
				// Both statistics arrays are indexed by queue number, the same as DepthArray.
				long[] ExeArray = BaseUIGlobals.getExecStatistics(appServer);
		        long[] WaitArray = BaseUIGlobals.getWaitStatistics(appServer);
				// queue 0 is not listed
				for (int j=1;j<DepthArray.length;j++)
		    	{		
		            String qNum=null, depth = null, exeTime =null, waitTime=null;
		            qNum = Integer.toString(j);
		           	depth = Integer.toString(DepthArray[j]);
		           	// If an array is null or has no entry at j, the value stays null.
		           	// StringBuffer.append then writes the literal text null into that cell.
		           	if(ExeArray!=null && ExeArray.length >j)
		           		exeTime = Long.toString(ExeArray[j]);
		           	if(WaitArray!=null && WaitArray.length >j)
		           		waitTime = Long.toString(WaitArray[j]);
		           	
		    	
		    		// Because j starts at 1, this test is always true, and the class toggles on
		    		// every row. With editSelection set beforehand, queue 1 is grayEditSelection,
		    		// queue 2 is editSelection, queue 3 is grayEditSelection, and so on.
		    		if (j> 0) {
		    			if ( className.equals("editSelection"))  {
		    				className="grayEditSelection";
		    			} else {
		    				className="editSelection";
		    			}	 		    			
		    		}
		    		sb.append("<tr>");
		    		// The bare addVSpace calls bracket each data cell, while the sized calls add a
		    		// padding cell of the row's class before the value. This keeps every row at
		    		// the same twelve-column layout as the header.
		    		addVSpace(sb);
					sb.append("<td width=60 class='");
					sb.append(className);
					sb.append("' "); 
					sb.append("align=left>");
		          	sb.append(qNum);
				   	sb.append("&nbsp;</td>\n");
				  	addVSpace(sb);
				  	
				  	addVSpace(sb, className, "2", "1");				  	
					sb.append("<td class='");
					sb.append(className);
					sb.append("'>");
					sb.append(depth);
					sb.append("&nbsp;</td>\n");	
				   	addVSpace(sb);

				   	addVSpace(sb, className, "2", "1");
				   	sb.append("<td align=left class='");
					sb.append(className);
					sb.append("' >");
					sb.append(waitTime);
					sb.append("&nbsp;</td>\n");
		
					addVSpace(sb);
					addVSpace(sb, className, "2", "1");
					sb.append("<td align=left class='");
					sb.append(className);
					sb.append("' >");
					sb.append(exeTime);
					sb.append("&nbsp;</td>\n");
		
					addVSpace(sb);
		
		    		sb.append("</tr>\n");
		    	}
		
		    	addHSpace(sb,numColsStr);
		    	sb.append("</table>\n");
		    	sb.append("</td>\n</tr>\n");
				sb.append("</table>");
				sb.append("</td><tr>");
		  	}
		 }
		return sb.toString();
	}
	/**
	 * Builds a single-series bar chart of average wait time per queue, skipping queue 0. Any
	 * exception, including a null or empty statistics array, is logged and makes the method return
	 * null, because the chart is only assigned after the data is built.
	 */
	public IlvChart getQWaitChart(String appServer)
	{
		BaseUIGlobals.out.logDebug("[QDashBoard:getQWaitChart] START");
		// Registers the JViews Charts deployment license before any chart object is created. Each
		// chart method in this bean does the same before calling new IlvChart.
		IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
		IlvChart chart = null;
		try
		{
			long WaitArray[] = BaseUIGlobals.getWaitStatistics(appServer);
			// The arrays are one shorter than the statistics because index 0 is dropped. For
			// example, WaitArray {5, 10, 20} gives yValues {10, 20} with labels Q1 and Q2,
			// assuming Label.Q resolves to "Q". An empty array makes the size -1 and throws, which
			// lands in the catch.
			double[] yValues = new double[WaitArray.length-1];
			String[] labels = new String[WaitArray.length-1];
			int qnum = 0;
			for (int i=0;i<WaitArray.length-1;i++)
			{
				qnum ++;
				yValues[i]=(WaitArray[qnum]);
				labels[i] = langbean.getValue("Label.Q") +Integer.toString(qnum);
			}
			// Builds one data set from the single row of yValues. It is named by the one series
			// name and labelled per point with the queue labels, and -1 means no row is used as x
			// values.
			IlvDataSource dataSource = 
				new IlvDefaultDataSource(new double[][] { yValues }, -1, new String[]{langbean.getValue( "Label.AvgWaitTime" )}, labels);
			
			chart = new IlvChart();
			chart.setAntiAliasing(true);
			IlvStyle style1 = new IlvStyle(Color.blue);
	        // Insets take top, left, bottom and right in that order. The left side is the widest,
	        // facing the y scale that carries the rotated title.
	        Insets inst = new Insets(20, 72, 36, 12);
	        
			chart.getChartArea().setMargins(inst);
			
			IlvSingleBarRenderer barRenderer = new IlvSingleBarRenderer();
			IlvLabelRenderer labelRenderer = new IlvLabelRenderer(
					   new Color(255, 240, 245), Color.black);
					Border br2 = new LineBorder(Color.black);
					labelRenderer.setBorder(br2);
					labelRenderer.setFont(BOLD_FONT);
			IlvDataLabelAnnotation dataAnnotation = new IlvDataLabelAnnotation(
					   labelRenderer);
			
			chart.addRenderer(barRenderer, dataSource.getDataSet(0));
			// Gives bars 0 to 8 their iStyles colors. This has to follow addRenderer, because the
			// hints refer to the data set the renderer was just attached to.
			this.setRenderinHintsOnBars(barRenderer, dataSource.getDataSet(0));
			barRenderer.setWidthPercent(40);
			barRenderer.setDataLabeling(2);
			barRenderer.setDataLabelLayout(2);
			// Attaches the label annotation to the data set so that each bar shows its value in
			// the bordered, bold label renderer built above.
			barRenderer.setAnnotation(dataSource.getDataSet(0), dataAnnotation);
			barRenderer.setUseCategorySpacingAtBorders(true);
			
			// Pins the y axis minimum at zero so that bar heights are read from zero whatever the
			// smallest value is.
			chart.getYAxis(0).setDataMin(0.0);
			chart.getYScale(0).setTitleRotation(270.0);
			chart.getYScale(0).setTitle(langbean.getValue("Label.WaitTimeMS"));
			chart.getYScale(0).setForeground(Color.black);
			chart.getYScale(0).setLabelColor(Color.black);
	  		chart.getYScale(0).setMinorTickVisible(false);
	  		chart.getYScale(0).setMajorTickSize(3);
			
			chart.getXScale().setCategory(dataSource.getDataSet(0), true);
			chart.getXScale().setMajorTickVisible(false);
			chart.getXScale().setLabelFont(BOLD_FONT);
			chart.getXScale().setForeground(Color.black);
			chart.getXScale().setLabelColor(Color.black);
			chart.getXScale().setTitle(langbean.getValue("Label.Queues"));
			chart.getXScale().setTitleFont(PLAIN_FONT);
			// This later setLabelFont call replaces the BOLD_FONT set above, so the queue labels
			// end up in SansSerif bold 11.
			chart.getXScale().setLabelFont(new Font("SansSerif", Font.BOLD, 11));
			
			// The header text is the data set name, which is the localized Label.AvgWaitTime
			// passed to the data source.
			chart.setHeaderText(dataSource.getDataSet(0).getName());
			chart.setBackground(new Color(205, 205, 193));
			chart.getHeader().setForeground(Color.black);
			chart.getHeader().setBackground(Color.lightGray);
			chart.setXGridVisible(false);
			chart.setYGridVisible(false);
			chart.setOpaque(true);
		}
		catch(Exception e)
		{
			// Exceptions are logged, not rethrown. The caller receives the chart as far as it got,
			// or null if the failure happened before new IlvChart.
			BaseUIGlobals.out.logException("QDashBoardBean:getQWaitChart()->",e);
		}
		BaseUIGlobals.out.logDebug("[QDashBoard:getQWaitChart] END");
		return chart;
	}
	/**
	 * Identical in layout to getQWaitChart but fed from getExecStatistics. Its series name is
	 * Label.AvgExeTime and its y title is Label.ExeTimeMS. The same rules apply: queue 0 is
	 * skipped, and a null or empty array returns null.
	 */
	public IlvChart getQExeChart(String appServer)
	{
		
		BaseUIGlobals.out.logDebug("[QDashBoard:getQExeChart] START");
		IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
		
		IlvChart chart = null;
		try
		{
			// ExeArray {0, 120, 45} would give two bars, Q1 at 120 and Q2 at 45.
			long ExeArray[] = BaseUIGlobals.getExecStatistics(appServer);
			double[] yValues = new double[ExeArray.length-1];
			String[] labels = new String[ExeArray.length-1];
			int qnum = 0;
			for (int i=0;i<ExeArray.length-1;i++)
			{
				qnum ++;
				yValues[i]=(ExeArray[qnum]);
				labels[i] = langbean.getValue("Label.Q") +Integer.toString(qnum);
			}
			IlvDataSource dataSource = 
				new IlvDefaultDataSource(new double[][] { yValues }, -1, new String[]{langbean.getValue( "Label.AvgExeTime" )}, labels);
	        
			chart = new IlvChart();
			chart.setAntiAliasing(true);
			Insets inst = new Insets(20, 72, 36, 12);
			
			chart.getChartArea().setMargins(inst);
			
			IlvSingleBarRenderer barRenderer = new IlvSingleBarRenderer();
			IlvLabelRenderer labelRenderer = new IlvLabelRenderer(
					   new Color(255, 240, 245), Color.black);
					Border br2 = new LineBorder(Color.black);
					labelRenderer.setBorder(br2);
					labelRenderer.setFont(BOLD_FONT);
			IlvDataLabelAnnotation dataAnnotation = new IlvDataLabelAnnotation(
					   labelRenderer);
			
			chart.addRenderer(barRenderer, dataSource.getDataSet(0));
			
			this.setRenderinHintsOnBars(barRenderer, dataSource.getDataSet(0));
			barRenderer.setWidthPercent(40);
			barRenderer.setDataLabeling(2);
			barRenderer.setDataLabelLayout(2);
			barRenderer.setAnnotation(dataSource.getDataSet(0), dataAnnotation);
			barRenderer.setUseCategorySpacingAtBorders(true);
			
			chart.getYAxis(0).setDataMin(0.0);
			chart.getYScale(0).setTitleRotation(270.0);
			chart.getYScale(0).setTitle(langbean.getValue("Label.ExeTimeMS"));
			chart.getYScale(0).setForeground(Color.black);
			chart.getYScale(0).setLabelColor(Color.black);
	  		chart.getYScale(0).setMinorTickVisible(false);
	  		chart.getYScale(0).setMajorTickSize(3);
			
			chart.getXScale().setCategory(dataSource.getDataSet(0), true);
			chart.getXScale().setMajorTickVisible(false);
			chart.getXScale().setLabelFont(BOLD_FONT);
			chart.getXScale().setForeground(Color.black);
			chart.getXScale().setLabelColor(Color.black);
			chart.getXScale().setTitle(langbean.getValue("Label.Queues"));
			chart.getXScale().setTitleFont(PLAIN_FONT);
			chart.getXScale().setLabelFont(new Font("SansSerif", Font.BOLD, 11));
			
			chart.setHeaderText(dataSource.getDataSet(0).getName());
			chart.setBackground(new Color(205, 205, 193));
			chart.getHeader().setForeground(Color.black);
			chart.getHeader().setBackground(Color.lightGray);
			chart.setXGridVisible(false);
			chart.setYGridVisible(false);
			chart.setOpaque(true);
		}
		catch(Exception e)
		{
			BaseUIGlobals.out.logException("QDashBoardBean:getQExeChart()->",e);
		}
		BaseUIGlobals.out.logDebug("[QDashBoard:getQExeChart] END");
		return chart;
	}
	
	
	/**
	 * Produces the cache usage section. In graphics mode it writes the memory image, the soft
	 * reference image or a not-enabled note, and a disk-used line in KB. Otherwise it writes two
	 * text rows giving memory and disk usage as a percentage with used and available KB. Nothing
	 * here catches exceptions, so a null statistics map or an unparsable number propagates to the
	 * caller.
	 */
	public String getCacheUsage(String appServer)
	{
		StringBuffer sb = new StringBuffer();
		Properties props = Manager.getProperties("ui");
		String displayGraphics = props.getProperty("displayGraphics");
		if ( (displayGraphics != null) && displayGraphics.equalsIgnoreCase("true"))
		{
			sb.append("<tr><td valign='top' align='left'>");
			sb.append("<img src='QDashBoard?imgType=cacheMemory&appServer="  +
					BaseUIGlobals.processHTMLDisplayValue(appServer) + "'"+
			" "+
			" alt=\"" + langbean.getValue( "Label.MemoryCache" )+ "\""+
			" border=0 ");
			
						
			// These width and height values equal Q_CACHE_IMG_WIDTH and Q_CACHE_IMG_HEIGHT.
			sb.append("width=230 height= 149>&nbsp;");
			
			// The soft reference image is only requested when wfContextCache.useShadowCache is
			// set. Otherwise a cell with the soft reference heading and the not-enabled message
			// takes its place in the same row.
			if ( wfContextCache.useShadowCache ){			
				sb.append("<img src='QDashBoard?imgType=cacheSoftReference&appServer="  +
						BaseUIGlobals.processHTMLDisplayValue(appServer) + "'"+
				" "+
				" alt=\"" + langbean.getValue( "Label.SoftReference" )+ "\""+
				" border=0 ");
				
	
				sb.append("width=230 height= 149>&nbsp;");
			}else{
				sb.append("</td><td valign='top' colspan=1 align='left'>");
				sb.append("<table cellpadding=0 cellspacing=1 border=0>");
				sb.append("<tr><td valign='top' align='center' height=70 style='font-family:SansSerif;color:black;font-size:13px'>");
				sb.append("<b>" + langbean.getValue( "Label.CacheSoftReferenceUsage" )+ "</b>");
				sb.append("</td></tr><tr><td valign='top' align='left' height=90>");
				sb.append( langbean.getValue( "Label.SoftReferenceNotEnabled" ) + "</td></tr></table>");
			}
			
			sb.append("</td></tr><tr><td/><br></tr>");
			
			// Only DISK_USED is read in this branch. If it is missing, the line shows 0 followed
			// by the KB-used label.
			HashMap cacheHM = BaseUIGlobals.getCumulativeCacheStats(appServer);
			long cacheDiskUsedK = 0;
			long cacheDiskUsed = 0;
									
			String diskUsed = (String)cacheHM.get("DISK_USED");
			
			if (diskUsed != null)
			{
				cacheDiskUsed = Long.parseLong(diskUsed);
			}
			// Bytes are converted to KB by integer division, so 5000 bytes shows as 4 and anything
			// under 1024 shows as 0.
			cacheDiskUsedK = cacheDiskUsed/1024;
			
			String usedLabel = Long.toString(cacheDiskUsedK)+ langbean.getValue("Label.KBUsed");
			sb.append("<tr><td valign='top' align='left' style='font-family:SansSerif;color:black;font-size:13px' border=0 nowrap='nowrap' height=20><b>");
			sb.append(langbean.getValue( "Label.CacheDiskUsage" )+ "</b></td></tr>");
			sb.append("<tr><td valign='top' align='left' style='font-family:Verdana;font-size:10px;color:black' border=0 width=150 height=20>");
			sb.append(usedLabel);
			sb.append("</td><tr>");
		}
		else
		{
			// The text branch reads available and used figures for memory and disk from the same
			// cumulative statistics map. Any key that is absent counts as zero.
			HashMap cacheHM = BaseUIGlobals.getCumulativeCacheStats(appServer);
			
			long cacheMemoryFree = 0;
			long cacheMemoryUsed = 0;
			int cacheMemoryFreeK = 0;
			int cacheMemoryUsedK = 0;
			int memoryPercent = 0;
			
			String t = (String)cacheHM.get("IN_MEM_AVAILABLE");
    	
			if (t != null)
			{
				cacheMemoryFree = Long.parseLong(t);
			}
			
			t = (String)cacheHM.get("IN_MEM_USED");
			if (t != null)
			{
				cacheMemoryUsed = Long.parseLong(t);
			}
			
			// KB values are narrowed to int here, unlike the disk figures below, which stay long.
			cacheMemoryFreeK = (int)(cacheMemoryFree/1024);
			cacheMemoryUsedK = (int)(cacheMemoryUsed/1024);
			
			// The percentage divides used KB by available KB and is skipped when available is
			// zero, leaving 0%. For example, 512 KB used and 2048 KB available gives 25.
			if ( cacheMemoryFreeK > 0 )
			{
				// Widening to long before multiplying by 100 keeps used KB times 100 from
				// exceeding the int range for large caches.
				memoryPercent = (int)(((long)cacheMemoryUsedK*100)/cacheMemoryFreeK);
			}
			
			BaseUIGlobals.out.logDebug("[QDashBoard:getQMemoryCacheChart] memoryPercent = " + memoryPercent );		
			sb.append("<tr><td width=546 class='opsText' valign='top' align='left'><span class='opsLabel'>&nbsp;");
			sb.append(langbean.getValue("Label.CacheMemoryUsage"));
			sb.append(": </span>");
			sb.append(Integer.toString(memoryPercent));
			sb.append("% ");
			sb.append("<span class='opsLabel'> "+langbean.getValue("Label.Full")+"</span>");
			sb.append(" (");
			sb.append(Integer.toString(cacheMemoryUsedK));
			sb.append(" / ");
			sb.append(Integer.toString(cacheMemoryFreeK));
			sb.append(" "+langbean.getValue("Label.KB")+" ) ");
			sb.append("</td></tr>\n");          
			
			long cacheDiskFree = 0;
			long cacheDiskUsed = 0;
			
			long cacheDiskFreeK = 0;
			long cacheDiskUsedK = 0;
			
			long diskPercent = 0;
			
			t = (String)cacheHM.get("DISK_AVAILABLE");
			if (t != null)
			{
				cacheDiskFree = Long.parseLong(t);
			}
			
			t = (String)cacheHM.get("DISK_USED");
			if (t != null)
			{
				cacheDiskUsed = Long.parseLong(t);
			}
			   
			// Disk figures follow the same rule in long arithmetic. For example, 10240000 bytes
			// used and 40960000 available become 10000 KB and 40000 KB, which gives 25.
			cacheDiskFreeK = cacheDiskFree/1024;
			cacheDiskUsedK = cacheDiskUsed/1024;
			
			if ( cacheDiskFreeK > 0 )
			{
				diskPercent = (cacheDiskUsedK*100)/cacheDiskFreeK;
			}
	   	
			sb.append("<tr><td width=546 class='opsText' valign='top' align='left'><span class='opsLabel'>&nbsp;");
			sb.append(langbean.getValue("Label.CacheDiskUsage"));
			sb.append(": </span>");
			sb.append(Long.toString(diskPercent));
			sb.append("% ");
			sb.append("<span class='opsLabel'> "+langbean.getValue("Label.Full")+"</span>");
			sb.append(" (");
			sb.append(Long.toString(cacheDiskUsedK));
			sb.append(" / ");
			sb.append(Long.toString(cacheDiskFreeK));
			sb.append(" "+langbean.getValue("Label.KB")+" ) ");		
			sb.append("</td></tr>\n");
		}
	
		return sb.toString();
	}
	

	/**
	 * Builds a two-slice chart of available against used cache memory in KB, each slice labelled
	 * with its amount. The chart is created before the try block, so this method never returns
	 * null, but after a failure it may return a chart with no renderer.
	 */
	public IlvChart getQMemoryCacheChart(String appServer)
	{
		BaseUIGlobals.out.logDebug("[QDashBoard:getQMemoryCacheChart] START");
		
		
		IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
		
		// The license call above comes first, and creating the chart here outside the try means
		// any exception below still leaves a non-null, partly configured chart to return.
		IlvChart chart = new IlvChart();
		
		try
		{
			HashMap cacheHM = BaseUIGlobals.getCumulativeCacheStats(appServer);
			
			long cacheMemoryFree = 0;
			long cacheMemoryUsed = 0;
			int cacheMemoryFreeK = 0;
			int cacheMemoryUsedK = 0;
			
			String t = (String)cacheHM.get("IN_MEM_AVAILABLE");
    	
			if (t != null)
			{
				cacheMemoryFree = Long.parseLong(t);
			}
		   
			t = (String)cacheHM.get("IN_MEM_USED");
			if (t != null)
			{
				cacheMemoryUsed = Long.parseLong(t);
			}
			cacheMemoryFreeK = (int)(cacheMemoryFree/1024);
			cacheMemoryUsedK = (int)(cacheMemoryUsed/1024);
			
			String freeLabel = Long.toString(cacheMemoryFreeK)+ langbean.getValue("Label.KBFree");
			String usedLabel = Long.toString(cacheMemoryUsedK)+ langbean.getValue("Label.KBUsed");
			chart.setType(3);
	    
			IlvDefaultDataSource cacheDataSource = new IlvDefaultDataSource();
			
			IlvDefaultDataSet cacheDataSet = new IlvDefaultDataSet("myDataSet");
			
			// Point 0 is the available amount and point 1 the used amount, and the data labels are
			// given in the same order. For example, 2097152 bytes available shows as 2048 followed
			// by the KB-free label.
			cacheDataSet.addData((double) 0, (double) cacheMemoryFreeK);
			cacheDataSet.addData((double)1, (double)cacheMemoryUsedK);
			cacheDataSet.setDataLabels( new String[]{freeLabel,usedLabel});
			
			cacheDataSource.addDataSet(cacheDataSet);
							
						    
			IlvLabelRenderer labelRenderer = new IlvLabelRenderer(Color.yellow, Color.black);
			labelRenderer.setFont(new Font("SansSerif", Font.BOLD, 12));
			IlvDataLabelAnnotation dataAnnotation = new IlvDataLabelAnnotation(
					 labelRenderer);
				
			IlvPieChartRenderer pcr = new IlvPieChartRenderer();
	    
			// The pie renderer takes the whole data source. The annotation is then bound to the
			// one data set so that both slices show their labels.
			pcr.setDataSource(cacheDataSource);
			pcr.setAnnotation(cacheDataSet, dataAnnotation);
			pcr.setDataLabeling(2);
		
			chart.addRenderer(pcr);
			
			IlvLegend legend = new IlvLegend();
			legend.setAntiAliasingText(true);
			chart.addLegend(legend, "South_Bottom");
			chart.setHeaderText( langbean.getValue( "Label.CacheMemoryUsage" ) );
			chart.getHeader().setFont(new Font("SansSerif", Font.BOLD, 18));
		
			chart.setAntiAliasingText(true);
			chart.setBackground(Color.white);
		}
		catch(Exception e)
		{
			BaseUIGlobals.out.logException("QDashBoardBean.getQMemoryCacheChart()->",e);
		}
		BaseUIGlobals.out.logDebug("[QDashBoard:getQMemoryCacheChart] END");
		return chart;
	}
	
/**
 * Same two-slice layout as the memory chart, fed from SOFT_REF_AVAILABLE and SOFT_REF_USED. Here
 * the chart is created inside the try after the figures are parsed, so a missing map or bad number
 * returns null.
 */
public IlvChart getQSoftReferenceCacheChart(String appServer)
{
	BaseUIGlobals.out.logDebug("[QDashBoard:getQSoftReferenceCacheChart] START");
		
	
	IlvChart chart=null;
	try
	{
		HashMap cacheHM = BaseUIGlobals.getCumulativeCacheStats(appServer);
		
		long softRefFree = 0;
		long softRefUsed = 0;
		int softRefFreeK = 0;
		int softRefUsedK = 0;
	
		String t = (String)cacheHM.get("SOFT_REF_AVAILABLE");
	
		if (t != null)
		{
			softRefFree = Long.parseLong(t);
		}
	   
		t = (String)cacheHM.get("SOFT_REF_USED");
		if (t != null)
		{
			softRefUsed = Long.parseLong(t);
		}
		softRefFreeK = (int)(softRefFree/1024);
		softRefUsedK = (int)(softRefUsed/1024);
		
		String freeLabel = Long.toString(softRefFreeK)+ langbean.getValue("Label.KBFree");
		String usedLabel = Long.toString(softRefUsedK)+ langbean.getValue("Label.KBUsed");
 		
		// The license call sits inside the try but still comes before new IlvChart.
		IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
		chart = new IlvChart();
		chart.setType(3);
	    
		IlvDefaultDataSource cacheDataSource = new IlvDefaultDataSource();
		
		IlvDefaultDataSet cacheDataSet = new IlvDefaultDataSet("myDataSet");
		
		cacheDataSet.addData((double) 0, (double) softRefFreeK);
		cacheDataSet.addData((double)1, (double)softRefUsedK);
		cacheDataSet.setDataLabels( new String[]{freeLabel,usedLabel});
		
		cacheDataSource.addDataSet(cacheDataSet);
						    
		IlvLabelRenderer labelRenderer = new IlvLabelRenderer(Color.yellow, Color.black);
		labelRenderer.setFont(BOLD_FONT);
		IlvDataLabelAnnotation dataAnnotation = new IlvDataLabelAnnotation(
				 labelRenderer);
			
		IlvPieChartRenderer pcr = new IlvPieChartRenderer();
    
		pcr.setDataSource(cacheDataSource);
		pcr.setAnnotation(cacheDataSet, dataAnnotation);
		pcr.setDataLabeling(2);
		
		IlvLegend legend = new IlvLegend();
		legend.setAntiAliasingText(true);
		chart.addLegend(legend, "South_Bottom");
		
		chart.addRenderer(pcr);
	
		chart.setHeaderText( langbean.getValue( "Label.CacheSoftReferenceUsage" ) );
		chart.getHeader().setFont(new Font("SansSerif", Font.BOLD, 18));
	
		chart.setAntiAliasingText(true);
		chart.setBackground(Color.white);
	}
	catch(Exception e)
	{
		BaseUIGlobals.out.logException("QDashBoard:getQSoftReferenceCacheChart()->",e);
	}
	BaseUIGlobals.out.logDebug("[QDashBoard:getQSoftReferenceCacheChart] END");
	return chart;
}



	/**
	 * Two-slice chart of available against used disk cache in KB, in long arithmetic. Unlike the
	 * memory and soft reference charts it sets no background color, and its labels carry a black
	 * line border.
	 */
	public IlvChart getQDiskCacheChart(String appServer)
	{
		BaseUIGlobals.out.logDebug("[QDashBoard:getQDiskCacheChart] START");
		IlvChart chart = null;
		
		
		try
		{
			HashMap cacheHM = BaseUIGlobals.getCumulativeCacheStats(appServer);
			
			long cacheDiskFree = 0;
			long cacheDiskUsed = 0;
			
			long cacheDiskFreeK = 0;
			long cacheDiskUsedK = 0;
			
			String t = (String)cacheHM.get("DISK_AVAILABLE");
			if (t != null)
			{
				cacheDiskFree = Long.parseLong(t);
			}
		   
			t = (String)cacheHM.get("DISK_USED");
			if (t != null)
			{
				cacheDiskUsed = Long.parseLong(t);
			}
			
			cacheDiskFreeK = cacheDiskFree/1024;
			cacheDiskUsedK = cacheDiskUsed/1024;
			
			String freeLabel = Long.toString(cacheDiskFreeK)+ langbean.getValue("Label.KBFree");
			String usedLabel = Long.toString(cacheDiskUsedK)+ langbean.getValue("Label.KBUsed");
			// A failure while reading or parsing the statistics happens before this point, so the
			// method then returns null.
			IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
			chart = new IlvChart();
			chart.setType(3);
				    
			IlvDefaultDataSource cacheDataSource = new IlvDefaultDataSource();
					
			IlvDefaultDataSet cacheDataSet = new IlvDefaultDataSet("myDataSet");
					
			cacheDataSet.addData((double) 0, (double) cacheDiskFreeK);
			cacheDataSet.addData((double)1, (double)cacheDiskUsedK);
			cacheDataSet.setDataLabels( new String[]{freeLabel,usedLabel});
					
			cacheDataSource.addDataSet(cacheDataSet);
				
			IlvLabelRenderer labelRenderer = new IlvLabelRenderer(Color.yellow, Color.black);
			Border br2 = new LineBorder(Color.black);
			labelRenderer.setBorder(br2);
			labelRenderer.setFont(BOLD_FONT);
			IlvDataLabelAnnotation dataAnnotation = new IlvDataLabelAnnotation(
							 labelRenderer);
						
			IlvPieChartRenderer pcr = new IlvPieChartRenderer();
				    
			pcr.setDataSource(cacheDataSource);
			pcr.setAnnotation(cacheDataSet, dataAnnotation);
			pcr.setDataLabeling(2);
			// Sets the data label layout for the pie labels. This is the only pie chart in the
			// bean that sets a layout.
			pcr.setDataLabelLayout(1);
			
			IlvLegend legend = new IlvLegend();
			legend.setAntiAliasingText(true);
			chart.addRenderer(pcr);
			chart.addLegend(legend, "South_Bottom");
						
				
			chart.setHeaderText( langbean.getValue( "Label.CacheDiskUsage" ) );
			chart.getHeader().setFont(new Font("SansSerif", Font.BOLD, 18));
		
			chart.setAntiAliasingText(true);
		}
		catch(Exception e)
		{
			BaseUIGlobals.out.logException("QDashBoard:getQDiskCacheChart()->",e);
		}
		BaseUIGlobals.out.logDebug("[QDashBoard:getQDiskCacheChart] END");
		return chart;
	}

	
		/**
		 * Shows the data size histogram. In graphics mode it writes one img tag for the
		 * cacheDataSize image type. Otherwise it builds a two-column table of KB range and count,
		 * one row per bucket. A null histogram yields an empty string.
		 */
		public String getCacheDataSize(String appServer)
		{
			StringBuffer sb = new StringBuffer();
			Properties props = Manager.getProperties("ui");
			String displayGraphics = props.getProperty("displayGraphics");
			if ( (displayGraphics != null) && displayGraphics.equalsIgnoreCase("true"))
			{
				sb.append("<img src='QDashBoard?imgType=cacheDataSize&appServer=" + 
						BaseUIGlobals.processHTMLDisplayValue(appServer) + "'"+
				" "+
				" alt=\"" + langbean.getValue( "Label.BPDataSize" )+ "\""+
				" border=0>");
			}
			else
			{
				// Buckets are looked up by the keys "0" to size-1. Each value is a map with SIZE,
				// MINSIZE and MAXSIZE entries held as strings.
				NameValuePairs cacheHist = BaseUIGlobals.getCacheHistogram(appServer);
				String className = "whiteStripe";
				String numColsStr = "6";
				int cacheHistSize;
				if (cacheHist != null)
				{
					sb.append("<table>");
					sb.append("<tr>");
					sb.append("<td height=7 colspan=3>");
					makeImage(sb,	"images.spacer",	"1",	"7",null);
					sb.append("</td>\n</tr>\n");
					sb.append("<tr>\n<td colspan=3 height='1'>");
					makeImage(sb,	"images.spacer",	null,	"1",null);
					sb.append("</td>\n</tr>\n");
					sb.append("<tr><td>&nbsp;</td>\n");
					sb.append("<td valign='top'>\n");
					sb.append("<table border=0 cellpadding=0 cellspacing=0 valign='top' width=200>\n");
					addHSpace(sb,numColsStr);
					sb.append("<tr> ");
					addVSpace(sb, "tblBorder", "1", "1");   
					sb.append("<td width=75 align='center' class=opsTblHdr>");
					sb.append(langbean.getValue("Label.DataSizeKB"));
					sb.append("&nbsp;</td>");
					addVSpace(sb, "opsTblHdr", "1", "1");
					addVSpace(sb, "opsTblHdr", "2", "1");
					sb.append("<td width=65 class='opsTblHdr' align='left'>&nbsp;");
					sb.append(langbean.getValue("Label.NumBPs"));
					sb.append("</td>");
					addVSpace(sb, "tblBorder", "1", "1");
					sb.append("</tr>\n");
					addHSpace(sb,numColsStr);
					sb.append("<tr>");
					addVSpace(sb, "tblBorder", "1", "1");
					sb.append("<td class='bodyspacer' colspan=4 height='1'>");
					makeImage(sb,	"images.spacer",	null,	"1",null);
					sb.append("</td>");
					addVSpace(sb, "tblBorder", "1", "1");
					sb.append("</tr>");
					addHSpace(sb,numColsStr);
					className = "editSelection";
					addTblSpacer(sb, new String[]  {"1", "2"}, "tblBorder", className, "1");
					
					// The loop reads each bucket by its position as a string key, so the histogram
					// must hold keys without gaps from "0" up.
					cacheHistSize = cacheHist.size();
					for (int j=0; j < cacheHistSize; j++)
					{
						HashMap cacheHM = (HashMap)cacheHist.getValue(Integer.toString(j));
						String numContexts = (String)cacheHM.get("SIZE");
						String minSize = (String)cacheHM.get("MINSIZE");
						String maxSize = (String)cacheHM.get("MAXSIZE");
							
						// Sizes are bytes turned into whole KB. A bucket with MINSIZE 2048 and
						// MAXSIZE 4095 shows as "2 - 3". A missing MINSIZE or MAXSIZE makes
						// parseInt throw, and nothing here catches it.
						String minSizeKB = Integer.toString(Integer.parseInt(minSize)/1024);
						String maxSizeKB = Integer.toString(Integer.parseInt(maxSize)/1024);						
						String dataSize = minSizeKB+ " - " + maxSizeKB;
							
						// Row 0 keeps the editSelection class set before the loop, and later rows
						// alternate gray and white.
						if ( j > 0 ) 
						{
							if(className.equals("editSelection"))
							{
								className="grayEditSelection";
							}
							else
							{
								className="editSelection";
							}
						}
							
						sb.append("<tr>");
						addVSpace(sb);
						sb.append("<td class='");
						sb.append(className);
						sb.append("' "); 
						sb.append("align=left>");
						sb.append(dataSize);
						sb.append("&nbsp;</td>\n");
						addVSpace(sb);
						addVSpace(sb, className, "2", "1");
						sb.append("<td class='");
					 	sb.append(className);
					 	sb.append("'>");
					 	sb.append(numContexts);
					 	sb.append("&nbsp;</td>\n");
						addVSpace(sb);
						sb.append("</tr>\n");
					}
					addHSpace(sb,numColsStr);
					sb.append("</table>\n");
					sb.append("</td>\n</tr>\n");
					sb.append("</table>");
				}
			}
			return sb.toString();
		}
	
	
	/**
	 * Builds a bar chart of the histogram in which each bucket is its own data set. Each bar
	 * therefore gets its own color and legend entry named by its KB range, while the x-axis labels
	 * are hidden.
	 */
	public IlvChart getCacheDataSizeChart(String appServer)
	{
		BaseUIGlobals.out.logDebug("[QDashBoard:getQDataSizeChart] START");
		
		IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
		IlvDataSource dataSource = null;
		IlvChart chart = null;
		
		
		 try
			{   
				NameValuePairs cacheHist = BaseUIGlobals.getCacheHistogram(appServer);
				
				// A null histogram throws here and is caught below, and the method returns null.
				int cacheHistSize = cacheHist.size();
				IlvDataSet[] dataSet = new IlvDataSet[cacheHistSize];
				
				for (int j=0; j < cacheHistSize; j++)
				{
					HashMap cacheHM = (HashMap)cacheHist.getValue(Integer.toString(j));
					String numContexts = (String)cacheHM.get("SIZE");
					String minSize = (String)cacheHM.get("MINSIZE");
					String maxSize = (String)cacheHM.get("MAXSIZE");  
					String minSizeKB = Integer.toString(Integer.parseInt(minSize)/1024);
					String maxSizeKB = Integer.toString(Integer.parseInt(maxSize)/1024);
					String legendMsg = minSizeKB+ " - " + maxSizeKB;
					
					
					// The data set name is the KB range, so the legend shows "min - max" for each
					// bar. The single point sits at x equal to the bucket index, with the bucket
					// count as its y value.
					dataSet[j] = new IlvDefaultDataSet(legendMsg);
					dataSet[j].addData(j, new Double(Double.parseDouble(numContexts)));
				}
				dataSource = new IlvDefaultDataSource(dataSet);
				
				chart = new IlvChart();
				Insets is = chart.getChartArea().getMargins();
				is.set(20, 72, 20, 15);
				chart.getChartArea().setMargins(is);
				chart.setAntiAliasing(true);
				 
			    IlvLabelRenderer labelRenderer = new IlvLabelRenderer(new Color(255, 240, 245), Color.black);
				Border br2 = new LineBorder(Color.black);
				labelRenderer.setBorder(br2);
				Font f = new Font("Dialogesder", Font.BOLD, 10);
				labelRenderer.setFont(f);
				labelRenderer.setScalingFont(false);
				IlvDataLabelAnnotation dataAnnotation = new IlvDataLabelAnnotation(
						 labelRenderer);
			
				IlvDataSet ds = null;
				IlvBarChartRenderer bcr = new IlvBarChartRenderer();
				bcr.setDataSource(dataSource);
				
				bcr.setDataLabeling(2);
				bcr.setDataLabelLayout(2);
				
						
				// Every data set shares the one label annotation and gets a 40 percent bar width
				// and its own iStyles2 color.
				for (int k=0; k < cacheHistSize; k++)
				{	 
					ds = dataSource.getDataSet(k);
					
					// just so that as the width of the bar increases the colored bars will not 
					// mesh together
					// sets the increment between bars on the x axis
					IlvDataSetProperty.setCategory(ds, new Double(1.3));
	  			
					bcr.setAnnotation(ds, dataAnnotation);
					bcr.getBar(ds).setWidthPercent(40);
					// Bucket k takes color k, so at most ten buckets can be colored before the
					// index goes past the end of iStyles2.
					bcr.getBar(ds).setStyle(iStyles2[k]);
				
					bcr.getBar(ds).setUseCategorySpacingAtBorders(true);
				 					
				} 	// end for loop
	
				chart.addRenderer(bcr);
				IlvLegend legend = new IlvLegend();
				legend.setAntiAliasingText(true);
				chart.addLegend(legend, "East");
				chart.setLegendVisible(true);	 
				
				// legend properties
				legend.setSymbolSize(new Dimension(7,7));
				legend.setFont(new Font("Dialog", Font.PLAIN, 8));
				
				chart.getYAxis(0).setDataMin(0.0);
				chart.getYScale(0).setTitleRotation(270.0);
				chart.getYScale(0).setTitle(langbean.getValue("Label.BPs"));
				chart.getYScale(0).setForeground(Color.black);
				chart.getYScale(0).setLabelColor(Color.black);
		  		chart.getYScale(0).setMinorTickVisible(false);
		  		chart.getYScale(0).setMajorTickSize(3);
				
				// The last visibility calls win, so the x axis ends up with neither labels nor
				// major ticks, and the legend on the East side is the only key to the size ranges.
				chart.getXScale().setCategory(dataSource.getDataSet(0), true);
				chart.getXScale().setMajorTickVisible(true);
				chart.getXScale().setLabelFont(BOLD_FONT);
				
				chart.getXScale().setForeground(Color.black);
				chart.getXScale().setLabelColor(Color.black);
				chart.getXScale().setTitle(langbean.getValue("Label.DataSizeKiloBytes"));
				chart.getXScale().setTitleFont(PLAIN_FONT);
				chart.getXScale().setLabelFont(new Font("SansSerif", Font.BOLD, 11));
				// Hiding the labels leaves the x-axis title Label.DataSizeKiloBytes as the axis's
				// only text.
				chart.getXScale().setLabelVisible(false);				
				chart.getXScale().setMajorTickVisible(false);
								
				chart.setHeaderText(langbean.getValue("Label.BPDataSize"));
				chart.setBackground(new Color(248, 248, 255));
				chart.getHeader().setForeground(Color.black);
				chart.getHeader().setBackground(Color.lightGray);
				chart.setXGridVisible(false);
				chart.setYGridVisible(false);
				chart.setOpaque(true);
			}		   	
				catch(Exception e)
			{
				BaseUIGlobals.out.logException("QDashBoardBean.getQDataSizeChart()->",e);
			}
			
		BaseUIGlobals.out.logDebug("[QDashBoard:getQDataSizeChart] END");
	    return chart;
	}
	
	
	
	
	/**
	 * Writes the qDepth img tag only in graphics mode. With graphics off it returns an empty
	 * string, since getQTimingStats already shows depth in its table.
	 */
	public String getQDepth(String appServer)
	{
		StringBuffer sb = new StringBuffer();
 		Properties props = Manager.getProperties("ui");
 		
		String displayGraphics = props.getProperty("displayGraphics");
		if ( (displayGraphics != null) && displayGraphics.equalsIgnoreCase("true"))
		{
			sb.append("<img src='QDashBoard?imgType=qDepth&appServer="  +
					BaseUIGlobals.processHTMLDisplayValue(appServer) + "'"+
			" "+
			" alt=\"" + langbean.getValue( "Label.QDepth" )+ "\""+
			" border=0>");
		}
		return sb.toString();
	}
	

	/**
	 * Bar chart of queue depth per queue, skipping queue 0, built the same way as the wait and
	 * exec charts but from getAllQueueDepths. Unlike those charts, its label renderer has no
	 * border or custom font.
	 */
	public IlvChart getQDepthChart(String appServer)
	{
		BaseUIGlobals.out.logDebug("[QDashBoard:getQDepthChart] START");
	    
		IlvChart chart=null;
		
		IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
		
				
		try
		{
			int DepthArray[] = BaseUIGlobals.getAllQueueDepths(appServer);
			
			double[] yValues = new double[DepthArray.length-1];
			String[] labels = new String[DepthArray.length-1];
			int qnum = 0;
			for (int i=0;i<DepthArray.length-1;i++)
			{
				qnum ++;
				// Depths are ints widened to double. DepthArray {3, 7, 0} gives bars Q1 at 7 and
				// Q2 at 0.
				yValues[i]=(DepthArray[qnum]);
				labels[i] = langbean.getValue("Label.Q") +Integer.toString(qnum);
			}
			IlvDataSource dataSource = 
				new IlvDefaultDataSource(new double[][] { yValues }, -1, new String[]{langbean.getValue( "Label.QDepth" )}, labels);
			
			chart = new IlvChart();
			chart.setAntiAliasing(true);
			IlvStyle style1 = new IlvStyle(Color.blue);
			Insets inst = new Insets(20, 72, 36, 12);
			
			chart.getChartArea().setMargins(inst);
			
			IlvSingleBarRenderer barRenderer = new IlvSingleBarRenderer();
			IlvLabelRenderer labelRenderer = new IlvLabelRenderer(
					   new Color(255, 240, 245), Color.black);
			
			IlvDataLabelAnnotation dataAnnotation = new IlvDataLabelAnnotation(
					   labelRenderer);
			
			chart.addRenderer(barRenderer, dataSource.getDataSet(0));
			
			this.setRenderinHintsOnBars(barRenderer, dataSource.getDataSet(0));
			barRenderer.setWidthPercent(40);
			barRenderer.setDataLabeling(2);
			barRenderer.setDataLabelLayout(2);
			barRenderer.setAnnotation(dataSource.getDataSet(0), dataAnnotation);
			barRenderer.setUseCategorySpacingAtBorders(true);
			
			chart.getYAxis(0).setDataMin(0.0);
			chart.getYScale(0).setTitleRotation(270.0);
			// The y title uses Label.BPs because each bar counts the entries waiting in that
			// queue.
			chart.getYScale(0).setTitle(langbean.getValue("Label.BPs"));
			chart.getYScale(0).setForeground(Color.black);
			chart.getYScale(0).setLabelColor(Color.black);
	  		chart.getYScale(0).setMinorTickVisible(false);
	  		chart.getYScale(0).setMajorTickSize(3);
			
			chart.getXScale().setCategory(dataSource.getDataSet(0), true);
			chart.getXScale().setMajorTickVisible(false);
			chart.getXScale().setLabelFont(BOLD_FONT);
			chart.getXScale().setForeground(Color.black);
			chart.getXScale().setLabelColor(Color.black);
			chart.getXScale().setTitle(langbean.getValue("Label.Queues"));
			chart.getXScale().setTitleFont(PLAIN_FONT);
			chart.getXScale().setLabelFont(new Font("SansSerif", Font.BOLD, 11));
			
			chart.setHeaderText(dataSource.getDataSet(0).getName());
			chart.setBackground(new Color(205, 205, 193));
			chart.getHeader().setForeground(Color.black);
			chart.getHeader().setBackground(Color.lightGray);
			chart.setXGridVisible(false);
			chart.setYGridVisible(false);
			chart.setOpaque(true);
		   
		}
		catch(Exception e)
		{
			BaseUIGlobals.out.logException("QDashBoardBean.getQDepthChart()->",e);
		}
		BaseUIGlobals.out.logDebug("[QDashBoard:getQDepthChart] END");
		return chart;
	}
	
	/**
	 * Returns one text row with the total returned by getQueueDepth for the server, a figure
	 * fetched separately from the per-queue array.
	 */
	public String getTotalQDepth(String appServer)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("<tr><td width=546 class='opsText' valign='top' align='left'><span class='opsLabel'>&nbsp;");
		sb.append(langbean.getValue("Label.TotalNumBPsInQ"));
		sb.append(": </span>");
		int totBPsInQ = BaseUIGlobals.getQueueDepth(appServer);
		sb.append(Integer.toString(totBPsInQ));
		sb.append("</td></tr>\n");          
		
		return sb.toString();
	}
	
	
	
	
	/**
	 * Shows how many entries sit in each cache location. In graphics mode it writes one cacheStats
	 * img tag. Otherwise it builds a three-row table for soft reference, memory and disk, followed
	 * by the totals rows from getTotalCacheStats inside the same outer table.
	 */
	public String getCacheStats(String appServer)
		{
			StringBuffer sb = new StringBuffer();
			Properties props = Manager.getProperties("ui");
			String displayGraphics = props.getProperty("displayGraphics");
			if ( (displayGraphics != null) && displayGraphics.equalsIgnoreCase("true"))
			{
				sb.append("<img src='QDashBoard?imgType=cacheStats&appServer=" +
						BaseUIGlobals.processHTMLDisplayValue(appServer) + "'"+
				" "+
				" alt=\"" + langbean.getValue( "Label.CacheProcessing" )+ "\""+
				" border=0>");
			}
			else
			{		    	
				HashMap cacheHM = BaseUIGlobals.getCumulativeCacheStats(appServer);
				
				String className = "whiteStripe";
				String numColsStr = "6";
				
				sb.append("<table>");
				sb.append("<tr>");
				sb.append("<td height=7 colspan=3>");
				makeImage(sb,	"images.spacer",	"1",	"7",null);
				sb.append("</td>\n</tr>\n");
				sb.append("<tr>\n<td colspan=3 height='1'>");
				makeImage(sb,	"images.spacer",	null,	"1",null);
				sb.append("</td>\n</tr>\n");
				sb.append("<tr><td>&nbsp;</td>\n");
				sb.append("<td valign='top'>\n");
				sb.append("<table border=0 cellpadding=0 cellspacing=0 valign='top' width=200>\n");
				addHSpace(sb,numColsStr);					
				sb.append("<tr> ");
			    addVSpace(sb, "tblBorder", "1", "1");
			   	sb.append("<td width=100 align='center' class=opsTblHdr>");
			    sb.append(langbean.getValue("Label.CacheLoc"));
			    sb.append("&nbsp;</td>");
				addVSpace(sb, "opsTblHdr", "1", "1");
			    addVSpace(sb, "opsTblHdr", "2", "1");
				sb.append("<td width=70 class='opsTblHdr' align='left'>&nbsp;");
				sb.append(langbean.getValue("Label.NumBPs"));
				sb.append("</td>");
			  	addVSpace(sb, "tblBorder", "1", "1");
			  	sb.append("</tr>\n");
				addHSpace(sb,numColsStr);
				sb.append("<tr>");
				addVSpace(sb, "tblBorder", "1", "1");
				sb.append("<td class='bodyspacer' colspan=4 height='1'>");
				makeImage(sb,	"images.spacer",	null,	"1",null);
				sb.append("</td>");
				addVSpace(sb, "tblBorder", "1", "1");
				sb.append("</tr>");
				addHSpace(sb,numColsStr);
				
				
				// The three rows use fixed classes rather than a loop: white, gray, white. A
				// missing count key shows as 0, and a non-numeric value makes parseLong throw to
				// the caller.
				className = "editSelection";
				addTblSpacer(sb, new String[]  {"1", "2"}, "tblBorder", className, "1");
					
				long numContexts = 0;
				String cacheLoc = langbean.getValue("Label.SoftReference");
				
				String t = (String)cacheHM.get("SOFT_REF_CACHE");
				if (t != null)
				{
					numContexts = Long.parseLong(t);
				}
				
		    	
		   		sb.append("<tr>");
		   		addVSpace(sb);
				sb.append("<td class='");
				sb.append(className); 
				sb.append("' "); 
				sb.append("align=left>");
				sb.append(cacheLoc);
				sb.append("&nbsp;</td>\n");
				addVSpace(sb);
				
				addVSpace(sb,className, "2", "1");
				
				sb.append("<td class='");
				sb.append(className);
				sb.append("'>");
				sb.append(Long.toString(numContexts));
				sb.append("&nbsp;</td>\n");
				addVSpace(sb);
		   		sb.append("</tr>\n");
		   		
		   		
				// Second row, for the memory count from IN_MEMORY_CACHE.
				className = "grayEditSelection";
				cacheLoc = langbean.getValue("Label.Memory");
				numContexts = 0;
				
				t = (String)cacheHM.get("IN_MEMORY_CACHE");
				if (t != null)
				{
					numContexts = Long.parseLong(t);
				}
				   	
		   		
		   		sb.append("<tr>");
		   		addVSpace(sb);
				sb.append("<td class='");
				sb.append(className); 
				sb.append("' "); 
				sb.append("align=left>");
				sb.append(cacheLoc);
				sb.append("&nbsp;</td>\n");
				addVSpace(sb);
				
				addVSpace(sb,className, "2", "1");
				
				sb.append("<td class='");
				sb.append(className);
				sb.append("'>");
				sb.append(Long.toString(numContexts));
				sb.append("&nbsp;</td>\n");
				addVSpace(sb);
		   		sb.append("</tr>\n");
		   	 		
				// Third row, for the disk count from DISK_CACHE.
				className = "editSelection";
				
				cacheLoc = langbean.getValue("Label.Disk");
				
				numContexts = 0;
				
				t = (String)cacheHM.get("DISK_CACHE");
				if (t != null  )
				{
					numContexts = Long.parseLong(t);
				}
				
				   	
		   		
		   		sb.append("<tr>");
		   		addVSpace(sb);
				sb.append("<td class='");
				sb.append(className); 
				sb.append("' "); 
				sb.append("align=left>");
				sb.append(cacheLoc);
				sb.append("&nbsp;</td>\n");
				addVSpace(sb);
				
				addVSpace(sb,className, "2", "1");
				
				sb.append("<td class='");
				sb.append(className);
				sb.append("'>");
				sb.append(Long.toString(numContexts));
				sb.append("&nbsp;</td>\n");
				addVSpace(sb);
		   		sb.append("</tr>\n");
		   				   		
				addHSpace(sb,numColsStr);
				sb.append("</table>\n");
				sb.append("</td>\n</tr>\n");
						
				// The totals rows are appended after the inner table's cell closes and before the
				// outer table closes. getTotalCacheStats fetches the statistics map a second time.
				String totalCacheStats = getTotalCacheStats(appServer);
				sb.append(totalCacheStats);
							
				sb.append("</table>");
			}
			return sb.toString();
		}
	
		/**
		 * Builds a three-bar chart of soft reference, memory and disk counts from the cumulative
		 * statistics, colored with the first three iStyles. On any exception it logs the error and
		 * returns null or a partly built chart.
		 */
		public IlvChart getCacheStatsChart(String appServer)
		{
			BaseUIGlobals.out.logDebug("[DashBoard:getCacheStatsChart] START");
			// need this since using JViews for charts
			 IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
			 IlvDataSource dataSource = null;
			 IlvChart chart = null;
			 
			 
			   	
			    try
			    {   
			    	HashMap cacheHM = BaseUIGlobals.getCumulativeCacheStats(appServer);
			    	
			    	double numSoft = 0;
			    	double numMemory = 0;
			    	double numDisk = 0;
			    	
					
					String t = (String)cacheHM.get("SOFT_REF_CACHE");
					if (t != null)
					{
						numSoft = Double.parseDouble(t);
					}
										
					t = (String)cacheHM.get("IN_MEMORY_CACHE");
					if (t != null)
					{
						numMemory = Double.parseDouble(t);
					}
					
					t = (String)cacheHM.get("DISK_CACHE");
					if (t != null)
					{
						numDisk = Double.parseDouble(t);
					}
									
							
					// The order soft, memory, disk must match the labels below and the hint
					// indices 0 to 2. A missing key leaves that bar at 0.
					double[] yValues ={ numSoft, numMemory, numDisk };
							
					String[] labels = {langbean.getValue( "Label.Soft" ), langbean.getValue( "Label.Mem" ), langbean.getValue( "Label.Disk" )};
							
					dataSource = new IlvDefaultDataSource(new double[][] { yValues }, -1, new String[]{langbean.getValue( "Label.CacheProcessing" )}, labels);
			        
					chart = new IlvChart();
					
			        chart.setAntiAliasing(true);
			         
			        Insets inst = new Insets(16, 70, 36, 12);
			       
			        chart.getChartArea().setMargins(inst);
			        
			        IlvSingleBarRenderer barRenderer = new IlvSingleBarRenderer();
			        
			        IlvLabelRenderer labelRenderer = new IlvLabelRenderer(
				    	   new Color(255, 240, 245), Color.black);
						  
			        IlvDataLabelAnnotation dataAnnotation = new IlvDataLabelAnnotation(
									   labelRenderer);
							
			        chart.addRenderer(barRenderer, dataSource.getDataSet(0));

					// Only three hints are set here, not the nine from setRenderinHintsOnBars,
					// because this data set always has exactly three points.
					barRenderer.setRenderingHint(dataSource.getDataSet(0), 0, 
					new IlvDefaultDataRenderingHint(iStyles[0]));
					barRenderer.setRenderingHint(dataSource.getDataSet(0), 1, 
					new IlvDefaultDataRenderingHint(iStyles[1]));
					barRenderer.setRenderingHint(dataSource.getDataSet(0), 2, 
					new IlvDefaultDataRenderingHint(iStyles[2]));
						 
							
					barRenderer.setWidthPercent(40);
				    barRenderer.setDataLabeling(2);
				    barRenderer.setDataLabelLayout(2);
				    barRenderer.setAnnotation(dataSource.getDataSet(0), dataAnnotation);
			   		barRenderer.setUseCategorySpacingAtBorders(true); 
							
				    chart.getYAxis(0).setDataMin(0.0);
				    chart.getYScale(0).setTitleRotation(270.0);
				    chart.getYScale(0).setTitle(langbean.getValue("Label.BPs"));
				    chart.getYScale(0).setForeground(Color.black);
			  		chart.getYScale(0).setLabelColor(Color.black);
			  		chart.getYScale(0).setMinorTickVisible(false);
			  		chart.getYScale(0).setMajorTickSize(3);
							
							
				    chart.getXScale().setCategory(dataSource.getDataSet(0), true);
				    chart.getXScale().setLabelFont(BOLD_FONT);
				    chart.getXScale().setForeground(Color.black);
				    chart.getXScale().setLabelColor(Color.black);
				    chart.getXScale().setTitle(langbean.getValue("Label.CacheProcessing"));
				    chart.getXScale().setTitleFont(PLAIN_FONT);
				    chart.getXScale().setLabelFont(new Font("SansSerif", Font.BOLD, 11));
				               
				    chart.setHeaderText(dataSource.getDataSet(0).getName());
				    chart.getHeader().setForeground(Color.black);
					chart.getHeader().setBackground(Color.lightGray);
					chart.setBackground(new Color(205, 205, 193));
					chart.setXGridVisible(false);
					chart.setYGridVisible(false);
					
				    chart.setOpaque(true);
				  
				    // The three counts are logged after the chart is configured, so the log shows
				    // the values that were plotted.
				    BaseUIGlobals.out.logDebug("[DashBoard:getCacheStatsChart] numSoft = " + numSoft);
				    BaseUIGlobals.out.logDebug("[DashBoard:getCacheStatsChart] numMemory = " + numMemory);
				    BaseUIGlobals.out.logDebug("[DashBoard:getCacheStatsChart] numDisk = " + numDisk);
			    }
					   		
					catch(Exception e)
					{
						BaseUIGlobals.out.logException("DBDashBoardBean.getCacheStatsChart()->",e);
					}
					
				BaseUIGlobals.out.logDebug("[DashBoard:getCacheStatsChart] END");
			 return chart;
		}
	     
	
	
	
	
	/**
	 * Returns two text rows. The first shows SOFT_REF_SIZE exactly as stored, and the second shows
	 * the total minus the memory, disk and soft reference counts.
	 */
	public String getTotalCacheStats(String appServer)
	{
		StringBuffer sb = new StringBuffer();

		HashMap cacheHM = BaseUIGlobals.getCumulativeCacheStats(appServer);
        long totalNotCached = 0;
        String softRefCache = (String)cacheHM.get("SOFT_REF_CACHE");
        String softRefSize = (String)cacheHM.get("SOFT_REF_SIZE");  
        String totalContexts = (String)cacheHM.get("TOTAL_OPS");
        String memCache = (String)cacheHM.get("IN_MEMORY_CACHE");
        String diskCache = (String)cacheHM.get("DISK_CACHE");
        
        sb.append("<tr><td width=546 class='opsText' valign='top' align='left' colspan='2'><span class='opsLabel'>&nbsp;");
	    sb.append(langbean.getValue("Label.TotalInCache"));
	    sb.append(": </span>");
	    // The raw string is appended without parsing, so a missing SOFT_REF_SIZE prints the text
	    // null.
	    sb.append(softRefSize);
	    sb.append("</td></tr>\n");
	    
	    sb.append("<tr><td width=546 class='opsText' valign='top' align='left' colspan='2'><span class='opsLabel'>&nbsp;");
	    sb.append(langbean.getValue("Label.TotalNotCached"));
	    sb.append(": </span>");
	    // The difference is computed only when all four values are present, and otherwise stays 0.
	    // For example, TOTAL_OPS 100 with 30 in memory, 20 on disk and 10 soft gives 40. Nothing
	    // clamps a negative result, and a bad number throws to the caller.
	    if (totalContexts !=null && memCache!=null && diskCache!=null && softRefCache!=null)
	    {
	    
	    	totalNotCached = Long.parseLong(totalContexts) - (Long.parseLong(memCache) + Long.parseLong(diskCache) + Long.parseLong(softRefCache));
	    }
		sb.append(Long.toString(totalNotCached));
	    sb.append("</td></tr>\n");          
	   
		return sb.toString();
	}
	
	/**
	 * Colors bar positions 0 to 8 of one data set with iStyles 0 to 8. Points at index 9 or higher
	 * get no hint here and keep the renderer's default style. The data set must already be
	 * attached to this renderer.
	 */
	public void setRenderinHintsOnBars(IlvSingleBarRenderer sbr, IlvDataSet ds)
	{
		sbr.setRenderingHint(ds, 0, 
		new IlvDefaultDataRenderingHint(iStyles[0]));
		sbr.setRenderingHint(ds, 1, 
		new IlvDefaultDataRenderingHint(iStyles[1]));
		sbr.setRenderingHint(ds, 2, 
		new IlvDefaultDataRenderingHint(iStyles[2]));
		sbr.setRenderingHint(ds, 3, 
		new IlvDefaultDataRenderingHint(iStyles[3])); 
		sbr.setRenderingHint(ds, 4, 
		new IlvDefaultDataRenderingHint(iStyles[4]));
		sbr.setRenderingHint(ds, 5, 
		new IlvDefaultDataRenderingHint(iStyles[5]));
		sbr.setRenderingHint(ds, 6, 
		new IlvDefaultDataRenderingHint(iStyles[6]));
		sbr.setRenderingHint(ds, 7, 
		new IlvDefaultDataRenderingHint(iStyles[7]));
		sbr.setRenderingHint(ds, 8, 
		new IlvDefaultDataRenderingHint(iStyles[8]));
	}
	
	
	
}
