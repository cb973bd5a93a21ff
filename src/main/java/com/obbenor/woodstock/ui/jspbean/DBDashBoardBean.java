/*
 * Builds the database dashboard for the operations pages. Some methods return HTML fragments
 * (table rows and cells) filled with labels from langbean; others return JViews chart objects.
 * getDBCapacity and getDBPoolImgs emit img tags pointing at DBDashBoard with an imgType parameter
 * and, for pools, poolName, poolSize and poolHits. getDBPoolChart reads those same request
 * parameters back to draw one pool's pie. Figures come from BaseUIGlobals (database usage array,
 * per-server pool maps), backlog counts from WorkFlowMonitor, BPMovingService and PurgeService,
 * and switches and limits from Manager property sets. Pie slices turn green, yellow or red by
 * comparing usage with 70% and 90% of capacity.
 */
package com.obbenor.woodstock.ui.jspbean;

import com.obbenor.woodstock.adminui.ApServer;
import com.obbenor.woodstock.adminui.jspbean.OpsBean;
import com.obbenor.woodstock.adminui.jspbean.TroubleShooterBean;
import com.obbenor.woodstock.services.archive.purge.PurgeService;
import com.obbenor.woodstock.services.bpmovingservice.BPMovingService;
import com.obbenor.woodstock.test.performance.db.DBInsertTest;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;
import ilog.views.chart.graphic.IlvDefaultDataRenderingHint;
import ilog.views.chart.renderer.IlvPieChartRenderer;
import ilog.views.chart.renderer.IlvSingleBarRenderer;
import ilog.views.chart.renderer.IlvSinglePieRenderer;
import ilog.views.util.IlvProductUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Members used here but not declared here (langbean, setLang, makeImage, getApServers) come
 * through the OpsBean hierarchy.
 */
public class DBDashBoardBean  extends OpsBean {

    // These values are used to determine when usage at 70% of max
    // and 90% of max turns yellow and red.
    protected static final double NORMAL_PERCENT = 0.7;
    protected static final double WARNING_PERCENT = 0.9;
    
    /**
     * Pixel width of one pool column. getDBPoolImgs sizes each server's pool table as pool count
     * times this value, matching the literal 220 used for every pool image and text cell.
     */
    public static final int POOL_IMAGE_SIZE = 220;
    
    /**
     * Shared by the data-label renderers of all three charts and by the archive chart's X scale
     * labels.
     */
    private static final Font BOLD_FONT = new Font("Dialog", Font.BOLD, 12);    
    private static final Font PLAIN_FONT = new Font("Dialog", Font.PLAIN, 12);
    private static final Color BAR_COLOR = new Color(40, 195, 195);

    // Styles for the pie charts: green, yellow or red depending
    // on how much of the capacity is used.
	public static final IlvStyle iStyles[] = 
	{
		new IlvStyle(Color.green),
		new IlvStyle(Color.yellow),
		new IlvStyle(Color.red)
	};


    public DBDashBoardBean() {
        super();
    }

    /**
     * Every label lookup below goes through langbean, so this should run before any of the builder
     * methods.
     */
    public void init(LangBean langbean) {
        setLang(langbean);
    }
    
    /**
     * Returns one table row: a spacer cell, then a cell with a link and a short description. The
     * link's href calls the page script dbDashBoardWin with a SystemOps URL for page.dbdashboard,
     * a stamp taken from langbean.uniqueKey(), and the request's aserver value when one is
     * present.
     */
    public String dbUsage(HttpServletRequest request) {
        StringBuffer sb = new StringBuffer();
        sb.append("<tr>\n");
        sb.append("<td width='8' noWrap height=\"17\"> ");
        makeImage(sb, "images.spacer", "8", "2", null);
        sb.append("</td>\n");
        sb.append("<td valign='top' align='left' noWrap height=\"17\">");
        sb.append("<a class='opsLink' ");
        sb.append(" title=\"");
        sb.append(langbean.getValue("Label.ViewDBUsageDetails"));
        sb.append("\"");
        sb.append(" href=\"javascript:dbDashBoardWin('./SystemOps?next=page.dbdashboard&stamp=");
        sb.append(langbean.uniqueKey());
        if (request.getParameter("aserver") != null) {
            sb.append("&aserver=");
            // encode the request value so it cannot break out of the script or attribute
            try {
                sb.append(URLEncoder.encode(request.getParameter("aserver"), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // When encoding fails, the "&aserver=" prefix is already in the buffer, so the URL
                // carries an empty aserver value and only a log entry records the failure.
                BaseUIGlobals.out.logException("DBDashBoardBean.dbUsage()->", e);
            }
        }
        // The onclick alert appears before the href script opens the window, because a click
        // handler runs before the link's default action.
        sb.append("')\" onclick=\"alert(&quot;"
                        + langbean.getValue("Label.Troubleshooter.DBUsageMessage")).append("&quot;);\">");
                sb.append("[ ");
        sb.append(langbean.getValue("Label.DBUsage"));
        sb.append(" ]</a>&nbsp;");
        sb.append(" - <span class='opsSmallText'>");
        sb.append(langbean.getValue("Label.Troubleshooter.DBUsageDesc"));
        sb.append("</span>");
        sb.append("</td>\n</tr>\n");
        return sb.toString();
    }
    

    /**
     * This method builds the archive, index and purge status cell
     * 
     * @return the HTML table cell with the current date for each entry
     */
    public String archiveStats() {
        StringBuffer sb = new StringBuffer();
        
        // SimpleDateFormat built without a pattern uses the default locale's short date-time
        // pattern. The time zone is set explicitly to the JVM default.
        SimpleDateFormat date1 = new SimpleDateFormat();
        date1.setTimeZone(java.util.TimeZone.getDefault());
        Date date1String = new java.util.Date();
        
        sb.append("<td width=546 class='opsText' valign='top' align='left'>");
        sb.append("<span class='opsLabel'>");
        sb.append("&nbsp;");
        sb.append(langbean.getValue("Label.Archive"));
        sb.append(": </span>");
        // The same instant, taken once above, is formatted for the Archive, Index and Purge
        // entries, so all three show the time this method ran.
        if (date1String != null) {
            sb.append(date1.format(date1String));
        } else {
            sb.append(langbean.getValue("Label.NoneAvailable"));
        }
        sb.append("&nbsp;&nbsp;&nbsp;");
        sb.append("<span class='opsLabel'>");
        sb.append(langbean.getValue("Label.Index"));
        sb.append(": </span>");
        
        if (date1String != null) {
            sb.append(date1.format(date1String));
        } else {
            sb.append(langbean.getValue("Label.NoneAvailable"));
        }
        
        sb.append("&nbsp;&nbsp;&nbsp;");
        sb.append("<span class='opsLabel'>");
        sb.append(langbean.getValue("Label.Purge"));
        sb.append(": </span>");
                
        if (date1String != null) {
            sb.append(date1.format(date1String));
        } else {
            sb.append(langbean.getValue("Label.NoneAvailable"));
        }
        sb.append("</td>\n");
        return sb.toString();
    }

    /**
     * This method runs a DB insert test with the configured data size and loop count
     * and returns the results as an HTML table cell
     *
     */
    public String dbAccessStats() {
        StringBuffer sb = new StringBuffer();
        float avgTime = 0;
        long numInserts = 0;

        // Both properties must hold integers. Integer.parseInt throws NumberFormatException on
        // null or non-numeric text, and nothing in this method catches it.
        Properties props = Manager.getProperties("ui");
        String loopCnt = props.getProperty("dbAccessLoopCnt");
        String dbAccessDataSize = props.getProperty("dbAccessDataSize");
        
        DBInsertTest dbTest = new DBInsertTest();
        // The test runs with the data size first and the loop count second. The average time and
        // the insert count are read back from the same test object once runTest returns.
        dbTest.runTest(Integer.parseInt(dbAccessDataSize), Integer.parseInt(loopCnt));
        avgTime = dbTest.getAverageTimeInMs();
        numInserts = dbTest.getCount();
                
        sb.append("<td width=546 class='opsText' valign='top' align='left'>");
        sb.append("<span class='opsLabel'>");
        sb.append("&nbsp;");
        sb.append(langbean.getValue("Label.AvgInsertTime"));
        sb.append(": </span>");
        // Float.toString prints the raw average: 1.5 becomes "1.5" followed by a non-breaking
        // space and the localized "ms" label.
        sb.append(Float.toString(avgTime) + "&nbsp;" + langbean.getValue("ms"));
        sb.append("&nbsp;&nbsp;&nbsp;");
        sb.append("<span class='opsLabel'>");
        sb.append(langbean.getValue("Label.NumInserts"));
        sb.append(": </span>");
        sb.append(Long.toString(numInserts));
        sb.append("&nbsp;&nbsp;&nbsp;");
        sb.append("<span class='opsLabel'>");
        sb.append(langbean.getValue("Label.InsertSize"));
        sb.append(": </span>");
        // The insert size is shown exactly as the property text, not as the parsed number.
        sb.append(dbAccessDataSize);
        sb.append("</td>\n");
        return sb.toString();
     }

    /**
     * This method returns the HTML rows with the data base usage and
     * the number of BPs waiting for archive, index and purge
     * 
     * @return the HTML rows with the data base capacity
     */

    public String getDBCapacity() {
        StringBuffer sb = new StringBuffer();
        Properties props = Manager.getProperties("ui");
        String displayGraphics = props.getProperty("displayGraphics");

        // Graphics mode is on only when the ui property displayGraphics equals "true", ignoring
        // case. A missing property selects the text branch.
        if (displayGraphics != null && displayGraphics.equalsIgnoreCase("true")) {
            sb.append("<tr>");
            IlvChart chart = null;
            try
            {
                // The chart is built only to learn whether usage data exists. The object itself is
                // dropped, and the page loads the picture through the separate dbUsage image URL.
                chart = getDBUsageChart();
            }
            catch (Exception e)
            {
                BaseUIGlobals.out.logException("DBDashBoardBean.getDBCapacity()->", e);
            }

            // A non-null chart places the usage image and the archive image in one cell.
            if (chart != null) {
                sb.append("<td valign='top' align='left'><img src='DBDashBoard?imgType=dbUsage' "
                        + " alt=\"" + langbean.getValue("Label.DBUsage") + "\""
                        + " border=0 width=280 height=187>&nbsp;");
            }
            else {
                // With no chart, the privileges message goes in a two-column cell and a second
                // cell is opened for the archive image. A null chart comes either from missing
                // usage data or from an exception logged above.
                sb.append("<td valign='top' colspan=2 align='left'>");
                sb.append("<table cellpadding=0 cellspacing=1 border=0>");
                sb.append("<tr><td valign='top' align='center' height=70 style='font-family:SansSerif;color:black;font-size:13px'>");
                sb.append("<b>" + langbean.getValue("Label.DBMBUsage") + "</b>");
                sb.append("</td></tr><tr><td valign='top' align='left' height=90>");
                sb.append(langbean.getValue("Label.notEnoughDBprivileges")
                        + "</td></tr></table>"
                        + "</td><td valign='top' align='left'>");
            }

            // The archive graph image is emitted in graphics mode whichever branch ran, closing
            // the cell and row opened above.
            sb.append("<img src='DBDashBoard?imgType=archiveGraph'"
                    + " alt=\"" + langbean.getValue("Label.DBServices") + "\""                            
                    + " border=0 width=280 height=187>");
            sb.append("</td></tr>");
        }
        else
        {
            sb.append("<tr><td width=546 class='opsText' valign='top' align='left'>");
            sb.append("<span class='opsLabel'>");
            sb.append("&nbsp;");
            sb.append(langbean.getValue("Label.DBMBUsage"));
            sb.append(": </span>");

            // Array layout as read here: [0] percent full, [1] megabytes used, [2] total
            // megabytes. Fewer than three entries, or null, shows the unavailable message.
            int[] dbarray  = BaseUIGlobals.getDBUsage();
        
            if (dbarray != null && dbarray.length >= 3) {
                // Example: {45, 450, 1000} renders as "45% Full (450 / 1000 MB)".
                sb.append(dbarray[0]);
                sb.append("% ");
                sb.append("<span class='opsLabel'> " + langbean.getValue("Label.Full") + "</span>");
                sb.append(" (");
                sb.append(dbarray[1]);
                sb.append(" / ");
                sb.append(dbarray[2]);
                sb.append(" MB) ");
            } else {
                sb.append(langbean.getValue("error.unavailable"));
            }    
            sb.append("</td></tr>");
            sb.append("<tr><td>&nbsp;</td></tr>");
        }
        
        try
        {
            int numNotIndexed  = 0 ;
            int numWaitingArchive   = 0;
            int numWaitingPurge  = 0;

            // All three counts are fetched before any of their HTML is appended. An exception from
            // any of these calls therefore leaves no partial row and is replaced by the single
            // error row in the catch block.
            numNotIndexed = com.obbenor.woodstock.workflow.WorkFlowMonitor.numNonIndexedBPs();
            numWaitingArchive = com.obbenor.woodstock.services.bpmovingservice.BPMovingService.getNumToArchive();
            numWaitingPurge = com.obbenor.woodstock.services.archive.purge.PurgeService.getNumToPurge();

            sb.append("<tr><td width=546 class='opsText' valign='top' align='left'>");
            sb.append("<span class='opsLabel'>");
            sb.append("&nbsp;");
            sb.append(langbean.getValue("Label.BPsWaitingProcessed") + "</span></td></tr>\n");
            sb.append("<tr><td width=546 class='opsText' valign='top' align='left'>");
            sb.append("<span class='opsLabel'>&nbsp;");
            // Counts print in the order Archive, Index, Purge, which differs from the order they
            // are fetched in.
            sb.append(langbean.getValue("Label.Archive") + ": </span>" + Integer.toString(numWaitingArchive));

            sb.append("<span class='opsLabel'>&nbsp;&nbsp;&nbsp;" );
            sb.append(langbean.getValue("Label.Index") + ": </span>" + Integer.toString(numNotIndexed));

            sb.append("<span class='opsLabel'>&nbsp;&nbsp;&nbsp;");
            sb.append(langbean.getValue("Label.Purge") + ": </span>" + Integer.toString(numWaitingPurge));
            sb.append("</td></tr>");
        }
        catch (Exception e)
        {
            BaseUIGlobals.out.logException("DBDashBoardBean.getDBCapacity()->", e);
            sb.append("<tr><td width=546 class='opsText' valign='top' align='left'>");
            sb.append(langbean.getValue("Label.ErrorMsg"));
            sb.append("</td></tr>");
        }
        return sb.toString();
    }

/**
 * This method returns the image for data base capacity.
 *
 */
public IlvChart getDBUsageChart() throws IOException {
	BaseUIGlobals.out.logDebug("[DashBoard:getDBUsageChart] START");
	// The deployment license call is made before any chart object is created.
	IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");

	IlvChart chart = null;
	int[] dbarray  = BaseUIGlobals.getDBUsage();
	if (dbarray != null && dbarray.length >= 3) {
		int mbUsed = dbarray[1];
		int mbTotal = dbarray[2];
		// Example: used 800 and total 1000 give a free slice of 200, a green limit of 700 and a
		// yellow limit of 900.
		int mbFree = mbTotal - mbUsed;
		double normalRange = mbTotal * NORMAL_PERCENT;
		double warningRange = mbTotal * WARNING_PERCENT;
		
		// The constructor argument and the labeling mode at setDataLabeling are library constants
		// passed through unchanged.
		chart = new IlvChart(3);
		chart.setAntiAliasing(true);
		final IlvLabelRenderer labelRenderer =  new IlvLabelRenderer(new Color(255,240,245), Color.black);
		Border br2 = new LineBorder(Color.black);
	
		labelRenderer.setBorder(br2);
		labelRenderer.setFont(BOLD_FONT);
		labelRenderer.setScalingFont(false);
	
		final IlvDataLabelAnnotation dataAnnotation = new IlvDataLabelAnnotation(labelRenderer);
	
		// Build a DataSource
		final IlvDefaultDataSource cacheDataSource = new IlvDefaultDataSource();
	
		// The DataSet holding the used and free MB
		final IlvDefaultDataSet cacheDataSet = new IlvDefaultDataSet("myDataSet");
		// Slice 0 is the used megabytes and slice 1 the free megabytes. The rendering hints below
		// color these slices by index.
		cacheDataSet.addData(0, mbUsed);
		cacheDataSet.addData(1, mbFree);
	
		// Add the DataSet to the DataSource
		cacheDataSource.addDataSet(cacheDataSet);
	
		// Create a PieChartRenderer attached to the dataSource
		final IlvPieChartRenderer pcr = new IlvPieChartRenderer();
		pcr.setDataSource(cacheDataSource);
	
		pcr.setAnnotation(cacheDataSet, dataAnnotation);
		pcr.setDataLabeling(2);
	
		// Add the renderer
		chart.addRenderer(pcr);
	
		IlvSinglePieRenderer spr = pcr.getPie(cacheDataSet);
		
		// The bands are strict on the low side: exactly 700 of 1000 is already yellow and exactly
		// 900 is red. 650 is green, 800 yellow, 950 red.
		if (mbUsed < normalRange)
		{
			spr.setRenderingHint(cacheDataSet, 0, new IlvDefaultDataRenderingHint(iStyles[0])); // green
		}
		else if (mbUsed >= normalRange  && mbUsed < warningRange)
		{
			spr.setRenderingHint(cacheDataSet, 0, new IlvDefaultDataRenderingHint(iStyles[1])); // yellow
		}
		else
		{
			spr.setRenderingHint(cacheDataSet, 0, new IlvDefaultDataRenderingHint(iStyles[2])); // red
		}
	
		// The free slice is always white, so only the used slice carries the band color.
		spr.setRenderingHint(cacheDataSet, 1, new IlvDefaultDataRenderingHint(new IlvStyle(Color.white))); // white
	
		
		chart.setHeaderText(langbean.getValue("Label.DBMBUsage"));
	
		chart.setBackground(new Color(224, 238, 238));
		chart.getHeader().setForeground(Color.black);
		chart.getHeader().setBackground(Color.lightGray);
		chart.setOpaque(true);
	}
	else {
		// With no usage data the method returns null. getDBCapacity reads that as the cue to show
		// the privileges message.
		BaseUIGlobals.out.logDebug("[DashBoard:getDBUsageChart] Error obtaining images");
	}
		    
	BaseUIGlobals.out.logDebug("[DashBoard:getDBUsageChart] END");
	return chart;
}  // End getDBUsageChart()

    /**
     * This method gets the chart of BPs waiting for archive, index and purge
     * 
     * @return the chart object containing the bar chart with archive usage
     */

    public IlvChart getArchiveChart() {
        IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
        // The chart is created before the try block, so it is always returned. If a count call
        // throws, the chart comes back without the data and styling that follow.
        IlvChart chart = new IlvChart();
        int numWaitingArchive   = 0 ;
        int numNotIndexed  = 0;
        int numWaitingPurge  = 0;
        try
        {
 
            numWaitingArchive = com.obbenor.woodstock.services.bpmovingservice.BPMovingService.getNumToArchive();
            numNotIndexed = com.obbenor.woodstock.workflow.WorkFlowMonitor.numNonIndexedBPs();
            numWaitingPurge = com.obbenor.woodstock.services.archive.purge.PurgeService.getNumToPurge();
            
            // Position fixes meaning: 0 archive, 1 index, 2 purge. The label array, the three
            // rendering hints and the three styles below use the same positions.
            double[] archiveUsageData = {numWaitingArchive, numNotIndexed, numWaitingPurge};
            String[] legendItems = {langbean.getValue("Label.Archive"), langbean.getValue("Label.Index"),
            		langbean.getValue("Label.Purge")};
            
            // One data set is built from one row of values, with the series name "DataBase
            // Services" and the three labels as the final constructor argument. The series name
            // later becomes the chart header.
            IlvDataSource dataSource =
              new IlvDefaultDataSource(new double[][] { archiveUsageData },
                -1,
                new String[] {"DataBase Services"},
                legendItems);

            chart.setAntiAliasing(true);
            IlvSingleBarRenderer barRenderer = new IlvSingleBarRenderer();
            // This local array hides the static iStyles field, so the bar colors here never follow
            // the green, yellow and red usage bands.
            IlvStyle [] iStyles = new IlvStyle[3];
            iStyles[0] = new IlvStyle(new Color(126,44,163)); // Purple
            iStyles[1] = new IlvStyle(Color.blue); 
            iStyles[2] = new IlvStyle(new Color(255,118,0,233)); //Orange  
            final IlvLabelRenderer labelRenderer =  new IlvLabelRenderer(new Color(255,240,245), Color.black);
            Border br2 = new LineBorder(Color.black);
            labelRenderer.setBorder(br2);
            labelRenderer.setFont(BOLD_FONT);
            final IlvDataLabelAnnotation dataAnnotation = new IlvDataLabelAnnotation(labelRenderer);
            chart.addRenderer(barRenderer, dataSource.getDataSet(0));
            // Insets.set takes top, left, bottom, right, so the plot area gets a 65-pixel left
            // margin beside the Y scale titled below.
            Insets is = chart.getChartArea().getMargins();
            is.set(20, 65, 20, 2);
            chart.getChartArea().setMargins(is);
                        
            barRenderer.setRenderingHint(dataSource.getDataSet(0), 0,
              new IlvDefaultDataRenderingHint(iStyles[0]));
            barRenderer.setRenderingHint(dataSource.getDataSet(0), 1,
              new IlvDefaultDataRenderingHint(iStyles[1]));
            barRenderer.setRenderingHint(dataSource.getDataSet(0), 2,
              new IlvDefaultDataRenderingHint(iStyles[2]));
            barRenderer.setDataLabeling(2);
            barRenderer.setDataLabelLayout(2);
            barRenderer.setAnnotation(dataSource.getDataSet(0), dataAnnotation);
            barRenderer.setUseCategorySpacingAtBorders(true);
            barRenderer.setWidthPercent(50);
            // Anchoring the Y axis at zero keeps bar heights proportional to the counts even when
            // all three are large.
            chart.getYAxis(0).setDataMin(0);
            // Rotating the title by 270 degrees runs the Processes label vertically along the Y
            // scale.
            chart.getYScale(0).setTitleRotation(270);
            chart.getYScale(0).setTitle(langbean.getValue("Label.Processes"));

            chart.getYScale(0).setForeground(Color.black);
            chart.getYScale(0).setLabelColor(Color.black);
            chart.getYScale(0).setLabelFont(new Font("Dialog", Font.PLAIN, 10));
            chart.getYScale(0).setMinorTickVisible(false);
            // Category mode puts the data set's three labels (Archive, Index, Purge) under the
            // bars instead of numeric ticks, which is why major ticks are hidden.
            chart.getXScale().setCategory(dataSource.getDataSet(0), true);
            chart.getXScale().setMajorTickVisible(false);
            chart.getXScale().setLabelFont(BOLD_FONT);

            chart.getXScale().setForeground(Color.black);
            chart.getXScale().setLabelColor(Color.black);
            chart.setHeaderText(dataSource.getDataSet(0).getName());
            chart.getHeader().setForeground(Color.black);
            chart.getHeader().setBackground(Color.lightGray);

            chart.setBackground(new Color(224, 238, 238));
            chart.setXGridVisible(false);
            chart.setYGridVisible(false);
            chart.setOpaque(true);
            BaseUIGlobals.out.logDebug("[DashBoard:getArchiveChart] numWaitingArchive=" + numWaitingArchive);
            BaseUIGlobals.out.logDebug("[DashBoard:getArchiveChart] numWaitingPurge=" + numWaitingPurge);
            BaseUIGlobals.out.logDebug("[DashBoard:getArchiveChart] numNotIndexed=" + numNotIndexed);
        }
        catch (Exception e)
        {
            BaseUIGlobals.out.logException("DBDashBoardBean.getArchiveChart()->", e);
        }
        BaseUIGlobals.out.logDebug("[DashBoard:getArchiveChart] END");
        return chart;
    }

    /**
     * This method builds the HTML with the image for each DB pool
     * 
     * @return the HTML rows with the pool usage of every app server
     */

    public String getDBPoolImgs(HttpServletRequest request) {
        BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolImgs] START");
        
        StringBuffer sb = new StringBuffer();
        request.getParameter("as");
        NameValuePairs myApServers = getApServers();
        HashMap cacheEntry = null;
        Properties p;
        
        // A null server list gives a count of zero, so the loop is skipped and an empty string is
        // returned.
        int serverCnt = (myApServers == null) ? 0 : myApServers.size();

        BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolImgs] serverCnt = " + serverCnt);
        
        Properties props = Manager.getProperties("ui");
        String displayGraphics = props.getProperty("displayGraphics");

        // One troubleshooter is created and shares this bean's language. It is used only by
        // servers rendered in text mode.
        TroubleShooterBean troubleShooter = new TroubleShooterBean();
        troubleShooter.setLang(langbean);


        BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolImgs] displayGraphics = " + displayGraphics);    

        // Loop through every app server and its db pools.
        for (int i = 0; i < serverCnt; i++)
        {
            NameValue aservernv = myApServers.elementAt(i);
            ApServer aserver = (ApServer) aservernv.value;                        
            
            // only servers with status 1 and server type 1 are shown
            if (aserver.serverStatus() == 1 && aserver.getServerType() == 1)
            {
                // Pool usage is looked up by server name. Each entry's value is a map with string
                // fields NAME, SIZE, REQUESTS and REQUESTWAIT.
                NameValuePairs nvp = BaseUIGlobals.getPoolUsage(aserver.name());

                BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolImgs] app server = " + aserver.name());

                if (displayGraphics != null && displayGraphics.equalsIgnoreCase("true")) {
                    // process db pools
                    if (nvp != null) {
                        int poolCnt = nvp.size();
                        
                        // A server with no pool data, or an empty pool list, adds nothing in
                        // graphics mode, not even its title.
                        if (poolCnt > 0){ 
                            sb.append("<tr><td>");
                            // Example: three pools give a table 660 pixels wide, and the title
                            // cell spans four columns.
                            sb.append("<table width='" + (poolCnt*POOL_IMAGE_SIZE) + "'>");
                        
                            // build title
                            int span = poolCnt+1;
                            sb.append("<tr><td class='opsTitle' valign='top' align='left' colspan='" + span + "'>");
                            sb.append(langbean.getValue(aserver.getDisplayname()) + "&nbsp;");
                            sb.append(langbean.getValue("Label.PoolUsage"));
                            sb.append("</td></tr>\n");
                        
                            // build 1ST row with pool images
                            sb.append("<tr>");
                        
                            // get pool maxSizes from config files
                            String[] vendorTags = new String[2];
                            vendorTags[0] = "jdbcService";
                            vendorTags[1] = "jdbcServiceCustomer";
                            // Both JDBC property sets are looked up together, and a pool's limit
                            // is read as "<pool name>.maxsize" from them.
                            p = Manager.getProperties(vendorTags);
                        
                            for (int j = 0; j < poolCnt; j++) {
                                sb.append("<td valign='top' align='left' boarder='0'>");

                                NameValue nv = nvp.elementAt(j); 
                                cacheEntry = (HashMap) nv.value;
                                String name = (String) cacheEntry.get("NAME");
                                String size = (String) cacheEntry.get("SIZE");
                                String requests = (String) cacheEntry.get("REQUESTS");
                                
                                String maxSize = p.getProperty(name + ".maxsize");
                                if (maxSize == null) {
                                  // Without a configured limit the current size stands in as the
                                  // limit. The pie then shows a full pool against itself.
                                  maxSize = size;
                                }
                        
                                String hits = (String) cacheEntry.get("REQUESTWAIT");

                                BaseUIGlobals.out.logDebug("[DashBoard:getDBPoolImgs] poolName = " + name);
                                BaseUIGlobals.out.logDebug("[DashBoard:getDBPoolImgs] poolSize = " + maxSize);
                                BaseUIGlobals.out.logDebug("[DashBoard:getDBPoolImgs] poolHits = " + size);

                                // The image URL sends the limit as poolSize and the current size
                                // as poolHits. Example: maxsize 20 and SIZE 15 yield poolSize=20
                                // and poolHits=15, which getDBPoolChart draws as 15 of 20, yellow.
                                sb.append("<img src='DBDashBoard?imgType=poolUsage");
                                sb.append("&poolName=" + name);
                                sb.append("&poolSize=" + maxSize);
                                sb.append("&poolHits=" + size);
                                sb.append("' alt=\"" + name); 
                                sb.append("\"" );
                                sb.append(" border=0 width=220 height=147" );
                                sb.append(">");
                                sb.append("</td>\n");
                            } // done building the images

                            sb.append("</tr>\n");
                        
                            // build row 2 with size values
                            sb.append("<tr>");
                        
                            // The second and third rows walk the pools in the same order as the
                            // image row, so each text cell sits under its own pie.
                            for (int j = 0; j < poolCnt; j++) {
                                sb.append("<td class='dbPoolUsageChartText' valign='top' align='left' width='220'>"); 

                                NameValue nv = nvp.elementAt(j);
                                cacheEntry = (HashMap) nv.value;
                                String size = (String) cacheEntry.get("SIZE");
                                sb.append(langbean.getValue("Label.Size") + " = " + size);
                                sb.append("</td>");			
                            }

                            sb.append("</tr>\n");
                       
                            // build row 3 with Failed requests values
                            sb.append("<tr>");
                        
                            for (int j = 0; j < poolCnt; j++) {
                                sb.append("<td class='dbPoolUsageChartText' valign='top' align='left' width='220'>"); 
                                
                                NameValue nv = nvp.elementAt(j);
                                cacheEntry = (HashMap) nv.value;
                                // The Failed requests row shows the REQUESTWAIT field as given.
                                String hits = (String) cacheEntry.get("REQUESTWAIT");
                                sb.append(langbean.getValue("Label.FailedReq") + " = " + hits);
                                sb.append("</td>");			
                            }
                            
                            sb.append("</tr></table>\n");
                            sb.append("</td></tr>");
                        }
                    } // end db pool processing
                }
                else 
                {
                    // Text mode gives the server a title row followed by the troubleshooter's pool
                    // information for the same server and request.
                    sb.append("<tr><td colspan=3 class='opsTitle' valign='top' align='left'>");
                    sb.append(langbean.getValue(aserver.getDisplayname()));
                    sb.append("</td></tr>");
                    sb.append("<tr><td>");
                    sb.append(troubleShooter.getPoolInfo(aserver.name(), request));
                    sb.append("</td></tr>");
                }
            }
        }
        BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolImgs] END");
        
        if (sb != null) {
            BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolImgs] sb=" + sb.toString());
            return (sb.toString());
        }
        else {
            return ("");
        }
    }

    /**
    * This method returns the image for a specific data base pool 
    *
    * @param request the request with the poolName, poolSize and poolHits parameters
    * @return the pie chart with the pool usage
    */

   public IlvChart getDBPoolChart(HttpServletRequest request) throws IOException {
    BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolChart] START");
	IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");

	String tmp;
	// The pool name is used only as the header text. A missing parameter leaves it null.
	String poolName = request.getParameter("poolName");

	int poolSize = 0;
	int poolHits = 0;
	// A missing or blank parameter leaves the value at zero. Non-numeric text is logged and also
	// yields zero, so the chart is still built.
	tmp = request.getParameter("poolSize");
	if (tmp != null && tmp.trim().length() != 0)
	{
		try
		{
			poolSize = Integer.parseInt(tmp);
		}
		catch(NumberFormatException e)
		{
			poolSize = 0;
			BaseUIGlobals.out.log("[DBDashBoard:getDBPoolChart] Invalid pool size: " + tmp);
			BaseUIGlobals.out.logException(e);
		}
	}

	tmp = request.getParameter("poolHits");
	if (tmp != null && tmp.trim().length() != 0)
	{
		try
		{
			poolHits = Integer.parseInt(tmp);
		}
		catch(NumberFormatException e)
		{
			poolHits = 0;
			BaseUIGlobals.out.log("[DBDashBoard:getDBPoolChart] Invalid pool hits: " + tmp);
			BaseUIGlobals.out.logException(e);
		}
	}
	BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolChart] poolName = " + poolName);
	BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolChart] poolSize = " + poolSize);
	BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolChart] poolHits = " + poolHits);
	
	/* The pie's full range is the larger of pool size and pool hits */
	int max_range = 0;
	// The pie's total is the larger of the two values, so hits above the limit fill the pie
	// instead of producing a negative slice. Example: size 20 and hits 25 give a total of 25 and
	// slices 25 and 0.
	if (poolHits > poolSize) {
	  max_range = poolHits;
	}
	else {
	  max_range = poolSize;
	}

	BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolChart] max_range = " + max_range);
	
	// The color bands are measured against the configured pool size, not against the pie total.
	double normalRange = poolSize * NORMAL_PERCENT;
	double warningRange = poolSize * WARNING_PERCENT;
	
	final IlvLabelRenderer labelRenderer =  new IlvLabelRenderer(new Color(255,240,245), Color.black);
	Border br2 = new LineBorder(Color.black);

	labelRenderer.setBorder(br2);
	labelRenderer.setFont(BOLD_FONT);
	labelRenderer.setScalingFont(false);

	final IlvDataLabelAnnotation dataAnnotation = new IlvDataLabelAnnotation(labelRenderer);

	// Build a DataSource
	final IlvDefaultDataSource dbPoolDataSource = new IlvDefaultDataSource();

	// The DataSet holding the used and remaining pool range
	final IlvDefaultDataSet dbPoolDataSet = new IlvDefaultDataSet("myDataSet");
	// Slice 0 holds the hits and slice 1 the remainder up to the total. With both values zero,
	// both slices are zero.
	dbPoolDataSet.addData(0.0, poolHits);
	dbPoolDataSet.addData(1.0, max_range - poolHits);
	
	// Add the DataSet to the DataSource
	dbPoolDataSource.addDataSet(dbPoolDataSet);
		    
	IlvChart chart = new IlvChart();
	// The chart type value is a library constant passed through unchanged.
	chart.setType(3);
	chart.setAntiAliasing(true);
     
	// Create a PieChartRenderer attached to the dataSource
	final IlvPieChartRenderer pcr = new IlvPieChartRenderer();
	pcr.setDataSource(dbPoolDataSource);

	pcr.setAnnotation(dbPoolDataSet, dataAnnotation);
	pcr.setDataLabeling(2);

	// Add the renderer
	chart.addRenderer(pcr);

	IlvSinglePieRenderer spr = pcr.getPie(dbPoolDataSet);
	
	// Unlike the database pie, the low ends of the bands are inclusive here: size 20 puts the
	// limits at 14 and 18. Hits of 14 are green, 15 to 18 yellow, 19 and above red. Zero hits with
	// zero size counts as green.
	if (poolHits <= normalRange)
	{
		spr.setRenderingHint(dbPoolDataSet, 0, new IlvDefaultDataRenderingHint(iStyles[0])); // green
	}
	else if (poolHits > normalRange && poolHits <= warningRange)
	{
		spr.setRenderingHint(dbPoolDataSet, 0, new IlvDefaultDataRenderingHint(iStyles[1])); //yellow
	}
	else
	{
		spr.setRenderingHint(dbPoolDataSet, 0, new IlvDefaultDataRenderingHint(iStyles[2])); // red
	}

	spr.setRenderingHint(dbPoolDataSet, 1, new IlvDefaultDataRenderingHint(new IlvStyle(Color.white))); // white


	chart.setHeaderText(poolName);

	chart.setBackground(new Color(224, 238, 238));
	chart.getHeader().setForeground(Color.black);
	chart.getHeader().setBackground(Color.lightGray);
	
	chart.setOpaque(true);
			    
    BaseUIGlobals.out.logDebug("[DBDashBoard:getDBPoolChart] END");
    return chart;
}  // End getDBPoolChart()

} // End DBDashBoardBean
