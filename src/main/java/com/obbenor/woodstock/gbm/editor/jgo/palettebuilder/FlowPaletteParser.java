/*
 * Parses one XML file with SAX and sends its events to a content handler that the caller supplies
 * beforehand. Every parse warning and error is reported in a dialog through the shared Logger.
 * setContentHandler must be called before parse, because parse throws when no handler is set. The
 * reader is chosen by VM vendor, has external entity resolution switched off where it supports
 * that, and reads the file as UTF-8 text.
 */
package com.obbenor.woodstock.gbm.editor.jgo.palettebuilder;

import com.obbenor.woodstock.gbm.editor.jgo.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class FlowPaletteParser implements ErrorHandler
{
   private ContentHandler mContentHandler;

   public void setContentHandler(ContentHandler handler) 
   {
      mContentHandler = handler;
   }

   public ContentHandler getContentHandler() 
   {
      return(mContentHandler);
   }

   /**
    * A missing handler is caught before any file is opened; I/O and SAX failures during the parse
    * reach the caller, and the finally block closes the file first.
    */
   public void parse(String fileName) throws Exception
   {
      System.out.println("FlowBuilderParser name of the file: "+fileName);
         if(mContentHandler == null)
         {
            throw new Exception("FlowPaletteParser: No content handler specified.");
         }
      
         XMLReader parser = null;
         Object xmlReader = null;
         String vm_vendor = System.getProperty("java.vm.vendor");
         // On IBM VMs the Xerces parser class is created directly; elsewhere the reader comes from
         // the platform's JAXP factory.
         if (vm_vendor.contains("IBM"))
         {
            xmlReader = new SAXParser();
         }
         else
         {
            javax.xml.parsers.SAXParser xFactory = 
                   SAXParserFactory.newInstance().newSAXParser();
            parser = xFactory.getXMLReader();
            xmlReader = parser;
         }
         // keep external entities from being resolved
         try
         {
            ((XMLReader)xmlReader).setFeature("http://xml.org/sax/features/external-general-entities", false);
            ((XMLReader)xmlReader).setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         }
         catch (SAXException e)
         {
            // the reader does not support these features
         }
         ((XMLReader)xmlReader).setContentHandler(mContentHandler);
         ((XMLReader)xmlReader).setErrorHandler(this);
         // The InputSource gets a character stream, so SAX ignores any encoding declared in the
         // file and the bytes are always decoded as UTF-8.
         Reader r = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
            
         try
         {
            InputSource is = new InputSource(r);
            ((XMLReader)xmlReader).parse(is);
         }
         finally 
         {
            r.close();
         }
   }

    /**
     * None of the three callbacks rethrows the exception, so warnings and recoverable errors only
     * show a dialog and the parser carries on.
     */
    public void warning(SAXParseException warning) throws SAXException
   {
      Logger.getInstance().showErrorDialog("FlowPaletteParser: Warning:", warning);
   }
    public void error(SAXParseException error) throws SAXException
   {
      Logger.getInstance().showErrorDialog("FlowPaletteParser: Error:", error);
   }
    public void fatalError(SAXParseException exception) throws SAXException
   {
      Logger.getInstance().showErrorDialog("FlowPaletteParser: Exception:", exception);
   }

}
