package com.obbenor.woodstock.adminui;

import com.obbenor.woodstock.workflow.Document;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface DocumentFilter {

   /**
    * Determines whether this filter should be applied to the Document or not.
    */
   public boolean applyTo(Document doc);
	   
	/**
	 * Wraps the given stream in a filtering stream.
	 */
	public FilterInputStream createFilterInputStream(InputStream originalStream);

   /**
    * Returns srcStr with this filter's changes applied. The chain passes each result on to the
    * next filter.
    */
   public String filterContent(String srcStr) throws IOException;
	
}
