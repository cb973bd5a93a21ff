/*
 * Builds a JAR archive for web deployment. writeResource collects each resource's file bytes in an
 * insertion-ordered map keyed by entry path. It also passes the resource, without file data, to an
 * inner XML writer that appends elements to an in-memory buffer. Apart from the manifest, nothing
 * reaches the stream until close. close then writes the collected entries, followed by
 * WEB-INF/export.xml wrapping the buffered elements.
 */
package com.obbenor.woodstock.profile.ie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Exports to a web archive: each file of a resource at its path (the web folder of its kind,
 * resource.ui.WAR.directory.* of tp_import_export; of the versions at one path, the default one),
 * and the resources' description, without the file contents, as WEB-INF/export.xml.
 */
public class ExportJAR extends ExportTarget {

	private final JarOutputStream jar;
	private final ByteArrayOutputStream xml = new ByteArrayOutputStream();
	/**
	 * Skips ExportXML's own header and passes false, so each FILE element keeps only its name and
	 * path; its stream is the xml buffer.
	 */
	private final ExportXML description = new ExportXML(xml, null, null) {
		protected void writeResource(Resource r) throws IEException {
			try {
				xml.write(toXML(r, false).getBytes("UTF-8"));
			} catch (IOException e) {
				throw new IEException(e.getMessage(), e);
			}
		}
	};
	/**
	 * A later put at the same key replaces the bytes but keeps the entry's first position.
	 */
	private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

	public ExportJAR(OutputStream os) throws IEException {
		try {
			Manifest mf = new Manifest();
			mf.getMainAttributes().putValue("Manifest-Version", "1.0");
			mf.getMainAttributes().putValue("Created-By", "woodstock Export");
			jar = new JarOutputStream(os, mf);
		} catch (IOException e) {
			throw new IEException("Cannot write the archive: " + e.getMessage(), e);
		}
	}

	protected void writeResource(Resource r) throws IEException {
		for (Object[] f : files(r)) {
			String path = (String) f[1];
			// Example: path "\web\img\" and name "a.png" give "web/img/a.png"; a null or empty
			// path puts the file at the archive root.
			String entry = (path == null || path.length() == 0 ? "" : path.replace('\\', '/').replaceAll("^/+|/+$", "") + "/") + f[0];
			// A default version overwrites whatever is already at that path, while any other
			// version only fills a free path. If v1 comes first and v2 is the default, v2's bytes
			// win either way.
			if (f[2] != null && (r.defaultVersion || !entries.containsKey(entry))) {
				entries.put(entry, (byte[]) f[2]);
			}
		}
		description.writeResource(r);
	}

	public void close() throws IEException {
		try {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				jar.putNextEntry(new ZipEntry(e.getKey()));
				jar.write(e.getValue());
				jar.closeEntry();
			}
			jar.putNextEntry(new ZipEntry("WEB-INF/export.xml"));
			jar.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SI_RESOURCES>\n".getBytes("UTF-8"));
			jar.write(xml.toByteArray());
			jar.write("</SI_RESOURCES>\n".getBytes("UTF-8"));
			jar.closeEntry();
			// finish ends the archive without closing the caller's stream.
			jar.finish();
			jar.flush();
		} catch (IOException e) {
			throw new IEException("Cannot write the archive: " + e.getMessage(), e);
		}
	}
}
