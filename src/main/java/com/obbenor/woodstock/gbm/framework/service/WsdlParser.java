/*
 * A SAX content and error handler that reads WSDL text and sorts its services, port types,
 * operations, bindings, messages, parts and all other elements into hash maps, which callers read
 * back through the getters. startElement builds a current object from an element's attributes,
 * taken by position, and endElement files that object in its map and clears the text that
 * characters() gathers between tags. The current-object fields carry context from start to end
 * callbacks, so document order matters: an operation needs an open port type or binding, input and
 * output need an operation, port needs a service, and part needs a message. The maps are never
 * cleared, so parsing twice with one instance adds to the earlier results.
 */
package com.obbenor.woodstock.gbm.framework.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class WsdlParser extends DefaultHandler {

	public static final String DEFINITIONS = "definitions";

	public static final String MESSAGE = "message";

	public static final String OPERATION = "operation";

	public static final String SERVICE = "service";

	public static final String INPUT = "input";

	public static final String OUTPUT = "output";

	public static final String PORT = "port";

	public static final String PORTTYPE = "portType";

	public static final String BINDING = "binding";
	
	public static final String PART = "part";
	
	public static final String DOCUMENTATION="documentation";
	
	public static final String ELEMENT="element";
	
	public static final String SCHEMA="schema";
	
	public static final String TYPES="types";

	/**
	 * Maps the first attribute value of each element tag to its second; the values come from
	 * attribute position, not attribute name.
	 */
	private HashMap mSimpleSchema = new HashMap();

	private WSDLService mCurrentService = null;

	private WSDLMessage mCurrentMessage = null;

	private WSDLOperation mCurrentOperation = null;

	private WSDLPortType mCurrentPortType = null;

	private WSDLBinding mCurrentBinding = null;

	private SchemaElement mCurrentSchemaElement = null;

	/**
	 * Gathers one token per input or output tag inside the current operation, for example
	 * "INPUTOUTPUT", so endElement can tell the order; it is emptied when the operation ends.
	 */
	private StringBuffer mOperationType = new StringBuffer();

	private HashMap mPortTypeList = new HashMap();

	private HashMap mServiceList = new HashMap();

	private HashMap mOperationList = new HashMap();
	
	private HashMap mBindingList = new HashMap();

	private HashMap mMessageList = new HashMap();
	
	/**
	 * Keyed by part name across every message, so a name used in two messages keeps only the later
	 * part; startElement looks parts up here to copy the required flag onto matching schema
	 * elements.
	 */
	private HashMap mPartList = new HashMap();

	private HashMap mSchemaList = new HashMap();

	/**
	 * Holds only the text seen since the last end tag of any element, because endElement replaces
	 * it every time.
	 */
	private StringBuffer mCurrentContents = new StringBuffer();

	public WsdlParser() {

	}

	/**
	 * The handler is this object, so results are read through the getters afterwards; the return
	 * value is always null.
	 */
	public Vector parseDefinition(String xml) throws Exception {

		String vm_vendor=System.getProperty("java.vm.vendor");
		
		XMLReader xr =null;
		// When the JVM vendor property contains the checked text, the Xerces parser is built
		// directly; otherwise the JAXP factory supplies the reader.
		if(vm_vendor.contains("IBM")){
			xr=new SAXParser();		
		}else{
			javax.xml.parsers.SAXParserFactory xFactory = SAXParserFactory.newInstance();
			javax.xml.parsers.SAXParser xParser = xFactory.newSAXParser();
			xr = xParser.getXMLReader();			
		}
		// do not resolve external entities
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Errors are routed to this object as well, and error, fatalError and warning below all
		// rethrow, so any of them ends the parse and leaves parseDefinition with that exception.
		xr.setContentHandler(this);
		xr.setErrorHandler(this);
		
		StringReader stringReader = new StringReader(xml);
		xr.parse(new InputSource(stringReader));
		return null;

	}

	public static void main(String args[]) throws Exception {

		StringBuffer test = new StringBuffer();

		test.append("<Testing>Hello!</Testing>");

		WsdlParser parser = new WsdlParser();

		// Reads junk.wsdl from the working directory and parses it; nothing is printed from the
		// result.
		parser.parseDefinition(WsdlParser.readXML("." + File.separator
				+ "junk.wsdl"));

	}
	
	/**
	 * Read in a file and return its lines joined into a string.
	 */
	public static String readXML(String filename) throws IOException, FileNotFoundException {

		StringBuffer buffer = new StringBuffer();

		// Decodes the file as UTF-8 whatever the platform's default charset is.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(filename), "UTF-8"));

		System.out.println("WSDLParser.readXML() filename:" + filename);

		String line = null;
		// Each line is followed by a newline, so line breaks are kept.
		do {
			line = reader.readLine();
			if (line != null) {

				buffer.append(line).append('\n');
			}
		} while (line != null);

		reader.close();

		return buffer.toString();
	}

	/**
	 * Called by the parser at the beginning of every element
	 */
	@Override
	public void startElement(String uri, String name, String qName,
			Attributes atts) {

		// Each test accepts either the local or the qualified name, since which one the parser
		// fills depends on its namespace setting.
		if (name.equals(SERVICE) || qName.equals(SERVICE)) {

			mCurrentService = new WSDLService();

			// Uses the first attribute as the service name, so the tag must list its name
			// attribute first.
			mCurrentService.setServiceName(atts.getValue(0));
		} else

		if (name.equals(OPERATION) || qName.equals(OPERATION)) {

			mCurrentOperation = new WSDLOperation();

			mCurrentOperation.setOperationName(atts.getValue(0));

			// mCurrentBinding is non-null only between a binding's start and end tags, so
			// operations inside a binding are not added to the port type.
			if (mCurrentBinding == null)
				mCurrentPortType.addOperation(mCurrentOperation);
		} else

		if (name.equals(PORTTYPE) || qName.equals(PORTTYPE)) {

			mCurrentPortType = new WSDLPortType();

			mCurrentPortType.setPortTypeName(atts.getValue(0));
		} else
		
		if (name.equals(BINDING) || qName.equals(BINDING)) {

			mCurrentBinding = new WSDLBinding();

			mCurrentBinding.setBindingName(atts.getValue(0));
			
			// The binding's type is taken from its second attribute.
			mCurrentBinding.setBindingType(atts.getValue(1));
		} else
		
		if (name.equals(INPUT) || qName.equals(INPUT)) {

			// The token order records whether input came before output for the classification in
			// endElement.
			mOperationType.append("INPUT");

			mCurrentOperation.addInputMessage(atts.getValue(0));

		} else

		if (name.equals(OUTPUT) || qName.equals(OUTPUT)) {

			mOperationType.append("OUTPUT");

			mCurrentOperation.addOutputMessage(atts.getValue(0));
		} else

		if (name.equals(MESSAGE) || qName.equals(MESSAGE)) {

			mCurrentMessage = new WSDLMessage();

			mCurrentMessage.setMessageName(atts.getValue(0));

		} else

		if (name.equals(PORT) || qName.equals(PORT)) {

			// First attribute becomes the port name, second the binding name; a service with
			// several ports keeps only the last port's values.
			mCurrentService.setPortName(atts.getValue(0));

			mCurrentService.setBindingName(atts.getValue(1));
		} else
		
		if (name.equals(PART) || qName.equals(PART)) {

			WSDLPart mCurrentPart=new WSDLPart();
			
			mCurrentPart.setPartName(atts.getValue(0));

			mCurrentPart.setPartType(atts.getValue(1));
			
			// some WSDL did not have "required" part descriptor
			if(atts.getValue(2)!=null){
				mCurrentPart.setPartRequired(atts.getValue(2).equals("YES"));
			}
			
			mPartList.put(mCurrentPart.getPartName(), mCurrentPart);				
						
			mCurrentMessage.addPart(mCurrentPart);

		} else
			
		if (name.equals(ELEMENT) || qName.equals(ELEMENT)) {
			
			// map the first attribute value to the second in the simple schema
			mSimpleSchema.put(atts.getValue(0),atts.getValue(1));
			
		} else
		
		if((name.equals(DOCUMENTATION)&&qName.equals(DOCUMENTATION))
				||(name.equals(SCHEMA)&&qName.equals(SCHEMA))||
				(name.equals(TYPES)&&qName.equals(TYPES)||
				 (name.equals(DEFINITIONS)&&qName.equals(DEFINITIONS)))){
			
			// nothing to do for these elements
		}
		else {
			
			// use qName when name is not set
			String nameStr = (name != null && name.trim().length()!=0) ? name : qName;
			// Reached for any other element, including names with a prefix and the four skipped
			// tags whenever their local and qualified names differ; it replaces the previous
			// current schema element.
			mCurrentSchemaElement = new SchemaElement();
			mCurrentSchemaElement.setSchemaType(nameStr);
			// Set the operation name
			mCurrentSchemaElement.setOperationName(atts.getValue(0));
			// The first three attribute values are stored as operation, message and element name,
			// in that order.
			mCurrentSchemaElement.setMessageName(atts.getValue(1));
			// Set the element name
			mCurrentSchemaElement.setElementName(atts.getValue(2));
			
			// A schema element whose element name equals a filed part's name takes that part's
			// required flag; others keep the SchemaElement default.
			WSDLPart part= mPartList.get(mCurrentSchemaElement.getElementName()) ==null? null : (WSDLPart)mPartList.get(mCurrentSchemaElement.getElementName());
			if(part!=null){
				mCurrentSchemaElement.setRequired(part.isPartRequired());
			}			
		}

	}

	/**
	 * Called when at the end of an element
	 */
	@Override
	public void endElement(String uri, String name, String qName) {

		if (name.equals(DOCUMENTATION)||qName.equals(DOCUMENTATION)) {

			// Documentation text goes to the current service, which is not reset after a service
			// ends, so later documentation overwrites the last service's text; text before any
			// service is dropped.
			if (mCurrentService != null)
				mCurrentService.setDocumentation(mCurrentContents.toString());
		}// Service Element Ended
		else if (name.equals(SERVICE) || qName.equals(SERVICE)) {

			// Keyed by service name, so a repeated name replaces the earlier service.
			mServiceList.put(mCurrentService.getServiceName(), mCurrentService);

		} else if (name.equals(PORTTYPE) || qName.equals(PORTTYPE)) {

			mPortTypeList.put(mCurrentPortType.getPortTypeName(),
					mCurrentPortType);

		} else if (name.equals(OPERATION) || qName.equals(OPERATION)) {

			String operationType = mOperationType.toString();
			// Worked cases: input then output gives "INPUTOUTPUT" and type 2, output then input
			// gives 3, output alone 4, input alone 1; no tokens or more than two leave the type
			// unset.
			if (operationType.equals("OUTPUTINPUT"))
				mCurrentOperation.setOperationType(3);
			else if (operationType.equals("INPUTOUTPUT"))
				mCurrentOperation.setOperationType(2);
			else if (operationType.equals("OUTPUT"))
				mCurrentOperation.setOperationType(4);
			else if (operationType.equals("INPUT"))
				mCurrentOperation.setOperationType(1);

			mOperationType = null;

			// A new empty buffer keeps one operation's tokens from reaching the next.
			mOperationType = new StringBuffer();

			// The key has no separator, for example "QuotePT" + "getQuote" gives
			// "QuotePTgetQuote". Operations inside a binding are not filed.
			if (mCurrentBinding == null)
				mOperationList.put(mCurrentPortType.getPortTypeName()
						+ mCurrentOperation.getOperationName(), mCurrentOperation);
		} else if (name.equals(MESSAGE) || qName.equals(MESSAGE)) {

			mMessageList.put(mCurrentMessage.getMessageName(), mCurrentMessage);
		} else if (name.equals(BINDING) || qName.equals(BINDING)) {

			// Clearing the binding below makes later operations belong to a port type again.
			mBindingList.put(mCurrentBinding.getBindingName(), mCurrentBinding);

			mCurrentBinding = null;
		}else if ((name.equals(PORT) || qName.equals(PORT))
				||(name.equals(INPUT)||qName.equals(INPUT))
				||(name.equals(OUTPUT)||qName.equals(OUTPUT))
				||(name.equals(DEFINITIONS)||qName.equals(DEFINITIONS))
				||(name.equals(ELEMENT)||qName.equals(ELEMENT))
				||(name.equals(SCHEMA)||qName.equals(SCHEMA))
				||(name.equals(TYPES)||qName.equals(TYPES))
				||(name.equals(PART)||qName.equals(PART))
				) {

			// Nothing to do
		}
		else {

			// get schema list and set the values
			// use qName when name is not set
			String nameStr = (name != null && name.trim().length()!=0) ? name : qName;

			// The value is the trimmed text since the last end tag, so for an element with
			// children it holds only the text after its last child.
			mCurrentSchemaElement.setValue(mCurrentContents.toString().trim());

			if (mCurrentSchemaElement != null&&mCurrentService!=null) { 
				// Parts are joined without separators, for example service "Svc", operation "a",
				// message "b", element "c" give "Svcabc"; before any service has started the
				// service name is left out of the key.
				mSchemaList.put(mCurrentService.getServiceName() +
						mCurrentSchemaElement.getOperationName() +
						mCurrentSchemaElement.getMessageName() +
						mCurrentSchemaElement.getElementName(),
						mCurrentSchemaElement);
			}
			else mSchemaList.put(
					mCurrentSchemaElement.getOperationName() +
					mCurrentSchemaElement.getMessageName() +
					mCurrentSchemaElement.getElementName(),
					mCurrentSchemaElement);

			mCurrentSchemaElement = null;

			// A fresh empty element stands ready until the next unmatched start tag replaces it.
			mCurrentSchemaElement = new SchemaElement();
		}

		mCurrentContents = null;

		// Emptied after every end tag, matched or not, so text never carries from one element into
		// the next.
		mCurrentContents = new StringBuffer();

	}

	/**
	 * @return Returns the mServiceList.
	 */
	public HashMap getServiceList() {
		// The map itself is returned, so changes by the caller show up in this parser's state.
		return mServiceList;
	}

	/**
	 * @return Returns the mOperationList.
	 */
	public HashMap getOperationList() {
		return mOperationList;
	}

	/**
	 * @return Returns the mMessageList.
	 */
	public HashMap getMessageList() {
		return mMessageList;
	}

	/**
	 * @return Returns the mPortTypeList.
	 */
	public HashMap getPortTypeList() {
		return mPortTypeList;
	}
	
	/**
	 * @return Returns the bindingList.
	 */
	public HashMap getBindingList() {
		return mBindingList;
	}

	/**
	 * @return Returns the mSchemaList.
	 */
	public HashMap getSchemaList() {
		return mSchemaList;
	}
	
	/**
	 * @return Returns the mPartList.
	 */
	public HashMap getPartList() {
		return mPartList;
	}

	@Override
	public void characters(char ch[], int start, int length) {

		// A parser may split one text run over several calls; appending joins the chunks.
		mCurrentContents.append(ch, start, length);

	}

	@Override
	public void error(SAXParseException error) throws SAXParseException {

		System.out.println("Error at line: " + error.getLineNumber());
		throw error;

	}

	@Override
	public void fatalError(SAXParseException error) throws SAXParseException {

		System.out.println("FatalError at line: " + error.getLineNumber());
		throw error;

	}

	@Override
	public void warning(SAXParseException error) throws SAXParseException {

		System.out.println("Warning at line: " + error.getLineNumber());
		// Warnings are rethrown too, so even a warning stops the parse.
		throw error;

	}

}
