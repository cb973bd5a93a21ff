package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.ExternalBinaryDataHarness;
import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.fieldprocessor.SWIFTOutputFieldHandler;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.report.SWIFTReportCodes;
import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.storage.StorageSystem;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.EncodingInfo;
import com.obbenor.woodstock.translator.translationobject.GroupDataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTBlockDataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTFileFormat;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.SWIFTCodeWordValidator;
import com.obbenor.woodstock.translator.util.SWIFTComponentValidator;
import com.obbenor.woodstock.translator.util.SWIFTConstants;
import com.obbenor.woodstock.translator.util.SWIFTValidator;
import com.obbenor.woodstock.translator.util.StringBufferLight;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * The SWIFTOutputBlockHandler is a specialized IO BlockHandler that deals exclusively with SWIFT
 * output translation. In addition to IO, the handler performs validation of the data if validation
 * is turned on during translation.
 */
public final class SWIFTOutputBlockHandler extends OutputStreamBlockHandler {

    /** This is the output stream that we're writing to. */
    private OutputStream          outputStream      = null;

    /** This is the writer that we're writing to. */
    private OutputStreamWriter    writer            = null;

    /** The file format for the translation. */
    private SWIFTFileFormat       fileFormat        = null;

    /** Buffer that will get flushed.
     *  This buffer is a light, un-synchronized StringBuffer.
     */
    private StringBufferLight     buffer            = null;

    /** Represents the external binary data. */
    private ExternalBinaryDataHarness harness;

    /** The current block. */
    private SWIFTBlockDataObject  currentBlockDataObject;

    /** The handle to SWIFTValidator. */
    private SWIFTValidator        swiftValidator;

    /** Keeps track of how many characters are translated for generating a report. */
    private long                  charactersProcessed           = 0;

    /** The current sequence block id. For example, GENL */
    private String                currentSequenceBlockID        = null;

    /** The current field tag on a wildcard field tag block. For example, :15H: is a possible match
        for the $$$ block. */
    private String                currentWildcardFieldTag       = null;

    /** The current field tag on a wildcard field tag block when the loop repeat block is this
        field - for example, :15: is a possible match for the $$$ loop repeat block. */
    private String                currentWildcardFieldTagLoopRepeat = null;

    /** A stack in which the current sequence IDs are pushed/popped.*/
    private Stack<String>         sequenceBlockIDs              = new Stack<String>();

    /** Whether or not the maximim message length has been exceeded. */
    private boolean               isMessageLengthExceeded       = false;

    /** The maximum allowed message length. */
    private int                   maximumMessageLength          = -1;

    /** The current message type (for validation). */
    protected short               messageType                   = 0;

    /** Number of output lines written so far. Used to associate each record written to the
        output with its line number, so that errors can be matched to the record. */
    private int                   lineNumber         = 0;


    /** The line number at which the record currently being written starts. */
    private int                   currentRecordLineNum = 0;

    /** Maps a unique record location identifier to the line number of the record in the output. */
    private Map<String,String>    recordLocationToLineNumberMap = new HashMap<String,String>();

    /** A pointer to the block processor. */
    private OutputStreamBlockProcessor blockProcessor = null;

    /** The name of the group that contains the current loop repeat block. */
    protected String loopRepeatBlockSequenceName = null;

    /** Constructor. */
    public SWIFTOutputBlockHandler(BlockProcessor bp) {
        super();
        this.blockProcessor = (OutputStreamBlockProcessor) bp;
    }

    /**
     * This method sets up the necessary objects for output.
     * @return          true if successful, false otherwise.
     */
    @Override
    public boolean initialize(int iteration) {

        // An encoding set in the properties takes precedence over the translation object's
        // encoding info.
        String encoding = translationEngine.getProperties().getProperty("encodings.output.1");

        // If an encoding wasn't specifed in the property object, use the translation object's encoding info
        if (encoding == null) {
            EncodingInfo encodingInfo = translationEngine.getTranslationObject().getEncodingInfo();
            if (encodingInfo != null) {
                encoding = encodingInfo.getOutputEncodingAt(1);
            }
        }

        // Only the first iteration builds the validator, file format and buffer. Later iterations
        // reuse them and only rebuild the writer when needed.
        if (iteration == 1) {
            // Get the version id from the template
            String versionID = translationEngine.getTranslationObject().getTemplateHeader().getOutputVersionId();
            swiftValidator = new SWIFTValidator(versionID);

            // Get the file format object from the translation object
            if (translationEngine.getTranslationObject().getDataModel().getOutputFileFormat() instanceof SWIFTFileFormat) {
                fileFormat = (SWIFTFileFormat) translationEngine.getTranslationObject().getDataModel().getOutputFileFormat();
            }

            // Returning false here leaves the writer uncreated, so finishTranslation will later
            // return without doing anything.
            if (fileFormat == null || fieldProcessor == null) {
                return false;
            }

            // Now that we have the file format, we can get the maximum field length
            int maxFieldLength = fileFormat.getMaxFieldLengthInAnyBlock();
            // The buffer is sized to hold one more field than the largest block has. For example,
            // a max field length of 35 and at most 4 fields per block gives 35 * 5 = 175
            // characters.
            int spaceForFields =
                maxFieldLength * (translationEngine.getTranslationObject().getMaxFieldsInAnyBlock() + 1);

            // Create the temporary string buffer
            buffer = new StringBufferLight(spaceForFields);

            // Get a handle to the EBD Harness
            harness = translationEngine.getExternalBinaryDataHarness();

            // Pass the translation engine to SWIFTValidator because validator needs to
            // be able to get access to the report.
            swiftValidator.setTranslationEngine(this.translationEngine);

            // Clear out and re-initialize component validator
            swiftValidator.getComponentValidator().resetRelatedFieldManager();

            // Clear out the stack of sequence block IDs
            sequenceBlockIDs.clear();

            // Reset message length status
            isMessageLengthExceeded = false;
        }

        // If this is the first pass, or if the writer has not been initialize, create it
        if (iteration == 1 || writer == null) {

            // On later iterations this only runs if finishTranslation released the writer.
            // Otherwise the existing writer keeps being used.
            outputStream = this.blockProcessor.getOutput();
            if (encoding == null) {
                // With no encoding configured, the platform default charset is used.
                writer = new OutputStreamWriter(outputStream);
            } else {
                try {
                    writer = new OutputStreamWriter(outputStream, encoding);
                } catch (UnsupportedEncodingException e) {
                    LogService.logException(
                            "TRANSLATOR: The specified output encoding is not supported.", e);
                    // An unsupported encoding ends the translation instead of falling back to the
                    // default.
                    throw new TranslationException(e);
                }
            }

            // Reset the count
            charactersProcessed = 0;

            // Get the output message type
            messageType = swiftValidator.getOutputMessageType();

            // A message type of 0 or below, or 9999, leaves maximumMessageLength at -1, which
            // turns off the length check in doBlockIO.
            if (messageType > 0 && messageType != 9999) {

                // Get the maximum message length for this message
                maximumMessageLength =
                    swiftValidator.getCodeWordValidator().getMaximumMessageLength(messageType, false);
            } else {
                maximumMessageLength = -1;
            }
        }

        return true;
    }

    /**
     * Generates final report information on the message.
     */
    @Override
    public void finishTranslation() {

        // Nothing is validated or flushed unless a writer exists, for example after a failed
        // initialize or after the output was already released.
        if (this.writer == null) {
            return;
        }

        // Run the related field semantic validations
        this.swiftValidator.getComponentValidator().getRelatedFieldManager().processValidations(
            this.translationEngine.getReport(),
            this.swiftValidator,
            messageType,
            this.swiftValidator.getMessageTypeExtension(messageType));

        // Related-field validations must run before the related field manager is reset below,
        // because the reset drops the collected syntax and data.
        super.finishTranslation();

        // reset the variables
        charactersProcessed = 0;
        isMessageLengthExceeded = false;
        maximumMessageLength = -1;

        messageType = 0;

        // Clear out and re-initialize component validator
        swiftValidator.getComponentValidator().resetRelatedFieldManager();

        sequenceBlockIDs.clear();

        // Flush and release the writer.
        try {
            // The writer is always flushed but closed only when the engine releases output. A kept
            // writer is reused by the next initialize.
            writer.flush();

            if (translationEngine.getReleaseOutput()) {
                writer.close();
                // Clearing the reference makes the next initialize create a fresh writer.
                this.writer = null;
            }
        } catch (IOException e) {
            LogService.logException("TRANSLATOR: Error writing or closing buffer.", e);
            throw new TranslationException(e);
        }
    }

    /**
     * The output stream block handler is always an end block handler.
     */
    @Override
    public boolean isEnd() {
        return true;
    }

    /**
     * This method extracts the block data from the buffer and writes it to the output stream.
     *
     * @param    dataBlock    The block of data to be written. This may be a StringBufferLight, a
     *                        String or an ExternalBinaryDataHarness.
     * @param    extendedRule A flag indicating that this data block was written via an extended rule 
     *                        (i.e. in an INSERT, MOVE, or COPY).

     * @return   The block of data that was written.
     */
    @Override
    public Object doBlockIO(Object dataBlock, boolean extendedRule) {

        try {
            //Get the buffer back out of the harness if this is really a buffer.
            if (dataBlock instanceof StringBufferLight) {

                StringBufferLight theBuffer = (StringBufferLight) dataBlock;

                // Need to wrap the data with delimiters and insert the block tag
                SWIFTBlockDataObject block = null;
                // While a loop repeat block is set, its tag and delimiters are used instead of
                // those of the block just handled.
                if (this.loopRepeatBlock != null) {
                    block = (SWIFTBlockDataObject) this.loopRepeatBlock;
                } else {
                    block = this.currentBlockDataObject;
                }

                // The tag and delimiters are added in place before line counting, validation and
                // writing. The written text and the character count therefore include them.
                addBlockTagAndDelimiters(block, theBuffer);

                if (theBuffer != null) {
                    // Record the line number.
                    // (We will be using this as a correlation id to track errors as they occur later in each construct)
                    
                    //First, determine if we should do this at all?
                    String outputLineNumFlag = this.translationEngine.getProperties().getProperty("report.output_line_numbers","NO");
                    // Line number tracking is off unless report.output_line_numbers is YES or
                    // TRUE, in any case. A missing property counts as NO.
                    boolean doOutputLineNumbers = "YES".equalsIgnoreCase(outputLineNumFlag) || "TRUE".equalsIgnoreCase(outputLineNumFlag);
                    
                    if(doOutputLineNumbers) {
                      
                      // Match the last CRLF which defines the end of the current line
                      String tmp = theBuffer.toString();
                      int index = tmp.lastIndexOf(SWIFTConstants.CRLF);
                      boolean done = false;
                      
                      // currentRecordLineNum is only updated when the buffer holds a CRLF.
                      // Otherwise the record is mapped to the line number kept from the previous
                      // record.
                      if (index != -1) {
                          //Store the line number who's value is about to be incremented
                          this.currentRecordLineNum = this.lineNumber + 1;
                      }
                      
                      // Each CRLF in the buffer counts as one output line. For example, with
                      // lineNumber at 4 and a buffer of ":20:ABC\r\n:21:XYZ\r\n", lineNumber ends
                      // at 6 and the record is filed under line 5. A buffer with no CRLF leaves
                      // lineNumber unchanged.
                      while(!done ) {
                          if (index != -1) {
                              lineNumber++;
                              tmp = tmp.substring(0, index);
                              index = tmp.lastIndexOf(SWIFTConstants.CRLF);
                          } else {
                              done = true;
                          }                
                      }
                      
                      // create a unqiue identifier for the record. All information that differentiates
                      // a record from each other in the output tree has to be part of the identifier
                      // all the differentiating information is available in the BlockDataObject
                      // and the ActiveBlockSequencer
                      StringBuffer recordIDString = new StringBuffer("RECORD:");
                      // The identifier has the form RECORD:<block name>--I[<current location
                      // indices>]. A later record with the same name and indices replaces the
                      // earlier line number in the map.
                      recordIDString.append(block.getName());
                      recordIDString.append("--I[");
                      recordIDString.append(this.translationEngine.getActiveBlockSequencer().getCurrentLocationIndices().toString());
                      recordIDString.append("]");
                      
                      this.recordLocationToLineNumberMap.put(recordIDString.toString(), String.valueOf(this.currentRecordLineNum));
                    }
                      
                    // Only data that did not come from an extended rule is checked, and only in
                    // validation mode.
                    if (fieldProcessor.getFieldHandler().validationMode) {

                        // Check to see if we should validate the output data or not.
                        if (extendedRule) {
                            // Data written by extended rules is not validated
                        } else {
                            
                            // Check for special fields first
                            short errorCode = swiftValidator.getComponentValidator().validateField(theBuffer.toString(), this.messageType);

                            // If an error has been detected, add a new entry to the report
                            if (errorCode != 900) {
                                // Any result other than 900 from validateField adds exactly one
                                // report entry.
                                ReportEntry entry =
                                    new ReportEntry(ReportSeverity.ERROR, true, errorCode);
                                translationEngine.getReport().addEntry(entry);
                            }
                        } // end if extendedRule
                    } // end if fieldProcessor.getFieldHandler().validationMode


                    // charactersProcessed counts characters, not encoded bytes, so the length
                    // limit applies to the text before encoding.
                    writer.write(theBuffer.getBuffer(), 0, theBuffer.length());
                    charactersProcessed += theBuffer.length();

                    // Check to see if we should validate the maximum message length.
                    if (!isMessageLengthExceeded && maximumMessageLength > 0) {

                        // isMessageLengthExceeded latches, so only the first write past the limit
                        // adds an M50 entry. For example, with a limit of 10000, the write that
                        // brings the total to 10001 reports once, and later writes add nothing.
                        // The flag is cleared by finishTranslation and by the first iteration of
                        // initialize.
                        if (charactersProcessed > maximumMessageLength) {

                            isMessageLengthExceeded = true;

                            TranslationReport report = translationEngine.getReport();

                            ReportEntry entry =
                                new ReportEntry(
                                        ReportSeverity.ERROR,
                                        true,
                                        SWIFTReportCodes.getTranslationErrorCode("M50"));
                            report.addEntry(entry);
                        }
                    }
                }
            }
            // Writing binary data
            else if (dataBlock instanceof ExternalBinaryDataHarness) {
                // Binary data replaces the stored harness. It is not counted toward
                // charactersProcessed or the line numbers, so it never triggers the length check.
                harness = (ExternalBinaryDataHarness) dataBlock;
                harness.writeBinData(outputStream, writer);
            }
            // Writing character data
            else if (dataBlock != null) {
                // Any data block that is not a StringBufferLight or an ExternalBinaryDataHarness
                // must be a String, or this cast throws ClassCastException. A null block writes
                // nothing and is returned as is.
                writer.write((String) dataBlock);
                charactersProcessed += ((String) dataBlock).length();

                if (!isMessageLengthExceeded && maximumMessageLength > 0) {

                    // Same once-per-message length check as for buffered blocks, applied to plain
                    // string data.
                    if (charactersProcessed > maximumMessageLength) {

                        isMessageLengthExceeded = true;

                        TranslationReport report = translationEngine.getReport();

                        ReportEntry entry =
                            new ReportEntry(
                                    ReportSeverity.ERROR,
                                    true,
                                    SWIFTReportCodes.getTranslationErrorCode("M50"));
                        report.addEntry(entry);
                    }
                }
            }

            return dataBlock;
        } catch (IOException e) {
            LogService.logException("TRANSLATOR: I/O exception.", e);
            throw new TranslationException(e);
        }
    }

    @Override
    public Object handleBlock(BlockDataObject blockDataObject, Object unused) {

        currentBlockDataObject = (SWIFTBlockDataObject) blockDataObject;

        // Determine the current field tag if blockdataobject is a $$$ block
        String fieldTag = null;

        // Indicates whether or not the original loop control must be restored
        // after handleBlock is executed.
        boolean needLoopControlReset = false;
        
        // Every block signature is expected to have a non-null id tag here.
        fieldTag = currentBlockDataObject.getBlockSignature().getIdTag();

        if (fieldTag.equals("$$$")) {
            SWIFTOutputFieldHandler swiftOutputFH = (SWIFTOutputFieldHandler) fieldProcessor.getFieldHandler();
            StorageSystem ss = swiftOutputFH.getStorage();
            // For a $$$ block, the tag actually written comes from the head of the storage
            // wildcard match list.
            fieldTag = ss.getWildcardMatchListHead(true);
            this.currentWildcardFieldTag = fieldTag;

            if (swiftValidator.getCodeWordValidator().isLoopRepeatFieldTag(fieldTag)) {
                // The wildcard block matched a loop repeat field tag: remember the tag and
                // temporarily set the loop control to 3; it is set back to 0 after matching.
                this.currentWildcardFieldTagLoopRepeat = fieldTag;
                // Loop control 3 also switches on executeGroupRulesIfEmptyBlockMatches below. It
                // must be set back to 0 on both the matched and the unmatched paths.
                currentBlockDataObject.setLoopControl((byte) 3);
                needLoopControlReset = true;
            }
        } else {
            this.currentWildcardFieldTag = null;
        }

        currentBlockDataObject.setKeyFieldMatched(false);
        currentBlockDataObject.setKeyFieldMatchPerformed(false);

        if (blockDataObject.getLoopControl() == 3) {
            this.executeGroupRulesIfEmptyBlockMatches = true;
        } else {
            this.executeGroupRulesIfEmptyBlockMatches = false;
        }
        
        // The shared buffer is passed down to be filled with the field data that the rest of this
        // method validates.
        Object matchedBlock = super.handleBlock(blockDataObject, buffer);

        // Once the loop repeat block has been cleared, its group name is dropped too so that no
        // stale name is reported.
        if (loopRepeatBlock==null && loopRepeatBlockSequenceName != null) {
            loopRepeatBlockSequenceName = null;
        }
        
        
        // If the match was successful, perform whatever validations
        // are necessary
        if (matchedBlock != null) {

            // If it's equal to 77E and the buffer doesn't already end in a CRLF, append a CRLF
            if (fieldTag.equals("77E") && !buffer.toString().endsWith(SWIFTConstants.CRLF)) {
                // A 77E field always ends in CRLF. The content read next includes it.
                buffer.append(SWIFTConstants.CRLF);
            }

            String content = buffer.toString();

            // Set the loop control back to what it originally was.
            if (needLoopControlReset) {
                // Loop control is restored before validation so that the block is validated with
                // its usual setting.
                currentBlockDataObject.setLoopControl((byte) 0);
            }

            if (fieldProcessor.getFieldHandler().validationMode) {
                // Check for the start of a sequence
                if (fieldTag.equals("16R")) {
                    // Note the sequence ID in which we're currently processing
                    // so that if we deal with generic fields or related fields,
                    // we know what loops we're in.
                    this.currentSequenceBlockID = content;
                    // Sequence IDs are nested: 16R pushes its content and 16S pops it. For
                    // example, 16R GENL, 16R LINK and 16S leave GENL as the current sequence.
                    this.sequenceBlockIDs.push(content);
                }

                // The generic-field check needs the full tagged form, for example ":20:ABC".
                String testField = ':' + fieldTag + ':' + content;
                
                boolean isGeneric = swiftValidator.getComponentValidator().isGenericField(testField);

                if (isGeneric) {
                    swiftValidator.isGenericCodeWordValid(
                        currentSequenceBlockID,
                        currentBlockDataObject,
                        content);
                }

                String sequenceName = swiftValidator.getCurrentSequenceName();

                String messageExtension = swiftValidator.getMessageTypeExtension(messageType);
                
                SWIFTCodeWordValidator codeWordValidator = swiftValidator.getCodeWordValidator();
                
                if (codeWordValidator.isRelatedField(
                        messageType,
                        messageExtension,
                        sequenceName,
                        fieldTag)) {

                    // This field is a related field, so add it to the related
                    // field manager.
                    String syntax =
                        codeWordValidator
                            .getFieldTagSyntax(
                                messageType,
                                messageExtension,
                                sequenceName,
                                fieldTag);

                    SWIFTComponentValidator cmpValidator =
                        swiftValidator.getComponentValidator();

                    // Manager needs to know the syntax
                    cmpValidator.getRelatedFieldManager().addRelatedFieldSyntax(
                        sequenceName,
                        fieldTag,
                        syntax);

                    // Manager needs to know the data
                    cmpValidator.getRelatedFieldManager().addRelatedFieldData(
                        sequenceName,
                        fieldTag,
                        content,
                        this.translationEngine.getActiveBlockSequencer().getGroupTraverser().getCurrentIteration());
                }

                // Strip the CRLF from the data if there is no end delimiter and the
                // data ends with a CRLF
                
                String contentToValidate = content;
                String endDelim = currentBlockDataObject.getEndDelimiter();

                // The trailing CRLF is stripped only when the block has no end delimiter. For
                // example, "ABC\r\n" is validated as "ABC".
                if ((endDelim == null || endDelim.length() == 0)
                        && content.endsWith("\r\n")) {
                    contentToValidate = content.substring(0, content.length() - 2);
                }

                // Finally, validate the data.
                swiftValidator.isDataValid(currentBlockDataObject, contentToValidate, false);

                // Check for the end of a sequence
                if (fieldTag.equals("16S")) {

                    // Remove this element from the sequenceBlock
                    if (!this.sequenceBlockIDs.empty()) {
                        // A 16S with no matching 16R leaves the current sequence ID null.
                        this.sequenceBlockIDs.pop();

                        // Now get the current top of the stack and set it as the
                        // active sequence block id
                        if (!this.sequenceBlockIDs.empty()) {
                            currentSequenceBlockID = this.sequenceBlockIDs.peek();
                        } else {
                            currentSequenceBlockID = null;
                        }
                    } else {
                        // The same holds when the stack is already empty.
                        currentSequenceBlockID = null;
                    }
                }
            }
        } else if (needLoopControlReset) {
            currentBlockDataObject.setLoopControl((byte) 0);
        }

        return matchedBlock;
    }

    /**
     * Registers the given block as the loop repeat block (unless its tag is a 15x field tag),
     * records the name of the current group and tells the block processor not to match any
     * other block but this one.
     * @param blockDataObject
     *  The block to be force matched.
     */
    @Override
    protected void setForceMatchCondition(
        GroupTraversal groupTraversal,
        BlockDataObject blockDataObject) {

        boolean       useLoopRepeat = true;

        if (blockDataObject!=null) {
            String tag = blockDataObject.getBlockSignature().getIdTag();
            // Tags 150 to 159 are not registered as loop repeat blocks. A tag such as 15A still
            // is, because only a digit in the third position is excluded.
            if (tag!=null && 
                tag.startsWith("15") && 
                tag.length()==3 && 
                Character.isDigit(tag.charAt(2))) {

                    useLoopRepeat = false;                
            }
        }

        if (useLoopRepeat) {
            this.loopRepeatBlock = blockDataObject;
        }
        
        GroupState        curState = groupTraversal.getCurrentState();
        GroupDataObject   curGroup = curState.getCurrentGroup();
        
        // The group name is recorded even when the block was not registered as the loop repeat
        // block.
        loopRepeatBlockSequenceName = curGroup.getName();


        // Tell the block processor not to match any other blocks but this one    
        if (blockDataObject.getBlockSignature().getIdTag().equals("$$$")) {
            // A $$$ block gets MATCH_SKIP; all other blocks get SKIP.
            translationEngine.getActiveBlockSequencer().getBlockProcessor().setForceMatchCondition(MatchCondition.MATCH_SKIP);
        } else {
            translationEngine.getActiveBlockSequencer().getBlockProcessor().setForceMatchCondition(MatchCondition.SKIP);
        }
    }

    protected void resetCurrentWildcardFieldTagLoopRepeat() {
        currentWildcardFieldTagLoopRepeat = null;
    }

    /**
     * Returns the field tag that matched the current wildcard ($$$) block, or the wildcard
     * loop repeat field tag if a loop repeat block is active.
     */
    public String getCurrentWildcardFieldTag() {
        // While a loop repeat block is active, its wildcard tag takes precedence over the last
        // plain wildcard match.
        if (this.loopRepeatBlock != null) {
            return currentWildcardFieldTagLoopRepeat;
        }
        return currentWildcardFieldTag;
    }

    /**
     * Returns the SWIFTComponentValidator object associated with this handler.
     * @return SWIFTComponentValidator
     *    The component validator associated with the SWIFTValidator in this handler.
     */
    public SWIFTComponentValidator getComponentValidator() {
        return swiftValidator.getComponentValidator();
    }

    /**
     * Returns whether or not the current wildcard field tag (that matched the block) is a loop
     * repeat field while a loop repeat block is active.
     * @return boolean
     */
    public boolean isWildcardFieldTagLoopRepeat() {
        return currentWildcardFieldTagLoopRepeat != null && loopRepeatBlock != null;
    }

    /**
     * Adds the block's start delimiter, block tag, and end delimiter to the buffer.
     * @param block
     *  The current block
     * @param buffer
     *  The buffer to get the data
     */
    private void addBlockTagAndDelimiters(
        SWIFTBlockDataObject block,
        StringBufferLight buffer) {

        StringBufferLight prependString = new StringBufferLight(6);

        // Add the start delimiter
        if (block.getStartDelimiter() != null) {
            prependString.append(block.getStartDelimiter());
        }
        String currentBlockTag = block.getBlockSignature().getIdTag();

        // Add the block tag
        if (currentBlockTag != null) {

            // A $$$ tag is replaced by the wildcard tag that matched. Without a match, the literal
            // $$$ is written.
            if ("$$$".equals(currentBlockTag)) {
                String tag = null;
                if (this.loopRepeatBlock != null) {
                    tag = this.currentWildcardFieldTagLoopRepeat;
                } else {
                    tag = this.currentWildcardFieldTag;
                }
                if (tag == null) {
                    prependString.append(currentBlockTag);
                } else {
                    prependString.append(tag);
                    currentBlockTag = tag;
                }
            } else {
                prependString.append(currentBlockTag);
            }

            // A colon is added only if the tag does not already end in one. For example, a start
            // delimiter ":" and tag "20" give ":20:".
            if (!currentBlockTag.endsWith(String.valueOf(':'))) {
                prependString.append(':');
            }
        }

        // The prefix is inserted before the field data that is already in the buffer.
        buffer.insert(0, prependString);

        // Add the end delimiter. If the block's end delimiter is null or is the empty
        // string, don't add anything.
        if (block.getEndDelimiter() != null) {
            // An empty end delimiter appends nothing.
            buffer.append(block.getEndDelimiter());
        }
    }
    
    /** Returns the output line number recorded for the given record location identifier,
        or null if none was recorded. */
    public String getLineNumberForRecordLocation(String recordLocation) {
        
        return (this.recordLocationToLineNumberMap.get(recordLocation));
    }
    
    public String getLoopRepeatBlockSequenceName() {
        return this.loopRepeatBlockSequenceName;
    }
    
    public void resetLoopRepeatBlock() {
      // Both fields are cleared together, so getCurrentWildcardFieldTag falls back to the plain
      // wildcard tag and isWildcardFieldTagLoopRepeat returns false.
      this.loopRepeatBlock = null;
      this.loopRepeatBlockSequenceName = null;
    }    

}
