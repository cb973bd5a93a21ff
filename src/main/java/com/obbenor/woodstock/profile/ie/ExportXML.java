package com.obbenor.woodstock.profile.ie;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Exports to one XML document: an SI_RESOURCES element (with the resource tag, when one is
 * given) holding one element per resource; binary data and files in base64.
 */
public class ExportXML extends ExportTarget {

	private final Writer out;
	private final String passPhrase;
	private boolean started = false;
	private final String resourceTag;

	public ExportXML(OutputStream os, String passPhrase, String resourceTag) {
		this.out = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		this.passPhrase = passPhrase;
		this.resourceTag = resourceTag;
	}

	/** The passphrase that the resources encrypt their secrets with, or null. */
	public String getPassPhrase() {
		return passPhrase;
	}

	private void start() throws IOException {
		if (!started) {
			started = true;
			StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SI_RESOURCES");
			attr(sb, "exportDate", new java.sql.Timestamp(System.currentTimeMillis()).toString());
			attr(sb, "tag", resourceTag);
			sb.append(">\n");
			out.write(sb.toString());
		}
	}

	protected void writeResource(Resource r) throws IEException {
		try {
			start();
			out.write(toXML(r, true));
		} catch (IOException e) {
			throw new IEException("Cannot write the export: " + e.getMessage(), e);
		}
	}

	public void close() throws IEException {
		try {
			start();
			out.write("</SI_RESOURCES>\n");
			out.flush();
		} catch (IOException e) {
			throw new IEException("Cannot write the export: " + e.getMessage(), e);
		}
	}
}
