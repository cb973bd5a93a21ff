package com.obbenor.woodstock.services;

/**
 * An adapter that listens for the database going down and coming back; it stops listening when
 * it shuts down.
 */
public interface HandleDbDownUpEvents {

	void unregisterDBUpDownEvent();
}
