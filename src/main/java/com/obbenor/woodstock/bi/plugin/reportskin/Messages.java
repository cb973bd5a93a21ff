/*
 * Looks up localized strings through one static resource bundle shared by every caller. The bundle
 * is loaded from a properties file at a given URL, or else from the default "plugin" bundle on the
 * first lookup. A key that is not in the bundle yields null. The parameterized lookup first tries
 * each String argument as a key itself, then formats the pattern with MessageFormat. To use a URL,
 * call configure before the first lookup, or the lazy default load takes over.
 */
package com.obbenor.woodstock.bi.plugin.reportskin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class Messages {
	
	/**
	 * Null until configured; each configure call replaces it wholesale for all callers.
	 */
	public static ResourceBundle bundle;
	public static Messages instance;
	
	public static void configureDefault() {
		bundle = ResourceBundle.getBundle("plugin");
	}
	
	public static void configure(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			bundle = new PropertyResourceBundle(in);
		}
	}
	
	private Messages() { }
	
	/**
	 * Lazily loads the default bundle on first use, so a later configure(URL) still replaces it.
	 */
	public static String getString(String key) {
		
		if (bundle == null) {
			configureDefault();
		}
		if (bundle == null) {
			throw new IllegalStateException("Messages have not been configured.");
		}
		try {
			return bundle.getString(key);
		}
		catch (MissingResourceException mre) {
			return null;
		}
	}
	


	/**
	 * Each String parameter is looked up as a key first: with params {"Report.title", 5}, if
	 * "Report.title" maps to "Sales" the pattern receives "Sales" and 5, while an unmapped string
	 * passes through as is. A null params array throws NullPointerException at params.length.
	 */
	public static String getString(String key, Object[] params) {
		
		if (bundle == null) {
			configureDefault();
		}
		if (bundle == null) {
			throw new IllegalStateException("Messages have not been configured.");
		}
		Object[] params2 = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof String) {
				String rkey = (String) params[i];
				String s2 = getString(rkey);
				if (s2 == null) {
					params2[i] = params[i];
				}
				else {
					params2[i] = s2;
				}
			}
			else {
				params2[i] = params[i];
			}
		}
		try {
			String s = bundle.getString(key);
			// MessageFormat treats a single quote as a quoting character, so "Can't open {0}"
			// would come out as "Cant open {0}". Quotes are hidden as &#39; during formatting and
			// restored after, which also turns any literal &#39; in the pattern or arguments into
			// a quote.
			s = s.replace("'", "&#39;");
			String s2 = MessageFormat.format(s, params2);
			s2 = s2.replace("&#39;" , "'");
			return s2 ;
		}
		catch (MissingResourceException mre) {
			return null;
		}
	}
	
    /**
     * With two arguments, the second, such as "de_DE", is split on the underscore into language
     * and country and becomes the default locale; the first argument is ignored.
     */
    public static void main(String [] args) {
    	if (args.length == 2) {
    		String [] x = args[1].split("_");
    		Locale.setDefault(new Locale(x[0], x[1]));
    	}
    	System.out.println(Locale.getDefault());
    	Messages.configureDefault();
    	System.out.println(getString("GISPageView.1"));
    }
	
}
