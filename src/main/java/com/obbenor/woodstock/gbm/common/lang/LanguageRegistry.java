package com.obbenor.woodstock.gbm.common.lang;

import com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.BPMLLanguageFactory;
import com.obbenor.woodstock.gbm.framework.lang.ILanguageFactory;

import java.util.HashMap;

/**
 * The process languages known to the editor, each found by name and version.
 */
public class LanguageRegistry {

	private static LanguageRegistry sRegistry;

	private static HashMap sFactories = new HashMap();

	private LanguageRegistry() {
		register(BPMLLanguageFactory.LANG_NAME, BPMLLanguageFactory.LANG_VERSION, new BPMLLanguageFactory());
	}

	/**
	 * Created on first call, which registers the languages.
	 */
	public static synchronized LanguageRegistry getLanguageRegistry() {
		if (sRegistry == null) {
			sRegistry = new LanguageRegistry();
		}
		return sRegistry;
	}

	private static void register(String name, String version, ILanguageFactory factory) {
		sFactories.put(name + "/" + version, factory);
	}

	/**
	 * null when no language of this name and version is registered.
	 */
	public static ILanguageFactory findLanguage(String name, String version) {
		return (ILanguageFactory) sFactories.get(name + "/" + version);
	}
}
