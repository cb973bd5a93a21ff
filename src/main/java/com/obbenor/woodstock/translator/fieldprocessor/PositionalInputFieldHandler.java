package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.FieldLimits;
import com.obbenor.woodstock.translator.translationobject.PositionalFieldDataObject;
import com.obbenor.woodstock.translator.translationobject.TemplateHeader;
import com.obbenor.woodstock.translator.util.DataConverter;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.Manager;
import com.obbenor.woodstock.translator.util.StringBufferLight;

import java.io.UnsupportedEncodingException;

/**
 * @see InputFieldHandler
 */
public final class PositionalInputFieldHandler extends InputFieldHandler
{
    // For byte-based positioning
    boolean useBytePositions = false;
    /**
     * Input charset for byte positions. Null means the platform default is used both to encode the
     * block and to decode fields. setInputEncoding replaces the marked UTF-16 names with unmarked
     * ones before they are stored here.
     */
    String encoding = null;
    /**
     * Bytes of the current block, rebuilt by setCurrentBlockData only while useBytePositions is
     * on. Null after an encoding failure makes extractField return null for every field of that
     * block.
     */
    byte[] blockDataBytes = null;
    boolean bPackedDecimal = false;
    private boolean recDecimalCharUsed = false;
    /**
     * Only applied when recDecimalCharUsed is true. The default 0x2E is the ASCII period, so
     * replacing it changes nothing until setDecimalChar supplies another byte.
     */
    private byte recDecimalChar = 0x2E;

    /**
     * Sets the object holding the string for the current block (line)
     */
    @Override
    public void setCurrentBlockData(Object blockData)
    {
        // The superclass stores the block first. The byte copy below is derived from the same
        // object, so both views describe the same line.
        super.setCurrentBlockData(blockData);

        // Byte positions count encoded bytes, not chars. For example, with UTF-8 a two-byte "é"
        // before a field moves its byte start one past its char start, so the line must be
        // re-encoded.
        if (useBytePositions) {
            // Convert the block data to a byte array
            try {
                // toString lets any block object be encoded here, not only StringBufferLight.
                String tmpString = blockData.toString();
                if (encoding != null)
                    blockDataBytes = tmpString.getBytes(encoding);
                else
                    blockDataBytes = tmpString.getBytes();
            // Catch errors converting block to bytes...
            } catch (UnsupportedEncodingException uee) {
                LogService.logException("TRANSLATION", "TRANSLATION_FIELDPROCESSOR", "ERR_PositionalInputFieldHandler_exception1", uee);
                // Clearing the bytes marks the line as invalid, so extractField returns null
                // instead of reading the previous line's bytes.
                blockDataBytes = null;
            }
        }
    }

    /**
     * Method for creating string data from the block data
     * 
     * @param fieldNum
     *            the field number
     * @param fieldDO
     *            the field data object
     * 
     * @return String with field data
     */
    @Override
    public Object extractField(int fieldNum, DataObject fieldDO)
    { 
        // An empty or absent field is returned as null, never as "" (see the check at the end).
        String fieldData = null;
        PositionalFieldDataObject field = (PositionalFieldDataObject) fieldDO;
        FieldLimits limits = field.getFieldLimits();
        int fieldStartPos = field.getFieldStartPosition();

        // Handle when line isn't valid
        if (useBytePositions && blockDataBytes == null) {
            // An unencodable line yields no fields rather than stale or partial data.
            return null;
        }

        // If not Packed Decimal get the trimmed field data for non-packed decimal files
        if (!isPackedDecimal())
        {
            // Text path, by chars or by byte positions. The template's pad char and justify are kept only when useDefaults
            // returns false.
            char padChar = field.getPadChar();
            byte justify = field.getJustify();

            // Ignore the template's pad char and justify unless useDefaults() says otherwise
            if (useDefaults(justify))
            {
                // Default to trimming pad chars on both sides
                justify = 2;

                // Non-string fields default to a space pad char
                if (limits.getDataType() != 115)
                {
                    padChar = ' ';
                }
            }

            // Get the raw string data (unprocessed by encoding)
            if (useBytePositions) {
                fieldData = getTrimmedFieldUseBytePositions(blockDataBytes, padChar, justify, fieldStartPos, 
                                                            field.getFieldLength(), field);
            } else {
                // Cast to StringBufferLight
                StringBufferLight stringBlockData = (StringBufferLight)(this.currentBlockData);
                // Trimming is clipped to the line length, so a field running past the end of a
                // short line yields only the chars present. A start at or past the end yields
                // null.
                fieldData = getTrimmedField(stringBlockData, padChar, justify, fieldStartPos, 
                                            field.getFieldLength(), stringBlockData.length());
            }

            // Validate the current field data to ensure it is valid based on the template definition
            validate(field, limits, fieldData);
        }

        // Process the fields as packed decimal
        else
        {
            // Cast current block to a byte array
            byte[] byteBlockData = (byte[])(this.currentBlockData);

            // Initialize field handler
            byte[] fieldDataBytes = null;
            // Read once. Both the trimming choice and the packed conversion below branch on it.
            byte dataType = limits.getDataType();

            // Get data based on the template's system flag
            if ((this.engine.getTranslationObject().getTemplateHeader().getSystemFlags() & TemplateHeader.POS_NO_FIXED_TRIM) != 0)
            {
                // If the field is packed decimal, don't convert to string
                if (dataType == 112)
                {
                    // Initialize field handler
                    fieldDataBytes = getTrimmedFieldBytes(byteBlockData, field.getPadChar(), field.getJustify(), 
                                                          fieldStartPos, field.getFieldLength(), byteBlockData.length);
                }

                // Otherwise, treat as text
                else
                {
                    // The pad char and justify are applied prior
                    // to any character-set conversion
                    fieldData = getTrimmedFieldUseBytePositions(byteBlockData, field.getPadChar(), field.getJustify(), 
                                                                fieldStartPos, field.getFieldLength(), field);
                }
            }

            // System flag not set
            else
            {
                // With the system flag clear, the template's justify is ignored and both sides are
                // always trimmed. Only the pad char depends on the data type.
                char padChar = ' ';

                // Non-string fields use a space pad char...
                if (limits.getDataType() != 115)
                {
                    padChar = ' ';
                }

                // ...string fields use the template's pad char
                else
                {
                    padChar = field.getPadChar();
                }

                // If the field is packed decimal, don't convert to string
                if (dataType == 112)
                {
                    // Trim null bytes
                    padChar = '\0';

                    // Initialize field handler
                    fieldDataBytes = getTrimmedFieldBytes(byteBlockData, padChar, (byte) 2, 
                                                          fieldStartPos, field.getFieldLength(), byteBlockData.length);
                }

                // Otherwise, treat as text
                else
                {
                    // The pad char is trimmed on both sides prior
                    // to any character-set conversion
                    fieldData = getTrimmedFieldUseBytePositions(
                        byteBlockData, padChar, (byte) 2, 
                        fieldStartPos, field.getFieldLength(), field);
                }
            }

            // If the field is packed decimal, convert the bytes
            if (dataType == 112)
            {
                // Process as Packed Decimal
                fieldData = DataConverter.convertPackedDecimalToString(fieldDataBytes, field.getFieldLength(), limits.getDecimalPos());

                // Handle Failure to process Packed Decimal
                if (fieldData == null)
                {
                    // A null from the converter means the bytes were not valid packed decimal. The
                    // failure is reported, and fieldData stays null, so the field comes back as
                    // null.
                    TranslationReport report = engine.getReport();
                    ReportEntry entry = null;
                    entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.DataConversionError);
                    addInfoEntries(entry, field, null, 1);
                    report.addEntry(entry);
                }
            }
        }

        // Empty results collapse to null. For example, a field of five spaces trimmed on both
        // sides gives "" and is returned as null.
        if (fieldData != null && fieldData.length() > 0)
        {
            // The replacement runs after trimming and only on non-empty data. For example, with
            // ',' configured, "12,50" becomes "12.50".
            if (this.recDecimalCharUsed)
                if (fieldData.indexOf(this.recDecimalChar) != -1)
                    fieldData = fieldData.replace((char)this.recDecimalChar, '.');
        }
        else
        {
            fieldData = null;
        }

        return(fieldData);
    }

    /**
     * Determine whether to use the default pad char and justify instead of
     * the template's... called within extractField()
     */
    private boolean useDefaults(byte justify)
    {
        // Flag bit 0 set: the template's justify is honored only when it is 0, 1 or 2, and any
        // other value falls back to the defaults. Flag bit 0 clear: defaults always apply.
        boolean result = false;
        // Look at the system flags in the template header
        if ((this.engine.getTranslationObject().getTemplateHeader().getSystemFlags() & TemplateHeader.POS_NO_FIXED_TRIM) != 0)
        {
            // Use the defaults only if the justify is not a known value
            if (justify != 0 &&
                justify != 1 &&
                justify != 2)
                result = true;
        }
        else
        {
            // Flag not set: ignore whatever
            // was specified for justify and pad char
            result = true;
        }
        return result;
    }

    /**
     * Validate data... called within extractField()
     */
    private void validate(PositionalFieldDataObject field, FieldLimits limits, String fieldData)
    {
        // Validate for min length
        if (limits.isNumeric() && validateNumericMinLength)
        {
            // Only numeric fields are checked, and only when validateNumericMinLength is on.
            // Length is measured after trimming, so pad chars do not count, and a null field
            // counts as 0.
            int len = 0;
            if (fieldData != null)
            {
                len = fieldData.length();
            }
            if (len < limits.getMinLen())
            {
                ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, 
                        false, ReportCodes.DataNotMinLength);

                // Log error for current field
                TranslationReport report = engine.getReport();

                addInfoEntries(entry, field, fieldData, 1);

                report.addEntry(entry);
            }
        }
    }

    /**
     * Utility function to create substrings from the data.
     * Used internally.
     */
    private String getTrimmedField(StringBufferLight buffer, char padChar, byte justify, 
                                   int startPos, int fieldLength, int recordLength)
    {
        // A field starting at or past the end of the line is absent (null), not empty.
        if (startPos >= buffer.length())
            return null;

        int startIndex = startPos;
        // Default end before trimming. Unknown justify values keep this full, unclipped width, so
        // they rely on the field fitting inside the line.
        int endIndex = startPos + fieldLength;

        switch (justify) {
            // Justify 0 trims trailing pad chars only, scanning back from the last char inside
            // both the field and the line. Example: line "ABCxy  ", start 3, length 4 gives end 6;
            // the scan stops at 4, so endIndex is 5 and the result is "xy".
            case 0: {
                int end = startPos + fieldLength - 1;
                if (end > recordLength-1) end = recordLength-1;
                int i;
                for (i = end; i >= startPos; i--) {
                    if (buffer.charAt(i) != padChar) break;
                }
                // If every char is pad, i ends at startPos-1, so endIndex equals startPos and the
                // result is "".
                endIndex = i+1;
                break;
            }

            // Justify 1 trims leading pad chars only. Here end is an exclusive bound clipped to
            // the record length.
            case 1: {
                int end = startPos + fieldLength;
                if (end > recordLength) end = recordLength;
                int i;
                for (i = startPos; i < end; i++) {
                    if (buffer.charAt(i) != padChar) break;
                }
                startIndex = i;
                endIndex = end;
                break;
            }

            // Justify 2 trims trailing pad chars first. The leading scan runs only if something
            // non-pad remains, so an all-pad field gives "" instead of crossed indices.
            case 2: {
                int end = startPos + fieldLength - 1;
                if (end > recordLength-1) end = recordLength-1;
                int i;
                for (i = end; i >= startPos; i--) {
                    if (buffer.charAt(i) != padChar) break;
                }
                endIndex = i+1;
                if (endIndex > startPos) {
                    end = startPos + fieldLength;
                    if (end > recordLength) end = recordLength;
                    for (i = startPos; i < end; i++) {
                        if (buffer.charAt(i) != padChar) break;
                    }
                    startIndex = i;
                }
                else {
                    startIndex = startPos;
                }
                break;
            }

            default: {
                // Use the full positions of the buffer
                break;
            }
        }

        return buffer.substring(startIndex, endIndex);
    }

    /**
     * Utility function to create substrings from the data.
     * Used internally.
     */
    private byte[] getTrimmedFieldBytes(byte[] buffer, char padChar, byte justify, 
                                    int startPos, int fieldLength, int recordLength)
    {
        // Same trimming rules as getTrimmedField, but on raw bytes. The pad char is compared
        // through a (byte) cast, so only its low 8 bits count; '\0' matches zero bytes in packed
        // fields. The null returned for a start past the buffer reaches the packed converter.
        if (startPos >= buffer.length)
            return null;

        // Substring indices
        int startIndex = 0;

        startIndex = startPos;
        int endIndex = startPos + fieldLength;
        // Trim pad chars per the specified justify
        switch (justify)
        {
            case 0: {
                int end = startPos + fieldLength - 1;
                if (end > recordLength-1) end = recordLength-1;
                int i;
                for (i = end; i >= startPos; i--) {
                    if (buffer[i] != (byte)padChar) break;
                }
                endIndex = i+1;
                break;
            }

            case 1: {
                int end = startPos + fieldLength;
                if (end > recordLength) end = recordLength;
                int i;
                for (i = startPos; i < end; i++) {
                    if (buffer[i] != (byte)padChar) break;
                }
                startIndex = i;
                endIndex = end;
                break;
            }

            case 2: {
                int end = startPos + fieldLength - 1;
                if (end > recordLength-1) end = recordLength-1;
                int i;
                for (i = end; i >= startPos; i--) {
                    if (buffer[i] != (byte)padChar) break;
                }
                endIndex = i+1;
                if (endIndex > startPos) {
                    end = startPos + fieldLength;
                    if (end > recordLength) end = recordLength;
                    for (i = startPos; i < end; i++) {
                        if (buffer[i] != (byte)padChar) break;
                    }
                    startIndex = i;
                }
                else {
                    startIndex = startPos;
                }
                break;
            }

            default: {
                break;
            }
        }

        // Copy byte buffer
        int subStart = startIndex;
        int subEnd = endIndex;
        // The copy length is endIndex - startIndex. An all-pad field with justify 0 or 2 gives a
        // zero-length array.
        byte[] subBuffer = new byte[subEnd - subStart];
        int j = 0;
        for (int i = subStart; i < subEnd; i++, j++)
            subBuffer[j] = buffer[i];

        return subBuffer;
    }

    // Utility function to convert byte array to String
    // Used internally.
    private String convertBytesToString(byte[] buffer, int fieldLength)
    {
        String strBuffer = "";
        try {
            if (encoding != null) {
                strBuffer = new String(buffer, encoding);
            }
            else {
                strBuffer = new String(buffer);
            }
        }
        catch (UnsupportedEncodingException uee) {
            LogService.logException("TRANSLATION", "TRANSLATION_FIELDPROCESSOR", "ERR_PositionalInputFieldHandler_exception2", uee);
        }
        return strBuffer;
    }

    // Utility function used by extractField() to create a substring from the data.
    // The field bytes are converted into a Java String using the input
    // encoding before the pad chars are trimmed, so that multi-byte
    // characters are not split by the trimming.
    private String getTrimmedFieldUseBytePositions(byte[] buffer, char padChar, byte justify, 
                                    int startPos, int fieldLength, PositionalFieldDataObject field)
    {
        // A start at or past the end of the bytes means the field is absent.
        if (startPos >= buffer.length)
            return null;

        // Convert the field bytes to a string
        String fieldString = null;
        try {
            // Clip the width to the bytes remaining so the String constructor stays in range. For
            // example, with 10 bytes, start 6 and length 8, only 4 bytes are decoded.
            if (fieldLength > buffer.length - startPos)
                fieldLength = buffer.length - startPos;

            if (encoding != null) {
                fieldString = new String(buffer, startPos, fieldLength, encoding);

                // Check for the Unicode replacement character
                if (fieldString.indexOf('\uFFFD') != -1) {
                    // U+FFFD can also be a real character in the input. Re-encoding and comparing
                    // byte by byte reports only when decoding actually changed the data.
                    byte[] convertBack = fieldString.getBytes(encoding);
                    boolean foundDifference = convertBack.length != fieldLength;
                    for (int i = 0; !foundDifference && i < fieldLength; i++) {
                        if (convertBack[i] != buffer[startPos + i]) {
                            foundDifference = true;
                            break;
                        }
                    }

                    // Report only if difference in input values is found
                    if (foundDifference) {
                        ReportEntry entry = null;
                        // Special support to process Unicode conversion issues
                        // as warnings rather than errors, based on setting
                        // in translator.properties
                        String handlingUnicodeErrors =
                              Manager.getProperties("translator") == null ? null :
                              Manager.getProperties("translator").
                                          getProperty(
                "ProcessUnicodeConversionErrorsAsWarnings");
                        // Read on every lossy field. Only "true" (in any case) lowers the report
                        // level; a missing or other value keeps the stricter level.
                        if (handlingUnicodeErrors != null && 
                            handlingUnicodeErrors.equalsIgnoreCase("true"))
                            entry = new ReportEntry(ReportSeverity.WARNING,
                                                    false,
                                                    ReportCodes.DataConversionError);
                        else
                            entry = new ReportEntry(ReportSeverity.ERROR,
                                                    false,
                                                    ReportCodes.DataConversionError);
                        TranslationReport report = engine.getReport();
                        addInfoEntries(entry, field, null, 1);
                        report.addEntry(entry);
                    }
                } // U+FFFD test

            } // encoding != null
            else
                fieldString = new String(buffer, startPos, fieldLength);
      } catch(UnsupportedEncodingException uee) {
            LogService.logException("TRANSLATION", "TRANSLATION_FIELDPROCESSOR", "ERR_PositionalInputFieldHandler_exception3", uee);
            // After logging, an unsupported encoding yields null for this field only.
            return null;
        }

        // From here on, positions index the decoded fieldString, not the byte buffer, so the scans
        // start at 0 and trim chars rather than bytes.
        startPos = 0;

        // Substring start and end point
        int startIndex = 0;
        // Unknown justify values return the whole decoded field untrimmed.
        int endIndex = fieldString.length();

        // Chars per justification
        switch (justify) {
            case 0: {
                int end = fieldString.length() - 1;
                int i;
                for (i = end; i >= startPos; i--) {
                    if (fieldString.charAt(i) != padChar) break;
                }
                endIndex = i+1;
                break;
            }

            case 1: {
                int end = fieldString.length();
                int i;
                for (i = startPos; i < end; i++) {
                    if (fieldString.charAt(i) != padChar) break;
                }
                startIndex = i;
                break;
            }

            case 2: {
                int end = fieldString.length() - 1;
                int i;
                for (i = end; i >= startPos; i--) {
                    if (fieldString.charAt(i) != padChar) break;
                }
                endIndex = i+1;
                if (endIndex > startPos) {
                    end = fieldString.length();
                    for (i = startPos; i < end; i++) {
                        if (fieldString.charAt(i) != padChar) break;
                    }
                    startIndex = i;
                }
                else {
                    // All-pad field: endIndex is 0, so both bounds are 0 and the result is "".
                    startIndex = 0;
                }
                break;
            }

            default: {
                // Use full field positions specified
                break;
            }
        }

        // Return substring based on justification
        return fieldString.substring(startIndex, endIndex);
    }

    /**
     * Method to check if a field is a required field in the input
     * 
     * @param field
     *            The field number
     * @param repeat
     *            The number of times the field is repeated
     * @return True : Field is a required field False: Field is not a required
     *         field
     */
    @Override
    public boolean isFieldRequired(int field, int repeat)
    {
        // Return whether this field is set to mandatory in the template
        return ((PositionalFieldDataObject) this.currentBlock.getChild(field)).isMandatory();
    }

    /**
     * setCurrentBlockData builds blockDataBytes only while this is on, so set it before blocks are
     * supplied.
     */
    public void setUseBytePositions(boolean useBytePositions) {
        this.useBytePositions = useBytePositions;
    }
    public void setInputEncoding(String enc) {
        this.encoding = enc;
        // Java's "UTF-16" and "UnicodeBig" encoders write a two-byte byte-order mark. Re-encoding
        // a line with them would shift every byte position by two. Only these exact,
        // case-sensitive names are remapped.
        if (this.encoding != null) {
            // Use the unmarked variants of the UTF-16 encodings
            if (this.encoding.equals("UnicodeBig") || this.encoding.equals("UTF-16"))
            {
                this.encoding = "UnicodeBigUnmarked";
            }
            else if (this.encoding.equals("UnicodeLittle"))
            {
                this.encoding = "UnicodeLittleUnmarked";
            }
        }
    }
    public void setDecimalCharUsed(boolean value) {
        this.recDecimalCharUsed = value;
    }
    public void setDecimalChar(byte value) {
        this.recDecimalChar = value;
    }
}
