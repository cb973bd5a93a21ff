/*
 * Turns the raw string values of the block now held in temporary storage into typed objects
 * (dates, SmartReal decimals, Longs and overpunch values), can validate them, and reports failures
 * before rules run and the values move to main storage. For iterations of 1 or below, initialize
 * reads the translator properties. When input validation is on, it creates a Validator and sets
 * the class-wide blank-mandatory-field filter. It also sets the engine's signed-decimal flags. For
 * each block, processFieldValues runs the required-field and conditional checks, then
 * convertStorageTypes, then executeRules, then saves the block at the sequencer's current index.
 * Each converted value is written back into its own temporary slot, so the rules see typed values.
 */
package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.FieldDataObject;
import com.obbenor.woodstock.translator.translationobject.FieldLimits;
import com.obbenor.woodstock.translator.util.Manager;
import com.obbenor.woodstock.translator.util.SmartDate;
import com.obbenor.woodstock.translator.util.SmartReal;
import com.obbenor.woodstock.translator.util.Validator;
import com.obbenor.woodstock.translator.util.VectorLight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/*
 * This class handles all common functionality between different variants of
 * InputFileHandler.
 */
public abstract class InputFieldHandler extends FieldHandler
{

	/**
	 * Set from the validateNumericMinLength property; it is true only when that property is "true"
	 * in any case, because Boolean.valueOf treats every other value and null as false.
	 */
	boolean validateNumericMinLength = false;
	
	/**
	 * Constructor(empty)
	 */
	public InputFieldHandler()
	{
	}

	public boolean initialize(int iteration)
	{
		// Iterations above 1 return at once, so the properties are read only on the first pass or
		// passes.
		if (iteration > 1)
		{
			return true;
		}
		
		boolean allowSignedDecimal = true;
		boolean checkSignedDecimal = false;
		String propname = null;

		// props may be null, and every later read checks for that.
		Properties props = Manager.getProperties("translator");

		// The validator exists only in validation mode, and conversion calls it only when
		// validationMode is true.
		validationMode = engine.getValidateInput();
		if (validationMode)
		{
			validator = new Validator();
			validator.initialize(engine.getTranslationObject());
						
			props = Manager.getProperties("translator");			
			if (props != null)
			{
				// The global key can only turn blank allowance off, through "NO" or "false"; any
				// other value leaves the Validator default.
				String strAllowBlankMandatoryStringFields = props.getProperty("allowBlankMandatoryStringFields");
				if ("NO".equalsIgnoreCase(strAllowBlankMandatoryStringFields)
					|| "false".equalsIgnoreCase(strAllowBlankMandatoryStringFields))
				{
					this.validator.setAllowBlankMandatoryStringFields(false);
				}
				
				// The key is prefixed with the template header description, for example
				// "ABC.input.allowBlankMandatoryStringFields". It overrides the global key either
				// way; a value other than yes/true/no/false changes nothing.
				strAllowBlankMandatoryStringFields = props.getProperty(
						this.engine.getTranslationObject().getTemplateHeader().getDescription()
						+ ".input.allowBlankMandatoryStringFields");
				if (strAllowBlankMandatoryStringFields != null)
				{
					if ("NO".equalsIgnoreCase(strAllowBlankMandatoryStringFields)
						|| "false".equalsIgnoreCase(strAllowBlankMandatoryStringFields))
					{
						this.validator.setAllowBlankMandatoryStringFields(false);
					}
					else if ("YES".equalsIgnoreCase(strAllowBlankMandatoryStringFields)
							|| "true".equalsIgnoreCase(strAllowBlankMandatoryStringFields))
					{
						this.validator.setAllowBlankMandatoryStringFields(true);
					}
				}
				
				// Retrieve the list of block tags and field names to
				// filter
				// allowBlankMandatoryStringFields for specific fields
				if (!this.validator.allowBlankMandatoryStringFields()
						&& Validator.getBlankMandatoryStringFieldFilter() == null)
				{
					// The filter is static on Validator and is built only when blanks are
					// disallowed and no filter exists yet. So the first handler to initialize
					// defines it for every later one.
					String blockTagsFilter = props.getProperty("allowBlankMandatoryStringFields.blockTagsFilter");
					if (blockTagsFilter != null && blockTagsFilter.trim().length() > 0)
					{
						// split the string by comma to separate the block
						// tags
						String[] blockTags = blockTagsFilter.split("\\Q,\\E");
						// The map is registered with Validator before it is filled; it is filled
						// through the same reference.
						Map<String, List<String>> filter = new HashMap<String, List<String>>(blockTags.length);
						Validator.setBlankMandatoryStringFieldFilter(filter);
	
						// retrieve field names for ech BlockTag
						String[] fields = null;
						String fieldNameFilter = null;
						String blockTag = null;
						List<String> fieldNames = null;
						// Example: blockTagsFilter "HDR, DTL" yields the trimmed tags "HDR" and
						// "DTL". If "allowBlankMandatoryStringFields.blockTagsFilter.HDR" is "A,
						// B", then HDR maps to [A, B].
						for (int index = 0; index < blockTags.length; index++)
						{
							blockTag = blockTags[index].trim();
							fieldNameFilter = props.getProperty("allowBlankMandatoryStringFields.blockTagsFilter."
									+ blockTag);
							if (fieldNameFilter != null && fieldNameFilter.trim().length() > 0)
							{
								fields = fieldNameFilter.split("\\Q,\\E");
								// found the list of field names that must be
								// filtered
								fieldNames = new ArrayList<String>(fields.length);
								filter.put(blockTag, fieldNames);
	
								for (int findex = 0; findex < fields.length; findex++)
								{
									fieldNames.add(fields[findex].trim());
								}
							}
							else
							{
								// A tag whose field list is missing or blank is still entered,
								// with a null list, rather than left out.
								filter.put(blockTag, null);
							}
						}						
					}
				}
			}
		}

		// Model allow negative values?
		propname = this.engine.getTranslationObject().getTemplateHeader().getDescription() + ".input.allowsigneddecimal";
		// The template-specific key is tried first, then the global "input.allowsigneddecimal".
		// Only "false" in any case disables signed decimals, so the default is true.
		String allowSignedDecimalProp = (props != null) ? props.getProperty(propname) : null;
		if (allowSignedDecimalProp == null && props != null)
		{
			allowSignedDecimalProp = props.getProperty("input.allowsigneddecimal");
		}
		if (allowSignedDecimalProp != null && (allowSignedDecimalProp.equalsIgnoreCase("false")))
		{
			allowSignedDecimal = false;
		}
		this.engine.setAllowSignedDecimal(allowSignedDecimal);
		
		// Use signs for negative values?
		propname = this.engine.getTranslationObject().getTemplateHeader().getDescription() + ".input.checksigneddecimal";
		// The lookup order is the same as for allowsigneddecimal, but the default is false and
		// only "true" in any case enables it.
		String checkSignedDecimalProp = (props != null) ? props.getProperty(propname) : null;
		if (checkSignedDecimalProp == null && props != null)
		{
			checkSignedDecimalProp = props.getProperty("input.checksigneddecimal");
		}
		if (checkSignedDecimalProp != null && (checkSignedDecimalProp.equalsIgnoreCase("true")))
		{
			checkSignedDecimal = true;
		}
		this.engine.setCheckSignedDecimal(checkSignedDecimal);

		this.validateNumericMinLength = props != null && Boolean.valueOf(
				props.getProperty("validateNumericMinLength")).booleanValue();
		
		return true;
	}

	public void reset()
	{
		// default implementation does nothing.
	}

	/**
	 * When this method is called, the storage contains the
	 * field data. We need to walk through each field and convert it 
	 * to an appropriate Java type to save in a temporary location.
	 * Specially, any numeric, date or time should be converted.
	 *
	 * It is the responsibility of the caller to determine whether this
     * method should be called depending on whether we are processing a data
     * record or the header or trailer.
	 */
	public Object processFieldValues(Object blockData)
	{
		// A block with no child fields skips validation, conversion, rules and saving, and
		// blockData comes back unchanged.
		if (currentBlock.getChildCount() > 0)
		{
			//validate the block contents first
			if (validationMode)
			{
				//check that all required fields are present
				checkRequiredFields();
				
				//check conditional sub records constraints
				if (currentBlock.getContainsConditionalRelationship())
				{
				
					checkConditionalRelationships();
				}
			}
			

			//now convert the fields to "real objects" to be passed to rules and output processors
			convertStorageTypes();

			//execute any rules that may operate on the field data.
			executeRules();

			//move the values (converted) to the appropriate block and iteration.
			Index index = engine.getInputBlockSequencer().getCurrentLocationIndices();
			// Saving comes after executeRules, so the stored values include any changes the rules
			// made.
			storage.persistTemporaryStoreToMainStore(index);
		}
		return blockData;
	}


	/**
	 * Storage slot i is paired with the block's i-th child, so the temporary store must not hold
	 * more slots than the block has children. A VectorLight holds the repeated occurrences of one
	 * field, and each is converted with its index j. Single values use -1.
	 */
	public boolean convertStorageTypes()
	{
		int numFields = storage.getTemporaryStoreSize();
		DataObject[] fields = currentBlock.getChildren();
		for(int i=0; i<numFields; i++)
		{
			FieldDataObject field = (FieldDataObject) fields[i];
			Object fieldObject = storage.getFieldInTemporaryStore(i);
			if(fieldObject instanceof VectorLight)
			{
				VectorLight fieldValues = (VectorLight)fieldObject;
				for(int j=0; j<fieldValues.size();j++)
				{
					Object singleFieldObject = fieldValues.elementAt(j);
					convertFieldValueInStorage(singleFieldObject, field, i, j);
				}
			}
			else
			{
				convertFieldValueInStorage(fieldObject, field, i, -1);
			}
		}
		return true;
	}

	/**
	 * An iteration of -1 selects the single-value setter; any other value addresses that
	 * occurrence. Values that are not Strings, null included, are left untouched.
	 */
	private void convertFieldValueInStorage(Object fieldObject, FieldDataObject fieldDataObject, int fieldID, int iteration)
	{
		if (fieldObject != null && fieldObject instanceof String)
		{
			FieldLimits limits = fieldDataObject.getFieldLimits();
			String field = (String)fieldObject;
			// Convert storage type according to the field limit's data type
			try
			{
				int valid = Validator.FIELD_OK;
				// Data types not listed here go to default and stay as Strings without validation.
				switch(limits.getDataType())
				{
					case 68: // date
						// A value made only of whitespace is stored as null instead of being
						// parsed.
						if (isWhitespace(field))
						{
							if(iteration==-1)
								storage.setFieldInTemporaryStore(fieldID,null);
							else
								storage.setFieldInTemporaryStore(fieldID,iteration,null);
						}
						else
						{
							// The date is stored even when validation finds it invalid; the
							// problem is only recorded in the report.
							SmartDate date = new SmartDate(field, limits.getPicture());
	
							if (validationMode)
							{
								valid = validator.validateDate(date, limits, converter);
							}
	
							if(iteration==-1)
								storage.setFieldInTemporaryStore(fieldID,date);
							else
								storage.setFieldInTemporaryStore(fieldID,iteration,date);
						}
						break;
					case 100: // decimal
						if (isWhitespace(field))
						{
							if(iteration==-1)
								storage.setFieldInTemporaryStore(fieldID,null);
							else
								storage.setFieldInTemporaryStore(fieldID,iteration,null);
						}
						else
						{							
							if(validationMode)
							{
								valid = validator.validateSmartReal(field, limits);
							}	
							
							// The field's setting overrides the engine's: 1 keeps the engine
							// value, 2 forces signed values on, and any other value turns them
							// off. For example, an engine value of true and a field value of 3
							// give false.
							boolean allowSignedDecimal = this.engine.allowSignedDecimal();
							if (limits.allowGenerateSignedDecimal() != 1)
							{
								allowSignedDecimal = (limits.allowGenerateSignedDecimal() == 2) ? true : false;
							}
							
							if(iteration==-1)
								storage.setFieldInTemporaryStore(fieldID,
										SmartReal.valueOf(field, limits.impliedDecimal(), limits.getDecimalPos(), allowSignedDecimal,
											this.engine.isUsingBigDecimal()));
							else
								storage.setFieldInTemporaryStore(fieldID, iteration,
										SmartReal.valueOf(field, limits.impliedDecimal(), limits.getDecimalPos(), allowSignedDecimal,
										this.engine.isUsingBigDecimal()));
						}
						break;
					case 108: // long
						if (isWhitespace(field))
						{
							if(iteration==-1)
								storage.setFieldInTemporaryStore(fieldID,null);
							else
								storage.setFieldInTemporaryStore(fieldID,iteration,null);
						}
						else
						{
							if (validationMode)
							{
								// If validation fails, the value is still converted; a bad value
								// can then throw NumberFormatException and lead to a second,
								// format-error report.
								valid = validator.validateLong(field, limits); 
							}
							boolean allowSignedDecimal = this.engine.allowSignedDecimal();
							if (limits.allowGenerateSignedDecimal() != 1)
							{
								allowSignedDecimal = (limits.allowGenerateSignedDecimal() == 2) ? true : false;
							}
							
							if(iteration==-1)
								storage.setFieldInTemporaryStore(fieldID,new Long(converter.convertStringToLong(field, allowSignedDecimal, this.engine.checkSignedDecimal())));
							else
								storage.setFieldInTemporaryStore(fieldID,iteration,new Long(converter.convertStringToLong(field, allowSignedDecimal, this.engine.checkSignedDecimal())));
						}
						break;
					case 115: // string
						// Only in packed-decimal mode is the value trimmed first. Otherwise "  "
						// counts as non-empty and stays a String, while "" becomes null.
						if (isPackedDecimal())
						{
							field = field.trim();
						}
						if (field.length() == 0) // empty String means Blank Tag
						{
							if (iteration == -1)
								storage.setFieldInTemporaryStore(fieldID, null);
							else
								storage.setFieldInTemporaryStore(fieldID, iteration, null);
						}
						else
						{
							// String values stay in storage as they are; only validation runs on
							// them. This overload also receives the block's id tag and the field
							// name.
							if (validationMode)
							{
								valid = validator.validateString(currentBlock.getBlockSignature().getIdTag(),
										fieldDataObject.getName(), field, limits, isFieldRequired(fieldID, iteration));
							}
						}
						break;
					case 111: // overpunch
						if (isWhitespace(field))
						{
							if(iteration==-1)
								storage.setFieldInTemporaryStore(fieldID,null);
							else
								storage.setFieldInTemporaryStore(fieldID,iteration,null);
						}
						else
						{
							if (validationMode)
							{
								// Overpunch values are checked with the shorter validateString
								// overload, which has no block tag or field name.
								valid = validator.validateString(field, limits, isFieldRequired(fieldID, iteration));
							}

							if(iteration==-1)
								storage.setFieldInTemporaryStore(fieldID, converter.convertOverpunchToSmartReal(field, limits.getDecimalPos()));
							else
								storage.setFieldInTemporaryStore(fieldID, iteration, converter.convertOverpunchToSmartReal(field, limits.getDecimalPos()));
						}
						break;
					default:
						break;
				}
				// This runs once per value after the switch. It is skipped when conversion throws,
				// because control then jumps to the catch.
				createReport(valid, fieldDataObject, field);
			}
			catch (NumberFormatException e)
			{
				// The exception is thrown before the setter runs, so the slot keeps the original
				// String. The entry records IncorrectDataFormat along with the exception message.
				TranslationReport report = engine.getReport();
				ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.IncorrectDataFormat);
				this.addInfoEntries(entry, fieldDataObject, field, 1);
				entry.addInfo(ReportCodes.Exception, e.getMessage());
				report.addEntry(entry);
			}
		}
	}

	/**
	 * An empty string counts as whitespace, because the loop never runs and the method returns
	 * true.
	 */
	protected boolean isWhitespace(final String s)
	{
		for (int i = s.length() - 1; i >= 0; i--)
		{
			if (!Character.isWhitespace(s.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Set from outside this class; only string fields read it, to decide whether to trim.
	 */
	boolean bPackedDecimal = false;
	public void setPackedDecimal(boolean bPackedDecimal)
	{
		this.bPackedDecimal = bPackedDecimal;
	}
	public boolean isPackedDecimal()
	{
		return bPackedDecimal;
	}
	/**
	 * Validator codes map to report codes, and any other result that is not FIELD_OK falls back to
	 * IncorrectDataFormat. Each report gets one ERROR entry with the field's details.
	 */
	protected void createReport(int valid, FieldDataObject fieldDataObject, String field)
	{
		if (valid != Validator.FIELD_OK)
		{
			// Create report entries
			TranslationReport report = engine.getReport();
			ReportEntry entry = null;
			if (valid == Validator.FIELD_DATE_INVALID) {
				entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.InvalidDate);
			} else if (valid == Validator.FIELD_EXCEEDS_MAX_LENGTH) {
				entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.DataExceedsMaxLength);
			} else if (valid == Validator.FIELD_NOT_MIN_LENGTH) {
				entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.DataNotMinLength);				
			} else if (valid == Validator.FIELD_DATA_WHITESPACE_ONLY) {
				entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.MandatoryDataMissing);				
			} else {
				entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.IncorrectDataFormat);				
			}
			this.addInfoEntries(entry, fieldDataObject, field, 1);
			report.addEntry(entry);
		}
	}	

}
