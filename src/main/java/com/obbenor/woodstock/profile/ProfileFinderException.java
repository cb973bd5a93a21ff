package com.obbenor.woodstock.profile;

/**
 * The profile object looked for does not exist.
 */
public class ProfileFinderException extends ProfileException {
	static final long serialVersionUID = 1L;

	public ProfileFinderException(String msg) {
		super(msg);
	}
}
