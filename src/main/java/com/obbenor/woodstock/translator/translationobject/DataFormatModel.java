package com.obbenor.woodstock.translator.translationobject;

/**
 * The two sides of a map: the input and the output file format.
 */
public class DataFormatModel {

	private final FileFormat inputFileFormat;
	private final FileFormat outputFileFormat;

	public DataFormatModel(FileFormat inputFileFormat, FileFormat outputFileFormat) {
		this.inputFileFormat = inputFileFormat;
		this.outputFileFormat = outputFileFormat;
	}

	public FileFormat getInputFileFormat() {
		return inputFileFormat;
	}

	public FileFormat getOutputFileFormat() {
		return outputFileFormat;
	}
}
