package com.obbenor.woodstock.workflow.track;

/**
 * Names and values of document tracking.
 */
public class BaseTrackingConstant {

	/** The name a document keeps its tracking record under, among its extensions. */
	public static final String DOCTRACKING_EXT_NAME = "DOCTRACKING";

	/** How a tracked document was found: by default. */
	public static final short DISCOVERY_DEFAULT = 0;
}
