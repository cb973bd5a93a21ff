package com.obbenor.woodstock.translator.externalinterfaces;

/**
 * A language bundle of the host program as the translator sees it: the translator's LangService
 * fetches the host's "en" bundle and reads its strings through this interface.
 */
public interface IBundle {

	String getString(String key);
}
