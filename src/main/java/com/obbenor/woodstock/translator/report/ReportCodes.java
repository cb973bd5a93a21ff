/*
 * Defines the numeric report codes that label translation report entries and the extra details
 * attached to them. The codes are grouped by range: run information from 12 to 90, data element
 * errors from 100 to 181, block structure errors from 300 to 320, translator program errors from
 * 400 to 500, structural specifics from 501 to 518, and detail keys from 10001 to 10023.
 * TranslationReport uses these codes both as entry codes and as keys for the details added to an
 * entry. SWIFTReportCodeConversion maps a code to a SWIFT error code through property keys built
 * from its decimal value.
 */
package com.obbenor.woodstock.translator.report;

/**
 * Interface constants are implicitly public static final, and because they are short every value
 * must stay at or below 32767. Nothing checks for duplicates, so check a new value against the
 * whole list.
 */
public interface ReportCodes {

    // Report codes of misc info with non-conversion information.
    short StartTime                                = 12;
    short EndTime                                  = 13;
    short BlocksRead                               = 14;
    short BlocksWritten                            = 15;
    short ExecutionTimeMillis                      = 19;
    short TranslationObjectName                    = 20;
    short TranslationIsLightweight                 = 21;
    short BlockDataUnknown                         = 25;
    /**
     * TranslationReport adds an entry with this code once errors plus warnings reach
     * report.entryLimit. The entry is an ERROR if any error has been counted and a WARNING
     * otherwise.
     */
    short StopReportingMaxEntriesReached           = 26;
	/**
	 * Added as an informational entry at the moment the info count equals report.infoEntryLimit.
	 */
	short StopReportingMaxInfoEntriesReached	   = 30;
	/**
	 * Added as an ERROR entry when an error arrives after the entry limit was reached by warnings
	 * alone.
	 */
	short UnreportedErrorsMaxInfoEntriesReached	   = 31;
    /**
     * The test main uses this value both as an entry's code and as the key of its text detail.
     */
    short TextMessage                              = 90;
    /**
     * This value and the next are listed after 90, but their values, 27 and 28, fall in the gap
     * between 26 and 30.
     */
    short DocName							 	   = 27;
	short DocNumber							 	   = 28;

    // Report codes of data element errors.
    short MandatoryDataMissing                     = 100;
    short InsufficientRepeats                      = 101;
    short TooManyRepeats                           = 102;

    short IncorrectDataFormat                      = 110;
    short DataNotMinLength                         = 111;
    short DataExceedsMaxLength                     = 112;
    short InvalidDate                              = 113;
    short IncorrectDataLength                      = 115;

    short TooManyComponents                        = 120;
    short TooManyCompositeElements                 = 121;
    short UnsupportedDataType                      = 122;
    short DataConversionError                      = 123;

    short ConditionalRelationshipError             = 130;
    short NotUsedFieldPresent                      = 131;

    /**
     * Used for a general standard rule failure. The root-cause codes that follow are numbered 141
     * to 144, 151 and 160, leaving gaps between them.
     */
    short StandardRuleFailure                      = 140;
    // standard rule failures with specific root cause
    short StandardRuleSelectDataMissing            = 141;
    short StandardRuleUseCodeDataMissing           = 142;
    short StandardRuleDataConversionError          = 143;
    short StandardRuleDuplicateTransactionRegisterError = 144;
    short StandardRuleUndefinedFailureError        = 151;
    short StandardRuleUncommittedTransactionRegister = 160;

    short ExtendedRuleFailure                      = 170;
    // extended rule failures with specific root cause
    short ExtendedRuleDataConversionError = 171;
    
    // HIPAA Validation fail
    short HIPAAValidationError = 180;
    
     // Validation failure
    short ValidationError = 181;

    // Report codes of block structural errors.
    short MandatoryBlockMissing                    = 300;
    // mandatory group missing, with message specific to groups.
    short MandatoryGroupMissing                    = 301;

    short IncorrectBlockSequence                   = 305;
    short InvalidStartEnd                          = 310;
    short IncorrectBlockFormat                     = 315;
    short MaxUsageExceeded                         = 316;
    short ChoiceBlockNoMatches                     = 317;
    short ChoiceBlockTooManyMatches                = 318;
    short ChoiceGroupNoMatches                     = 319;
    short ChoiceGroupTooManyMatches                = 320;

    // Report codes of translator program errors.
    short BlockProcessorInitFailure                = 400;
    short FieldProcessorInitFailure                = 401;
    short TranslationInterrupted                   = 402;
    /**
     * This value ends the program error group, and structural specifics begin right after it at
     * 501.
     */
    short DiskSpaceLimitExceeded                   = 500;

    // Report codes for structural errors related specifics.
    short UnexpectedSegment                        = 501;
    short LoopMaxExceeded                          = 502;
    short SegmentMaxUsageExceeded                  = 503;
    short SegmentUndefinedInTransactionSet         = 504;
    short ImplementationNotUsedSegmentPresent      = 505;
    short ImplementationDependentSegmentMissing    = 506;
    short ImplementationLoopOccursUnderMinimumTimes = 507;
    short ImplementationSegmentBelowMinimumUse     = 508;
    short ImplementationDependentNotUseSegmentPresent = 509;
    short SegmentNotInProperSequence               = 510;

    short InvalidCharInDataElement			= 512;
    short InvalidTime   							= 513;
    short CodeValueNotUsedInImplementation			   	= 514;
    short ImplementationPatternMatchFailure        = 517;
    short ImplementationDependentNotUsedDataElementPresent  = 518;
    
    // Report codes for extra information of report entries.
    short BlockSignature                           = 10001;
    short BlockCount                               = 10002;
    short BlockName                                = 10003;
    short FieldName                                = 10004;
    short FieldData                                = 10005;
    short Exception                                = 10006;
    short GroupName                                = 10007;
    short FieldId                                  = 10008;
    short FieldNumber                              = 10009;
    short Instance                                 = 10010;
    short RuleType                                 = 10011;
    short OnBeginRule                              = 10012;
    short OnEndRule                                = 10013;
    short RepeatCount                              = 10014;
    short BlockData                                = 10015;
    short BlockSignatureIdTag                      = 10016;
    short IterationCount                           = 10017;
    short AdditionalInformation                    = 10018;
    /**
     * In sections 3 and 4, addEntry attaches the current location index's string under this key.
     * It uses the index passed in or, if none is passed, the one from the engine's active block
     * sequencer.
     */
    short LocationIndex                            = 10019;
    short LineNumber                               = 10020;

	short CTXSegment                               = 10021;
    short CTXSegmentTerminator                     = 10022;
    short CTXElementSeparator                      = 10023;
}
