package com.obbenor.woodstock.translator.util;

import com.obbenor.woodstock.translator.engine.TranslationEngine;
import com.obbenor.woodstock.translator.engine.TranslationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 *  The referenced Woodstock classes will only be available at runtime if translator is run within Woodstock.
 */
public final class Manager {
    
	/**
	 * Loaded only when the Woodstock manager class is unavailable; otherwise lookups go through
	 * the reflected methods.
	 */
	static private Properties props;
	/**
	 * These caches hold only sets that loaded successfully, keyed by file base name. A set that is
	 * not found is never cached, so it is looked up again on each request.
	 */
	static private ConcurrentHashMap<String, Properties> swiftProperties = new ConcurrentHashMap<String, Properties>();
	static private ConcurrentHashMap<String, Properties> spec2000Properties = new ConcurrentHashMap<String, Properties>();
	/**
	 * Separate locks let SWIFT and SPEC2000 loads proceed without blocking each other.
	 */
	static private final Object SWIFT_MUTEX = new Object();
	static private final Object SPEC2000_MUTEX = new Object();

	private static final String PROP_TRANSLATOR = "translator";
	private static final String PROP_TYPE_TRANSLATOR = "translatorProps";
	private static final String PROP_TYPE_VENDORFILE = "vendorFile";
	//NB. Woodstock load the translator properties from file reading a property with this name
	private static final String PROP_TRANSLATOR_SWIFT_DIR = "translator_swift_dir";
	private static final String PROP_TRANSLATOR_SPEC2000_DIR = "translator_spec2000_dir";

	static private Class<?> woodstockManagerClass;
	static private Method woodstockManagerGetProperties;
	static private Method woodstockManagerGetProperty3Params;
	static private Method woodstockManagerGetProperty1Param;

	static {
		// Any reflection failure here falls through to loading properties from file, as if
		// Woodstock were absent.
		try {
			if (System.getProperty("forceNoWoodstock", "no").equals("no")) {
				woodstockManagerClass = getManagerClass();
				if (woodstockManagerClass != null) {
					woodstockManagerGetProperties = woodstockManagerClass.getMethod("getProperties", new Class[] { String.class });
					woodstockManagerGetProperty1Param = woodstockManagerClass.getMethod("getProperty", new Class[] { String.class });
					woodstockManagerGetProperty3Params = woodstockManagerClass.getMethod("getProperty", new Class[] {
							String.class, String.class, boolean.class });
				}
			}
		} catch (Exception e) {
			woodstockManagerClass = null;
		}
		if (woodstockManagerClass == null) {
			// need to load the properties ourselves
			String iniFile = System.getProperty(PROP_TYPE_TRANSLATOR);
			// Throwing from the static initializer makes the class fail to initialize, so every
			// later use of Manager in this JVM fails as well.
			if (iniFile == null) {
				displayErrorMessage(null, PROP_TYPE_TRANSLATOR, null);
				throw new TranslationException("Invalid translatorProps file specified.");
			}

			InputStream configFileStream = null;
			props = new Properties();
			try {
				configFileStream = new FileInputStream(iniFile);
				props.load(configFileStream);
				configFileStream.close();
				configFileStream = null;
			} catch (IOException ie) {
				displayErrorMessage(iniFile, PROP_TYPE_VENDORFILE, ie);
			} finally {
				closeQuietly(configFileStream);
			}
			// When the key is present, its value is replaced by the directory of the properties
			// file itself, whichever slash kind comes last. For example
			// "/opt/tx/translator.properties" gives "/opt/tx", and a bare "translator.properties"
			// gives ".".
			if (props.containsKey(PROP_TRANSLATOR_SWIFT_DIR)) {
				int lastSlashIndex = Math.max(iniFile.lastIndexOf('/'), iniFile.lastIndexOf('\\'));
				if (lastSlashIndex < 0) {
					props.setProperty(PROP_TRANSLATOR_SWIFT_DIR, ".");
				} else {
					props.setProperty(PROP_TRANSLATOR_SWIFT_DIR, iniFile.substring(0, lastSlashIndex));
				}
			}
			// Same rule as for the SWIFT directory above.
			if (props.containsKey(PROP_TRANSLATOR_SPEC2000_DIR)) {
				int lastSlashIndex = Math.max(iniFile.lastIndexOf('/'), iniFile.lastIndexOf('\\'));
				if (lastSlashIndex < 0) {
					props.setProperty(PROP_TRANSLATOR_SPEC2000_DIR, ".");
				} else {
					props.setProperty(PROP_TRANSLATOR_SPEC2000_DIR, iniFile.substring(0, lastSlashIndex));
				}
			}
		}
	}

	/**
	 * @return the engine manager
	 */
	private static Class<?> getManagerClass() {
		Class<?> managerClass = null;
		try {
			managerClass = TranslationEngine.getExecutionContext().getManagerClass();
		} catch (ClassNotFoundException cnfe) {
			LogService.logException("[Manager] error initializing Manager class", cnfe);
		}
		return managerClass;
	}

	/**
	 * @return properties object{}
	 */
	public static final Properties getProperties(String name) {
		// Without Woodstock the name is ignored and the single set loaded at startup is returned.
		if (woodstockManagerClass == null) {
			return props;
		}
		return getWoodstockManagerProperties(name);
	}

	/**
	 * @return property object{}
	 */
	public static final String getProperty(String key) {
		if (woodstockManagerClass == null) {
			return props.getProperty(key);
		}
		return getWoodstockManagerProperty(key);
	}

	/**
	 * @return Property {}
	 */
	private static final Properties getWoodstockManagerProperties(String vendorTag) {
		// Reflection failures are logged and turned into null, so a null result can mean either a
		// failure or no such set.
		if (woodstockManagerGetProperties != null) {
			try {
				return (Properties) woodstockManagerGetProperties.invoke(null, vendorTag);
			} catch (Exception e) {
				LogService.logException("", e);
				return null;
			}
		}
		return null;
	}

	/**
	 * @return Property object{}
	 */
	private static final String getWoodstockManagerProperty(String vendorTag, String key, boolean loadIfNotExists) {
		if (woodstockManagerGetProperty3Params != null) {
			try {
				return (String) woodstockManagerGetProperty3Params.invoke(null, vendorTag, key, Boolean.valueOf(loadIfNotExists));
			} catch (Exception e) {
				LogService.logException("", e);
				return null;
			}
		}
		return null;
	}

	private static final String getWoodstockManagerProperty(String key) {
		if (woodstockManagerGetProperty3Params != null) {
			try {
				return (String) woodstockManagerGetProperty1Param.invoke(null, key);
			} catch (Exception e) {
				LogService.logException("", e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Locates a set of SWIFT properties
	 */
	public static final Properties getSWIFTProperties(String name, String version) {
		// Initialize the local variables
		Properties swiftProps = null;

		// Build the key
		StringBuilder key = new StringBuilder(64);
		// The lock-free get serves cached sets. Loads run one at a time under SWIFT_MUTEX, and the
		// map is checked again so a set loaded while waiting is reused.
		key.append(name);
		// For example name "abc" with version "7" gives key "abc_7"; a null version gives just
		// "abc".
		if (version != null) {
			key.append('_');
			key.append(version);
		}

		// Is SWIFT property already loaded?
		swiftProps = swiftProperties.get(key.toString());

		// If null, it means the SWIFT property for the key has not been loaded yet.
		if (swiftProps == null) {
			// Locate and load the SWIFT property for the key in a synchronized block
			synchronized (SWIFT_MUTEX) {
				// Is SWIFT property already loaded?
				if (!swiftProperties.containsKey(key.toString())) {
					// need to load the properties ourself
					swiftProps = loadSWIFTProperties(name, key.toString());
				} else {
					swiftProps = swiftProperties.get(key.toString());
				}
			}
		}
		return swiftProps;
	}

	/**
	 * Locates a set of SPEC2000 properties
	 */
	public static final Properties getSPEC2000Properties(String name) {
		// Initialize the local variables
		Properties spec2000Props = null;

		// Build the key
		StringBuilder key = new StringBuilder(64);
		// The key is just the name; the locking follows the same pattern as getSWIFTProperties.
		key.append(name);

		// Is SPEC2000 property already loaded?
		spec2000Props = spec2000Properties.get(key.toString());

		// If null, it means the SPEC2000 property for the key has not been loaded yet.
		if (spec2000Props == null) {
			// Locate and load the SPEC2000 property for the key in a synchronized block
			synchronized (SPEC2000_MUTEX) {
				// Is SPEC2000 property already loaded?
				if (!spec2000Properties.containsKey(key.toString())) {
					// need to load the properties ourself
					spec2000Props = loadSPEC2000Properties(name, key.toString());
				} else {
					spec2000Props = spec2000Properties.get(key.toString());
				}
			}
		}
		return spec2000Props;
	}

	/**
	 * Should never be instantiated
	 */
	private Manager() {
	}

	private static void closeQuietly(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				LogService.logException("[Manager] closeQuietly: Caught IOException.", e);
			}
		}
	}

	/**
	 * Load a property given its name & type
	 *
	 * @param propertyType
	 *            translator property
	 * @param key
	 *            Key of the property file
	 *
	 * @return SWIFT property bundle object
	 */
	private static final Properties loadSWIFTProperties(String propertyType, String key) {
		String propDirectory = null;
		Properties swiftProps = null;
		// The directory comes from the file-based properties or, under Woodstock, from the
		// translator properties with loadIfNotExists set.
		if (woodstockManagerClass == null) {
			propDirectory = props.getProperty(PROP_TRANSLATOR_SWIFT_DIR);
		} else {
			propDirectory = getWoodstockManagerProperty(PROP_TRANSLATOR, PROP_TRANSLATOR_SWIFT_DIR, true);
		}

		if (propDirectory == null) {
			// Try to get the debug jar
			String swiftPath = System.getenv("SPE_PROPS_JAR");
			if (swiftPath == null) {
				// Debug jar not set; get the production jar
				URL swiftURL = Manager.class.getResource("/com/ibm/spe/standards/swift/SWIFTProcessorBase.class");
				if (swiftURL != null) {
					swiftPath = swiftURL.getPath();
					if (swiftPath.contains(".jar!")) {
						// For example the resource path "file:/lib/x.jar!/com/..." becomes
						// "/lib/x.jar".
						swiftPath = swiftPath.substring("file:".length(), swiftPath.indexOf("!"));
						swiftPath = swiftPath.replace("%20", " ");
						LogService.logDebug("[Manager] loadSWIFTProperties: Reading properties from jar file: " + swiftPath);
						// Entries are looked up as "properties/<key>.properties", for example
						// "properties/abc_7.properties".
						swiftProps = readPropertyFilesFromJar(swiftPath, "properties/" + key + ".properties");
						if (swiftProps != null) {
							swiftProperties.put(key, swiftProps);
						} else {
							LogService.logWarn("[Manager] loadSWIFTProperties: No properties located for key " + key);
						}
					} else {
						LogService.logError("[Manager] loadSWIFTProperties: Path " + swiftPath + " is not a jar file!");
					}
				} else {
					LogService.logError("[Manager] loadSWIFTProperties: Unable to locate the URL for the SWIFT jar.");
				}
			} else {
				LogService.logDebug("[Manager] loadSWIFTProperties: Reading debug properties from " + swiftPath);
				swiftProps = readPropertyFilesFromJar(swiftPath, "properties/" + key + ".properties");
				if (swiftProps != null) {
					swiftProperties.put(key, swiftProps);
				} else {
					LogService.logWarn("[Manager] loadSWIFTProperties: No properties located for key " + key);
				}
			}
		} else {
			// For example directory "/opt/tx" and key "abc_7" give "/opt/tx/abc_7.properties"
			// where the separator is '/'.
			StringBuffer filename = new StringBuffer();

			filename.append(propDirectory);
			filename.append(File.separatorChar);
			filename.append(key);
			filename.append(".properties");
			InputStream fileStream = null;
			try {
				fileStream = new FileInputStream(filename.toString());
				swiftProps = new Properties();
				swiftProps.load(fileStream);
				// The set is cached before the stream is closed, so an error while closing still
				// leaves it cached and returned.
				swiftProperties.put(key, swiftProps);

				fileStream.close();
				fileStream = null;
			} catch (IOException ie) {
				displayErrorMessage(filename.toString(), propertyType, ie);
			} finally {
				closeQuietly(fileStream);
			}
		}
		return swiftProps;
	}

	/**
	 * Load a property given its name & type
	 * @param propertyType
	 *            translator property
	 * @param key
	 *            Key of the property file
	 * @return SPEC2000 property bundle object
	 */
	private static final Properties loadSPEC2000Properties(String propertyType, String key) {
		String propDirectory = null;
		Properties spec2000Props = null;
		if (woodstockManagerClass == null) {
			propDirectory = props.getProperty(PROP_TRANSLATOR_SPEC2000_DIR);
		} else {
			propDirectory = getWoodstockManagerProperty(PROP_TRANSLATOR, PROP_TRANSLATOR_SPEC2000_DIR, true);
		}

		// There is no jar fallback here: with no directory configured this returns null.
		if (propDirectory != null) {
			StringBuffer filename = new StringBuffer();

			filename.append(propDirectory);
			filename.append(File.separatorChar);
			filename.append(key);
			filename.append(".properties");
			InputStream fileStream = null;
			try {
				fileStream = new FileInputStream(filename.toString());
				spec2000Props = new Properties();
				spec2000Props.load(fileStream);
				spec2000Properties.put(key, spec2000Props);

				fileStream.close();
				fileStream = null;
			} catch (IOException ie) {
				displayErrorMessage(filename.toString(), propertyType, ie);
			} finally {
				closeQuietly(fileStream);
			}
		}
		return spec2000Props;
	}

	/**
	 * Method used to attempt to read and load a property files from a jar file
	 *
	 * @param jarPath
	 *            String
	 * @param key
	 *            String
	 *
	 * @return Properties
	 */
	private static Properties readPropertyFilesFromJar(String jarPath, String key) {
		InputStream configFileStream = null;
		JarFile jarFile = null;
		Properties props = null;

		// Only with Windows-style separators are encoded spaces in the URL path turned back into
		// spaces.
		if (File.separatorChar == '\\') {
			// Microsoft specific: Locate any spaces represented with "%20"
			jarPath = jarPath.replaceAll("%20", " ");
		} // end if

		try {
			LogService.log("[Manager] readPropertyFilesFromJar: Attempting to create JarFile instance from " + jarPath);
			jarFile = new JarFile(jarPath);

			// The entry is looked up and its content read from the named jar itself.
			ZipEntry entry = jarFile.getEntry(key);
			if (entry != null) {
				LogService.log("[Manager] readPropertyFilesFromJar: getResourceAsStream: " + entry.getName());
				configFileStream = jarFile.getInputStream(entry);
				if (configFileStream != null) {
					props = new Properties();
					props.load(configFileStream);
				} else {
					LogService.logError("[Manager] readPropertyFilesFromJar: getResourceAsStream returned null for the input stream.");
				}
			} else {
				LogService.logError("[Manager] readPropertyFilesFromJar: Properties file " + key + " does not exist in jar " + jarPath);
			} // end if
		} catch (IOException e) {
			LogService.logException("[Manager] readPropertyFilesFromJar readPropertyFilesFromJar: Caught IOException.", e);
		} catch (IllegalStateException e) {
			LogService.logException("[Manager] readPropertyFilesFromJar readPropertyFilesFromJar: Caught IllegalStateException.", e);
		} catch (Throwable t) {
			// Every failure ends in a null result rather than an exception.
			LogService.logError("[Manager] readPropertyFilesFromJar readPropertyFilesFromJar: Caught Throwable: " + t.getMessage());
		} finally {
			try {
				if (configFileStream != null) {
					configFileStream.close();
					configFileStream = null;
				}

				if (jarFile != null) {
					jarFile.close();
					jarFile = null;
				}
			} catch (IOException e) {
				LogService.logException("[Manager] readPropertyFilesFromJar: Caught IOException.", e);
			} // end of try-catch
		} // end of try-catch-finally
		// Return the property file
		return props;
	}

	/**
	 * display error message
	 *
	 * @param filename
	 *            String
	 * @param propertyType
	 *            String
	 * @param e
	 *            IOException
	 */

	private static final void displayErrorMessage(String filename, String propertyType, IOException e) {
		// filename and e may each be null; the matching lines are then left out.
		if (filename != null) {
			LogService.logError("An error occured reading the following translator properties file: " + filename);
		}
		if (e != null) {
			LogService.logException(e.getMessage(), e);
		}

		StringBuilder msg = new StringBuilder(1024);
		msg.append("\n");
		msg.append("WARNING WARNING WARNING WARNING WARNING WARNING\n");
		msg.append("\n");
		msg.append("You did not correctly specify a " + propertyType + " system property.\n");
		msg.append("In order for the translator property manager to run correctly, you need to specify a vendorFile.\n");
		msg.append("For example:\n");
		msg.append("    java -DtranslatorProps=/path/to/translator.properties\n");
		msg.append("\n");
		msg.append("WARNING WARNING WARNING WARNING WARNING WARNING\n");
		msg.append("\n");
		msg.append("The Manager class will not work without this parameter.\n");
		LogService.logError(msg.toString());
	}
}
