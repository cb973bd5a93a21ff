/*
 * Builds the attribute maps of administrative-change and session-disconnect events, all with scope
 * "DMIVis". Both public builders pass their map to fire, which creates the Event and hands it to
 * the process-wide EventProcessor. Every attribute value is stored as a String, with times and
 * numbers converted first.
 */
package com.obbenor.woodstock.dmi.visibility.event;

import com.obbenor.woodstock.event.Event;
import com.obbenor.woodstock.event.EventProcessor;
import com.obbenor.woodstock.event.ExceptionLevel;
import com.obbenor.woodstock.event.InvalidEventException;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the visibility events (scope DMIVis) of administrative changes and of communication
 * sessions and fires them through the EventProcessor.
 */
public class AFCDmiVisEventFactory {

	public static final String SCOPE = "DMIVis";

	private static void fire(String subsystem, String name, int numericTag, ExceptionLevel level, Map attrs) throws InvalidEventException {
		// Any InvalidEventException from createEvent propagates before the event reaches the
		// processor, so nothing is logged or delivered.
		Event e = Event.createEvent(SCOPE, subsystem, name, numericTag, level, attrs);
		EventProcessor.getProcessor().fireEvent(e);
	}

	/**
	 * An administrative change to a resource (e.g. actionType Create, resourceType "Password
	 * Policy").
	 */
	public static void fireAdminAuditEvent(int numericTag, ExceptionLevel level, String adminAuditId, long time, String principal, String actionType, String resourceType, String resourceName,
			String resourceVersion) throws InvalidEventException {
		// Passes null sub-type and value, and the longer form then leaves those keys out of the
		// map.
		fireAdminAuditEvent(numericTag, level, adminAuditId, time, principal, actionType, null, null, resourceType, resourceName, resourceVersion);
	}

	/**
	 * As the shorter form, with the sub-type and the value of the action.
	 */
	public static void fireAdminAuditEvent(int numericTag, ExceptionLevel level, String adminAuditId, long time, String principal, String actionType, String actionSubType, String actionValue,
			String resourceType, String resourceName, String resourceVersion) throws InvalidEventException {
		Map attrs = new HashMap();
		attrs.put("adminAuditId", adminAuditId);
		// Timestamp.toString gives the epoch millis as "yyyy-mm-dd hh:mm:ss.f…" in the JVM's
		// default time zone, for example time 0 in UTC gives "1970-01-01 00:00:00.0".
		attrs.put("time", new Timestamp(time).toString());
		// A null principal is recorded as "System", so the key is always present.
		attrs.put("principal", principal == null ? "System" : principal);
		attrs.put("actionType", actionType);
		if (actionSubType != null)
			attrs.put("actionSubType", actionSubType);
		if (actionValue != null)
			attrs.put("actionValue", actionValue);
		attrs.put("resourceType", resourceType);
		attrs.put("resourceName", resourceName);
		attrs.put("resourceVersion", resourceVersion);
		fire("AdminAudit", "AdminAudit", numericTag, level, attrs);
	}

	/**
	 * The end of a communication session.
	 */
	public static void fireCommDisconnectEvent(int numericTag, ExceptionLevel level, String sessionId, long streamId, long outerId, long startTime, long endTime, boolean inbound, Map attribs)
			throws InvalidEventException {
		Map attrs = new HashMap();
		// The caller's entries go in first, so any of the fixed keys below overwrite a caller
		// entry of the same name.
		if (attribs != null)
			attrs.putAll(attribs);
		attrs.put("sessionId", sessionId);
		attrs.put("streamId", String.valueOf(streamId));
		attrs.put("outerId", String.valueOf(outerId));
		attrs.put("startTime", new Timestamp(startTime).toString());
		attrs.put("endTime", new Timestamp(endTime).toString());
		attrs.put("inbound", String.valueOf(inbound));
		fire("Comm", "Disconnect", numericTag, level, attrs);
	}
}
