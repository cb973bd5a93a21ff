package com.obbenor.woodstock.translator.util;

import com.obbenor.woodstock.translator.report.SWIFTReportCodes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * The SWIFTCodeWordValidator provides access to the properties which indicate
 * which fields require code word validation and what the code words are.
 */
public final class SWIFTCodeWordValidator {
    /** Property indicator when a currency check is needed. */
    public static final String PROPERTY_CUR_DELIMITER=":CUR:";  // needs currency validation
    /** Property indicator that no DSS is required. */
    public static final String PROPERTY_NODSS_DELIMITER=":NODSS:";
    /** Property indicator that a rejection code check is needed. */
    public static final String PROPERTY_YNN_DELIMITER=":Ynn:";
    /** Property filename for SWIFT validation. */
    public static final String PROPERTY_FILENAME="translator_swift";
    /** Same property filename but for Market Practice. */
    public static final String PROPERTY_MP_FILENAME="translator_swift_mp";
    /** Same property filename but for Market Practice Customer. */
    public static final String PROPERTY_MP_CUSTOMER_FILENAME="translator_swift_mp_customer";
    /** Property filename for SWIFT MX validation. */
    public static final String PROPERTY_SWIFTMX_FILENAME = "translator_swift_mx";
    /** Property indicator of a SWIFT MT message. */
    public static final String PROPERTY_PREFIX_MT="mt";
    /** Property indicator of a field tag which applies to all sequences or subfields in an MT message. */
    public static final String PROPERTY_PREFIX_MTFIELDTAG="mtFieldTag";
    /** Property indicator of list of field tags. */
    public static final String PROPERTY_PREFIX_FIELDTAGS="fieldTags";
    /** Property indicator of list of code words within a field. */
    public static final String PROPERTY_PREFIX_CODEWORDS="codeWords";
    /** Property indicator of a generic code word within a field. */
    public static final String PROPERTY_GENERIC_CODE_WORD="genericCodeWord";
    /** Property indicator of generic field tags which can be any format. */
    public static final String PROPERTY_GENERIC_FIELDS="genericFields";
    /** Property indicator of list of related fields which are related. */
    public static final String PROPERTY_PREFIX_RELATEDFIELDS="relatedFields";
    /** Property indicator of list of related fields in a choice relationship. */
    public static final String PROPERTY_PREFIX_RELATEDFIELDS_CHOICE="relatedFields.Choice";
    /** Property indicator of list of optional related fields. */
    public static final String PROPERTY_PREFIX_RELATEDFIELDS_OPTIONAL="relatedFields.Optional";
    /** Property indicator of a field's syntax. */
    public static final String PROPERTY_PREFIX_SYNTAX="syntax";
    /** Property indicator of list of various groups. */
    public static final String PROPERTY_PREFIX_GROUP="group";
    public static final String PROPERTY_GROUPS="groups";
    public static final String PROPERTY_SUBFIELD="subfield";
    /** Property indicator of a SWIFT MT field validator. */
    public static final String PROPERTY_PREFIX_SWIFTFIELD="swiftField";
    /** Property indicator of a SWIFT MX field validator. */
    public static final String PROPERTY_PREFIX_SWIFTMX="swiftMX";
    /** Property indicator of a Market Practice field validator. */
    public static final String PROPERTY_PREFIX_MPFIELD="mpField";
    /** Property contains field names + qualifiers for field tag exceptions in a SWIFT message. */
    public static final String PROPERTY_PREFIX_SWIFTFIELD_EXCEPTIONS="swiftField.Exceptions";
    /** Same but for market practice. */
    public static final String PROPERTY_PREFIX_MPFIELD_EXCEPTIONS="mpField.Exceptions";

    // Property strings for the syntaxes table and validations for various exceptions
    protected static final String PROPERTY_CHECK_CRLF_USAGE = "checkCRLFUsage";
    protected static final String PROPERTY_SPECIAL_EXCEPTIONS = "specialExceptions";
    protected static final String PROPERTY_SPECIAL_EXCEPTIONS_SPECIFIC = "specialExceptions.useSpecificSyntax";
    protected static final String PROPERTY_SPECIAL_EXCEPTIONS_ALLOW_SLASHES = "specialExceptions.allowSlashes";
    protected static final String PROPERTY_NO_SLASHES_ALLOWED = "noSlashesAllowed";
    protected static final String PROPERTY_ONE_OPTION_MUST_BE_PRESENT = "oneOptionMustBePresent";
    protected static final String PROPERTY_CHECK_CRLF_PAIRS = "checkCRLFPairs";
    protected static final String PROPERTY_COMMON_MT_EXCEPTIONS = "commonMTExceptions";
    protected static final String PROPERTY_COMMON_MT_GENERIC_EXCEPTIONS = "commonMTGenericExceptions";
    protected static final String PROPERTY_MT574_EXCEPTIONS="MT574Exceptions";
    protected static final String PROPERTY_CRLF_STARTS_LINE_ALLOWED = "CRLFStartsLineAllowed";
    protected static final String PROPERTY_ALL_BLANKS_ALLOWED = "allBlanksAllowed";
    protected static final String PROPERTY_COLON_STARTS_SECOND_LINE_ALLOWED = "colonStartsSecondLineAllowed";
    protected static final String PROPERTY_GENERIC_CODE_WORD_EXCEPTIONS = "genericCodeWordExceptions";
    protected static final String PROPERTY_LARGE_INPUT_MAXIMUM = "largeInputMaximum";
    protected static final String PROPERTY_LARGE_OUTPUT_MAXIMUM = "largeOutputMaximum";
    protected static final String PROPERTY_LARGE_INPUT = "largeInput";
    protected static final String PROPERTY_LARGE_OUTPUT = "largeOutput";
    protected static final String PROPERTY_SMALL_INPUT_MAXIMUM = "smallInputMaximum";
    protected static final String PROPERTY_SMALL_OUTPUT_MAXIMUM = "smallOutputMaximum";
    protected static final String PROPERTY_SPECIAL_VALIDATION = "specialValidation";
    protected static final String PROPERTY_SPECIAL_VALIDATION_ERRORS = "specialValidation.Errors";
    protected static final String PROPERTY_LOOP_REPEAT = "loopRepeat";
    // SWIFT MX currency rules
    public static final String PROPERTY_SWIFTMX_CURRENCY = "CUR";  // Currency required
    public static final String PROPERTY_SWIFTMX_CURRENCY_ACTIVE_OR_HISTORIC = "CURACTHIST";  // Active or historic currency acceptable
    public static final String PROPERTY_SWIFTMX_CURRENCY_ACTIVE = "CURACTIVE";
    // Some SWIFT MX specific field rules.
    public static final String PROPERTY_SWIFTMX_BEI = "BEI";
    public static final String PROPERTY_SWIFTMX_BIC = "BIC";
    public static final String PROPERTY_SWIFTMX_BICORBEI = "BICOrBEI";
    public static final String PROPERTY_SWIFTMX_BICDIR = "BICDir";
    public static final String PROPERTY_SWIFTMX_BICPLUSIBAN = "BICPlusIBAN";
    public static final String PROPERTY_SWIFTMX_SEPAROUTING = "SEPARouting";
    public static final String PROPERTY_SWIFTMX_SCHEMEINSTRUMENT = "SchemeInstrument";
    public static final String PROPERTY_SWIFTMX_SERVICELEVEL = "ServiceLevel";
    public static final String PROPERTY_SWIFTMX_COUNTRYCODE = "CC";
    public static final String PROPERTY_SWIFTMX_LANGUAGE = "LANG";
    public static final String PROPERTY_SWIFTMX_IBAN = "IBAN";
    public static final String PROPERTY_SWIFTMX_MIC = "MIC";
    public static final String PROPERTY_SWIFTMX_AMOUNT = "AMOUNT";
    public static final String PROPERTY_SWIFTMX_NONE = "NONE";
    /** The string which surrounds each code word in the property string. */
    public static final char PROPERTY_CODEWORD_IDENTIFIER='\'';  // code words enclosed in ''
    /** The syntax of a property value or table entry list is each entry separated by this character. */
    public static final char PROPERTY_LIST_DELIMITER = ',';
    /** The key which indicates a syntax check that must contain four digits and not be equal to 0000. */
    public static final String PROPERTY_4N_RULE="4!n and NOT=0000";
    /** The string equivalent to zero when searching for above special case. */
    public static final String PROPERTY_4N_RULE_ZERO="0000";
    /**
     * Replaces the MT number and extension in keys for common group message types.
     */
    static final char PROPERTY_COMMON_GROUP_MESSAGE_TYPES = '*';
    /** Property indicator that specifies when validation rule #3 should be done for the given MT message. */
    public static final String PROPERTY_RULE3="rule.3";
    /** Property indicator that specifies when validation rule #5 should be done for the given MT message. */
    public static final String PROPERTY_RULE5="rule.5";
    /** Property indicator that specifies when validation rule #32 should be done for the given MT/ERI message. */
    public static final String PROPERTY_RULE32="rule.32";
    /** Property indicator that specifies when validation rule #89 should be done for the given MT/ERI message. */
    public static final String PROPERTY_RULE89="rule.89";
    /** Property indicator that specifies when validation rule #101 should be done for the given MT message. */
    public static final String PROPERTY_RULE101="rule.101";
    /** Property indicator that specifies when validation rule #119 should be done for the given MT/ERI message. */
    public static final String PROPERTY_RULE119="rule.119";
    /** Property indicator that specifies when validation rule #257 should be done for the given MT/ERI message. */
    public static final String PROPERTY_RULE257="rule.257";
    /** Property indicator that specifies when validation rules for REJT/RETN Field 72 should be done for the given MT/ERI message. */
    public static final String PROPERTY_REJTRETN72="REJTRETN72";
    /** Property indicator that specifies when validation rules for REJT/RETN Field 79 should be done for the given MT/ERI message. */
    public static final String PROPERTY_REJTRETN79="REJTRETN79";
    /** Property indicator for ERI validation of field 72. */
    public static final String PROPERTY_ERIF72_NARRATIVE="ERI.F72.narrative";
    /** Property indicator for ERI validation of field 79. */
    public static final String PROPERTY_ERIF79="ERI.F79";
    /** Property indicator for nonstandard field 72 narrative. */
    public static final String PROPERTY_F72_OTHER="F72.other";
    /** Property indicator for nonstandard field 79 narrative. */
    public static final String PROPERTY_F79_OTHER="F79.other";
    /** BICPlusIBAN property keys. */
    protected static final String PROPERTY_BICPLUSIBAN="BICPlusIBAN";
    protected static final String PROPERTY_BICPLUS="BICPlus";
    protected static final String PROPERTY_CLEARINGCODES="ClearingCodes";
    protected static final String PROPERTY_IBAN="IBAN";
    protected static final String PROPERTY_IBAN_DEFAULT="IBANDefault";
    protected static final String PROPERTY_YES="YES";
    /**
     * Extensions are appended directly after the MT number in property keys, e.g. "103_STP".
     */
    public static final String MESSAGE_EXT_STP="_STP";
    public static final String MESSAGE_EXT_NOT_STP="_not_STP";
    public static final String MESSAGE_EXT_REMIT="REMIT";
    public static final String MESSAGE_EXT_COV="_COV";
    public static final String MESSAGE_EXT_W8BENO="W8BENO";
    public static final String MESSAGE_EXT_IRSLST="IRSLST";
    /** Delimiter for a property key specifically broken into sections of a table. */
    public static final char PROPERTY_NAME_DELIMITER = '.';
    public static final String PROPERTY_REGEXSUN="regexSun";
    // The hash map from SWIFT version to SWIFTCodeWordValidatorData, which contains all code word and related field tables.
    private static Map<String,SWIFTCodeWordValidatorData> versionToValidatorDataMap = new WeakHashMap<String,SWIFTCodeWordValidatorData>();
    // The current validator data
    private SWIFTCodeWordValidatorData validatorData;
    // The SWIFT version ID
    private String versionID;

    /**
     * Constructor for the SWIFTCodeWordValidator class.
     *
     * @param versionID the SWIFT version ID, which is null if not specified
     */
    public SWIFTCodeWordValidator( String versionID) throws NumberFormatException {
        // An empty version ID is treated like null, so both share the data of an unspecified
        // version.
        if ( "".equals(versionID)) {
            versionID = null;
        }
        this.versionID = versionID;

        initializeValidatorData( versionID);
    }

    /**
     * Finds this version's tables in the shared cache and builds them on first use. Only the part
     * after the last '/' is used, so "dir/SRG" and "SRG" share one entry.
     */
    public void initializeValidatorData(String versionIDInit) throws NumberFormatException {
        String versionID;
        if ( versionIDInit != null) {
            // Remove path name
            int index = versionIDInit.lastIndexOf('/');
            // A trailing '/' leaves the ID unchanged, since nothing follows it.
            if ( index >= 0 && (index+1) < versionIDInit.length()) {
                versionID = versionIDInit.substring(index+1);
            } else {
                versionID = versionIDInit;
            }
        } else {
            versionID = null;
        }

        // Use either static Properties file for legacy or the specific version
        String versionIDKey = (versionID==null) ? "" : versionID;
        // Locking the shared map makes concurrent callers build a new version's data once and all
        // receive the same instance. The map holds its keys weakly, so the data may be dropped and
        // rebuilt later.
        synchronized ( SWIFTCodeWordValidator.versionToValidatorDataMap) {
            validatorData = SWIFTCodeWordValidator.versionToValidatorDataMap.get(versionIDKey);
            if ( validatorData == null) {
                // This is a new version, so read all properties into the validator data class.
                validatorData = new SWIFTCodeWordValidatorData(versionID);
                SWIFTCodeWordValidator.versionToValidatorDataMap.put(versionIDKey, validatorData);
            }
        }
    }

    /**
     * Find the maximum group length for the given message.  Used by Large SWIFT Input and Output.
     *
     * @param mt the message type
     * @param isInput is the message inbound if true, or outbound if false
     * @return the maximum message length
     */
    public int getMaximumMessageLength(short mt, boolean isInput) {
        int maximumMessageLength;

        if ( isInput) {
            // Types in the large input set use the large maximum. All other types use the small
            // maximum, as do all types when no set was loaded.
            if ( validatorData.mtInputLarge != null && validatorData.mtInputLarge.contains(new Short(mt))) {
                maximumMessageLength = validatorData.maximumLengthInputLarge;
            } else {
                maximumMessageLength = validatorData.maximumLengthInputSmall;
            }
        } else {
            if ( validatorData.mtOutputLarge != null && validatorData.mtOutputLarge.contains(new Short(mt))) {
                maximumMessageLength = validatorData.maximumLengthOutputLarge;
            } else {
                maximumMessageLength = validatorData.maximumLengthOutputSmall;
            }
        }

        return maximumMessageLength;
    }

    /**
     * Is BICPlusIBAN processing checked for SWIFT messages?
     *
     * @return is BICPlusIBAN processing checked for SWIFT messages?
     */
    public boolean isBICPlusIBANNeeded() { return validatorData.wantBICPlusIBAN; }

    /**
     * Is this message type one which support BICPlusIBAN processing?
     *
     * @param mt is this message type one which support BICPlusIBAN processing
     * @return is this message type one which support BICPlusIBAN processing
     */
    public boolean isBICPlusIBANMessageType( short mt) {
        return (validatorData.mtBICPlusIBAN != null && validatorData.mtBICPlusIBAN.contains(mt));
    }

    /**
     * Is this field tag a BICPlus Clearing Code field tag?
     *
     * @param mt
     * @param extension MT extension or null
     * @param fieldTag
     * @return is this field tag a BICPlus Clearing Codes?
     */
    public boolean isBICPlusIBANClearingCodesFieldTag( short mt, String extension, String fieldTag) {
        boolean isBICPlusIBAN=false;

        // Clearing code tags are reported only when that switch is on. The IBAN, BIC and default
        // lookups do not depend on it.
        if ( validatorData.wantBICPlusIBANClearingCodes==true) {
            if ( validatorData.fieldTags != null) {
                StringBuilder key = new StringBuilder(100);
                key.append(PROPERTY_BICPLUSIBAN);
                key.append(PROPERTY_NAME_DELIMITER);
                key.append(PROPERTY_CLEARINGCODES);
                key.append(PROPERTY_NAME_DELIMITER);
                // Unlike the related field and rule keys, this key uses the MT number without zero
                // padding. The extension follows it directly, as in
                // "BICPlusIBAN.ClearingCodes.103_STP".
                key.append(mt);
                if ( extension != null && extension.length() > 0) {
                    key.append(extension);
                }
                if ( validatorData.fieldTags.containsKey(key.toString())) {
                    HashSet<String> fields = validatorData.fieldTags.get(key.toString());
                    isBICPlusIBAN = fields.contains(fieldTag);
                }
            }
        }

        return isBICPlusIBAN;
    }

    /**
     * Is this field tag a BICPlus IBAN field tag?
     *
     * @param mt
     * @param extension MT extension or null
     * @param fieldTag
     * @return is this field tag a BICPlus IBAN field tag?
     */
    public boolean isBICPlusIBANIBANFieldTag( short mt, String extension, String fieldTag) {
        boolean isBICPlusIBAN=false;

        if ( validatorData.fieldTags != null) {
            StringBuilder key = new StringBuilder(100);
            key.append(PROPERTY_BICPLUSIBAN);
            key.append(PROPERTY_NAME_DELIMITER);
            key.append(PROPERTY_IBAN);
            key.append(PROPERTY_NAME_DELIMITER);
            key.append(mt);
            if ( extension != null && extension.length() > 0) {
                key.append(extension);
            }
            if ( validatorData.fieldTags.containsKey(key.toString())) {
                HashSet<String> fields = validatorData.fieldTags.get(key.toString());
                isBICPlusIBAN = fields.contains(fieldTag);
            }
        }

        return isBICPlusIBAN;
    }

    /**
     * Get the default IBAN field for this field tag, if any.
     *
     * @param mt
     * @param extension MT extension or null
     * @param sequence
     * @param fieldTag
     * @return the default IBAN field or null if none
     * This method looks for a table in the BICPlusIBAN.IBANDefault section which make
     * the given field tag default to the specified IBAN field value.
     */
    public String getBICPlusIBANDefault( short mt, String extension, String sequence, String fieldTag) {
        String ibanDefault=null;

        if ( validatorData.fieldTags != null) {
            StringBuilder key = new StringBuilder(100);
            key.append(PROPERTY_BICPLUSIBAN);
            key.append(PROPERTY_NAME_DELIMITER);
            key.append(PROPERTY_IBAN_DEFAULT);
            key.append(PROPERTY_NAME_DELIMITER);
            key.append(mt);
            if ( extension != null && extension.length() > 0) {
                key.append(extension);
            }
            if ( sequence != null) {
                key.append('.');
                key.append(sequence);
            }
            key.append('.');
            key.append(fieldTag);
            // If the table exists and has one entry, it is the default.
            if ( validatorData.fieldTags.containsKey(key.toString())) {
                HashSet<String> fields = validatorData.fieldTags.get(key.toString());
                // A table with more than one entry gives no default. Only a single entry is taken
                // as the IBAN field name.
                if ( fields.size()==1) {
                    // Get the IBAN name from the single value.
                    Object[] entries = fields.toArray();
                    ibanDefault = (String) entries[0];
                }
            }
        }

        return ibanDefault;
    }

    /**
     * Is this field tag a BICPlusIBAN BIC field tag?
     *
     * @param mt
     * @param extension MT extension or null
     * @param sequence
     * @param fieldTag
     * @return is this field tag a BICPlusIBAN BIC field tag?
     */
    public boolean isBICPlusIBANBICFieldTag( short mt, String extension, String sequence, String fieldTag) {
        boolean isBICPlusIBAN=false;

        StringBuilder key = new StringBuilder(100);
        key.append(PROPERTY_BICPLUSIBAN);
        key.append(PROPERTY_NAME_DELIMITER);
        key.append(PROPERTY_SWIFTMX_BIC);
        key.append(PROPERTY_NAME_DELIMITER);
        key.append(mt);
        if ( extension != null && extension.length() > 0) {
            key.append(extension);
        }
        if ( sequence != null) {
            key.append('.');
            key.append(sequence);
        }
        // The key ends at the sequence, e.g. "BICPlusIBAN.BIC.103_STP.A", and the field tag is
        // looked up in that set.
        if ( validatorData.fieldTags.containsKey(key.toString())) {
            HashSet<String> fields = validatorData.fieldTags.get(key.toString());
            isBICPlusIBAN = fields.contains(fieldTag);
        }

        return isBICPlusIBAN;
    }

    /**
     * Is this field tag a BICPlus field tag?
     *
     * @param mt
     * @param extension MT extension or null
     * @param fieldTag
     * @return is this field tag a BICPlus field tag?
     */
    public boolean isBICPlusFieldTag( short mt, String extension, String fieldTag) {
        boolean isBICPlus=false;

        if ( validatorData.fieldTags != null) {
            StringBuilder key = new StringBuilder(100);
            key.append(PROPERTY_BICPLUS);
            key.append(PROPERTY_NAME_DELIMITER);
            key.append(mt);
            if ( extension != null && extension.length() > 0) {
                key.append(extension);
            }
            if ( validatorData.fieldTags.containsKey(key.toString())) {
                HashSet<String> fields = validatorData.fieldTags.get(key.toString());
                isBICPlus = fields.contains(fieldTag);
            }
        }

        return isBICPlus;
    }

    /**
     * Is this a generic field tag which can be any format.  Make up a key with no sequence
     * and search for it in the specified table.  If not found, return false.
     *
     * @param fieldTag
     * @return is this a generic field tag which can be any format?
     */
    public boolean isGenericFieldTag( String fieldTag) {
        boolean isGeneric=false;

        if ( validatorData.fieldTags != null && validatorData.fieldTags.containsKey(PROPERTY_GENERIC_FIELDS)) {
            HashSet<String> fields = validatorData.fieldTags.get(PROPERTY_GENERIC_FIELDS);
            isGeneric = fields.contains(fieldTag);
        }

        return isGeneric;
    }

    /**
     * Is this a loop repeat field tag which can repeat but does not have a sequence.  Make up a key with no sequence
     * and search for it in the specified table.  If not found, return false.
     *
     * @param fieldTag
     * @return is this a loop repeat field tag which can repeat but does not have a sequence?
     */
    public boolean isLoopRepeatFieldTag( String fieldTag) {
        boolean isRepeat=false;

        if ( validatorData.fieldTags != null && validatorData.fieldTags.containsKey(PROPERTY_LOOP_REPEAT)) {
            HashSet<String> fields = validatorData.fieldTags.get(PROPERTY_LOOP_REPEAT);
            isRepeat = fields.contains(fieldTag);
        }

        return isRepeat;
    }

    /**
     * Is this a related field?  Make up a key and search for it in the specified
     * field tag table.  If not found, return false.
     *
     * @param messageType
     * @param extension MT extension or null
     * @param sequence
     * @param fieldTag
     * @return is this a specified field?
     */
    public boolean isRelatedField( short messageType, String extension, String sequence, String fieldTag) {
        boolean isRelated=false;

        StringBuilder key = new StringBuilder(100);
        key.append(PROPERTY_PREFIX_RELATEDFIELDS);
        key.append(PROPERTY_NAME_DELIMITER);
        // MT numbers from 1 to 99 get one leading zero, so 95 becomes "095" and 5 becomes "05".
        // Property keys must be written the same way for the lookup to match.
        if ( messageType > 0 && messageType < 100) {
            key.append("0");
        }
        key.append(messageType);
        if ( extension != null && extension.length() > 0) {
            key.append(extension);
        }
        if ( validatorData.fieldTags.containsKey(key.toString())) {
            HashSet<String> relatedFields = validatorData.fieldTags.get(key.toString());

            // Look for sequence.fieldTag or just fieldTag.
            StringBuilder testField = new StringBuilder(100);
            // With a sequence, only "sequence.fieldTag" is tested, such as "CASHDET.22F". A bare
            // "22F" entry in the same table does not match.
            if ( sequence != null) {
                testField.append(sequence);
                testField.append('.');
            }
            testField.append(fieldTag);
            isRelated = relatedFields.contains(testField.toString());
        }

        return isRelated;
    }

    /**
     * Is this an optional related field?  Make up a key and search for it in the specified
     * field tag table.  If not found, return false.
     *
     * @param messageType
     * @param extension MT extension or null
     * @param sequence
     * @param fieldTag
     * @return is this an optional related field?
     */
    public boolean isRelatedFieldOptional( short messageType, String extension, String sequence, String fieldTag) {
        boolean isOptional=false;

        StringBuilder key = new StringBuilder(100);
        key.append(PROPERTY_PREFIX_RELATEDFIELDS_OPTIONAL);
        key.append(PROPERTY_NAME_DELIMITER);
        if ( messageType > 0 && messageType < 100) {
            key.append("0");
        }
        key.append(messageType);
        if ( extension != null && extension.length() > 0) {
            key.append(extension);
        }
        if ( validatorData.fieldTags.containsKey(key.toString())) {
            HashSet<String> relatedFields = validatorData.fieldTags.get(key.toString());

            // Look for sequence.fieldTag or just fieldTag.
            StringBuilder testField = new StringBuilder(100);
            if ( sequence != null) {
                testField.append(sequence);
                testField.append('.');
            }
            testField.append(fieldTag);
            isOptional = relatedFields.contains(testField.toString());
        }

        if (LogService.isDebug()) {
            LogService.logDebug("isRelatedFieldOptional: MT" + messageType + " extension " + extension + ", sequence " + sequence + ", fieldTag " + fieldTag + ", returning " + String.valueOf(isOptional));
        }
        return isOptional;
    }

    /**
     * Does this field require rule 119 validation?
     *
     * @param messageType
     * @param extension MT extension or null
     * @param sequence
     * @param fieldTag
     * @return does this field require rule 119 validation?
     */
    public boolean isRule119FieldTag( short messageType, String extension, String sequence, String fieldTag) {
        boolean isRule119 = false;
        if ( validatorData.fieldTags != null) {
            StringBuilder key = new StringBuilder(100);
            key.append(PROPERTY_RULE119);
            key.append(PROPERTY_NAME_DELIMITER);
            if ( messageType > 0 && messageType < 100) {
                key.append("0");
            }
            key.append(messageType);
            if ( extension != null) {
                key.append(extension);
            }
            if ( sequence != null) {
                key.append('.');
                key.append(sequence);
            }
            if ( validatorData.fieldTags != null && validatorData.fieldTags.containsKey(key.toString())) {
                HashSet<String> fields = validatorData.fieldTags.get(key.toString());
                if ( fields.contains(fieldTag)) {
                    isRule119 = true;
                }
            }
        }

        if (LogService.isDebug()) {
            LogService.logDebug("isRule119FieldTag: MT" + messageType + ", extension " + extension + ", sequence " + sequence + ", fieldTag " + fieldTag + ", returning " + String.valueOf(isRule119));
        }
        return isRule119;
    }

    /**
     * Is this a rule 119 country code?
     *
     * @param countryCode
     * @return is this a rule 119 country code?
     */
    public boolean isRule119CountryCode( String countryCode) {
        boolean isRule119CC = false;

        if ( countryCode != null && validatorData.codeWords != null) {
            HashSet<String> rule119Codes = validatorData.codeWords.get(PROPERTY_RULE119);
            isRule119CC = rule119Codes.contains(countryCode);
        }

        return isRule119CC;
    }

    /**
     * Is this a MT message type to check for Rule 119 errors?
     *
     * @param messageType
     * @param extension MT extension or null
     * @return is this a message type to check for Rule 119 errors?
     */
    public boolean isRule119MessageType( short messageType, String extension) {
        boolean isRule119=false;

        if (LogService.isDebug()) {
            LogService.logDebug("isRule119MessageType: MT" + messageType + ", extension '" + extension + "'");
        }
        // Listed MT 102 and 103 count only with the extension exactly "_STP". Other listed types
        // count with any extension or none.
        if ( validatorData.mtRule119 != null && validatorData.mtRule119.contains(messageType)) {
            if (LogService.isDebug()) {
                LogService.logDebug("isRule119MessageType: message type in list.  Checking extension for '_STP' when MT is 102 or 103.");
            }

            // MT 102 or 103 must be _STP
            if ( !(messageType==102 || messageType==103) || SWIFTCodeWordValidator.MESSAGE_EXT_STP.equals(extension)) {
                if (LogService.isDebug()) {
                    LogService.logDebug("isRule119MessageType: true!!!");
                }
                isRule119 = true;
            }
        }
        if (LogService.isDebug()) {
            LogService.logDebug("isRule119MessageType: returning " + isRule119);
        }

        return isRule119;
    }

    /**
     * Is this a MT message type needing Rule 32 validation?
     *
     * @param messageType
     * @return is this a message type needing Rule 32 validation?
     */
    public boolean isRule32MessageType( short messageType) {
        boolean isRule32=false;
        if ( validatorData.mtRule32 != null && validatorData.mtRule32.contains(messageType)) {
            isRule32 = true;
        }
        return isRule32;
    }

    /**
     * Is this field tag a rule 32 exception for the given message type and sequence?
     *
     * @param messageType is the message type of the SWIFT message
     * @param sequence is the sequence name or null if no name
     * @param fieldTag is the field tag being tested
     * @return does this field tag qualify for the exception
     */
    public boolean isRule32FieldTagException( short messageType, String sequence, String fieldTag) {
        boolean isRule32=false;

        if ( validatorData.fieldTags != null) {
            StringBuilder key = new StringBuilder(100);
            key.append(PROPERTY_RULE32);
            key.append(PROPERTY_NAME_DELIMITER);
            if ( messageType > 0 && messageType < 100) {
                key.append("0");
            }
            key.append(messageType);
            if ( sequence != null) {
                key.append('.');
                key.append(sequence);
            }
            if ( validatorData.fieldTags != null && validatorData.fieldTags.containsKey(key.toString())) {
                HashSet<String> fields = validatorData.fieldTags.get(key.toString());
                if ( fields.contains(fieldTag)) {
                    isRule32 = true;
                }
            }
        }

        return isRule32;
    }

    /**
     * Extract the field's syntax checking rules.  Falls back to the message type
     * syntax and then to the default syntax of the field tag.
     *
     * @param messageType is the MT message type
     * @param extension is the extension for the MT message type or null if it has none
     * @param sequence is the sequence name or null if it has none
     * @param fieldTag the field tag of the field syntax to load
     * @return the syntax or null if none found
     */
    public String getFieldTagSyntax( short messageType, String extension, String sequence, String fieldTag) {
        String syntax=null;

        if ( validatorData.syntaxes != null) {
            StringBuilder key = new StringBuilder(100);
            key.append(fieldTag);
            key.append('.');
            if ( messageType > 0 && messageType < 100) {
                key.append("0");
            }
            key.append(messageType);
            if ( extension != null) {
                key.append(extension);
            }
            String messageKey = key.toString();
            boolean hasSequence=false;
            if ( sequence != null && sequence.length() > 0) {
                key.append('.');
                key.append(sequence);
                hasSequence=true;
            }
            // Lookup order is "fieldTag.MT[ext].sequence", then "fieldTag.MT[ext]", then
            // "fieldTag". Field 22F in sequence CASHDET of an MT 575 tries "22F.575.CASHDET",
            // "22F.575" and "22F". Without a sequence, the first key already is the MT key.
            syntax = validatorData.syntaxes.get(key.toString());
            if ( syntax==null) {
                if ( hasSequence==true) {
                    syntax = validatorData.syntaxes.get(messageKey);  // Try exact MT syntax if no sequence syntax
                    if ( syntax==null) {
                        syntax = validatorData.syntaxes.get(fieldTag);  // Try default syntax if no MT syntax
                    }
                } else {
                    syntax = validatorData.syntaxes.get(fieldTag);
                }
            }
        }
        return syntax;
    }

    /**
     * Returns the first special validation error code whose tag list holds the field and whose MT
     * list, if there is one, holds the message type. Returns null if none matches. When several
     * codes match, the winner depends on the iteration order of specialValidationErrors.
     */
    public String getSpecialValidation(short messageType, String fieldTag) {
        String errorCode=null;
        if ( validatorData.specialValidation != null && validatorData.specialValidation.contains(fieldTag)) {
            // Look for errors, since message type list may exclude this message type.
            Iterator<String> iterator = validatorData.specialValidationErrors.iterator();
            String nextCode = null;
            String key = null;
            String prefix = PROPERTY_SPECIAL_VALIDATION + String.valueOf(PROPERTY_NAME_DELIMITER);
            HashSet<String> tags = null;
            HashSet<Short> mts = null;
            Short mt = new Short(messageType);
            while ( iterator.hasNext()) {
                nextCode = iterator.next();
                // Both tables use the key "specialValidation.<code>": fieldTags for the tags and
                // mtProperties for the optional MT list.
                key = prefix + nextCode;
                tags = validatorData.fieldTags.get( key);
                if ( tags != null && tags.contains(fieldTag)) {
                    // A code with no MT list under the same key applies to every message type.
                    if ( validatorData.mtProperties.containsKey(key) == false) {
                        errorCode = nextCode;
                        break;
                    } else {
                        // Message type list
                        mts = validatorData.mtProperties.get( key);
                        if ( mts.contains(mt)) {
                            errorCode = nextCode;
                            break;
                        }
                    }
                }
            }
        }

        return errorCode;
    }

    /**
     * Pass through to Manager to get the SWIFT MX properties file entry.
     * This is used to return the SWIFT MX syntax given an element or attribute
     * @param key
     * @param element
     * @param attribute
     * @return the validation or null if not found
     */
    public String getSWIFTMXValidation( String key, String element, String attribute) {
        String value = null;
        // The key is "swiftMX.key.element", with ".attribute" added only when an attribute is
        // given.
        Properties props = Manager.getProperties(SWIFTCodeWordValidator.PROPERTY_SWIFTMX_FILENAME);
        if ( props != null) {
            StringBuilder tmpKey = new StringBuilder(100);
            tmpKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_SWIFTMX);
            tmpKey.append('.');
            tmpKey.append(key);
            tmpKey.append('.');
            tmpKey.append(element);
            if ( attribute != null) {
                tmpKey.append('.');
                tmpKey.append(attribute);
            }
            value = props.getProperty(tmpKey.toString());
        }
        return value;
    }

    /**
     * Is this a field where blanks are allowed?
     *
     * @param fieldTag is field in question
     * @return is this a field where blanks are allowed?
     */
    public boolean areBlanksAllowed( String fieldTag) {
        return validatorData.allBlanksAllowed.contains(fieldTag);
    }

    /**
     * Can this field start with a carriage return, line feed?
     *
     * @param fieldTag is field in question
     * @return can this field start with a carriage return, line feed?
     */
    public boolean canCRLFStartLine( String fieldTag) {
        return validatorData.CRLFStartsLineAllowed.contains(fieldTag);
    }

    /**
     * Is this a field where a list of related fields exists?  May have sequence,
     * or not.  Returns null if no information found.
     *
     * @param messageType is the MT message type needing validation
     * @param extension is the MT message type extension or null if none
     * @param sequence is the sequence or null if not used
     * @param fieldTag is the field tag to look for
     * @param specialFunction is the special function part of the properties key
     * @return are there related fields?
     */
    public HashSet<String> getRelatedFields( short messageType, String extension, String sequence, String fieldTag, String specialFunction) {
        HashSet<String> fields=null;

        StringBuilder key = new StringBuilder(100);
        key.append(specialFunction);
        key.append('.');
        key.append(PROPERTY_PREFIX_RELATEDFIELDS);
        key.append('.');
        if ( messageType > 0 && messageType < 100) {
            key.append("0");
        }
        key.append(messageType);
        if ( extension != null && extension.length() > 0) {
            key.append(extension);
        }
        key.append('.');
        if ( sequence != null) {
            key.append(sequence);
            key.append('.');
        }
        key.append(fieldTag);
        // Key example without a sequence: "REJTRETN72.relatedFields.103.72". With a sequence, it
        // sits between the MT and the field tag.
        if ( validatorData.fieldTags.containsKey(key.toString())) {
            fields = validatorData.fieldTags.get(key.toString());
        }

        return fields;
    }

    /**
     * Is this a choice of related fields?  May have sequence,
     * or not.  Returns null if no information found.
     *
     * @param messageType is the MT message type needing validation
     * @param extension is the MT message type extension or null if none
     * @param sequence is the sequence or null if not used
     * @param fieldTag is the field tag to look for
     * @return is there a choice list?
     */
    public HashSet<String> getRelatedFieldChoice( short messageType, String extension, String sequence, String fieldTag) {
        HashSet<String> choice=null;

        StringBuilder key = new StringBuilder(100);
        key.append(PROPERTY_PREFIX_RELATEDFIELDS_CHOICE);
        key.append('.');
        if ( messageType > 0 && messageType < 100) {
            key.append("0");
        }
        key.append(messageType);
        if ( extension != null && extension.length() > 0) {
            key.append(extension);
        }
        if ( sequence != null) {
            key.append('.');
            key.append(sequence);
        }
        key.append('.');
        key.append(fieldTag);
        // Key example without a sequence: "relatedFields.Choice.101.50".
        if ( validatorData.fieldTags.containsKey(key.toString())) {
            choice = validatorData.fieldTags.get(key.toString());
        }

        return choice;
    }

    /**
     * Is this text string a valid code word for the given property code word table key?
     * Remove quotes if they exist.  Look for code word in table.
     *
     * @param codeList is the key into the code word table
     * @param code is the code word to look for in the table
     * @return is the code word valid?
     */
    public boolean isCodeWordValid( String codeList, String code) {
        boolean isValid=false;

        if ( code != null) {
            // Remove quotes if present
            int length = code.length();
            // Quotes are removed only when the code has at least two characters and both starts and ends with one.
            if ( length > 1 && code.startsWith(String.valueOf(SWIFTCodeWordValidator.PROPERTY_CODEWORD_IDENTIFIER)) && code.endsWith(String.valueOf(SWIFTCodeWordValidator.PROPERTY_CODEWORD_IDENTIFIER))) {
                code = code.substring(1, length-1);
            }

            // A table name with no code word list gives false.
            HashSet<String> codes = validatorData.codeWords.get(codeList);
            if ( codes != null && codes.contains(code)) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Does this field potentially need a currency code validation?
     *
     * @param fieldTag is the current field name
     * @param subfield is the subfield, 1...n
     * @param component is the component, 1...n
     * @param messageType is the MT message type for this validation
     * @param messageTypeExtension is the MT message type extension for this validation or null if it has none
     * @return does this field potentially need a currency code validation?
     */
    public boolean isCurrencyCheckNeeded( String fieldTag, int subfield, int component, short messageType, String messageTypeExtension) {
        boolean isCheckNeeded=false;

        // Field tags may be specified with common group message types.
        StringBuilder fieldKey = new StringBuilder(100);
        fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_MPFIELD);
        fieldKey.append('.');
        fieldKey.append(fieldTag);
        fieldKey.append('.');
        fieldKey.append(subfield);
        fieldKey.append('.');
        fieldKey.append(component);
        fieldKey.append('.');
        // For common group message types the key ends in '*' and the extension is left out.
        if ( SWIFTComponentValidator.isCommonGroupMessageType(messageType)) {
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_COMMON_GROUP_MESSAGE_TYPES);
        } else {
            if ( messageType > 0 && messageType < 100) {
                fieldKey.append("0");
            }
            fieldKey.append(messageType);
            if ( messageTypeExtension != null) {
                fieldKey.append(messageTypeExtension);
            }
        }

        // Look up field tag, subfield, component and message type in the mpField table.
        String propResult = validatorData.mpField.get(fieldKey.toString());
        if ( propResult != null) {
            // We got a propResult.  Does it need a CUR check?
            isCheckNeeded = propResult.indexOf(SWIFTCodeWordValidator.PROPERTY_CUR_DELIMITER) >= 0;
        } else {
            // Try the swiftField table.
            fieldKey.setLength(0);
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_SWIFTFIELD);
            fieldKey.append('.');
            fieldKey.append(fieldTag);
            fieldKey.append('.');
            fieldKey.append(subfield);
            fieldKey.append('.');
            fieldKey.append(component);
            fieldKey.append('.');
            if ( SWIFTComponentValidator.isCommonGroupMessageType(messageType)) {
                fieldKey.append(SWIFTCodeWordValidator.PROPERTY_COMMON_GROUP_MESSAGE_TYPES);
            } else {
                if ( messageType > 0 && messageType < 100) {
                    fieldKey.append("0");
                }
                fieldKey.append(messageType);
                if ( messageTypeExtension != null) {
                    fieldKey.append(messageTypeExtension);
                }
            }

            // Look up field tag, subfield, component and message type in the swiftField table.
            propResult = validatorData.swiftField.get(fieldKey.toString());
            if ( propResult != null) {
                // We got a propResult.  Does it need a CUR check?
                isCheckNeeded = propResult.indexOf(SWIFTCodeWordValidator.PROPERTY_CUR_DELIMITER) >= 0;
            }
        }
        return isCheckNeeded;
    }

    /**
     * Does this field potentially need Rejection Code validation?
     *
     * @param fieldTag is the current field name
     * @param subfield is the subfield, 1...n
     * @param component is the component, 1...n
     * @param messageType is the MT message type for this validation
     * @return does this field potentially need Rejection Code validation?
     */
    public boolean isRejectionCodeCheckNeeded( String fieldTag, int subfield, int component, short messageType) {
        boolean isCheckNeeded=false;

        StringBuilder fieldKey = new StringBuilder(100);
        fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_SWIFTFIELD);
        fieldKey.append('.');
        fieldKey.append(fieldTag);
        fieldKey.append('.');
        fieldKey.append(subfield);
        fieldKey.append('.');
        fieldKey.append(component);
        fieldKey.append('.');
        // This key never includes an extension and never uses the common group '*', so only plain
        // per-MT entries are found.
        if ( messageType > 0 && messageType < 100) {
            fieldKey.append("0");
        }
        fieldKey.append(messageType);

        // Look up field tag, subfield, component and message type in the swiftField table.
        String propResult = validatorData.swiftField.get(fieldKey.toString());
        if ( propResult != null) {
            isCheckNeeded = propResult.indexOf(SWIFTCodeWordValidator.PROPERTY_YNN_DELIMITER) >= 0;
        }
        return isCheckNeeded;
    }

    /**
     * Is this text string a valid code word for the given field's key?
     * Look for code word in table and return status.
     *
     * @param fieldTag is the field tag for which to look for the code word
     * @param subfield is the subfield, 1...n
     * @param component is the component, 1...n
     * @param messageType is the MT message type containing the field
     * @param messageTypeExtension is the MT message type extension or null if it has none
     * @param marketPractice is the market practice to check or null if no market practice
     * @param codeWord is the text to validate.  If null, just return the corresponding error code.
     * @return 900 if no error, else the translation error code
     */
    public short validateCodeWord( String fieldTag, int subfield, int component, short messageType, String messageTypeExtension, String marketPractice, String codeWord) {
        // 900 means no error. Any other value comes from SWIFTReportCodes for the code named in
        // the property.
        short status=900;

        // Look for a Market Practice field tag first.
        String propResult=null;
        StringBuilder fieldKey = new StringBuilder(100);
        if ( marketPractice != null) {
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_MPFIELD);
            fieldKey.append('.');
            fieldKey.append(fieldTag);
            fieldKey.append('.');
            fieldKey.append(subfield);
            fieldKey.append('.');
            fieldKey.append(component);
            fieldKey.append('.');
            if ( SWIFTComponentValidator.isCommonGroupMessageType(messageType)) {
                fieldKey.append(SWIFTCodeWordValidator.PROPERTY_COMMON_GROUP_MESSAGE_TYPES);
            } else {
                if ( messageType > 0 && messageType < 100) {
                    fieldKey.append("0");
                }
                fieldKey.append(messageType);
                if ( messageTypeExtension != null) {
                    fieldKey.append(messageTypeExtension);
                }
            }
            fieldKey.append('.');
            fieldKey.append(marketPractice);

            // Look up field tag, subfield, component and message type in the mpField table.
            propResult = validatorData.mpField.get(fieldKey.toString());
            if ( propResult != null) {
                // The error code follows the last colon.
                int result = propResult.lastIndexOf(':');
                String errorCode = propResult.substring(result+1);
                // A null code word means the caller only wants the error code for this field, not
                // a check of a value.
                if ( codeWord == null) {
                    // Return the error code if nothing passed.
                    status = SWIFTReportCodes.getTranslationErrorCode(errorCode);
                } else {
                    // Compare the code words.
                    String entry = SWIFTCodeWordValidator.PROPERTY_CODEWORD_IDENTIFIER + codeWord + SWIFTCodeWordValidator.PROPERTY_CODEWORD_IDENTIFIER;
                    result = propResult.indexOf(entry);
                    if (result==-1) {
                        status = SWIFTReportCodes.getTranslationErrorCode(errorCode);
                    } else {
                        status = 900;
                    }
                }
            }
        }

        // The swiftField table is read only when there is no market practice or mpField had no
        // entry. An mpField entry always decides the result on its own.
        if ( propResult == null) {
            // Check in swiftField table
            fieldKey.setLength(0);
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_SWIFTFIELD);
            fieldKey.append('.');
            fieldKey.append(fieldTag);
            fieldKey.append('.');
            fieldKey.append(subfield);
            fieldKey.append('.');
            fieldKey.append(component);
            fieldKey.append('.');
            if ( SWIFTComponentValidator.isCommonGroupMessageType(messageType)) {
                fieldKey.append(SWIFTCodeWordValidator.PROPERTY_COMMON_GROUP_MESSAGE_TYPES);
            } else {
                if ( messageType > 0 && messageType < 100) {
                    fieldKey.append("0");
                }
                fieldKey.append(messageType);
                if ( messageTypeExtension != null) {
                    fieldKey.append(messageTypeExtension);
                }
            }

            // Look up field tag, subfield, component and message type in the swiftField table.
            propResult = validatorData.swiftField.get(fieldKey.toString());
            // A field with no entry in either table always passes with 900.
            if ( propResult != null) {
                // The error code follows the last colon.
                int result = propResult.lastIndexOf(':');
                String errorCode = propResult.substring(result+1);
                if ( codeWord == null) {
                    status = SWIFTReportCodes.getTranslationErrorCode(errorCode);
                } else {
                    String entry = SWIFTCodeWordValidator.PROPERTY_CODEWORD_IDENTIFIER + codeWord + SWIFTCodeWordValidator.PROPERTY_CODEWORD_IDENTIFIER;
                    result = propResult.indexOf(entry);
                    if ( result == -1) {
                        status = SWIFTReportCodes.getTranslationErrorCode(errorCode);
                    } else {
                        status = 900;
                    }
                }
            } else {
                // Not a code word.
                status = 900;
            }
        }

        return status;
    }

    /**
     * Return the code word key used for this field.
     *
     * @param fieldTag is the field tag for which to look for the code word
     * @param subfield is the subfield, 1...n
     * @param component is the component, 1...n
     * @param messageType is the MT message type containing the field
     * @param messageTypeExtension is the MT message type extension or null if it has none
     * @param marketPractice is the market practice to check or null if no market practice
     * @return the table and code word key name to be used for looking up the code word, else null to indicate not found
     */
    public String getCodeWordKey( String fieldTag, int subfield, int component, short messageType, String messageTypeExtension, String marketPractice) {
        String codeWordKey=null;

        // Look for a Market Practice field tag first.
        StringBuilder fieldKey = new StringBuilder(100);
        if ( marketPractice != null) {
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_MPFIELD);
            fieldKey.append('.');
            fieldKey.append(fieldTag);
            fieldKey.append('.');
            fieldKey.append(subfield);
            fieldKey.append('.');
            fieldKey.append(component);
            fieldKey.append('.');
            if ( SWIFTComponentValidator.isCommonGroupMessageType(messageType)) {
                fieldKey.append(SWIFTCodeWordValidator.PROPERTY_COMMON_GROUP_MESSAGE_TYPES);
            } else {
                if ( messageType > 0 && messageType < 100) {
                    fieldKey.append("0");
                }
                fieldKey.append(messageType);
                if ( messageTypeExtension != null) {
                    fieldKey.append(messageTypeExtension);
                }
            }
            fieldKey.append('.');
            fieldKey.append(marketPractice);

            // Look up field tag, subfield, component and message type in the mpField table.
            if ( validatorData.mpField.containsKey(fieldKey.toString())) {
                // The full key is returned so the caller can read the same mpField or swiftField
                // entry.
                codeWordKey = fieldKey.toString();
            }
        }

        if ( codeWordKey == null) {
            // Check in swiftField table
            fieldKey.setLength(0);
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_SWIFTFIELD);
            fieldKey.append('.');
            fieldKey.append(fieldTag);
            fieldKey.append('.');
            fieldKey.append(subfield);
            fieldKey.append('.');
            fieldKey.append(component);
            fieldKey.append('.');
            if ( SWIFTComponentValidator.isCommonGroupMessageType(messageType)) {
                fieldKey.append(SWIFTCodeWordValidator.PROPERTY_COMMON_GROUP_MESSAGE_TYPES);
            } else {
                if ( messageType > 0 && messageType < 100) {
                    fieldKey.append("0");
                }
                fieldKey.append(messageType);
                if ( messageTypeExtension != null) {
                    fieldKey.append(messageTypeExtension);
                }
            }

            // Look up field tag, subfield, component and message type in the swiftField table.
            if ( validatorData.swiftField.containsKey(fieldKey.toString())) {
                codeWordKey = fieldKey.toString();
            }
        }
        return codeWordKey;
    }

    /**
     * Does this field tag need special treatment?  Does it have an entry in either
     * the Field Tag Exceptions sections?  If so, find entry in appropriate section.
     *
     * @param sequence is the sequence of the field or null if none
     * @param fieldTag is the field tag for which to look for the code word
     * @param subfield is the subfield, 1...n
     * @param messageType is the MT message type containing the field
     * @param messageTypeExtension is the MT message type extension or null if it has none
     * @param marketPractice is the market practice to check or null if no market practice
     * @param qualifier is the qualifier of the multi-option field in question
     * @return the table and code word key name to be used for looking up the code word, else null to indicate not found
     */
    public String getCodeWordExceptionKey( String sequence, String fieldTag, int subfield, short messageType, String messageTypeExtension, String marketPractice, String qualifier) {
        StringBuilder fieldKey = new StringBuilder(100);
        StringBuilder exceptionKey = new StringBuilder(100);
        String codeWordKey=null;
        HashSet<String> exceptions=null;

        // Check Market Practice exceptions first.
        if ( marketPractice != null) {
            exceptionKey.append(fieldTag);
            exceptionKey.append('.');
            exceptionKey.append(qualifier);
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_MPFIELD);
            fieldKey.append('.');
            fieldKey.append(fieldTag);
            fieldKey.append('.');
            fieldKey.append(qualifier);
            fieldKey.append('.');
            exceptions = getFieldTagQualifierExceptions(messageType, marketPractice);
            // The sequence goes into the key only when "fieldTag.qualifier" is listed as an
            // exception for this message type. For example, "swiftField.22F.TRAN.CASHDET.575" is
            // used instead of "swiftField.22F.TRAN.575".
            if ( exceptions != null && exceptions.contains(exceptionKey.toString())) {
                // Add the sequence name.
                if ( sequence != null && sequence.length() > 0) {
                    fieldKey.append(sequence);
                    fieldKey.append('.');
                }
            }
            // For common group message types the MT number and extension are replaced by '*'.
            if ( SWIFTComponentValidator.isCommonGroupMessageType(messageType)) {
                fieldKey.append(SWIFTCodeWordValidator.PROPERTY_COMMON_GROUP_MESSAGE_TYPES);
            } else {
                if ( messageType > 0 && messageType < 100) {
                    fieldKey.append("0");
                }
                fieldKey.append(messageType);
                if ( messageTypeExtension != null) {
                    fieldKey.append(messageTypeExtension);
                }
            }
            fieldKey.append('.');
            fieldKey.append(marketPractice);
            // Subfields 1 and 2 share one key, while subfield 3 adds ".3" after the market
            // practice.
            if ( subfield > 2) {
                // Subfields after the second are part of the key.
                fieldKey.append('.');
                fieldKey.append(subfield);
            }

            if ( validatorData.mpField.containsKey(fieldKey.toString())) {
                codeWordKey = fieldKey.toString();
            }
        }

        if ( codeWordKey == null) {
            // Check swiftField Exceptions section
            fieldKey.setLength(0);
            exceptionKey.setLength(0);
            exceptionKey.append(fieldTag);
            exceptionKey.append('.');
            exceptionKey.append(qualifier);
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_SWIFTFIELD);
            fieldKey.append('.');
            fieldKey.append(fieldTag);
            fieldKey.append('.');
            fieldKey.append(qualifier);
            fieldKey.append('.');
            exceptions = getFieldTagQualifierExceptions(messageType, null);
            if ( exceptions != null && exceptions.contains(exceptionKey.toString())) {
                // Add the sequence name.
                if ( sequence != null && sequence.length() > 0) {
                    fieldKey.append(sequence);
                    fieldKey.append('.');
                }
            }
            if ( SWIFTComponentValidator.isCommonGroupMessageType(messageType)) {
                fieldKey.append(SWIFTCodeWordValidator.PROPERTY_COMMON_GROUP_MESSAGE_TYPES);
            } else {
                if ( messageType > 0 && messageType < 100) {
                    fieldKey.append("0");
                }
                fieldKey.append(messageType);
                if ( messageTypeExtension != null) {
                    fieldKey.append(messageTypeExtension);
                }
            }
            if ( subfield > 2) {
                // Subfields after the second are part of the key.
                fieldKey.append('.');
                fieldKey.append(subfield);
            }

            if ( validatorData.swiftField.containsKey(fieldKey.toString())) {
                codeWordKey = fieldKey.toString();
            }
        }
        return codeWordKey;
    }

    /**
     * Is this text string a valid code word for the given field's key?
     * Look for code word in table and return status.
     *
     * @param sequence is the sequence of the field or null if none
     * @param fieldTag is the field tag for which to look for the code word
     * @param subfield is the subfield, 1...n
     * @param messageType is the MT message type containing the field
     * @param messageTypeExtension is the MT message type extension or null if it has none
     * @param marketPractice is the market practice to check or null if no market practice
     * @param qualifier is the qualifier of the multi-option field in question, else null
     * @param issuerDSS is the issuer of the DSS part of a rejection code or null if none
     * @param codeWord is the text to validate.  If null, just return the corresponding error code.
     * @return 900 if no error, else the translation error code
     */
    public short validateCodeWord( String sequence, String fieldTag, int subfield, short messageType, String messageTypeExtension, String marketPractice, String qualifier, String issuerDSS, String codeWord) {
        if (LogService.isDebug()) {
            LogService.logDebug(String.format("validateCodeWord: sequence %s, fieldTag %s, subfield %d, MT%03d%s, marketPractice %s", sequence, fieldTag, subfield, messageType, (messageTypeExtension!=null ? messageTypeExtension : ""), marketPractice));
            LogService.logDebug(String.format("validateCodeWord: qualifier '%s', issuerDSS '%s', codeWord '%s'", qualifier, issuerDSS, codeWord));
        }
        short status=900;

        // Check for exceptions.  Does this field need to be treated differently?
        StringBuilder fieldKey = new StringBuilder(100);
        StringBuilder exceptionKey = new StringBuilder(100);
        String propResult=null;
        HashSet<String>exceptions=null;
        // Check Market Practice exceptions first.
        if ( marketPractice != null) {
            exceptionKey.append(fieldTag);
            exceptionKey.append('.');
            exceptionKey.append(qualifier);
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_MPFIELD);
            fieldKey.append('.');
            fieldKey.append(fieldTag);
            fieldKey.append('.');
            fieldKey.append(qualifier);
            fieldKey.append('.');
            exceptions = getFieldTagQualifierExceptions(messageType, marketPractice);
            if ( exceptions != null && exceptions.contains(exceptionKey.toString())) {
                // Add the sequence name.
                if ( sequence != null && sequence.length() > 0) {
                    fieldKey.append(sequence);
                    fieldKey.append('.');
                }
            }
            if ( SWIFTComponentValidator.isCommonGroupMessageType(messageType)) {
                fieldKey.append(SWIFTCodeWordValidator.PROPERTY_COMMON_GROUP_MESSAGE_TYPES);
            } else {
                if ( messageType > 0 && messageType < 100) {
                    fieldKey.append("0");
                }
                fieldKey.append(messageType);
                if ( messageTypeExtension != null) {
                    fieldKey.append(messageTypeExtension);
                }
            }
            fieldKey.append('.');
            fieldKey.append(marketPractice);
            if ( subfield > 2) {
                // Subfields after the second are part of the key.
                fieldKey.append('.');
                fieldKey.append(subfield);
            }

            propResult = validatorData.mpField.get(fieldKey.toString());
            if ( propResult != null) {
                // We got a propResult.  Validate the code word.
                status = validateCodeWord(fieldTag, messageType, issuerDSS, codeWord, propResult);
            }
        }

        if ( propResult == null) {
            // Check swiftField Exceptions section
            fieldKey.setLength(0);
            exceptionKey.setLength(0);
            exceptionKey.append(fieldTag);
            exceptionKey.append('.');
            exceptionKey.append(qualifier);
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_SWIFTFIELD);
            fieldKey.append('.');
            fieldKey.append(fieldTag);
            fieldKey.append('.');
            fieldKey.append(qualifier);
            fieldKey.append('.');
            exceptions = getFieldTagQualifierExceptions(messageType, null);
            if ( exceptions != null && exceptions.contains(exceptionKey.toString())) {
                // Add the sequence name.
                if ( sequence != null && sequence.length() > 0) {
                    fieldKey.append(sequence);
                    fieldKey.append('.');
                }
            }
            if ( SWIFTComponentValidator.isCommonGroupMessageType(messageType)) {
                fieldKey.append(SWIFTCodeWordValidator.PROPERTY_COMMON_GROUP_MESSAGE_TYPES);
            } else {
                if ( messageType > 0 && messageType < 100) {
                    fieldKey.append("0");
                }
                fieldKey.append(messageType);
                if ( messageTypeExtension != null) {
                    fieldKey.append(messageTypeExtension);
                }
            }
            if ( subfield > 2) {
                // Subfields after the second are part of the key.
                fieldKey.append('.');
                fieldKey.append(subfield);
            }

            if (LogService.isDebug()) {
                LogService.logDebug("validateCodeWord: Looking for field key '" + fieldKey.toString() + "'");
            }
            propResult = validatorData.swiftField.get(fieldKey.toString());
            if ( propResult != null) {
                // We got a propResult.  Validate the code word.
                status = validateCodeWord(fieldTag, messageType, issuerDSS, codeWord, propResult);
            } else {
                status = 900;
            }
        }
        if (LogService.isDebug()) {
            LogService.logDebug("validateCodeWord: Returning status=" + status);
        }
        return status;
    }

    // Validate a code word against a previously looked up property value.
    private short validateCodeWord(String fieldTag, short messageType, String issuerDSS, String codeWord, String propResult) {
        short status=900;

        // The error code follows the last colon.
        int result = propResult.lastIndexOf(':');
        String errorCode = propResult.substring(result+1);
        boolean noDSSRequired = propResult.indexOf(SWIFTCodeWordValidator.PROPERTY_NODSS_DELIMITER) >= 0;
        // An empty issuer DSS counts as absent, the same as null.
        boolean isDSSPresent = (issuerDSS != null && issuerDSS.length() >= 1);
        if (LogService.isDebug()) {
            LogService.logDebug("validateCodeWord2: propResult '" + propResult + "', issuerDSS '" + issuerDSS + "' isDSSPresent=" + isDSSPresent + ", noDSSRequired=" + noDSSRequired);
            LogService.logDebug("validateCodeWord2: fieldTag " + fieldTag + ", MT" + messageType + ", codeWord '" + codeWord + "'");
        }

        // MT574 field tag exception.
        boolean isMT574FieldTagException=false;
        boolean isMT574Exception=false;
        // Only field tags in the MT574 exception list, and only in an MT574, take this path.
        if ( messageType == 574 && validatorData.mt574Exceptions != null && validatorData.mt574Exceptions.contains(fieldTag)) {
            // The field tag is an exception in an MT574.
            isMT574FieldTagException = true;
            SWIFTComponentValidator componentValidator = new SWIFTComponentValidator(versionID);
            // The issuer DSS must equal the syntax named CODEWORD_IRSX for this version before an
            // MT574 exception field is validated.
            if ( isDSSPresent && issuerDSS.equals(componentValidator.getSyntax("CODEWORD_IRSX"))) {
                isMT574Exception=true;
            }
        }
        // Validate when no DSS is required and none is present, or when a DSS is required,
        // unless this is an MT574 exception field without the IRS DSS.
        if ( (noDSSRequired==true && !isDSSPresent) || (noDSSRequired==false && !(messageType==574 && isMT574FieldTagException==true && isMT574Exception==false)) ) {
            if ( propResult.indexOf(SWIFTCodeWordValidator.PROPERTY_4N_RULE) >= 0) {
                // Ensure there are exactly FOUR digits and NOT all zeros.
                if ( codeWord == null || codeWord.length() != 4 || codeWord.equals(SWIFTCodeWordValidator.PROPERTY_4N_RULE_ZERO) ) {
                    status = SWIFTReportCodes.getTranslationErrorCode(errorCode);
                } else {
                    for ( int index=0; index < codeWord.length(); index++) {
                        if ( !Character.isDigit( codeWord.charAt(index))) {
                            status = SWIFTReportCodes.getTranslationErrorCode(errorCode);
                            break;
                        }
                    }
                }
            } else {
                if ( codeWord == null) {
                    status = SWIFTReportCodes.getTranslationErrorCode(errorCode);
                } else {
                    // Quoting the word before searching stops a shorter code from matching inside
                    // a longer one. A value holding 'BEN' matches the search for 'BEN' but not for
                    // 'BE'.
                    String entry = SWIFTCodeWordValidator.PROPERTY_CODEWORD_IDENTIFIER + codeWord + SWIFTCodeWordValidator.PROPERTY_CODEWORD_IDENTIFIER;

                    if ( LogService.isDebug()) {
                        LogService.logDebug("validateCodeWord2: Search for entry " + entry + " in propResult '" + propResult + "'");
                    }
                    result = propResult.indexOf(entry);
                    if (result==-1) {
                        status = SWIFTReportCodes.getTranslationErrorCode(errorCode);
                    } else {
                        status = 900;
                    }
                }
            }
        }

        if ( LogService.isDebug()) {
            LogService.logDebug("validateCodeWord2: Return status = " + status);
        }

        return status;
    }

    // Return a Hash containing the comma-separated list given a property value.
    private HashSet<String> getFieldTagQualifierExceptions( short messageType, String marketPractice) {
        HashSet<String> exceptions=null;
        StringBuilder fieldKey = new StringBuilder(100);
        if ( marketPractice != null) {
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_MPFIELD_EXCEPTIONS);
        } else {
            fieldKey.append(SWIFTCodeWordValidator.PROPERTY_PREFIX_SWIFTFIELD_EXCEPTIONS);
        }
        fieldKey.append('.');
        // The key is "swiftField.Exceptions.<MT>" or "mpField.Exceptions.<MT>.<market practice>";
        // no extension or sequence is included.
        if ( messageType > 0 && messageType < 100) {
            fieldKey.append("0");
        }
        fieldKey.append(messageType);
        String propResult=null;
        if ( marketPractice != null) {
            fieldKey.append('.');
            fieldKey.append(marketPractice);
            propResult = validatorData.mpField.get(fieldKey.toString());
        } else {
            if (LogService.isDebug()) {
                LogService.logDebug("getFieldTagQualifierExceptions: fieldKey '" + fieldKey.toString() + "'");
            }
            propResult = validatorData.swiftField.get(fieldKey.toString());
        }
        if ( propResult != null) {
            // We got a propResult.
            String[] results = propResult.split(String.valueOf(SWIFTCodeWordValidator.PROPERTY_LIST_DELIMITER));
            if (LogService.isDebug()) {
                LogService.logDebug("getFieldTagQualifierExceptions: Found " + results.length + " results, propResult '" + propResult + "'");
            }
            exceptions = new HashSet<String>(results.length);
            for ( int index=0; index < results.length; index++) {
                exceptions.add(results[index]);
            }
        }
        return exceptions;
    }

    /**
     * Return the specialExceptions HashSet.
     */
    public HashSet<String> getSpecialExceptions() { return validatorData.specialExceptions; }

    /**
     * Return the specialExceptionsAllowSlashes HashSet.
     */
    public HashSet<String> getSpecialExceptionsAllowSlashes() { return validatorData.specialExceptionsAllowSlashes; }

    /**
     * Return the commonMessageGroupGenericExceptions HashSet.
     */
    public HashSet<String> getCommonMessageGroupGenericExceptions() { return validatorData.commonMessageGroupGenericExceptions; }

    /**
     * Return the syntaxes HashMap.
     */
    public HashMap<String,String> getSyntaxes() { return validatorData.syntaxes; }

    /**
     * Return the specialExceptionsSpecific HashSet.
     */
    public HashSet<String> getSpecialExceptionsSpecific() { return validatorData.specialExceptionsSpecific; }

    /**
     * Return the checkCRLFUsage HashSet.
     */
    public HashSet<String> getCheckCRLFUsage() { return validatorData.checkCRLFUsage; }

    /**
     * Return the regexSun HashSet.
     */
    public HashSet<String> getRegexSun() { return validatorData.regexSun; }

    /**
     * Return the genericCodeWordExceptions HashSet.
     */
    public HashSet<String> getGenericCodeWordExceptions() { return validatorData.genericCodeWordExceptions; }

    /**
     * Return the syntaxGroups HashMap.
     */
    public HashMap<String,Integer> getSyntaxGroups() { return validatorData.syntaxGroups; }

    /**
     * Return the noSlashFieldTags HashSet.
     */
    public HashSet<String> getNoSlashFieldTags() { return validatorData.noSlashFieldTags; }

    /**
     * Return the oneOptionMustBePresent HashSet.
     */
    public HashSet<String> getOneOptionMustBePresent() { return validatorData.oneOptionMustBePresent; }

    /**
     * Return the checkCRLFPairs HashSet.
     */
    public HashSet<String> getCheckCRLFPairs() { return validatorData.checkCRLFPairs; }

    /**
     * Return the commonMessageGroupExceptions HashSet.
     */
    public HashSet<String> getCommonMessageGroupExceptions() { return validatorData.commonMessageGroupExceptions; }

    /**
     * Return the CRLFStartsLineAllowed HashSet.
     */
    public HashSet<String> getCRLFStartsLineAllowed() { return validatorData.CRLFStartsLineAllowed; }

    /**
     * Return the allBlanksAllowed HashSet.
     */
    public HashSet<String> getAllBlanksAllowed() { return validatorData.allBlanksAllowed; }

    /**
     * Return the colonStartsSecondLineAllowed HashSet.
     */
    public HashSet<String> getColonStartsSecondLineAllowed() { return validatorData.colonStartsSecondLineAllowed; }

    /**
     * Return the fieldTags HashMap.
     */
    public HashMap<String,HashSet<String>> getFieldTags() { return validatorData.fieldTags; }

    /**
     * Return the codeWords HashMap.
     */
    public HashMap<String,HashSet<String>> getCodeWords() { return validatorData.codeWords; }

    /**
     * Return the mtRule89 HashSet.
     */
    public HashSet<Short> getMTRule89() { return validatorData.mtRule89; }

    /**
     * Return the mtProperties HashMap.
     */
    public HashMap<String,HashSet<Short>> getMTProperties() { return validatorData.mtProperties; }

    /**
     * Test of the CodeWordValidator for local validations.
     */
    public void testCodeWord(String sequence, String fieldTag, String qualifier, String dss,
            int subField, int component, int mt, String mtExtension, String codeWord) {
        short errorCode=900;

        // A component of -1 selects the qualifier-based overload. Any other value uses the
        // subfield and component form.
        if (component != -1) {
            errorCode = validateCodeWord(fieldTag, subField, component, (short)mt, mtExtension, null, codeWord);
        } else {
            errorCode = validateCodeWord(sequence, fieldTag, subField, (short)mt, mtExtension, null, qualifier, dss, codeWord);
        }

        if (errorCode == 900) {
            LogService.log("(Validated)");
        } else {
            LogService.log("errorCode=" + String.valueOf(errorCode));
        }
    }

    public static void main( String[] args) {
        // Null selects the tables of an unspecified version.
        SWIFTCodeWordValidator validator = new SWIFTCodeWordValidator(null);
        validator.testCodeWord(null, "71A", null, null, 1, 1, 101, null, "BEN");
        validator.testCodeWord(null, "71A", null, null, 1, 1, 101, null, "ABC");
        validator.testCodeWord("FIA", "22H", "COLA", null, 1, -1, 507, null, "CRTL");
        validator.testCodeWord("CASHDET", "22F", "TRAN", null, 1, -1, 575, null, "CASH");
    }
}
