/*
 * Reads character-based EDI input from the engine's input stream and cuts it into blocks
 * (segments), then decides which block definition each segment belongs to by its leading tag.
 * initialize runs once per iteration and must come first. On iteration 1 it sets the delimiters
 * from properties or the file format and sizes the shared buffer. On each iteration it re-decodes
 * the delimiters through the input encoding, opens the reader when needed, and reads a syntax
 * record that can replace the delimiters. doBlockIO then fills and returns the one shared buffer
 * per call, holding the next segment's first character in ch/byteHeld. handleBlock matches that
 * buffer against block signatures, with special routing for floating blocks, and finishTranslation
 * closes the reader.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.fieldprocessor.EDIInputFieldHandler;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.CHIPSSyntaxFactory;
import com.obbenor.woodstock.translator.translationobject.EDIBlockDataObject;
import com.obbenor.woodstock.translator.translationobject.EDIBlockSignature;
import com.obbenor.woodstock.translator.translationobject.EDIFileFormat;
import com.obbenor.woodstock.translator.translationobject.EncodingInfo;
import com.obbenor.woodstock.translator.util.DataConverter;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.StringBufferLight;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class EDIInputCharBlockHandler extends EDIInputBlockHandler
{
	/**
	 * Reader over the engine's input; it is null until initialize opens it and again after
	 * finishTranslation closes it, and that null makes the next initialize reopen it.
	 */
	private BufferedReader br = null;
	/**
	 * One reusable segment buffer: doBlockIO clears and returns this same instance on every call
	 * and readSyntaxRecord also fills it, so a returned segment is only valid until the next read.
	 */
	private StringBufferLight buffer = null;
	/**
	 * Recomputed at the end of every initialize from the input syntax factory's type; it switches
	 * on the tag 076 handling at the end of doBlockIO.
	 */
	private boolean isCHIPSSyntax = false;

	
	public boolean initialize(int iteration)
	{
		String encoding = null;
		EncodingInfo encodingInfo = null;

		// Returns false only on iteration 1 when there is no EDI file format or no field
		// processor; every other path returns true or throws TranslationException.
		Properties txprops = translationEngine.getProperties();
		// SPE mode is on only when the property equals "true" in any case; it skips re-decoding
		// the delimiters through the input encoding below.
		boolean speMode = "true".equalsIgnoreCase(txprops.getProperty("SPE_DELIMITER_PROCESSING"));

		if (iteration == 1)
		{
			fieldProcessor = translationEngine.getInputFieldProcessor();
			// The instanceof test guards the cast; for any other format type fileFormat is left as
			// it was, so the null check below can reject the setup.
			if (translationEngine.getTranslationObject().getDataModel().getInputFileFormat() instanceof EDIFileFormat)
			{
				fileFormat = (EDIFileFormat) translationEngine.getTranslationObject().getDataModel().getInputFileFormat();
			}
			if ((fileFormat == null) || (fieldProcessor == null))
			{
				return false;
			}

			String streamData = txprops.getProperty("input.streamData");
			if (streamData != null)
			{
				// Only "yes" in any case turns stream mode on; any other value turns it off, and
				// an absent property defers to the file format.
				isStreamData = (streamData.compareToIgnoreCase("yes") == 0);
			}
			else
			{
				isStreamData = fileFormat.isStreamData();
			}

			// Each delimiter follows one pattern: a property value overrides the format and forces
			// its Used flag true, and the one-byte array keeps the raw byte for the encoding-aware
			// decoding further down. The (byte) cast keeps only the low 8 bits of the char.
			String delim = txprops.getProperty("input.segmentDelimiter");
			if (delim != null)
			{
				segmentDelimiter = DataConverter.getDelimiter(delim);
				segmentDelimiterByte = new byte[1];
				segmentDelimiterByte[0] = (byte) segmentDelimiter;
				isSegmentDelimiterUsed = true;
			}
			else
			{
				segmentDelimiter = (char) fileFormat.getSegmentDelimiter();
				isSegmentDelimiterUsed = fileFormat.isSegmentDelimiterUsed();
				segmentDelimiterByte = new byte[1];
				segmentDelimiterByte[0] = fileFormat.getSegmentDelimiter();
			}

			delim = txprops.getProperty("input.tagDelimiter");
			if (delim != null)
			{
				tagDelimiter = DataConverter.getDelimiter(delim);
				tagDelimiterByte = new byte[1];
				tagDelimiterByte[0] = (byte) tagDelimiter;
				isTagDelimiterUsed = true;
			}
			else
			{
				tagDelimiter = (char) fileFormat.getTagDelimiter();
				tagDelimiterByte = new byte[1];
				tagDelimiterByte[0] = fileFormat.getTagDelimiter();
				isTagDelimiterUsed = fileFormat.isTagDelimiterUsed();
			}

			delim = txprops.getProperty("input.elementDelimiter");
			if (delim != null)
			{
				elementDelimiter = DataConverter.getDelimiter(delim);
				elementDelimiterByte = new byte[1];
				elementDelimiterByte[0] = (byte) elementDelimiter;
				isElementDelimiterUsed = true;
			}
			else
			{
				elementDelimiter = (char) fileFormat.getElementDelimiter();
				elementDelimiterByte = new byte[1];
				elementDelimiterByte[0] = fileFormat.getElementDelimiter();
				isElementDelimiterUsed = fileFormat.isElementDelimiterUsed();
			}

			delim = txprops.getProperty("input.subElementDelimiter");
			if (delim != null)
			{
				subElementDelimiter = DataConverter.getDelimiter(delim);
				subElementDelimiterByte = new byte[1];
				subElementDelimiterByte[0] = (byte) subElementDelimiter;
				isSubElementDelimiterUsed = true;
			}
			else
			{
				subElementDelimiter = (char) fileFormat.getSubElementDelimiter();
				subElementDelimiterByte = new byte[1];
				subElementDelimiterByte[0] = fileFormat.getSubElementDelimiter();
				isSubElementDelimiterUsed = fileFormat.isSubElementDelimiterUsed();
			}

			delim = txprops.getProperty("input.repeatingElementDelimiter");
			if (delim != null)
			{
				repeatingElementDelimiter = DataConverter.getDelimiter(delim);
				repeatingElementDelimiterByte = new byte[1];
				repeatingElementDelimiterByte[0] = (byte) repeatingElementDelimiter;
				isRepeatingElementDelimiterUsed = true;
			}
			else
			{
				repeatingElementDelimiter = (char) fileFormat.getRepeatingElementDelimiter();
				repeatingElementDelimiterByte = new byte[1];
				repeatingElementDelimiterByte[0] = fileFormat.getRepeatingElementDelimiter();
				isRepeatingElementDelimiterUsed = fileFormat.isRepeatingElementDelimiterUsed();
			}

			// The release character has no byte copy, so unlike the delimiters it is never
			// re-decoded through the encoding.
			delim = txprops.getProperty("input.releaseCharacter");
			if (delim != null)
			{
				releaseCharacter = DataConverter.getDelimiter(delim);
				isReleaseCharacterUsed = true;
			}
			else
			{
				releaseCharacter = (char) fileFormat.getReleaseCharacter();
				isReleaseCharacterUsed = fileFormat.isReleaseCharacterUsed();
			}

			// The platform line separator fills crlf1/crlf2: "\r\n" gives '\r' and '\n', while a
			// one-char separator such as "\n" leaves crlf2 at 0.
			String lineSeparator = System.getProperty("line.separator");
			if (lineSeparator.length() == 2)
			{
				crlf1 = lineSeparator.charAt(0);
				crlf2 = lineSeparator.charAt(1);
			}
			else
			{
				crlf1 = lineSeparator.charAt(0);
				crlf2 = 0x0;	// 0
			}

			int maxFieldLength = fileFormat.getMaxFieldLengthInAnyBlock();
			int maxNumFields = translationEngine.getTranslationObject().getMaxFieldsInAnyBlock();
			// Initial buffer size is the longest field times one more than the most fields in any
			// block; for example 35 and 20 give 35 * 21 = 735 characters.
			buffer = new StringBufferLight(maxFieldLength * (maxNumFields + 1));

			// Location index used only for floating blocks in handleBlock, stepping from 1 each
			// time a floating segment is stored.
			floatingIndex = new Index(1);

			retainEnvelope = "true".equalsIgnoreCase(txprops.getProperty("RetainEnvelope"));
		} // iteration == 1

		// An explicit encoding property wins; only when it is absent is the encoding taken from
		// the translation object, and only on that path are the delimiters re-decoded.
		encoding = txprops.getProperty("encodings.input.1");
		if (encoding == null)
		{
			encodingInfo = translationEngine.getTranslationObject().getEncodingInfo();
			if (encodingInfo != null)
			{
				encoding = encodingInfo.getInputEncodingAt(1);
				// Re-decoding is done when there is no syntax record, or on the first iteration.
				if (!fileFormat.isSyntaxRecordUsed() || (iteration == 1))
				{
					if (!speMode)
					{
						if (encoding != null)
						{
							try
							{
								// Each raw delimiter byte is turned into one char through the
								// charset. The segment result goes to segmentDelimiterInt, not
								// segmentDelimiter, which is why doBlockIO tests both.
								segmentDelimiterString = new String(segmentDelimiterByte, encoding);
								segmentDelimiterInt = segmentDelimiterString.charAt(0);
								elementDelimiterString = new String(elementDelimiterByte, encoding);
								elementDelimiter = elementDelimiterString.charAt(0);
								subElementDelimiterString = new String(subElementDelimiterByte, encoding);
								subElementDelimiter = subElementDelimiterString.charAt(0);
								repeatingElementDelimiterString = new String(repeatingElementDelimiterByte, encoding);
								repeatingElementDelimiter = repeatingElementDelimiterString.charAt(0);
								tagDelimiterString = new String(tagDelimiterByte, encoding);
								tagDelimiter = tagDelimiterString.charAt(0);
							}
							catch (java.io.UnsupportedEncodingException uee)
							{
								// An unknown charset name is logged and rethrown as a
								// TranslationException, aborting initialize.
								LogService.logException("TRANSLATION", "TRANSLATION_BLOCKPROCESSOR", "ERR_EDIInputCharBlockHandler_exception1", uee);
								throw new TranslationException(uee);
							}
						}
						else
						{
							// With no encoding the bytes are decoded with the platform default
							// charset.
							segmentDelimiterString = new String(segmentDelimiterByte);
							segmentDelimiterInt = segmentDelimiterString.charAt(0);
							elementDelimiterString = new String(elementDelimiterByte);
							elementDelimiter = elementDelimiterString.charAt(0);
							subElementDelimiterString = new String(subElementDelimiterByte);
							subElementDelimiter = subElementDelimiterString.charAt(0);
							repeatingElementDelimiterString = new String(repeatingElementDelimiterByte);
							repeatingElementDelimiter = repeatingElementDelimiterString.charAt(0);
							tagDelimiterString = new String(tagDelimiterByte);
							tagDelimiter = tagDelimiterString.charAt(0);
						}
					}
				}
			}
		}

		// Per-iteration reset: the first segment read is again eligible for the envelope check,
		// and no floating block is tracked yet.
		envelopeBlockRead = true;
		floatingBlockDataObject = null;
		savedfloatingBlockDataObject = null;

		// The reader is opened on iteration 1 or when finishTranslation has closed it, and only
		// then is bEnd cleared; otherwise reading continues from the current position.
		if ((iteration == 1) || (br == null))
		{
			if (encoding == null)
				br = new BufferedReader(new java.io.InputStreamReader((InputStream) translationEngine.getInput()));
			else {
				try
				{
					br = new BufferedReader(new java.io.InputStreamReader((InputStream) translationEngine.getInput(),
							encoding));
				}
				catch (java.io.UnsupportedEncodingException uee)
				{
					LogService.logException("TRANSLATION", "TRANSLATION_BLOCKPROCESSOR", "ERR_EDIInputCharBlockHandler_exception2", uee);
					throw new TranslationException(uee);
				}
			}
			bEnd = false;
		}

		// Runs after the reader exists because it may read and rewind the input, and it can
		// replace every delimiter chosen above.
		if (fileFormat.isSyntaxRecordUsed())
		{
			readSyntaxRecord();
		}

		isCHIPSSyntax = (fieldProcessor.getTranslationEngine().getInputSyntaxFactory() instanceof CHIPSSyntaxFactory);
		
		return true;
	}

	public void finishTranslation()
	{
		// Nothing to finish when the reader was never opened or is already closed.
		if (br == null)
		{
			return;
		}

		super.finishTranslation();

		// The reader is closed only once input has ended or the engine asks to release it; br is
		// nulled in finally even when close fails, so the next initialize reopens it.
		if (bEnd || translationEngine.getReleaseInput())
		{
			try
			{
				br.close();
			}
			catch (IOException ioe)
			{
				throw new TranslationException(ioe);
			}
			finally
			{
				br = null;
			}
		}
	}

	public boolean isEnd()
	{
		// True once doBlockIO has hit end of input.
		return bEnd;
	}

	//
	// doBlockIO
	//

	public Object doBlockIO(Object buf, boolean extendedRule)
	{
		// Three phases: skip whitespace before a segment unless a character is already held, copy
		// characters into buffer up to BUFSIZE until a segment end, then read ahead past
		// whitespace and hold the next segment's first character. The result is the shared buffer
		// or null.
		buffer.setLength(0);

		try
		{
			// Element and sub-element delimiters are kept even if they are whitespace, so a tab
			// delimiter at a segment start is not skipped.
			if (!byteHeld)
			{
				ch = br.read();

				// At immediate EOF, formats whose EOF ends the last segment report end and return
				// null.
				if (fileFormat.doesEOFTerminateLastSegment() && ch == -1)
				{
					bEnd = true;
					return null;
				}

				// The while with an unconditional break acts as a single if: a usable first
				// character is held for the copy loop.
				while (ch == elementDelimiter || ch == subElementDelimiter || !Character.isWhitespace((char) ch))
				{
					byteHeld = true;
					break;
				}
				while (!byteHeld)
				{
					ch = br.read();
					if (ch == -1)
					{
						bEnd = true;
						return null;
					}

					if (ch == elementDelimiter || ch == subElementDelimiter || !Character.isWhitespace((char) ch))
					{
						byteHeld = true;
						break;
					}
				}
			}

			// Each pass stores at most one character at index i; a held character is consumed
			// first, with no read.
			for (int i = 0; i < BUFSIZE; i++)
			{
				if (!byteHeld)
				{
					ch = br.read();
					if (ch == -1)
					{
						bEnd = true;
						// EOF in mid-segment yields the partial segment only when the format lets
						// EOF end the last segment; otherwise it is dropped and null returned.
						if (fileFormat.doesEOFTerminateLastSegment() && buffer.length() > 0)
						{
							return buffer;
						}
						return null;
					}
				}
				else
				{
					byteHeld = false;
				}

				if (isNewLine(ch))
				{
					// In stream or segment-delimited mode a newline is dropped and i is stepped
					// back so it takes no slot, unless the newline is itself the segment
					// delimiter; in record mode it ends the segment.
					if (isStreamData || isSegmentDelimiterUsed)
					{
						if (isSegmentDelimiterUsed && (ch == segmentDelimiter))
						{
							// When a newline delimiter lands at the last syntax-record position,
							// it is appended and then cut off with setLength(i), leaving the i
							// characters before it.
							if (fileFormat.isSyntaxRecordUsed() && (fileFormat.getSyntaxRecordLength() - 1) == i)
							{
								buffer.append((char) ch);
								buffer.setLength(i);
							}
							break;
						}
						else
							i--;
					}
					else
						break;
				}
				else
				{
					buffer.append((char) ch);
					// Reaching the syntax record length with the record tag at its offset ends the
					// block here: with record length 10 the check runs at i = 9 on 10 characters
					// and keeps 9.
					if (fileFormat.isSyntaxRecordUsed() && (fileFormat.getSyntaxRecordLength() - 1) == i)
					{
						String tag = fileFormat.getSyntaxRecordTag();
						boolean match = true;
						int j = 0;
						int tagOffset = fileFormat.getSrTagOffset();
						while (match && j < tag.length())
						{
							if (buffer.charAt(tagOffset) != tag.charAt(j))
								match = false;
							j++;
							tagOffset++;
						}
						if (match)
						{
							buffer.setLength(i);
							break; // syntax record match
						}
					}

					// A segment ends on the segment delimiter, in its configured or decoded form,
					// or in stream mode without a segment delimiter on any element, sub-element or
					// repeating delimiter. In every case an odd run of release characters before
					// it escapes it.
					if (((isSegmentDelimiterUsed && ch == segmentDelimiter) || ch == segmentDelimiterInt ||
									(!isSegmentDelimiterUsed && isStreamData && ((isElementDelimiterUsed && ch == elementDelimiter)
											|| (isSubElementDelimiterUsed && ch == subElementDelimiter) || (isRepeatingElementDelimiterUsed && ch == repeatingElementDelimiter)))) &&
							!isDelimReleasedAt(buffer, buffer.length() - 1))
					{
						// When the segment starts with the syntax record tag, the whole record is
						// read raw regardless of delimiters inside it; otherwise the delimiter is
						// cut off by keeping i characters.
						if (fileFormat.isSyntaxRecordUsed())
						{
							String tag = fileFormat.getSyntaxRecordTag();

							// a tag longer than the buffer cannot match
							boolean match = true;
							if (tag.length() > buffer.length())
							{
								match = false;
							}
							else
							{
								int j = 0;
								int tagOffset = fileFormat.getSrTagOffset();
								while (match && j < tag.length())
								{
									if (buffer.charAt(tagOffset) != tag.charAt(j))
										match = false;
									j++;
									tagOffset++;
								}
							}
							if (match)
							{
								int k = 0;
								// The loop tops up to the record length minus one and
								// setLength(--k) keeps one fewer: record length 10 from 4
								// characters reads 5 more to 9, then keeps 8.
								for (k = buffer.length(); k < fileFormat.getSyntaxRecordLength() - 1; k++)
								{
									ch = br.read();

									if (fileFormat.doesEOFTerminateLastSegment() && ch == -1)
									{
										bEnd = true;
										buffer.setLength(k);
										return buffer;
									}

									buffer.append((char) ch);
								}
								buffer.setLength(--k);
								break;
							}
							else
							{
								buffer.setLength(i);
								break;
							}
						}
						else
						{
							buffer.setLength(i);
							break;
						}
					}
				}
			}

			// Read-ahead: EOF here still returns the segment without setting bEnd, and the
			// following call sees EOF and sets it.
			ch = br.read();
			if (ch == -1)
				return buffer;

			while (ch == elementDelimiter || ch == subElementDelimiter || !Character.isWhitespace((char) ch))
			{
				byteHeld = true;
				break;
			}
			while (!byteHeld)
			{
				ch = br.read();
				if (ch == -1)
				{
					return buffer;
				}

				if (ch == elementDelimiter || ch == subElementDelimiter || !Character.isWhitespace((char) ch))
				{
					byteHeld = true;
					break;
				}
			}
		}
		catch (java.io.EOFException eofe)
		{
			// EOFException means end of input; any other I/O failure becomes a
			// TranslationException.
			bEnd = true;
			return null;
		}
		catch (IOException ioe)
		{
			throw new TranslationException(ioe);
		}

		// A segment holding nothing but its delimiter leaves an empty buffer and is reported as
		// null.
		if (buffer.length() == 0)
		{
			return null;
		}

		// With RetainEnvelope, the check runs on the first segment and keeps running while
		// segments match an envelope tag followed by a delimiter. Each match resets the input
		// block count to -1.
		if (retainEnvelope && envelopeBlockRead)
		{
			String[] envelopeTags = { "ISA", "GS", "ST", "UNB", "UNG", "UNH" };

			envelopeBlockRead = false;
			for (int i = 0; !envelopeBlockRead && i < envelopeTags.length; i++)
			{
				envelopeBlockRead = matchBlockTag(envelopeTags[i], buffer, envelopeTags[i].length());
			}

			if (envelopeBlockRead)
			{
				translationEngine.getInputBlockSequencer().getBlockProcessor().setBlockCount(-1);
			}
		}

		// CHIPS tag 076: the three digits after "076]" give a length, so "076]005" appends '[' and
		// then 4 more characters, the held character first. One character is then skipped and the
		// next one held; non-digits raise a TranslationException.
		if (isCHIPSSyntax && buffer.length() >= 4 && buffer.substring(0, 4).equals("076]"))
		{
			try
			{
				// get the tag 076 length then read the data portion of the tag, before returning the rest of the tag 076
				int tag076DataLength = Integer.parseInt(buffer.substring(4, 7));

				if (tag076DataLength > 0)
				{
					buffer.append('[');
					for (int i = 1; i < tag076DataLength; i++)
					{
						if (byteHeld)
						{
							byteHeld = false;
						}
						else
						{
							ch = br.read();
						}

						buffer.append((char) ch);
					}
				}

				// skip the next character and hold the one after it for the next block
				br.read();
				ch = br.read();
				byteHeld = true;
			}
			catch (NumberFormatException exc)
			{
				throw new TranslationException(exc);
			}
			catch (IOException exc)
			{
				throw new TranslationException(exc);
			}
		}

		return buffer;
	}

	//
	// handleBlock
	//

	public Object handleBlock(BlockDataObject blockDataObject, Object blockData)
	{
		// Returns null when the block or its parent has a max usage below 1, or when the tag does
		// not match; otherwise it returns the superclass result. The first floating block seen is
		// only recorded and skipped (MATCH_SKIP); after that each segment is tried against the
		// floating tag before the offered block.
		if (blockDataObject.getMaxUsage(translationEngine) >= 1 && blockDataObject.getParent().getMaxUsage(translationEngine) >= 1)
		{
			if (((EDIBlockDataObject) blockDataObject).isFloating() && floatingBlockDataObject == null)
			{
				floatingBlockDataObject = blockDataObject;
				// Depth 1 is set only when the floating block's parent repeats; otherwise
				// floatingDepth keeps its existing value.
				if (floatingBlockDataObject.getParent().getMaxUsage(translationEngine) > 1)
				{
					floatingDepth = 1;
					floatingIndex.setDepth(1);
				}
				floatingIndex.setElement(floatingDepth, 1);

				translationEngine.getActiveBlockSequencer().getBlockProcessor().setForceMatchCondition(MatchCondition.MATCH_SKIP);

				return null;
			}

			boolean matchedFloating = false;

			StringBufferLight data = (StringBufferLight) blockData;

			if (floatingBlockDataObject != null)
			{
				EDIBlockSignature floatingBlockSig = (EDIBlockSignature) floatingBlockDataObject.getBlockSignature();

				String floatingBlockTag = floatingBlockSig.getTag();
				int floatingBlockTagLen = floatingBlockTag.length();
				boolean match = true;

				// A plain prefix test with no delimiter check after the tag, unlike matchBlockTag;
				// an empty floating tag matches any segment.
				if (floatingBlockTagLen <= data.length())
				{
					if (floatingBlockTagLen > 0)
					{
						int i = 0;
						for (int j = 0; match && j < floatingBlockTagLen; j++)
						{
							if (data.charAt(i) != floatingBlockTag.charAt(j))
								match = false;
							i++;
						}
					}

					if (match)
					{
						// A second floating occurrence under a parent allowed once is reported as
						// MaxUsageExceeded, but the segment is still processed.
						if (floatingCount > 0 && floatingBlockDataObject.getParent().getMaxUsage(translationEngine) == 1)
						{
							ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.MaxUsageExceeded);
							entry.addInfo(ReportCodes.BlockName, floatingBlockDataObject.getName());
							entry.addInfo(ReportCodes.BlockSignatureIdTag, floatingBlockDataObject.getBlockSignature().getIdTag());
							entry.addInfo(ReportCodes.BlockCount, new Integer(translationEngine.getActiveBlockSequencer()
									.getBlockProcessor().getBlockCount() + 1));
							entry.addInfo(ReportCodes.IterationCount, new Integer(translationEngine.getActiveBlockSequencer()
									.getBlockProcessor().getIteration()));
							entry.addInfo(ReportCodes.BlockData, data.toString());
							translationEngine.getReport().addEntry(entry);
						}

						// The temporary indices must wrap only this call, so the data lands at the
						// floating position and later blocks use their normal locations.
						translationEngine.getActiveBlockSequencer().useTemporaryLocationIndices(floatingIndex);
						blockData = super.handleBlock(floatingBlockDataObject, blockData);
						translationEngine.getActiveBlockSequencer().unUseTemporaryLocationIndices();

						// The next floating occurrence is stored one position further, e.g.
						// element 1 becomes 2.
						floatingIndex.setElement(floatingDepth, floatingIndex.getElement(floatingDepth) + 1);

						// STAY keeps the sequencer on the offered block, because this segment was
						// consumed by the floating block instead.
						if (blockDataObject != floatingBlockDataObject)
						{
							translationEngine.getActiveBlockSequencer().getBlockProcessor()
									.setForceMatchCondition(MatchCondition.STAY);
						}

						floatingCount++;
						matchedFloating = true;
					}
				}
			}

			if (!matchedFloating)
			{
				EDIBlockSignature blockSig = (EDIBlockSignature) blockDataObject.getBlockSignature();
				String blockTag = blockSig.getTag();
				int blockTagLen = blockTag.length();
				// A tag longer than the segment cannot match; an empty tag skips the comparison
				// and matches any segment.
				if (blockTagLen > data.length())
				{
					return null;
				}

				boolean match = true;

				if (blockTagLen > 0)
					match = matchBlockTag(blockTag, data, blockTagLen);
				if (!match)
				{
					return null;
				}
				
				blockData = super.handleBlock(blockDataObject, blockData);
			}

			return blockData;
		}
		else
			return null;
	}

	//
	// matchBlockTag
	//

	private boolean matchBlockTag(String blockTag, StringBufferLight data, int blockTagLen)
	{
		// The first blockTagLen characters must equal the tag, and the character right after must
		// be the tag delimiter, or the element delimiter when no tag delimiter is used. With '*'
		// as element delimiter, "ST" matches "ST*01" but not "STX*01"; with neither in use, the
		// prefix alone decides.
		boolean match = true;
		int i = 0;

		for (int j = 0; match && j < blockTagLen; j++)
		{
			if (data.charAt(i) != blockTag.charAt(j))
				match = false;
			i++;
		}

		if (match)
		{
			if (isTagDelimiterUsed)
			{
				if (data.charAt(i) != tagDelimiter)
					match = false;
			}
			else if (isElementDelimiterUsed)
			{
				if (data.charAt(i) != elementDelimiter)
					match = false;
			}
		}

		return match;
	}

	//
	// isDelimReleasedAt
	//

	private boolean isDelimReleasedAt(StringBufferLight buffer, int index)
	{
		// Counts the release characters just before index: an odd run escapes the delimiter, an
		// even run escapes itself. With '?', "a?+" is released but "a??+" is not.
		boolean result = false;
		if (isReleaseCharacterUsed && index > 0 && buffer.charAt(index - 1) == releaseCharacter)
		{
			int rel_count = 1;
			while (index - 1 - rel_count >= 0 && buffer.charAt(index - 1 - rel_count) == releaseCharacter)
			{
				rel_count++;
			}
			if (rel_count % 2 == 1)
				result = true;
		}
		return result;
	}

	//
	// readSyntaxRecord
	//

	private void readSyntaxRecord()
	{
		// Uses the block processor's unhandled block if there is one; otherwise reads the record
		// from the reader after a mark. When the record tag sits at its offset, each delimiter is
		// taken from its configured offset, -1 meaning not used, and the set is handed to the
		// field handler.
		StringBufferLight record = null;
		InputStreamBlockProcessor theBlockProcessor = (InputStreamBlockProcessor) translationEngine.getInputBlockSequencer()
				.getBlockProcessor();
		StringBufferLight unusedBlock = (StringBufferLight) theBlockProcessor.getUnhandledBlock();
		if (unusedBlock == null)
		{
			try
			{
				int recLen = fileFormat.getSyntaxRecordLength();

				buffer.setLength(0);

				// The mark lets reset return to the record's start; the limit covers the record
				// plus 256 characters of slack for skipped whitespace.
				br.mark(recLen + 256);

				int ch = 0;
				// Outside stream mode, leading whitespace is skipped and the first other character
				// becomes the record's first character.
				if (!isStreamData)
				{
					// this is not stream mode so bypass any leading white space
					ch = br.read();
					while (Character.isWhitespace((char) ch))
						ch = br.read();
					buffer.append((char) ch);
					for (int i = 0; i < recLen - 1; i++)
					{
						ch = br.read();
						buffer.append((char) ch);
					}
				}
				else
				{
					for (int i = 0; i < recLen; i++)
					{
						ch = br.read();
						buffer.append((char) ch);
					}
				}
			}
			catch (java.io.IOException ioe)
			{
				throw new TranslationException(ioe);
			}
			record = buffer;
		}
		else
		{
			record = unusedBlock;
		}

		String tag = fileFormat.getSyntaxRecordTag();
		boolean match = true;
		int i = 0;
		int tagOffset = fileFormat.getSrTagOffset();;
		while (match && i < tag.length())
		{
			if (record.charAt(tagOffset) != tag.charAt(i))
				match = false;
			i++;
			tagOffset++;
		}

		if (match)
		{
			EDIInputFieldHandler theFieldHandler = (EDIInputFieldHandler) fieldProcessor.getFieldHandler();

			int offset = fileFormat.getSrTagDelimiterOffset();
			if (offset != -1)
			{
				tagDelimiter = record.charAt(offset);
				isTagDelimiterUsed = true;
			}
			else
			{
				isTagDelimiterUsed = false;
			}

			offset = fileFormat.getSrSegmentDelimiterOffset();
			if (offset != -1)
			{
				segmentDelimiter = record.charAt(offset);
				isSegmentDelimiterUsed = true;
			}
			else
			{
				isSegmentDelimiterUsed = false;
			}

			offset = fileFormat.getSrElementDelimiterOffset();
			if (offset != -1)
			{
				elementDelimiter =  record.charAt(offset);
				isElementDelimiterUsed = true;
			}
			else
			{
				isElementDelimiterUsed = false;
			}

			offset = fileFormat.getSrRepeatingElementDelimiterOffset();
			if (offset != -1)
			{
				repeatingElementDelimiter = record.charAt(offset);
				// A space in the repeating slot means the format has no repeating delimiter, so it
				// is cleared to 0 and marked unused.
				if (repeatingElementDelimiter == ' ')
				{
					repeatingElementDelimiter = 0;
					isRepeatingElementDelimiterUsed = false;
				}
				else
				{
					isRepeatingElementDelimiterUsed = true;			
				}
			}
			else
			{
				isRepeatingElementDelimiterUsed = false;
			}

			offset = fileFormat.getSrSubElementDelimiterOffset();
			if (offset != -1)
			{
				subElementDelimiter = record.charAt(offset);
				isSubElementDelimiterUsed = true;
			}
			else
			{
				isSubElementDelimiterUsed = false;
			}

			// The decimal separator has no Used flag and is only overwritten when the record gives
			// an offset.
			offset = fileFormat.getSrDecimalSeparatorOffset();
			if (offset != -1)
			{
				decimalSeparator = record.charAt(offset);
			}

			offset = fileFormat.getSrReleaseCharacterOffset();
			if (offset != -1)
			{
				releaseCharacter = record.charAt(offset);
				isReleaseCharacterUsed = true;
			}
			else
			{
				isReleaseCharacterUsed = false;
			}


			// When the record also carries data it is rewound so doBlockIO reads it again as a
			// block; a record taken from the unhandled block is instead passed over by reading the
			// next block.
			if (fileFormat.isSyntaxRecordHasData())
			{
				if (unusedBlock == null)
				{
					try
					{
						br.reset();
					}
					catch (java.io.IOException ioe)
					{
						throw new TranslationException(ioe);
					}
				}
			}
			else
			{
				if (unusedBlock != null)
				{
                    theBlockProcessor = (InputStreamBlockProcessor) translationEngine.getInputBlockSequencer().getBlockProcessor();
                    theBlockProcessor.readBlock(false);
				}
			}

			// Sends the final delimiter set to the field handler so field splitting uses the same
			// characters as segment splitting.
			theFieldHandler.setDelimiters(elementDelimiter, repeatingElementDelimiter, subElementDelimiter,
					segmentDelimiter, releaseCharacter, decimalSeparator, tagDelimiter);
		}
		else
		{
			// No record tag: the characters read are rewound so they are parsed as normal data; an
			// unhandled block is left in place.
			if (unusedBlock == null)
			{
				// reset file to position before the syntax record data
				try
				{
					br.reset();
				}
				catch (java.io.IOException ioe)
				{
					throw new TranslationException(ioe);
				}
			}
		}
	}

	public void streamMark(int maxRead) throws IOException
	{
		// Marks the shared reader, the same position doBlockIO reads from; ch and byteHeld are not
		// touched.
		br.mark(maxRead);
	}

	public void streamReset() throws IOException
	{
		// Rewinds the shared reader to the last mark without changing ch or byteHeld.
		br.reset();
	}

	public boolean streamMarkSupported()
   {
		// Reports whether the current reader supports mark and reset.
		return br.markSupported();
	}

	//
	// toString
	//

	public String toString()
	{
		// Diagnostic dump of the segment delimiter, current buffer contents and end-of-input
		// state; the BUFSIZE line is literal text, not read from the field.
		StringBuilder buffer = new StringBuilder(400);
		buffer
				.append("****************** BEGIN EDI INPUT BLOCK HANDLER INFO ****************************************\n");
		buffer.append("BUFSIZE (constant): 8192\n");
		buffer.append("Segment Delimiter: " + segmentDelimiter + "\n");
		buffer.append("Current Buffer: " + this.buffer + "\n");
		if (bEnd)
		{
			buffer.append("At End of Input: yes\n");
		}
		else
		{
			buffer.append("At End of Input: no\n");
		}
		buffer
				.append("\n****************** END EDI INPUT BLOCK HANDLER INFO ****************************************\n");
		return new String(buffer);
	}

}
