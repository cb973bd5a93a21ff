package com.obbenor.woodstock.profile.ie.resource;

import com.obbenor.woodstock.profile.ie.ExportTarget;
import com.obbenor.woodstock.profile.ie.IEReport;
import com.obbenor.woodstock.security.UserToken;
import com.obbenor.woodstock.ui.UserAutho;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Exports the resources of one type (the class that resource.export.&lt;type&gt; of
 * tp_import_export names). Export makes one per type and run, hands it the run's settings and
 * the selection (type to list of names, "ALL" for every one), and asks it to write the
 * resources to the target.
 */
public abstract class ResourceExporter {

	/** Returned by exportResources when every resource was exported. */
	public static final int SUCCESS = 0;
	/** Returned by exportResources when a resource could not be exported (see the report). */
	public static final int FAIL = 1;

	protected IEReport report;
	protected String passphrase;
	protected UserToken userToken;
	protected boolean doCerts;
	protected boolean expDepRecs;
	protected boolean verboseWarnings;
	protected HashMap resourceObjectListMap;
	protected UserAutho userAutho;

	public void setIEReport(IEReport report) {
		this.report = report;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public void setUserToken(UserToken userToken) {
		this.userToken = userToken;
	}

	public void setDoCerts(boolean doCerts) {
		this.doCerts = doCerts;
	}

	public void setExpDepRecs(boolean expDepRecs) {
		this.expDepRecs = expDepRecs;
	}

	public void setVerboseWarnings(boolean verboseWarnings) {
		this.verboseWarnings = verboseWarnings;
	}

	public void setResourceObjectListMap(HashMap map) {
		this.resourceObjectListMap = map;
	}

	public void setUserAutho(UserAutho userAutho) {
		this.userAutho = userAutho;
	}

	/**
	 * Runs before any type is exported, with the whole selection; a type whose export adds
	 * resources of other types to the selection does it here.
	 */
	public void preExportResources(HashMap selection) throws Exception {
	}

	/**
	 * The names of the resources of this type, those matching the SQL LIKE filter when one is
	 * given.
	 */
	public abstract ArrayList getAvailableResourceNames(String filter) throws Exception;

	/**
	 * Exports every resource of this type.
	 *
	 * @return SUCCESS or FAIL
	 */
	public abstract int exportResources(ExportTarget target, boolean allVersions) throws Exception;

	/**
	 * Exports the resources of this type named in the selection (type to list of names).
	 *
	 * @return SUCCESS or FAIL
	 */
	public abstract int exportResources(ExportTarget target, HashMap selection, boolean allVersions) throws Exception;
}
