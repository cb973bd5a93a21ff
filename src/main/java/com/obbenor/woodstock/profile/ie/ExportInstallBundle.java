/*
 * Buffers the whole XML export in memory, then on close wraps it as the only entry of a jar whose
 * manifest marks it an install bundle. Each writeResource call goes to ExportXML, which writes
 * into the buffer, so close must come after the last resource.
 */
package com.obbenor.woodstock.profile.ie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Exports to an install bundle: a jar whose manifest names the bundle (and its resource tag)
 * and whose entry export.xml is the whole XML export, ready for an installer to import.
 */
public class ExportInstallBundle extends ExportTarget {

	public static final String EXPORT_ENTRY = "export.xml";

	private final OutputStream os;
	private final String resourceTag;
	/**
	 * Holds the complete export until close, because the jar and its manifest are written only
	 * then.
	 */
	private final ByteArrayOutputStream xml = new ByteArrayOutputStream();
	private final ExportXML export;

	public ExportInstallBundle(String passPhrase, String resourceTag, OutputStream os) {
		this.os = os;
		this.resourceTag = resourceTag;
		this.export = new ExportXML(xml, passPhrase, resourceTag);
	}

	protected void writeResource(Resource r) throws IEException {
		export.writeResource(r);
	}

	public void close() throws IEException {
		// The XML export is closed first so its output is complete in the buffer before it is
		// copied into the jar.
		export.close();
		try {
			Manifest mf = new Manifest();
			mf.getMainAttributes().putValue("Manifest-Version", "1.0");
			mf.getMainAttributes().putValue("Created-By", "woodstock Export");
			mf.getMainAttributes().putValue("Bundle-Type", "install");
			mf.getMainAttributes().putValue("Bundle-Export", EXPORT_ENTRY);
			if (resourceTag != null) {
				mf.getMainAttributes().putValue("Bundle-Resource-Tag", resourceTag);
			}
			JarOutputStream jar = new JarOutputStream(os, mf);
			jar.putNextEntry(new ZipEntry(EXPORT_ENTRY));
			jar.write(xml.toByteArray());
			jar.closeEntry();
			// finish ends the jar without closing os, so the caller still owns the stream and must
			// close it.
			jar.finish();
			jar.flush();
		} catch (IOException e) {
			throw new IEException("Cannot write the install bundle: " + e.getMessage(), e);
		}
	}
}
