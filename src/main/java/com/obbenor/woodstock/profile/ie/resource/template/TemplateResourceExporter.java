/*
 * Exports XSLT templates, stored as template type 4, by name. The names come from TemplateObject,
 * and each one is written by a TemplateResource given a TemplateIndex of that name and type. The
 * selection form reads only the XSLT entry, so a missing or non-list entry exports nothing and
 * returns SUCCESS. A name counts as present when it has at least one version. Each failure turns
 * the result into FAIL without stopping the loop.
 */
package com.obbenor.woodstock.profile.ie.resource.template;

import com.obbenor.refactor.db.TemplateObject;
import com.obbenor.woodstock.profile.ie.ExportTarget;
import com.obbenor.woodstock.profile.ie.resource.ResourceExporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Exports the XSLT templates (resource type XSLT, template type 4) through TemplateResource:
 * every version of each, or only its default version when not all versions are asked for.
 */
public class TemplateResourceExporter extends ResourceExporter {

	private static final String RESOURCE_TYPE = "XSLT";
	private static final int TEMPLATE_TYPE = 4;
	private static final String LABEL = "XSLT Template";

	public ArrayList getAvailableResourceNames(String filter) throws Exception {
		// A null filter is passed through unchanged to listNames.
		return new ArrayList(TemplateObject.listNames(TEMPLATE_TYPE, filter));
	}

	public int exportResources(ExportTarget target, boolean allVersions) throws Exception {
		return export(target, getAvailableResourceNames(null), allVersions);
	}

	public int exportResources(ExportTarget target, HashMap selection, boolean allVersions) throws Exception {
		Object names = selection.get(RESOURCE_TYPE);
		return export(target, names instanceof List ? (List) names : new ArrayList(), allVersions);
	}

	private int export(ExportTarget target, List names, boolean allVersions) {
		int status = SUCCESS;
		for (Object o : names) {
			String name = (String) o;
			if (!exists(name)) {
				report.reportExportError(LABEL, name, "No template of this name to export.");
				status = FAIL;
				continue;
			}
			TemplateResource tr = new TemplateResource();
			tr.setLogging(report);
			tr.setSingleVersionMode(!allVersions);
			// The index ties the resource to this name under type 4, so same-named templates of
			// other types are not exported.
			tr.setTemplateIndex(new TemplateIndex(name, TEMPLATE_TYPE));
			try {
				tr.exportResource(target);
			} catch (Exception e) {
				// Adds no report entry here and goes on to the next name.
				status = FAIL;
			}
		}
		return status;
	}

	private boolean exists(String name) {
		try {
			return !TemplateObject.listVersions(name, TEMPLATE_TYPE).isEmpty();
		} catch (Exception e) {
			// Returning false makes export add a second "No template" error for the same name.
			report.reportExportError(LABEL, name, "Cannot read the template: " + e.getMessage());
			return false;
		}
	}
}
