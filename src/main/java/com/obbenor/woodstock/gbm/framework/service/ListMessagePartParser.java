/*
 * Reads a list-data XML file as a SAX handler and builds ListMessagePart objects keyed by the
 * first two attributes of each mapping element. startElement creates a part for each mapping and
 * records the current list and entry names. characters collects the text, and endElement adds each
 * entry's name and trimmed text to every stored part whose list type matches the current list
 * name. Entries only reach parts already in the map, so mappings must come before the lists they
 * use. Errors and warnings are printed and rethrown, which stops the parse.
 */
package com.obbenor.woodstock.gbm.framework.service;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ListMessagePartParser extends DefaultHandler {

	
	public static final String LISTDATA = "list_data";
	public static final String MAPPINGS = "mappings";
	public static final String MAPPING = "mapping";
	public static final String LIST = "list";
	public static final String ENTRY = "entry";

	/**
	 * Key is serviceConfiguration followed by serviceMessageName, so attributes "Orders" and
	 * "Create" give "OrdersCreate". A duplicate key replaces the earlier part.
	 */
	private HashMap mMessagePartList = new HashMap();
	private ListMessagePart mCurrentMessagePart = null;

	/**
	 * Last entry and list names seen. They carry over until the next entry or list start tag.
	 */
	private String mCurrentEntryName = "";
	private String mCurrentListName = "";
	
	/**
	 * Reset at every end tag, so at an entry's end tag it holds only the text read since the
	 * previous end tag.
	 */
	private StringBuffer mCurrentContents = new StringBuffer();
	
 	/**
 	 * Parses the list data file and collects the list message parts,
 	 * which are available through getMessagePartList afterwards.
 	 * @param filename
 	 * @return always null
 	 */
 	public Vector parseDefinition(String filename) throws Exception {
 	      XMLReader xr = null;
 	      
 	      String vm_vendor = System.getProperty("java.vm.vendor");
 	      
 	     // A JVM whose vendor string contains "IBM" uses the Xerces parser directly. Any other JVM
 	     // gets a reader from the JAXP factory.
 	     if (vm_vendor.contains("IBM")) {
 	    	 xr = new SAXParser();
 	     } else {
 	    	 javax.xml.parsers.SAXParser xFactory = SAXParserFactory.newInstance().newSAXParser();
 	    	 xr = xFactory.getXMLReader();
 	     }
 	     
 	      // do not resolve external entities or DTDs
 	      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
 	      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
 	      xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
 	      // This object receives both the parse events and the error callbacks.
 	      xr.setContentHandler(this);
 	      xr.setErrorHandler(this);
 	      BufferedReader r = null;
 	      try {
      	      // Reads the file as UTF-8. The finally block closes the reader even if parsing
      	      // throws.
      	      r = new BufferedReader(new InputStreamReader( new FileInputStream(filename), "UTF-8"));
 	          xr.parse(new InputSource(r));
 	      }
 	      finally {
 	          if (r != null) {
 	              r.close();
 	          }
 	      }
 	      return null;
	}
 	
	/**
	 * Start of element
	 * @param uri
	 * @param name
	 * @param qName
	 * @param atts
	 */
	public void startElement(String uri, String name, String qName,
			Attributes atts) {
		// Both names are checked because a parser that is not namespace-aware may report an empty
		// local name. Attributes are read by position, so their order in the file matters:
		// configuration, message name, then list type.
		if (name.equals(MAPPING) || qName.equals(MAPPING)) {
			mCurrentMessagePart = new ListMessagePart();
			mCurrentMessagePart.setServiceConfiguration(atts.getValue(0));
			mCurrentMessagePart.setServiceMessageName(atts.getValue(1));
			mCurrentMessagePart.setListType(atts.getValue(2));
			
			mMessagePartList.put(atts.getValue(0)+atts.getValue(1), mCurrentMessagePart);
		
		} else if (name.equals(LIST) || qName.equals(LIST)) {
			mCurrentListName = atts.getValue(0);
			
		} else if (name.equals(ENTRY) || qName.equals(ENTRY)) {
			mCurrentEntryName = atts.getValue(0);
		}
	}
	
	/**
 	 * End of element
 	 * @param uri
 	 * @param name
 	 * @param qName
 	 */
	public void endElement(String uri, String name, String qName) {

		// For list "colors" and entry "red" with text " Red ", every part whose list type is
		// "colors" receives addListMember("red", "Red").
		if (name.equals(ENTRY) || qName.equals(ENTRY)) {
			Set messageKeys = mMessagePartList.keySet();
			Iterator msgIterator = messageKeys.iterator();
			while (msgIterator.hasNext()) {
				String currentKey = (String) msgIterator.next();
				if (((ListMessagePart) mMessagePartList.get(currentKey)).getListType().equals(mCurrentListName)) {
					mCurrentMessagePart = (ListMessagePart) mMessagePartList.get(currentKey);
					mCurrentMessagePart.addListMember(mCurrentEntryName, mCurrentContents.toString().trim());
				}
			}
		}
		// Runs after every end tag, not only entries, so whitespace between elements is dropped.
		mCurrentContents = null;
		mCurrentContents = new StringBuffer();
	}
	
	public HashMap getMessagePartList() {
		return mMessagePartList;
	}
	
	/**
	 * SAX may deliver one text node in several calls, so the text is appended rather than
	 * assigned.
	 */
	public void characters(char[] ch, int start, int length)  {
		mCurrentContents.append(ch, start, length);		
	}
	
	/**
	 * Override the SAXParser error method
	 * @param error
	 * @throws SAXParseException
	 */
	public void error(SAXParseException error) throws SAXParseException {
		System.out.println("Error at line: " + error.getLineNumber());
		throw error;
	}

	/**
	 * Override the SAXParser fatalError method
	 * @param error
	 * @throws SAXParseException
	 */
	public void fatalError(SAXParseException error) throws SAXParseException {
		System.out.println("FatalError at line: " + error.getLineNumber());
		throw error;
	}

	/**
	 * Override the SAXParser warning method
	 * @param error
	 * @throws SAXParseException
	 */
	public void warning(SAXParseException error) throws SAXParseException {
		System.out.println("Warning at line: " + error.getLineNumber());
		// Warnings are rethrown too, so any warning ends the parse.
		throw error;
	}
}
