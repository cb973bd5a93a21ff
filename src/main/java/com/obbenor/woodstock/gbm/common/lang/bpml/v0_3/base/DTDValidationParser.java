package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * Parses XML documents, optionally validating them against the DTD
 * declared in their DOCTYPE, and collects the parse errors.
 * @see org.xml.sax.helpers.DefaultHandler
 */
public class DTDValidationParser
   extends org.xml.sax.helpers.DefaultHandler
{
   private boolean foundErrors = false;
   private java.util.ArrayList saxParseExceptions = new java.util.ArrayList();
   private StringBuffer errorMessage = new StringBuffer();

   public DTDValidationParser()
   {

   }

   /**
    * Parses the xml document looking for validation errors.  Errors are
    * collected rather than thrown.
    * 
    * @exception org.xml.sax.SAXException
    * @exception java.io.IOException
    */
   public void parse(String xmlDoc, boolean validate)
	 throws
		org.xml.sax.SAXException,
		java.io.IOException,
		javax.xml.parsers.ParserConfigurationException
   {
       String vm_vendor = System.getProperty("java.vm.vendor");
       XMLReader xr = null;
       // Create the parser, then set its features and handlers
       if (vm_vendor.contains("IBM")) {
         xr = new org.apache.xerces.parsers.SAXParser();
       }
       else {
           SAXParserFactory spf = SAXParserFactory.newInstance ();
           javax.xml.parsers.SAXParser xFactory = spf.newSAXParser ();
           xr = xFactory.getXMLReader ();
       }
     
      xr.setFeature("http://xml.org/sax/features/validation", validate);
      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // the declared DTD and its parameter entities are only read when validating
      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", validate);
      xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", validate);
      xr.setContentHandler(this);
      xr.setErrorHandler(this);
	  // attach the xmldoc we were passed
      org.xml.sax.InputSource ins = new org.xml.sax.InputSource(new java.io.StringReader(xmlDoc));
      xr.parse(ins);
   } // end parse( String, boolean )

   public boolean hasExceptions()
   {
      return this.foundErrors;
   }

   public String getErrorMessage(){
		return errorMessage.toString();
   }

   public java.util.ArrayList getSaxParseExceptions()
   {
      return this.saxParseExceptions;
   }

   ///////////////////////////////////////////////////////////////////////////
   // start of org.xml.sax.ErrorHandler overrides
   ///////////////////////////////////////////////////////////////////////////
   public void error(org.xml.sax.SAXParseException exception) throws org.xml.sax.SAXParseException
   {
      saxParseExceptions.add(exception);
      errorMessage.append(exception.getMessage()).append('\n');
      foundErrors = true;
   }

   public void fatalError(org.xml.sax.SAXParseException exception) throws org.xml.sax.SAXParseException
   {
      saxParseExceptions.add(exception);
      errorMessage.append(exception.getMessage()).append('\n');
      foundErrors = true;
   }

} // end class DTDValidationParser extends DefaultHandler
