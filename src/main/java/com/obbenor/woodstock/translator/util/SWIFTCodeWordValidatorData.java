/*
 * Builds the tables of one SWIFT version from up to three property sets, read in order: the base
 * set, the mp set, then the customer set. Each set goes through load, which sorts every key into
 * one field. List keys add to the same sets across all reads, while map entries, lengths and flags
 * from a later set replace those of an earlier one. After the last read, the constructor takes
 * four message type sets out of mtProperties. An unparsable number makes the constructor throw
 * NumberFormatException.
 */
package com.obbenor.woodstock.translator.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

/**
 * The SWIFT tables of one SWIFT version, read once from the property sets translator_swift,
 * translator_swift_mp and translator_swift_mp_customer (the version's own, e.g.
 * translator_swift_SRG2009, or the unversioned set). Keys:
 * <ul>
 * <li>fieldTags.&lt;name&gt;, codeWords.&lt;list&gt; (code words may be quoted with ''): lists;</li>
 * <li>mt.&lt;name&gt;: message types (e.g. mt.rule.119, mt.BICPlusIBAN, mt.specialValidation.&lt;code&gt;);</li>
 * <li>syntax.&lt;key&gt;, swiftField.&lt;key&gt;, mpField.&lt;key&gt; (mp sets): texts; group.&lt;name&gt;: numbers;</li>
 * <li>checkCRLFUsage, checkCRLFPairs, specialExceptions, specialExceptions.useSpecificSyntax,
 * specialExceptions.allowSlashes, noSlashesAllowed, oneOptionMustBePresent, commonMTExceptions,
 * commonMTGenericExceptions, MT574Exceptions, CRLFStartsLineAllowed, allBlanksAllowed,
 * colonStartsSecondLineAllowed, genericCodeWordExceptions, regexSun, specialValidation,
 * specialValidation.Errors: lists of field tags (or codes);</li>
 * <li>largeInput, largeOutput: message types; largeInputMaximum, largeOutputMaximum,
 * smallInputMaximum, smallOutputMaximum: message lengths;</li>
 * <li>BICPlusIBAN, BICPlusIBAN.ClearingCodes: YES to check them.</li>
 * </ul>
 */
public class SWIFTCodeWordValidatorData {

	/**
	 * Filled from the exact keys mapped in load. Each read adds to these sets, so they hold the
	 * union of every set read.
	 */
	HashSet<String> CRLFStartsLineAllowed = new HashSet<String>();
	HashSet<String> allBlanksAllowed = new HashSet<String>();
	HashSet<String> checkCRLFPairs = new HashSet<String>();
	HashSet<String> checkCRLFUsage = new HashSet<String>();
	HashSet<String> colonStartsSecondLineAllowed = new HashSet<String>();
	HashSet<String> commonMessageGroupExceptions = new HashSet<String>();
	HashSet<String> commonMessageGroupGenericExceptions = new HashSet<String>();
	HashSet<String> genericCodeWordExceptions = new HashSet<String>();
	HashSet<String> mt574Exceptions = new HashSet<String>();
	HashSet<String> noSlashFieldTags = new HashSet<String>();
	HashSet<String> oneOptionMustBePresent = new HashSet<String>();
	HashSet<String> regexSun = new HashSet<String>();
	HashSet<String> specialExceptions = new HashSet<String>();
	HashSet<String> specialExceptionsAllowSlashes = new HashSet<String>();
	HashSet<String> specialExceptionsSpecific = new HashSet<String>();
	HashSet<String> specialValidation = new HashSet<String>();
	HashSet<String> specialValidationErrors = new HashSet<String>();
	/**
	 * Keyed by the part of the key after its prefix. A later set's entry with the same key
	 * replaces the earlier one instead of merging with it.
	 */
	HashMap<String, HashSet<String>> codeWords = new HashMap<String, HashSet<String>>();
	HashMap<String, HashSet<String>> fieldTags = new HashMap<String, HashSet<String>>();
	HashMap<String, HashSet<Short>> mtProperties = new HashMap<String, HashSet<Short>>();
	HashMap<String, String> syntaxes = new HashMap<String, String>();
	HashMap<String, String> swiftField = new HashMap<String, String>();
	HashMap<String, String> mpField = new HashMap<String, String>();
	HashMap<String, Integer> syntaxGroups = new HashMap<String, Integer>();
	HashSet<Short> mtInputLarge = new HashSet<Short>();
	HashSet<Short> mtOutputLarge = new HashSet<Short>();
	/**
	 * Taken from mtProperties once, after every set is read. Each is null when no set has the
	 * matching mt key.
	 */
	HashSet<Short> mtRule119;
	HashSet<Short> mtRule32;
	HashSet<Short> mtRule89;
	HashSet<Short> mtBICPlusIBAN;
	/**
	 * These stay 0 when no set gives the length. The last set read that gives one wins.
	 */
	int maximumLengthInputLarge;
	int maximumLengthInputSmall;
	int maximumLengthOutputLarge;
	int maximumLengthOutputSmall;
	/**
	 * Default false. A set with the key but any value other than PROPERTY_YES sets the flag back
	 * to false.
	 */
	boolean wantBICPlusIBAN;
	boolean wantBICPlusIBANClearingCodes;

	public SWIFTCodeWordValidatorData(String versionID) throws NumberFormatException {
		// A null set is skipped; the later sets still fill the tables.
		Properties p = Manager.getSWIFTProperties(SWIFTCodeWordValidator.PROPERTY_FILENAME, versionID);
		if (p != null) load(p);
		Properties mp = Manager.getSWIFTProperties(SWIFTCodeWordValidator.PROPERTY_MP_FILENAME, versionID);
		if (mp != null) load(mp);
		Properties customer = Manager.getSWIFTProperties(SWIFTCodeWordValidator.PROPERTY_MP_CUSTOMER_FILENAME, versionID);
		if (customer != null) load(customer);
		// Read after all three loads, so the mt entry of the last set that has one is the one
		// used.
		mtRule119 = mtProperties.get(SWIFTCodeWordValidator.PROPERTY_RULE119);
		mtRule32 = mtProperties.get(SWIFTCodeWordValidator.PROPERTY_RULE32);
		mtRule89 = mtProperties.get(SWIFTCodeWordValidator.PROPERTY_RULE89);
		mtBICPlusIBAN = mtProperties.get(SWIFTCodeWordValidator.PROPERTY_BICPLUSIBAN);
	}

	private void load(Properties p) {
		// Built anew on each call, but it maps keys to the instance's own sets, so addAll merges
		// the lists of every set read.
		Map<String, HashSet<String>> named = new HashMap<String, HashSet<String>>();
		named.put(SWIFTCodeWordValidator.PROPERTY_CHECK_CRLF_USAGE, checkCRLFUsage);
		named.put(SWIFTCodeWordValidator.PROPERTY_CHECK_CRLF_PAIRS, checkCRLFPairs);
		named.put(SWIFTCodeWordValidator.PROPERTY_SPECIAL_EXCEPTIONS, specialExceptions);
		named.put(SWIFTCodeWordValidator.PROPERTY_SPECIAL_EXCEPTIONS_SPECIFIC, specialExceptionsSpecific);
		named.put(SWIFTCodeWordValidator.PROPERTY_SPECIAL_EXCEPTIONS_ALLOW_SLASHES, specialExceptionsAllowSlashes);
		named.put(SWIFTCodeWordValidator.PROPERTY_NO_SLASHES_ALLOWED, noSlashFieldTags);
		named.put(SWIFTCodeWordValidator.PROPERTY_ONE_OPTION_MUST_BE_PRESENT, oneOptionMustBePresent);
		named.put(SWIFTCodeWordValidator.PROPERTY_COMMON_MT_EXCEPTIONS, commonMessageGroupExceptions);
		named.put(SWIFTCodeWordValidator.PROPERTY_COMMON_MT_GENERIC_EXCEPTIONS, commonMessageGroupGenericExceptions);
		named.put(SWIFTCodeWordValidator.PROPERTY_MT574_EXCEPTIONS, mt574Exceptions);
		named.put(SWIFTCodeWordValidator.PROPERTY_CRLF_STARTS_LINE_ALLOWED, CRLFStartsLineAllowed);
		named.put(SWIFTCodeWordValidator.PROPERTY_ALL_BLANKS_ALLOWED, allBlanksAllowed);
		named.put(SWIFTCodeWordValidator.PROPERTY_COLON_STARTS_SECOND_LINE_ALLOWED, colonStartsSecondLineAllowed);
		named.put(SWIFTCodeWordValidator.PROPERTY_GENERIC_CODE_WORD_EXCEPTIONS, genericCodeWordExceptions);
		named.put(SWIFTCodeWordValidator.PROPERTY_REGEXSUN, regexSun);
		named.put(SWIFTCodeWordValidator.PROPERTY_SPECIAL_VALIDATION, specialValidation);
		named.put(SWIFTCodeWordValidator.PROPERTY_SPECIAL_VALIDATION_ERRORS, specialValidationErrors);
		for (String key : p.stringPropertyNames()) {
			// The value is trimmed before any parsing, so spaces around a number do not fail
			// Integer.parseInt.
			String value = p.getProperty(key).trim();
			// Exact keys are tested before the prefix keys. The first branch that matches wins, so
			// each key lands in one table at most, and keys matching no branch are ignored.
			if (named.containsKey(key)) {
				named.get(key).addAll(list(value, false));
			} else if (key.startsWith(SWIFTCodeWordValidator.PROPERTY_PREFIX_FIELDTAGS + ".")) {
				fieldTags.put(rest(key, SWIFTCodeWordValidator.PROPERTY_PREFIX_FIELDTAGS), list(value, false));
			} else if (key.startsWith(SWIFTCodeWordValidator.PROPERTY_PREFIX_CODEWORDS + ".")) {
				codeWords.put(rest(key, SWIFTCodeWordValidator.PROPERTY_PREFIX_CODEWORDS), list(value, true));
			} else if (key.startsWith(SWIFTCodeWordValidator.PROPERTY_PREFIX_MT + ".")) {
				// Each mt entry holds a set of message type numbers. A repeated key in a later set
				// replaces the whole set.
				mtProperties.put(rest(key, SWIFTCodeWordValidator.PROPERTY_PREFIX_MT), shorts(value));
			} else if (key.startsWith(SWIFTCodeWordValidator.PROPERTY_PREFIX_SYNTAX + ".")) {
				syntaxes.put(rest(key, SWIFTCodeWordValidator.PROPERTY_PREFIX_SYNTAX), value);
			} else if (key.startsWith(SWIFTCodeWordValidator.PROPERTY_PREFIX_SWIFTFIELD + ".")) {
				// the code word lookups ask with the whole key ("swiftField.71A.1.1.103")
				swiftField.put(key, value);
			} else if (key.startsWith(SWIFTCodeWordValidator.PROPERTY_PREFIX_MPFIELD + ".")) {
				// Kept under the whole key, as swiftField is.
				mpField.put(key, value);
			} else if (key.startsWith(SWIFTCodeWordValidator.PROPERTY_PREFIX_GROUP + ".")) {
				// Integer.valueOf throws NumberFormatException for a non-numeric group value,
				// which ends the constructor.
				syntaxGroups.put(rest(key, SWIFTCodeWordValidator.PROPERTY_PREFIX_GROUP), Integer.valueOf(value));
			} else if (key.equals(SWIFTCodeWordValidator.PROPERTY_LARGE_INPUT)) {
				// Unlike the maximum lengths, these message type lists add up across sets.
				mtInputLarge.addAll(shorts(value));
			} else if (key.equals(SWIFTCodeWordValidator.PROPERTY_LARGE_OUTPUT)) {
				mtOutputLarge.addAll(shorts(value));
			} else if (key.equals(SWIFTCodeWordValidator.PROPERTY_LARGE_INPUT_MAXIMUM)) {
				maximumLengthInputLarge = Integer.parseInt(value);
			} else if (key.equals(SWIFTCodeWordValidator.PROPERTY_LARGE_OUTPUT_MAXIMUM)) {
				maximumLengthOutputLarge = Integer.parseInt(value);
			} else if (key.equals(SWIFTCodeWordValidator.PROPERTY_SMALL_INPUT_MAXIMUM)) {
				maximumLengthInputSmall = Integer.parseInt(value);
			} else if (key.equals(SWIFTCodeWordValidator.PROPERTY_SMALL_OUTPUT_MAXIMUM)) {
				maximumLengthOutputSmall = Integer.parseInt(value);
			} else if (key.equals(SWIFTCodeWordValidator.PROPERTY_BICPLUSIBAN)) {
				// Compared with PROPERTY_YES ignoring case. A later set can turn the flag off.
				wantBICPlusIBAN = SWIFTCodeWordValidator.PROPERTY_YES.equalsIgnoreCase(value);
			} else if (key.equals(SWIFTCodeWordValidator.PROPERTY_BICPLUSIBAN + SWIFTCodeWordValidator.PROPERTY_NAME_DELIMITER
					+ SWIFTCodeWordValidator.PROPERTY_CLEARINGCODES)) {
				// Matches the BICPlusIBAN key, the name delimiter and PROPERTY_CLEARINGCODES
				// joined together.
				wantBICPlusIBANClearingCodes = SWIFTCodeWordValidator.PROPERTY_YES.equalsIgnoreCase(value);
			}
		}
	}

	private static String rest(String key, String prefix) {
		// Drops the prefix and the one delimiter character after it. For the key prefix + ".abc",
		// the result is "abc".
		return key.substring(prefix.length() + 1);
	}

	/**
	 * Splits on the list delimiter and trims each entry. A repeated entry is kept once.
	 */
	private static HashSet<String> list(String value, boolean unquote) {
		HashSet<String> set = new HashSet<String>();
		for (String s : value.split(String.valueOf(SWIFTCodeWordValidator.PROPERTY_LIST_DELIMITER))) {
			String t = s.trim();
			// Unquoting needs the identifier at both ends and at least two characters. With
			// identifier q, "qABq" gives "AB", "qAB" stays as is, and "qq" becomes empty.
			if (unquote && t.length() >= 2 && t.charAt(0) == SWIFTCodeWordValidator.PROPERTY_CODEWORD_IDENTIFIER
					&& t.charAt(t.length() - 1) == SWIFTCodeWordValidator.PROPERTY_CODEWORD_IDENTIFIER) {
				t = t.substring(1, t.length() - 1);
			}
			// Empty entries are left out, whether they come from doubled delimiters, an empty
			// value or an unquoted "qq". An empty value gives an empty set.
			if (t.length() > 0) set.add(t);
		}
		return set;
	}

	private static HashSet<Short> shorts(String value) throws NumberFormatException {
		HashSet<Short> set = new HashSet<Short>();
		for (String s : value.split(String.valueOf(SWIFTCodeWordValidator.PROPERTY_LIST_DELIMITER))) {
			// Blank entries are skipped. A non-numeric entry, or one outside -32768 to 32767,
			// makes Short.valueOf throw NumberFormatException.
			if (s.trim().length() > 0) set.add(Short.valueOf(s.trim()));
		}
		return set;
	}
}
