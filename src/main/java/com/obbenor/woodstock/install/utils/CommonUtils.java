package com.obbenor.woodstock.install.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Static helpers of the installer and the command-line tools: property files, folders, files
 * and commands.
 */
public class CommonUtils {

	/**
	 * The sandbox.cfg key that turns on properties kept in the database, and the key that keeps its
	 * value while an install has it turned off.
	 */
	private static final String DB_PROPERTY_MANAGEMENT = "DB_PROPERTY_MANAGEMENT";
	private static final String DB_PROPERTY_MANAGEMENT_SAVED = "DB_PROPERTY_MANAGEMENT_SAVED";

	/**
	 * The properties of a file, or null when it cannot be read.
	 */
	public static Properties LoadPropertiesFile(String fileName) {
		if (fileName == null) {
			return null;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			props.load(in);
			return props;
		} catch (IOException ioe) {
			System.err.println("CommonUtils.LoadPropertiesFile()->Cannot load " + fileName + ": " + ioe);
			return null;
		}
	}

	/**
	 * Writes the properties to the file, in place of what it held.
	 *
	 * @return false when the file cannot be written
	 */
	public static boolean storePropertiesToFile(Properties props, String fileName) {
		try (OutputStream out = new FileOutputStream(fileName)) {
			props.store(out, null);
			return true;
		} catch (IOException ioe) {
			System.err.println("CommonUtils.storePropertiesToFile()->Cannot write " + fileName + ": " + ioe);
			return false;
		}
	}

	/**
	 * The path ending in the file separator; null stays null.
	 */
	public static String AddDirSeparator(String path) {
		if (path == null || path.endsWith(File.separator) || path.endsWith("/")) {
			return path;
		}
		return path + File.separator;
	}

	/**
	 * The full paths of the files in a folder (not its subfolders) that the filter accepts, in
	 * the order of their names; null when the folder cannot be listed.
	 */
	public static Vector FindFiles(String directory, FilenameFilter filter) {
		File dir = new File(directory);
		String[] names = dir.list(filter);
		if (names == null) {
			return null;
		}
		java.util.Arrays.sort(names);
		Vector<String> found = new Vector<String>();
		for (int i = 0; i < names.length; i++) {
			found.add(new File(dir, names[i]).getPath());
		}
		return found;
	}

	/**
	 * A new vector of the same strings in their natural order; null when the vector is null or
	 * holds something other than strings.
	 */
	public static Vector sortVectorOfStrings(Vector strings) {
		if (strings == null) {
			return null;
		}
		Vector<String> sorted = new Vector<String>();
		for (Object o : strings) {
			if (!(o instanceof String)) {
				return null;
			}
			sorted.add((String) o);
		}
		Collections.sort(sorted);
		return sorted;
	}

	/**
	 * Runs a command line through the shell (cmd /c on Windows, /bin/sh -c elsewhere) in the
	 * current folder.
	 *
	 * @return its exit value, -1 when it could not be run
	 */
	public static int ExecuteCommand(String command) {
		return ExecuteCommand(command, null);
	}

	/**
	 * Runs a command line through the shell in the given folder; its output, standard error
	 * included, goes to standard output.
	 *
	 * @return its exit value, -1 when it could not be run
	 */
	public static int ExecuteCommand(String command, String directory) {
		String[] cmd = OSSetup.DetermineOS().equals("windows")
				? new String[] { "cmd", "/c", command }
				: new String[] { "/bin/sh", "-c", command };
		ProcessBuilder pb = new ProcessBuilder(cmd);
		if (directory != null) {
			pb.directory(new File(directory));
		}
		pb.redirectErrorStream(true);
		try {
			Process p = pb.start();
			p.getOutputStream().close();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				String line;
				while ((line = br.readLine()) != null) {
					System.out.println(line);
				}
			}
			return p.waitFor();
		} catch (IOException ioe) {
			System.err.println("CommonUtils.ExecuteCommand()->Cannot run " + command + ": " + ioe);
			return -1;
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	/**
	 * The lines of a text file.
	 */
	public static List<String> readFile(String fileName) throws IOException {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
		}
		return lines;
	}

	/**
	 * Copies a file, making the folders of the copy and replacing a file that stands there.
	 *
	 * @return 0 when copied, 1 when not
	 */
	public static int copyFile(String source, String target) {
		try {
			File to = new File(target);
			if (to.getParentFile() != null) {
				to.getParentFile().mkdirs();
			}
			Files.copy(new File(source).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.COPY_ATTRIBUTES);
			return 0;
		} catch (IOException ioe) {
			System.err.println("CommonUtils.copyFile()->Cannot copy " + source + " to " + target + ": " + ioe);
			return 1;
		}
	}

	/**
	 * Makes the folder and those above it.
	 *
	 * @return true when the folder exists afterwards
	 */
	public static boolean MkDirs(String directory) {
		File dir = new File(directory);
		return dir.mkdirs() || dir.isDirectory();
	}

	public static boolean IsFile(String fileName) {
		return fileName != null && new File(fileName).isFile();
	}

	/**
	 * Whether the file may be read and written.
	 */
	public static boolean CanUpdate(String fileName) {
		File f = new File(fileName);
		return f.canRead() && f.canWrite();
	}

	/**
	 * Turns off properties kept in the database for the time of an install: the value of
	 * DB_PROPERTY_MANAGEMENT is kept aside and the key set to false, in the properties and in
	 * the file.
	 */
	public static void clearDBPropertyManagement(String cfgFile, Properties cfgProps) {
		String value = cfgProps.getProperty(DB_PROPERTY_MANAGEMENT);
		if (value == null || cfgProps.getProperty(DB_PROPERTY_MANAGEMENT_SAVED) != null) {
			return;
		}
		cfgProps.setProperty(DB_PROPERTY_MANAGEMENT_SAVED, value);
		cfgProps.setProperty(DB_PROPERTY_MANAGEMENT, "false");
		storePropertiesToFile(cfgProps, cfgFile);
	}

	/**
	 * Gives DB_PROPERTY_MANAGEMENT back the value that clearDBPropertyManagement kept aside.
	 */
	public static void resetDBPropertyManagement(String cfgFile, Properties cfgProps) {
		String saved = cfgProps.getProperty(DB_PROPERTY_MANAGEMENT_SAVED);
		if (saved == null) {
			return;
		}
		cfgProps.setProperty(DB_PROPERTY_MANAGEMENT, saved);
		cfgProps.remove(DB_PROPERTY_MANAGEMENT_SAVED);
		storePropertiesToFile(cfgProps, cfgFile);
	}

	/**
	 * Ends the JVM with the given status once standard output and error are flushed, even where
	 * threads that are not daemons still run.
	 */
	public static void exitForJVMBug(int status) {
		System.out.flush();
		System.err.flush();
		System.exit(status);
	}
}
