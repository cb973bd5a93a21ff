package com.obbenor.woodstock.util.xml;

import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parsing and writing of whole DOM documents.
 */
public class BaseXMLUtil {

	private static final String DEFAULT_PARSER = "org.apache.xerces.parsers.DOMParser";

	/**
	 * Parses a document with a new parser of the named class, after setting the given features.
	 * Warnings and errors are logged; a fatal error ends the parse.
	 *
	 * @param in the document
	 * @param parserName a DOMParser class (or subclass); null for the Xerces DOMParser
	 * @param features XMLFeature objects to set on the parser, or null
	 * @return the document, or null when it could not be parsed
	 */
	public static Document getDocument(InputStream in, String parserName, Vector features) {
		try {
			DOMParser parser = newParser(parserName);
			if (features != null) {
				for (int i = 0; i < features.size(); i++) {
					XMLFeature f = (XMLFeature) features.elementAt(i);
					parser.setFeature(f.getName(), f.getState());
				}
			}
			parser.setErrorHandler(new LoggingErrorHandler());
			parser.parse(new InputSource(in));
			return parser.getDocument();
		} catch (Exception e) {
			LogService.logException("[BaseXMLUtil] getDocument: the document could not be parsed", e);
			return null;
		}
	}

	private static DOMParser newParser(String parserName) throws Exception {
		if (parserName == null || parserName.trim().length() == 0 || parserName.trim().equals(DEFAULT_PARSER))
			return new DOMParser();
		Class c;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try {
			c = Class.forName(parserName.trim(), true, cl != null ? cl : BaseXMLUtil.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			c = Class.forName(parserName.trim());
		}
		return (DOMParser) c.getDeclaredConstructor().newInstance();
	}

	/**
	 * The document as XML text, with its XML declaration.
	 *
	 * @param indent true to put each element on a line of its own, indented by depth
	 * @return the text, or null for a null document or when it cannot be written
	 */
	public static String documentToString(Document doc, boolean indent) {
		if (doc == null)
			return null;
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.METHOD, "xml");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			if (indent)
				t.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (Exception e) {
			LogService.logException("[BaseXMLUtil] documentToString", e);
			return null;
		}
	}

	/**
	 * Logs warnings and errors with their position; fatal errors are thrown.
	 */
	private static class LoggingErrorHandler implements ErrorHandler {

		public void warning(SAXParseException e) {
			LogService.logWarn("[BaseXMLUtil] XML warning at line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage());
		}

		public void error(SAXParseException e) {
			LogService.logError("[BaseXMLUtil] XML error at line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage());
		}

		public void fatalError(SAXParseException e) throws SAXException {
			throw e;
		}
	}
}
