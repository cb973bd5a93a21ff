/*
 * Writes translated blocks to the processor's output stream as delimited EDI text. initialize must
 * run before doBlockIO: each call resolves the output encoding, the first iteration also fixes
 * stream-data mode, the segment delimiter (from a property, the input handler or the file format),
 * the platform line ending and one reusable text buffer, and the writer is built on iteration 1 or
 * after it was released. handleBlock fills that shared buffer, or the binary harness, and
 * doBlockIO writes the result, putting a syntax record before the first text output when the
 * format asks for one and ending each segment with the delimiter and/or line ending.
 * finishTranslation flushes and may close the writer.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.ExternalBinaryDataHarness;
import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.EDIBlockDataObject;
import com.obbenor.woodstock.translator.translationobject.EDIFileFormat;
import com.obbenor.woodstock.translator.translationobject.EncodingInfo;
import com.obbenor.woodstock.translator.util.DataConverter;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.StringBufferLight;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public final class EDIOutputBlockHandler extends OutputStreamBlockHandler
{
	/**
	 * BUFSIZE
	 */
	public static final int BUFSIZE = 0x2000;

  /**
   * outputStream
   */
  OutputStream               outputStream;

	/**
	 * writer
	 */
	OutputStreamWriter writer;

	/**
	 * fileFormat
	 */
	EDIFileFormat fileFormat;

	/**
	 * isStreamData
	 */
	boolean isStreamData;

	/**
	 * isSegmentDelimiterUsed
	 */
	boolean isSegmentDelimiterUsed;

	/**
	 * segmentDelimiter
	 */
	char segmentDelimiter;

	/**
	 * crlf1
	 */
	char crlf1;

	/**
	 * crlf2
	 */
	char crlf2;

	/**
	 * buffer
	 */
	StringBufferLight buffer;

	/**
	 * harness
	 */
	ExternalBinaryDataHarness harness;

	/**
	 * firstOutput
	 */
	boolean                    firstOutput = true;

	/**
	 * firstBlock
	 */
	boolean                    firstBlock = true;

  /**
   * encoding
   */
  String encoding;
  /**
   * Set once by the constructor; any other BlockProcessor type makes the cast throw
   * ClassCastException.
   */
  private OutputStreamBlockProcessor blockProcessor = null;
  /**
   * When true, delimiter text and bytes are converted without the output encoding.
   */
  private boolean speMode = false;

  /**
   * @param pBlockProcessor
   */
  public EDIOutputBlockHandler(BlockProcessor pBlockProcessor)
  {
  	this.blockProcessor = ((OutputStreamBlockProcessor)pBlockProcessor);
  }
	/**
	 * @param iteration
	 */
	@Override
	public boolean initialize(int iteration)
	{
    Properties txprops   = translationEngine.getProperties();
    // Only the value true, in any case, turns this mode on; a missing property leaves it off.
    speMode              = "true".equalsIgnoreCase(txprops.getProperty("SPE_DELIMITER_PROCESSING"));
    encoding             = txprops.getProperty("encodings.output.1");

		// The property wins over the translation object's first output encoding; if both are
		// missing encoding stays null and the writer uses the platform default charset.
		if (encoding == null)
		{
			EncodingInfo encodingInfo = translationEngine.getTranslationObject().getEncodingInfo();
			if (encodingInfo != null)
				encoding = encodingInfo.getOutputEncodingAt(1);
		}

		// Format, delimiters, line ending and buffer are set only on the first iteration and kept
		// for later ones.
		if ( iteration == 1 )
		{
			if ( translationEngine.getTranslationObject().getDataModel().getOutputFileFormat() instanceof EDIFileFormat )
			{
				fileFormat = (EDIFileFormat)translationEngine.getTranslationObject().getDataModel().getOutputFileFormat();
			}
			// Without an EDI output format or a field processor nothing can be written, so
			// initialize reports failure.
			if ( fileFormat == null || fieldProcessor == null )
			{
				return false;
			}

			// An explicit property overrides the format; any value other than yes (case ignored)
			// means not stream data.
			String streamData = txprops.getProperty("output.streamData");
			if (streamData != null)
				isStreamData = (streamData.compareToIgnoreCase("yes") == 0);
			else
				isStreamData = fileFormat.isStreamData();

      String useInputDelims = txprops.getProperty("output.edi.useInputDelimiters");

      // Input delimiters are reused only when the property is yes and the input handler is an EDI
      // one; otherwise, on this branch, the segment delimiter is left as it was.
      if (useInputDelims != null && useInputDelims.compareToIgnoreCase("yes") == 0)
      {
				// take the segment delimiter from the input handler

				BlockHandler inputHandler = translationEngine.getInputBlockSequencer().
											getBlockProcessor().getBlockHandler();
				if (inputHandler instanceof EDIInputBlockHandler)
        {
          isSegmentDelimiterUsed =
                ( (EDIInputBlockHandler) inputHandler).isSegmentDelimiterUsed;

          if (isSegmentDelimiterUsed)
          {
          	// A zero first byte selects the input's char form; any other value decodes the whole
          	// byte array with the output encoding, or the platform default, and keeps its first
          	// char.
          	Byte multiCharDelimiter = new Byte( ( (EDIInputBlockHandler) inputHandler).segmentDelimiterByte[
						  0]);
          	if (multiCharDelimiter == 0x00)
						{
							segmentDelimiter = ( (EDIInputBlockHandler) inputHandler).
	                      segmentDelimiter;
						}
	            else
						{
	            	if (encoding != null)
	            	{
				            try {
				            	segmentDelimiter = new String(( (EDIInputBlockHandler) inputHandler).
				                        segmentDelimiterByte, encoding).charAt( 0);
				            } catch (UnsupportedEncodingException uee) {
                              LogService.logException("TRANSLATION", "TRANSLATION_BLOCKPROCESSOR", "ERR_EDIOutputBlockHandler_exception1", uee);
						    // An unknown encoding is logged and aborts initialize with a
						    // TranslationException.
						    throw new TranslationException(uee);
				            }
	            	}
	            	else
				    segmentDelimiter = new String(((EDIInputBlockHandler) inputHandler).
				                segmentDelimiterByte).charAt(0);
						}
          }


				}
      }
      else
      {

        // An explicit output.segmentDelimiter always counts as used; in SPE mode it is parsed
        // without the encoding.
        String delim = txprops.getProperty("output.segmentDelimiter");

        if (delim != null)
        {
        	if(speMode)
        	{
        		segmentDelimiter = DataConverter.getDelimiter(delim);
        	}
        	else
        	{
        		segmentDelimiter = DataConverter.getDelimiter(delim, encoding);
        	}
        	isSegmentDelimiterUsed = true;
        }
        else
        {
        	// With no property the file format supplies both the delimiter byte and whether it is
        	// used.
        	byte segmentDelimiterByte = fileFormat.getSegmentDelimiter();
        	segmentDelimiter = DataConverter.convertByteToChar( segmentDelimiterByte, encoding, speMode );
        	isSegmentDelimiterUsed = fileFormat.isSegmentDelimiterUsed();
        }
      }

			// On a two-char separator both chars are kept; otherwise crlf2 is 0 and
			// writeEOLCharacters skips it.
			String lineSeparator = System.getProperty( "line.separator" );
			if (lineSeparator.length() == 2) {
				crlf1 = lineSeparator.charAt( 0 );
				crlf2 = lineSeparator.charAt( 1 );
			} else {
				crlf1 = lineSeparator.charAt( 0 );
				crlf2 = 0x00;
			}

			int maxFieldLength = fileFormat.getMaxFieldLengthInAnyBlock();
			int maxNumFields = translationEngine.getTranslationObject().
				   getMaxFieldsInAnyBlock();
			// Capacity is the largest field length times one more than the largest field count: 35
			// and 20 give 35 × 21 = 735 chars.
			buffer=new StringBufferLight( maxFieldLength * ( maxNumFields + 1 ));

			harness =	translationEngine.getExternalBinaryDataHarness();
		}
		// A writer set to null by finishTranslation is rebuilt here, and resetting firstBlock and
		// firstOutput makes the next output start with a new syntax record.
		if ( iteration == 1 || writer==null)
		{
			outputStream = blockProcessor.getOutput();
			firstBlock = true;
			firstOutput = true;

			if (encoding == null)
			    writer = new OutputStreamWriter(outputStream);
			else
			{
			    try {
				    writer = new OutputStreamWriter(outputStream, encoding);
			    } catch (UnsupportedEncodingException uee) {
                  LogService.logException("TRANSLATION", "TRANSLATION_BLOCKPROCESSOR", "ERR_EDIOutputBlockHandler_exception2", uee);
					throw new TranslationException(uee);
			    }
			}
		}

		return true;
	}

	/**
	 * finishTranslation
	 */
	@Override
	public void finishTranslation ()
	{
    // Nothing to flush if initialize never built a writer or it was already released.
    if(writer==null) return;
		super.finishTranslation ();


		// flush the writer; close it only when the output is to be released
		try
		{
			writer.flush();
			// Otherwise the writer stays open, flushed, for output on a later iteration.
			if (translationEngine.getReleaseOutput())
			{
				writer.close();
				writer = null;
			}
		}
		catch (IOException ioe)
		{
			throw new TranslationException(ioe);
		}
	}

	/**
	 * isEnd
	 * @return boolean
	 */
	@Override
	public boolean isEnd ()
	{
		// Output has no end condition of its own.
		return true;
	}

  @Override
  public Object doBlockIO(Object dataBlock, boolean extendedRule)
  {
    try
		{
      // When end of file ends the last segment, the previous block's delimiter and line ending are
      // written before this block instead of after it, so the final block gets none; firstBlock
      // keeps the first block from gaining a leading one.
      if (! firstBlock && fileFormat.doesEOFTerminateLastSegment() &&
          isSegmentDelimiterUsed && dataBlock!=null)
      {
        writer.write(segmentDelimiter);
        writeEOLCharacters();
      }

			//output the dataBlock in the form it's currently in
			if (dataBlock instanceof StringBufferLight) {
				StringBufferLight theBuffer = (StringBufferLight) dataBlock;
				// The syntax record is written once, before the first text block, whether it is a
				// StringBufferLight or a String.
				if ( fileFormat.isSyntaxRecordUsed() && firstOutput ) {
					writeSyntaxRecord(theBuffer);
					firstOutput = false;
				}
				if(theBuffer!=null)
					writer.write(theBuffer.getBuffer(), 0, theBuffer.length());

			} else if ( dataBlock instanceof ExternalBinaryDataHarness ) {
				// Binary blocks are written by the harness, which gets both the raw stream and the
				// writer.
				harness = (ExternalBinaryDataHarness) dataBlock;
				harness.writeBinData(outputStream, writer);
			} else {
				if (dataBlock != null) {
					if ( fileFormat.isSyntaxRecordUsed() && firstOutput ) {
						// A record without data is written whole before the block; otherwise the
						// String is wrapped so writeSyntaxRecord can set delimiters into the block
						// itself before it is written.
						if (!fileFormat.isSyntaxRecordHasData()) {
							writeSyntaxRecord(null);
							writer.write((String)dataBlock);
						} else {
							StringBufferLight theBuffer = new StringBufferLight( (String) dataBlock );
							writeSyntaxRecord(theBuffer);
							writer.write( theBuffer.getBuffer(), 0, theBuffer.length());
						}
						firstOutput = false;
					} else
						writer.write((String)dataBlock);

				}

			}

      // A null block writes nothing and leaves firstBlock unchanged.
      if (dataBlock != null)
      {
        // Without a segment delimiter each block ends with only the line ending, which is nothing
        // in stream-data mode.
        if (isSegmentDelimiterUsed)
        {
          if (! fileFormat.doesEOFTerminateLastSegment())
          {
            writer.write(segmentDelimiter);
            writeEOLCharacters();
          }
        }
        else
        {
          writeEOLCharacters();
        }

        firstBlock = false;

      }
    	return dataBlock;
		}catch ( IOException ioe )
		{
			throw new TranslationException( ioe );
		}
  }

  /**
	 * @throws IOException
	 */
  private void writeEOLCharacters() throws IOException
  {
    // Stream data has no line breaks between segments.
    if (!isStreamData)
    {
      writer.write(crlf1);
      if (crlf2 != 0x00)
      {
        writer.write(crlf2);
      }
    }
  }

  @Override
  public Object handleBlock(BlockDataObject blockDataObject, Object dataBlock) {
	// The dataBlock argument is not passed on: binary blocks are filled into the shared harness
	// and all others into the shared text buffer from initialize.
	if (((EDIBlockDataObject)blockDataObject).isBinary()) {
		return super.handleBlock(blockDataObject, harness);
	} else {
		return super.handleBlock(blockDataObject, buffer);
	}
  }


	/**
	 * @param dataBlock StringBufferLight
	 */
	public void writeSyntaxRecord(StringBufferLight dataBlock) {
		char delim = 0;

		// Without data, a record is built from the tag padded with spaces, and each used delimiter
		// whose offset is not -1 is set at that offset.
		if (!fileFormat.isSyntaxRecordHasData()) {

			int syntaxRecordLength = fileFormat.getSyntaxRecordLength();
			StringBufferLight syntaxRecord = new StringBufferLight(0);
			syntaxRecord.append(fileFormat.getSyntaxRecordTag());
			// Padding starts at tag length minus one, so it adds length − tag length + 1 spaces: a
			// tag of 3 and length 10 gives 11 chars, and only the first 10 are written.
			for ( int i=fileFormat.getSyntaxRecordTag().length()-1; i<syntaxRecordLength; i++ ) {
				syntaxRecord.append(' ');
			}
			if ((fileFormat.isTagDelimiterUsed())
					&&
					(fileFormat.getSrTagDelimiterOffset() != -1)) {
				short offset = fileFormat.getSrTagDelimiterOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getTagDelimiter(), encoding, speMode);
				syntaxRecord.setCharAt(offset,delim);
			}
			if ((fileFormat.isSegmentDelimiterUsed())
					&&
					(fileFormat.getSrSegmentDelimiterOffset() != -1)) {
				short offset = fileFormat.getSrSegmentDelimiterOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getSegmentDelimiter(), encoding, speMode);
				syntaxRecord.setCharAt(offset,delim);
			}
			if ((fileFormat.isElementDelimiterUsed())
					&&
					(fileFormat.getSrElementDelimiterOffset() != -1)) {
				short offset = fileFormat.getSrElementDelimiterOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getElementDelimiter(), encoding, speMode);
				syntaxRecord.setCharAt(offset,delim);
			}
			if ((fileFormat.isRepeatingElementDelimiterUsed())
					&&
					(fileFormat.getSrRepeatingElementDelimiterOffset() != -1)) {
				short offset = fileFormat.getSrRepeatingElementDelimiterOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getRepeatingElementDelimiter(), encoding, speMode);
				syntaxRecord.setCharAt(offset,delim);
			}
			if ((fileFormat.isSubElementDelimiterUsed())
					&&
					(fileFormat.getSrSubElementDelimiterOffset() != -1)) {
				short offset = fileFormat.getSrSubElementDelimiterOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getSubElementDelimiter(), encoding, speMode);
				syntaxRecord.setCharAt(offset,delim);
			}
			if ((fileFormat.isReleaseCharacterUsed())
					&&
					(fileFormat.getSrReleaseCharacterOffset() != -1)) {
				short offset = fileFormat.getSrReleaseCharacterOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getReleaseCharacter(), encoding, speMode);
				syntaxRecord.setCharAt(offset,delim);
			}
			if ((fileFormat.isDecimalSeparatorUsed())
					&&
					(fileFormat.getSrDecimalSeparatorOffset() != -1)) {
				short offset = fileFormat.getSrDecimalSeparatorOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getDecimalSeparator(), encoding, speMode);
				syntaxRecord.setCharAt(offset,delim);
			}

			try {
                // Exactly syntaxRecordLength chars go out, followed by the line ending unless
                // stream data.
                writer.write(syntaxRecord.getBuffer(), 0, syntaxRecordLength);
                if (!isStreamData){
                    writer.write(crlf1);
                    if (crlf2 != 0x00) {
                        writer.write(crlf2);
                    }
                }
			} catch ( IOException ioe ) {
				throw new TranslationException( ioe );
			}
		} else {
			// With data, the block is first cut at the segment delimiter offset, then the other
			// delimiters are set in place; doBlockIO adds the terminator after it.
			if ((fileFormat.isSegmentDelimiterUsed())
					&&
					(fileFormat.getSrSegmentDelimiterOffset() != -1)) {
				short offset = fileFormat.getSrSegmentDelimiterOffset();
				dataBlock.setLength(offset);
			}
			if ((fileFormat.isTagDelimiterUsed())
					&&
					(fileFormat.getSrTagDelimiterOffset() != -1)) {
				short offset = fileFormat.getSrTagDelimiterOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getTagDelimiter(), encoding, speMode);
				dataBlock.setCharAt(offset,delim);
			}
			if ((fileFormat.isElementDelimiterUsed())
					&&
					(fileFormat.getSrElementDelimiterOffset() != -1)) {
				short offset = fileFormat.getSrElementDelimiterOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getElementDelimiter(), encoding, speMode);
				dataBlock.setCharAt(offset,delim);
			}
			if ((fileFormat.isRepeatingElementDelimiterUsed())
					&&
					(fileFormat.getSrRepeatingElementDelimiterOffset() != -1)) {
				short offset = fileFormat.getSrRepeatingElementDelimiterOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getRepeatingElementDelimiter(), encoding, speMode);
				dataBlock.setCharAt(offset,delim);
			}
			if ((fileFormat.isSubElementDelimiterUsed())
					&&
					(fileFormat.getSrSubElementDelimiterOffset() != -1)) {
				short offset = fileFormat.getSrSubElementDelimiterOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getSubElementDelimiter(), encoding, speMode);
				dataBlock.setCharAt(offset,delim);
			}
			if ((fileFormat.isReleaseCharacterUsed())
					&&
					(fileFormat.getSrReleaseCharacterOffset() != -1)) {
				short offset = fileFormat.getSrReleaseCharacterOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getReleaseCharacter(), encoding, speMode);
				dataBlock.setCharAt(offset,delim);
			}
			if ((fileFormat.isDecimalSeparatorUsed())
					&&
					(fileFormat.getSrDecimalSeparatorOffset() != -1)) {
				short offset = fileFormat.getSrDecimalSeparatorOffset();
				delim = DataConverter.convertByteToChar(fileFormat.getDecimalSeparator(), encoding, speMode);
				dataBlock.setCharAt(offset,delim);
			}
		}
	}
}
