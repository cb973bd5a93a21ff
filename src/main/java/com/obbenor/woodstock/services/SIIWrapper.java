package com.obbenor.woodstock.services;

import com.obbenor.woodstock.profile.ie.IEReport;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * One service instance read from an import file (SIIImporter): its attributes, its parameters
 * (name/value pairs of each parameter sub-resource) and its process XML, stored with saveToDb.
 */
public class SIIWrapper {
	private String logName;
	private SII sii;
	private String parmName;
	private String parmValue;
	private String uiPassPhrase;
	private String oldSystemPassPhrase;
	private String principal;

	public SIIWrapper(String logName) {
		this.logName = logName;
	}

	public void beginResource() {
		sii = new SII();
	}

	/** 0 when the instance is named and its definition is known, -1 for an unknown definition, 1 without a name. */
	public int endResource() {
		if (sii.getName() == null)
			return 1;
		if (sii.getDefName() == null || SDI.getSDI(sii.getDefName()) == null)
			return -1;
		return 0;
	}

	public String getName() {
		return sii == null ? null : sii.getName();
	}

	public String getDefName() {
		return sii == null ? null : sii.getDefName();
	}

	public SII getSII() {
		return sii;
	}

	/** An attribute of the instance (NAME, DEF_NAME or SERVICETYPE, DISPLAY_NAME, DESCRIPTION, GROUP_NAME, TARGET_ENV, ACTIVE_STATUS). */
	public void setSIIAttributes(String key, String value) {
		String k = key.toUpperCase().replace("_", "");
		if (k.equals("NAME") || k.equals("SERVICENAME"))
			sii.setServiceNameOnly(value);
		else if (k.equals("DEFNAME") || k.equals("SERVICETYPE"))
			sii.setDefName(value);
		else if (k.equals("DISPLAYNAME"))
			sii.setDisplayName(value);
		else if (k.equals("DESCRIPTION"))
			sii.setDescription(value);
		else if (k.equals("GROUPNAME"))
			sii.setGroupName(value);
		else if (k.equals("TARGETENV"))
			sii.setTargetEnv(value);
		else if (k.equals("ACTIVESTATUS") && value != null)
			sii.setActiveStatus(Integer.parseInt(value.trim()));
	}

	public void setSIIBpXml(String key, String value) {
		sii.setBpXml(value);
	}

	public void beginParm() {
		parmName = null;
		parmValue = null;
	}

	/** A parameter sub-resource's name or value. */
	public void setSIIParms(String key, String value) {
		if (key.equalsIgnoreCase("name"))
			parmName = value;
		else if (key.equalsIgnoreCase("value"))
			parmValue = value;
	}

	public void endParm() {
		if (parmName != null)
			sii.setProperty(parmName, parmValue == null ? "" : parmValue);
		parmName = null;
		parmValue = null;
	}

	public void setUiPassPhrase(String s) {
		uiPassPhrase = s;
	}

	public void setOldSystemPassPhrase(String s) {
		oldSystemPassPhrase = s;
	}

	public void setPrincipal(String s) {
		principal = s;
	}

	/**
	 * Stores the instance: a new one is created; an existing one of the same name is updated (a
	 * new parameter version) when updateExisting, otherwise reported and left.
	 */
	public void saveToDb(boolean updateExisting, IEReport report, boolean doCache) throws SQLException {
		SII existing = SII.get(sii.getName(), false);
		if (existing != null && existing.getServiceID() >= 0) {
			if (!updateExisting) {
				if (report != null)
					report.message(logName, sii.getName(), "create", "Warning", "Service " + sii.getName() + " already exists; not updated.");
				return;
			}
			sii.setServiceID(existing.getServiceID());
			sii.setParmVersion(existing.getParmVersion());
		}
		Connection conn = JDBCService.getConnection();
		boolean auto = conn.getAutoCommit();
		try {
			conn.setAutoCommit(false);
			sii.save(conn);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			try {
				conn.setAutoCommit(auto);
			} catch (SQLException ignore) {
			} finally {
				JDBCService.freeConnection(conn);
			}
		}
		if (report != null)
			report.message(logName, sii.getName(), existing != null && existing.getServiceID() >= 0 ? "update" : "create", "INFO",
					"Service configuration saved (parameter version " + sii.getParmVersion() + ").");
	}
}
