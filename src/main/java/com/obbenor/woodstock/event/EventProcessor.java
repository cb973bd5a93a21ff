package com.obbenor.woodstock.event;

import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands fired events to the listeners registered in this JVM and writes each to the event log
 * (logger EventLogger, or the default logger).
 */
public class EventProcessor {

	/**
	 * Receives the events fired in this JVM.
	 */
	public interface Listener {
		void eventFired(Event event);
	}

	private static final EventProcessor PROCESSOR = new EventProcessor();

	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public static EventProcessor getProcessor() {
		return PROCESSOR;
	}

	public void addListener(Listener l) {
		listeners.add(l);
	}

	public void removeListener(Listener l) {
		listeners.remove(l);
	}

	public void fireEvent(Event event) {
		Logger log = LogService.isLogger("EventLogger") ? LogService.getLogger("EventLogger") : LogService.defaultLogger();
		if (log != null)
			log.log("[EventProcessor] " + event.getScope() + "/" + event.getSubsystem() + "/" + event.getName() + " " + event.getAllAttributes());
		for (Listener l : listeners) {
			try {
				l.eventFired(event);
			} catch (RuntimeException e) {
				LogService.logException("[EventProcessor] listener failed on event " + event.getId(), e);
			}
		}
	}
}
