package com.obbenor.woodstock.workflow;

import java.sql.Timestamp;

/**
 * One stored version of a process definition as WorkFlowDef.searchAll lists it: its id and
 * version, status (1 enabled), when and by whom it was stored and its description.
 */
public class WorkFlowDefInfo {

	public int wfd_id;
	public int wfd_version;
	public String name;
	public int status;
	public Timestamp modTime;
	public String editedBy;
	public String comment;
}
