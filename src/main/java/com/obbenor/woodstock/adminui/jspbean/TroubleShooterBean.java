package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.jspbean.UIBeanBase;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The troubleshooting figures of a node that the dashboards show as text.
 */
public class TroubleShooterBean extends UIBeanBase {

	/**
	 * A table of the node's connection pools: name, connections held, maximum, requests and
	 * requests that waited; a note when the node's pools are not known here.
	 */
	public String getPoolInfo(String node, HttpServletRequest request) {
		NameValuePairs pools = BaseUIGlobals.getPoolUsage(node);
		StringBuffer s = new StringBuffer();
		if (pools == null)
			return s.append("<span class='opsText'>").append(text("error.unavailable")).append("</span>").toString();
		s.append("<table class='opsTable'><tr>");
		String[] cols = { "Label.Name", "Label.Size", "Label.MaxSize", "Label.Requests", "Label.FailedReq" };
		for (String c : cols)
			s.append("<td class='opsTblHdr'>").append(text(c)).append("</td>");
		s.append("</tr>\n");
		String[] keys = { "NAME", "SIZE", "MAXSIZE", "REQUESTS", "REQUESTWAIT" };
		for (int i = 0; i < pools.size(); i++) {
			HashMap m = (HashMap) pools.elementAt(i).value;
			s.append("<tr>");
			for (String k : keys)
				s.append("<td class='opsText'>").append(BaseUIGlobals.processHTMLDisplayValue((String) m.get(k))).append("</td>");
			s.append("</tr>\n");
		}
		return s.append("</table>").toString();
	}
}
