package com.obbenor.woodstock.translator.util;

import com.obbenor.woodstock.translator.engine.TranslationEngine;
import com.obbenor.woodstock.translator.externalinterfaces.IBundle;

import java.lang.reflect.Method;

/**
 * The referenced classes will only be available at runtime if translator is run within Woodstock.
 */
public final class LangService {
	static private Class woodstockLangBundleClass;
    
	static private IBundle langBundle = null;
    
	/**
	 * Load a language bundle (so far en will be loaded)
	 */
	static private void loadLangBundle() {
		// Any value of forceNoWoodstock other than "no" skips loading, so both lookups then return
		// "".
		if (System.getProperty("forceNoWoodstock","no").equals("no")) {
			try {
				woodstockLangBundleClass = TranslationEngine.getExecutionContext().getLangBundleClass();			
				Method getBundleMethod = woodstockLangBundleClass.getMethod("getBundle",new Class[]{String.class});
				langBundle = (IBundle)getBundleMethod.invoke(null, new Object[]{"en"});
			} catch(Exception e) {
				LogService.logException("[LangService] error initializing LanguageBundle ",e);
				woodstockLangBundleClass = null;			
			} 
		}
	}	

	private LangService() {
	}
	
	/**
	 * Returns a Woodstock String constant.
	 * @param prefix - prefix of the key; the looked up key is prefix + ".code." + key
	 * @param key - msg code (ex: 5015) in the Lang bundle.
	 */
	public static String getLangString(String prefix,int key) {		
		// A failed load leaves langBundle null, so each later call tries loading again.
		if (langBundle == null) loadLangBundle();
		if (langBundle != null) {
			// For example prefix "abc" and key 12 look up "abc.code.12".
			StringBuffer keyString = new StringBuffer(prefix).append(".code.").append(key);
			return langBundle.getString(keyString.toString()); 
		}		
		return "";
	}
	
	/**
	 * Returns a Woodstock String constant.
	 * @param key key of the message in the Lang bundle
	 */
	public static String getLangString(String key) {
		if (langBundle == null) loadLangBundle();
		if (langBundle != null) {
			 return langBundle.getString(key);	
		}	
		return "";
	}
}
