package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.blockprocessor.SQLBlockHandler;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.FieldDataObject;
import com.obbenor.woodstock.translator.translationobject.SQLBlockSignature;
import com.obbenor.woodstock.translator.translationobject.SQLFieldDataObject;
import com.obbenor.woodstock.translator.translationobject.SQLFileFormat;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.SQLWriter;
import com.obbenor.woodstock.translator.util.SmartDate;
import com.obbenor.woodstock.translator.util.SmartReal;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Reads field values from the JDBC result sets held by the SQLBlockHandler. Blocks whose signature
 * type is 2 are written out through an SQLWriter.
 */
public final class SQLInputFieldHandler extends InputFieldHandler
{
    /** Writes the SQL statements for the block output */
    SQLWriter writer;

    @Override
    public boolean initialize(int iteration)
    {
        super.initialize(iteration);

        // Create the writer on the first iteration
        // or when it has been released
        if (iteration == 1 || this.writer == null)
        {
            // Missing schema properties are passed as null. The writer is built on the first
            // iteration or after finishTranslation released it; otherwise the existing writer is
            // reused.
            this.writer = new SQLWriter(this.engine,
                engine.getProperties().getProperty("FromSchema", null),
                engine.getProperties().getProperty("ToSchema", null)
            );
        }

        return true;
    }

    @Override
    public void finishTranslation()
    {
        // Nothing to do if there is no writer
        if (this.writer == null)
        {
            return;
        }

        // Batched statements are flushed before close so queued inserts are not dropped. The
        // writer is cleared only when the engine releases input, which makes initialize build a
        // new one.
        this.writer.executeOutstandingBatchedStatements();
        this.writer.close();
        if (engine.getReleaseInput()) this.writer = null;
    }

    /**
     * Method to do the field parsing from inputs
     * 
     * @param fieldNum
     *            The index of the data object that references the field
     *            specifications and other informational data
     * @param fieldDO
     *            The data object reference
     * 
     * @return The object representation of the field in the internal formats
     */
    @Override
    public Object extractField(int fieldNum, DataObject fieldDO)
    {
        // Stays null for no value: a negative id, no current row, SQL NULL, an unsupported type,
        // or a read error.
        Object ret = null;

        // The block data is the SQL block handler and the
        // field data object is an SQL field data object.
        SQLFieldDataObject sqlField = (SQLFieldDataObject) fieldDO;
        short queryId = sqlField.getQueryId();
        short columnId = sqlField.getColumnId();

        // Short-circuit these index bounds checks.
        if (queryId < 0 || columnId < 0) return(ret);

        // The block handler positions the result set. This method only reads the current row and
        // never moves the cursor.
        ResultSet rs = ((SQLBlockHandler) this.currentBlockData).getResultSet(queryId);

        try {
            // getRow() is 0 when there is no current row (before the first row or an empty
            // result). After the last row there is none either.
            if (null == rs || rs.getRow() == 0 || rs.isAfterLast()) {
                // Leave as null;
            }
            else {
                switch (sqlField.getFieldLimits().getDataType())
                {
                    case 115:
                        // columnId is passed unchanged as the JDBC column index, which is 1-based.
                        ret = rs.getString(columnId);
                        break;
                    case 100:
                        BigDecimal bigDecimalVal = rs.getBigDecimal(columnId);
                        double doubleVal = 0;
                        if (bigDecimalVal != null) {
                            doubleVal = bigDecimalVal.doubleValue();
                        }

                        // wasNull is consulted only when the getter returned null, since JDBC
                        // defines it for the last column read.
                        if (bigDecimalVal == null && rs.wasNull()) {
                            // Leave as null;
                            break;
                        }

                        // Big-decimal mode keeps the exact value. Otherwise the double is used,
                        // which holds about 15 to 17 significant digits; for example,
                        // 12345678901234567.89 loses its cents.
                        if (engine.isUsingBigDecimal()) {
                            ret = SmartReal.valueOf(
                                bigDecimalVal,
                                sqlField.getFieldLimits().getDecimalPos(),
                                engine.isUsingBigDecimal()
                            );
                        }
                        else {
                            ret = SmartReal.valueOf(
                                doubleVal,
                                sqlField.getFieldLimits().getDecimalPos(),
                                engine.isUsingBigDecimal()
                            );
                        }
                        break;

                    case 108:
                        // Fetch the long value from the Result Set
                        long longVal = rs.getLong(columnId);

                        // getLong returns 0 for SQL NULL, so wasNull separates NULL from a genuine
                        // zero.
                        if (longVal == 0 && rs.wasNull()) {
                            // Leave as null;
                            break;
                        }

                        ret = new Long(longVal);
                        break;

                    case 68:
                        // getTimestamp returns null for SQL NULL, so no wasNull check is needed.
                        Timestamp sqlDate = rs.getTimestamp(columnId);

                        // A null column leaves the result as null
                        if (sqlDate != null) {
                            ret = new SmartDate(sqlDate);
                        }

                        break;

                    default:
                        // Unsupported data type
                        ReportEntry entry = new ReportEntry(
                            ReportSeverity.ERROR,
                            false,
                            ReportCodes.UnsupportedDataType);
                        // +1 so the report numbers the block being read, counting from one.
                        entry.addInfo(
                            ReportCodes.BlockCount,
                            new Integer(engine.getActiveBlockSequencer().getBlockProcessor().getBlockCount() + 1));
                        entry.addInfo(
                            ReportCodes.IterationCount,
                            new Integer(engine.getActiveBlockSequencer().getBlockProcessor().getIteration()));
                        entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
                        entry.addInfo(ReportCodes.FieldName, fieldDO.getName());
                        engine.getReport().addEntry(entry);
                        break;
                }
            }

        } catch (SQLException e) {
            // Error reading the result set
            String sqlName =
                ((SQLFileFormat) engine.getTranslationObject().getDataModel().getInputFileFormat()).getSQLStatementDef(queryId).getName();
            // The statement name is looked up by queryId for both the log and the report. The
            // field stays null and translation continues.
            LogService.logException("TRANSLATION", "TRANSLATION_FIELDPROCESSOR", "ERR_SQLInputFieldHandler_exception1", new Object[]
                { fieldDO.getName() + "", sqlName + "", }, e);

            ReportEntry entry = new ReportEntry(
                ReportSeverity.ERROR,
                false,
                (short) 713);
            entry.addInfo(
                ReportCodes.BlockCount,
                new Integer(engine.getActiveBlockSequencer().getBlockProcessor().getBlockCount() + 1));
            entry.addInfo(
                ReportCodes.IterationCount,
                new Integer(engine.getActiveBlockSequencer().getBlockProcessor().getIteration()));
            entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
            entry.addInfo(ReportCodes.FieldName, fieldDO.getName());
            entry.addInfo((short) 10702, sqlName);
            entry.addInfo((short) 10705, new Integer(columnId));
            entry.addInfo(ReportCodes.Exception, e.getMessage());

            engine.getReport().addEntry(entry);
        }

        return ret;
    }

    /**
     * Process the collected values as a block
     * 
     * @return The block data passed in
     */
    @Override
    public Object processFieldValues(Object blockData)
    {
        // Only blocks with fields are processed
        if(currentBlock.getChildCount() > 0 ) {
            // Check required fields
            if (this.validationMode) {
                // Only in validation mode: required fields are checked first, then each string
                // field.
                checkRequiredFields();

                // Validate all string objects against set values
                int numFields = currentBlock.getChildren().length;
                for (int i = 0; i < numFields; i++) {
                    FieldDataObject field = (SQLFieldDataObject) currentBlock.getChild(i);
                    Object fieldValue;
                    Object storageValue;

                    switch (field.getFieldLimits().getDataType()) {
                        case 115:
                            // Validate the current object
                            // NOTE: This object is of type string so we cast it
                            fieldValue = storage.getFieldInTemporaryStore(i);
                            // Only string fields are validated here. Other types pass through
                            // unchanged.
                            if (fieldValue != null) {
                                // Convert the object for storage including conversions
                                // and trimming
                                storageValue = converter.convertObjectToStorageType(fieldValue,
                                                                                    (byte) 115,
                                                                                    null);

                                // A null from the converter means the string could not be
                                // converted to the target character set. It is reported with
                                // "(null)" as the value.
                                if (storageValue == null) {
                                    // String cannot be converted to specified character set
                                    ReportEntry entry = new ReportEntry(
                                        ReportSeverity.ERROR,
                                        false,
                                        ReportCodes.DataConversionError);
                                    addInfoEntries(entry, field, "(null)", 1);    // 1 for iteration
                                    engine.getReport().addEntry(entry);
                                }

                                if (validator.validateString(
                                                            (String) storageValue,
                                                            field.getFieldLimits(),
                                                            isFieldRequired(i, -1))
                                              != 0)
                                {
                                    // This indicates a field length failure
                                    ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, 
                                                                        false, 
                                                                        ReportCodes.IncorrectDataFormat);
                                    addInfoEntries(entry, field, storageValue.toString(), 1);    // 1 for iteration

                                    engine.getReport().addEntry(entry);
                                }
                            }

                            break;
                    }

                }
            }


            // Execute the Rules - must be done before temporary storage is persisted
            executeRules();

            // Store data that was extracted up until now so if a block error is encountered
            // at the SQL level when executing an insert, the error is correctly attributed.
            storage.persistTemporaryStoreToMainStore(
                engine.getInputBlockSequencer().getCurrentLocationIndices());

            // Build the output
            if (((SQLBlockSignature) currentBlock.getBlockSignature()).getBlockType() == 2) {
                // Only blocks whose signature type is 2 issue SQL. This runs after the rules and
                // after the store is persisted.
                processOutput();
            }
        }

        // The block data is returned unchanged.
        return blockData;
    }

    // Process the output
    public void processOutput() {
        int i;
        Object storageValue;
        SQLBlockSignature sig = (SQLBlockSignature) currentBlock.getBlockSignature();
        SQLBlockHandler blockHandler =  (SQLBlockHandler)this.currentBlockData;

        this.writer.setBlock(currentBlock);

        // build the list of fields specified in the body but in the order as they appear in the model
        int numFields = storage.getTemporaryStoreSize();

        DataObject[] fields = currentBlock.getChildren();
        Object currentField;
        byte dataType;
        SQLFieldDataObject field;
        boolean haveData = false;
        // The loop runs over the temporary store size but indexes the block's children by the same
        // position, so the store must not hold more entries than the block has fields.
        for (i = 0; i < numFields; i++) {
            field = (SQLFieldDataObject) fields[i];
            dataType = field.getFieldLimits().getDataType();

            currentField = storage.getFieldInTemporaryStore(i);
            storageValue = null;
            boolean dataBefore = haveData;

            // Keep checking for data until we know we have some
            if (!haveData) {
                // Deciding whether the row has any data: string fields count only when non-empty,
                // other types when non-null.
                if (field.getFieldLimits().getDataType() == 115) {
                    if (currentField != null && ((String) currentField).length() > 0)
                        haveData = true;
                }
                else {
                    // Any other type
                    if (currentField != null)
                        haveData = true;
                }
            }

            // Convert the object for storage
            storageValue = converter.convertObjectToStorageType(currentField, dataType, null);
            if (storageValue instanceof SmartDate) {
                // Convert dates to java.sql.Date for the writer
                Date date = ((SmartDate)storageValue).getDate(converter);
                if (date == null) {
                    // Single error for field in this block
                    ReportEntry entry = new ReportEntry(
                        ReportSeverity.ERROR,
                        false,
                        ReportCodes.DataConversionError);
                    addInfoEntries(entry, field, storageValue.toString(), 1);
                    engine.getReport().addEntry(entry);
                    // An unconvertible date does not count as data; the flag keeps the value from
                    // the earlier fields. A later field with data may still set it.
                    haveData = dataBefore;
                    storageValue = null;
                } else {
                    // Built from the same millisecond value for the writer.
                    storageValue = new java.sql.Date(date.getTime());
                }
            }

            // Allow columns to be null
            if (field.getColumnName() != null) {
                // Fields without a column name never reach the writer. A null is sent only for
                // nullable columns; for others the field is not set.
                if (storageValue != null || field.isNullable())
                    this.writer.setFieldData(field, storageValue);
            }
        }

        // Only issue this insert if there is some data in one of the field columns
        if (haveData) this.writer.executeSQL(blockHandler, sig.getDataSourceId());
    }

    /**
     * Method to check if a field is a required field in the input
     * 
     * @param field
     *            The field number
     * @param repeat
     *            The number of times the field is repeated
     * 
     * @return True : Field is a required field False: Field is not a required
     *         field
     */
    @Override
    public boolean isFieldRequired(int field, int repeat)
    {
        // Indexes the block's field list directly; repeat is not used.
        return ((SQLFieldDataObject) this.currentBlock.getChildren()[field]).isMandatory();
    }
}
