/*
 * Renders the stored performance statistics of one run, chosen by statId, as a single HTML page
 * string. displayWorkflowStats writes the page in a fixed order: a header with the run title, a
 * workflow table, an engine table and a localized footer, with spacer tables between them. The
 * section builders share one StringBuffer and each appends to its end, so their call order is the
 * page layout. Data comes from UIDatabaseHandler lookups keyed by statId and every label comes
 * from the ILangBean. Decimal averages pass through the two DecimalFormat fields set up in the
 * constructor.
 */
package com.obbenor.woodstock.test.performance;

import com.obbenor.woodstock.interfaces.ui.ILangBean;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the main class responsible for generating the HTML report showing Performance Data
 * from the database.
 */

public class PerformanceUIReport
{
	/**
	 * Key for every UIDatabaseHandler lookup in the report.
	 */
	private long statId;
	private ILangBean langbean;
	/**
	 * Set only in the public constructor, and only when NumberFormat.getInstance returns a
	 * DecimalFormat; the private constructor leaves them null.
	 */
	private DecimalFormat oneDec, threeDec;

	/**
	 * Initial capacity of the page buffer; the StringBuffer grows past it when the report is
	 * longer.
	 */
	private static final int STRINGBUFFER_SIZE = 10000;

	/**
	 * Create a PerformanceUIReport for the stats logged during the specified statId.
	 */
	public PerformanceUIReport(long statId, ILangBean langbean)
		throws Exception
	{
		this.statId = statId;
		this.langbean = langbean;

		// Use DecimalFormat objects to render numbers in the desired format.
		NumberFormat nf1 = NumberFormat.getInstance(), nf2 = NumberFormat.getInstance();
		// Two separate instances are needed because applyPattern changes a format in place; nf2 is
		// cast on the strength of the check on nf1.
		if (nf1 instanceof DecimalFormat) {
			threeDec = (DecimalFormat) nf1;
			oneDec = (DecimalFormat) nf2;
			// The leading space is part of the output: 2.5 renders as " 2.500" with threeDec and "
			// 2.5" with oneDec.
			threeDec.applyPattern(" 0.000");
			oneDec.applyPattern(" 0.0");
		}		
	}

	private PerformanceUIReport() {
	}

	/**
	 * Build the HTML report for the statId specified in the constructor.
	 */
	public String displayWorkflowStats()
		throws Exception
	{
		StringBuffer buff = new StringBuffer(STRINGBUFFER_SIZE);
		getHeader(buff);
		getSpacerTable(buff);

		// getBeginTable leaves a row and a cell open, and getEndTable closes them, so each
		// section's stats table sits inside that cell and the two calls must stay paired.
		getBeginTable(buff, langbean.getValue("Label.PerfReportWFHeader"));
		getWorkflowStats(buff);
		getEndTable(buff);
		getSpacerTable(buff);

		getBeginTable(buff, langbean.getValue("Label.PerfReportSysHeader"));
		getEngineStats(buff);
		getEndTable(buff);
		getSpacerTable(buff);
		
		getFooter(buff);
		return buff.toString();
	}

	/**
	 * The SQLException from the title lookup is not caught here; displayWorkflowStats passes it on
	 * to its caller.
	 */
	private void getHeader(StringBuffer buff)
		throws SQLException
	{
		buff.append("<html>");
		buff.append("<head>");
		buff.append("<title>");
		buff.append(langbean.getValue("Label.PerfReportTitle"));
		buff.append("</title>");
		buff.append("</head>");
		buff.append("<body bgcolor=#d8d8d8 text=black link=#000000 vlink=#000000 alink=#000000> ");

		
		// Emulate the PI/UI look.
		buff.append("<table border=0 cellpadding=1 cellspacing=0 bgcolor=black width=95% align=center>");

		buff.append("<tr><td>");
		buff.append("<table border=0 cellpadding=0 cellspacing=0 bgcolor=#e8e8e8 width=100%>");

		// Format title.
		buff.append("<tr>");
		buff.append("<td align=right>");
		buff.append("<font size=4 face=mono>&nbsp; ");
		// A null title means none is stored for this statId, so the localized default report name
		// is shown instead.
		String title = UIDatabaseHandler.getTitleForStatId(statId);
		if (title == null)
			title = langbean.getValue("Title.PerfDefaultReportName");
		buff.append(title);
		buff.append("&nbsp;</td>");
		buff.append("</tr>");
		
		buff.append("</table>");
		buff.append("</td></tr>");
		buff.append("</table>");
		buff.append("<br>");
	}

	private void getBeginTable(StringBuffer buff, String title)
	{
		buff.append("<table border=0 cellpadding=1 cellspacing=0 bgcolor=#000000 width=90% align=center>");
		buff.append("<tr><td>");
		buff.append("<table border=0 cellpadding=3 cellspacing=0 bgcolor=#f8f8f8 align=left width=100%>");
		buff.append("<tr bgcolor=#c8c8c8> <td colspan=3 width=100% align=center>");
		buff.append("<font face=mono size=+1>&nbsp;");
		buff.append(title);
		buff.append("</td></tr>");
		buff.append("<tr><td>");
	}

	private void getEndTable(StringBuffer buff)
	{
		buff.append("</td></tr>");
		buff.append("</table>");
		buff.append("</td></tr>");
		buff.append("</table>");
	}

	private void getFooter(StringBuffer buff)
	{
		buff.append(langbean.getValue("Label.PerfSingleNodeWarning"));
		buff.append("</body>");
		buff.append("</html>");
	}

	private void getSpacerTable(StringBuffer buff)
	{
		buff.append("<table border=0 cellpadding=1 cellspacing=1 width=90% align=center>");
		buff.append("<tr><td> &nbsp; </td></tr>");
		buff.append("</table>");
	}

	/**
	 * Display engine stats for the statId specified in the constructor.
	 */
	private void getEngineStats(StringBuffer buff)
		throws SQLException
	{
		buff.append("<table border=1 cellpadding=3 cellspacing=0 bgcolor=#f8f8f8 align=left width=100%>");
		
		// Table headers.
		buff.append("<tr>");
		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportName"));
		buff.append("</b></td>");

		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportMin"));
		buff.append("</b></td>");

		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportMax"));
		buff.append("</b></td>");

		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportAvg"));
		buff.append("</b></td>");

		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportInvocs"));
		buff.append("</b></td>");

		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportTotal"));
		buff.append("</b></td>");

		buff.append("</tr>");

		ArrayList engineStats = UIDatabaseHandler.getEngineStatsForStatId(statId);
		Iterator engStatIter = engineStats.iterator();
		int size = engineStats.size();
        // The loop is bounded by the list size and advances the iterator once per pass, so the
        // count and the iterator must come from the same list.
        for (int i=0; i<size; ++i)
		{
			EngineRunStats engineStat = (EngineRunStats)engStatIter.next();
			String name = engineStat.getName();

            // A row is written if all engine stats are enabled or if the engine name is a key in
            // the performance properties; other engines are skipped without a trace in the page.
            if (PerformanceLogger.showAllEngineStats || 
                PerformanceLogger.performanceProp.getProperty(name) != null) {
				// Output one row of stats.
				buff.append("<tr><td>");
				// Engine names go through translateName, unlike workflow and service names, which
				// are written as stored.
				buff.append(translateName(name));
	
				buff.append("</td><td>");
				buff.append(engineStat.getMinTime());
	
				buff.append("</td><td>");
				buff.append(engineStat.getMaxTime());
	
				buff.append("</td><td>");
				// Only the average is formatted; min, max, invocation count and total are appended
				// as raw values.
				buff.append(oneDec.format(engineStat.getAverageTime()));
	
				buff.append("</td><td>");
				buff.append(engineStat.getNumberOfInvocations());
	
				buff.append("</td><td>");
				buff.append(engineStat.getTotalTime());
	
				buff.append("</td></tr>");
			}
		}

		buff.append("</table>");
	}

	/**
	 * Display workflow stats for the statId specified in the constructor.
	 */
	private void getWorkflowStats(StringBuffer buff)
		throws SQLException
	{
		buff.append("<table border=1 cellpadding=3 cellspacing=0 bgcolor=#f8f8f8 align=left width=100%>");
		
		// Table headers.
		buff.append("<tr>");
		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportName"));
		buff.append("</b></td>");

		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportMin"));
		buff.append("</b></td>");

		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportMax"));
		buff.append("</b></td>");

		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportAvg"));
		buff.append("</b></td>");

		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportInvocs"));
		buff.append("</b></td>");

		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportTotal"));
		buff.append("</b></td>");
		
		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportPre"));
		buff.append("</b></td>");

		buff.append("<td><b>");
		buff.append(langbean.getValue("Label.PerfReportPost"));
		buff.append("</b></td>");

		buff.append("</tr>");

		// Service stats are fetched once for the whole run and matched to each workflow below by
		// its definition id.
		Map serviceStats = UIDatabaseHandler.getAllServiceStatsForStatId(statId);
		ArrayList workflowStats = UIDatabaseHandler.getAllWorkflowStatsForStatId(statId);
		Iterator wfStatIter = workflowStats.iterator();
		int wfSize = workflowStats.size();
        for (int i=0; i<wfSize; ++i)
		{
			// Write one row of stats.
			WorkflowRunStats wfStat = (WorkflowRunStats)wfStatIter.next();
			buff.append("<tr>");
			buff.append("<td>");
			buff.append(wfStat.getName());

			buff.append("</td>");
			buff.append("<td>");
			buff.append(wfStat.getMinTime());

			buff.append("</td>");
			buff.append("<td>");
			buff.append(wfStat.getMaxTime());

			buff.append("</td>");
			buff.append("<td>");
			buff.append(oneDec.format(wfStat.getAverageTime()));

			buff.append("</td>");
			// Kept in a local because the throughput calculation below needs it as well.
			long numInvocs = wfStat.getNumberOfInvocations();
			buff.append("<td>");
			buff.append(numInvocs);

			buff.append("</td>");
			buff.append("<td>");
			buff.append(wfStat.getTotalTime());

			// Output throughput.
			buff.append("</td>");
			buff.append("<td>");
			buff.append(langbean.getValue("Label.PerfReportThrougput"));
			// Invocations per hour, assuming start and end times are in milliseconds: 50
			// invocations over 60000 ms give 50 * 3600000 / 60000 = 3000.0, shown as " 3000.000".
			double throughput = numInvocs * 1000.00 * 3600.00 / (wfStat.getEndTime() - wfStat.getStartTime());			
			buff.append("&nbsp;&nbsp;");
			buff.append(threeDec.format(throughput));
			buff.append("</td>");


			// Blank cell to close the workflow row.
			buff.append("<td>");
			
			// The throughput sits under the Pre column and this blank cell fills the Post column,
			// which keeps the workflow row at the eight header columns.
			buff.append("&nbsp;&nbsp;");
			
			buff.append("</td>");

			buff.append("</tr>");

			// Write service stats for this workflow.
			ArrayList svcStats = (ArrayList)serviceStats.get(new Integer(wfStat.getWFDefId()));
			if (svcStats != null)
			{
				Iterator svcIter = svcStats.iterator();
				int length = svcStats.size();
				for (int j=0; j<length; j++)
				{
					ServiceRunStats svcStat = (ServiceRunStats)svcIter.next(); 
					buff.append("<tr>");

					buff.append("<td>");
					// The arrow and the step id mark the service rows as children of the workflow
					// row above them.
					buff.append("--> ");
					buff.append(svcStat.getStepId());
					buff.append("&nbsp;&nbsp;<a>");
					buff.append(svcStat.getName());
					buff.append("</a>");

					buff.append("</td>");
					buff.append("<td>");
					buff.append(svcStat.getMinTime());

					buff.append("</td>");
					buff.append("<td>");
					buff.append(svcStat.getMaxTime());

					buff.append("</td>");
					buff.append("<td>");
					buff.append(oneDec.format(svcStat.getAverageTime()));

					buff.append("</td>");
					buff.append("<td>");
					buff.append(svcStat.getNumberOfInvocations());

					buff.append("</td>");
					buff.append("<td>");
					buff.append(svcStat.getTotalTime());

					buff.append("</td>");
					buff.append("<td>");
					// These two cells show only the average times of the pre-invoke and
					// post-invoke stats objects.
					buff.append(oneDec.format(svcStat.getPreInvoke().getAverageTime()));

					buff.append("</td>");
					buff.append("<td>");
					buff.append(oneDec.format(svcStat.getPostInvoke().getAverageTime()));

					buff.append("</td>");

					buff.append("</tr>");
				}
			}
		}

		buff.append("</table>");
	}

	/**
	 * Return a value that the UI bean translated, or name, if there is no translation.
	 */
	private String translateName(String name)
	{
		// An engine named X is looked up under the key Msg.X; a null from the bean falls back to
		// the raw name.
		String trans = langbean.getValue("Msg." + name);
		if (trans == null)
			trans = name;
		return trans; 
	}
}
