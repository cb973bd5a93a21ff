package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.engine.ExternalBinaryDataHarness;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.translationobject.CHIPSSyntaxFactory;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.EDIBlockDataObject;
import com.obbenor.woodstock.translator.translationobject.EDIBlockSignature;
import com.obbenor.woodstock.translator.translationobject.EDIFieldDataObject;
import com.obbenor.woodstock.translator.translationobject.EDIFileFormat;
import com.obbenor.woodstock.translator.translationobject.EncodingInfo;
import com.obbenor.woodstock.translator.translationobject.FieldDataObject;
import com.obbenor.woodstock.translator.util.DataConverter;
import com.obbenor.woodstock.translator.util.Manager;
import com.obbenor.woodstock.translator.util.StringBufferLight;
import com.obbenor.woodstock.translator.util.VectorLight;

import java.util.Properties;

public final class EDIOutputFieldHandler extends OutputFieldHandler
{
  char[]    releasedChars;

  boolean   isElementDelimiterUsed;
  char      elementDelimiter;
  boolean   isRepeatingElementDelimiterUsed;
  char      repeatingElementDelimiter;
  boolean   isSubElementDelimiterUsed;
  char      subElementDelimiter;
  boolean   isReleaseCharacterUsed;
  char      releaseCharacter;
  boolean   isTagDelimiterUsed;
  char      tagDelimiter;
  boolean   isDecimalSeparatorUsed;
  char      decimalSeparator;


  boolean   fixedLengthFieldsNotDelimited = false;
  boolean   delimiterTerminatesCurrentElement = false;

  private EDIRequiredFieldChecker requiredChecker;

  /** Used in extractField to determine if field should be ignored and therefore not put in output.*/
  boolean   suppressZeroNumerics;

  /* The following flag contains the output file format's always-output-delimiters setting
   * and is used to determine whether to output delimiters for certain fields depending on the fields attributes
   */
  boolean outputTrailingElemDelimiters = false;

  String         encoding                 = null;

  /**
   * Helps handle setting up the external binary data containers
   */
  ExternalBinaryDataHarness harness = null;

  private boolean isCHIPSSyntax = false;

  private boolean speMode = false;
  public EDIOutputFieldHandler()
  {
    requiredChecker = new EDIRequiredFieldChecker();
  }

  public boolean initialize(int iteration)
  {
    super.initialize(iteration);
    Properties txprops = engine.getProperties();

    speMode = "true".equalsIgnoreCase(txprops.getProperty("SPE_DELIMITER_PROCESSING"));

    // get stream encoding
    encoding = txprops.getProperty("encodings.output.1");

    // get encoding from metadata
    if (encoding == null) {
      EncodingInfo encodingInfo = engine.getTranslationObject().getEncodingInfo();
      if (encodingInfo != null)
        encoding = encodingInfo.getOutputEncodingAt(1);
    }

    // after here only for first iteration
    if (iteration > 1) return true;

    EDIFileFormat fileFormat = (EDIFileFormat)
                       engine.getTranslationObject().getDataModel().getOutputFileFormat();
    outputTrailingElemDelimiters = fileFormat.alwaysOutputDelimiters();

    fixedLengthFieldsNotDelimited = fileFormat.areFixedLengthElementsNotDelimited();
    delimiterTerminatesCurrentElement = fileFormat.doesDelimiterTerminateCurrentElement();

    // Slots 0 to 5 hold the element, segment, sub-element, release, tag and repeating delimiters;
    // slot 6 is 0, so a NUL in the data is escaped too. Slots are filled even for delimiters
    // marked unused, so those characters are escaped as well. The decimal separator is not in this
    // array.
    releasedChars = new char[7];
    String useInputDelims;

    // check if use-input-delimiters property set to true
    if ((useInputDelims = txprops.getProperty("output.edi.useInputDelimiters")) != null
           && useInputDelims.compareToIgnoreCase("yes") == 0){

      // get input field handler
      FieldHandler inputHandler = engine.getInputFieldProcessor().getFieldHandler();

      // if it is EDIInputFieldHandler than retrieve the delimiters from input handler
      if (inputHandler instanceof EDIInputFieldHandler) {
        EDIInputFieldHandler ediInputHandler = (EDIInputFieldHandler)inputHandler;
        isElementDelimiterUsed = ediInputHandler.isElementDelimiterUsed;
        releasedChars[0] = elementDelimiter = ediInputHandler.elementDelimiter;
        releasedChars[1] = ediInputHandler.segmentDelimiter;
        isSubElementDelimiterUsed = ediInputHandler.isSubElementDelimiterUsed;
        releasedChars[2] = subElementDelimiter = ediInputHandler.subElementDelimiter;
        isReleaseCharacterUsed = ediInputHandler.isReleaseCharacterUsed;
        releasedChars[3] = releaseCharacter = ediInputHandler.releaseCharacter;
        isTagDelimiterUsed = ediInputHandler.isTagDelimiterUsed;
        releasedChars[4] = tagDelimiter = ediInputHandler.tagDelimiter;
        isRepeatingElementDelimiterUsed = ediInputHandler.isRepeatingElementDelimiterUsed;
        releasedChars[5] = repeatingElementDelimiter = ediInputHandler.repeatingElementDelimiter;
        releasedChars[6] = 0;
        isDecimalSeparatorUsed = ediInputHandler.isDecimalSeparatorUsed;
        decimalSeparator = ediInputHandler.decimalSeparator;
      }
    } else {

      // If the output.elementDelimiter property is set, use that
      String delim = txprops.getProperty("output.elementDelimiter");
      if (delim != null) {
        releasedChars[0] = elementDelimiter = DataConverter.getDelimiter(delim);
        isElementDelimiterUsed = true;
      } else {
        byte elementDelimiterByte = fileFormat.getElementDelimiter();
        releasedChars[0] = elementDelimiter = DataConverter.convertByteToChar(elementDelimiterByte, encoding, speMode);
        isElementDelimiterUsed = fileFormat.isElementDelimiterUsed();
      }

      // If the output.segmentDelimiter property is set, use that
      delim = txprops.getProperty("output.segmentDelimiter");
      if (delim != null) {
        releasedChars[1] = DataConverter.getDelimiter(delim);
      } else {
        byte segmentDelimiterByte = fileFormat.getSegmentDelimiter();
        releasedChars[1] = DataConverter.convertByteToChar(segmentDelimiterByte, encoding, speMode);
      }

      // If the output.subElementDelimiter property is set, use that
      delim = txprops.getProperty("output.subElementDelimiter");
      if (delim != null) {


        releasedChars[2] = subElementDelimiter = DataConverter.getDelimiter(delim);
        isSubElementDelimiterUsed = true;
      } else {
        byte subElementDelimiterByte = fileFormat.getSubElementDelimiter();
        releasedChars[2] = subElementDelimiter = DataConverter.convertByteToChar(subElementDelimiterByte, encoding, speMode);
        isSubElementDelimiterUsed = fileFormat.isSubElementDelimiterUsed();
      }

      // If the output.releaseCharacter property is set, use that
      delim = txprops.getProperty("output.releaseCharacter");
      if (delim != null) {
        releasedChars[3] = releaseCharacter = DataConverter.getDelimiter(delim);
        isReleaseCharacterUsed = true;
      } else {
        byte releaseCharacterByte = fileFormat.getReleaseCharacter();
        releasedChars[3] = releaseCharacter = DataConverter.convertByteToChar(releaseCharacterByte, encoding, speMode);
        isReleaseCharacterUsed = fileFormat.isReleaseCharacterUsed();
      }

      // If the output.tagDelimiter property is set, use that
      delim = txprops.getProperty("output.tagDelimiter");
      if (delim != null) {
        releasedChars[4] = tagDelimiter = DataConverter.getDelimiter(delim);
        isTagDelimiterUsed = true;
      } else {
        byte tagDelimiterByte = fileFormat.getTagDelimiter();
        releasedChars[4] = tagDelimiter = DataConverter.convertByteToChar(tagDelimiterByte, encoding, speMode);
        isTagDelimiterUsed = fileFormat.isTagDelimiterUsed();
        // Only when no output.tagDelimiter property is set, a format without its own tag delimiter
        // borrows the element delimiter and its used flag.
        if (!isTagDelimiterUsed) {
          releasedChars[4] = tagDelimiter = elementDelimiter;
          isTagDelimiterUsed = isElementDelimiterUsed;
        }
      }

      // If the output.repeatingElementDelimiter property is set, use that
      delim = txprops.getProperty("output.repeatingElementDelimiter");
      if (delim != null) {
        releasedChars[5] = repeatingElementDelimiter = DataConverter.getDelimiter(delim);
        isRepeatingElementDelimiterUsed = true;
      }
      else {
        releasedChars[5] = repeatingElementDelimiter = DataConverter.convertByteToChar(fileFormat.getRepeatingElementDelimiter(), encoding, speMode);
        isRepeatingElementDelimiterUsed = fileFormat.isRepeatingElementDelimiterUsed();
      }

      releasedChars[6] = 0;

      // If the output.decimalSeparator property is set, use that
      delim = txprops.getProperty("output.decimalSeparator");
      if (delim != null) {
        decimalSeparator = DataConverter.getDelimiter(delim);
        isDecimalSeparatorUsed = true;
      }
      else {
        decimalSeparator = DataConverter.convertByteToChar(fileFormat.getDecimalSeparator(), encoding, speMode);
        isDecimalSeparatorUsed = fileFormat.isDecimalSeparatorUsed();
      }
    }

    // Read from the global translator properties, not the translation's own properties.
    Properties tp = Manager.getProperties("translator");
    String flag = tp == null ? null : tp.getProperty("output.suppressZeroNumerics");
    if (flag != null && flag.equalsIgnoreCase("true"))
       suppressZeroNumerics = true;
    else
       suppressZeroNumerics = false;

    harness = engine.getExternalBinaryDataHarness();
    // In SPE mode the harness gets no delimiter; processFieldValues joins it to the tag instead.
    if (!speMode && harness != null) {
      harness.setDelimiter( tagDelimiter);
    }

    isCHIPSSyntax = engine.getOutputSyntaxFactory() instanceof CHIPSSyntaxFactory;

    return true;
  }

  /**
   * Process block output, generate delimiters
   *
   * @return  Object - A stringbufferlight
   */
  public Object processFieldValues(Object blockData)
  {

    super.processFieldValues(blockData );

    if (! convertStorageTypes())  return null;

    // check for binary
    String blockTag = ((EDIBlockSignature)currentBlock.getBlockSignature()).getTag();
    boolean ISA;

    // A binary block returns the harness instead of the buffer when setBinData returns 0;
    // otherwise it is reported and null is returned. The document name comes from temporary store
    // slot 1.
    if (((EDIBlockDataObject)currentBlock).isBinary()){
      String docName = (String)storage.getFieldInTemporaryStore(1);
      if (speMode) {
        // In SPE mode the tag delimiter is joined to the tag here, with a fixed fallback when none
        // is set; outside SPE mode the harness received it in initialize.
        char delim = tagDelimiter!=0?tagDelimiter:(char)42;
        if (docName != null && harness != null && harness.setBinData(docName, blockTag+delim) == 0)
          return harness;
      } else {
        if (docName != null && harness != null && harness.setBinData(docName, blockTag) == 0)
          return harness;
      }

      ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, false, (short) 150);
      entry.addInfo(ReportCodes.BlockCount,
                    new Integer(engine.getActiveBlockSequencer().getBlockProcessor().getBlockCount() + 1));
      entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
      entry.addInfo(ReportCodes.BlockSignature, blockTag);
      entry.addInfo(ReportCodes.FieldData, docName);
      engine.getReport().addEntry(entry);
      return null;
    }

    // get buffer and make sure it is empty
    StringBufferLight      buffer = (StringBufferLight) blockData;

    // The caller's buffer is reused, so earlier content must be cleared.
    buffer.setLength(0);
    /* If the ISA segment is not output then segment count is zero i.e tag length is zero */
    int tagLength = 0;
    if (blockTag != null)
      tagLength = blockTag.length();

    ISA = (blockTag != null) &&
          (0 == blockTag.compareTo("ISA"));
    // Place the tag at the beginning of the buffer, unless it is null
    if (blockTag != null && blockTag.length() > 0) {
      buffer.append(blockTag);
      if (isTagDelimiterUsed) {
        buffer.append(tagDelimiter);
        // The tag delimiter counts toward the tag length, so "ISA*" gives 4.
        tagLength++;
      }
    }

    // get fields list
    DataObject []        fields = new DataObject[currentBlock.getChildCount()];
    fields = currentBlock.getChildren();

    boolean   useSuppressionCharacter      = engine.getTranslationObject().getDataModel().
    getOutputFileFormat().getUseSuppressionCharacter();
    String    suppressionCharacter         = "" + engine.getTranslationObject().getDataModel().
           getOutputFileFormat().getSuppressionCharacter();
    boolean lastFieldWithDataAlwaysOutputDelimFlag = false;

    // get field number
    int fieldNumber = storage.getTemporaryStoreSize();

    // loop through the field list
    Index   curIndex = null;
    Index   prevIndex = null;
    int     prev = 0;
    String  prevFieldValue = null;

    for (int i = 0; i < fieldNumber; i++) {
      boolean dataWasAdded = false;
      EDIFieldDataObject fieldDO = (EDIFieldDataObject)fields[i];
      boolean tryTreatAsRepeat = false;
      // EDI, each field may have some sub elements
      if(fieldDO.getMaxUsage() > 1) {

          VectorLight fieldValues = (VectorLight)storage.getFieldInTemporaryStore(i);
          int numRepetitions = fieldValues.size();
          //ignore the first element
          for (int currentRepetition = 1;  currentRepetition < numRepetitions; currentRepetition++) {
              Object fieldObject = storage.getFieldInTemporaryStore(i, currentRepetition);

              if (fieldObject != null)     {

                  if(fieldObject.toString().length() > 0) {
                    dataWasAdded = true;
                  }

                  appendNextFieldToBuffer(fieldObject, buffer, fieldDO, ISA);
              }

              // if this field is the composite field, and this is not the first sub element
              // among those sub elements belong to the composite field, then add group
              // delimiter
              int savedIndex = i;
              int currentCompositeID = fieldDO.getCompositeID();
              if (currentCompositeID != -1) {
                // A composite cannot be written when element and sub-element delimiters are equal,
                // so the block is reported and dropped.
                if (elementDelimiter == subElementDelimiter) {
                  //Report and return null
                  ReportEntry re = new ReportEntry(ReportSeverity.ERROR,
                     true, (short) 117);
                  re.addInfo(ReportCodes.BlockName, currentBlock.getName());
                  re.addInfo(ReportCodes.FieldName, fieldDO.getName());
                  engine.getReport().addEntry(re);
                  return null;
                } else if (isCHIPSSyntax && !fieldDO.isFixedLength()) {
                  buffer.append(elementDelimiter);
                } else if (isSubElementDelimiterUsed) {
                  buffer.append(subElementDelimiter);
                }
              }

              // if this is not the last field
              if (++i < fieldNumber) {
                fieldDO = (EDIFieldDataObject)fields[i];

                // walk the remaining sub elements of the same composite
                while (fieldDO.getCompositeID() == currentCompositeID && currentCompositeID != -1) {
                  fieldObject = storage.getFieldInTemporaryStore(i, currentRepetition);

                  if (fieldObject != null )    {

                      // When the current location index is at least 2, the same field at the
                      // previous index in the main store is compared, and an equal value is
                      // written as the suppression character. Index 3 compares with 2; index 1 is
                      // never compared.
                      if (useSuppressionCharacter) {
                        curIndex = engine.getActiveBlockSequencer().getCurrentLocationIndices();
                        prev = curIndex.getElement(curIndex.getDepth()) - 1;

                        if (prev > 0) {
                         prevIndex = curIndex.clone();
                         prevIndex.setElement(prevIndex.getDepth(), prev);

                         Object prevFieldObject = storage.getFieldInMainStore(fieldDO.getStorageGroupId(),
                                                                     prevIndex, fieldDO.getStorageFieldId());
                         prevFieldValue = (prevFieldObject != null) ? prevFieldObject.toString() : null;

                         if (prevFieldValue != null && prevFieldValue.equals(fieldObject.toString())){
                          fieldObject = suppressionCharacter;
                        }
                      }
                     }

                    if(fieldObject.toString().length() > 0) {
                       dataWasAdded = true;
                    }

                    appendNextFieldToBuffer(fieldObject, buffer, fieldDO, ISA);
                  }

                  // if the next field is a sub field, then append the element delimiter,
                  // while if the delimiter is not specified, then just ignore it.
                  if (isCHIPSSyntax && !fieldDO.isFixedLength()) {
                    buffer.append(elementDelimiter);
                  } else if (isSubElementDelimiterUsed) {
                    buffer.append(subElementDelimiter);

                  }

                  if ( ++i < fieldNumber) {
                    fieldDO = (EDIFieldDataObject)fields[i];
                  }
                  else {
                    break;
                  }
                }
              }
              if (currentCompositeID != -1) {
                // Backup within the buffer and get rid of unwanted subDelims if this is not an ISA
                if (isSubElementDelimiterUsed && !ISA) {
                  removeRedundantDelimiters(buffer, subElementDelimiter);
                }
              }
              // With repetitions left, rewind to the composite's first field for the next one.
              // After the last, step back to the composite's last field so the outer loop's
              // increment lands on the field after it, and fieldDO stays on that last field for
              // the delimiter checks below.
              if (currentRepetition != (fieldValues.size() - 1)) {
                i = savedIndex;
                fieldDO = (EDIFieldDataObject)fields[i];
              }
              else {
                i--;
                fieldDO = (EDIFieldDataObject)fields[i];
              }
              // add repeat separator if the separator is used
              if (isRepeatingElementDelimiterUsed) {
                // Appended after every repetition, including the last; the trailing one is
                // stripped below except in an ISA.
                buffer.append(repeatingElementDelimiter);
              }
          }
          // Backup within the buffer and get rid of unwanted repeatingDelims if this is not an ISA
          if (isRepeatingElementDelimiterUsed && !ISA) {
            removeRedundantDelimiters(buffer, repeatingElementDelimiter);
          }
      }
      // EDI, each field has only 1 element
      else {
          Object fieldObject = storage.getFieldInTemporaryStore(i);

          if (fieldObject != null ) {
            // Same previous-occurrence suppression as for composite parts.
            if (useSuppressionCharacter) {
              curIndex = engine.getActiveBlockSequencer().getCurrentLocationIndices();
              prev = curIndex.getElement(curIndex.getDepth()) - 1;

              if (prev > 0) {
               prevIndex = curIndex.clone();
               prevIndex.setElement(prevIndex.getDepth(), prev);

               Object prevFieldObject = storage.getFieldInMainStore(fieldDO.getStorageGroupId(),
                                                           prevIndex, fieldDO.getStorageFieldId());
               prevFieldValue = (prevFieldObject != null) ? prevFieldObject.toString() : null;

               if (prevFieldValue != null && prevFieldValue.equals(fieldObject.toString())){
                fieldObject = suppressionCharacter;
              }
            }
          }


        if (fieldObject.toString().length() > 0) {
           dataWasAdded = true;

        }

        appendNextFieldToBuffer(fieldObject, buffer, fieldDO, ISA);
      }
       // Set only for single-use fields, so repeating fields never take the treat-as-repeat path.
       tryTreatAsRepeat = true;
    }
      // Treat-as-repeat fields end with the repeating delimiter instead of an element delimiter;
      // when none is in use, nothing follows the field.
      if (tryTreatAsRepeat && fieldDO.getTreatAsRepeat()) {
        // only output the repeat separator if there is one
        if (isRepeatingElementDelimiterUsed) {
          // Backup within the buffer and get rid of unwanted subDelims if this is not an ISA
          if (isSubElementDelimiterUsed && !ISA) {
            removeRedundantDelimiters(buffer, subElementDelimiter);
          }
          buffer.append(repeatingElementDelimiter);
        }
      }
      // Otherwise, if this is not the last field and the next field belongs to the same element
      else if (i != currentBlock.getChildCount() - 1
               && fieldDO.getElementNumber() == ((EDIFieldDataObject)fields[i + 1]).getElementNumber()) {
        // this is the first subelement field of the composite field
        // add subdelimeter
        if (isSubElementDelimiterUsed) {
          buffer.append(subElementDelimiter);
        }
      }
      // add element separator
      else if (isElementDelimiterUsed) {
        // Backup within the buffer and get rid of unwanted subDelims if this is not an ISA
        if (isSubElementDelimiterUsed && !ISA) {
          // if ElementDelimiter == SubElementDelimiter (true for CHIPS), skip processing it
          if (elementDelimiter != subElementDelimiter) {
            removeRedundantDelimiters(buffer, subElementDelimiter);
          }
        }
        // use this property to determine if each field that is specified as
        // fixed length actually requires a delimiter
        if (!fixedLengthFieldsNotDelimited || !fieldDO.isFixedLength()) {
            boolean appendElementDelimiter = true;
            int maxFieldLen = fieldDO.getFieldLimits().getMaxLen();
            // For CHIPS tags "820" and "076", element 1 with max length 180 or element 2 with max
            // length 8994 gets no following element delimiter.
            if (isCHIPSSyntax && (((fieldDO.getElementNumber() == 1) && (maxFieldLen == 180)) ||
                ((fieldDO.getElementNumber() == 2) && (maxFieldLen == 8994)
                ))) {
              String tag = ((EDIBlockSignature)currentBlock.getBlockSignature()).getTag();
              if ("820".equals(tag) || "076".equals(tag)) {
                appendElementDelimiter = false;
              }
            }
            if (appendElementDelimiter) {
                buffer.append(elementDelimiter);
            }
        }
      }
      // Keeps the always-output flag of the last field that added non-empty text; it decides below
      // whether a trailing element delimiter survives.
      if(dataWasAdded) {
          lastFieldWithDataAlwaysOutputDelimFlag = fieldDO.getAlwaysOutputDelimiter();
      }
    }

    if (isRepeatingElementDelimiterUsed && !ISA) {
      removeRedundantDelimiters(buffer, repeatingElementDelimiter);
    }

    if (isElementDelimiterUsed) {
      if (delimiterTerminatesCurrentElement) {
        // Passing true keeps one trailing element delimiter, so even the last element is
        // terminated.
        removeRedundantDelimiters(buffer, elementDelimiter, true);
      } else {
        removeRedundantDelimiters(buffer, elementDelimiter,
            lastFieldWithDataAlwaysOutputDelimFlag);
      }
    }

    // A segment is returned even if it holds only its tag when the most recent extractField call
    // suppressed a zero numeric.
    if (wasCurrentFieldSuppressed)
      return buffer;

    // A buffer holding only the tag and tag delimiter counts as empty and yields null.
    return (buffer.length() > tagLength) ? buffer : null;
  }



  private void appendNextFieldToBuffer(Object fieldObject, StringBufferLight buffer,
      EDIFieldDataObject fieldEDO, boolean isISA)
  {


    // Add the stringvalue (including any delimiters) to the buffer
    int currentBufferLength = buffer.length();
    // fieldObject must be a String or the cast throws.
    String fieldValue = (String)fieldObject;
    buffer.append(fieldValue);

    // Scan added blocks of data for control/escape chars and
    // add escape characters as needed.
    boolean isISA_I15 = isISA && fieldEDO.getElementNumber() == 15;
    // Every added character found in releasedChars gets the release character inserted before it;
    // j++ skips the original so it isn't checked twice. ISA element 15 is never escaped. With
    // release '?' and delimiter '+', "A+B" becomes "A?+B".
    for (int j = currentBufferLength; j < buffer.length(); j++) {
      char currentChar = buffer.charAt(j);

      if (isReleaseCharacterUsed && !isISA_I15) {
        for (int k = 0; k < releasedChars.length; k++) {
          if (currentChar == releasedChars[k]) {
            buffer.insert(j, releaseCharacter);
            j++;
            break;
          }
        }
      }
      // check decimal separator character '.'
      if (isDecimalSeparatorUsed && buffer.charAt(j) == '.' && fieldEDO.getFieldLimits().getDataType() == 100) {
                buffer.setCharAt(j, decimalSeparator);
      }
    }
  }

  /**
   * remove redundant delimiters
   * 
   * @param buffer
   * @param delimiter
   */
  private void removeRedundantDelimiters(StringBufferLight buffer, char delimiter)
  {
      removeRedundantDelimiters(buffer, delimiter, false);
  }

  /**
   * remove redundant delimiters
   * 
   * @param buffer
   * @param delimiter
   */
  private void removeRedundantDelimiters(StringBufferLight buffer, char delimiter,
      boolean lastFieldWithDataAlwaysOutputDelimFlag) {
     if (buffer == null || buffer.length() == 0) {
          return;
      }

      int endIndex = buffer.length() - 1;

      /*
       * if endIndex is -1 return, because otherwise the call to setLength
       * would throw an exception saying length cannot be negative
       */

      if (endIndex == -1)
          return;

      int lastDelimIndex = -1;

      char currentChar = buffer.charAt(endIndex);

      // Strips trailing copies of the delimiter, never touching index 0. A release character just
      // before a delimiter ends the scan: an odd run of release characters escapes the delimiter,
      // so it stays; an even run only escapes itself, so the delimiter goes. With release '?' and
      // delimiter '+', "AB?+" is kept as is and "AB??+" becomes "AB??".
      while (endIndex > 0 && (currentChar == delimiter)) {

          lastDelimIndex = endIndex;
          endIndex--;
          currentChar = buffer.charAt(endIndex);

          /**
           * If the second to last character is the release character,
           * then we need to find out if it's an escaped character.
           * 
           * For example, even number of Release chars followed by a
           * Delimiter will remove the Delimiter, i.e. "JohnDoe\\," ==
           * "JohnDoe,". However, odd number of Release chars followed
           * by a Delimiter will NOT remove the Delimiter, i.e.
           * "JohnDoe\," == "JohnDoe," and "JohnDoe\\\," ==
           * "JohnDoe\"+","
           */

          if (isReleaseCharacterUsed && (currentChar == releaseCharacter)) {
              int releaseCount = 1;
              // determine number of Release characters
              while ((endIndex - releaseCount) > 0
                      && (buffer.charAt(endIndex - releaseCount) == releaseCharacter))
                  releaseCount++;

              if ((releaseCount % 2) == 1) {
                  // odd number of Release characters
                  endIndex = lastDelimIndex;
              } else {
                  // even number of Release characters
                  endIndex = lastDelimIndex - 1;
              }
              break;
          }

          currentChar = buffer.charAt(endIndex);
      }

      // Puts back one stripped element delimiter when trailing delimiters are wanted, but only if
      // at least two had trailed or delimiters terminate elements. With '*', "NM1*A***" becomes
      // "NM1*A*", while "NM1*A*" becomes "NM1*A" unless delimiterTerminatesCurrentElement is set.
      if ((delimiter == elementDelimiter) && ((endIndex + 1) < buffer.length())
              && ((outputTrailingElemDelimiters) || lastFieldWithDataAlwaysOutputDelimFlag ) && (buffer.charAt(endIndex) != elementDelimiter)
              && (buffer.charAt(endIndex + 1) == elementDelimiter) 
              // A trailing element delimiter implies the existence of a next element.
              && ((endIndex + 2) < buffer.length() || delimiterTerminatesCurrentElement)) {
          endIndex = endIndex + 1;
      }
      buffer.setLength(endIndex + 1);
  }
  
  /*
   * Used during repetition validation to determine if the specified field is specified as required (from the tables)
   * or if the field has data specified for it. This is used to determine if the group should be considered to be optional or not.
   */
  public boolean isFieldRequired(int field, int repeat) {
    return requiredChecker.isFieldRequired(currentBlock, storage, field, repeat);
  }

   public void addInfoEntries(com.obbenor.woodstock.translator.report.ReportEntry entry,
                             FieldDataObject fieldDataObject,
                             String field,
                             int repeat)
  {

    // The repeat is always reported as 1.
    super.addInfoEntries(entry, fieldDataObject, field, 1);
    int num = ((EDIFieldDataObject)fieldDataObject).getElementNumber();
    // Element and sub-element numbers are reported 1-based; -1 passes through unchanged.
    entry.addInfo((short) 105, new Integer((num==-1 ? num: (num+1))));

    num = ((EDIFieldDataObject)fieldDataObject).getSubElementNumber();
    entry.addInfo((short) 106, new Integer((num==-1 ? num: (num+1))));
  }

  public Object extractField(int fieldNum, DataObject dataObject)
  {
    // Reset on every call, so the flag reflects only the most recent field.
    wasCurrentFieldSuppressed = false;

    Object extractedObject = super.extractField(fieldNum, dataObject);
    if (extractedObject == null)
      return null;

    if (suppressZeroNumerics && dataObject instanceof EDIFieldDataObject) {

      EDIFieldDataObject ediFieldDataObject = (EDIFieldDataObject)dataObject;

      if (ediFieldDataObject.getFieldLimits().isNumeric() &&
          (ediFieldDataObject.isElementMandatory() == false)) {

          // A non-mandatory numeric field whose text is all zeros, once the decimal separator is
          // counted as zero, is dropped. With separator ',' "0,00" is dropped but "0.00" is kept,
          // since only the configured separator is replaced. Empty text is never dropped.
          boolean suppressThisField = false;
            String fieldString = extractedObject.toString();

            // not checking the data type here so just assuming that decimals
            // has a '.'
            if (isDecimalSeparatorUsed) {
              fieldString = fieldString.replace(decimalSeparator, '0');
            } else {
              fieldString = fieldString.replace('.', '0');
            }

             if (fieldString.length() > 0) {
                 suppressThisField = true;
             }

            for (int i = 0; i < fieldString.length(); i++) {
              if (fieldString.charAt(i) != '0') {
                suppressThisField = false;
                break;
              }
            }

            if (suppressThisField) {
              // this field is either all zeros or all decimal separator (which is the same as zero numeric)
              extractedObject = null;
              wasCurrentFieldSuppressed = true;
            }
            return extractedObject;
      }
    }

    return extractedObject;
  }
}
