/*
 * Goes through each entry under INSTALL_DIR/installed_data in sorted order and gathers its .java
 * files recursively from the xapi subfolder. For each entry with at least one source, it runs the
 * JDK documentation tool once over all of them. A missing tool or a non-zero javadoc exit stops
 * the whole step with an exception, and packages documented before that keep their output.
 */
package com.obbenor.woodstock.install;

import com.obbenor.woodstock.install.interfaces.IXAPIProcess;
import com.obbenor.woodstock.install.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.tools.DocumentationTool;
import javax.tools.ToolProvider;

/**
 * The documentation step of the installer: the API sources the installed packages bring (the
 * .java files below the "xapi" folder of each INSTALL_DIR/installed_data/&lt;package&gt;) are run
 * through the JDK's javadoc into INSTALL_DIR/xapidocs/&lt;package&gt;.
 */
public class XAPIWrapper implements IXAPIProcess {

	public static final String XAPI_DIR = "xapi";
	public static final String DOCS_DIR = "xapidocs";

	public void generateJavadocs(Properties sandboxProps) throws Exception {
		String installDir = sandboxProps.getProperty("INSTALL_DIR");
		if (installDir == null || installDir.length() == 0) {
			throw new Exception("XAPIWrapper: INSTALL_DIR is not set");
		}
		File[] packages = new File(CommonUtils.AddDirSeparator(installDir) + "installed_data").listFiles();
		// listFiles returns null when installed_data does not exist or is not a folder. That case
		// means there is nothing to document, not an error.
		if (packages == null) {
			return;
		}
		Arrays.sort(packages);
		for (int i = 0; i < packages.length; i++) {
			List<String> sources = new ArrayList<String>();
			collect(new File(packages[i], XAPI_DIR), sources);
			if (sources.isEmpty()) {
				continue;
			}
			// Looked up only once a package has sources, so a run with no API sources succeeds
			// even on a runtime without javadoc.
			DocumentationTool javadoc = ToolProvider.getSystemDocumentationTool();
			if (javadoc == null) {
				throw new Exception("XAPIWrapper: this Java has no javadoc tool");
			}
			File out = new File(CommonUtils.AddDirSeparator(installDir) + DOCS_DIR, packages[i].getName());
			out.mkdirs();
			List<String> args = new ArrayList<String>();
			args.add("-quiet");
			args.add("-Xdoclint:none");
			args.add("-d");
			args.add(out.getPath());
			args.addAll(sources);
			System.out.println("XAPIWrapper: documenting " + sources.size() + " sources of " + packages[i].getName() + " in " + out);
			// With null streams, javadoc writes to System.out and System.err. -quiet and
			// -Xdoclint:none keep that output mostly to errors.
			int rc = javadoc.run(null, null, null, args.toArray(new String[args.size()]));
			if (rc != 0) {
				throw new Exception("XAPIWrapper: javadoc ended with " + rc + " for " + packages[i].getName());
			}
		}
	}

	private static void collect(File dir, List<String> sources) {
		File[] found = dir.listFiles();
		if (found == null) {
			return;
		}
		Arrays.sort(found);
		for (int i = 0; i < found.length; i++) {
			if (found[i].isDirectory()) {
				collect(found[i], sources);
			} else if (found[i].getName().endsWith(".java")) {
				sources.add(found[i].getPath());
			}
		}
	}
}
