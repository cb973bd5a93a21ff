package com.obbenor.woodstock.translator.util;

import com.obbenor.woodstock.translator.blockprocessor.SWIFTOutputBlockHandler;
import com.obbenor.woodstock.translator.engine.ExternalDataHarness;
import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.fieldprocessor.FieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.SWIFTInputFieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.SWIFTOutputFieldHandler;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.report.SWIFTReportCodes;
import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.storage.StorageSystem;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.FieldDataObject;
import com.obbenor.woodstock.translator.translationobject.GroupDataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTBlockDataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTFieldDataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTFileFormat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
* SWIFTValidator performs the validation of SWIFT field data.<p>
* 
* <p>
* Validations are implemented using regular expressions (syntaxes).<br>
* SWIFTValidator interfaces with SWIFTComponentValidator for some validations.
* 
*/
public final class SWIFTValidator {

	/** PROCESSDATA_TAG119 */
	public static final String PROCESSDATA_TAG119 = "SWIFT_ValidationFlag";
	/** PROCESSDATA_TAG119_STP */
	public static final String PROCESSDATA_TAG119_STP = "STP";
	/** PROCESSDATA_TAG119_REMIT */
	public static final String PROCESSDATA_TAG119_REMIT = "REMIT";
	/** PROCESSDATA_TAG119_COV */
	public static final String PROCESSDATA_TAG119_COV = "COV";
	/** PROCESSDATA_TAG119_W8BENO */
	public static final String PROCESSDATA_TAG119_W8BENO = "W8BENO";
	/** PROCESSDATA_TAG119_IRSLST */
	public static final String PROCESSDATA_TAG119_IRSLST = "IRSLST";
	/** PROCESSDATA_SENDERID */
	public static final String PROCESSDATA_SENDERID = "SenderID";	
	/** PROCESSDATA_RECEIVERID */
	public static final String PROCESSDATA_RECEIVERID = "ReceiverID";	
	/** PROCESSDATA_INPUT_DATE */
	public static final String PROCESSDATA_INPUT_DATE = "SWIFT_InputDate";	
	/** PROCESSDATA_INPUT_TIME */
	public static final String PROCESSDATA_INPUT_TIME = "SWIFT_InputTime";	
	/** REPEATING_GROUP_PREFIX - denotes a repeating group, e.g. R1 for one level repetition, R2 for two levels, etc.*/
	public static final String REPEATING_GROUP_PREFIX = "R";
	
	private static final String TEST_DATA_HARNESS_CLASS_NAME = "com.obbenor.woodstock.translator.test.ExternalDataTestHarness";
	private static Method TEST_HARNESS_GET_TYPE_METHOD = null;
	
	private static final String CODEWORD_MONT = "CODEWORD_MONT";
	private static final String CODEWORD_OTHR = "CODEWORD_OTHR";
	private static final String CODEWORD_ISIN = "CODEWORD_ISIN";
	private static final String SPECIAL_VALIDATION_T12 = "T12";
	private static final String SPECIAL_VALIDATION_T18 = "T18";
	private static final String SPECIAL_VALIDATION_T49 = "T49"; 
	private static final String SPECIAL_VALIDATION_T62 = "T62"; 
	private static final String SPECIAL_VALIDATION_T69 = "T69";
	private static final String SPECIAL_VALIDATION_T70 = "T70";
	private static final String SPECIAL_VALIDATION_T74 = "T74";
	private static final String SPECIAL_VALIDATION_T75 = "T75";
	private static final String SPECIAL_VALIDATION_T76 = "T76";
	private static final String SPECIAL_VALIDATION_T77 = "T77";
	private static final String SYNTAX_SPECIAL_FUNCTION = "SPECIAL_FUNCTION";	
	
	private static final String BASIC_HEADER_TAG="1";
	private static final String APPLICATION_HEADER_TAG="2";
	private Pattern genericFieldPattern = Pattern.compile("(\\Q:\\E){1}([A-Z[0-9]]{4}){1}(\\Q/\\E){1}(([A-Z[0-9]]{1,8}){1}){0,1}(\\Q/\\E){1}(.*)", Pattern.DOTALL);	
	
	/*
	 * T62 check: a numeric part followed by an alphabetic part.
	 * Data having both parts is reported as a T62 error.
	 */
	private static final Pattern PATTERN_T62;
	static {
		
		// lookup test harness class
		try {
			// If the test harness class cannot be loaded, the method stays null and message types
			// come only from the file format.
			Class<?> c = Class.forName(TEST_DATA_HARNESS_CLASS_NAME);
			TEST_HARNESS_GET_TYPE_METHOD = c.getMethod("getMessageType");
		}
		catch (Exception e) {
			/* ignore */
			TEST_HARNESS_GET_TYPE_METHOD = null;
		}
		
		// The T62 pattern is compiled once and shared by all instances.
		PATTERN_T62 = Pattern.compile("([0-9]*)([A-Z]*)");
	}
	private SWIFTComponentValidator componentValidator;
	private TranslationEngineImpl translationEngine = null;
	private SWIFTCodeWordValidator codeWordValidator;
	protected String versionID;
	
	/**
	 * Create an instance of this class for a specific SWIFT version ID. An instance of
	 * {@link com.obbenor.woodstock.translator.util.SWIFTComponentValidator} and
	 * {@link com.obbenor.woodstock.translator.util.SWIFTCodeWordValidator} is
	 * created for the given version ID.
	 * @param versionID  string for SWIFT version, e.g. "2011", "2012".
	 */
	public SWIFTValidator(String versionID) {
		// Both helper validators are created for the same version ID.
		this.versionID = versionID;
		codeWordValidator = new SWIFTCodeWordValidator(versionID);
		componentValidator = new SWIFTComponentValidator(versionID);
	}
	
	/**
	 * Get the SWIFT Component Validator.
	 * @return  component validator.
	 */
	public SWIFTComponentValidator getComponentValidator() {
		return componentValidator;
	}
	
	/**
	 * Get the SWIFT Code Word Validator.
	 * @return  code word validator.
	 */
	public SWIFTCodeWordValidator getCodeWordValidator() {
		return codeWordValidator;
	}
	
	/**
	 * Get the current sequence name that defines special codewords.
	 * @return current sequence or null if none is defined.
	 */
	public String getCurrentSequenceName() {
		
		String sequenceName = null;
		if (this.translationEngine != null) {
		
			GroupDataObject currentGroup = this.translationEngine.getActiveBlockSequencer().getGroupTraverser().getCurrentState().getCurrentGroup();
			
			// Only groups below the top level are candidates; a group whose parent is the SWIFT
			// file format never names a sequence.
			if (currentGroup != null && currentGroup.getParent() != null && !(currentGroup.getParent() instanceof SWIFTFileFormat)) {
				
				sequenceName = currentGroup.getName();
				DataObject realCurrentGroup = currentGroup;
				
				boolean isDone = false;
				boolean isSequenceDefined = false;
				while (!isDone) {
					
					// A group is taken as a sequence only if its name starts with neither the
					// repeating-group prefix "R" nor a digit. For example, a current group "R1"
					// inside a group "B" gives "B".
					if (sequenceName != null && !sequenceName.startsWith(REPEATING_GROUP_PREFIX) && !Character.isDigit(sequenceName.charAt(0))) {
						
						for (int index = 0; index < sequenceName.length(); index++) {
							
							if (!Character.isDigit(sequenceName.charAt(index))) {
								isSequenceDefined = true;
								isDone = true;
								break;
							}
						}
					}
					
					if (!isDone) {
					
						realCurrentGroup = realCurrentGroup.getParent();
						// The walk stops at the top level, and then the result is null.
						if (realCurrentGroup != null && realCurrentGroup.getParent() != null && !(realCurrentGroup.getParent() instanceof SWIFTFileFormat)) {
							
							sequenceName = realCurrentGroup.getName();
						}
						else {
							isDone = true;
						}
					}
				}
				
				if (!isSequenceDefined) {
					sequenceName = null;
				}
			}
		}
		
		return sequenceName;
	}		
	
	/**
	 * Get the current market practice that is set in the SWIFT file. If there is a valid
	 * market practice, it will be in the SWIFT file format element of the data model tree. 
	 * Even if this element exists and has a value, the value is checked for non-white space.
	 * @return  string for current market practice as set in SWIFT file format element or null.
	 */
	public String getMarketPractice() {

		String mp = null;
		SWIFTFileFormat fileFormat = null;
		
		// Like the other getters that read the data model, this requires setTranslationEngine to
		// have been called.
		if (translationEngine.isProcessingInput()) {
			fileFormat = (SWIFTFileFormat)translationEngine.getTranslationObject().getDataModel().getInputFileFormat();
		}
		else {
			fileFormat = (SWIFTFileFormat)translationEngine.getTranslationObject().getDataModel().getOutputFileFormat();
		}
		
		if (fileFormat != null) {
			mp = fileFormat.getMarketPracticeId();
			if (mp != null && (mp.length() == 0 || mp.indexOf(' ') >= 0)) {
				// an empty market practice ID or one with a space in it is not valid
				mp = null;
			}
		}
		
		return mp;
	}	
	
	/**
	 * Get the current market practice that is set in the SWIFT input file. If there is a valid
	 * market practice, it will be in the SWIFT file format element of the data model tree. 
	 * Even if this element exists and has a value, the value is checked for non-white space.
	 * @return  string for current market practice as set in SWIFT file format element or null.
	 */
	public String getInputMarketPractice() {

		String mp = null;
		SWIFTFileFormat fileFormat = null;
		
		fileFormat = (SWIFTFileFormat)translationEngine.getTranslationObject().getDataModel().getInputFileFormat();
		
		if (fileFormat != null) {
			mp = fileFormat.getMarketPracticeId();
			if (mp != null && (mp.length() == 0 || mp.indexOf(' ') >= 0)) {
				// an empty market practice ID or one with a space in it is not valid
				mp = null;
			}
		}
		
		return mp;
	}	
	
	/**
	 * Get the current market practice that is set in the SWIFT output file. If there is a valid
	 * market practice, it will be in the SWIFT file format element of the data model tree. 
	 * Even if this element exists and has a value, the value is checked for non-white space.
	 * @return  string for current market practice as set in SWIFT file format element or null.
	 */
	public String getOutputMarketPractice() {

		String mp = null;
		SWIFTFileFormat fileFormat = null;

		fileFormat = (SWIFTFileFormat)translationEngine.getTranslationObject().getDataModel().getOutputFileFormat();
		
		if (fileFormat != null) {
			mp = fileFormat.getMarketPracticeId();
			if (mp != null && (mp.length() == 0 || mp.indexOf(' ') >= 0)) {
				// an empty market practice ID or one with a space in it is not valid
				mp = null;
			}
		}
		
		return mp;
	}	
	
	/**
	 * Get the current message type that is set in the SWIFT file. If there is a valid
	 * message type, it will be in the SWIFT file format element of the data model tree. 
	 * @return  message type as set in SWIFT file format element or 0 if undefined.
	 */
	public short getMessageType() {
		
		short messageType = 0;
		SWIFTFileFormat fileFormat = null;
		
		if (translationEngine.isProcessingInput()) {
			fileFormat = (SWIFTFileFormat)translationEngine.getTranslationObject().getDataModel().getInputFileFormat();
		}
		else {
			fileFormat = (SWIFTFileFormat)translationEngine.getTranslationObject().getDataModel().getOutputFileFormat();
		}
		if (fileFormat != null) {
			messageType = fileFormat.getMessageType();
			// A type of 0 means the file format did not set one, and the test harness is asked
			// instead.
			if (messageType == 0) {
				messageType = getTestMessageType();
			}
		}
		
		return messageType;
	}	

	/**
	 * Get the current message type that is set in the SWIFT input file. If there is a valid
	 * message type, it will be in the SWIFT file format element of the data model tree. 
	 * @return  message type as set in SWIFT file format element or 0 if undefined.
	 */
	public short getInputMessageType() {
		
		short messageType = 0;
		SWIFTFileFormat fileFormat = null;
		
		fileFormat = (SWIFTFileFormat)translationEngine.getTranslationObject().getDataModel().getInputFileFormat();

		if (fileFormat != null) {
			messageType = fileFormat.getMessageType();
			if (messageType == 0) {
				messageType = getTestMessageType();
			}
		}
		
		return messageType;
	}	

	/**
	 * Get the current message type that is set in the SWIFT output file. If there is a valid
	 * message type, it will be in the SWIFT file format element of the data model tree. 
	 * @return  message type as set in SWIFT file format element or 0 if undefined.
	 */
	public short getOutputMessageType() {
		
		short messageType = 0;
		SWIFTFileFormat fileFormat = null;
		
		fileFormat = (SWIFTFileFormat)translationEngine.getTranslationObject().getDataModel().getOutputFileFormat();

		if (fileFormat != null) {
			messageType = fileFormat.getMessageType();
			if (messageType == 0) {
				messageType = getTestMessageType();
			}
		}
		
		return messageType;
	}	

	/*
	 * Get the message type from the test harness, if the external data harness is the test harness.
	 */
	private short getTestMessageType() {
		short messageType = 0;
		
		ExternalDataHarness harness = this.translationEngine.getExternalDataHarness();
		// The reflective method is called only when the harness is of the test class. The static
		// lookup resolves it only when that class can be loaded. The boxed Short result is
		// unboxed.
		if (TEST_DATA_HARNESS_CLASS_NAME.equals(harness.getClass().getName())) {
			try {
				Object o = TEST_HARNESS_GET_TYPE_METHOD.invoke(harness);
				messageType = (Short)o;
			}
			catch (InvocationTargetException e) {
				LogService.logException("", e);
			}
			catch (IllegalAccessException e) {
				LogService.logException("", e);
			}
		}
		
		return messageType;
	}
	
	/**
	 * Get the current message type extension for the given message type.<br>
	 * Valid message types are 102, 103, 202, 205, 574.
	 * @param messageType
	 * @return  message type extension if defined for the message type.
	 */
	public String getMessageTypeExtension(short messageType) {
		String extension = null;
		if (messageType == 102 || messageType == 103 || messageType == 574 || messageType == 202 || messageType == 205) {
			// Process data takes precedence. The template header's validation setting is used when
			// process data gives no value or only blanks.
			String tag119 = getProcessDataValue(PROCESSDATA_TAG119);
			if (tag119 == null || tag119.trim().length() == 0) {
				tag119 = this.translationEngine.getTranslationObject().getTemplateHeader().getSWIFTValidation();
			}
			if (messageType == 102 || messageType == 103) {
				// A version ID that is not a number is logged and treated as 2015. For example,
				// MT103 with "2014" and no tag 119 gives "_not_STP", and "2016" with tag 119 STP
				// gives "_STP".
				int versionYear = 2015; // default version
				if (this.versionID != null) {
					try {
						versionYear = Integer.valueOf(this.versionID); // for "2015", "2016", etc.
					}
					catch (NumberFormatException e) {
						LogService.logException("[SWIFTValidator] NumberFormatException caught for SWIFT version " + this.versionID, e);
					}
				}
				if (versionYear < 2015) {
					extension = "_not_STP";
				}
				if (tag119 != null) {
					// Now check the extension defined by field 119
					if (tag119.equals(PROCESSDATA_TAG119_STP)) {
						extension = "_STP";
					}
					else if (tag119.equals(PROCESSDATA_TAG119_REMIT)){
						extension = "REMIT";
					}
				}
				if (LogService.isDebug()) {
					LogService.logDebug(String.format("SWIFTValidator.getMessageTypeExtension: MT%03d: Returning extension '%s' based on tag 119 value '%s' and year %d.", messageType, extension!=null?extension:"", tag119!=null?tag119:"", versionYear));
				}
			}
			else if (messageType == 574) {
				// For MT574, the extension is the tag 119 value itself, and only W8BENO and IRSLST
				// are accepted.
				if (tag119 != null) {
					if(tag119.equals(PROCESSDATA_TAG119_W8BENO)) {
						extension = PROCESSDATA_TAG119_W8BENO;
					} else if(tag119.equals(PROCESSDATA_TAG119_IRSLST)) {
						extension = PROCESSDATA_TAG119_IRSLST;
					}
				}
			} 
			else if (messageType == 202 || messageType == 205) {
				if (tag119 != null && tag119.equals(PROCESSDATA_TAG119_COV)) {
					extension = "_COV";
				}
			}
		}
				
		// Null for any other message type, or when tag 119 gives no applicable value.
		return extension;
	}

	/**
	 * Is the current message a SWIFT system message (e.g. MT 0xx)?
	 * @return  boolean flag indicating whether the current message is a system message.
	 */
	public boolean isSystemMessage() {

		short mt = getMessageType();
		// System messages are types 1 to 99. Type 0 (unknown) does not count.
		if (mt > 0 && mt < 100) {
			return true;
		}
		return false;

	}
	
	/**
	 * Check for a generic field that contains a valid codeword.<br> 
	 * <br>
	 * Generic field format:  qualifier/codeword/other content.<br>
	 * regEx syntax: <code>(\\Q:\\E){1}([A-Z[0-9]]{4}){1}(\\Q/\\E){1}(([A-Z[0-9]]{1,8}){1}){0,1}(\\Q/\\E){1}(.*)</code>.<br> 
	 * <br>
	 * The check is only performed for messages that are not common group message types,
	 * or for blocks that are listed as common group generic exceptions.
	 * @param currentSequence
	 * @param block
	 * @param data
	 * @return  boolean flag indicating whether the given block has a generic field with a valid codeword.
	 */
	public boolean isGenericCodeWordValid(String currentSequence, SWIFTBlockDataObject block, String data) {

		short mt = getMessageType();
		String mp = getMarketPractice();
		boolean isValid = true;
		HashSet<String> commonMessageGroupGenericExceptions = this.codeWordValidator.getCommonMessageGroupGenericExceptions();
		if (!SWIFTComponentValidator.isCommonGroupMessageType(mt) || (commonMessageGroupGenericExceptions != null && commonMessageGroupGenericExceptions.contains(block.getName()))) {
			
			String fieldTag = block.getBlockSignature().getIdTag();
			if (fieldTag.equals("$$$")) {
				// "$$$" stands for a generic copy field, so the real tag is taken from the
				// wildcard match in progress.
				fieldTag = getCurrentGenericCopyFieldTag();
			}
	    	
			short errorCode;
			try {
				
				String extension = getMessageTypeExtension(mt);
				String sequence = getCurrentSequenceName();
				if (sequence == null) {
					sequence = currentSequence;
				}
				else if (currentSequence != null) {
					// The engine's sequence and the caller's sequence are joined with a dot. For
					// example, "B" and "B1" give "B.B1".
					sequence += String.valueOf('.') + currentSequence;
				}
				
				errorCode = this.componentValidator.validateCodeWord(sequence, fieldTag, mt, extension, mp, data);
				// A result of 900 is treated as no error throughout this class.
				if (errorCode != 900) {
					isValid = false;
					logException(null, block.getName(), fieldTag, data, 1, errorCode, null);
				}
			}
			catch (PatternSyntaxException e) {
							
				isValid = false;
				LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SWIFTValidator_exception1", e);
				logException(null, block.getName(), fieldTag, data, 1, SWIFTReportCodes.getTranslationErrorCode("T33"), e);	
			}
		}
		
		return isValid;
	}
	
	/**
	 * Is the given data valid according to an applicable syntax, 
	 * either for the currently processing field tag, or the given block's field tag?
	 * @param block
	 * @param data
	 * @param isInput
	 * @return  boolean indicating whether data for the given block/field is valid 
	 */
	public boolean isDataValid(SWIFTBlockDataObject block, String data, boolean isInput) {
		
		// Without a translation engine, the validate-input and validate-output settings cannot be
		// read, so validation always runs.
		if (this.translationEngine != null) {
			if ((isInput && this.translationEngine.getValidateInput()) || (!isInput && this.translationEngine.getValidateOutput())) {
			    // ok to validate; fall thru
			}
			else {
				return true; // not configured to validate
			}
		}
		
		// Basic header "1" and application header "2" are handed to the component validator only
		// for non-system messages (type 0 or 100 and above). Their result is returned at once, and
		// none of the other checks run.
		if (getMessageType() >= 100 || getMessageType() == 0) {
			if (BASIC_HEADER_TAG.equals(block.getBlockSignature().getIdTag())) {
				return this.componentValidator.isBasicHeaderValid(block, data);
			}
			if (APPLICATION_HEADER_TAG.equals(block.getBlockSignature().getIdTag())) {
				return this.componentValidator.isApplicationHeaderValid(block, data);
			}
		}
		boolean isValid = true;
   		short errorCode = 900;
   		String blockName = block.getName();
		String fieldTag = block.getBlockSignature().getIdTag();
		boolean isGenericCopyField = false;
		if (fieldTag.equals("$$$")) {
			// If a generic copy field is processing, then we're not really validating
			// the $$$ field but a wildcard representation of the real field.
			fieldTag = getCurrentGenericCopyFieldTag();
			isGenericCopyField = true;
		}
		
		
		// If there is an end block delimiter but it is not a CRLF pair, but the data ends
		// with CRLF, then remove the CRLF characters from the data, so the field tag
		// data (enclosed within the end block delimiters) is not CRLF-terminated.
		if (!SWIFTConstants.CRLF.equals(block.getEndDelimiter())) {
			// For example, "ABC\r\n" becomes "ABC" when the block's end delimiter is not CRLF.
			if (data != null && data.endsWith(SWIFTConstants.CRLF)) {
				data = data.substring(0, data.length()-2);
			}
		}
		
		try {
			String specialValidation = null;
			short mt = getMessageType();
			String extension = getMessageTypeExtension(mt);
			String sequence = getCurrentSequenceName();
			String fieldTagSyntax = this.codeWordValidator.getFieldTagSyntax(mt, getMessageTypeExtension(mt), sequence, fieldTag);
			
			// The checks below run whether or not the syntax matches. Each one logs its own error
			// and only clears isValid, so all errors in a field are reported.
			Properties prop = createProperties(blockName, fieldTag, data);		
			if (!isDataValidCharacterSets(blockName, fieldTag, fieldTagSyntax, data)) {
				isValid = false;
			}
			if (!isFieldInCGMTAllowed(blockName, fieldTag, data)) {
				isValid = false;
			}
			if (!isDataValidRule3(blockName, fieldTag, data, prop)) {
				isValid = false;
			}
			if (!isDataValidRule5(blockName, fieldTag, data)) {
				isValid = false;
			}
			// When no syntax is defined for the tag, only the character set, common group, rule 3
			// and rule 5 checks apply.
			if (fieldTagSyntax != null) {
				
				boolean isSystemMessage = isSystemMessage();
				SyntaxValidator validator = new SyntaxValidator(this.versionID);
				validator.setFieldSyntax(fieldTagSyntax);
				validator.setFieldData(data);
				
				boolean isLoopRepeat = this.codeWordValidator.isLoopRepeatFieldTag(fieldTag);
				boolean areBlanksAllowed = this.codeWordValidator.areBlanksAllowed(fieldTag);
				
				// some tags use a very special regex which requires allowing for CRLFs in pattern matching
				HashSet<String> regexSun = this.codeWordValidator.getRegexSun();
				// For tags listed under regexSun, the syntax is replaced by the "regexSun.<tag>"
				// entry, and CRLF is allowed inside x data.
				if (regexSun != null && regexSun.contains(fieldTag)) {
					String sunKey = "regexSun" + String.valueOf('.') + fieldTag;
					String sunSyntax = this.codeWordValidator.getSyntaxes().get(sunKey);
					validator.setAllowCRLFInXData(true);
					validator.setFieldSyntax(sunSyntax);
				}
				
				Matcher matcher = validator.toMatcher(true);
				boolean isExactMatch = matcher.matches();
				boolean isMatch = false;
				// If the syntax does not match the whole data, a match of its start is still
				// accepted here. Whether the extra trailing data is an error is decided further
				// down.
				if (!isExactMatch) {
					matcher.reset();
					isMatch = matcher.lookingAt();
				}
				else {
					isMatch = true;
				}
				
				if (LogService.isDebug()) {
					LogService.logDebug("isDataValid: data: '" +data+ "'");
					LogService.logDebug("isDataValid: syntax " + validator.getFieldSyntax() + ", isExactMatch=" + isExactMatch + ", isMatch="+isMatch);
					LogService.logDebug("isDataValid: Pattern " + validator.getPatternSyntax());
				}
				
				// Empty data counts as valid only when the tag allows blanks or is a loop-repeat
				// tag.
				boolean validEmptyField = (data.length() == 0 && (areBlanksAllowed || isLoopRepeat));
				if (isMatch) {
					VectorLight groups = validator.getSpecialFunctionGroups();
					StringBuffer orOperations = validator.getOROperations();		
					
					if (groups != null && !groups.isEmpty()) {
						if (!isDataValidSpecialFunctions(fieldTag, data, groups, orOperations, matcher, prop)) {
							isValid = false;
						}
					}
					
					if (!isDataValidBICPlusIBANClearingCode(mt, extension, blockName, fieldTag, data)) {
						isValid = false;
					}

					specialValidation = this.codeWordValidator.getSpecialValidation(getMessageType(), fieldTag);
					if (specialValidation != null) {
						if (!isDataValidSpecialValidation(specialValidation, blockName, fieldTag, data, validator, matcher)) {
							isValid = false;
						}
					}
					
					if (!isDataValidRule1(blockName, fieldTag, data, validator, matcher)) {
						isValid = false;
					}					
					if (!isDataValidRule4(blockName, fieldTag, data, validator, matcher)) {
						isValid = false;
					}
					
					HashSet<String> specialExceptionsSpecific = this.codeWordValidator.getSpecialExceptionsSpecific();
					// Tags listed as specific exceptions have their codewords checked against the
					// field-specific syntax, and only when that syntax matches the start of the
					// data.
					if (specialExceptionsSpecific != null && specialExceptionsSpecific.contains(fieldTag)) {
						
						// create a new syntax validator that uses field-specific syntax lookup
						SyntaxValidator spValidator = new SyntaxValidator(this.versionID);
						spValidator.setUseSpecificSyntax(true);
						spValidator.setFieldSyntax(fieldTagSyntax);
						spValidator.setFieldData(data);
							
						Matcher spMatcher = spValidator.toMatcher(true);
						if (spMatcher.lookingAt()) {
							// the field-specific syntax matches, so check the
							// field-specific code word rules as well
							if (!isDataValidRule2(blockName, fieldTag, spValidator, spMatcher)) {
								isValid = false;
							}
						}
						// The 50F and 59F checks run only if no earlier check in this branch
						// failed.
						if (isValid) {
							if (fieldTag.equals("50F")) {
								errorCode = this.componentValidator.validateFLD50FFieldTag(mt, prop, data);
								if (errorCode != 900) {
									isValid = false;
									logException(null, blockName, fieldTag, data, 0, errorCode, null);
								}
							}
						}
					}
					else {
						if (!isDataValidRule2(blockName, fieldTag, validator, matcher)) {
							isValid = false;
						}
						if (isValid) {
							if (fieldTag.equals("59F")) {
								errorCode = this.componentValidator.validateFLD59FFieldTag(mt, data);
								if (errorCode != 900) {
									isValid = false;
									logException(null, blockName, fieldTag, data, 0, errorCode, null);
								}
							}
						}
					}
					if (!isDataValidDeferredFunctions(fieldTag, data, matcher, groups)) {
						isValid = false;
					}
				}
				else if (!validEmptyField) {
					
					boolean foundSpecificError = false;
					isValid = false;
					if (fieldTagSyntax != null) {
						// The data also can be valid if it is a simple 
						// function specified as {<functionName><subtype>}
						validator.setFieldData(fieldTagSyntax);
						validator.setFieldSyntax(this.componentValidator.getSyntax(SYNTAX_SPECIAL_FUNCTION));
						matcher = validator.toMatcher(true);
						
						if (matcher.matches()) {

							// a match implies that we're validating against function/value syntax specified as {function<subtype>}
							// the data is passed to the function as the component data
							String function = matcher.group(2);
							prop.setProperty("FunctionName", function);
							prop.setProperty("ComponentData", data);
							prop.setProperty("SubfieldNumber", "1");
							prop.setProperty("ComponentNumber", "1");
							isValid = this.componentValidator.validateSpecialFunction(prop, 0);
							if (!isValid) {
								foundSpecificError = true;
							}
						}
					}
					
					if (!isDataValidBICPlusIBANClearingCode(mt, extension, blockName, fieldTag, data)) {
						foundSpecificError = true;
					}					
					
					// check for special validation (e.g. T49)
					specialValidation = this.codeWordValidator.getSpecialValidation(mt, fieldTag);
					if (specialValidation != null) {
						if (!isDataValidSpecialValidation(specialValidation, blockName, fieldTag, data, validator, null)) {
							foundSpecificError = true;
						}
					}
					// if function or special validation did not find a specific error, then set the error code based on context
					if (!foundSpecificError && !isFieldErrorPresent()) {
						
						boolean isTextBlock = (fieldTag != null && fieldTag.equals(String.valueOf('4')));
						if (isSystemMessage) {
							if (isTextBlock) {
								// text block tag "4" in a system message
								errorCode = SWIFTReportCodes.getTranslationErrorCode("V01");
							}
							else {
								// not text block tag "4" in a system message
								errorCode = SWIFTReportCodes.getTranslationErrorCode("V07");
							}
						} else {
							errorCode=SWIFTReportCodes.getTranslationErrorCode("T33");
						}
						
						// check for specific situations that warrant a specific error code
						if (data.length() == 0) {
							
							if (!isSystemMessage) {
								errorCode = SWIFTReportCodes.getTranslationErrorCode("T34");
							}
						}
						else if (fieldTag.equals("16R") || fieldTag.equals("16S")) {
							
							// begin or end of a sequence or subsequence
							errorCode = SWIFTReportCodes.getTranslationErrorCode("T92");
						}
						else if (!isSystemMessage && fieldTagSyntax.charAt(0) != '['){
							
							// field tag does not have an optional first character; check the first character alone
							validator.setFieldSyntax(fieldTagSyntax);
							if (data.length() > 0) {
								validator.setFieldData(data.substring(0, 1));
							} 
							if (LogService.isDebug()) {
								LogService.logDebug("isDataValid: T32 check: syntax " + fieldTagSyntax + ", first char: '" +validator.getFieldData()+ "'");
							}
							Matcher matcherFirstChar = validator.toMatcher(true,true);
							if (!matcherFirstChar.matches()) {
								if (LogService.isDebug()) {
									LogService.logDebug("isDataValid: T32 check: true, first char does not match.");
								}
								errorCode = SWIFTReportCodes.getTranslationErrorCode("T32");
							}
						}
						logException(null, blockName, fieldTag, data, 0, errorCode, null);
					}
					
					// Called with no matcher so that related-field iterations still record this
					// data. Its result is not needed because isValid is already false.
					isDataValidDeferredFunctions(fieldTag, data, null, null);
			
				}
				// A match of only the start of the data is an error for output and for input
				// generic copy fields. For other input fields the trailing data is accepted.
				if (isMatch && !isExactMatch && isValid && !validEmptyField && (!isInput || isGenericCopyField)) {
					
					// Only the start of the data matched the syntax. This is reported as an
					// error for output processing and for input generic copy processing.
					
					if (isSystemMessage) {
						
						boolean isTextBlock = (fieldTag != null && fieldTag.equals(String.valueOf('4')));
						
						if (isTextBlock) {
							// text block tag "4" in a system message
							errorCode = SWIFTReportCodes.getTranslationErrorCode("V01");
						}
						else {
							// not text block tag "4" in a system message
							errorCode = SWIFTReportCodes.getTranslationErrorCode("V07");
						}						
						logException(null, blockName, fieldTag, data, 0, errorCode, null);  
					}
					else {
						logException(null, blockName, fieldTag, data, 0, SWIFTReportCodes.getTranslationErrorCode("T33"), null);  
					}
					isValid = false;
				}				
			}
		}
		catch (PatternSyntaxException e) {
			
			isValid = false;
			LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SWIFTValidator_exception2", e);
			logException(null, blockName, fieldTag, data, 0, SWIFTReportCodes.getTranslationErrorCode("T33"), e);	
		}

		return isValid;
	}
	
	/////////////////////////////////  General code below   ///////////////////////////////////////////////////
	
	/**
	 * Log the error for the given block/field, errorCode, and applicable iteration context.
	 * @param fieldDataObject
	 * @param blockName
	 * @param blockSignatureIDTag
	 * @param data
	 * @param iteration
	 * @param errorCode
	 * @param e
	 */
	public void logException(SWIFTFieldDataObject fieldDataObject, String blockName, String blockSignatureIDTag, String data, int iteration, short errorCode, Exception e) {
		logException(fieldDataObject, blockName, blockSignatureIDTag, data, iteration, errorCode, e, null);
	}
	
	/**
	 * Log the error for the given block/field, errorCode, textMessage, and applicable iteration context.<br>
	 * If applicable, textMessage is inserted as a text info item having key value 90.
	 * @param fieldDataObject
	 * @param blockName
	 * @param blockSignatureIDTag
	 * @param data
	 * @param iteration
	 * @param errorCode
	 * @param e
	 * @param textMessage
	 */
	public void logException(SWIFTFieldDataObject fieldDataObject, String blockName, String blockSignatureIDTag, String data, int iteration, short errorCode, Exception e, String textMessage) {
		
		if (LogService.isDebug()) {
			LogService.logDebug("logException: blockName: " + blockName + ", blockSigID: "+blockSignatureIDTag + ", data '"+ data+"', errorCode="+errorCode);
		}
		TranslationReport report = translationEngine.getReport(); 
		
		// Write the exception with basic syntactical info.
		ReportEntry entry = null;
		entry = new ReportEntry(ReportSeverity.ERROR, true, errorCode);
		addInfoEntries(entry, fieldDataObject, blockName, blockSignatureIDTag, data, iteration, textMessage);
		if (e != null) {
			entry.addInfo(ReportCodes.Exception, e.getLocalizedMessage());
		}
		report.addEntry(entry);
	}

	public void setTranslationEngine(TranslationEngineImpl engine) {
		this.translationEngine = engine;
		// The component validator shares the engine, so both report to the same translation
		// report.
		if (this.componentValidator != null) {
			this.componentValidator.setTranslationEngine(engine);
		}
	}
	
	private Properties createProperties(String blockName, String fieldTag, String data) {

		Properties properties = new Properties();
		short messageType = getMessageType();
		properties.setProperty("MessageType", String.valueOf(messageType));
		
		String extension = getMessageTypeExtension(messageType);
		if (extension != null) {
			properties.setProperty("MessageExtension", String.valueOf(extension));
		}
		
		String mp = getMarketPractice();
		if (mp != null && mp.length() > 0) {

			properties.setProperty("MarketPracticeID", mp);
		}
		
		String sequence = getCurrentSequenceName();
		if (sequence != null) {

			properties.setProperty("SequenceName", sequence);
		}
		properties.setProperty("FieldTag", fieldTag);
		properties.setProperty("BlockName", blockName);
		
		// Get the possible single data values from process data area
		String senderID = getProcessDataValue(PROCESSDATA_SENDERID);
		if (senderID != null) {
			properties.setProperty("SenderID", senderID);
		}
		
		String receiverID = getProcessDataValue(PROCESSDATA_RECEIVERID);
		if (receiverID != null) {	
			properties.setProperty("ReceiverID", receiverID);	
		}
		
		String inputDate = getProcessDataValue(PROCESSDATA_INPUT_DATE);
		if (inputDate != null) {
			properties.setProperty("InputDate", inputDate);
		}		

		String inputTime = getProcessDataValue(PROCESSDATA_INPUT_TIME);
		if (inputTime != null) {
			properties.setProperty("InputTime", inputTime);
		}		
		
		if (messageType == 102 || messageType == 103 || messageType == 574  || messageType == 202 || messageType == 205) {
			// Unlike getMessageTypeExtension, these tag 119 properties come only from process
			// data, with no template header fallback.
			String tag119 = getProcessDataValue(PROCESSDATA_TAG119);
			if (messageType == 102 || messageType == 103) {
				if (tag119 != null && tag119.equals(PROCESSDATA_TAG119_STP)) {
					properties.setProperty("UserHeaderTag119STP", tag119);
				}
			}
			else if (messageType == 574) {
				if (tag119 != null) {
					if (tag119.equals(PROCESSDATA_TAG119_W8BENO)) {
						properties.setProperty("UserHeaderTag119W8BENO", tag119);
					} else if (tag119.equals(PROCESSDATA_TAG119_IRSLST)) {
						properties.setProperty("UserHeaderTag119IRSLST", tag119);
					}
				}
			}
			else if (messageType == 202 || messageType == 205) {
				if (tag119 != null && tag119.equals(PROCESSDATA_TAG119_COV)) {
					properties.setProperty("UserHeaderTag119COV", tag119);
				}
			}
		}
		
		properties.setProperty("ComponentData", data);
		// The generic form is ":QUAL/[issuer]/content". For example, ":SETT//ABC" gives Qualifier
		// "SETT", no IssuerDSS and GenericContent "ABC", while ":PLAC/XISO/ABC" also gives
		// IssuerDSS "XISO". DOTALL lets the content span CRLF lines.
		Matcher genericFieldMatcher = genericFieldPattern.matcher(data);
		if (genericFieldMatcher.matches()) {
			String qualifier = genericFieldMatcher.group(2);
			String issuerDSS = genericFieldMatcher.group(4);
			String content = genericFieldMatcher.group(7);
			if (qualifier != null) {
				properties.setProperty("Qualifier", qualifier);
			}
			if (issuerDSS != null) {
				properties.setProperty("IssuerDSS", issuerDSS);
			}
			if (content != null) {
				properties.setProperty("GenericContent", content);
			}			
		}
		else {
			// For non-generic data, the first codeword is everything before the first slash. For
			// example, "OUR/XYZ" gives "OUR", "/ABC" gives an empty codeword, and data with no
			// slash is used whole.
			int delIndex = data.indexOf('/');
			if (delIndex == -1) {
				properties.setProperty("Subfield1CodeWord", data);
			}
			else {
				properties.setProperty("Subfield1CodeWord", data.substring(0, delIndex));
			}
		}
		return properties;
	}	
	
	private String getCurrentGenericCopyFieldTag() {
		
		// If a generic copy field is processing, then we're not really validating
		// the $$$ field but a wildcard representation of the real field.  So in
		// order to determine the type & format of data that can be present an 
		// actual field tag must be inferred
		
		String fieldTag = null;
	
		if (this.translationEngine != null) {
    		
			StorageSystem storage = null; 
			if (this.translationEngine.isProcessingInput()) {
	    		
	    		// On input, the real tag is the tail of the storage's wildcard match list. On
	    		// output, it comes from the block handler.
	    		storage = ((SWIFTInputFieldHandler)this.translationEngine.getActiveFieldProcessor().getFieldHandler()).getStorage();
	    		fieldTag = storage.getWildcardMatchListTail(false);
	    		if (LogService.isDebug()) {
		    		LogService.logDebug("getCurrentGenericCopyFieldTag: input fieldTag: " + fieldTag);
	    		}
	    	}
	    	else {
	    		fieldTag = ((SWIFTOutputBlockHandler)this.translationEngine.getActiveBlockSequencer().getBlockProcessor().getBlockHandler()).getCurrentWildcardFieldTag();
	    		if (LogService.isDebug()) {
		    		LogService.logDebug("getCurrentGenericCopyFieldTag: output fieldTag: " + fieldTag);
	    		}
	    	}
		}
		
		return fieldTag;
	}
	
	private String getProcessDataValue(String key) {
		
		String value = null;
		ExternalDataHarness externalDataHarness = this.translationEngine.getExternalDataHarness();
		if (externalDataHarness != null) {
			
			short[] columns = {0, 1};
			String[] values = new String[2]; //array for values

			// -48 selects the process data area, status 0 is success
			int status = externalDataHarness.onSelect(-48, null, key, columns, values);		
			// Only a status of 0 gives a value; the value is taken from the second requested
			// column.
			if (status == 0) {
				value = values[1];
			}
		}
		
		return value;
	}
	
	private boolean isFieldErrorPresent() {
		
		boolean isError = false;
		
		if (this.translationEngine != null)	{
			FieldHandler handler = this.translationEngine.getActiveFieldProcessor().getFieldHandler();
			// The handler is cast to the input or output SWIFT handler according to the processing
			// direction.
			if (this.translationEngine.isProcessingInput()) {
				isError = ((SWIFTInputFieldHandler)handler).isFieldErrorPresent();
		    }
			else {
				isError = ((SWIFTOutputFieldHandler)handler).isFieldErrorPresent();
		    }
		}
		
		return isError;
	}
		
	private boolean isDataValidCharacterSets(String blockName, String fieldTag, String fieldTagSyntax, String data) {
		
		boolean isValid = true;
		boolean performCheck = true;
		
		// Syntaxes ending in "'}'" are excluded from the character set check.
		if (fieldTagSyntax != null && fieldTagSyntax.endsWith("'}'")) {
			
			// syntaxes ending in '}' are not checked here
			performCheck = false;
		}
		int mt = getMessageType();
		char block = 0;
		if (performCheck && fieldTag != null) {
			
			if (fieldTag.length() == 1) {
				// For message types 021 and 096, blocks 3 and 5 are not checked. Tag "270" is
				// never checked.
				if (mt == 21 || mt == 96) {
					block = fieldTag.charAt(0);
					if (block == '3' || block == '5') {
						performCheck = false;						
					}
				}
			}
			else {
				performCheck = !fieldTag.equals("270");
			}
		}
		if (performCheck) {
			
			StringBufferLight syntax = new StringBufferLight();

			// The allowed class is repeated exactly data.length() times, so every character must
			// be in the set. For example, "AB" gives the quantifier {2}, and empty data gives {0},
			// which matches.
			syntax.append("[A-Za-z0-9[\\.\\,\\-\\(\\)\\/\\=\\'\\+\\:\\?\\@\\#\\r\\n\\{\\!\\\\\"\\%\\&\\*\\;\\<\\>\\_ ]]");
			syntax.append('{');
			syntax.append(String.valueOf(data.length()));
			syntax.append('}');
			
			try {
				Pattern pattern = Pattern.compile(syntax.toString());
				Matcher matcher = pattern.matcher(data);
				if (!matcher.matches()) {
					isValid = false;
					logException(null, blockName, fieldTag, data, 0, SWIFTReportCodes.getTranslationErrorCode("M60"), null);
				}
			}
			catch (PatternSyntaxException e) {
				
				isValid = false;
				LogService.logException("TRANSLATION", "TRANSLATION_UTIL", "ERR_SWIFTValidator_exception3", e);
				logException(null, blockName, fieldTag, data, 0, SWIFTReportCodes.getTranslationErrorCode("M60"), e);	
			}			
		}
		return isValid;
	}
	
	private boolean isDataValidBICPlusIBANClearingCode(short mt, String extension, String blockName, String fieldTag, String data) {
		
		boolean isValid = true;
		// The BIC plus IBAN list is checked first, with the flag true. A tag that is only in the
		// BIC list is validated with the flag false.
		if (this.codeWordValidator.isBICPlusIBANClearingCodesFieldTag(mt, extension, fieldTag)) {
			short errorCode = componentValidator.validateClearingCode(data, true);
			if (errorCode != 900) {
				isValid = false;
				logException(null, blockName, fieldTag, data, 0, errorCode, null);
			}			
		}
		else if (this.codeWordValidator.isBICPlusFieldTag(mt, extension, fieldTag)) {
			
			short errorCode = componentValidator.validateClearingCode(data, false);
			if (errorCode != 900) {
				isValid = false;
				logException(null, blockName, fieldTag, data, 0, errorCode, null);
			}	
		}
		
		return isValid;
	}

	private boolean isDataValidRule1(
			String blockName, String fieldTag, String data, 
			SyntaxValidator validator, Matcher matcher) {

		short errorCode = 900;
		boolean isValid = true;
		
		HashSet<String> checkCRLFUsage = this.codeWordValidator.getCheckCRLFUsage();
		if (checkCRLFUsage != null && checkCRLFUsage.contains(fieldTag)) {
			
			errorCode = componentValidator.validateCRLFUsage(validator, matcher);
			if (errorCode != 900) {
				isValid = false;
				logException(null, blockName, fieldTag, data, 0, errorCode, null);
			}			
		}
		
		return isValid;
	}
	
	private boolean isDataValidRule2(
			String blockName, String fieldTag, SyntaxValidator validator, Matcher matcher) {

		short errorCode = 900;
		boolean isValid = true;
		
		HashSet<String> specialExceptions = this.codeWordValidator.getSpecialExceptions();
		if (specialExceptions != null && specialExceptions.contains(fieldTag)) {
			
			String group = null;
			short mt = getMessageType();
			String marketPractice = getMarketPractice();
			String extension = getMessageTypeExtension(mt);
			
			ArrayList<SyntaxMapper> mapper = validator.getSubfieldComponentGroupMapper();
			int subNumber = 0;
			int subfieldIndex = -1;
			int compNumber = 0;
			SyntaxMapper mappedSC = null;
			boolean checkImplicitSubfields = false;
			boolean allowSlashesInCodeWords = this.codeWordValidator.getSpecialExceptionsAllowSlashes().contains(fieldTag);
			String nextSubfield = null;
			if (LogService.isDebug()) {
				LogService.logDebug("isDataValidRule2: blockName: " + blockName + ", fieldTag " + fieldTag);
			}
			for (int index = 0; index < mapper.size(); index++) {
				
				mappedSC = mapper.get(index);
				char dataType = mappedSC.dataType;
				subNumber = mappedSC.subfield;
				compNumber = mappedSC.component;
				// The matcher must already have matched, so the mapped group numbers can be read
				// from it.
				group = matcher.group(mappedSC.group);
				
				// Groups made only of a separator (CRLF, "//", ":" or "/") hold no codeword and
				// are skipped.
				if (group != null && !group.equals(SWIFTConstants.CRLF) && !group.equals("//") && !group.equals(String.valueOf(':')) && !group.equals(String.valueOf('/'))) {
					
					if (LogService.isDebug()) {
						LogService.logDebug("isDataValidRule2: subfield " + subNumber + ", component " + compNumber + ", data '" +group+ "'");
					}
					
					checkImplicitSubfields = false;
					nextSubfield = null;
					
					// For x and w codeword components, unless the tag is listed as allowing
					// slashes, a slash marks further implied subfields. For example, "ABC/DEF/12"
					// checks "ABC" as this subfield, then "DEF" and "12" as component 1 of the
					// next two subfields.
					if (!allowSlashesInCodeWords && (dataType == 'x' || dataType == 'w')) {
						
						// Slashes are not allowed in certain codeword syntaxes.
						// So if there are slashes (i.e structure is not code-/code), 
						// assume implied structure 
						//     x-data / x-data . . . / n-data or
						//     x-data / n-data
						
						subfieldIndex = group.indexOf('/');
						if (subfieldIndex >= 0) {
									
							// A trailing slash, as in "ABC/", leaves no next subfield, so only
							// "ABC" is checked.
							if (subfieldIndex + 1 < group.length()) {
								nextSubfield = group.substring(subfieldIndex+1);
								checkImplicitSubfields = true;
							}
							group = group.substring(0, subfieldIndex);
							if (LogService.isDebug()) {
								LogService.logDebug("isDataValidRule2: data '" +group+ "', nextSubfield '"+nextSubfield+"'");
							}
						}
					}
					// For field 61, a two-character group is tried first as a one-character
					// codeword and then as a whole. For example, "RD" tries "R" and then "RD".
					if (fieldTag.equals("61") && group.length() == 2) {
						
						// first try the first character alone as the code word
						String tmpCodeWord = String.valueOf(group.charAt(0));
						errorCode = this.componentValidator.validateCodeWord(fieldTag, subNumber, compNumber, mt, extension, marketPractice, tmpCodeWord);
						if (errorCode != 900) {
							// the first character alone is not valid, so try to validate the whole group as a code word.
							errorCode = this.componentValidator.validateCodeWord(fieldTag, subNumber, compNumber, mt, extension, marketPractice, group);
						}
					}
					else {
						errorCode = this.componentValidator.validateCodeWord(fieldTag, subNumber, compNumber, mt, extension, marketPractice, group);
					}
					if (errorCode != 900) {
						
						isValid = false;
						logException(null, blockName, fieldTag, group, 0, errorCode, null);
					}
					else if (checkImplicitSubfields) {
						// There is at least one more data item to check
						int nextSubNumber = subNumber + 1;
						
						String valSubfield = nextSubfield;
						
						// Checking stops at the first implied subfield that fails, and that
						// subfield's value is the one logged.
						while (nextSubfield != null && errorCode == 900) {
						
							// Get the next data item if there is one
							subfieldIndex = nextSubfield.indexOf('/');
							if (subfieldIndex >= 0) {
								valSubfield = nextSubfield.substring(0, subfieldIndex);
								
								if (subfieldIndex + 1 < nextSubfield.length()) {
									nextSubfield = nextSubfield.substring(subfieldIndex+1);
								}
								else {
									nextSubfield = null;
								}
							}
							else {
								valSubfield = nextSubfield;
								nextSubfield = null;
							}
							
							if (valSubfield != null && !valSubfield.equals(SWIFTConstants.CRLF) && !valSubfield.equals("//") && !valSubfield.equals(String.valueOf(':')) && !valSubfield.equals(String.valueOf('/'))) {
								
								if (LogService.isDebug()) {
									LogService.logDebug("isDataValidRule2: subfield " + nextSubNumber + ", component 1, data '" +valSubfield+ "'");
								}
								errorCode = this.componentValidator.validateCodeWord(fieldTag, nextSubNumber, 1, mt, extension, marketPractice, valSubfield);
							}
							nextSubNumber++;
						}
						
						if (errorCode != 900) {
							
							isValid = false;
							logException(null, blockName, fieldTag, valSubfield, 0, errorCode, null);
						}								
					}					
				}
			}
		}
		if (LogService.isDebug()) {
			LogService.logDebug("isDataValidRule2: returning " + isValid);
		}
		
		return isValid;
	}

	private boolean isDataValidRule3(
			String blockName, String fieldTag, String data, Properties prop) {

		short errorCode = 900;
		boolean isValid = true;
		
		HashSet<String> noSlashFieldTags = this.codeWordValidator.getNoSlashFieldTags();
		if (noSlashFieldTags != null && noSlashFieldTags.contains(fieldTag)) {
			
			if (prop.containsKey("GenericContent")) {
				
				// For a generic field, only the content after the qualifier and issuer is checked
				// for separators, so the slashes of the generic prefix are not counted.
				errorCode = componentValidator.validateComponentSeparators(prop.getProperty("GenericContent"));
			}
			else {
				errorCode = componentValidator.validateComponentSeparators(data);
			}
			if (errorCode != 900) {
				isValid = false;
				logException(null, blockName, fieldTag, data, 0, errorCode, null);
			}			
		}
		
		return isValid;
	}
	
	private boolean isDataValidRule4(
			String blockName, String fieldTag, String data, 
			SyntaxValidator validator, Matcher matcher) {

		short errorCode = 900;
		boolean isValid = true;
		
		HashSet<String> oneOptionMustBePresent = this.codeWordValidator.getOneOptionMustBePresent();
		if (oneOptionMustBePresent != null && oneOptionMustBePresent.contains(fieldTag)) {
			
			errorCode = componentValidator.validateOptionalComponents(validator, matcher);
			if (errorCode != 900) {
				isValid = false;
				logException(null, blockName, fieldTag, data, 0, errorCode, null);
			}			
		}
		
		return isValid;
	}	
	
	private boolean isDataValidRule5(
			String blockName, String fieldTag, String data) {

		short errorCode = 900;
		boolean isValid = true;
		
		HashSet<String> checkCRLFPairs = this.codeWordValidator.getCheckCRLFPairs();
		if (checkCRLFPairs != null && checkCRLFPairs.contains(fieldTag)) {
			
			errorCode = componentValidator.validateCRLFPairs(data);
			if (errorCode != 900) {
				isValid = false;
				logException(null, blockName, fieldTag, data, 0, errorCode, null);
			}			
		}
		
		return isValid;
	}
	
	private boolean isDataValidSpecialFunctions(String fieldTag, String data, VectorLight groups, StringBuffer orOperations, Matcher matcher, Properties prop) throws PatternSyntaxException {
		
		boolean isValid = true;
		// The shortest usable OR list is one "start:end" pair such as "3:5", which is three
		// characters, so anything shorter is treated as having no OR ranges.
		boolean doesORExist = (orOperations != null && orOperations.length() >= 3);
		int index = 0;
		
		if (!doesORExist) {
			
			// Validate each special function
			for (; index < groups.cnt; index++) {
				if (!componentValidator.validateSpecialFunction(groups, matcher, prop, index,0)) {
					isValid = false;
				}
			}
		}
		else {
			
			// Validation the special functions within an OR group.
			// Validation fails only if all OR groups fail validation.
			// Note that there can be more than one OR group within
			// a single field.
			
			boolean isREJTRETN = false;
			if ((fieldTag.equals("72") || fieldTag.equals("79")) && data != null && data.length() >= 6) {
				String codeWordREJT = this.componentValidator.getSyntax("CODEWORD_REJT");
				String codeWordRETN = this.componentValidator.getSyntax("CODEWORD_RETN");
				if (data.substring(0, 6).equals(codeWordREJT) || data.substring(0, 6).equals(codeWordRETN)) {
					isREJTRETN = true;
				}
			}
			boolean doesORFail = true;
			boolean doesORSegmentFail = false;
			boolean isORSegmentDone = false;
			boolean preORDone = false;
			boolean inORDone = false;
			boolean needToValidate = true;
			boolean isProcessingDone = false;
			
			int orStart = 0;
			int orEnd = 0;
			// orOperations holds start/end regex group numbers as colon-separated pairs, so
			// "3:5:8:10" splits into four items and gives two OR ranges, 3..5 and 8..10.
			String[] orGroups = orOperations.toString().split(SyntaxValidator.quote(String.valueOf(':')));
			SyntaxMapper group = null;
			String fieldData = null;
			int numberOperations = orGroups.length/2;
			int groupIndex = 0;
			int groupNumber = 0;
			int operationCtr = 0;
			if (orGroups.length > 0) {
				
			    orStart = Integer.parseInt(orGroups[operationCtr*2]);
			    orEnd = Integer.parseInt(orGroups[operationCtr*2+1]);
			}
			
			while(!isProcessingDone) {
				
				// Each pass starts with caching off, so failures of functions outside any OR range
				// are reported at once.
				componentValidator.resetCachedReportEntries();
				componentValidator.setCachedReportEntries(false);
				
				// When every OR range has been used, the remaining functions are validated one by
				// one, outside any OR, and the loop ends.
				if (operationCtr >= numberOperations) {
					 
					for(; groupIndex < groups.cnt; groupIndex++) {
						if (!componentValidator.validateSpecialFunction(groups, matcher, prop, groupIndex, 0)) {
							isValid = false;
						}
					}
					isProcessingDone = true;
					continue;
				}
				else {
					
					preORDone = false;
					// Functions whose regex group comes before the current OR range are not
					// alternatives, so they are validated one by one and their failures are
					// reported directly.
					while(!preORDone && groupIndex < groups.cnt) {
						
						group = (SyntaxMapper)groups.elementAt(groupIndex);
						groupNumber = group.group;
						if (groupNumber < orStart) {

							if (!componentValidator.validateSpecialFunction(groups, matcher, prop, groupIndex, 0)) {
								isValid = false;
							}
							groupIndex++;
							continue;								
						}
						else {
							
							preORDone = true;
						}
					}
				}
				
				// Inside an OR group, failures are held in the cache, because they only count if
				// every alternative fails.
				componentValidator.setCachedReportEntries(true);
			    inORDone = false;
				doesORFail = true;
				needToValidate = true;
				
			    while(!inORDone) {
				    
				    doesORSegmentFail = false;
					isORSegmentDone = false;
				    while(!isORSegmentDone && groupIndex < groups.cnt) {
	
				    	group = (SyntaxMapper)groups.elementAt(groupIndex);
					    groupNumber = group.group;
				    	fieldData = matcher.group(groupNumber);
				    	// A segment ends at the first function whose group number is past the end
				    	// of the current range.
				    	if (groupIndex >= groups.cnt || groupNumber > orEnd) {
					    	isORSegmentDone = true;
					    }
					    else {
					    	// After one alternative passes, the rest are still walked so
					    	// groupIndex moves past them, but they are not validated.
					    	if (needToValidate) {
					    		if (fieldData != null) {
									if (!componentValidator.validateSpecialFunction(groups, matcher, prop, groupIndex, 0)) {
										
										doesORSegmentFail = true;	
									}
					    		}
					    		else {

						    		// An alternative whose regex group matched nothing counts as
						    		// failed.
						    		doesORSegmentFail = true;						    		
					    		}
							}
							groupIndex++;
							continue;								
						}
				    }
				    if (!doesORSegmentFail) {
				    	
				    	doesORFail = false;
				    	needToValidate = false; // Once a segment does pass, no need to check any other segment
				    }
				    // For field 72 or 79 data that starts with the REJT or RETN codeword, only the
				    // first OR segment is evaluated, and all remaining functions are skipped.
				    if (isREJTRETN) {
					    inORDone = true;
					    isProcessingDone = true;
					    continue;
					}
				    ++operationCtr;

					if (operationCtr < numberOperations) {

						orStart = Integer.parseInt(orGroups[operationCtr*2]);
				    	orEnd = Integer.parseInt(orGroups[operationCtr*2+1]);
				    	// If the group that ended the segment is past the start of the next range,
				    	// the current OR group is closed and the outer loop begins a new one.
				    	// Otherwise the next range is taken as another alternative of the same
				    	// group.
				    	if (groupNumber > orStart) {
				    		inORDone = true;
					    }
				    	continue;
				    }
				    else {
				    	inORDone = true;
				    	continue;
				    }
				}
			    // The cached entries are written only when no alternative passed, so a field with
			    // one good alternative logs nothing from the failed ones.
			    if (doesORFail) {
					isValid = false; // Only one failure needs to be logged
					componentValidator.writeCachedReportEntries();
					componentValidator.resetCachedReportEntries();
				}
			}
			
			// The cache is cleared and turned off again, so later validations report directly.
			componentValidator.resetCachedReportEntries();
			componentValidator.setCachedReportEntries(false);
		}
		
		return isValid;		
	}
	
	@SuppressWarnings("unchecked")
	private boolean isDataValidSpecialValidation(String specialValidation, String blockName,
			String fieldTag, String data, SyntaxValidator validator,
			Matcher matcher) {
		
		boolean isValid = true;
		short status = 900;

		
		if (specialValidation.equals(SPECIAL_VALIDATION_T12)) {

			// This flags data that starts with the ISIN codeword when compared in upper case but
			// whose first four characters differ from it, that is, the codeword is there in the
			// wrong case.
			if (data.toUpperCase().startsWith(this.componentValidator.getSyntax(CODEWORD_ISIN)) && !(data.substring(0,4).equals(this.componentValidator.getSyntax(CODEWORD_ISIN)))) {
				status = SWIFTReportCodes.getTranslationErrorCode("T12");
				isValid = false;
			}
		}
		else if (specialValidation.equals(SPECIAL_VALIDATION_T18)) {
				
				status = this.componentValidator.validateMT(data);
		}
		else if (specialValidation.equals(SPECIAL_VALIDATION_T49)) {
			
			// Check if message is prohibited
			Set<Short> mtypes = (Set<Short>) this.codeWordValidator.getMTProperties().get(String.format("FLD%s.specialValidation.%s", fieldTag, SPECIAL_VALIDATION_T49));
			if (mtypes != null) {
				if (mtypes.contains(getMessageType())) {
					Set<String> prohibitedCodeWords = (Set<String>) this.codeWordValidator.getCodeWords().get(String.format("%s.FLD%s", SPECIAL_VALIDATION_T49, fieldTag));
					if (prohibitedCodeWords != null) {
						// Check if data begins with prohibited code word
						for (String prohibitedCodeWord : prohibitedCodeWords) {
							if (data.startsWith(prohibitedCodeWord)) {
								status = SWIFTReportCodes.getTranslationErrorCode("T49");
								isValid = false;
								break;
							}
						}
					} else {
						LogService.logError("[SWIFTValidator] isDataValidSpecialValidation: No prohibited code words found for T49 validation and field " + fieldTag);
					}
				}
			} else {
				LogService.logError("[SWIFTValidator] isDataValidSpecialValidation: No message types found for T49 validation!");
			}		
		}
		else if (specialValidation.equals(SPECIAL_VALIDATION_T69)) {
			
			// Check if message is prohibited
			Set<Short> mtypes = (Set<Short>) this.codeWordValidator.getMTProperties().get(String.format("FLD%s.specialValidation.%s", fieldTag, SPECIAL_VALIDATION_T69));
			if (mtypes != null) {
				if (mtypes.contains(getMessageType())) {
					// Get all subfields (split at '/')
					String[] subfields = data.split(SyntaxValidator.quote(String.valueOf('/')));
					// Check if data contains at least 4 subfields and subfield 4 starts with 'N'
					if (subfields.length >= 4 && subfields[3].startsWith("N")) {
						Set<String> allowedCodeWords = (Set<String>) this.codeWordValidator.getCodeWords().get(String.format("%s.FLD%s", SPECIAL_VALIDATION_T69, fieldTag));
						if (allowedCodeWords != null) {
							// Check if subfield 3 does not contain an allowed code word
							if (!allowedCodeWords.contains(subfields[2])) {
								status = SWIFTReportCodes.getTranslationErrorCode("T69");
								isValid = false;
							}
						} else {
							LogService.logError("[SWIFTValidator] isDataValidSpecialValidation: No allowed code words found for T69 validation and field " + fieldTag);
						}
					}
				}
			} else {
				LogService.logError("[SWIFTValidator] isDataValidSpecialValidation: No message types found for T69 validation!");
			}
		}
		else if (specialValidation.equals(SPECIAL_VALIDATION_T76)) {
			
			int maxLines = 5;
			short errorCode = SWIFTReportCodes.getTranslationErrorCode("T76");
			if (data == null || data.length() < 1) {
				status = errorCode;
			}
			else if (data.charAt(0) != '/') {
				status = errorCode;
			}
			else {
				// String.split drops trailing empty strings. For example, "/ABC\r\nDEF" has 2
				// lines and passes, while "/ABC" has 1 and fails.
				String[] lines = data.split(SyntaxValidator.quote(SWIFTConstants.CRLF));
				if (lines != null) {
					if (lines.length < 2 || lines.length > maxLines) {
						status = errorCode;
					}
				}
			}
		}
		else if (specialValidation.equals(SPECIAL_VALIDATION_T77)) {
			
			int maxLines = 5;
			int minLines = 2;
			short errorCode = SWIFTReportCodes.getTranslationErrorCode("T77");
			if (data == null || data.length() < 1) {
				status = errorCode;
			}
			else {
				// Data not starting with '/' may have 1 to 4 lines instead of 2 to 5.
				if (data.charAt(0) != '/') {
					maxLines = 4;
					minLines = 1;
				}
				String[] lines = data.split(SyntaxValidator.quote(SWIFTConstants.CRLF));
				if (lines != null) {
					if (lines.length < minLines || lines.length > maxLines) {
						status = errorCode;
					}
				}
			}
		}
		else if (specialValidation.equals(SPECIAL_VALIDATION_T75)) {
			
			if (data != null) {
				
				String[] subfields = data.split(SyntaxValidator.quote(String.valueOf('/')));
				if (subfields != null) {
					String codeWord1 = null;
					String codeWord2 = null;					
					String subfield3 = null;					
					if (subfields.length >= 3) {
						codeWord1 = subfields[0];
						codeWord2 = subfields[1];
						subfield3 = subfields[2];
					}
					else if (subfields.length >= 2) {
						codeWord1 = subfields[0];
						codeWord2 = subfields[1];
					}
					else if (subfields.length >= 1){
						codeWord1 = subfields[0];
					}
					boolean isMONT = codeWord1 != null && codeWord1.equals(this.componentValidator.getSyntax(CODEWORD_MONT));
					boolean isOTHR = codeWord2 != null && codeWord2.equals(this.componentValidator.getSyntax(CODEWORD_OTHR));
					boolean isSubfield3Present = (subfield3 != null && subfield3.length() > 0);
					// A third subfield is required exactly when the first codeword is MONT and the
					// second is OTHR. It is an error both when it is missing in that case and when
					// it is present otherwise.
					if (isMONT && isOTHR && !isSubfield3Present) {
						status = SWIFTReportCodes.getTranslationErrorCode("T75");
					}
					else if (isSubfield3Present && !(isMONT && isOTHR)) {					
						status = SWIFTReportCodes.getTranslationErrorCode("T75");	
					}
				}
				else {
					status = SWIFTReportCodes.getTranslationErrorCode("T75");	
				}
			}
			else {
				status = SWIFTReportCodes.getTranslationErrorCode("T75");
			}
		}
		else if (specialValidation.equals(SPECIAL_VALIDATION_T74)) {
			
			// Without a matcher, on the no-match path, T74, T70 and T62 are always reported.
			if (matcher != null) {
				
				VectorLight groups = validator.getSpecialFunctionGroups();
				String lastCurrency = "";
				String currency = null;
				SyntaxMapper group = null;
				String function = null;
				int groupNumber = 0;
				boolean isFirstCurrency = true;
				
				for (int index = 0; index < groups.cnt; index++) {
					
					group = (SyntaxMapper)groups.elementAt(index);
					function = group.specialFunction;
					if (function.equals("CUR")) {
						groupNumber = group.group;
						currency = matcher.group(groupNumber);
						// Every CUR group after the first must equal the previous one. A CUR group
						// that matched nothing also fails.
						if (isFirstCurrency) {
							isFirstCurrency = false; // skip the first check							
						}
						else if (currency != null && currency.equals(lastCurrency)) {
							// Continue looking
						}
						else {
							status = SWIFTReportCodes.getTranslationErrorCode("T74");
							break;
						}
						lastCurrency = currency;
					}
				}
			}
			else {
				status = SWIFTReportCodes.getTranslationErrorCode("T74");
			}
		}
		else if (specialValidation.equals(SPECIAL_VALIDATION_T70)) {
			
			if (matcher != null) {
				
				status = this.componentValidator.validateOptionalComponents(validator, matcher);
				if (status != 900) {
					// Any failure of the optional component check is reported as T70 instead of
					// its own code.
					status = SWIFTReportCodes.getTranslationErrorCode("T70");
				}
			}
			else {
				status = SWIFTReportCodes.getTranslationErrorCode("T70");
			}
		}
		else if (specialValidation.equals(SPECIAL_VALIDATION_T62)) {
			if (data != null && matcher != null) {
				Matcher m = PATTERN_T62.matcher(data);
				// For example, "12AB" has both a numeric and an alphabetic part and gives T62.
				// "12" and "AB" pass, and "1A2" does not match, so it passes too.
				if (m.matches()) {
					String g1 = m.group(1);
					String g2 = m.group(2);
					if (g1 != null && g1.length() > 0 && g2 != null && g2.length() > 0) {
						status = SWIFTReportCodes.getTranslationErrorCode("T62");
					}
				}				
			}
			else {
				status = SWIFTReportCodes.getTranslationErrorCode("T62");
			}
		}
		
		// All special validations report through this single entry, so at most one error is logged
		// per call.
		if (status != 900) {
			isValid = false;
			logException(null, blockName, fieldTag, data, 0, status, null);
		}
		
		return isValid;
	}

	private boolean isDataValidDeferredFunctions(String fieldTag, String data, Matcher matcher, VectorLight groups) throws PatternSyntaxException {
		
		boolean isValid = true;
			
		String sequence = getCurrentSequenceName();
		SWIFTRelatedFieldManager rftManager = componentValidator.getRelatedFieldManager();
		if (rftManager.hasValidation(sequence,fieldTag)) {
			
			List<SWIFTRelatedFieldIteration> iterations = rftManager.getRelatedFieldIterations(sequence,fieldTag);
			SWIFTRelatedFieldIteration iteration = null;
			for (int iindex=0; iindex<iterations.size(); iindex++) {
				
				iteration = iterations.get(iindex);
				// An iteration that already failed is skipped, so its error is reported only once.
				if (!iteration.hasValidationError()) {
					
					Properties prop = iteration.getProperties();
					iteration.setValidated(true);
					iteration.setRelatedFieldTagData(data);
					
					String function = prop.getProperty("FunctionName");
				    // For AMOUNT and NUMBER, the related value is the first CUR group; for IBAN,
				    // it is the first non-empty SWIFTBIC or NON-SWIFTBIC group. The whole data is
				    // used when there is no such group or no matcher.
				    if (function != null && matcher != null && groups != null && 
				    	(function.equals("AMOUNT") || 
				     	 function.equals("NUMBER"))) {
				    	
				    	String currency = data;
						SyntaxMapper group = null;
						String specialFunction = null;
						int groupNumber = 0;
						for (int groupIndex = 0; groupIndex < groups.cnt; groupIndex++) {
	
							group = (SyntaxMapper)groups.elementAt(groupIndex);
							if (group.isSpecialFunction()) {
								groupNumber = group.group;
								specialFunction = group.specialFunction;
								if (specialFunction.equals("CUR")) {
									currency = matcher.group(groupNumber);
									break;
								}
							}
						}
						prop.setProperty("RelatedField", currency);
					} 
					else if (function != null && matcher != null && groups != null && function.equals("IBAN")) {
						String bic = data;						
						String tmpBIC = null;
						SyntaxMapper group = null;
						String specialFunction = null;
						int groupNumber = 0;
						for (int groupIndex = 0; groupIndex < groups.cnt; groupIndex++) {
	
							group = (SyntaxMapper)groups.elementAt(groupIndex);
							if (group.isSpecialFunction()) {
								groupNumber = group.group;
								specialFunction = group.specialFunction;
								if (specialFunction.equals("SWIFTBIC") || specialFunction.equals("NON-SWIFTBIC")) {
									tmpBIC = matcher.group(groupNumber);
									if (tmpBIC != null && tmpBIC.length() > 0) {
										bic = tmpBIC;
										break;
									}
								}
							}
						}
						prop.setProperty("RelatedField", bic);
					}
					else {
						prop.setProperty("RelatedField", data);
					}
					prop.setProperty("RelatedFieldTag", fieldTag);
					if (!componentValidator.validateSpecialFunction(prop,0)) {
						iteration.setValidationError(true);
						isValid = false;
					}	
				}
			}
		}
		
		return isValid;
	}

	private boolean isFieldInCGMTAllowed(String blockName, String fieldTag, String data) {
		
		short errorCode = 900;
		boolean isValid = true;
		HashSet<String> commonMessageGroupExceptions = this.codeWordValidator.getCommonMessageGroupExceptions();
		// Tags in the common group exception list are not allowed in common group message types
		// and give T13.
		if (SWIFTComponentValidator.isCommonGroupMessageType(getMessageType()) && fieldTag != null && commonMessageGroupExceptions != null) {
			if (commonMessageGroupExceptions.contains(fieldTag)) {
				errorCode = SWIFTReportCodes.getTranslationErrorCode("T13");
				isValid = false;
				logException(null, blockName, fieldTag, data, 0, errorCode, null);
			}			
		}
		
		return isValid;
	}
	
	/**
	 * Add common Info entries (processing context properties, optional text message, etc.) to the given reportEntry.
	 * @param entry
	 * @param fieldDataObject
	 * @param blockName
	 * @param blockSignatureIDTag
	 * @param data
	 * @param repeat
	 * @param textMessage
	 */
	private void addInfoEntries(ReportEntry entry, FieldDataObject fieldDataObject, String blockName, String blockSignatureIDTag, String data, int repeat,String textMessage) {

		// Block count and field ID are stored plus one, so a count of 0 is reported as 1.
		entry.addInfo(ReportCodes.BlockCount, translationEngine.getActiveBlockSequencer().getBlockProcessor().getBlockCount()+1);
		entry.addInfo(ReportCodes.IterationCount, translationEngine.getActiveBlockSequencer().getBlockProcessor().getIteration());
		entry.addInfo(ReportCodes.BlockName, blockName);
		entry.addInfo(ReportCodes.BlockSignatureIdTag, blockSignatureIDTag);
		if (fieldDataObject != null) {
			entry.addInfo(ReportCodes.FieldName, fieldDataObject.getName());
			entry.addInfo(ReportCodes.FieldNumber, fieldDataObject.getFieldId()+1);
			if (data != null) {
				// The repeat number is added only for fields that may occur more than once.
				if (fieldDataObject.getMaxUsage() > 1) {
					entry.addInfo(ReportCodes.RepeatCount, repeat);
					entry.addInfo(ReportCodes.FieldData, data);							
				}
				else {
					entry.addInfo(ReportCodes.FieldData, data);							
				}
			}
		}
		else if (data != null) {
			entry.addInfo(ReportCodes.BlockData, data);
		}
		if (textMessage != null) {
			entry.addInfo(ReportCodes.TextMessage, textMessage);
		}
	}

}
