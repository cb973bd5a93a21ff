/*
 * Document filter selected by the PsHttpDocument name pattern and a content pattern, configured to
 * replace auth elements with a masked value.
 */
package com.obbenor.woodstock.adminui;

public class AuthFilter extends StringDocFilter {
	private static final String DOC_NAME_PATTERN = "PsHttpDocument";
	private static final String DOC_CONTENT_PATTERN = "mesa:SterlingControlCenterService";

	private static final String MASK = "******";
	private static final String TAG_AUTH_S_PARTIAL = "<auth";
	private static final String TAG_AUTH_S = "<auth hashType=\"NONE\">";
	private static final String TAG_AUTH_E = "</auth>";

	public AuthFilter() {
		// The start marker is only the "<auth" prefix, while the replacement is a full opening tag
		// with hashType NONE followed by six asterisks.
		setFilterElements(TAG_AUTH_S_PARTIAL, TAG_AUTH_E, TAG_AUTH_S+MASK, "UTF8");
	}

	@Override
	public String getNamePattern() {
		return DOC_NAME_PATTERN;
	}

	@Override
	public String getContentPattern() {
		return DOC_CONTENT_PATTERN;
	}
}
