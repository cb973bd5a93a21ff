package com.obbenor.woodstock.install.utils;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * This class acts as a wrapper class for writing to a file with a specific character
 * encoding using the FileWriter and BufferedWriter classes.
 */
public class FileWriterWrapper {
	
	/**
	 * These stay null until OpenFile succeeds. WriteLine and CloseFile check bw for that.
	 */
	String fileName = null;
	FileOutputStream fos = null;
	OutputStreamWriter osw = null;
	BufferedWriter bw = null;

	/**
	 * Constructor.
	 * @param name	Name of file to open for writing.
	 */
	public FileWriterWrapper(String name) {
		fileName = name;
	}

	/**
	 * Attempt to open a FileOutputStream associated with this file using
	 * the default character encoding.
	 * @return True if we were able to open the file.  False otherwise.
	 */	
	public boolean OpenFile() {
		// An empty encoding string means the platform default charset.
		return OpenFile("");
	}

	/**
	 * Attempt to open a FileOutputStream associated with this file with
	 * the specified character encoding.
	 * @param encoding	Character encoding to use for writing to the file.
	 * @return			True if successful.  False otherwise.
	 */
	public boolean OpenFile(String encoding) {
		boolean exitValue = false;

		try {
			// Opening truncates an existing file. Returns false for an unopenable path, a
			// SecurityException or an unsupported encoding.
			fos = new FileOutputStream(fileName);
			if(encoding.equals("")){
				osw = new OutputStreamWriter(fos);
			}else{
				try{
					osw = new OutputStreamWriter(fos, encoding);
				} catch (UnsupportedEncodingException use) {
					System.out.println("Encoding : " + encoding + "  is not a supported encoding on this platform.");
					try {
						fos.close();
					} catch (IOException ioe) {
						ioe.printStackTrace(System.err);
					}
					return false;
				}
			} 
			bw = new BufferedWriter(osw);
			exitValue = true;
		} catch (FileNotFoundException fnfe) {
			System.err.println("Caught FileNotFoundException opening " + fileName);
			fnfe.printStackTrace(System.err);
		} catch (SecurityException se) {
			System.err.println("Caught SecurityException opening " + fileName);
			se.printStackTrace(System.err);
		}

		return exitValue;
	}

	/**
	 * Write line to the file file.
	 * @param outputLine	Line to write to the file.  A newline is automatically 
	 *						inserted at the end of the line.
	 */
	public boolean WriteLine(String outputLine) {
		boolean exitValue = false;

		// Returns false if the file was never opened or the write fails. A null outputLine throws
		// NullPointerException.
		if (bw != null) {
			try {
				bw.write(outputLine, 0, outputLine.length());
				// Write a newline at the end of the passed string.
				bw.newLine();
				// Be sure to flush the output stream data out to the file.
				bw.flush();
				exitValue = true;
			} catch (IOException ioe) {
				System.err.println("Caught IOException processing file " + fileName);
				ioe.printStackTrace(System.err);
			}
		}

		return exitValue;
	}

	/**
	 * Close the output stream associated with file.
	 */	
	public void CloseFile() {
		// BufferedWriter.close flushes and closes the wrapped writer and stream, so the two later
		// closes have nothing left to do.
		if (bw != null) {
			try {
				bw.close();
				osw.close();
				fos.close();
			} catch (IOException ioe) {
				System.err.println("Caught IOException processing file " + fileName);
				ioe.printStackTrace(System.err);
			}
		}
	}
}
