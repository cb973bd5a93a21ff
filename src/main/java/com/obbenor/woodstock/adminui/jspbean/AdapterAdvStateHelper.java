package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.jspbean.LangBean;

/**
 * The link from a service list to the advanced state page of an adapter on a node
 * (page.adapterstate, AdapterAdvStateBean).
 */
public class AdapterAdvStateHelper {

	private AdapterAdvStateHelper() {
	}

	/**
	 * A link to the advanced state of the adapter on the node; refresh 0 refreshes the page by
	 * itself, any other value does not.
	 */
	public static String getAdapterAdvState(LangBean langbean, String adapterName, String nodeName, int refresh) {
		StringBuffer s = new StringBuffer();
		s.append("<a href=\"./Page?next=page.adapterstate&amp;adapterName=");
		s.append(BaseUIGlobals.processHTMLDisplayValue(BaseUIGlobals.safeURLEncode(adapterName)));
		s.append("&amp;nodeName=");
		s.append(BaseUIGlobals.processHTMLDisplayValue(BaseUIGlobals.safeURLEncode(nodeName)));
		s.append("&amp;refresh=").append(refresh).append("\">");
		s.append(langbean == null ? "Label.AdvancedState" : langbean.getValue("Label.AdvancedState"));
		s.append("</a>");
		return s.toString();
	}
}
