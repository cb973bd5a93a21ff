package com.obbenor.woodstock.ui;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SessionData of each user session, by session id.
 */
public class SessionDataContainer {

	private static final SessionDataContainer INSTANCE = new SessionDataContainer();

	private final ConcurrentHashMap<String, SessionData> data = new ConcurrentHashMap<String, SessionData>();

	public static SessionDataContainer instance() {
		return INSTANCE;
	}

	/** The data of session sessionId, made empty on first use. */
	public SessionData getSessData(String sessionId) {
		return data.computeIfAbsent(sessionId, k -> new SessionData());
	}

	/** Drops the data of session sessionId when the session ends. */
	public void remove(String sessionId) {
		data.remove(sessionId);
	}
}
