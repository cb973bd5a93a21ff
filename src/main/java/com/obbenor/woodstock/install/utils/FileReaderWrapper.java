package com.obbenor.woodstock.install.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * This class acts as a wrapper class for reading from a file with a specific character
 * encoding using the FileReader and BufferedReader classes.
 */
public class FileReaderWrapper {
	
	/**
	 * These stay null until OpenFile succeeds. ReadLine and CloseFile check br for that.
	 */
	String fileName = null;
	FileInputStream fis = null;
	InputStreamReader isr = null;
	BufferedReader br = null;

	/**
	 * Constructor.
	 * @param name	Name of file to open for reading.
	 */
	public FileReaderWrapper(String name) {
		fileName = name;
	}

	/**
	 * Attempt to open a FileInputStream associated with this file using
	 * the default character encoding.
	 * @return True if we were able to open the file.  False otherwise.
	 */	
	public boolean OpenFile() {
		// An empty encoding string means the platform default charset.
		return OpenFile("");
	}

	/**
	 * Attempt to open a FileInputStream associated with this file with
	 * the specified character encoding.
	 * @param encoding	Character encoding to use for reading the file.
	 * @return			True if successful.  False otherwise.
	 */
	public boolean OpenFile(String encoding) {
		// Returns false for a missing file, a SecurityException or an unsupported encoding. A null
		// encoding throws NullPointerException.
		boolean exitValue = false;

		try {
			fis = new FileInputStream(fileName);
			if(encoding.equals("")){
				isr = new InputStreamReader(fis);
			}else{
				try{
					isr = new InputStreamReader(fis, encoding);
				}catch (UnsupportedEncodingException use) {
					System.out.println(encoding + " is not a supported encoding on this platform.");
					try{
						fis.close();
					}catch (IOException ioe) {
						ioe.printStackTrace(System.err);
					}
					return false;
				}
			}
			br = new BufferedReader(isr);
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
	 * Read the next line from the file.
	 * @return	A String containing the next line in the file.  If no data 
	 *			exists, null is returned.
	 */
	public String ReadLine() {
		String inputLine = null;
		String returnLine = null;

		// Returns null before a successful open, at end of file and after an IOException, so
		// callers cannot tell these apart.
		if (br != null) {
			try {
				if ((inputLine = br.readLine()) != null) {
					returnLine = inputLine;
				}
			} catch (IOException ioe) {
				System.err.println("Caught IOException processing file " + fileName);
				ioe.printStackTrace(System.err);
			}
		}

		return returnLine;
	}

	/**
	 * Close the input stream associated with file.
	 */	
	public void CloseFile() {
		// BufferedReader.close also closes the wrapped reader and stream, so the two later closes
		// have nothing left to do.
		if (br != null) {
			try {
				br.close();
				isr.close();
				fis.close();
			} catch (IOException ioe) {
				System.err.println("Caught IOException processing file " + fileName);
				ioe.printStackTrace(System.err);
			}
		}
	}
}
