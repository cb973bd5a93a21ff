package com.obbenor.woodstock.ui.jspbean;

import com.obbenor.woodstock.ui.BaseUIGlobals;

import javax.servlet.http.HttpSession;

/**
 * Base of the list beans of resources: the session the list is built for and the edit and
 * delete links of each resource.
 */
public class ResourceMgmtBean extends UIBeanBase implements IResourceMgmtBean {

	/** The session of the list being built (set by setSession). */
	protected transient HttpSession session;

	/** Takes the session of the list, and its language strings when it has them. */
	public void setSession(HttpSession session) {
		this.session = session;
		if (session != null && session.getAttribute("langbean") instanceof LangBean)
			setLang((LangBean) session.getAttribute("langbean"));
	}

	public String getChangeResourceLinkHtml(ChangeResourceAction action, String href, String resourceName,
			String resourceType, String typeLabelKey) {
		boolean delete = action == ChangeResourceAction.DELETE_RESOURCE;
		String status = text(delete ? "Action.delete" : "Action.edit") + " " + text(typeLabelKey) + " "
				+ (resourceName == null ? "" : resourceName);
		StringBuffer s = new StringBuffer();
		s.append("<a href=\"").append(attr(href)).append("\" onMouseOver=\"window.status='")
				.append(attr(BaseUIGlobals.processJavaScriptEncode(status)))
				.append("'; return true;\" onMouseOut=\"window.status=''; return true;\">");
		makeImage(s, delete ? "images.delete" : "images.edit", null, null, status, "align='middle'");
		s.append("</a>");
		return s.toString();
	}

	public String getHTMLDisplayNameForResource(String resourceName, String resourceType) {
		return BaseUIGlobals.processHTMLDisplayValue(resourceName);
	}

	/**
	 * The rows that open the settings of a resource on its page: its name as the resource lists
	 * show it.
	 */
	public void prependSettingRows(StringBuffer s, String resourceName, String resourceType, String className) {
		s.append("<tr>");
		startStripeCell(s, className, null);
		s.append(text("Label.ResourceName"));
		s.append("</td>\n");
		addVSpace(s, "whitespacer", "1", null);
		addVSpace(s, className, "5", null);
		startStripeCell(s, className, null);
		s.append(getHTMLDisplayNameForResource(resourceName, resourceType));
		s.append("</td></tr>\n");
		spacerLine3(s);
		addHSpace(s, "4", "whitespacer", "1");
		spacerLine3(s);
	}
}
