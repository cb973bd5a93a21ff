/*
 * Builds a process-wide, ordered list of DocumentFilter instances once, when the class loads, and
 * applies them to documents. The ADMIN-UI property "document.filter.chain" gives a comma-separated
 * list of keys. Each key's own property names a class, which is created by reflection; missing
 * keys and failed classes are skipped after logging. applyTo asks whether any filter matches a
 * document. getChainedStream and filterContent run every matching filter in list order, and an
 * exception part-way returns the result built so far.
 */
package com.obbenor.woodstock.adminui;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.Document;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 *  This class should be used to chain up all the filters.
 *  More filters can be inserted into the List <i>docFilterList</i>.
 *
 */
public class DocumentFilterChain {
	
	private static List<DocumentFilter> docFilterList = new ArrayList<DocumentFilter>();
	
	private static final String KEY = "document.filter.chain";
	private static final String COMMA = ",";
	
    static {
	    // Example: chain "mask, audit" with mask=com.x.MaskFilter and no audit property loads only
	    // MaskFilter. Keys and class names are trimmed, so spaces after commas are allowed.
	    Properties props = Manager.getProperties("ADMIN-UI");
	    String chainStr = props.getProperty(KEY);
	    if( chainStr != null ) {
    	    String[] keys = chainStr.split(COMMA);
    	    for( String key : keys ) {
    	    	String className = props.getProperty(key.trim());
    	    	if( className != null ) {
    	    		try {
    	    			DocumentFilter df = (DocumentFilter) Class.forName(className.trim()).newInstance();
    	    			docFilterList.add(df);
    	    		} catch (ClassNotFoundException e) {
    	    			BaseUIGlobals.out.logException("DocumentFilterChain exception:", e);
    	    		} catch (InstantiationException e) {
    	    			BaseUIGlobals.out.logException("DocumentFilterChain exception:", e);
    	    		} catch (IllegalAccessException e) {
    	    			BaseUIGlobals.out.logException("DocumentFilterChain exception:", e);
    	    		} catch (Exception e) {
    	    		    BaseUIGlobals.out.logException("DocumentFilterChain exception:", e);
    	    		}    	    		
    	    	}
    	    }
	    }
	    
	    if( docFilterList.size() == 0 ) {
	    	BaseUIGlobals.out.logWarn("DocumentFilterChain filter list is empty.");
	    }
    }
    

    /**
     * Short-circuits on the first matching filter; with an empty list it returns false.
     */
    public static boolean applyTo(Document doc) {
    	for (DocumentFilter df : docFilterList) {
    		if ( df.applyTo(doc) ) {
    			return true;
    		}
    	}
    	return false;
    }
    
	/**
	 * This method chains up the InputStream by creating FilterInputStream.
	 */
    public static InputStream getChainedStream(Document doc, InputStream srcStream) {
    	InputStream fis = srcStream;
    	try {
	    	for (DocumentFilter df : docFilterList) {
	    		if ( df.applyTo(doc) ) {
	    			// Each matching filter wraps the previous stream, so for filters A then B the
	    			// caller gets B(A(src)) and A transforms the data first.
	    			fis = df.createFilterInputStream(fis);
	    		}
	    	}
    	} catch (Exception e) {
    		BaseUIGlobals.out.logException("DocumentFilterChain.getChainedStream() caught exception:", e);
    	}
    	return fis;
    }
    
    /**
     * This method chains up the content filtering of any string.
     */
    public static String filterContent(Document doc, String content) {
    	String result = content;
    	try {
	    	for (DocumentFilter df : docFilterList) {
	    		if ( df.applyTo(doc) ) {
	    			// Each matching filter receives the previous filter's output, so filtering is
	    			// cumulative in list order.
	    			result = df.filterContent(result);
	    		}
	    	}  
    	} catch (Exception e) {
    		BaseUIGlobals.out.logException("DocumentFilterChain.filterContent) caught exception:", e);
    	}
    	return result;
    }   
    
}
