package com.obbenor.woodstock.event.schema;

import com.obbenor.woodstock.util.frame.Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The event schemas of the eventSchema property set, by key scope.subsystem.name.
 */
public class EventSchemaRepository {

	private EventSchemaRepository() {
	}

	/**
	 * The schema of key, or null when the set defines none.
	 */
	public static EventSchema getSchema(String key) {
		Properties p = Manager.getProperties("eventSchema");
		if (p == null || p.getProperty(key + ".attributes") == null) {
			return null;
		}
		return new EventSchema(key, list(p.getProperty(key + ".attributes")), list(p.getProperty(key + ".levels")));
	}

	private static List list(String v) {
		List l = new ArrayList();
		if (v != null) {
			for (StringTokenizer t = new StringTokenizer(v, ", "); t.hasMoreTokens();) {
				l.add(t.nextToken());
			}
		}
		return l;
	}
}
