package com.obbenor.woodstock.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * Appends the text and a line separator to the file, making the file and its folders when they
	 * do not exist. Calls from several threads do not mix their lines.
	 */
	public static synchronized void appendToFile(String fileName, String text) throws IOException {
		File f = new File(fileName);
		File dir = f.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
			throw new IOException("Cannot make folder " + dir);
		Writer w = new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8");
		try {
			w.write(text);
			w.write(System.getProperty("line.separator"));
		} finally {
			w.close();
		}
	}
}
