package com.obbenor.woodstock.util.frame.props;

import com.obbenor.woodstock.util.NameValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Edits a properties file in place: the text of the file is kept as it was read (comments, order,
 * blank lines), and a changed, added or removed key changes only its own line. The entries are
 * also kept in file order as name/value pairs.
 */
public class PropertiesLoader {

	private static final String LINE_SEP = System.getProperty("line.separator");

	/** The file edited. */
	protected String fileLoc;

	/** The file read instead when fileLoc does not exist yet (useDefaults), or null. */
	protected String defaultsLoc;

	protected boolean useDefaults;

	protected boolean readOnly;

	/** The text of the file, one entry or comment per line, each line ending with a separator. */
	private StringBuffer text = new StringBuffer();

	private final List<NameValue> entries = new ArrayList<NameValue>();

	private String backupExt = ".backup";

	public PropertiesLoader(String fileLocation) {
		this(fileLocation, null, false, false);
	}

	/**
	 * @param defaultsLocation read in place of the file while the file does not exist
	 * @param useDefaults whether to fall back to defaultsLocation
	 * @param readOnly whether store refuses to write
	 */
	public PropertiesLoader(String fileLocation, String defaultsLocation, boolean useDefaults, boolean readOnly) {
		this.fileLoc = fileLocation;
		this.defaultsLoc = defaultsLocation;
		this.useDefaults = useDefaults;
		this.readOnly = readOnly;
	}

	/**
	 * Reads the file (or its defaults file while it does not exist).
	 *
	 * @return a reader over the text read
	 * @throws FileNotFoundException when neither file exists
	 */
	public Reader load() throws FileNotFoundException, IOException {
		File f = fileLoc == null ? null : new File(fileLoc);
		if ((f == null || !f.isFile()) && useDefaults && defaultsLoc != null && new File(defaultsLoc).isFile()) {
			f = new File(defaultsLoc);
		}
		if (f == null || !f.isFile()) {
			throw new FileNotFoundException(fileLoc);
		}
		InputStream in = new FileInputStream(f);
		String content;
		try {
			content = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		} finally {
			in.close();
		}
		text = new StringBuffer();
		entries.clear();
		for (String line : logicalLines(content)) {
			text.append(line).append(LINE_SEP);
			NameValue nv = parse(line);
			if (nv != null) {
				entries.add(nv);
			}
		}
		return new StringReader(text.toString());
	}

	/**
	 * The lines of the text, a line continued with a trailing backslash joined to the next.
	 */
	private static List<String> logicalLines(String content) {
		List<String> lines = new ArrayList<String>();
		String[] raw = content.split("\r\n|\r|\n", -1);
		StringBuilder cur = null;
		for (int i = 0; i < raw.length; i++) {
			if (i == raw.length - 1 && raw[i].length() == 0 && cur == null) {
				break;
			}
			cur = cur == null ? new StringBuilder(raw[i]) : cur.append(LINE_SEP).append(raw[i]);
			if (!continues(raw[i]) || i == raw.length - 1) {
				lines.add(cur.toString());
				cur = null;
			}
		}
		return lines;
	}

	private static boolean continues(String line) {
		int n = 0;
		for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
			n++;
		}
		return n % 2 == 1;
	}

	/**
	 * The entry of a line, or null for a comment or blank line.
	 */
	private static NameValue parse(String line) {
		String t = line.trim();
		if (t.length() == 0 || t.startsWith("#") || t.startsWith("!")) {
			return null;
		}
		Properties p = new Properties();
		try {
			p.load(new StringReader(line));
		} catch (IOException e) {
			return null;
		}
		if (p.isEmpty()) {
			return null;
		}
		String key = (String) p.keys().nextElement();
		return new NameValue(key, p.getProperty(key));
	}

	/**
	 * The line that stores key=value in the file's form.
	 */
	private static String format(String key, String value) {
		Properties p = new Properties();
		p.setProperty(key, value == null ? "" : value);
		ByteArrayOutputStream w = new ByteArrayOutputStream();
		try {
			p.store(w, null);
		} catch (IOException e) {
			return key + "=" + value;
		}
		for (String line : new String(w.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n|\r|\n")) {
			if (!line.startsWith("#")) {
				return line;
			}
		}
		return key + "=" + value;
	}

	/**
	 * The start and end offsets in the text of the line of the key, or null.
	 */
	private int[] findLine(String key) {
		int start = 0;
		String s = text.toString();
		while (start < s.length()) {
			int end = s.indexOf(LINE_SEP, start);
			if (end < 0) {
				end = s.length();
			}
			// a continued entry spans several separators
			while (end < s.length() && continues(s.substring(start, end))) {
				int next = s.indexOf(LINE_SEP, end + LINE_SEP.length());
				end = next < 0 ? s.length() : next;
			}
			NameValue nv = parse(s.substring(start, end));
			if (nv != null && nv.name.equals(key)) {
				return new int[] { start, end };
			}
			start = end + LINE_SEP.length();
		}
		return null;
	}

	private int indexOf(String key) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).name.equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/** The text of the file with the changes made since it was read. */
	public StringBuffer getFileContents() {
		return text;
	}

	/** The value of the key, or null. */
	public String getProperty(String key) {
		int i = indexOf(key);
		if (i < 0) {
			return null;
		}
		Object v = entries.get(i).value;
		return v == null ? null : v.toString();
	}

	/**
	 * Sets the key on its own line, or on a new last line when the file has none.
	 */
	public void setProperty(String key, String value) {
		String line = format(key, value);
		int[] at = findLine(key);
		if (at != null) {
			text.replace(at[0], at[1], line);
		} else {
			text.append(line).append(LINE_SEP);
		}
		int i = indexOf(key);
		if (i >= 0) {
			entries.set(i, new NameValue(key, value));
		} else {
			entries.add(new NameValue(key, value));
		}
	}

	/** Takes the key's line out of the file. */
	public void removeProperty(String key) {
		int[] at = findLine(key);
		if (at != null) {
			int end = Math.min(text.length(), at[1] + LINE_SEP.length());
			text.delete(at[0], end);
		}
		int i = indexOf(key);
		if (i >= 0) {
			entries.remove(i);
		}
	}

	/** As setProperty, for any value (stored as its text). */
	public void addElement(String key, Object value) {
		setProperty(key, value == null ? null : value.toString());
	}

	public void removeElement(String key) {
		removeProperty(key);
	}

	public int numEntries() {
		return entries.size();
	}

	public NameValue getElement(int i) {
		return entries.get(i);
	}

	/** The entries (NameValue) in file order. */
	public Enumeration elements() {
		return Collections.enumeration(new ArrayList<NameValue>(entries));
	}

	/**
	 * Writes the text back to the file.
	 */
	public void store() throws IOException {
		if (readOnly) {
			throw new IOException(fileLoc + " is opened read-only");
		}
		File f = new File(fileLoc);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
		} finally {
			out.close();
		}
	}

	/** The file is read and written whole, so no stream stays open. */
	public void close() throws IOException {
	}

	/**
	 * Copies the file to the file name with ext appended.
	 */
	public void backup(String ext) throws IOException {
		backupExt = ext;
		File f = new File(fileLoc);
		if (f.isFile()) {
			java.nio.file.Files.copy(f.toPath(), new File(fileLoc + ext).toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Puts the last backup back in place of the file and reads it.
	 */
	public void restore() {
		File b = new File(fileLoc + backupExt);
		if (!b.isFile()) {
			return;
		}
		try {
			java.nio.file.Files.copy(b.toPath(), new File(fileLoc).toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			load();
		} catch (IOException e) {
			throw new RuntimeException("Cannot restore " + fileLoc + " from " + b, e);
		}
	}
}
