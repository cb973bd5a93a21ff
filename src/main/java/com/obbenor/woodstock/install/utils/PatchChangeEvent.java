package com.obbenor.woodstock.install.utils;

import com.obbenor.woodstock.util.frame.log.LogService;

/**
 * A change a patch made to the system (a process definition added, ...), logged when it is
 * fired.
 */
public class PatchChangeEvent {
	private String name;
	private String description;
	private String code;
	private String detail;

	private PatchChangeEvent(String name, String description, String code, String detail) {
		this.name = name;
		this.description = description;
		this.code = code;
		this.detail = detail;
	}

	public static PatchChangeEvent createEvent(String name, String description, String code, String detail) {
		return new PatchChangeEvent(name, description, code, detail);
	}

	/**
	 * Writes the change to the system log.
	 */
	public static void fireEvent(PatchChangeEvent e) {
		LogService.out.logInfo("[PatchChange] " + e.code + " " + e.name + ": " + e.description + " (" + e.detail + ")");
	}
}
