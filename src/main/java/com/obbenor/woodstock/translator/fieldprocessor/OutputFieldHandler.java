/*
 * Prepares and converts the output side of a translation, one block at a time. initialize reads
 * translator properties once to set up optional output validation and the engine's signed-decimal
 * default. extractField pulls each field's value from main storage at the output block sequencer's
 * current position and tracks the repetitions of repeating fields and composites in the fields
 * reset by setCurrentBlock. processFieldValues runs the block's rules and, when validating, its
 * required-field and conditional checks. convertStorageTypes rewrites every temporary-store value
 * into its output form, validates and reports each value, and tells the caller whether the block
 * holds any non-blank data.
 */
package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.EDIBlockSignature;
import com.obbenor.woodstock.translator.translationobject.FieldDataObject;
import com.obbenor.woodstock.translator.translationobject.FieldLimits;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.Manager;
import com.obbenor.woodstock.translator.util.SmartDate;
import com.obbenor.woodstock.translator.util.Validator;
import com.obbenor.woodstock.translator.util.VectorLight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class OutputFieldHandler extends FieldHandler {

    /**
     * When true, convertStorageTypes counts a blank non-repeating value as data instead of
     * skipping it; initialize clears it.
     */
    protected boolean wasCurrentFieldSuppressed;

    // Used for getting correct count of ASC fields when extracting for
    // DEL repeated composite
    private int extractRepeatId;
    /**
     * Largest instance count found for the item held in extractRepeatId, which is a composite id
     * or a field index, with -1 meaning none. A repetition is marked finished once the current
     * instance index reaches this limit; both fields are reset by setCurrentBlock.
     */
    private int extractRepeatLimit;

    @Override
    public boolean initialize(int iteration) {
        // Only the first iteration does any setup; later calls return true at once, so properties
        // and the validator are read a single time.
        if (iteration > 1)
            return true;

        // Loaded here even when validation is off, because the signed-decimal lookup below needs
        // it.
        Properties props = Manager.getProperties("translator");

        // With validation off no Validator is created, so every later use of validator is guarded
        // by validationMode.
        validationMode = engine.getValidateOutput();
        if (validationMode) {
            validator = new Validator();
            validator.initialize(engine.getTranslationObject());

            props = Manager.getProperties("translator");

            if (props != null) {
                // Read translator.properties for allowBlankMandatoryStringFields
                // property
                String strAllowBlankMandatoryStringFields =
                    props.getProperty("allowBlankMandatoryStringFields");
                // Only "NO" or "false" in any case turns blank mandatory strings off at the global
                // level; any other value leaves the Validator's default.
                if ("NO".equalsIgnoreCase(strAllowBlankMandatoryStringFields)
                    || "false".equalsIgnoreCase(strAllowBlankMandatoryStringFields)) {
                    validator.setAllowBlankMandatoryStringFields(false);
                }

                // The template-specific key, built from the template description, can override the
                // global one either way. For example, a global "false" with a template value "yes"
                // ends as true; a template value that is neither YES/true nor NO/false changes
                // nothing.
                strAllowBlankMandatoryStringFields =
                    props.getProperty(engine.getTranslationObject().getTemplateHeader().getDescription()
                                      + ".output.allowBlankMandatoryStringFields");

                if (strAllowBlankMandatoryStringFields != null) {
                    if ("NO".equalsIgnoreCase(strAllowBlankMandatoryStringFields)
                        || "false".equalsIgnoreCase(strAllowBlankMandatoryStringFields)) {
                        validator.setAllowBlankMandatoryStringFields(false);
                    } else if ("YES".equalsIgnoreCase(strAllowBlankMandatoryStringFields)
                               || "true".equalsIgnoreCase(strAllowBlankMandatoryStringFields)) {
                        validator.setAllowBlankMandatoryStringFields(true);
                    }
                }

                // Read translator.properties for
                // allowBlankMandatoryStringFields.blockTagsFilter property
                // information
                if (!validator.allowBlankMandatoryStringFields()
                    && null == Validator.getBlankMandatoryStringFieldFilter()) {
                    // Built only when blanks are disallowed and no filter exists yet; the filter
                    // lives in a static on Validator, so the first handler to get here builds it
                    // for all the others.
                    String blockTagsFilter = props.getProperty("allowBlankMandatoryStringFields.blockTagsFilter");

                    if (blockTagsFilter != null && blockTagsFilter.trim().length() > 0) {
                        // The \Q,\E quoting makes the split on a literal comma; "ISA, GS" gives
                        // "ISA" and " GS", which are trimmed below.
                        String[] blockTags = blockTagsFilter.split("\\Q,\\E");

                        Map<String, List<String>> filter = new HashMap<String, List<String>>(blockTags.length);
                        // The map is registered before it is filled; the puts below go into that
                        // same map object.
                        Validator.setBlankMandatoryStringFieldFilter(filter);

                        String[] fields = null;
                        String fieldNameFilter = null;
                        String blockTag = null;
                        List<String> fieldNames = null;

                        for (int index = 0; index < blockTags.length; index++) {
                            blockTag = blockTags[index].trim();
                            fieldNameFilter =
                                props.getProperty("allowBlankMandatoryStringFields.blockTagsFilter."
                                                  + blockTag);

                            // A property such as blockTagsFilter.N1 = "N102, N104" maps N1 to the
                            // list [N102, N104]; a missing or blank list maps the tag to null.
                            if (fieldNameFilter != null && fieldNameFilter.trim().length() > 0) {
                                fields = fieldNameFilter.split("\\Q,\\E");

                                fieldNames = new ArrayList<String>(fields.length);
                                filter.put(blockTag, fieldNames);

                                for (int findex = 0; findex < fields.length; findex++) {
                                    fieldNames.add(fields[findex].trim());
                                }
                            } else {
                                filter.put(blockTag, null);
                            }
                        }
                    }
                }
            }
        }

        wasCurrentFieldSuppressed = false;

        // Read the generate signed decimal property for the current template
        // type, falling back to the general property.
        boolean generateSignedDecimal = false;
        // The template-specific key is tried first, then the general
        // "output.generatesigneddecimal"; only "true" in any case enables it, and missing
        // properties leave it false.
        String propname =
            engine.getTranslationObject().getTemplateHeader().getDescription()
                + ".output.generatesigneddecimal";
        String generateSignedDecimalProp =
            props == null ? null : props.getProperty(propname);
        if (generateSignedDecimalProp == null && props != null) {
            generateSignedDecimalProp =
                props.getProperty("output.generatesigneddecimal");
        }
        if ((generateSignedDecimalProp != null)
            && generateSignedDecimalProp.equalsIgnoreCase("true")) {
            generateSignedDecimal = true;
        }
        // Sets the engine-wide default only; convertFieldValueInStorage can override it per field
        // through the field limits.
        engine.setGenerateSignedDecimal(generateSignedDecimal);

        return true;
    }

    public void reset() {
    }

    @Override
    public void setCurrentBlock(BlockDataObject currentBlock) {
        super.setCurrentBlock(currentBlock);
        // A new block starts with no tracked repeating item, so the first repeating field or
        // composite extracted recomputes its limit.
        isCompositeFinished = false;
        isRepeatingFieldFinished = false;
        extractRepeatId = -1;
        extractRepeatLimit = 0;
    }

    /**
     * Extracts the current value of a field from main storage, keeping track
     * of the repetitions of repeating fields and composites.
     *
     * @param fieldNum The field to work with, an index into the block array.
     * @param dataObject The corresponding data object.
     * @return The field value from main storage, or null if the field is not
     * mapped to storage.
     */
    @Override
    public Object extractField(int fieldNum, DataObject dataObject) {

        Index index;
        int groupId;
        int fieldId;

        // Gives the instance position the output sequencer is at; its depth chooses the level at
        // which group instances are counted.
        index = engine.getOutputBlockSequencer().getCurrentLocationIndices();

        FieldDataObject fieldDO = (FieldDataObject) dataObject;
        groupId = fieldDO.getStorageGroupId();
        fieldId = fieldDO.getStorageFieldId();

        // A group or field id of -1 means the field has no storage mapping; it then returns null
        // and is marked finished, so no repetition is attempted.
        if (groupId != -1 && fieldId != -1) {

            // If this is a composite above field level, we'll need
            // to know what level of nesting (depth) we are currently at.

            int depth = index.getDepth() - 1;

            // Keep track if this field is a repeating field, and if so the number
            // of repetitions for the field or composite.  Needed later
            if (fieldDO.getMaxUsage() > 1) {
                // For a repeating composite, the limit is computed only when a new composite id is
                // met. The scan walks the block's children from fieldNum while they share that id
                // and takes the largest instance count among their mapped groups; sub-elements
                // with counts 2 and 3 give a limit of 3.
                int compositeId = fieldDO.getCompositeID();
                if (compositeId != -1) {
                    if (extractRepeatId != fieldDO.getCompositeID()) {
                        extractRepeatId = fieldDO.getCompositeID();
                        extractRepeatLimit = 0;
                        isRepeatingFieldFinished = false;

                        DataObject[] fields = currentBlock.getChildren();
                        for (int i = fieldNum; i < fields.length; i++) {
                            FieldDataObject subElem =
                                (FieldDataObject) fields[i];
                            // The sub-elements of a composite must be contiguous in the block; the
                            // scan stops at the first child with another composite id.
                            if (subElem.getCompositeID() != extractRepeatId) {
                                break;
                            }
                            int subElemGroupId = subElem.getStorageGroupId();
                            if (subElemGroupId != -1) {
                                int count =
                                    storage.countGroupInstances(subElemGroupId,
                                                                depth, index);
                                if (count > extractRepeatLimit) {
                                    extractRepeatLimit = count;
                                }
                            }
                        }
                    }
                } else if (extractRepeatId != fieldNum) {

                    // A plain repeating field is tracked by its position in the block, and its
                    // limit is the instance count of its own group.
                    extractRepeatId = fieldNum;
                    isRepeatingFieldFinished = false;

                    // Use the countGroupInstances function in OutputStorage to
                    // determine the number of field repetitions.
                    extractRepeatLimit =
                        storage.countGroupInstances(groupId,
                                                    depth, index);
                }
            }

            // Extract the current field [or composite].
            Object field = storage.getFieldInMainStore(groupId, index, fieldId);

            // The instance number sits one level below depth in the index; with a limit of 3, the
            // field is finished when that element reaches 3 or more.
            if (fieldDO.getMaxUsage() > 1) {
                // see if we found the last repetition of the field
                // the actual count next instance of group is the (depth + 1) element
                if (index.getElement(depth + 1) >= extractRepeatLimit) {
                    isRepeatingFieldFinished = true;
                }
            }

            return field;
        } else {
            isRepeatingFieldFinished = true;
            return null;
        }
    }

    @Override
    public Object processFieldValues(Object blockData) {

        // A block without children skips rules and validation and returns blockData unchanged.
        if (currentBlock.getChildCount() > 0) {
            executeRules();
            // Required and conditional checks run only when validating and only if temporary
            // storage holds data, so an empty block is not reported as missing fields.
            if (validationMode && dataInTemporaryStorage()) {
                checkRequiredFields();

                if (currentBlock.getContainsConditionalRelationship()) {
                    checkConditionalRelationships();
                }
            }
        }
        return blockData;
    }

    @Override
    public boolean convertStorageTypes() {

        boolean haveData = false;
        boolean isPackedDecimal = false;

        // Storage slot i is paired with child i, so the temporary store is expected to follow the
        // block's field order.
        int numFields = storage.getTemporaryStoreSize();
        FieldDataObject field;
        Object fieldObject;
        Object singleFieldObject;
        DataObject[] fields = currentBlock.getChildren();
        VectorLight fieldValues;
        String currentField = null;
        byte[] currentFieldBytes = null;

        // Only the positional subclass can switch on packed-decimal handling; every other handler
        // uses the string emptiness test.
        if (this instanceof PositionalOutputFieldHandler) {
            isPackedDecimal = ((PositionalOutputFieldHandler) this).bPackedDecimal;
        }

        for (int i = 0; i < numFields; i++) {
            field = (FieldDataObject) fields[i];
            fieldObject = storage.getFieldInTemporaryStore(i);

            // Determine if we need to do any sort of data validation.  If
            // we should, we will go ahead and do it here.

            if (fieldObject instanceof VectorLight) {
                fieldValues = (VectorLight) fieldObject;

                // Repetition values start at index 1; the element at index 0 is neither converted
                // nor tested here.
                for (int j = 1; j < fieldValues.size(); j++) {
                    singleFieldObject = fieldValues.elementAt(j);
                    convertFieldValueInStorage(singleFieldObject, field, i, j);

                    // Check whether at least one of the field's values is not blank
                    if (haveData == false) {
                        // The converted value is read back after conversion; byte arrays are
                        // decoded with the default charset only to test for emptiness. Once
                        // haveData is true, the tests stop but conversion continues for every
                        // field.
                        Object storedValue = storage.getFieldInTemporaryStore(i, j);
                        currentField = storedValue instanceof byte[]
                            ? new String((byte[]) storedValue) : (String) storedValue;
                        if ((currentField == null || currentField.length() <= 0)) {
                            continue;
                        } else {
                            haveData = true;
                        }
                    }
                }
            } else {
                convertFieldValueInStorage(fieldObject, field, i, -1);

                // Check whether at least one of the field's values is not blank
                if (haveData == false) {
                    if (!isPackedDecimal) {
                        Object storedValue = storage.getFieldInTemporaryStore(i);
                        currentField = storedValue instanceof byte[]
                            ? new String((byte[]) storedValue) : (String) storedValue;
                        // A blank value still counts as data when the current field was marked
                        // suppressed.
                        if ((currentField == null || currentField.length() <= 0) && (!wasCurrentFieldSuppressed)) {
                            continue;
                        } else {
                            haveData = true;
                        }
                    } else {
                        // In packed mode the emptiness test uses bytes: a String result goes
                        // through getBytes and a byte[] result is used as is. A ClassCastException
                        // is only logged, not rethrown.
                        if (fieldObject instanceof String) {
                            if (field.getFieldLimits().getDataType() == 'p') {
                                try {
                                    if (storage
                                            .getFieldInTemporaryStore(i) instanceof String) {
                                        currentField =
                                            (String) storage
                                                .getFieldInTemporaryStore(i);
                                        if (currentField != null
                                            && currentField.length() > 0) {
                                            currentFieldBytes =
                                                currentField.getBytes();
                                        }
                                    } else {
                                        currentFieldBytes =
                                            (byte[]) storage
                                                .getFieldInTemporaryStore(i);
                                    }
                                } catch (ClassCastException cce) {
                                    LogService.logError("Translator - OutputFieldHandler handled ClassCastException for packed decimal processing.");
                                }
                            } else {
                                currentField =
                                    (String) storage.getFieldInTemporaryStore(i);
                                if (currentField != null
                                    && currentField.length() > 0) {
                                    currentFieldBytes = currentField.getBytes();
                                }
                            }
                        } else {
                            try {
                                if (storage
                                        .getFieldInTemporaryStore(i) instanceof String) {
                                    currentField =
                                        (String) storage
                                            .getFieldInTemporaryStore(i);
                                    if (currentField != null
                                        && currentField.length() > 0) {
                                        currentFieldBytes =
                                            currentField.getBytes();
                                    }
                                } else {
                                    currentFieldBytes =
                                        (byte[]) storage
                                            .getFieldInTemporaryStore(i);
                                }
                            } catch (ClassCastException cce) {
                                LogService.logError("Translator - OutputFieldHandler handled ClassCastException for packed decimal processing.");
                            }
                        }

                        // As in the string path, empty bytes are skipped unless the field was
                        // suppressed.
                        if ((currentFieldBytes == null
                             || currentFieldBytes.length <= 0)
                            && (!wasCurrentFieldSuppressed)) {
                            continue;
                        } else {
                            haveData = true;
                        }
                    }
                }
            }
        }

        return haveData;
    }

    /**
     * Converts one value to its output form, writes it back to the same temporary-store slot
     * (iteration -1 means the non-repeating slot), validates it when validation is on, and reports
     * any failure.
     */
    private void convertFieldValueInStorage(Object fieldObject,
                                            FieldDataObject fieldDataObject, int fieldID,
                                            int iteration) {

        // Null values are neither converted, stored nor reported.
        if (fieldObject == null) {
            return;
        }

        FieldLimits limits = fieldDataObject.getFieldLimits();
        String field = null;
        byte[] fieldBytes = null;

        // Unless the field's own setting is to be ignored, it decides whether
        // signed numeric fields are generated; otherwise the property value is used
        boolean generateSignedDecimal = engine.generateSignedDecimal();
        // A field setting of 1 defers to the engine default, 2 forces signed output, and any other
        // value forces it off; engine true with field setting 0 gives false.
        if (limits.allowGenerateSignedDecimal() != 1) {
            generateSignedDecimal = (limits.allowGenerateSignedDecimal() == 2);
        }

        // Packed decimal ('p') fields become bytes; every other type becomes a String.
        if (limits.getDataType() != 'p') {

            String inputAgencyID = engine.getTranslationObject().getTemplateHeader().getInputAgency();
            String inputAgencyDesc = engine.getTranslationObject().getTemplateHeader().getInputAgencyDesc();

            // Input whose agency is "S" with description "SWIFT-MX" uses the converter overload
            // that takes an extra false argument.
            if ("S".equals(inputAgencyID) && "SWIFT-MX".equals(inputAgencyDesc)) {
                field = converter.convertFieldValueInStorage(fieldObject, fieldDataObject, generateSignedDecimal, false);
            } else {
                field = converter.convertFieldValueInStorage(fieldObject, fieldDataObject, generateSignedDecimal);
            }            

            // Pad the X12 ISA/IEA control numbers with leading zeroes up to the minimum length
            if (engine.getTranslationObject().getTemplateHeader().getOutputFileType() == 0) {
                String outputAgencyID = engine.getTranslationObject().getTemplateHeader().getOutputAgency();
                if (outputAgencyID.equals("X")) {
                    String blockTag = ((EDIBlockSignature) currentBlock.getBlockSignature()).getTag();
                    if ((((blockTag.equals("ISA")) && (fieldID == 12)) ||
                         ((blockTag.equals("IEA")) && (fieldID == 1)))) {
                        String padZeroes = "";
                        // Only applies to output file type 0 with output agency "X": ISA field 12
                        // and IEA field 1. With minimum length 9, "123" becomes "000000123"; a
                        // value already at the minimum is unchanged.
                        for (int i = field.length(); i < fieldDataObject.getFieldLimits().getMinLen(); i++) {
                            padZeroes = padZeroes + "0";
                        }
                        field = padZeroes + field;
                    }
                }
            }

            // The converted value replaces the original in temporary storage, so later reads in
            // convertStorageTypes see the output form.
            if (iteration == -1) {
                storage.setFieldInTemporaryStore(fieldDataObject.getFieldId(),
                                                 field);
            } else {
                storage.setFieldInTemporaryStore(fieldDataObject.getFieldId(),
                                                 iteration, field);
            }
        } else {
            fieldBytes =
                    converter.convertFieldValueInStorageBytes(fieldObject, fieldDataObject.getFieldLimits());
            if (iteration == -1) {
                storage.setFieldInTemporaryStore(fieldDataObject.getFieldId(),
                                                 fieldBytes);
            } else {
                storage.setFieldInTemporaryStore(fieldDataObject.getFieldId(),
                                                 iteration, fieldBytes);
            }
        }

        // Without validation the only error raised is a conversion that produced neither text nor
        // bytes.
        int valid = Validator.FIELD_OK;
        if (validationMode) {

            switch (limits.getDataType()) {
            // Dates are validated from the original object, converted to a SmartDate and then
            // formatted with the field's picture; a failed conversion or formatting is reported as
            // an invalid date.
            case 'D': {
                SmartDate smartDate = null;

                // Convert to SmartDate.

                fieldObject =
                        converter.convertObjectToStorageType(fieldObject,
                                                             (byte) 68, limits);
                if (fieldObject != null) {
                    smartDate = (SmartDate) fieldObject;
                    field =
                            smartDate.getDateString(limits.getPicture(), converter);
                }

                if (field == null) {
                    valid = Validator.FIELD_DATE_INVALID;
                } else {
                    valid =
                            validator.validateDate(smartDate, limits, converter);
                }
                break;
            }
            case 'd':
                // For 'd' and 'l', a null converted text is a conversion error rather than a range
                // failure.
                if (field != null) {
                    valid = validator.validateSmartReal(field, limits);
                } else {
                    valid = Validator.FIELD_DATA_CONVERSION_ERROR;
                }
                break;

            case 'l':
                if (field != null) {
                    valid = validator.validateLong(field, limits);
                } else {
                    valid = Validator.FIELD_DATA_CONVERSION_ERROR;
                }
                break;

            case 's':

                // A null string is left as FIELD_OK; otherwise the check is told whether this
                // field, at this repetition, is required.
                if (field != null) {
                    valid =
                            validator.validateString(currentBlock.getBlockSignature().getIdTag(),
                                                     fieldDataObject.getName(), field, limits,
                                                     isFieldRequired(fieldID, iteration));
                }
                break;
            // Packed decimal handling
            case 'p': {
                // Counts digits in the original value's text without the decimal point and minus
                // sign, dropping the fraction when the field has no decimal places. "-123.45" with
                // 2 decimals counts 7 - 1 - 1 = 5 digits; with maxLen 3 the packed limit is 3 * 2
                // - 1 = 5, so it passes.
                if (fieldBytes == null) {
                    valid = Validator.FIELD_DATA_CONVERSION_ERROR;
                } else {
                    String str = fieldObject.toString();
                    int nTempLength = str.length();

                    int index = str.indexOf('.');
                    if (index >= 0) {
                        if (limits.getDecimalPos() == 0) {
                            str = str.substring(0, index);
                            nTempLength = str.length();
                        } else {
                            nTempLength = nTempLength - 1;
                        }
                    }

                    if (fieldObject.toString().charAt(0) == '-') {
                        nTempLength = nTempLength - 1;
                    }
                    int packedMaxSize = (limits.getMaxLen() * 2) - 1;
                    if (nTempLength < limits.getMinLen()) {
                        valid = Validator.FIELD_NOT_MIN_LENGTH;

                    } else if (nTempLength > packedMaxSize) {
                        valid = Validator.FIELD_EXCEEDS_MAX_LENGTH;
                    }

                }
                break;
            }
            }
        } else {
            if ((field == null) && (fieldBytes == null))
            {
                valid = Validator.FIELD_DATA_CONVERSION_ERROR;
            }
        }

        // Called for every value; createReport adds nothing when the result is FIELD_OK.
        createReport(valid, fieldDataObject, field);
    }

    protected void createReport(int valid, FieldDataObject fieldDataObject,
                                String field) {

        // Each failure code maps to one report code at ERROR severity; any code not listed falls
        // through to IncorrectDataFormat.
        if (valid != Validator.FIELD_OK) {
            TranslationReport report = engine.getReport();
            ReportEntry entry = null;
            if (valid == Validator.FIELD_DATE_INVALID) {
                entry =
                        new ReportEntry(ReportSeverity.ERROR, false,
                                        ReportCodes.InvalidDate);
            } else if (valid == Validator.FIELD_DATA_CONVERSION_ERROR) {
                entry =
                        new ReportEntry(ReportSeverity.ERROR, false,
                                        ReportCodes.DataConversionError);
            } else if (valid == Validator.FIELD_EXCEEDS_MAX_LENGTH) {
                entry =
                        new ReportEntry(ReportSeverity.ERROR, false,
                                        ReportCodes.DataExceedsMaxLength);
            } else if (valid == Validator.FIELD_NOT_MIN_LENGTH) {
                entry =
                        new ReportEntry(ReportSeverity.ERROR, false,
                                        ReportCodes.DataNotMinLength);
            } else if (valid == Validator.FIELD_DATA_WHITESPACE_ONLY) // NCPC validation
            {
                // A whitespace-only value is reported as missing mandatory data, not as a format
                // error.
                entry =
                        new ReportEntry(ReportSeverity.ERROR, false,
                                        ReportCodes.MandatoryDataMissing);
            } else {
                entry =
                        new ReportEntry(ReportSeverity.ERROR, false,
                                        ReportCodes.IncorrectDataFormat);
            }
            addInfoEntries(entry, fieldDataObject, field,
                           1);

            report.addEntry(entry);
        }
    }
}
