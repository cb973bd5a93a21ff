package com.obbenor.woodstock.util;

import com.obbenor.woodstock.ldr.DynamicClassLoader;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.cache.CacheManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Static helpers of the server: files and folders, base64, memory and threads, caches and the
 * checksum settings.
 */
public class FlatUtil extends BaseUtil {

	public static final String LINE_SEP = System.getProperty("line.separator");

	/**
	 * Day stamp (yyyyMMdd) of dated file names; threads may share it.
	 */
	protected static final DateFormat formatter = new SimpleDateFormat("yyyyMMdd") {
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}
	};

	/**
	 * The name of this host up to its first dot.
	 */
	public static String getHostName() {
		return hostName;
	}

	/**
	 * The path of a folder ending in the file separator; the folder is not made.
	 *
	 * @throws IOException when the path is null or empty, or names a file that is not a folder
	 */
	public static String ensureDirectoryPath(String path) throws IOException {
		if (path == null || path.trim().length() == 0) {
			throw new IOException("No directory path given");
		}
		File f = new File(path);
		if (f.exists() && !f.isDirectory()) {
			throw new IOException("Not a directory: " + path);
		}
		if (path.endsWith(File.separator) || path.endsWith("/")) {
			return path;
		}
		return path + File.separator;
	}

	/**
	 * The path of a file in a folder, e.g. ("/tmp", "a.txt") gives "/tmp/a.txt".
	 *
	 * @throws IOException as ensureDirectoryPath does for the folder
	 */
	public static String ensureFilePath(String directory, String fileName) throws IOException {
		return ensureDirectoryPath(directory) + fileName;
	}

	/**
	 * The heap of this JVM: { percentage used, bytes used, bytes total, kilobytes used }.
	 */
	public static long[] getMemoryUsage() {
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
		long used = total - rt.freeMemory();
		return new long[] { (total > 0) ? used * 100 / total : 0, used, total, used / 1024 };
	}

	/**
	 * The live threads of this JVM.
	 */
	public static ArrayList<Thread> getThreads() {
		return new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
	}

	/**
	 * Drops the entry of key from the named cache, so that it is loaded again when asked for; a
	 * null key empties the whole cache.
	 */
	public static void removeCache(String cacheName, String key) {
		CacheManager.remove(cacheName, key);
	}

	/**
	 * The stack trace of t as text.
	 */
	public static String toString(Throwable t) {
		if (t == null) {
			return "null";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * The whole file as text in the given encoding.
	 */
	public static String readFile(String fileName, String encoding) throws IOException {
		return new String(Files.readAllBytes(new File(fileName).toPath()), encoding);
	}

	/**
	 * The table names in the order of their characters' codes, e.g. "B_T" before "a_t".
	 */
	public static ArrayList<String> sortTablesASCII(ArrayList<String> tables) {
		ArrayList<String> sorted = new ArrayList<String>(tables);
		Collections.sort(sorted);
		return sorted;
	}

	/**
	 * The text with every occurrence of from replaced by to.
	 */
	public static String replaceString(String text, String from, String to) {
		return text == null ? null : text.replace(from, to);
	}

	/**
	 * The checksum setting for storing business process definitions: the property doWFDChecksum
	 * of the default set, "true" when it is not set.
	 */
	public static String doWFDChecksum() {
		return checksumSetting("doWFDChecksum");
	}

	/**
	 * The checksum setting for storing templates: the property doTEMPLATEChecksum of the default
	 * set, "true" when it is not set.
	 */
	public static String doTEMPLATEChecksum() {
		return checksumSetting("doTEMPLATEChecksum");
	}

	private static String checksumSetting(String key) {
		String value = Manager.getProperty(key);
		return (value == null || value.trim().length() == 0) ? "true" : value.trim();
	}

	/**
	 * A report of the class path: each entry of java.class.path and of the dynamic class path,
	 * marked OK when it exists and MISSING when it does not.
	 */
	public static String validateClassPath() {
		StringBuffer sb = new StringBuffer();
		int missing = 0;
		sb.append("Class path (java.class.path):").append(LINE_SEP);
		StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path", ""), File.pathSeparator);
		while (st.hasMoreTokens()) {
			missing += checkEntry(sb, new File(st.nextToken()));
		}
		sb.append("Dynamic class path:").append(LINE_SEP);
		URL[] urls = DynamicClassLoader.getLoader().getURLs();
		for (int i = 0; i < urls.length; i++) {
			try {
				missing += checkEntry(sb, new File(urls[i].toURI()));
			} catch (Exception e) {
				sb.append("  INVALID ").append(urls[i]).append(LINE_SEP);
				missing++;
			}
		}
		sb.append(missing == 0 ? "All class path entries exist." : missing + " class path entries are missing.");
		sb.append(LINE_SEP);
		return sb.toString();
	}

	private static int checkEntry(StringBuffer sb, File f) {
		boolean exists = f.exists();
		sb.append(exists ? "  OK      " : "  MISSING ").append(f.getPath()).append(LINE_SEP);
		return exists ? 0 : 1;
	}

	/**
	 * Whether this JVM runs with 64-bit addresses.
	 */
	public static boolean is64BitJVM() {
		String model = System.getProperty("sun.arch.data.model");
		if (model != null) {
			return model.equals("64");
		}
		return System.getProperty("os.arch", "").contains("64");
	}

	/**
	 * Base64 of the bytes, on one line.
	 */
	public static byte[] base64Encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	/**
	 * The bytes of base64 text; line breaks and other white space in it are skipped.
	 */
	public static byte[] base64Decode(byte[] base64) {
		return Base64.getMimeDecoder().decode(base64);
	}

	/**
	 * Writes the base64 of the first length bytes of in to out, on one line.
	 *
	 * @return the number of bytes written
	 */
	public static int base64EncodeLine(byte[] in, byte[] out, int length) {
		byte[] data = new byte[length];
		System.arraycopy(in, 0, data, 0, length);
		return Base64.getEncoder().encode(data, out);
	}

	/**
	 * Writes the bytes of the base64 text in the first length bytes of in to out.
	 *
	 * @return the number of bytes written
	 */
	public static int base64DecodeLine(byte[] in, byte[] out, int length) {
		byte[] text = new byte[length];
		System.arraycopy(in, 0, text, 0, length);
		byte[] data = Base64.getMimeDecoder().decode(text);
		System.arraycopy(data, 0, out, 0, data.length);
		return data.length;
	}
}
