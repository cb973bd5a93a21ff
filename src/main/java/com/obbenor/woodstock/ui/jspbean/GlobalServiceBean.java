/*
 * Builds the pages of the service configuration wizard. The constructor reads every definition
 * name from SERVICE_DEF once and keeps only those for which the service definitions return a
 * global layout, each paired with its display-name key. getInputs then writes the fields of the
 * current step, chosen by the step's page type, from the ServiceEditor the wizard edits, and
 * getCommitDisplay gives the summary the CONFIRM step shows.
 */
package com.obbenor.woodstock.ui.jspbean;

import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.ServiceEditor;
import com.obbenor.woodstock.ui.ServiceVar;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The steps of the service configuration wizard (SiteService, posting to UpdateGlobalService): the
 * definitions of SERVICE_DEF that have a page layout (BaseUIGlobals.serviceDefinitions) to choose
 * the one of a new service, its name, its settings and what is saved.
 */
public class GlobalServiceBean extends WizardBeanBase {

	/** The service types: name the definition, value the language key of its display name. */
	public NameValuePairs all_servicetypes = new NameValuePairs();

	/**
	 * A failure while reading is logged, not thrown, so the bean is still built, holding whatever
	 * types were added before the failure.
	 */
	public GlobalServiceBean() {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement("SELECT DEF_NAME FROM SERVICE_DEF ORDER BY DEF_NAME");
			try {
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					String name = rs.getString(1);
					// A null result means the definition has no global layout, so it is left out;
					// the definition name is the fallback display key.
					NameValuePairs nv = BaseUIGlobals.serviceDefinitions.getServiceGroups(name, "global", null);
					if (nv != null)
						all_servicetypes.addElement(name, nv.getValue("displayname", name));
				}
			} finally {
				// Closing the statement also closes its result set, so nothing else needs closing
				// here.
				ps.close();
			}
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[GlobalServiceBean] reading SERVICE_DEF", e);
		} finally {
			// The connection goes back through freeConnection on every path, including a failed
			// query.
			if (conn != null)
				JDBCService.freeConnection(conn);
		}
	}

	/**
	 * The fields of the step: the list of service types (SERVICETYPE, posted as servicename), the
	 * name and description (SERVICENAME), the settings of the definition (EDITPAGE, each posted under
	 * its parameter name) or what will be saved (CONFIRM).
	 */
	public String getInputs() {
		ServiceEditor editor = wiz == null ? null : (ServiceEditor) wiz.editObj();
		StringBuffer s = new StringBuffer();
		s.append("<table cellpadding=0 cellspacing=0 border=0 width=500>\n");
		// With no current page the type is empty, no branch matches, and only an empty table is
		// returned.
		String type = page == null ? "" : page.pageType;
		if ("SERVICETYPE".equals(type)) {
			String chosen = editor == null ? null : editor.serviceType();
			s.append("<tr><td>").append(text("wizard.GS.serviceType")).append("</td><td><select name='servicename'>\n");
			for (int i = 0; i < all_servicetypes.size(); i++) {
				String key = (String) all_servicetypes.getElement(i).value;
				s.append("<option value='").append(attr(all_servicetypes.getElement(i).name)).append("'");
				// The option whose definition name equals the editor's service type is
				// preselected; with no editor, chosen is null and none is.
				if (all_servicetypes.getElement(i).name.equals(chosen))
					s.append(" selected");
				s.append(">").append(BaseUIGlobals.processHTMLDisplayValue(text(key))).append("</option>\n");
			}
			s.append("</select></td></tr>\n");
		} else if ("SERVICENAME".equals(type) && editor != null) {
			SII sii = editor.serviceInstance();
			s.append("<tr><td>").append(text("Label.Name")).append("</td><td>");
			// With action 2 the name is shown as text, so no siteservicename field is posted; the
			// description stays editable either way.
			if (wiz.action == 2)
				s.append(BaseUIGlobals.processHTMLDisplayValue(sii.getDisplayName()));
			else
				s.append("<input type='text' name='siteservicename' value='").append(attr(nz(sii.getDisplayName()))).append("'>");
			s.append("</td></tr>\n<tr><td>").append(text("wizard.Description"))
					.append("</td><td><input type='text' name='siteservicedesc' value='").append(attr(nz(sii.getDescription())))
					.append("'></td></tr>\n");
		} else if ("EDITPAGE".equals(type) && editor != null) {
			for (Object o : editor.varList().variables()) {
				ServiceVar sv = (ServiceVar) o;
				// Variables of HTML type 3 get no row on this page.
				if (sv.htmlType() == 3)
					continue;
				String val = (String) editor.getParam(sv.var());
				s.append("<tr><td>").append(BaseUIGlobals.processHTMLDisplayValue(text(sv.displayname()))).append("</td><td>");
				// A non-null option list is drawn as a select, made multiple for type 10, but only
				// the option equal to the single stored string is preselected.
				NameValuePairs options = sv.htmlOptionList(BaseUIGlobals.serviceDefinitions, editor, wiz.session());
				if (options != null) {
					s.append("<select name='").append(attr(sv.var())).append("'").append(sv.htmlType() == 10 ? " multiple>" : ">");
					for (int i = 0; i < options.size(); i++) {
						String v = String.valueOf(options.getElement(i).value);
						s.append("<option value='").append(attr(v)).append("'").append(v.equals(val) ? " selected>" : ">")
								.append(BaseUIGlobals.processHTMLDisplayValue(text(options.getElement(i).name))).append("</option>");
					}
					s.append("</select>");
				} else if (sv.htmlType() == 7) {
					// A set type-7 value is never written back: it shows as six asterisks, and an
					// unset one as empty.
					s.append("<input type='password' name='").append(attr(sv.var())).append("' value='")
							.append(val == null ? "" : "******").append("'>");
				} else {
					s.append("<input type='text' name='").append(attr(sv.var())).append("' value='").append(attr(nz(val))).append("'>");
				}
				s.append("</td></tr>\n");
			}
		} else if ("CONFIRM".equals(type) && editor != null) {
			s.append("<tr><td>").append(getCommitDisplay()).append("</td></tr>\n");
		}
		s.append("</table>\n");
		return s.toString();
	}

	/**
	 * Turns null into an empty string so a field never shows the text null.
	 */
	private static String nz(String s) {
		return s == null ? "" : s;
	}

	public String getValidator() {
		// This wizard adds no client-side form checks, so its validator script is empty.
		return "";
	}

	/** The name of the service saved. */
	public String getCommitDisplay() {
		ServiceEditor editor = wiz == null ? null : (ServiceEditor) wiz.editObj();
		if (editor == null)
			return "";
		return "<p>" + text("wizard.GS.serviceType") + ": " + BaseUIGlobals.processHTMLDisplayValue(editor.serviceType())
				+ "<br>" + BaseUIGlobals.processHTMLDisplayValue(editor.serviceInstance().getName()) + "</p>";
	}
}
