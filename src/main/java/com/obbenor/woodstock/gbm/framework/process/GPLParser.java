/*
 * Reads the GPL part of a business process file and parses it with a SAX reader that has external
 * entities disabled. A GPLContentHandler builds the element tree, and a GPLErrorHandler receives
 * parse errors. Before parsing, parseGPL rebuilds the text line by line, deciding for each line
 * whether to keep a line break. Results are read afterwards through getRoot and getGPLVersion,
 * which delegate to whichever handler is current.
 */
package com.obbenor.woodstock.gbm.framework.process;

import com.obbenor.woodstock.gbm.common.util.BusinessProcessFile;
import com.obbenor.woodstock.gbm.common.util.StringUtils;
import com.obbenor.woodstock.gbm.editor.jgo.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class GPLParser{
    
    static final String parserPath = "javax.xml.parsers.SAXParser";
    static final String validString = "http://xml.org/sax/features/validation";

    /**
     * The reader is created once in the constructor and reused by every parseGPL call; it is null
     * if reader creation failed.
     */
    XMLReader mParser;
    GPLContentHandler mHandler;
    GPLErrorHandler mErrorHandler;
    
    
     /**
     * This method allows the input of a user-defined ContentHandler object.
     *
     * @param    handler    A ContentHandler object.
     */
      public void setContentHandler(GPLContentHandler handler) {
        // The new handler is installed on the reader only when parseGPL next runs.
        this.mHandler = handler;
     }

    /**
     * This method returns an input ContentHandler object.
     *
     * @return    GPLContentHandler   A ContentHandler object.
     */
      public GPLContentHandler getContentHandler(){
        return mHandler;
     }

    /**
     * Both getters read from the current handler, so they reflect what that handler has parsed so
     * far.
     */
    public String getGPLVersion()
    {
        return mHandler.getGPLVersion();
    }
    
    public IGPLElement getRoot() {

        return mHandler.getRoot();

    }

    public GPLParser(){

        mParser = createXMLReader();

        mHandler = new GPLContentHandler();

        mErrorHandler = new GPLErrorHandler();

    }

    /**
     * IBM VMs get the Xerces reader by class name, others the JAXP default. A SAXException or
     * ParserConfigurationException is printed and null is returned instead of being thrown.
     */
    public static XMLReader createXMLReader(){

        // IBM VMs use the Xerces parser directly
        try{
	        String vm_vendor = System.getProperty("java.vm.vendor");
	        XMLReader xr = null;
	        if (vm_vendor.contains("IBM")) {
	            xr = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
	        }
	        else {
	            SAXParser xFactory = SAXParserFactory.newInstance().newSAXParser();
	            xr = xFactory.getXMLReader();
	        }
	        disableExternalEntities(xr);
	        return xr;
        }
	    catch (SAXException se){
	        se.printStackTrace(System.out);
	    }
        catch (ParserConfigurationException pce){
	        pce.printStackTrace(System.out);
        }
	    return null;
    }

    // keep external entities from being resolved
    private static void disableExternalEntities(XMLReader xr){
        // Turns off both external entity features; a reader that rejects either throws a
        // SAXException subclass, which is swallowed, and the reader is used as configured so far.
        try{
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e){
            // the reader does not support these features
        }
    }

    /**
     * Returns false without parsing when the file does not exist, and true only after the parse
     * completes; any exception is printed and rethrown.
     */
    public boolean parseGPL(String bpFileName) throws Exception {

        if (!BusinessProcessFile.GPLFileExist(bpFileName)) {
            return false;
        }

        boolean aParseResults = false;

            try {
                mParser.setContentHandler(getContentHandler());
                mParser.setErrorHandler(mErrorHandler);

                BusinessProcessFile bpf = BusinessProcessFile.open(bpFileName);
                try {
                    Reader reader = bpf.getGPLFileReader();
					if ( reader.ready() ) 
					{
						Logger.getInstance().debugMessage("READY");
					}
					// Peeks one character for the debug log; reset rewinds to the mark so readLine
					// below starts at the beginning.
					reader.mark(5);
					int i = reader.read();
                    Logger.getInstance().debugMessage("read = " + i);
					reader.reset();
                    if(reader == null){
                        return false;
                    }

                    try {
                        // Read the input file line by line, escaping code point references
                        StringBuffer sb = new StringBuffer();
                        String line = null;
                        // The reader is cast to BufferedReader for readLine; any other reader type
                        // throws ClassCastException here.
                        while ((line = ((BufferedReader)reader).readLine()) != null)
                        {
                            // Each line passes through escapeCodePointRefs before the tag checks,
                            // so those checks see the escaped text.
                            String aLine = StringUtils.escapeCodePointRefs(line);
                            String valueStartTag = "<value>";
                            String valueEndTag = "</value>";
                            boolean hasValueStartTag = ( aLine.contains( valueStartTag ));
                            boolean hasValueEndTag = ( aLine.contains( valueEndTag ));
							 
							 // readLine drops line terminators, so a break is put back only after
							 // a line that opens <value> without closing it, or after a non-empty
							 // line with neither tag that starts with neither '<' nor a tab. For
							 // example, "<value>ab" then "cd</value>" become
							 // "<value>ab\ncd</value>".
							 if((hasValueStartTag == true) && ( hasValueEndTag == false)  )
							 {
							     aLine = aLine +"\n";
							 }
							 if(aLine.length()>0)
         					 {
   							// Check whether the line starts with a tab
							     boolean firstTabFound = false;
   								 int tabChar = aLine.indexOf('\t');
       				 			 if(tabChar == 0)
       				 			 {
       				 			     firstTabFound = true;
   				 			     }
   
            			      // Lines starting with '<' or a tab get no break and are joined
            			      // directly to the next; empty lines add nothing.
            			      if (( hasValueStartTag == false) &&  ( hasValueEndTag == false) && (Character.toString(aLine.charAt(0)).equals("<")  == false) && (firstTabFound == false) )    {
                    			       aLine = aLine +"\n";
            			      }
							 }
                             sb.append(aLine);
                        }
                        // The reader sees the rebuilt single string, so positions in parse errors
                        // refer to that text rather than to the file's lines.
                        mParser.parse(new InputSource(new StringReader( sb.toString() ) ));
                        
                    } finally {
                        reader.close();
                    }
                    aParseResults = true;
                } catch (Exception e) {
                    // An exception here is printed, then printed again by one of the outer
                    // handlers before it reaches the caller; the file is closed in either case.
                    e.printStackTrace(System.out);
                    throw e;
                } finally {
                    bpf.close();
                }

            } catch (IOException ie) {
                ie.printStackTrace(System.out);
                throw ie;
            } catch (Exception se) {
                se.printStackTrace(System.out);
                throw se;
            }
            return aParseResults;
    }

}
