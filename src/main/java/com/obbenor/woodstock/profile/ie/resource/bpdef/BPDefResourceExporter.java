/*
 * Exports business process definitions by name. The names come from the named query wfd_names, and
 * each one that exists is written by its own BPDefResource. The selection form reads only the
 * BPDEF entry, so a missing or non-list entry exports nothing and returns SUCCESS. One failing
 * name never stops the loop; it only turns the result into FAIL. The report must be set before
 * export, since the error paths write to it.
 */
package com.obbenor.woodstock.profile.ie.resource.bpdef;

import com.obbenor.woodstock.profile.ie.ExportTarget;
import com.obbenor.woodstock.profile.ie.resource.ResourceExporter;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.WorkFlowDef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Exports the business process definitions (resource type BPDEF) through BPDefResource: every
 * version of each, or only its default version when not all versions are asked for.
 */
public class BPDefResourceExporter extends ResourceExporter {

	private static final String RESOURCE_TYPE = "BPDEF";
	private static final String LABEL = "Business Process";

	public ArrayList getAvailableResourceNames(String filter) throws Exception {
		ArrayList names = new ArrayList();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = JDBCService.getConnection();
			ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfd_names"));
			// A null filter becomes "%", which as a LIKE pattern matches any name.
			ps.setString(1, filter == null ? "%" : filter);
			rs = ps.executeQuery();
			while (rs.next()) {
				names.add(rs.getString(1));
			}
			// The finally block closes these again for the exception path; closing an already
			// closed JDBC object does nothing.
			rs.close();
			ps.close();
		} finally {
			if (rs != null) try { rs.close(); } catch (Exception ignored) { }
			if (ps != null) try { ps.close(); } catch (Exception ignored) { }
			// Returns the connection even when the query throws.
			JDBCService.freeConnection(conn);
		}
		return names;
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
				report.reportExportError(LABEL, name, "No business process of this name to export.");
				status = FAIL;
				continue;
			}
			BPDefResource bp = new BPDefResource();
			bp.setLogging(report);
			// Without allVersions, only the default version of each definition is exported.
			bp.setSingleVersionMode(!allVersions);
			try {
				bp.exportResource(target, name);
			} catch (Exception e) {
				// Adds no report entry here and goes on to the next name.
				status = FAIL;
			}
		}
		return status;
	}

	private boolean exists(String name) {
		try {
			// An ID of -1 is taken to mean no definition has this name.
			return WorkFlowDef.getIDForName(name) != -1;
		} catch (Exception e) {
			// A read failure gets reported twice: once here, then again as "No business process"
			// by export, since this returns false.
			report.reportExportError(LABEL, name, "Cannot read the business process: " + e.getMessage());
			return false;
		}
	}
}
