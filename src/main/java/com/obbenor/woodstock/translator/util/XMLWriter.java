package com.obbenor.woodstock.translator.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML text to a stream: elements, attributes and character data, escaped as XML needs
 * (text with markup characters goes into a CDATA section).
 */
public class XMLWriter {

	private final Writer out;
	private boolean startOpen;

	public XMLWriter(Writer out) {
		this.out = out;
	}

	/**
	 * True when the text holds markup characters ('<' or '&') and no "]]>", so it can be written
	 * as a CDATA section.
	 */
	public static boolean needCDATASection(String text) {
		return text != null && (text.indexOf('<') >= 0 || text.indexOf('&') >= 0) && text.indexOf("]]>") < 0;
	}

	/**
	 * The text with the characters that XML reserves replaced by their entities.
	 */
	public static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void declaration(String encoding) throws IOException {
		out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
	}

	private void closeStart() throws IOException {
		if (startOpen) {
			out.write('>');
			startOpen = false;
		}
	}

	public void startElement(String name) throws IOException {
		closeStart();
		out.write('<');
		out.write(name);
		startOpen = true;
	}

	public void attribute(String name, String value) throws IOException {
		out.write(' ');
		out.write(name);
		out.write("=\"");
		out.write(escape(value));
		out.write('"');
	}

	public void text(String text) throws IOException {
		closeStart();
		if (needCDATASection(text)) {
			out.write("<![CDATA[");
			out.write(text);
			out.write("]]>");
		} else {
			out.write(escape(text));
		}
	}

	public void endElement(String name) throws IOException {
		if (startOpen) {
			out.write("/>");
			startOpen = false;
		} else {
			out.write("</");
			out.write(name);
			out.write('>');
		}
	}

	public void newLine() throws IOException {
		closeStart();
		out.write('\n');
	}

	public void flush() throws IOException {
		closeStart();
		out.flush();
	}
}
