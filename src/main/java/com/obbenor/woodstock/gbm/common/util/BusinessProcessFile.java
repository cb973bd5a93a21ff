package com.obbenor.woodstock.gbm.common.util;

import com.obbenor.woodstock.ui.BPFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A business process file (.bp, see ui.BPFile) opened for the editor: its GPL (layout) part
 * as text.
 */
public class BusinessProcessFile {

	private static final String ENCODING = "UTF8";

	private BPFile mFile;
	private InputStream mGPLStream;

	private BusinessProcessFile(BPFile file) {
		mFile = file;
	}

	/**
	 * True when the file exists and holds a GPL part.
	 */
	public static boolean GPLFileExist(String fileName) {
		if (fileName == null || !new File(fileName).isFile()) {
			return false;
		}
		try {
			BPFile file = BPFile.open(fileName, ENCODING);
			try {
				InputStream in = file.getGPLFileInputStream();
				if (in == null) {
					return false;
				}
				in.close();
				return true;
			} finally {
				file.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static BusinessProcessFile open(String fileName) throws IOException {
		return new BusinessProcessFile(BPFile.open(fileName, ENCODING));
	}

	/**
	 * A reader of the GPL part, or null when the file has none.
	 */
	public BufferedReader getGPLFileReader() throws IOException {
		mGPLStream = mFile.getGPLFileInputStream();
		if (mGPLStream == null) {
			return null;
		}
		return new BufferedReader(new InputStreamReader(mGPLStream, ENCODING));
	}

	public void close() throws IOException {
		if (mGPLStream != null) {
			mGPLStream.close();
			mGPLStream = null;
		}
		mFile.close();
	}
}
