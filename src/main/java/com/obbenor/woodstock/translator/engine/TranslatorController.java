package com.obbenor.woodstock.translator.engine;

import com.obbenor.woodstock.translator.report.XMLReportWriter;
import com.obbenor.woodstock.translator.translationobject.TranslationObject;
import com.obbenor.woodstock.translator.util.DOMContainer;
import com.obbenor.woodstock.translator.util.SQLInputStatus;
import com.obbenor.woodstock.translator.util.XMLDOMWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * The command line of the translator's main:
 * <pre>
 * TranslationEngine map input output [-report file] [-sql] [-dom] [-novalidateinput]
 *                   [-novalidateoutput] [-xmlvalidation n] [-p name=value ...]
 * </pre>
 * map is a compiled map file; input and output are files (with -sql the input is the name of the
 * pool the map's queries run on; with -dom the output is built as a DOM and then written to the
 * output file). The report goes to the report file, or to standard output.
 */
public class TranslatorController {

	private final String[] args;
	/** the map */
	TranslationObject template;
	/** the engine properties given with -p */
	Properties props = new Properties();
	/** writes the translation report */
	XMLReportWriter reportWriter;
	private String mapFile;
	private String inputName;
	private String outputName;
	private String reportFile;
	private boolean sqlInput;
	private boolean domOutput;
	private boolean validateInput = true;
	private boolean validateOutput = true;
	private int xmlValidation;
	private OutputStream outputStream;

	public TranslatorController(String[] args) {
		this.args = args;
	}

	/**
	 * Reads the arguments, loads the map and opens the report.
	 */
	public void processArguments() throws IOException {
		int positional = 0;
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.equals("-report") && i + 1 < args.length) reportFile = args[++i];
			else if (a.equals("-sql")) sqlInput = true;
			else if (a.equals("-dom")) domOutput = true;
			else if (a.equals("-novalidateinput")) validateInput = false;
			else if (a.equals("-novalidateoutput")) validateOutput = false;
			else if (a.equals("-xmlvalidation") && i + 1 < args.length) xmlValidation = Integer.parseInt(args[++i]);
			else if (a.equals("-p") && i + 1 < args.length) {
				String p = args[++i];
				int eq = p.indexOf('=');
				if (eq <= 0) throw new IllegalArgumentException("-p takes name=value: " + p);
				props.setProperty(p.substring(0, eq), p.substring(eq + 1));
			} else if (a.startsWith("-")) {
				throw new IllegalArgumentException("unknown option " + a + "\n" + usage());
			} else {
				switch (positional++) {
				case 0: mapFile = a; break;
				case 1: inputName = a; break;
				case 2: outputName = a; break;
				default: throw new IllegalArgumentException("too many arguments\n" + usage());
				}
			}
		}
		if (positional < 3) throw new IllegalArgumentException(usage());
		InputStream in = new BufferedInputStream(new FileInputStream(mapFile));
		try {
			template = TranslationObject.load(in);
		} finally {
			in.close();
		}
		reportWriter = new XMLReportWriter(reportFile == null ? System.out : new FileOutputStream(reportFile));
	}

	static String usage() {
		return "usage: TranslationEngine map input output [-report file] [-sql] [-dom] [-novalidateinput]"
				+ " [-novalidateoutput] [-xmlvalidation n] [-p name=value ...]";
	}

	public boolean SQLInput() {
		return sqlInput;
	}

	public boolean validateInput() {
		return validateInput;
	}

	public boolean validateOutput() {
		return validateOutput;
	}

	public int useValidatingXMLParser() {
		return xmlValidation;
	}

	public long inputLength() {
		return new File(inputName).length();
	}

	/**
	 * The input: the file's stream, or the database input of the pool.
	 */
	public Object input() throws IOException {
		if (sqlInput) return new SQLInputStatus(inputName);
		return new BufferedInputStream(new FileInputStream(inputName));
	}

	/**
	 * The output: the file's stream, or a DOM container.
	 */
	public Object output() throws IOException {
		if (domOutput) return new DOMContainer();
		outputStream = new BufferedOutputStream(new FileOutputStream(outputName));
		return outputStream;
	}

	/**
	 * Writes the DOM of the output to the output file.
	 */
	public void printDOM(Object output) throws IOException {
		PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputName), "UTF-8"));
		try {
			new XMLDOMWriter(w).write(((DOMContainer) output).getDocument());
		} finally {
			w.close();
		}
	}
}
