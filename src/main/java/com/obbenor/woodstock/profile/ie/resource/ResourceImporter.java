package com.obbenor.woodstock.profile.ie.resource;

import com.obbenor.woodstock.profile.ie.IEException;
import com.obbenor.woodstock.profile.ie.IEReport;

import java.util.ArrayList;

/**
 * Imports the resources of one type. The reader of an export feeds it each resource as
 * events: beginResource(type), setData(key, value) for the resource's attributes,
 * beginSubResource(name) .. setData / setBinaryData / setFile .. endSubResource(),
 * setResourceVersion / setResourceAsDefaultVersion, endResource(); then importResources(names)
 * stores those of the resources read (getResourceNames) that are asked for.
 */
public abstract class ResourceImporter {

	protected IEReport report;
	protected String principal;
	private String passphrase;
	private String pre32Passphrase;
	private boolean doCache = true;

	public void setIEReport(IEReport report) {
		this.report = report;
	}

	/** The user that the imported resources are stored for. */
	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	/** The passphrase that the export's secrets were encrypted with. */
	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public String getPassphrase() {
		return passphrase;
	}

	/** The system passphrase of an exporting system older than 3.2, whose secrets it encrypted. */
	public void setPre32Passphrase(String passphrase) {
		this.pre32Passphrase = passphrase;
	}

	public String getPre32Passphrase() {
		return pre32Passphrase;
	}

	/** Whether the caches of the stored resources are refreshed. */
	public void setDoCache(boolean doCache) {
		this.doCache = doCache;
	}

	public boolean getDoCache() {
		return doCache;
	}

	public abstract void beginResource(String resourceName);

	public abstract void endResource();

	public abstract void beginSubResource(String subResourceName);

	public abstract void endSubResource();

	public abstract void setData(String key, String value);

	public abstract void setBinaryData(String key, byte[] value);

	public abstract void setFile(String fileName, String path, byte[] fileContents);

	public abstract void setResourceVersion(String version);

	public abstract void setResourceAsDefaultVersion();

	/** Drops the resource being read, with the reason in the report. */
	public abstract void abortResource(String errorMsg);

	/** The names of the resources read. */
	public abstract ArrayList getResourceNames();

	/**
	 * Stores the resources read that are named (existing ones only with updateExisting).
	 *
	 * @return 0 when all were stored
	 */
	public abstract int importResources(ArrayList names, boolean updateExisting) throws IEException;

	/** The names of the resources stored by importResources. */
	public abstract ArrayList getImportedResourceNames() throws IEException;
}
