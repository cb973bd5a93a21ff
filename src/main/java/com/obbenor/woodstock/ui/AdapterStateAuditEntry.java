package com.obbenor.woodstock.ui;

import java.sql.Timestamp;

/**
 * One entry of an adapter's state audit: when it was written, the status it names and the run
 * time state (e.g. "Edit ...", "Create ...") of the adapter.
 */
public class AdapterStateAuditEntry {

	private Timestamp time;
	private String status;
	private String runtimeState;

	public AdapterStateAuditEntry(Timestamp time, String status, String runtimeState) {
		this.time = time;
		this.status = status;
		this.runtimeState = runtimeState;
	}

	/** When the entry was written, null when not known. */
	public Timestamp getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public String getRuntimeState() {
		return runtimeState;
	}
}
