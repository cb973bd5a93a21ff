package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.jspbean.UIBeanBase;
import com.obbenor.woodstock.workflow.Document;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The process document page (page.document?id=...): loads the document into the session
 * (attribute "document", which GetDoc streams) and shows what it is.
 */
public class DocumentView extends UIBeanBase {

	private String error;

	public void init(HttpSession session) {
		setLang((com.obbenor.woodstock.ui.jspbean.LangBean) session.getAttribute("langbean"));
	}

	/** Loads the document of the request's id into the session (none: the one already there). */
	public void load(HttpSession session, HttpServletRequest request) {
		error = null;
		String id = request.getParameter("id");
		if (id == null || id.length() == 0)
			return;
		try {
			Document doc = new Document(id);
			session.setAttribute("document", doc);
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[DocumentView] " + id, e);
			session.removeAttribute("document");
			error = text("error.DocumentNotFound").replace("&NAME;", String.valueOf(BaseUIGlobals.processHTMLDisplayValue(id)));
		}
	}

	/** The document's name, type and size, and the link that shows its body. */
	public String getInfo(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (error != null)
			return "<p class='error'>" + error + "</p>";
		Document doc = session == null ? null : (Document) session.getAttribute("document");
		if (doc == null)
			return "";
		StringBuffer s = new StringBuffer("<table class='list' cellpadding=2 cellspacing=0 border=0>\n");
		row(s, "Label.DocumentId", doc.getDocumentId());
		row(s, "Label.DocumentName", doc.getDocumentName() != null ? doc.getDocumentName() : doc.getBodyName());
		row(s, "Label.ContentType", doc.getContentType() == null ? null
				: doc.getContentType() + "/" + doc.getContentSubType());
		row(s, "Label.Size", Long.toString(doc.getSize()));
		s.append("</table>\n<p><a href='./GetDoc?bad=page.document&amp;").append(uniqueKey())
				.append("' target='_blank'>").append(text("Label.ViewDocument")).append("</a></p>\n");
		return s.toString();
	}

	private void row(StringBuffer s, String key, String value) {
		s.append("<tr><td class='whiteTblHdr'>").append(text(key)).append("</td><td>")
				.append(BaseUIGlobals.processHTMLDisplayValue(value)).append("</td></tr>\n");
	}
}
