/*
 * A single shared registry maps keys to DocumentEvent implementation classes read from the
 * "msgbus" properties and creates new instances by reflection. The first getInstance call builds
 * the factory and loads every property whose name starts with "documentEvent.impl.", keyed by the
 * rest of the name. newDocumentEvent() without a key falls back to the default implementation when
 * nothing is registered, and newDocumentEvent(key) looks up one class by key.
 */
package com.obbenor.woodstock.msgbuslistener.sievent;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/* This class manages the creation of document event. */
public class DocumentEventFactory {

	private HashMap<String, Class<?>> registry = new HashMap<String, Class<?>>(2);

	private static DocumentEventFactory instance = null;

	// Defeat instantiation.
	private DocumentEventFactory() {
	}

	public static DocumentEventFactory getInstance() {
		if (instance == null) {
			instance = new DocumentEventFactory();
			// The instance is assigned before loadProperties runs, so the getInstance call inside
			// register returns this same object instead of building another.
			instance.loadProperties();
		}
		return instance;
	}

	private void register(String key, Class<?> clazz) {
		getInstance().registry.put(key, clazz);
	}

	public static DocumentEvent newDocumentEvent()
			throws IllegalAccessException,
			InstantiationException {

		// With none registered the no-op default is returned; with exactly one, that class is used
		// whatever its key; with two or more the caller must pass a key.
		if (getInstance().registry.size() == 0) {
			return new DefaultDocumentEvent();
		} else if (getInstance().registry.size() == 1) {
			return (DocumentEvent) getInstance().registry.values()
					.iterator().next().newInstance();
		} else {
			throw new IllegalAccessError(
					"More than one implementations are registered with "
							+ "the factory.");
		}
	}

	public static DocumentEvent newDocumentEvent(String key)
			throws IllegalAccessException,
			InstantiationException {

		// The key is the property name minus the prefix, for example "documentEvent.impl.edi"
		// registers under "edi".
		Class<?> clazz = getInstance().registry.get(key);
		// newInstance needs an accessible no-argument constructor, and the cast fails if the class
		// does not implement DocumentEvent.
		if (clazz != null)
			return (DocumentEvent) clazz.newInstance();
		else
			throw new IllegalAccessError(
					"No implementation is registered with the factory for key: "
							+ key);
	}

	private void loadProperties() {
		Properties props = Manager.getProperties("msgbus");
		// With no properties the registry stays empty, so the keyless call returns the default
		// implementation.
		if(props == null) {
			LogService.logDebug("DocumentEventFactory: Property file not found for msgbus.");
			return;
		}
		String propKeyPrefix = "documentEvent.impl.";
		Iterator<String> iter = props.stringPropertyNames().iterator();
		while (iter.hasNext()) {
			String propKey = iter.next();
			if (propKey.startsWith(propKeyPrefix))
			{
				String implClass = props.getProperty(propKey);
				try {
					// A class that cannot be found is logged and skipped, and the remaining
					// entries are still read.
					Class<?> clazz = Class.forName(implClass);
					register(propKey.substring(propKeyPrefix.length()), clazz);
				} catch (ClassNotFoundException e) {
					LogService.logException("Failed to find class ", e);
				}
			}
		}
	}
}
