package com.obbenor.woodstock.gbm.editor.lang;

import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.BPMLLanguageFactory;

/**
 * The process language that the editor writes: BPML 0.3. A GPL document that names no language
 * is read as this one.
 */
public class LangManager {

	private static LangManager sInstance = new LangManager();

	private static String sLangName = BPMLLanguageFactory.LANG_NAME;
	private static String sVersion = BPMLLanguageFactory.LANG_VERSION;

	public static LangManager getInstance() {
		return sInstance;
	}

	public static String getLangName() {
		return sLangName;
	}

	public static String getVersion() {
		return sVersion;
	}
}
