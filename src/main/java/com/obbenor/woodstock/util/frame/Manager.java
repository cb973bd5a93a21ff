package com.obbenor.woodstock.util.frame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Named property sets of an installed instance. The system property vendorFile names
 * servers.properties; each of its entries maps a set name to the file that holds the set, and the
 * file itself is the set "vendorFile". A set named there but missing, or not named at all, is read
 * from &lt;set&gt;.properties in the same folder. Entries "&lt;set&gt;.&lt;key&gt;" of the set
 * system_overrides are laid over each set as it is loaded.
 */
public class Manager {

	public static final String VENDOR_FILE = "vendorFile";
	public static final String OVERRIDES = "system_overrides";
	private static final String ENCRYPTED = "encrypted:";

	private static final Manager instance = new Manager();
	private static final Map<String, Properties> sets = new Hashtable<String, Properties>();
	private static String vendor = "noapp";
	private static boolean initialized = false;

	public static Manager getInstance() {
		doStaticInit();
		return instance;
	}

	/**
	 * Reads servers.properties once; later calls do nothing.
	 */
	public static synchronized void doStaticInit() {
		if (initialized)
			return;
		initialized = true;
		String vendorFile = System.getProperty(VENDOR_FILE);
		if (vendorFile != null && new File(vendorFile).isFile())
			sets.put(VENDOR_FILE, loadProperties(vendorFile));
		String tag = System.getProperty("vendorTag");
		if (tag != null && tag.length() > 0)
			vendor = tag;
	}

	public static String getVendor() {
		return vendor;
	}

	public static void setVendor(String name) {
		vendor = name;
	}

	public static void setVendorProperties(String name, Properties props) {
		sets.put(name, props);
	}

	/**
	 * The folder of servers.properties, or null when vendorFile is not set.
	 */
	public static String getPropertiesDir() {
		String vendorFile = System.getProperty(VENDOR_FILE);
		return vendorFile == null ? null : new File(vendorFile).getAbsoluteFile().getParent();
	}

	private static File fileOf(String set) {
		doStaticInit();
		String dir = getPropertiesDir();
		Properties servers = sets.get(VENDOR_FILE);
		if (VENDOR_FILE.equals(set))
			return System.getProperty(VENDOR_FILE) == null ? null : new File(System.getProperty(VENDOR_FILE));
		if (servers != null && servers.getProperty(set) != null) {
			File named = new File(servers.getProperty(set).trim());
			if (named.isFile() || dir == null)
				return named;
		}
		return dir == null ? null : new File(dir, set + ".properties");
	}

	/**
	 * The set as it stands on disk now, with system overrides applied; null when it has no file.
	 */
	public static Properties getPropertiesFromDisk(String set) {
		File file = fileOf(set);
		if (file == null || !file.isFile())
			return null;
		Properties props = loadProperties(file.getPath());
		if (!OVERRIDES.equals(set)) {
			Properties overrides = getPropertiesFromDisk(OVERRIDES);
			if (overrides != null) {
				String prefix = set + ".";
				for (Enumeration<?> en = overrides.propertyNames(); en.hasMoreElements();) {
					String key = (String) en.nextElement();
					if (key.startsWith(prefix))
						props.setProperty(key.substring(prefix.length()), overrides.getProperty(key));
				}
			}
		}
		return props;
	}

	/**
	 * @param refresh also replaces the cached set with what was read
	 */
	public static Properties getPropertiesFromDisk(String set, boolean refresh) {
		Properties props = getPropertiesFromDisk(set);
		if (refresh && props != null)
			sets.put(set, props);
		return props;
	}

	/**
	 * @param refresh replaces the cached set with what was read
	 * @param cachedIfMissing answers the cached set when the set has no file
	 */
	public static Properties getPropertiesFromDisk(String set, boolean refresh, boolean cachedIfMissing) {
		Properties props = getPropertiesFromDisk(set, refresh);
		return props == null && cachedIfMissing ? sets.get(set) : props;
	}

	public static void refreshPropertiesFromDisk(String set) {
		getPropertiesFromDisk(set, true);
	}

	/**
	 * The set, loaded once; null when there is no such set.
	 */
	public static Properties getProperties(String set) {
		if (set == null)
			return null;
		Properties props = sets.get(set);
		if (props == null) {
			props = getPropertiesFromDisk(set);
			if (props != null)
				sets.put(set, props);
		}
		return props;
	}

	/**
	 * The sets together, a later set's key lying over an earlier one's; sets that do not exist
	 * are left out.
	 */
	public static Properties getProperties(String[] setNames) {
		Properties all = new Properties();
		for (int i = 0; setNames != null && i < setNames.length; i++) {
			Properties p = getProperties(setNames[i]);
			if (p != null)
				all.putAll(p);
		}
		return all;
	}

	/**
	 * The current vendor's set.
	 */
	public static Properties getProperties() {
		return getProperties(vendor);
	}

	public static String getProperty(String key) {
		return getProperty(vendor, key);
	}

	public static String getProperty(String set, String key) {
		Properties props = getProperties(set);
		return props == null ? null : props.getProperty(key);
	}

	/**
	 * @param trim strips the white space that a properties file keeps at the end of a value
	 */
	public static String getProperty(String set, String key, boolean trim) {
		String value = getProperty(set, key);
		return value != null && trim ? value.trim() : value;
	}

	public static String getStringProperty(String set, String key, String defaultValue) {
		String value = getProperty(set, key, true);
		return value == null ? defaultValue : value;
	}

	public static int getIntProperty(String set, String key, int defaultValue) {
		try {
			return Integer.parseInt(getProperty(set, key, true));
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static long getLongProperty(String set, String key, long defaultValue) {
		try {
			return Long.parseLong(getProperty(set, key, true));
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static double getDoubleProperty(String set, String key, double defaultValue) {
		try {
			return Double.parseDouble(getProperty(set, key, true));
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static boolean getBooleanProperty(String set, String key, boolean defaultValue) {
		String value = getProperty(set, key, true);
		return value == null ? defaultValue : Boolean.valueOf(value).booleanValue();
	}

	/**
	 * Sets a value in the cached set, creating the set when it is not known.
	 */
	public static void setProperty(String set, String key, String value) {
		Properties props = getProperties(set);
		if (props == null) {
			props = new Properties();
			sets.put(set, props);
		}
		props.setProperty(key, value);
	}

	/**
	 * @param persist also writes the set to its file
	 */
	public static void setProperties(String set, Properties props, boolean persist) {
		sets.put(set, props);
		if (persist) {
			File file = fileOf(set);
			if (file == null)
				return;
			try (OutputStream out = new FileOutputStream(file)) {
				props.store(out, null);
			} catch (IOException e) {
				System.err.println("[Manager] could not write " + file + ": " + e);
			}
		}
	}

	/**
	 * The system overrides with "&lt;set&gt;.&lt;key&gt;" set to value, ready for
	 * setProperties(system_overrides, ..., true). props is the set as it stands.
	 */
	public static Properties generateOverridePropertiesWithModified(String set, Properties props, String key, String value) {
		Properties overrides = new Properties();
		Properties current = getProperties(OVERRIDES);
		if (current != null)
			overrides.putAll(current);
		overrides.setProperty(set + "." + key, value);
		return overrides;
	}

	/**
	 * The names of the sets known: those named in servers.properties and those loaded.
	 */
	public static String[] getPropertyKeys() {
		doStaticInit();
		java.util.TreeSet<String> names = new java.util.TreeSet<String>(sets.keySet());
		Properties servers = sets.get(VENDOR_FILE);
		if (servers != null)
			names.addAll(servers.stringPropertyNames());
		return names.toArray(new String[names.size()]);
	}

	/**
	 * The set of the JDBC pools.
	 */
	public static Properties getDBProperties() {
		return getProperties("jdbcService");
	}

	/**
	 * Loads one properties file; an unreadable file gives an empty set.
	 */
	public static Properties loadProperties(String path) {
		Properties props = new Properties();
		if (path == null)
			return props;
		try (InputStream in = new FileInputStream(path.trim())) {
			props.load(in);
		} catch (IOException e) {
			System.err.println("[Manager] could not read " + path + ": " + e);
		}
		return props;
	}

	/**
	 * Loads the files one after the other into one set; a later file wins for a key that two
	 * hold.
	 */
	public static Properties readPropFromDisk(String[] paths) {
		Properties props = new Properties();
		for (int i = 0; paths != null && i < paths.length; i++)
			props.putAll(loadProperties(paths[i]));
		return props;
	}

	/**
	 * A value written as "encrypted:&lt;text&gt;" is decrypted by the SCIPropertyEncrypter class
	 * that the security set names under propertyEncrypter; any other value is returned as it is.
	 */
	public static String getDecryptedProperty(String value) {
		if (value == null || !value.startsWith(ENCRYPTED))
			return value;
		String encrypter = getProperty("security", "propertyEncrypter", true);
		if (encrypter == null)
			throw new IllegalStateException("no propertyEncrypter in the security property set");
		try {
			SCIPropertyEncrypter impl = (SCIPropertyEncrypter) Class.forName(encrypter).getDeclaredConstructor().newInstance();
			return impl.decrypt(value.substring(ENCRYPTED.length()));
		} catch (Exception e) {
			throw new IllegalStateException("could not decrypt a property: " + e, e);
		}
	}
}
