package com.obbenor.woodstock.workflow.track;

import com.obbenor.woodstock.interfaces.b2b.IDocumentTrackingExtension;

import java.sql.SQLException;

/**
 * The tracking record of a document: its tracking id, its place among the documents of a
 * process, its correlations and its status. The B2B tracking package (ReflectionProperties
 * "tracking") makes and stores the records.
 */
public abstract class TrackingRecord implements IDocumentTrackingExtension {
	static final long serialVersionUID = 1L;

	public static final int STATUS_OK = 0;
	public static final int STATUS_ERROR = 1;
	public static final int STATUS_WARNING = 2;

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public abstract String getTrackingID();

	public abstract String getDocumentID();

	public abstract String getParentID();

	public abstract void setParentID(String parentID) throws SQLException;

	public abstract String getProcessID();

	public abstract void setCorrelation(String name, String value, String scope) throws SQLException;

	public abstract void setStatusError() throws SQLException;

	public abstract void setStatusWarning() throws SQLException;
}
