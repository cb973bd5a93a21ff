/*
 * Rebuilds the media jar into a sibling <name>.new. Entries of the update jar are written first,
 * then each media entry whose name the update did not supply, so update content wins whenever two
 * names clash. Only after both jars are read and the output is closed is the media jar renamed to
 * .bak and the new file moved into its place. The update jar is the first file in the same folder
 * whose name holds the marker, in the order listFiles returns.
 */
package com.obbenor.woodstock.install;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Brings the install jar (the media jar) up to date with the install update jar beside it (the
 * one whose name holds SI_Install_Update): each entry of the update replaces the media jar's
 * entry of the same name, or is added. The media jar before the update is kept as &lt;name&gt;.bak.
 */
public class MediaJarUpdate {

	private static final String INSTALL_UPDATE = "SI_Install_Update";

	private final File mediaJar;

	public MediaJarUpdate(String mediaJar) {
		this.mediaJar = new File(mediaJar);
	}

	public void updateMediaJar() throws Exception {
		File update = findUpdate();
		File updated = new File(mediaJar.getPath() + ".new");
		Set<String> replaced = new HashSet<String>();
		ZipFile upd = null;
		ZipFile media = null;
		ZipOutputStream out = null;
		try {
			upd = new ZipFile(update);
			media = new ZipFile(mediaJar);
			out = new ZipOutputStream(new FileOutputStream(updated));
			for (Enumeration e = upd.entries(); e.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				// Update META-INF entries are skipped and never added to replaced, so the media
				// jar's own META-INF entries are kept.
				if (ze.getName().startsWith("META-INF")) {
					continue;
				}
				copyEntry(upd, ze, out);
				replaced.add(ze.getName());
			}
			for (Enumeration e = media.entries(); e.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				if (!replaced.contains(ze.getName())) {
					copyEntry(media, ze, out);
				}
			}
		} finally {
			if (out != null) {
				out.close();
			}
			if (media != null) {
				media.close();
			}
			if (upd != null) {
				upd.close();
			}
		}
		File backup = new File(mediaJar.getPath() + ".bak");
		// If the first rename fails, nothing has moved. If the second fails, the original already
		// sits at .bak and the .new file remains.
		if (!mediaJar.renameTo(backup) || !updated.renameTo(mediaJar)) {
			throw new IOException("Cannot replace " + mediaJar + " with " + updated);
		}
		System.out.println("Updated " + mediaJar + " with " + replaced.size() + " entries of " + update);
	}

	private File findUpdate() throws IOException {
		File[] found = mediaJar.getAbsoluteFile().getParentFile().listFiles();
		if (found != null) {
			for (int i = 0; i < found.length; i++) {
				if (found[i].isFile() && found[i].getName().indexOf(INSTALL_UPDATE) != -1) {
					return found[i];
				}
			}
		}
		throw new IOException("No " + INSTALL_UPDATE + " jar beside " + mediaJar);
	}

	private static void copyEntry(ZipFile from, ZipEntry ze, ZipOutputStream out) throws IOException {
		// A fresh entry carries only the name, so the stream compresses every entry its default
		// way, and no size is taken from the source entry.
		out.putNextEntry(new ZipEntry(ze.getName()));
		if (!ze.isDirectory()) {
			InputStream in = from.getInputStream(ze);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		}
		out.closeEntry();
	}
}
