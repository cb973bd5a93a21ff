package com.obbenor.woodstock.translator.util;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.report.SWIFTReportCodes;
import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.translationobject.FileFormat;
import com.obbenor.woodstock.translator.translationobject.SWIFTBlockDataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTFileFormat;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The component checks of SWIFT field data: the headers, code words (through the
 * SWIFTCodeWordValidator tables of the version), the special functions a syntax names for a
 * component (currency, BIC, date, time, amount, IBAN ...), line and separator rules, and the
 * checks between related fields (SWIFTRelatedFieldManager). A check answers 900 (no error) or
 * the report code of the SWIFT error code (SWIFTReportCodes); the boolean checks add their error
 * to the translation report themselves, or keep it while entries are cached.
 */
public class SWIFTComponentValidator {

	private static final short OK = 900;
	private static final Pattern GENERIC = Pattern.compile("(\\Q:\\E){1}([A-Z[0-9]]{4}){1}(\\Q/\\E){1}(([A-Z[0-9]]{1,8}){1}){0,1}(\\Q/\\E){1}(.*)", Pattern.DOTALL);
	private static final Pattern BIC = Pattern.compile("([A-Z]{4})([A-Z]{2})([A-Z0-9]{2})([A-Z0-9]{3})?");
	private static final Pattern BASIC_HEADER = Pattern.compile("([A-Z])([0-9]{2})([A-Z0-9]{12})([0-9]{4})([0-9]{6})");
	private static final Pattern INPUT_APP_HEADER = Pattern.compile("I([0-9]{3})([A-Z0-9]{12})([SNU])?([123])?([0-9]{3})?");
	private static final Pattern OUTPUT_APP_HEADER = Pattern.compile("O([0-9]{3})([0-9]{4})([0-9]{6}[A-Z0-9]{12}[0-9]{4}[0-9]{6})([0-9]{6})([0-9]{4})([SNU])?");
	private static final Set<String> COUNTRIES = new HashSet<String>(Arrays.asList(java.util.Locale.getISOCountries()));

	private final String versionID;
	private final SWIFTCodeWordValidator codeWordValidator;
	private SWIFTRelatedFieldManager relatedFieldManager;
	private TranslationEngineImpl translationEngine;
	private boolean cacheReportEntries;
	private final List<ReportEntry> cachedReportEntries = new ArrayList<ReportEntry>();

	public SWIFTComponentValidator(String versionID) {
		this.versionID = versionID;
		this.codeWordValidator = new SWIFTCodeWordValidator(versionID);
		this.relatedFieldManager = new SWIFTRelatedFieldManager(this);
	}

	/**
	 * Common group messages (MTn90 to MTn99: advice of charges, cancellation, queries, free
	 * format ...) are shared by every category.
	 */
	public static boolean isCommonGroupMessageType(short messageType) {
		return messageType >= 100 && messageType <= 999 && messageType % 100 >= 90;
	}

	String getVersionID() {
		return versionID;
	}

	SWIFTCodeWordValidator getCodeWordValidator() {
		return codeWordValidator;
	}

	public void setTranslationEngine(TranslationEngineImpl engine) {
		this.translationEngine = engine;
	}

	/** A named syntax or constant of the tables ("syntax.&lt;name&gt;"), or null. */
	public String getSyntax(String name) {
		return codeWordValidator.getSyntaxes().get(name);
	}

	public SWIFTRelatedFieldManager getRelatedFieldManager() {
		return relatedFieldManager;
	}

	/** Drops the related field checks of the last message. */
	public void resetRelatedFieldManager() {
		relatedFieldManager = new SWIFTRelatedFieldManager(this);
	}

	/** The message type of the file format being processed (0 without an engine). */
	short getCurrentMessageType() {
		if (translationEngine == null || translationEngine.getTranslationObject() == null) {
			return 0;
		}
		FileFormat ff = translationEngine.isProcessingInput()
				? translationEngine.getTranslationObject().getDataModel().getInputFileFormat()
				: translationEngine.getTranslationObject().getDataModel().getOutputFileFormat();
		return (ff instanceof SWIFTFileFormat) ? ((SWIFTFileFormat) ff).getMessageType() : 0;
	}

	// ---------------------------------------------------------------- report

	/** While set, the errors of the boolean checks are kept instead of reported. */
	public void setCachedReportEntries(boolean cache) {
		this.cacheReportEntries = cache;
	}

	public void resetCachedReportEntries() {
		cachedReportEntries.clear();
	}

	/** Reports the kept errors. */
	public void writeCachedReportEntries() {
		if (translationEngine != null) {
			TranslationReport report = translationEngine.getReport();
			for (ReportEntry e : cachedReportEntries) {
				report.addEntry(e);
			}
		}
		cachedReportEntries.clear();
	}

	private void report(short code, String blockName, String fieldTag, String data) {
		ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, true, code);
		if (blockName != null) {
			entry.addInfo(ReportCodes.BlockName, blockName);
		}
		if (fieldTag != null) {
			entry.addInfo(ReportCodes.FieldName, fieldTag);
		}
		if (data != null) {
			entry.addInfo(ReportCodes.FieldData, data);
		}
		if (cacheReportEntries) {
			cachedReportEntries.add(entry);
		} else if (translationEngine != null) {
			translationEngine.getReport().addEntry(entry);
		}
	}

	private static short code(String swiftCode) {
		return SWIFTReportCodes.getTranslationErrorCode(swiftCode);
	}

	// ---------------------------------------------------------------- headers

	/**
	 * Basic header block 1: application id (F, A or L), service id, 12 character LT address,
	 * session and sequence number.
	 */
	public boolean isBasicHeaderValid(SWIFTBlockDataObject block, String data) {
		short error = OK;
		Matcher m = BASIC_HEADER.matcher(data == null ? "" : data);
		if (!m.matches()) {
			error = code("H10");
		} else if ("FAL".indexOf(m.group(1).charAt(0)) < 0) {
			error = code("H02");
		} else if (!m.group(2).equals("01") && !m.group(2).equals("03") && !m.group(2).equals("21")) {
			error = code("H03");
		} else if (!isBICValid(m.group(3).substring(0, 8))) {
			error = code("H10");
		}
		if (error != OK) {
			report(error, block.getName(), "1", data);
			return false;
		}
		return true;
	}

	/**
	 * Application header block 2, input ("I", message type, receiver address, priority,
	 * delivery monitoring, obsolescence) or output ("O", message type, input time, MIR, output
	 * date and time, priority).
	 */
	public boolean isApplicationHeaderValid(SWIFTBlockDataObject block, String data) {
		String d = (data == null) ? "" : data;
		short error = OK;
		Matcher in = INPUT_APP_HEADER.matcher(d);
		Matcher out = OUTPUT_APP_HEADER.matcher(d);
		if (in.matches()) {
			if (validateMT(in.group(1)) != OK) {
				error = code("H26");
			} else if (!isBICValid(in.group(2).substring(0, 8))) {
				error = code("H50");
			}
		} else if (out.matches()) {
			if (validateMT(out.group(1)) != OK) {
				error = code("H26");
			} else if (!isTime(out.group(2)) || !isDate(out.group(4), false) || !isTime(out.group(5))) {
				error = code("H25");
			}
		} else {
			error = (d.length() > 0 && d.charAt(0) != 'I' && d.charAt(0) != 'O') ? code("H25") : code("H26");
		}
		if (error != OK) {
			report(error, block.getName(), "2", data);
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------- code words

	/** Whether a tagged field (":tag:data") is generic: ":4!c/[8c]/...". */
	public boolean isGenericField(String taggedField) {
		if (taggedField == null || !taggedField.startsWith(":")) {
			return false;
		}
		int end = taggedField.indexOf(':', 1);
		return end > 0 && GENERIC.matcher(taggedField.substring(end + 1)).matches();
	}

	/**
	 * The code word of a generic field (":QUAL/[DSS]/CODE..."), checked against the qualifier's
	 * list of the tables.
	 */
	public short validateCodeWord(String sequence, String fieldTag, short mt, String extension, String marketPractice, String data) {
		Matcher m = GENERIC.matcher(data == null ? "" : data);
		if (!m.matches()) {
			return OK;
		}
		String content = m.group(7);
		int end = content.length();
		for (String sep : new String[] {"/", SWIFTConstants.CRLF}) {
			int i = content.indexOf(sep);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		return codeWordValidator.validateCodeWord(sequence, fieldTag, 1, mt, extension, marketPractice, m.group(2), m.group(4), content.substring(0, end));
	}

	/** The code word of a subfield component, checked against the tables. */
	public short validateCodeWord(String fieldTag, int subfield, int component, short mt, String extension, String marketPractice, String codeWord) {
		return codeWordValidator.validateCodeWord(fieldTag, subfield, component, mt, extension, marketPractice, codeWord);
	}

	/** A message type: three digits from 100 to 999 (T18). */
	public short validateMT(String data) {
		if (data == null || !data.matches("[0-9]{3}") || Integer.parseInt(data) < 100) {
			return code("T18");
		}
		return OK;
	}

	/**
	 * A clearing code "//" + 2!a system + code: the system must be in the tables' list
	 * ("codeWords.BICPlusIBAN.ClearingCodes" or "codeWords.BICPlus.ClearingCodes") (D19).
	 */
	public short validateClearingCode(String data, boolean isBICPlusIBAN) {
		if (data == null || !data.startsWith("//")) {
			return OK;
		}
		if (data.length() < 4 || !data.substring(2, 4).matches("[A-Z]{2}")) {
			return code("D19");
		}
		String key = (isBICPlusIBAN ? SWIFTCodeWordValidator.PROPERTY_BICPLUSIBAN : SWIFTCodeWordValidator.PROPERTY_BICPLUS)
				+ '.' + SWIFTCodeWordValidator.PROPERTY_CLEARINGCODES;
		HashSet<String> systems = codeWordValidator.getCodeWords().get(key);
		if (systems != null && !systems.contains(data.substring(2, 4))) {
			return code("D19");
		}
		return OK;
	}

	// ---------------------------------------------------------------- lines and separators

	/** Lines: no CRLF at the start or the end, no empty line (T31). */
	public short validateCRLFUsage(SyntaxValidator validator, Matcher matcher) {
		String data = validator.getFieldData();
		if (data == null) {
			return OK;
		}
		if (data.startsWith(SWIFTConstants.CRLF) || data.endsWith(SWIFTConstants.CRLF)
				|| data.contains(SWIFTConstants.CRLF + SWIFTConstants.CRLF)) {
			return code("T31");
		}
		return OK;
	}

	/** Every CR is followed by LF and every LF follows a CR (T31). */
	public short validateCRLFPairs(String data) {
		if (data == null) {
			return OK;
		}
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (c == '\r' && (i + 1 >= data.length() || data.charAt(i + 1) != '\n')) {
				return code("T31");
			}
			if (c == '\n' && (i == 0 || data.charAt(i - 1) != '\r')) {
				return code("T31");
			}
		}
		return OK;
	}

	/** A subfield neither starts nor ends with a slash nor holds two in a row (T26). */
	public short validateComponentSeparators(String data) {
		if (data == null || data.length() == 0) {
			return OK;
		}
		for (String line : data.split(SyntaxValidator.quote(SWIFTConstants.CRLF))) {
			if (line.startsWith("/") || line.endsWith("/") || line.contains("//")) {
				return code("T26");
			}
		}
		return OK;
	}

	/** At least one of the components of the syntax holds data (T17). */
	public short validateOptionalComponents(SyntaxValidator validator, Matcher matcher) {
		for (SyntaxMapper m : validator.getSubfieldComponentGroupMapper()) {
			String g = matcher.group(m.group);
			if (g != null && g.length() > 0) {
				return OK;
			}
		}
		return code("T17");
	}

	/**
	 * A written field: a tagged field (":tag:") has a tag of two digits and an optional letter,
	 * and no line of its data starts with '-' (T31).
	 */
	public short validateField(String field, short mt) {
		if (field == null || !field.startsWith(":")) {
			return OK;
		}
		int end = field.indexOf(':', 1);
		if (end < 0 || !field.substring(1, end).matches("[0-9]{2}[A-Z]?")) {
			return code("T13");
		}
		String[] lines = field.substring(end + 1).split(SyntaxValidator.quote(SWIFTConstants.CRLF));
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].startsWith("-")) {
				return code("T31");
			}
		}
		return OK;
	}

	// ---------------------------------------------------------------- structured parties

	/**
	 * Field 50F: a party identifier line ("/account" or "code/country/identifier"), then lines
	 * "n/..." numbered 1 to 8, starting with 1 and never going down (T56).
	 */
	public short validateFLD50FFieldTag(short mt, Properties prop, String data) {
		return validateNumberedLines(data, 8, true);
	}

	/** Field 59F: an optional "/account" line, then lines numbered 1 to 3 as for 50F (T56). */
	public short validateFLD59FFieldTag(short mt, String data) {
		return validateNumberedLines(data, 3, false);
	}

	private short validateNumberedLines(String data, int highest, boolean identifierRequired) {
		if (data == null) {
			return code("T56");
		}
		String[] lines = data.split(SyntaxValidator.quote(SWIFTConstants.CRLF));
		int first = 0;
		if (lines.length > 0 && (lines[0].startsWith("/") || (identifierRequired && lines[0].matches("[A-Z]{4}/[A-Z]{2}/.+")))) {
			first = 1;
		} else if (identifierRequired) {
			return code("T56");
		}
		int last = 0;
		for (int i = first; i < lines.length; i++) {
			String line = lines[i];
			if (line.length() < 3 || !Character.isDigit(line.charAt(0)) || line.charAt(1) != '/') {
				return code("T56");
			}
			int n = line.charAt(0) - '0';
			if (n < 1 || n > highest || n < last || (last == 0 && n != 1)) {
				return code("T56");
			}
			last = n;
		}
		return OK;
	}

	// ---------------------------------------------------------------- special functions

	/**
	 * Checks the component of a special function group of a matched field; an empty component
	 * (an optional part left out) passes.
	 */
	public boolean validateSpecialFunction(VectorLight groups, Matcher matcher, Properties prop, int index, int depth) {
		SyntaxMapper group = (SyntaxMapper) groups.elementAt(index);
		String data = matcher.group(group.group);
		if (data == null || data.length() == 0) {
			return true;
		}
		prop.setProperty("FunctionName", group.specialFunction);
		prop.setProperty("ComponentData", data);
		prop.setProperty("SubfieldNumber", String.valueOf(group.subfield));
		prop.setProperty("ComponentNumber", String.valueOf(group.component));
		return validateSpecialFunction(prop, depth);
	}

	/**
	 * Runs the function "FunctionName" on "ComponentData" (with "RelatedField", the data of a
	 * related field, where the function compares the two); reports its error.
	 */
	public boolean validateSpecialFunction(Properties prop, int depth) {
		String function = prop.getProperty("FunctionName");
		String data = prop.getProperty("ComponentData", "");
		String related = prop.getProperty("RelatedField");
		short error = OK;
		if (function == null) {
			return true;
		}
		if (function.equals("CUR")) {
			if (currency(data) == null) {
				error = code("T52");
			}
		} else if (function.equals("SWIFTBIC") || function.equals("NON-SWIFTBIC") || function.equals("BIC")) {
			Matcher m = BIC.matcher(data);
			if (!m.matches()) {
				error = code("T27");
			} else if (!COUNTRIES.contains(m.group(2))) {
				error = code("T28");
			}
		} else if (function.equals("DATE")) {
			if (!isDate(data, false)) {
				error = code("T50");
			}
		} else if (function.equals("DATE4")) {
			if (!isDate(data, true)) {
				error = code("T50");
			}
		} else if (function.equals("TIME")) {
			if (!isTime(data)) {
				error = code("T38");
			}
		} else if (function.equals("AMOUNT") || function.equals("NUMBER")) {
			error = validateAmount(data, function.equals("AMOUNT") ? related : null);
		} else if (function.equals("IBAN")) {
			if (!isIBANValid(data)) {
				error = code("T73");
			}
		} else if (function.equals("MT")) {
			error = validateMT(data);
		} else if (function.equals("CC")) {
			if (!COUNTRIES.contains(data)) {
				error = code("T73");
			}
		} else {
			LogService.logWarn("[SWIFTComponentValidator] unknown special function " + function);
		}
		if (error != OK) {
			report(error, prop.getProperty("BlockName"), prop.getProperty("FieldTag"), data);
			return false;
		}
		return true;
	}

	private static Currency currency(String code) {
		if (code == null || !code.matches("[A-Z]{3}")) {
			return null;
		}
		try {
			return Currency.getInstance(code);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * An amount: digits, a comma (T40), at least one digit before it; with the currency of a
	 * related field, no more decimals than the currency has (T43).
	 */
	private short validateAmount(String data, String relatedCurrency) {
		int comma = data.indexOf(',');
		if (comma < 1 || comma != data.lastIndexOf(',') || !data.replace(",", "").matches("[0-9]+")) {
			return code("T40");
		}
		Currency c = currency(relatedCurrency);
		if (c != null && c.getDefaultFractionDigits() >= 0 && data.length() - comma - 1 > c.getDefaultFractionDigits()) {
			return code("T43");
		}
		return OK;
	}

	private static boolean isBICValid(String bic) {
		Matcher m = BIC.matcher(bic);
		return m.matches() && COUNTRIES.contains(m.group(2));
	}

	private static boolean isDate(String d, boolean fourDigitYear) {
		if (d == null || !d.matches(fourDigitYear ? "[0-9]{8}" : "[0-9]{6}")) {
			return false;
		}
		int y = Integer.parseInt(d.substring(0, d.length() - 4));
		int m = Integer.parseInt(d.substring(d.length() - 4, d.length() - 2));
		int day = Integer.parseInt(d.substring(d.length() - 2));
		if (!fourDigitYear) {
			y += (y < 80) ? 2000 : 1900;
		}
		if (m < 1 || m > 12 || day < 1) {
			return false;
		}
		return day <= java.time.YearMonth.of(y, m).lengthOfMonth();
	}

	private static boolean isTime(String t) {
		return t != null && t.matches("([01][0-9]|2[0-3])[0-5][0-9]");
	}

	/** ISO 13616: country, two check digits, the rest moved to the end; mod 97 gives 1. */
	private static boolean isIBANValid(String iban) {
		if (iban == null || !iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{1,30}") || !COUNTRIES.contains(iban.substring(0, 2))) {
			return false;
		}
		String moved = iban.substring(4) + iban.substring(0, 4);
		StringBuilder digits = new StringBuilder();
		for (char ch : moved.toCharArray()) {
			digits.append(Character.isDigit(ch) ? String.valueOf(ch) : String.valueOf(ch - 'A' + 10));
		}
		return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
	}
}
