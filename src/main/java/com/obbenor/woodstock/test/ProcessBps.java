/*
 * Lists the .bpml files of the source directory in name order and writes them, with that
 * directory's absolute path, as the single entry of bpmetadata.xml in the target directory. Both
 * directories must be set before processBpsDriver runs, and an existing bpmetadata.xml there is
 * overwritten.
 */
package com.obbenor.woodstock.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Writes bpmetadata.xml, the list that addWorkflow -x reads: one entry naming the source
 * directory and its .bpml files.
 */
public class ProcessBps {
	private File sourceDirectory;
	private File targetDirectory;

	public void setSourceDirectory(File dir) {
		sourceDirectory = dir;
	}

	public void setTargetDirectory(File dir) {
		targetDirectory = dir;
	}

	/**
	 * Writes targetDirectory/bpmetadata.xml for the .bpml files of sourceDirectory.
	 */
	public void processBpsDriver() throws IOException {
		String[] files = sourceDirectory.list((d, n) -> n.endsWith(".bpml"));
		// File.list returns null when the source is not a directory or cannot be read, so that
		// case becomes an IOException.
		if (files == null) {
			throw new IOException("Not a directory: " + sourceDirectory);
		}
		// Sorting keeps the file order the same across runs, whatever order the file system lists
		// them in.
		Arrays.sort(files);
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(new File(targetDirectory, "bpmetadata.xml")), "UTF-8"));
		try {
			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			pw.println("<bpmetadata>");
			pw.println("  <entry>");
			pw.println("    <directory>" + escape(sourceDirectory.getAbsolutePath()) + "</directory>");
			pw.println("    <files>" + escape(String.join(" ", files)) + "</files>");
			pw.println("  </entry>");
			pw.println("</bpmetadata>");
		} finally {
			pw.close();
		}
	}

	private static String escape(String s) {
		// The & is replaced first, so the & of each &lt; or &gt; is not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
