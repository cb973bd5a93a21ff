package com.obbenor.woodstock.translator.util;

import com.obbenor.woodstock.translator.translationobject.FieldLimits;
import com.obbenor.woodstock.translator.translationobject.SyntaxTokenTable;
import com.obbenor.woodstock.translator.translationobject.TranslationObject;

import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Map;

/**
 * Validates data based upon a limits object.
 */
public final class Validator {
	
	/** Field is okay. */
	public static final int FIELD_OK = 0;
	/** Field does not meet minimum length requirements. */
	public static final int FIELD_NOT_MIN_LENGTH = 1;
	/** Field exceeds maximum length requirements. */
	public static final int FIELD_EXCEEDS_MAX_LENGTH = 2;
	/** Date is invalid. */
	public static final int FIELD_DATE_INVALID = 3;
	/** Character is invalid. */
	public static final int FIELD_CHARACTER_INVALID = 4;
	/** Data conversion error. */
	public static final int FIELD_DATA_CONVERSION_ERROR = 5;
	/** Mandatory field with data that is whitespace only. */
	public static final int FIELD_DATA_WHITESPACE_ONLY = 6;

	/**
	 * Block tags mapped to the field names for which blank mandatory fields (containing only 
	 * whitespace data characters) are allowed even when 
	 * {@link #allowBlankMandatoryStringFields()} returns false. A null or empty field list 
	 * allows all fields of the block.
	 */
	private static Map<String, List<String>> blankMandatoryStringFieldFilter = null;
	/**
	 * Sets default behavior for blank mandatory fields. This can be overridden with
	 * the static variable {@link #blankMandatoryStringFieldFilter}.
	 *
	 * @see #allowBlankMandatoryStringFields()
	 * @see #setAllowBlankMandatoryStringFields(boolean)
	 */
	private boolean allowBlankMandatoryStringFields = true;
	/**
	 * Sets the filter of block tags and fields for which blank mandatory fields are allowed.
	 *
	 * @param filter block tags mapped to the fields allowing blank mandatory data.
	 */
	public static void setBlankMandatoryStringFieldFilter(Map<String, List<String>> filter) {
		// The filter is static, so every Validator instance shares it. The map is stored as
		// passed, so later changes to it take effect.
		blankMandatoryStringFieldFilter = filter;
	}
	/**
	 * Returns the filter of block tags and fields for which blank mandatory fields are allowed.
	 *
	 * @return block tags mapped to the fields allowing blank mandatory data.
	 */
	public static Map<String, List<String>> getBlankMandatoryStringFieldFilter() {
		return blankMandatoryStringFieldFilter;
	}
	/**
	 * Returns whether the specified tag and field should override the default setting
	 * for allowing blank mandatory fields.
	 * 
	 * @param blockTag block tag to check.
	 * @param fieldName field name to check, or null to check all fields for block.
	 * @return true if blank mandatory field is allowed, false otherwise.
	 */
	private static boolean isBlankMandatoryStringFieldAllowed(String blockTag, String fieldName) {
		boolean isAllowed = false;

		
		// With no filter or no tag nothing is allowed here, which leaves the instance setting to
		// decide.
		if ((blankMandatoryStringFieldFilter != null) && (blockTag != null)) {
			// if tag is defined.
			if (blankMandatoryStringFieldFilter.containsKey(blockTag)) {
				// A listed tag with a non-empty list allows only the named fields. A null field
				// name then yields false.
				List<String> fields = blankMandatoryStringFieldFilter.get(blockTag);

				// if block's field list is null or empty, all fields of the block are allowed.
				// if block's field list has fields defined and current field is in list, return true.
				isAllowed = ((fields == null) || (fields.size() == 0)
						|| ((fieldName != null) && fields.contains(fieldName)));
			}
		}

		return isAllowed;
	}

	/**
	 * Syntax tokens.
	 */
	private SyntaxTokenTable syntaxTokens = null;

	/**
	 * Decimal format symbols of the default locale.
	 */
	private DecimalFormatSymbols symbols = new DecimalFormatSymbols();

	/**
	 * Indicates whether to allow blank mandatory fields (containing only 
	 * whitespace data characters).
	 * 
	 * @see #allowBlankMandatoryStringFields
	 * @see #setAllowBlankMandatoryStringFields(boolean)
	 * @return true if blank mandatery fields should be allowed, false otherwise.
	 */
	public boolean allowBlankMandatoryStringFields() {
		return allowBlankMandatoryStringFields;
	}

	/**
	 * Sets the state of {@link #allowBlankMandatoryStringFields}.
	 * 
	 * @param allowBlankMandatoryStringFields true to allow, false to not allow blank mandatory string fields.
	 * @see #allowBlankMandatoryStringFields()
	 */
	public void setAllowBlankMandatoryStringFields(boolean allowBlankMandatoryStringFields) {
		this.allowBlankMandatoryStringFields = allowBlankMandatoryStringFields;
	}

	/**
	 * Initializes the validator.
	 * @param object the translation object.
	 */
	public void initialize(TranslationObject object) {
		syntaxTokens = object.getSyntaxTokens();
	}

	/**
	 * Validates a String field and returns the corresponding status code.
	 * @param value the String field to validate.
	 * @param limits the limits object to configure validation against.
	 * @return the field status code.
	 */
	public int validateLong(String value, FieldLimits limits) {
		// If the data is less than the minimum length...
		if (value.length() < limits.getMinLen()) {
			// Return that the minimum length requirement has not been met.
			return FIELD_NOT_MIN_LENGTH;
		}
		// Else if the data is beyond the maximum length...
		else if (value.length() > limits.getMaxLen()) {
			// Check if it is allowed to accomodate for the one character extension for sign.
			switch (value.length() - limits.getMaxLen()) {
				// Only a value exactly one character over the maximum may pass, and only when that
				// extra character is a leading sign. For example, with maxLen 5, "-12345" is OK
				// but "123456" is not. Without a sign this case falls through to default on
				// purpose.
				case 1:
					// If the data includes a plus or minus sign...
					if (value.charAt(0) == '+' || value.charAt(0) == '-') {
						// It's okay, so return OK.
						return FIELD_OK;
					}
				default:
					// Return that the field exceeds the maximum length.
					return FIELD_EXCEEDS_MAX_LENGTH;
			}
		}
		// Otherwise, return OK.
		else {
			return FIELD_OK;
		}
	}

	/**
	 * Validates the field.
	 * @param value the value to validate.
	 * @param limits the limits to test the field.
	 * @return the validation code.
	 */
	public int validateSmartReal(String value, FieldLimits limits) {
		String strDecPart;
		char c;

		// Get length.
		int length = value.length();

		// If no decimal is implied and is in the data, adjust length value.
		if (!limits.impliedDecimal() && (value.indexOf(".") != -1 || value.indexOf(symbols.getDecimalSeparator()) != -1)) {
			// When the decimal is explicit, the separator does not count toward the length. For
			// example, "12.34" with maxLen 4 has length 4 and passes.
			--length;
		}

		// If data is less than minimum length, return that it doesn't meet the minimum length requirements.
		if (length < limits.getMinLen()) {
			return FIELD_NOT_MIN_LENGTH;
		}
		// Else if the data exceeds the maximum length, return that it
		else if (length > limits.getMaxLen()) {
			// Check if it is allowed to accomodate for the one character extension for the sign.
			switch (length - limits.getMaxLen()) {
				// A signed value one character over the maximum breaks out to the remaining checks
				// instead of returning OK. Without a sign it falls through to default.
				case 1:
					// If the data includes a plus or minus sign...
					if (value.charAt(0) == '+' || value.charAt(0) == '-') {
						// It's okay, so continue processing.
						break;
					}
				default:
					// Return that the field exceeds the maximum length.
					return FIELD_EXCEEDS_MAX_LENGTH;
			}
		}

		// A decimal separator in the data is invalid when the decimal is implied.
		if (limits.impliedDecimal() && value.indexOf(symbols.getDecimalSeparator()) != -1) {
			// Only the locale's decimal separator is tested here and in the decimal-places check
			// below, not a literal '.'.
			return FIELD_CHARACTER_INVALID;
		}

		// If the number of decimal places exceeds the supported maximum, return character is invalid.
		if (value.indexOf(symbols.getDecimalSeparator()) != -1) {
			// Determine decimal digits.
			strDecPart = value.substring(value.indexOf(symbols.getDecimalSeparator()) + 1);

			// If decimal places beyond maximum for data, appropriate character is invalid.
			if (strDecPart.length() > limits.getDecimalPos()) {
				// For example, "1.234" with 2 decimal positions has three decimal digits and
				// fails.
				return FIELD_CHARACTER_INVALID;
			}
		}

		// Check for exponent notation, which is not allowed.
		for (int i = 0; i < value.length(); ++i) {
			// Get next character.
			c = value.charAt(i);

			// Check for invalid character.
			if (c == 'e' || c == 'E') {
				return FIELD_CHARACTER_INVALID;
			}
		}

		return FIELD_OK;
	}

	/**
	 * Validates the field without applying a block tag and field name to the lookup.
	 *
	 * @see #validateString(String, String, String, FieldLimits, boolean)
	 *
	 * @param value the data value to validate.
	 * @param limits the limits to test the field.
	 * @param isMandatory must the string field have data.
	 * @return the validation code.
	 */
	public int validateString(String value, FieldLimits limits, boolean isMandatory) {
		// Invoke validation with tag and field names of null.
		return validateString(null, null, value, limits, isMandatory);
	}

	/**
	 * Validates the field.
	 *
	 * @param blockTag block/segment name of data value, or null to not apply.
	 * @param fieldName field name of data value, or null to not apply.
	 * @param value the data value to validate.
	 * @param limits the limits to test the field.
	 * @param isMandatory must the string field have data.
	 * @return the validation code.
	 */
	public int validateString(String blockTag, String fieldName, String value, FieldLimits limits, boolean isMandatory) {
		// Get field length, using 0 if there is no data provided.
		int length = (value != null) ? value.length() : 0;

		// Only validate mandatory fields or fields that contain data.
		int status = FIELD_OK;
		// An empty or null optional field is OK without any checks. A null mandatory value is
		// treated as length 0.
		if (isMandatory || (length > 0)) {
			// If data is less than minimum length, return code indicating the minimum length requirement is not met.
			if (length < limits.getMinLen()) {
				// Checks run in order and the first failure wins: length first, then syntax, then
				// whitespace only.
				status = FIELD_NOT_MIN_LENGTH;
			}
			// Else if the data exceeds maximum length, indicate so.
			else if (length > limits.getMaxLen()) {
				status = FIELD_EXCEEDS_MAX_LENGTH;
			}
			// Else if the syntax needs to be checked and it is invalid...
			else if (!syntaxTokens.checkString(((limits != null) ? limits.getPicture() : null), value)) {
				// Indicate that there are invalid characters in the data.
				status = FIELD_CHARACTER_INVALID;
			// Else if the field is mandatory and its only whitespace, and not allowing blank mandatory field, return error.
			} else if (isMandatory && (length > 0) && !allowBlankMandatoryStringFields 
					&& !isBlankMandatoryStringFieldAllowed(blockTag, fieldName) 
					&& (value.trim().length() == 0)) { 
				// Reported only when the instance setting disallows blank mandatory fields and the
				// filter does not allow this tag and field.
				status = FIELD_DATA_WHITESPACE_ONLY;
			}
		}

		return status;
	}

	/**
	 * Validates the date.
	 * @param date the date value to validate.
	 * @param limits the limits to test the date field.
	 * @param converter the data converter to use to format the date.
	 * @return the validation code.
	 */
	public int validateDate(SmartDate date, FieldLimits limits, DataConverter converter) {
		// Copy date into a temporary date.
		SmartDate tmpDate = date.clone();

		// Append zero seconds to temporary date.
		tmpDate.appendZeroSeconds();

		// Get date from temporary date. If date isn't valid, return date invalid error.
		if (tmpDate.getDate(converter) != null) {
			// Else, append zero seconds to original date.
			date.appendZeroSeconds();
		} else {
			// Validity is tested on a clone, so an invalid date leaves the caller's date
			// unchanged. Only a valid date has zero seconds appended to the original, and the
			// formatting below uses that changed date.
			return FIELD_DATE_INVALID;
		}

		// Get date as string, positioned as appropriate.
		String s = date.getDateString(limits.getPicture(), converter);
		// The length limits apply to the date as formatted with the field's picture, not to the
		// input text.
		if (s == null) {
			return FIELD_DATE_INVALID;
		}

		// Get date field length.
		int length = s.length();

		// If below minimum length, return error indicating minimum length requirement not met.
		if (length < limits.getMinLen()) {
			return FIELD_NOT_MIN_LENGTH;
		}
		// Else, if above maximum length, return error indicating maximum length requirement exceeded.
		else if (length > limits.getMaxLen()) {
			return FIELD_EXCEEDS_MAX_LENGTH;
		}
		// Else, okay, return success.
		else {
			return FIELD_OK;
		}
	}
}
