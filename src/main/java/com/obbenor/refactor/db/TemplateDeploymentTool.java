/*
 * Reads option and value pairs from the command line into a new TemplateObject, checks that a
 * name, type and file were given, then reads the file's bytes and stores them through
 * storeTemplate, which picks the next version. Argument errors go through usage and return 1.
 * Failures while reading the file or storing print the exception and return 2.
 */
package com.obbenor.refactor.db;

import com.obbenor.woodstock.util.FlatUtil;

import java.io.File;
import java.nio.file.Files;

/**
 * Stores a template file as the next version of a template (installer step
 * TemplateDeploymentTool): -name &lt;name&gt; -type &lt;type&gt; -file &lt;file&gt;
 * [-description &lt;text&gt;] [-comments &lt;text&gt;] [-user &lt;user&gt;] [-encoding &lt;enc&gt;].
 */
public class TemplateDeploymentTool {

	/**
	 * @return 0 when stored, 1 for wrong arguments, 2 when the file or the store fails
	 */
	public static int work(String[] args) {
		TemplateObject t = new TemplateObject();
		String file = null;
		// The type field is a primitive int that starts at 0, so this flag is the only way to tell
		// whether -type was given.
		boolean typeSet = false;
		try {
			for (int i = 0; i < args.length; i++) {
				String opt = args[i];
				// An option given as the last argument has no value; for example args {"-name",
				// "a", "-type"} stops here at i = 2.
				if (i + 1 >= args.length) {
					return usage("missing value of " + opt);
				}
				String value = args[++i];
				if (opt.equalsIgnoreCase("-name")) {
					t.setName(value);
				} else if (opt.equalsIgnoreCase("-type")) {
					// A type that is not a number throws NumberFormatException, which the catch
					// below turns into a usage error.
					t.setType(Integer.parseInt(value));
					typeSet = true;
				} else if (opt.equalsIgnoreCase("-file")) {
					file = value;
				} else if (opt.equalsIgnoreCase("-description")) {
					t.setDescription(value);
				} else if (opt.equalsIgnoreCase("-comments")) {
					t.setComments(value);
				} else if (opt.equalsIgnoreCase("-user")) {
					t.setUserId(value);
				} else if (opt.equalsIgnoreCase("-encoding")) {
					t.setDocEncoding(value);
				} else {
					return usage("unknown option " + opt);
				}
			}
		} catch (NumberFormatException e) {
			return usage("the type is a number");
		}
		if (t.getName() == null || !typeSet || file == null) {
			return usage("-name, -type and -file are needed");
		}
		try {
			t.setData(Files.readAllBytes(new File(file).toPath()));
			// storeTemplate computes a checksum only when this setting is "true", ignoring case,
			// and it sets the version that the next line prints.
			t.storeTemplate(FlatUtil.doTEMPLATEChecksum(), true);
			System.out.println("Stored template " + t.getName() + " (type " + t.getType() + ") version " + t.getVersion());
			return 0;
		} catch (Exception e) {
			System.out.println("Cannot store template " + t.getName() + ": " + e);
			return 2;
		}
	}

	private static int usage(String why) {
		System.out.println("TemplateDeploymentTool: " + why);
		System.out.println("Usage: -name <name> -type <type> -file <file> [-description <text>] [-comments <text>] [-user <user>] [-encoding <enc>]");
		return 1;
	}
}
