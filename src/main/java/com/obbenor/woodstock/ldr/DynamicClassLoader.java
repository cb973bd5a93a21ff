package com.obbenor.woodstock.ldr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The loader of the dynamic class path: one shared URLClassLoader, a child of the loader that
 * loaded this class, to which folders and jars are appended while the program runs; a class it
 * loads sees every entry appended so far. It also keeps the package class loader of an install
 * run, and writes entries to and from dynamicclasspath.cfg files. It needs no other class of the
 * program, so it runs from the small loader jar.
 */
public class DynamicClassLoader extends URLClassLoader {

	/**
	 * Line prefixes of a class path file by entry type: 1 DB_JAR, 2 XERCES_JAR, 3 VENDOR_JAR,
	 * 4 PROPERTIES.
	 */
	private static final String[] TYPES = { null, "DB_JAR=", "XERCES_JAR=", "VENDOR_JAR=", "PROPERTIES=" };

	private static DynamicClassLoader loader = null;

	private static ClassLoader pcl = null;

	private static boolean verbose = false;

	/**
	 * URLs (as text) of entries taken off the search path; a URLClassLoader cannot drop an entry,
	 * so lookups skip what lies under them.
	 */
	private final Set<String> removed = Collections.synchronizedSet(new HashSet<String>());

	private DynamicClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}

	/**
	 * The shared loader, made on the first call with no entries.
	 */
	public static synchronized DynamicClassLoader getLoader() {
		if (loader == null) {
			loader = new DynamicClassLoader(DynamicClassLoader.class.getClassLoader());
		}
		return loader;
	}

	/**
	 * The package class loader of the install run, or null when none was set.
	 */
	public static synchronized ClassLoader getPCL() {
		return pcl;
	}

	public static synchronized void setPackageClassLoader(ClassLoader packageClassLoader) {
		pcl = packageClassLoader;
	}

	public static synchronized boolean getVerbose() {
		return verbose;
	}

	/**
	 * @param v prints each entry as it is appended or removed
	 */
	public static synchronized void setVerbose(boolean v) {
		verbose = v;
	}

	/**
	 * Appends a folder or jar to the shared loader.
	 *
	 * @return false when the entry is empty or cannot be made a URL
	 */
	public static boolean appendToSearchPath(String entry) {
		return appendToSearchPath(entry, getLoader());
	}

	/**
	 * Appends a folder or jar to the given loader; an entry already there stays where it is.
	 *
	 * @return false when the entry is empty or cannot be made a URL
	 */
	public static boolean appendToSearchPath(String entry, DynamicClassLoader dcl) {
		URL url = toURL(entry);
		if (url == null) {
			return false;
		}
		dcl.removed.remove(url.toString());
		dcl.addURL(url);
		if (getVerbose()) {
			System.out.println("[DynamicClassLoader] appended: " + url);
		}
		return true;
	}

	/**
	 * Whether the shared loader searches the entry with this URL.
	 */
	public static boolean containsURL(URL url) {
		if (url == null) {
			return false;
		}
		String key = key(url);
		URL[] urls = getLoader().getURLs();
		for (int i = 0; i < urls.length; i++) {
			if (key(urls[i]).equals(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends the entry to the shared loader and, once, as a line of its type to the class path
	 * file.
	 *
	 * @param type 1 DB_JAR, 2 XERCES_JAR, 3 VENDOR_JAR, 4 PROPERTIES
	 * @return true when the entry is on the search path and in the file
	 */
	public static synchronized boolean appendToSearchPathAndFile(String entry, String cfgFile, int type) {
		if (type < 1 || type >= TYPES.length || cfgFile == null || !appendToSearchPath(entry)) {
			return false;
		}
		String line = TYPES[type] + entry;
		try {
			List<String> lines = readLines(cfgFile);
			if (!lines.contains(line)) {
				lines.add(line);
				writeLines(cfgFile, lines);
			}
			return true;
		} catch (IOException ioe) {
			System.err.println("[DynamicClassLoader] cannot write " + cfgFile + ": " + ioe);
			return false;
		}
	}

	/**
	 * Takes the entry off the shared loader's search path and its line of the given type out of
	 * the class path file. Classes already loaded from it stay loaded.
	 *
	 * @param type 1 DB_JAR, 2 XERCES_JAR, 3 VENDOR_JAR, 4 PROPERTIES
	 * @return true when the file held the line and was rewritten without it
	 */
	public static synchronized boolean removeFromSearchPathAndFile(String entry, String cfgFile, int type) {
		URL url = toURL(entry);
		if (url == null || type < 1 || type >= TYPES.length || cfgFile == null) {
			return false;
		}
		getLoader().removed.add(url.toString());
		if (getVerbose()) {
			System.out.println("[DynamicClassLoader] removed: " + url);
		}
		String line = TYPES[type] + entry;
		try {
			List<String> lines = readLines(cfgFile);
			if (!lines.remove(line)) {
				return false;
			}
			while (lines.remove(line)) {
				// every copy of the line goes
			}
			writeLines(cfgFile, lines);
			return true;
		} catch (IOException ioe) {
			System.err.println("[DynamicClassLoader] cannot write " + cfgFile + ": " + ioe);
			return false;
		}
	}

	/**
	 * The entries searched, without those removed.
	 */
	public URL[] getURLs() {
		URL[] all = super.getURLs();
		if (removed.isEmpty()) {
			return all;
		}
		List<URL> kept = new ArrayList<URL>();
		for (int i = 0; i < all.length; i++) {
			if (!removed.contains(all[i].toString())) {
				kept.add(all[i]);
			}
		}
		return kept.toArray(new URL[kept.size()]);
	}

	public URL findResource(String name) {
		if (removed.isEmpty()) {
			return super.findResource(name);
		}
		try {
			Enumeration<URL> e = findResources(name);
			return e.hasMoreElements() ? e.nextElement() : null;
		} catch (IOException ioe) {
			return null;
		}
	}

	public Enumeration<URL> findResources(String name) throws IOException {
		Enumeration<URL> all = super.findResources(name);
		if (removed.isEmpty()) {
			return all;
		}
		List<URL> kept = new ArrayList<URL>();
		while (all.hasMoreElements()) {
			URL u = all.nextElement();
			if (entryOf(u, true) == null) {
				kept.add(u);
			}
		}
		return Collections.enumeration(kept);
	}

	/**
	 * When the first copy of the class lies under a removed entry, the class is defined from the
	 * next entry that holds it.
	 */
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		if (removed.isEmpty()) {
			return super.findClass(name);
		}
		String path = name.replace('.', '/') + ".class";
		URL res = findResource(path);
		if (res == null) {
			throw new ClassNotFoundException(name);
		}
		if (res.equals(super.findResource(path))) {
			return super.findClass(name);
		}
		byte[] b;
		try (InputStream in = res.openStream()) {
			b = in.readAllBytes();
		} catch (IOException ioe) {
			throw new ClassNotFoundException(name, ioe);
		}
		return defineClass(name, b, 0, b.length, new CodeSource(entryOf(res, false), (CodeSigner[]) null));
	}

	/**
	 * The entry that a resource URL lies under, among the removed entries or among those searched.
	 */
	private URL entryOf(URL res, boolean removedOnes) {
		String r = res.toString();
		URL[] urls = super.getURLs();
		for (int i = 0; i < urls.length; i++) {
			String u = urls[i].toString();
			if (removedOnes != removed.contains(u)) {
				continue;
			}
			if (r.startsWith(u.endsWith("/") ? u : "jar:" + u + "!/")) {
				return urls[i];
			}
		}
		return null;
	}

	/**
	 * A folder becomes a URL ending in "/"; a file, or a name ending in .jar or .zip, a jar URL.
	 */
	private static URL toURL(String entry) {
		if (entry == null || entry.length() == 0) {
			return null;
		}
		File f = new File(entry).getAbsoluteFile();
		String lower = entry.toLowerCase();
		boolean archive = f.isFile() || (!f.isDirectory() && (lower.endsWith(".jar") || lower.endsWith(".zip")));
		try {
			String s = f.toURI().toString();
			if (!archive && !s.endsWith("/")) {
				s = s + "/";
			}
			return new URL(s);
		} catch (MalformedURLException mue) {
			System.err.println("[DynamicClassLoader] not a class path entry: " + entry);
			return null;
		}
	}

	/**
	 * Compares entry URLs made by File.toURL and File.toURI alike.
	 */
	private static String key(URL url) {
		String path = url.getPath().replace("%20", " ");
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return url.getProtocol() + ":" + path;
	}

	private static List<String> readLines(String file) throws IOException {
		List<String> lines = new ArrayList<String>();
		if (new File(file).exists()) {
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = br.readLine()) != null) {
					lines.add(line);
				}
			}
		}
		return lines;
	}

	private static void writeLines(String file, List<String> lines) throws IOException {
		try (PrintWriter pw = new PrintWriter(new FileWriter(file))) {
			for (String line : lines) {
				pw.println(line);
			}
		}
	}
}
