/*
 * Builds the HTML for an adapter's advanced-state page. It asks the operations URL for the named
 * node and adapter, reads the XML reply with a SAX handler, and renders an audit section followed
 * by a state section. When auto-refresh is on, it puts a refresh toggle in front of that text. The
 * fields adapterName and nodeName are filled by getAdapaterName and getNodeName, so those should
 * run before getAdapterAdvState on each request. The field refreshCnt carries the count of
 * auto-refresh renders from one call to the next.
 */
package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.woodstock.ui.AdapterAdvancedStateHandler;
import com.obbenor.woodstock.ui.AdapterStateAuditEntry;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.PlatformDateFormat;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.jspbean.UIBeanBase;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.xml.schema.SchemaResolver;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * It manages the java code for Advanced State JSP page
 */

public class AdapterAdvStateBean extends UIBeanBase
{
	private String adapterName = null;
	private String nodeName = "";
	/**
	 * A refresh parameter equal to this value (0) means auto-refresh is on; it is also the result
	 * when the parameter is absent.
	 */
	private int AUTO = 0;
	/**
	 * Counts toggle renders; getAutorefresh resets it to 1 whenever the request says refresh=0.
	 */
	private int refreshCnt = 1;
	public String getAdapterAdvState( HttpServletRequest request, HttpSession session )
	{
		if(langbean == null)
		{
			this.setLang((LangBean)session.getAttribute("langbean"));
		}
		StringBuffer sb = new StringBuffer();
		if(getAutorefresh(request)==AUTO)
		{

			sb.append("<table  border=0 cellpadding=0 cellspacing=0 valign='top'>");
			sb.append("<tr>");
			sb.append("<td width='18'>");
			makeImage(sb,"images.spacer","18","2",null);
			sb.append("</td>\n");
			sb.append("<td>");
			// Each auto-refresh render with the count below the maximum shows the on button and
			// bumps the count. With the default maximum of 40 and no refresh parameter, the count
			// climbs by one per render until it reaches 40; from then on getAutorefresh returns 1
			// and no toggle is drawn.
			if(refreshCnt < getMaxRefresh())
			{
				sb.append("<a href=\"javascript:setRefresh()\">");
				makeImage(sb,"images.Operations.onbutton",null,null,null,"align=absbottom name = 'RefreshBtn'");
				refreshCnt++;

			}
			else
			{
				sb.append("<a href=\"javascript:setRefresh()\">");
				makeImage(sb,"images.offbutton",null,null,null,"align=absbottom name = 'RefreshBtn'");
				refreshCnt = 1;
			}
			sb.append("</a>");
			sb.append("</td><td valign='bottom'>&nbsp;&nbsp;");
			sb.append(langbean.getValue("Label.AdapterAdvState.AutoRefresh"));
			sb.append("</td></tr></table>");
			sb.append("<br>");
		}

		// Uses the stored nodeName and adapterName rather than the request, so these must have
		// been set by the request getters first.
		sb.append(getAdapterAdvStateText(nodeName,adapterName,langbean));
		return sb.toString();
	}



	public String getAdapterAdvStateText(String nodeName, String adapterName, LangBean langbean)
	{
		this.adapterName = adapterName;
		// Parameter values are put into the command exactly as they were received.
		String cmd = "GETADAPTERADVSTATE?name="+nodeName+"&id="+adapterName;
		String opsUrl = com.obbenor.woodstock.ui.BaseUIGlobals.getOpsUrl();

		if (BaseUIGlobals.out.debug)BaseUIGlobals.out.logDebug("[AdapterAdvStateBean] running ops cmd=" + cmd);
		return getAdapterAdvStateTextFromXml(BaseUIGlobals.command(opsUrl, cmd), adapterName, langbean);

	}

	public String getAdapterAdvStateTextFromXml(String xml, String adapterName, LangBean langbean)
	{
		StringBuffer sb = new StringBuffer();

		AdapterAdvancedStateHandler statehandler = new AdapterAdvancedStateHandler();

		try
		{
			// Validation is off, namespaces are on, and external entities are disabled. The one
			// handler receives both the content callbacks and the parse errors.
			SAXParser xFactory = SAXParserFactory.newInstance().newSAXParser();
			// first get a xml reader
			XMLReader xreader = xFactory.getXMLReader();
			// turn off validation
			xreader.setFeature("http://xml.org/sax/features/validation", false);
			// enable namespace processing
			xreader.setFeature("http://xml.org/sax/features/namespaces", true);
			// turn off schema validation
			xreader.setFeature("http://apache.org/xml/features/validation/schema", false);
			// do not resolve external entities
			xreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// assign content handler
			xreader.setContentHandler(statehandler);
			// assign error handler to track errors with
			xreader.setErrorHandler(statehandler);
			// set the resolver to our schema resolver class
			xreader.setEntityResolver(new SchemaResolver());

			// parse the xml document held in the string
			xreader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
			if(!statehandler.isAuditEnabled())
			{
				sb.append(langbean.getHTMLValue("AdapterAuditDisabled")).append("<br>");
			}
			else
			{
				sb.append("<b>").append(langbean.getHTMLValue("System Audit Information")).append("</b><br>");

				// The audit heading is always written when audit is enabled, followed either by a
				// no-info line or by one line per entry.
				if(!statehandler.hasAuditEntries())
					sb.append(langbean.getHTMLValue("NoInfoAvail"));
				else
				{
					for(AdapterStateAuditEntry entry : statehandler.getAuditEntries())
					{
						String status = entry.getStatus();
						String entryTime = "";

						if(entry.getTime() != null)
						{
							// The entry time uses the platform's medium date and time style; when
							// there is no time, an empty string is substituted.
							entryTime = PlatformDateFormat.getDateTimeInstance(PlatformDateFormat.MEDIUM, PlatformDateFormat.MEDIUM).format(new Date(entry.getTime().getTime()));
						}


						// A non-blank status is preferred. Otherwise the runtime state is shown,
						// with a leading Edit or Create swapped for its localized label, so "Edit
						// pending" becomes the Label.Edit text followed by " pending".
						if(status != null && !status.trim().isEmpty())
						{
							status = langbean.getHTMLValue(status);
							sb.append(BaseUIGlobals.getMessageFormattedString(BaseUIGlobals.MessageFormatTypes.HTML,langbean,"AdapterStatusAuditEntry", true, false,entryTime,adapterName,status));
						}
						else
						{
							String runtimeState = entry.getRuntimeState();

							if(runtimeState != null)
							{
								if(runtimeState.startsWith("Edit"))
								{
									runtimeState = runtimeState.replaceFirst("Edit", langbean.getValue("Label.Edit"));
								}
								else if(runtimeState.startsWith("Create"))
								{
									runtimeState = runtimeState.replaceFirst("Create", langbean.getValue("Label.Create"));
								}
							}

							status = langbean.getHTMLValue(runtimeState);

							sb.append(BaseUIGlobals.getMessageFormattedString(BaseUIGlobals.MessageFormatTypes.HTML,langbean,"AdapterStatusAuditEntry", true, false,entryTime,adapterName,status));
						}
						sb.append("<br>");
					}
				}
			}

			sb.append("<br><br>");

			String titleLine = "<b>" + langbean.getHTMLValue("Adapter Advanced State Information") + "</b><br><br>";

			// If the adapter is available, the branches are checked in this order: failure, then a
			// state message, then stateless, then not supported. If it is unavailable and
			// stateless, the title and the whole section are left out.
			if(statehandler.isAdapterAvail())
			{
				sb.append(titleLine);

				if(statehandler.hadFailure())
				{
					String failTime = "";
					if(statehandler.getFailTime() != null)
					{
						// This fixed pattern does not follow the locale, unlike the audit times
						// above.
						SimpleDateFormat fmt = new SimpleDateFormat("M/dd/yy h:mm a");
						failTime = fmt.format(new Date(statehandler.getFailTime().getTime()));
					}
					sb.append(BaseUIGlobals.getMessageFormattedString(BaseUIGlobals.MessageFormatTypes.HTML,langbean,"AdapterStateMsgFailed", true, false, failTime));
					sb.append("<br>");
				}
				else if(statehandler.isMsgAvail())
				{
					sb.append(getAdvStateMsg(statehandler.getAdvancedStateMsg(), langbean));
					sb.append("<br>");
				}
				else if(statehandler.isStateless())
				{
					sb.append(BaseUIGlobals.getMessageFormattedString(BaseUIGlobals.MessageFormatTypes.HTML,langbean,"SatelessAdapterNoAdvStateInfoAvailable", true, false, adapterName));
				}
				else
				{
					sb.append(BaseUIGlobals.getMessageFormattedString(BaseUIGlobals.MessageFormatTypes.HTML,langbean,"AdapterStateMsgNotSupported", true, false, adapterName));
					sb.append("<br>");
				}
			}
			else if(!statehandler.isStateless())
			{
				sb.append(titleLine);
				sb.append(BaseUIGlobals.getMessageFormattedString(BaseUIGlobals.MessageFormatTypes.HTML,langbean,"AdapterUnavailable", true, false, adapterName));
				sb.append("<br>");
			}
		}
		catch(Exception e)
		{
			BaseUIGlobals.out.logException("getAdapterAdvStateTextFromXml ", e);
		}
		return sb.toString();
	}

	public String getAdvStateMsg( String msg, LangBean langbean )
	{
		StringBuffer sb = new StringBuffer();

		// The match must cover the whole string, and '.*' accepts any adapter text. These first
		// two branches are tested before the null check on langbean.
		if(msg.matches("The .* is enabled and running."))
		{
			sb.append(BaseUIGlobals.getMessageFormattedString(BaseUIGlobals.MessageFormatTypes.HTML,langbean,"AdapterStateEnabledRun", true, false,adapterName));
		}
		else if(msg.matches("Waiting for scheduler to gracefully disable .*"))
		{
			sb.append(BaseUIGlobals.getMessageFormattedString(BaseUIGlobals.MessageFormatTypes.HTML,langbean,"AdapterStateWaitSched", true, false,adapterName));
		}
		else if(langbean == null)
		{
			BaseUIGlobals.out.logDebug("[AdapterAdvStateBean]" + " getLocalizedAdvStateMsg(" + "\"" + msg + "\") - langbean is NULL!");
		}
		else
		{
			sb.append(langbean.getHTMLValue(msg));
		}

		return sb.toString();
	}




	public String getAdapaterName(HttpServletRequest request)
	{
		// Also saves the value for later calls that use adapterName, including getAdvStateMsg.
		adapterName = request.getParameter("adapterName");
		return adapterName;
	}

	public String getNodeName(HttpServletRequest request)
	{
		nodeName = request.getParameter("nodeName");
		return nodeName;
	}

	public int getAutorefresh(HttpServletRequest request)
	{
		String tmp = request.getParameter("refresh");
		int autoRef = AUTO;
		if(tmp != null )
		{
			try
			{
				// A value that is not a number is logged and leaves the result at AUTO.
				autoRef = new Integer(tmp);
				if(autoRef == AUTO)
				{
					refreshCnt = 1;

				}

			}
			catch (Exception e)
			{
				BaseUIGlobals.out.logException("getsutorefresh ",e);
			}
		}
		// Once the count reaches the maximum, the result is forced to 1, which ends auto-refresh
		// even if the request asked for it.
		if(refreshCnt >= getMaxRefresh())
		{
			autoRef = 1;
		}
		return autoRef;
	}
	
	private int getMaxRefresh()
	{
		int maxR = 40;
		// Reads the ui property maxRefreshCount each time it is called. It defaults to 40, and a
		// value that is not a number keeps 40.
		String tmp = Manager.getProperty("ui", "maxRefreshCount");
		if(tmp != null)
		{
			try
			{
				maxR = new Integer(tmp);
			}
			catch (NumberFormatException ne)
			{
				ne.printStackTrace();
			}
		}
		return maxR;		
	}

}
