package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.ExternalBinaryDataHarness;
import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.fieldprocessor.EDIInputFieldHandler;
import com.obbenor.woodstock.translator.interfaces.ISIExternalBinaryDataHarness;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.EDIBlockDataObject;
import com.obbenor.woodstock.translator.translationobject.EDIBlockSignature;
import com.obbenor.woodstock.translator.translationobject.EDIFileFormat;
import com.obbenor.woodstock.translator.translationobject.EncodingInfo;
import com.obbenor.woodstock.translator.util.DataConverter;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.TxByteArrayOutputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Properties;

/**
 * Class for reading external binary data in an EDI input stream.
 * This is specialized to handle the BIN segment.
 */
public final class EDIInputBinBlockHandler extends EDIInputBlockHandler {

    /**
     * The bufferedInputStream reads in the entire document as a series of
     * bytes. Individual bytes can be read, or lines can be read.
     */
    private BufferedInputStream bufferedInputStream = null;

    /**
     * Temporary byteArrayOutputStream for use in storing block data.
     */
    private TxByteArrayOutputStream blockOutputStream = null;

    /**
     * The document encoding used for block identifying.
     * If null, block identifying is done using default encoding.
     */
    private String inDocEncoding = null;

    /**
     * Stream to hold tag info for binary processing.
     */
    private TxByteArrayOutputStream tagOutputStream = null;

    private static final String ISA = "ISA";
    private static final String GS  = "GS";
    private static final String ST  = "ST";
    private static final String UNB = "UNB";
    private static final String UNG = "UNG";
    private static final String UNH = "UNH";
    private byte [] isaTag = null;
    private byte [] gsTag  = null;
    private byte [] stTag  = null;
    private byte [] unbTag = null;
    private byte [] ungTag = null;
    private byte [] unhTag = null;

    /**
     * Segment tag used for binary data format.
     */
    private byte[] binSegmentTag = null;

    /**
     * Length of binSegmentTag array.
     */
    private int binSegmentTagLen = 0;

    /**
     * The handler for external binary data.
     */
    private ExternalBinaryDataHarness binDataHarness = null;

    /*
     * The platform default encoding.
     */
    private static final String DEF_ENCODING =
        new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding();

    /**
     * Initialize the EDIInputBinaryBlockHandler on the pass of the data after
     * it has been broken up into blocks.
     * This is called when the iteration of the translation begins.
     * @param iteration Iteration number for use in initialization
     * @return false if the file format or field processor is missing, true otherwise
     * @throws TranslationException
     */
    public boolean initialize(int iteration) {
        EncodingInfo encodingInfo = null;
        Properties txprops = translationEngine.getProperties();
        boolean segmentDelimiterWasOverridden = false;
        boolean tagDelimiterWasOverridden = false;
        boolean elementDelimiterWasOverridden = false;
        boolean subElementDelimiterWasOverridden = false;
        boolean repeatingElementDelimiterWasOverridden = false;
        boolean releaseCharacterWasOverridden = false;
        if (iteration == 1) {
            fieldProcessor = translationEngine.getInputFieldProcessor();
            if (translationEngine.getTranslationObject().getDataModel().getInputFileFormat()
                    instanceof EDIFileFormat) {
                fileFormat = (EDIFileFormat) translationEngine.getTranslationObject().getDataModel()
                        .getInputFileFormat();
            }
            if (fileFormat == null || fieldProcessor == null) {
                return false;
            }

            // Take the delimiters from the property overrides or the file format
            String streamData = txprops.getProperty("input.streamData");
            if (streamData != null) {
                // Any value other than "yes", in any case, turns stream data off.
                isStreamData = (streamData.compareToIgnoreCase("yes") == 0);
            } else {
                isStreamData = fileFormat.isStreamData();
            }
            String delim = txprops.getProperty("input.segmentDelimiter");
            // An overridden delimiter is always marked as used, even if the file format does not
            // use it.
            if (delim != null) {
                segmentDelimiter = DataConverter.getDelimiter(delim);
                isSegmentDelimiterUsed = true;
                segmentDelimiterWasOverridden = true;
            } else {
                segmentDelimiter = (char)fileFormat.getSegmentDelimiter();
                isSegmentDelimiterUsed = fileFormat.isSegmentDelimiterUsed();
            }
            delim = txprops.getProperty("input.tagDelimiter");
            if (delim != null) {
                tagDelimiter = DataConverter.getDelimiter(delim);
                isTagDelimiterUsed = true;
                tagDelimiterWasOverridden = true;
            } else {
                tagDelimiter = (char)fileFormat.getTagDelimiter();
                isTagDelimiterUsed = fileFormat.isTagDelimiterUsed();
            }
            delim = txprops.getProperty("input.elementDelimiter");
            if (delim != null) {
                elementDelimiter = DataConverter.getDelimiter(delim);
                isElementDelimiterUsed = true;
                elementDelimiterWasOverridden = true;
            } else {
                elementDelimiter = (char)fileFormat.getElementDelimiter();
                isElementDelimiterUsed = fileFormat.isElementDelimiterUsed();
            }
            delim = txprops.getProperty("input.subElementDelimiter");
            if (delim != null) {
                subElementDelimiter = DataConverter.getDelimiter(delim);
                isSubElementDelimiterUsed = true;
                subElementDelimiterWasOverridden = true;
            } else {
                subElementDelimiter = (char)fileFormat.getSubElementDelimiter();
                isSubElementDelimiterUsed = fileFormat.isSubElementDelimiterUsed();
            }
            delim = txprops.getProperty("input.repeatingElementDelimiter");
            if (delim != null) {
                repeatingElementDelimiter = DataConverter.getDelimiter(delim);
                isRepeatingElementDelimiterUsed = true;
                repeatingElementDelimiterWasOverridden = true;
            } else {
                repeatingElementDelimiter = (char)fileFormat.getRepeatingElementDelimiter();
                isRepeatingElementDelimiterUsed = fileFormat.isRepeatingElementDelimiterUsed();
            }
            delim = txprops.getProperty("input.releaseCharacter");
            if (delim != null) {
                releaseCharacter = DataConverter.getDelimiter(delim);
                isReleaseCharacterUsed = true;
                releaseCharacterWasOverridden = true;
            } else {
                releaseCharacter = (char)fileFormat.getReleaseCharacter();
                isReleaseCharacterUsed = fileFormat.isReleaseCharacterUsed();
            }

            // figure out what the crlf sequence is
            String lineSeparator = System.getProperty("line.separator");
            // A two-character separator is kept as crlf1 and crlf2; with one character crlf2 is 0,
            // meaning none.
            if (lineSeparator.length() == 2) {
                crlf1 = lineSeparator.charAt(0);
                crlf2 = lineSeparator.charAt(1);
            } else {
                crlf1 = lineSeparator.charAt(0);
                crlf2 = 0;  // some systems have a single char for line.separator
            }

            // the size of the buffer used for block reads
            // We will allocate a buffer big enough for the whole thing.
            int maxFieldLength = fileFormat.getMaxFieldLengthInAnyBlock();
            int maxNumFields = translationEngine.getTranslationObject().getMaxFieldsInAnyBlock();
            // Sized to hold the largest possible block, for example a maximum field length of 100
            // with 20 fields gives 100 * (20 + 1) = 2100 bytes.
            blockOutputStream = new TxByteArrayOutputStream(maxFieldLength * (maxNumFields + 1));

            floatingIndex = new Index(1);

            String sRetainEnvelope = txprops.getProperty("RetainEnvelope");
            if (sRetainEnvelope != null && sRetainEnvelope.equalsIgnoreCase("true")) {
                retainEnvelope = true;
            }
        }

        // Resolve the input document encoding: property override first,
        // then the translation object's encoding info, then the platform default.
        inDocEncoding =
            txprops.getProperty("encodings.input.1");
        // The encoding is resolved on every iteration, not only the first.
        if (inDocEncoding == null) {
            encodingInfo = translationEngine.getTranslationObject().getEncodingInfo();
            if (encodingInfo != null) {
                inDocEncoding = encodingInfo.getInputEncodingAt(1);
            }

            if (inDocEncoding == null) {
                inDocEncoding = DEF_ENCODING;
            }
        }

        // Convert delimiters received from .fmt file or from the override SPE
        // into their equivalent encoded bytes based on inDocEncoding.

        if ("true".equalsIgnoreCase(
            txprops.getProperty("SPE_DELIMITER_PROCESSING"))) {
            // With SPE_DELIMITER_PROCESSING every nonzero delimiter is re-encoded, whether it came
            // from a property or the file format; otherwise only the overridden ones are.
            try {
                Charset charset = Charset.forName(inDocEncoding);
                CharsetEncoder encoder = charset.newEncoder();
                CharBuffer charBuffer = null;
                ByteBuffer byteBuffer = null;
                char[] tmp = new char[1];
                //Converting segmentDelimiter (char) into equivalent encoded char
                if (segmentDelimiter != 0) {
                    tmp[0] = segmentDelimiter;
                    segmentDelimiter = encodeDelimiter(
                        tmp, charBuffer, byteBuffer, encoder);
                }

                //Converting tagDelimiter (char) into equivalent encoded char
                if (tagDelimiter != 0) {
                    tmp[0] = tagDelimiter;
                    tagDelimiter = encodeDelimiter(
                        tmp, charBuffer, byteBuffer, encoder);
                }

                //Converting elementDelimiter (char) into equivalent encoded char
                if (elementDelimiter != 0) {
                    tmp[0] = elementDelimiter;
                    elementDelimiter = encodeDelimiter(
                        tmp, charBuffer, byteBuffer, encoder);
                }

                //Converting subElementDelimiter (char) into equivalent encoded char
                if (subElementDelimiter != 0) {
                    tmp[0] = subElementDelimiter;
                    subElementDelimiter = encodeDelimiter(
                        tmp, charBuffer, byteBuffer, encoder);
                }

                //Converting repeatingElementDelimiter (char) into equivalent encoded char
                if (repeatingElementDelimiter != 0) {
                    tmp[0] = repeatingElementDelimiter;
                    repeatingElementDelimiter = encodeDelimiter(
                        tmp, charBuffer, byteBuffer, encoder);
                }

                //Converting releaseCharacter (char) into equivalent encoded char
                if (releaseCharacter != 0) {
                    tmp[0] = releaseCharacter;
                    releaseCharacter = encodeDelimiter(
                        tmp, charBuffer, byteBuffer, encoder);
                }
            } catch (CharacterCodingException e) {
                LogService.logException("TRANSLATION", "TRANSLATION_BLOCKPROCESSOR",
                    "ERR_EDIInputBinBlockHandler_exception1",
                    new Object[] {"" + inDocEncoding}, e);
            }
        } else {
            /* Only the overridden delimiters are converted here,
               using the first encoded byte of each.
            */
            try {
                if (segmentDelimiterWasOverridden && segmentDelimiter != 0) {
                    // Only the first encoded byte is kept, and & 0xff makes it unsigned, so a byte
                    // of -124 becomes char 132 and not a sign-extended value such as 0xFF84.
                    segmentDelimiter = (char)
                        ((char)Character.toString(segmentDelimiter)
                            .getBytes(inDocEncoding)[0] & 0xff);
                }
                if (tagDelimiterWasOverridden && tagDelimiter != 0) {
                    tagDelimiter = (char)((char)Character.toString(tagDelimiter)
                        .getBytes(inDocEncoding)[0] & 0xff);
                }
                if (elementDelimiterWasOverridden && elementDelimiter != 0) {
                    elementDelimiter = (char)
                        ((char)Character.toString(elementDelimiter)
                            .getBytes(inDocEncoding)[0] & 0xff);
                }
                if (subElementDelimiterWasOverridden && subElementDelimiter != 0) {
                    subElementDelimiter = (char)
                        ((char)Character.toString(subElementDelimiter)
                            .getBytes(inDocEncoding)[0] & 0xff);
                }
                if (repeatingElementDelimiterWasOverridden && repeatingElementDelimiter != 0) {
                    repeatingElementDelimiter = (char)
                        ((char)Character.toString(repeatingElementDelimiter)
                            .getBytes(inDocEncoding)[0] & 0xff);
                }
                if (releaseCharacterWasOverridden && releaseCharacter != 0) {
                    releaseCharacter = (char)
                        ((char)Character.toString(releaseCharacter)
                            .getBytes(inDocEncoding)[0] & 0xff);
                }
            } catch (UnsupportedEncodingException e) {
                LogService.logException("TRANSLATION", "TRANSLATION_BLOCKPROCESSOR",
                    "ERR_EDIInputBinBlockHandler_exception1",
                    new Object[] {"" + inDocEncoding}, e);
            }

        }

        /*
         * Set the encoding for the output byte stream so that block data is
         * encoded the same before writing to the block queue.
         */
        blockOutputStream.setEncoding(inDocEncoding);

        // Floating block state is cleared at the start of every iteration.
        envelopeBlockRead = true;
        floatingBlockDataObject = null;
        savedfloatingBlockDataObject = null;

        // Read only in the 1st iteration or if the input stream has been released
        if (iteration == 1 || bufferedInputStream == null) {
            if (inDocEncoding != null) {
                try {
                    isaTag = ISA.getBytes(inDocEncoding);
                } catch (UnsupportedEncodingException e) {
                    isaTag = ISA.getBytes();
                }
                try {
                    gsTag  = GS.getBytes(inDocEncoding);
                } catch (UnsupportedEncodingException e) {
                    gsTag  = GS.getBytes();
                }
                try {
                    stTag  = ST.getBytes(inDocEncoding);
                } catch (UnsupportedEncodingException e) {
                    stTag  = ST.getBytes();
                }
                try {
                    unbTag = UNB.getBytes(inDocEncoding);
                } catch (UnsupportedEncodingException e) {
                    unbTag = UNB.getBytes();
                }
                try {
                    ungTag = UNG.getBytes(inDocEncoding);
                } catch (UnsupportedEncodingException e) {
                    ungTag = UNG.getBytes();
                }
                try {
                    unhTag = UNH.getBytes(inDocEncoding);
                } catch (UnsupportedEncodingException e) {
                    unhTag = UNH.getBytes();
                }
            } else {
                isaTag = ISA.getBytes();
                gsTag  = GS.getBytes();
                stTag  = ST.getBytes();
                unbTag = UNB.getBytes();
                ungTag = UNG.getBytes();
                unhTag = UNH.getBytes();
            }

            // Buffered so that mark and reset work for the syntax record and for streamMark and
            // streamReset.
            bufferedInputStream = new BufferedInputStream(
                    (InputStream) (translationEngine.getInput()));
            bEnd = false;

            // We need to read the syntax record in this
            // method so that the segment delimiter can be set before it
            // is needed in doBlockIO().
            if (fileFormat.isSyntaxRecordUsed()) {
                // The syntax record is read after the delimiter encoding step above, so delimiters
                // taken from it are raw input bytes and are not re-encoded; they replace any
                // delimiter set from properties or the file format.
                readSyntaxRecord();
            }

            /*
             * Get the binary data harness ready.
             */
            binDataHarness =
                translationEngine.getExternalBinaryDataHarness();
            // BIN segment handling is set up only when the engine supplies a binary data harness.
            if (binDataHarness != null) {

                /*
                 * Initialize binary data information.
                 */
                if (inDocEncoding != null) {
                    try {
                        binSegmentTag = "BIN".getBytes(inDocEncoding);
                    } catch (UnsupportedEncodingException e) {
                        LogService.logException("TRANSLATION", "TRANSLATION_BLOCKPROCESSOR",
                            "ERR_EDIInputBinBlockHandler_exception1",
                            new Object[] {"" + inDocEncoding}, e);
                        // If the document encoding is not supported, the platform default is used
                        // for the BIN tag.
                        binSegmentTag = "BIN".getBytes();
                    }
                } else {
                    binSegmentTag = "BIN".getBytes();
                }
                // The tag length is cached for matchBinSegment.
                binSegmentTagLen = binSegmentTag.length;

                /*
                 * Tell the harness what encoding to use.
                 * This is always the inDocEncoding.
                 */
                binDataHarness.setEncoding(inDocEncoding);

                /*
                 * Tell harness what the tag delimiter is.
                 */
                binDataHarness.setDelimiter(tagDelimiter);

                /*
                 * Initialize the tag output stream.
                 */
                tagOutputStream =
                    new TxByteArrayOutputStream(4);
            }

        }

        return true;
    }

    /**
     * Encode delimiter character into its equivalent representation in input
     * document encoding.
     *
     * @param delim - array whose first element holds the delimiter character
     * @return char - the first encoded byte of the delimiter as a char
     * @throws CharacterCodingException
     */
    private char encodeDelimiter(
        char[] delim, CharBuffer charBuffer,
        ByteBuffer byteBuffer, CharsetEncoder encoder)
        throws CharacterCodingException {
        char result = 0;
        if (delim != null && delim.length > 0 && delim[0] != 0) {
            charBuffer = CharBuffer.wrap(delim);
            byteBuffer = encoder.encode(charBuffer);
            // The first encoded byte is masked to 0..255 so it compares correctly with the
            // unsigned values returned by InputStream.read().
            result = (char)((char)byteBuffer.get() & 0xff);
        }
        return result;
    }

    /**
     * Final cleanup after translation is finished.
     * @see com.obbenor.woodstock.translator.blockprocessor.BlockHandler#finishTranslation()
     */
    public void finishTranslation() {
        //If initialize() is not called. nothing to do yet.
        if (bufferedInputStream == null) {
            return;
        }
        super.finishTranslation();
        // The stream is closed only at end of data or when the engine releases input; otherwise it
        // stays open for the next iteration.
        if (bEnd || translationEngine.getReleaseInput()) {
            try {
                bufferedInputStream.close();
            } catch (IOException ioe) {
                throw new TranslationException(ioe);
            } finally {
                // Nulling the stream makes the next initialize open a new one even if close
                // failed.
                bufferedInputStream = null;
            }
        }
    }

    /**
     * The end of stream has been found.
     * @see com.obbenor.woodstock.translator.blockprocessor.EDIInputBlockHandler#isEnd()
     * @return True if end of stream, false otherwise
     */
    public boolean isEnd() {
        return bEnd;
    }

    /**
     * Get the next block of data from the inStream. This method is used to
     * break the data apart into blocks. After doBlockIO the data is identified
     * to the right blockDataObject.
     * @param nullObj unused
     * @return the block byte array output stream, or null.
     * @throws TranslationException for I/O errors.
     */
    public Object doBlockIO(Object nullObj, boolean useForcedBlock) {
        int i;
        blockOutputStream.reset();
        boolean pastTagDelimiter;

        // Read the first character of the block
        try {
            if (!byteHeld) {
                ch = bufferedInputStream.read();
                // Leading whitespace and byte value 21 before a block are skipped.
                while (Character.isWhitespace((char)ch) || ch == 21) {
                    ch = bufferedInputStream.read();
                    if (ch == -1) {
                        bEnd = true;
                        return null;
                    }
                }
                // byteHeld means ch already holds the next unprocessed byte; this state carries
                // across calls so no byte read ahead is lost.
                byteHeld = true;
            }
            if (ch == -1) {
                byteHeld = false;
                bEnd = true;
                return null;
            }

            pastTagDelimiter = false;
            // A block is capped at 8192 counted bytes; if no delimiter is found by then, the bytes
            // read so far are returned as one block.
            for (i = 0; i < BUFSIZE; i++) {
                if (!byteHeld) {
                    ch = bufferedInputStream.read();
                    if (ch == -1) {
                        bEnd = true;
                        return fileFormat.doesEOFTerminateLastSegment() && blockOutputStream.size() > 0
                            ? blockOutputStream : null;
                    }
                } else {
                    byteHeld = false;
                }
                if (isNewLine(ch)) {
                    /*
                     * One of the possibilities here is that this is the
                     * new line ending a block when the segment
                     * delimiter is something besides the new line
                     * such as a tilde. So, we need to just drop 1 from
                     * the block index so that we skip past the newLines
                     * and start at the first non white space byte
                     * in the next call to doBlockIO.
                     */
                    if (isStreamData || isSegmentDelimiterUsed) {
                        // With stream data or a segment delimiter, newlines are formatting only:
                        // they are dropped and i is stepped back so they don't count toward the
                        // block size. A newline ends the block only when it is the segment
                        // delimiter itself, or when neither condition holds and each line is a
                        // segment.
                        if (!isSegmentDelimiterUsed
                            || ch != segmentDelimiter) {
                            i--;
                            continue;
                        }
                    }
                    break; // the new line ends the block
                } else {
                    blockOutputStream.write(ch);
                    // Bytes up to and including the first tag delimiter are collected as the
                    // segment tag so the BIN segment can be recognised before its binary payload
                    // is read.
                    if (!pastTagDelimiter && tagOutputStream != null) {
                        tagOutputStream.write(ch);
                        if (isTagDelimiterUsed && ch == tagDelimiter) {
                            pastTagDelimiter = true;
                            // For a BIN segment the harness copies the binary payload from the
                            // input stream straight into the block, and the block ends here
                            // without any delimiter scanning, so delimiter or newline bytes inside
                            // the binary data never split the block.
                            if (matchBinSegment(tagOutputStream)) {
                                ((ISIExternalBinaryDataHarness)binDataHarness)
                                    .writeBinSegment(bufferedInputStream,
                                        blockOutputStream);
                                // The tag stream is cleared so the next block starts collecting a
                                // new tag.
                                tagOutputStream.reset();
                                break; // the BIN segment ends the block
                            } else {
                                tagOutputStream.reset();
                            }
                        }
                    }
                    // && binds tighter than ||: the segment delimiter ends a block whenever it is
                    // used; element, sub-element and repeating delimiters end a block only for
                    // stream data with no segment delimiter.
                    if (isSegmentDelimiterUsed && ch == segmentDelimiter
                        || !isSegmentDelimiterUsed
                        && isStreamData
                        && (isElementDelimiterUsed && ch == elementDelimiter
                            || isSubElementDelimiterUsed
                            && ch == subElementDelimiter
                            || isRepeatingElementDelimiterUsed
                            && ch == repeatingElementDelimiter)) {
                        // A delimiter preceded by an odd number of release characters is data: it
                        // stays in the block and scanning goes on to the next byte.
                        if (isDelimReleasedAt(blockOutputStream,
                            blockOutputStream.size() - 1)) {
                            continue;
                        }
                        // Skipped newlines decrement i and are never written, so i always equals
                        // the index of the last byte written; this removes the delimiter itself,
                        // leaving only segment content in the block.
                        blockOutputStream.deleteByteAt(i);
                        break; // segment delimiter found
                    }
                }
            }

            //Read till end of segment delimiter, if more spaces present
            ch = bufferedInputStream.read();
            while (Character.isWhitespace((char)ch) || ch == 21) {
                ch = bufferedInputStream.read();
                if (ch == -1) { //End of Stream
                    /*
                     * There may be data in the block.
                     * If there is, return it.
                     * Otherwise, set bEnd to true and return null.
                     */
                    if (blockOutputStream.size() > 0) {
                        // End of stream right after a block still returns that block; only an
                        // empty block at end of stream sets bEnd.
                        return blockOutputStream;
                    } else {
                        bEnd = true;
                        return null;
                    }
                }
            }
            byteHeld = true;

            // An empty segment, such as two delimiters in a row, returns null without setting
            // bEnd, so the caller can keep reading.
            if (blockOutputStream.size() == 0) { //Empty segment
                return null;
            }
            // When RetainEnvelope is set, an envelope segment (ISA, GS, ST, UNB, UNG or UNH
            // followed by its delimiter) resets the block processor's count to -1.
            if (retainEnvelope && envelopeBlockRead) {
                if (matchBlockTag(isaTag, blockOutputStream)) {
                    translationEngine.getInputBlockSequencer().getBlockProcessor().setBlockCount(-1);
                } else if (matchBlockTag(gsTag,  blockOutputStream)) {
                    translationEngine.getInputBlockSequencer().getBlockProcessor().setBlockCount(-1);
                } else if (matchBlockTag(stTag,  blockOutputStream)) {
                    translationEngine.getInputBlockSequencer().getBlockProcessor().setBlockCount(-1);
                } else if (matchBlockTag(unbTag, blockOutputStream)) {
                    translationEngine.getInputBlockSequencer().getBlockProcessor().setBlockCount(-1);
                } else if (matchBlockTag(ungTag, blockOutputStream)) {
                    translationEngine.getInputBlockSequencer().getBlockProcessor().setBlockCount(-1);
                } else if (matchBlockTag(unhTag, blockOutputStream)) {
                    translationEngine.getInputBlockSequencer().getBlockProcessor().setBlockCount(-1);
                }
            }
        } catch (EOFException eofe) {
            // End of file while reading ends the input and returns no block.
            bEnd = true;
            return null;
        } catch (IOException ioe) {
            throw new TranslationException(ioe);
        }
        return blockOutputStream;
    }

    /* (non-Javadoc)
     * @see com.obbenor.woodstock.translator.blockprocessor.IInputBlockHandler#streamMark(int)
     */
    public void streamMark(int maxRead) throws IOException {
        bufferedInputStream.mark(maxRead);
    }

    /* (non-Javadoc)
     * @see com.obbenor.woodstock.translator.blockprocessor.IInputBlockHandler#streamReset()
     */
    public void streamReset() throws IOException {
        bufferedInputStream.reset();
    }

    /* (non-Javadoc)
     * @see com.obbenor.woodstock.translator.blockprocessor.IInputBlockHandler#streamMarkSupported()
     */
    public boolean streamMarkSupported() {
        return bufferedInputStream.markSupported();
    }

    /**
     * Given a TxByteArrayOutputStream, checks to be sure that its contents
     * precede the tag delimiter and are the BIN segment tag.
     * @param tagOutputStream
     * @return true if BIN segment tag is found, false otherwise.
     */
    private boolean matchBinSegment(
        TxByteArrayOutputStream tagOutputStream) throws IOException {

        boolean match = false;

        //Always check that we have a non-null binSegmentTag array and that
        //the tag delimiter has been found.
        if (binSegmentTag != null
            && tagOutputStream.size() >= (binSegmentTagLen + 1)) {
            /*
             * The tagOutputStream is at least tag length plus 1 receiving
             * for the tag delimiter.  We check it for tag bytes
             * and exit the while on the first mismatch reached.
             */
            int i = 0;
            // Compares the collected tag bytes with the BIN tag and stops at the first mismatch;
            // for example "BIN" followed by the delimiter needs at least 4 bytes.
            while (i < binSegmentTagLen
                && tagOutputStream.byteAt(i) == binSegmentTag[i]) {
                i++;
            }
            if (i == binSegmentTagLen
                && tagOutputStream.byteAt(i) == (byte)tagDelimiter) {
                match = true;
            }

        }
        return match;

    }

    /**
     * Final processing for an identified block.
     * @param blockDataObject A handle to the current block definition for easier
     * referencing. blockDataObject = currentBlockDataObject
     * @param blockData of type Object, a TxByteArrayOutputStream without
     * character encoding.
     */
    public Object handleBlock(
        BlockDataObject blockDataObject,
        Object blockData) {

        // A floating block seen for the first time is remembered and skipped.
        EDIBlockDataObject ediBlockDataObject = (EDIBlockDataObject)blockDataObject;
        // The first floating block seen is remembered and skipped with MATCH_SKIP; later segments
        // are then checked against it before the normal match.
        if (ediBlockDataObject.isFloating() && floatingBlockDataObject == null) {
            floatingBlockDataObject = blockDataObject;
            // A floating block whose parent may occur more than once is indexed at depth 1 so each
            // instance gets its own slot.
            if (floatingBlockDataObject.getParent().getMaxUsage(translationEngine) > 1) {
                floatingDepth = 1;
                floatingIndex.setDepth(1);
            }
            // Instances of the floating block are numbered from 1.
            floatingIndex.setElement(floatingDepth, 1);
            translationEngine.getActiveBlockSequencer().getBlockProcessor().setForceMatchCondition(
                MatchCondition.MATCH_SKIP);
            return null;
        }

        boolean found = false;
        TxByteArrayOutputStream blockOutputStream =
            (TxByteArrayOutputStream)blockData;
        byte[] blockTag;
        String blockTagString;
        int blockTagLen;

        // We must handle the case of a previously identified floating segment.
        if (floatingBlockDataObject != null) {
            // Get ready to check if we should process the floating segment now.
            EDIBlockSignature floatingBlockSig =
                (EDIBlockSignature)floatingBlockDataObject.getBlockSignature();
            try {
                blockTag = inDocEncoding != null
                    ? floatingBlockSig.getTag().getBytes(inDocEncoding)
                    : floatingBlockSig.getTag().getBytes();
            } catch (UnsupportedEncodingException e) {
                blockTag = floatingBlockSig.getTag().getBytes();
            }
            blockTagLen = blockTag.length;
            // The floating tag is compared only if it fits in the block; an empty tag matches any
            // block.
            if (blockTagLen <= blockOutputStream.size()) {
                found = true;

                if (blockTagLen > 0) {
                    int i, j;
                    i = 0;
                    for (j = 0; found && j < blockTagLen; j++) {
                        if (blockOutputStream.byteAt(i) != blockTag[j]) {
                            found = false;
                        }
                        i++;
                    }
                }
            }

            if (found) {
                // A second instance of a floating block whose parent allows only one use adds a
                // non-fatal report entry, but the block is still processed.
                if (floatingCount > 0
                    && floatingBlockDataObject.getParent().
                    getMaxUsage(translationEngine) == 1) {
                    // If it has already been used, add a report entry.
                    ReportEntry entry = new ReportEntry(ReportSeverity.ERROR,
                        false, // make it non-fatal
                        ReportCodes.MaxUsageExceeded);
                    entry.addInfo(ReportCodes.BlockName, floatingBlockDataObject.getName());
                    entry.addInfo(ReportCodes.BlockSignatureIdTag,
                        floatingBlockDataObject.getBlockSignature().getIdTag());
                    entry.addInfo(ReportCodes.BlockCount, new Integer(translationEngine.getActiveBlockSequencer().getBlockProcessor().getBlockCount() + 1));
                    entry.addInfo(ReportCodes.IterationCount,
                        new Integer(translationEngine.getActiveBlockSequencer().getBlockProcessor().getIteration()));
                    entry.addInfo(ReportCodes.BlockData, blockOutputStream.toString());
                    translationEngine.getReport().addEntry(entry);
                }

                // For proper field assignment or reading we set up an index for each
                // instance of the floating block.  Also, we handle them just like
                // mandatory and repeating blocks to insure proper creation in the
                // parent, assignment, further data reading, etc.
                // We must set the indices to the appropriate spot in the
                // translationEngine so that field assignment will work OK.
                translationEngine.getActiveBlockSequencer().useTemporaryLocationIndices(
                    floatingIndex);
                blockData =
                    (TxByteArrayOutputStream)super.handleBlock(floatingBlockDataObject,
                        blockData);

                // Set the indices back to their normal values
                translationEngine.getActiveBlockSequencer().unUseTemporaryLocationIndices();

                // Increment the floating segment index so that we get ready for use
                // with the next instance of the floating block (if there is one.)
                floatingIndex.setElement(floatingDepth,
                    floatingIndex.getElement(floatingDepth) + 1);

                // The sequencer is told to stay in its current state, so reading the floating
                // block does not move it past the block it was expecting.
                if (blockDataObject != floatingBlockDataObject) {
                    // The current state is not the floating block state.  Tell the
                    // blockSequencer that we are to stay there now.
                    translationEngine.getActiveBlockSequencer().getBlockProcessor().setForceMatchCondition(
                        MatchCondition.STAY);
                }
                floatingCount++;
            }  // if (found)
             // else the detected segment is not our floater
        } // if (floatingBlockDataObject != null)

        if (!found) {
            EDIBlockSignature blockSig =
                (EDIBlockSignature)blockDataObject.getBlockSignature();
            blockTagString = blockSig.getTag();
            blockTagLen = blockTagString.length();
            // A tag longer than the block can never match.
            if (blockTagLen > blockOutputStream.size()) {
                return null;
            }

            found = true;
            // An empty tag matches any block.
            if (blockTagLen > 0) {
                // First get the tag encoded according to the inDocEncoding
                if (inDocEncoding != null) {
                    try {
                        // The tag is encoded with the document encoding so it compares byte for
                        // byte with the raw block data.
                        blockTag = blockTagString.getBytes(inDocEncoding);
                    } catch (UnsupportedEncodingException e) {
                        blockTag = blockTagString.getBytes();
                    }
                } else {
                    blockTag = blockTagString.getBytes();
                }

                found = matchBlockTag(blockTag, blockOutputStream);
            }

            if (!found) {
                return null;
            }
            blockData =
                (TxByteArrayOutputStream)super.handleBlock(blockDataObject,
                    blockData);
        } // if (!found)

        return blockData;
    }

    /**
     * Returns true if the byte array blockTag matches the beginning of
     * blockOutputStream and is followed by the tag delimiter (or the element
     * delimiter when no tag delimiter is used).
     * @param blockTag
     * @param blockOutputStream
     * @return true if block tag is matched, false otherwise.
     */
    private boolean matchBlockTag(byte[] blockTag,
        TxByteArrayOutputStream blockOutputStream) {

        boolean match = false;
        int i;
        if (blockTag != null) {
            int tagLen = blockTag.length;
            // The block must hold the tag plus one more byte for the delimiter, for example "ST"
            // needs at least 3 bytes.
            if (blockOutputStream.size() >= tagLen + 1) {
                for (i = 0; i < tagLen &&
                    blockOutputStream.byteAt(i) == blockTag[i]; i++)
                    ;
                if (i == tagLen) {
                    // The tag delimiter takes priority; the element delimiter is checked only when
                    // no tag delimiter is used, and if neither is used nothing matches.
                    if (isTagDelimiterUsed) {
                        if (blockOutputStream.byteAt(i) == (byte)tagDelimiter) {
                            match = true;
                        }
                    } else if (isElementDelimiterUsed) {
                        if (blockOutputStream.byteAt(i) == (byte)elementDelimiter) {
                            match = true;
                        }
                    }


                } // if (i == tagLen)
            } // if (blockOutputStream.size() >= tagLen + 1)
        }

        return match;
    }

    /**
     * Tests to determine if a field or block delimiter in a tag or data is released.
     * @param blockOutputStream The block to test.
     * @param index The current index within the stream.
     * @return true if the current delimiter is released, false otherwise.
     */
    private boolean isDelimReleasedAt(TxByteArrayOutputStream blockOutputStream, int index) {
        boolean result = false;
        if (isReleaseCharacterUsed && index > 0
            && blockOutputStream.byteAt(index - 1) == (byte)releaseCharacter) {
            // This character is a candidate for being release character.
            // Count back and get count.
            int rel_count = 1;
            // Counts the run of release characters before the delimiter; with a release character
            // of '?', "?+" has one and is released, while "??+" has two, the pair is an escaped
            // '?', and the '+' is a real delimiter.
            while (index - 1 - rel_count >= 0
                && blockOutputStream.byteAt(index - 1 - rel_count) == releaseCharacter) {
                rel_count++;
            }
            // rel_count denotes the count of release char preceeding the current index
            if (rel_count % 2 == 1) {
                // An odd number of precedes release chars mean this is a real
                // release character
                result = true;
            }
        }
        return result;
    }

    /**
     * Read and interpret the syntax record.
     * If the syntax record is also a data record, re-position at top of block.
     */
    private void readSyntaxRecord() {
        int recLen = fileFormat.getSyntaxRecordLength();
        blockOutputStream.reset();
        try {
            // The mark stays valid while no more than recLen + 256 bytes are read, which allows up
            // to 256 leading whitespace bytes before the record when the data is not stream data.
            bufferedInputStream.mark(recLen+256);
            if (!isStreamData) {
                // The first segment in the file may have white space
                // prepended, so we skip it.
                int ch = bufferedInputStream.read();
                while (Character.isWhitespace((char)ch) || ch == 21) {
                    ch = bufferedInputStream.read();
                }
                blockOutputStream.write(ch);
                for (int i = 0; i < recLen - 1; i++) {
                    ch = bufferedInputStream.read();
                    blockOutputStream.write(ch);
                }
            } else {
                for (int i = 0; i < recLen; i++) {
                    int ch = bufferedInputStream.read();
                    blockOutputStream.write(ch);
                }
            }

        } catch (IOException ioe) {
            throw new TranslationException(ioe);
        }

        // Examine tag to see if tag is both present and as expected.  If not the
        // first line can be treated as a data line.
        boolean match = true;
        byte[] tag;
        try {
            tag = fileFormat.getSyntaxRecordTag().getBytes(inDocEncoding);
        } catch (UnsupportedEncodingException e) {
            tag = fileFormat.getSyntaxRecordTag().getBytes();
        }
        int i = 0;
        int tagOffset = fileFormat.getSrTagOffset();
        // Compares the expected syntax tag byte by byte starting at the file format's tag offset
        // in the record just read.
        while (match && i < tag.length) {
            if (blockOutputStream.byteAt(tagOffset) != tag[i]) {
                match = false;
            }
            i++;
            tagOffset++;
        }

        if (match) {
            // Get and set delimiters from the syntax record.
            EDIInputFieldHandler theFieldHandler =
                (EDIInputFieldHandler)fieldProcessor.getFieldHandler();

            /* Tag delimiter from the syntax record. */
            int offset = fileFormat.getSrTagDelimiterOffset();
            if (offset != -1) {
                tagDelimiter = (char)(blockOutputStream.byteAt(offset) & 0xff);
                isTagDelimiterUsed = true;
            } else {
                isTagDelimiterUsed = false;
            }

            /* Segment delimiter from the syntax record. */
            offset = fileFormat.getSrSegmentDelimiterOffset();
            if (offset != -1) {
                segmentDelimiter = (char)(blockOutputStream.byteAt(offset) & 0xff);
                isSegmentDelimiterUsed = true;
            } else {
                isSegmentDelimiterUsed = false;
            }

            /* Element delimiter from the syntax record. */
            offset = fileFormat.getSrElementDelimiterOffset();
            if (offset != -1) {
                elementDelimiter = (char)(blockOutputStream.byteAt(offset) & 0xff);
                isElementDelimiterUsed = true;
            } else {
                isElementDelimiterUsed = false;
            }

            /* Repeating element delimiter from the syntax record. */
            offset = fileFormat.getSrRepeatingElementDelimiterOffset();
            if (offset != -1) {
                repeatingElementDelimiter = (char)(blockOutputStream.byteAt(offset) & 0xff);
                // A space in the repeating-element position means there is no repeating delimiter;
                // it is cleared to 0 so data bytes are never compared against a space.
                if (repeatingElementDelimiter == ' ') {
                    // then we may have no repeat delimiter
                    // Clear the bit so that the reading of data doesn't have to
                    // compare bytes to find a space.
                    repeatingElementDelimiter = 0;
                    isRepeatingElementDelimiterUsed = false;
                } else {
                    isRepeatingElementDelimiterUsed = true;
                }
            } else {
                isRepeatingElementDelimiterUsed = false;
            }

            /* Sub-element delimiter from the syntax record. */
            offset = fileFormat.getSrSubElementDelimiterOffset();
            if (offset != -1) {
                subElementDelimiter = (char)(blockOutputStream.byteAt(offset) & 0xff);
                isSubElementDelimiterUsed = true;
            } else {
                isSubElementDelimiterUsed = false;
            }

            /*
             * Decimal separator from the syntax record.
             */
            offset = fileFormat.getSrDecimalSeparatorOffset();
            if (offset != -1) {
                decimalSeparator = (char)blockOutputStream.byteAt(offset);
            }

            offset = fileFormat.getSrReleaseCharacterOffset();
            if (offset != -1) {
                releaseCharacter = (char)blockOutputStream.byteAt(offset);
                isReleaseCharacterUsed = true;
            } else {
                isReleaseCharacterUsed = false;
            }

            // If the syntax record also holds data, re-read it as data.
            if (fileFormat.isSyntaxRecordHasData()) {
                try {
                    bufferedInputStream.reset();
                } catch (IOException ioe) {
                    throw new TranslationException(ioe);
                }
            }

            // The field handler needs the same delimiters as block splitting, so the values from
            // the syntax record are passed on here.
            theFieldHandler.setDelimiters(
                elementDelimiter,
                repeatingElementDelimiter,
                subElementDelimiter,
                segmentDelimiter,
                releaseCharacter,
                decimalSeparator,
                tagDelimiter);
        } else {
            // Back up to top of block.
            // Even if we don't use the data, we need to back up so we don't lose
            // the characters that were read.
            try {
                // If the tag does not match, the bytes read belong to the first data block, so the
                // stream is rewound to keep them.
                bufferedInputStream.reset();
            } catch (IOException ioe) {
                throw new TranslationException(ioe);
            }
        }
    }
}
