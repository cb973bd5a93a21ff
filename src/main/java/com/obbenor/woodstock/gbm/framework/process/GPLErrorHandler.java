/*
 * Turns SAX parser problems into log lines tagged with the document line number. warning returns
 * normally, so parsing goes on. error and fatalError rethrow the same exception, and SAX then ends
 * the parse with it, so a recoverable error stops the parse just as a fatal one does.
 */
package com.obbenor.woodstock.gbm.framework.process;

import com.obbenor.woodstock.gbm.editor.jgo.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler of GPLParser: warnings are logged, errors are logged and stop the parse.
 */
public class GPLErrorHandler implements ErrorHandler {

	public void warning(SAXParseException e) throws SAXException {
		Logger.getInstance().debugMessage("GPL warning at line " + e.getLineNumber() + ": " + e.getMessage());
	}

	public void error(SAXParseException e) throws SAXException {
		Logger.getInstance().errorMessage("GPL error at line " + e.getLineNumber() + ": " + e.getMessage());
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		Logger.getInstance().errorMessage("GPL fatal error at line " + e.getLineNumber() + ": " + e.getMessage());
		throw e;
	}
}
