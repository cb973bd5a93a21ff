/*
 * Splits the characters of an EDI segment into element values, one value per extractField call. On
 * the first iteration, initialize takes each delimiter from its input.* property or from the EDI
 * input file format. setDelimiters can later replace any delimiter with one from the document.
 * extractField scans from currentSegmentOffset to the next unreleased element, repeat or
 * sub-element delimiter, strips release characters and moves the offset past the stop. The flags
 * isBlockFinished, isRepeatingFieldFinished, isCompositeFinished and skipRestOfComposite carry the
 * segment's state between calls, and setCurrentBlockData resets them for each new segment.
 */
package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.EDIBlockSignature;
import com.obbenor.woodstock.translator.translationobject.EDIFieldDataObject;
import com.obbenor.woodstock.translator.translationobject.EDIFileFormat;
import com.obbenor.woodstock.translator.translationobject.FieldDataObject;
import com.obbenor.woodstock.translator.util.DataConverter;
import com.obbenor.woodstock.translator.util.StringBufferLight;

import java.util.Properties;

/**
 * Reads the elements of an EDI segment held as characters: after the tag (and tag delimiter) each
 * element runs to the next element, sub-element, repeat or segment delimiter that the release
 * character does not release. The delimiters come from the map's input file format, from the
 * input.* properties (overridden), or from the syntax record of the document (setDelimiters).
 */
public class EDIInputFieldHandler extends InputFieldHandler {

	protected char elementDelimiter;
	protected char segmentDelimiter;
	protected char subElementDelimiter;
	protected char releaseCharacter;
	protected char tagDelimiter;
	protected char repeatingElementDelimiter;
	protected char decimalSeparator;
	/**
	 * A delimiter whose used flag is false never matches in isDelimiter, whatever char it holds.
	 */
	protected boolean isElementDelimiterUsed;
	protected boolean isSegmentDelimiterUsed;
	protected boolean isSubElementDelimiterUsed;
	protected boolean isReleaseCharacterUsed;
	protected boolean isTagDelimiterUsed;
	protected boolean isRepeatingElementDelimiterUsed;
	protected boolean isDecimalSeparatorUsed;
	/**
	 * Each WasOverridden flag is true only when the delimiter came from an input.* property rather
	 * than the file format.
	 */
	protected boolean elementDelimiterWasOverridden;
	protected boolean segmentDelimiterWasOverridden;
	protected boolean subElementDelimiterWasOverridden;
	protected boolean releaseCharacterWasOverridden;
	protected boolean tagDelimiterWasOverridden;
	protected boolean repeatingElementDelimiterWasOverridden;
	protected boolean decimalSeparatorWasOverridden;
	/** element, segment, sub-element, release, tag and repeating delimiter, and 0 */
	protected char[] releasedChars = new char[7];
	/** where the next element of the segment starts */
	protected int currentSegmentOffset;
	/**
	 * True makes the next call for field 0 restart the scan just after the segment tag; it is also
	 * set once the segment's data is used up.
	 */
	protected boolean isBlockFinished = true;
	/** true: leading and trailing blanks of an element are dropped (property input.trimFields) */
	protected boolean trimFields;

	@Override
	public boolean initialize(int iteration) {
		super.initialize(iteration);
		// Later iterations keep the delimiters of the first, including any that setDelimiters
		// replaced.
		if (iteration > 1) return true;
		// Any other input format leaves every delimiter at 0 and unused.
		if (!(engine.getTranslationObject().getDataModel().getInputFileFormat() instanceof EDIFileFormat)) {
			return true;
		}
		EDIFileFormat f = (EDIFileFormat) engine.getTranslationObject().getDataModel().getInputFileFormat();
		Properties props = engine.getProperties();
		// The format holds delimiters as bytes, which are converted to chars in the storage's
		// encoding; with no storage the encoding is null.
		String encoding = storage == null ? null : storage.getEncoding();
		boolean speMode = "true".equalsIgnoreCase(props.getProperty("SPE_DELIMITER_PROCESSING"));
		String d;
		if ((d = props.getProperty("input.elementDelimiter")) != null) {
			elementDelimiter = DataConverter.getDelimiter(d);
			isElementDelimiterUsed = elementDelimiterWasOverridden = true;
		} else {
			elementDelimiter = DataConverter.convertByteToChar(f.getElementDelimiter(), encoding, speMode);
			isElementDelimiterUsed = f.isElementDelimiterUsed();
		}
		if ((d = props.getProperty("input.segmentDelimiter")) != null) {
			segmentDelimiter = DataConverter.getDelimiter(d);
			isSegmentDelimiterUsed = segmentDelimiterWasOverridden = true;
		} else {
			segmentDelimiter = DataConverter.convertByteToChar(f.getSegmentDelimiter(), encoding, speMode);
			isSegmentDelimiterUsed = f.isSegmentDelimiterUsed();
		}
		if ((d = props.getProperty("input.subElementDelimiter")) != null) {
			subElementDelimiter = DataConverter.getDelimiter(d);
			isSubElementDelimiterUsed = subElementDelimiterWasOverridden = true;
		} else {
			subElementDelimiter = DataConverter.convertByteToChar(f.getSubElementDelimiter(), encoding, speMode);
			isSubElementDelimiterUsed = f.isSubElementDelimiterUsed();
		}
		if ((d = props.getProperty("input.releaseCharacter")) != null) {
			releaseCharacter = DataConverter.getDelimiter(d);
			isReleaseCharacterUsed = releaseCharacterWasOverridden = true;
		} else {
			releaseCharacter = DataConverter.convertByteToChar(f.getReleaseCharacter(), encoding, speMode);
			isReleaseCharacterUsed = f.isReleaseCharacterUsed();
		}
		if ((d = props.getProperty("input.tagDelimiter")) != null) {
			tagDelimiter = DataConverter.getDelimiter(d);
			isTagDelimiterUsed = tagDelimiterWasOverridden = true;
		} else {
			tagDelimiter = DataConverter.convertByteToChar(f.getTagDelimiter(), encoding, speMode);
			isTagDelimiterUsed = f.isTagDelimiterUsed();
			// With no tag delimiter in the format, the tag is taken to be followed by the element
			// delimiter, and that delimiter's used flag is adopted as well.
			if (!isTagDelimiterUsed) {
				tagDelimiter = elementDelimiter;
				isTagDelimiterUsed = isElementDelimiterUsed;
			}
		}
		if ((d = props.getProperty("input.repeatingElementDelimiter")) != null) {
			repeatingElementDelimiter = DataConverter.getDelimiter(d);
			isRepeatingElementDelimiterUsed = repeatingElementDelimiterWasOverridden = true;
		} else {
			repeatingElementDelimiter = DataConverter.convertByteToChar(f.getRepeatingElementDelimiter(), encoding, speMode);
			isRepeatingElementDelimiterUsed = f.isRepeatingElementDelimiterUsed();
		}
		if ((d = props.getProperty("input.decimalSeparator")) != null) {
			decimalSeparator = DataConverter.getDelimiter(d);
			isDecimalSeparatorUsed = decimalSeparatorWasOverridden = true;
		} else {
			decimalSeparator = DataConverter.convertByteToChar(f.getDecimalSeparator(), encoding, speMode);
			isDecimalSeparatorUsed = f.isDecimalSeparatorUsed();
		}
		// The order here matches the releasedChars field comment; the decimal separator is left
		// out.
		releasedChars[0] = elementDelimiter;
		releasedChars[1] = segmentDelimiter;
		releasedChars[2] = subElementDelimiter;
		releasedChars[3] = releaseCharacter;
		releasedChars[4] = tagDelimiter;
		releasedChars[5] = repeatingElementDelimiter;
		releasedChars[6] = 0;
		trimFields = "true".equalsIgnoreCase(props.getProperty("input.trimFields"));
		return true;
	}

	/**
	 * The delimiters found in the document's syntax record; a 0 keeps the one in use.
	 */
	public void setDelimiters(char elementDelimiter, char repeatingElementDelimiter, char subElementDelimiter,
			char segmentDelimiter, char releaseCharacter, char decimalSeparator, char tagDelimiter) {
		// Each non-zero argument also updates its releasedChars slot, so the array stays in step
		// with the fields.
		if (elementDelimiter != 0) {
			releasedChars[0] = this.elementDelimiter = elementDelimiter;
			isElementDelimiterUsed = true;
		}
		if (segmentDelimiter != 0) {
			releasedChars[1] = this.segmentDelimiter = segmentDelimiter;
			isSegmentDelimiterUsed = true;
		}
		if (subElementDelimiter != 0) {
			releasedChars[2] = this.subElementDelimiter = subElementDelimiter;
			isSubElementDelimiterUsed = true;
		}
		if (releaseCharacter != 0) {
			releasedChars[3] = this.releaseCharacter = releaseCharacter;
			isReleaseCharacterUsed = true;
		}
		if (tagDelimiter != 0) {
			releasedChars[4] = this.tagDelimiter = tagDelimiter;
			isTagDelimiterUsed = true;
		}
		if (repeatingElementDelimiter != 0) {
			releasedChars[5] = this.repeatingElementDelimiter = repeatingElementDelimiter;
			isRepeatingElementDelimiterUsed = true;
		}
		if (decimalSeparator != 0) {
			this.decimalSeparator = decimalSeparator;
			isDecimalSeparatorUsed = true;
		}
	}

	private boolean isDelimiter(char c, char delim, boolean used) {
		return used && c == delim;
	}

	/**
	 * Counts the run of release characters just before index; an odd run releases the char. With
	 * '?' as release character, "?+" releases '+' (run 1), but "??+" does not (run 2, the first
	 * '?' releases the second).
	 */
	private boolean isReleasedAt(StringBufferLight data, int index) {
		if (!isReleaseCharacterUsed || index == 0 || data.charAt(index - 1) != releaseCharacter) return false;
		int count = 1;
		while (index - 1 - count >= 0 && data.charAt(index - 1 - count) == releaseCharacter) count++;
		return count % 2 == 1;
	}

	@Override
	public Object extractField(int fieldNum, DataObject fieldDO) {
		// At the start of a new segment, the offset skips the tag and one tag delimiter: for tag
		// "NAD" followed by a tag delimiter, the first element starts at offset 4.
		if (fieldNum == 0 && isBlockFinished) {
			isBlockFinished = false;
			currentSegmentOffset = ((EDIBlockSignature) currentBlock.getBlockSignature()).getTag().length();
			if (isTagDelimiterUsed && currentSegmentOffset > 0) currentSegmentOffset++;
		}
		EDIFieldDataObject field = (EDIFieldDataObject) fieldDO;
		StringBufferLight data = (StringBufferLight) currentBlockData;
		int length = data.length();
		// A trailing unreleased segment delimiter is excluded, so it never ends up in the last
		// element's value.
		if (length > 0 && isSegmentDelimiterUsed && data.charAt(length - 1) == segmentDelimiter && !isReleasedAt(data, length - 1)) {
			length--;
		}
		// With no data left, all three finished flags are set so the caller's repeat and composite
		// loops stop; the field gets null.
		if (isBlockFinished || currentSegmentOffset >= length) {
			isRepeatingFieldFinished = true;
			isCompositeFinished = true;
			isBlockFinished = true;
			return null;
		}
		// After a composite has ended, its remaining sub-elements return null without consuming
		// any data.
		if (field.getCompositeID() != -1 && field.getCompositeID() == skipRestOfComposite) {
			return null;
		}
		skipRestOfComposite = -1;
		// A repeating field is marked unfinished here; an element delimiter or the segment's end
		// marks it finished again.
		if (field.getMaxUsage() > 1) isRepeatingFieldFinished = false;
		if (field.getCompositeID() != -1) isCompositeFinished = false;

		int start = currentSegmentOffset;
		int end = length;
		int i;
		for (i = start; i < length; i++) {
			char c = data.charAt(i);
			boolean element = isDelimiter(c, elementDelimiter, isElementDelimiterUsed);
			boolean repeat = isDelimiter(c, repeatingElementDelimiter, isRepeatingElementDelimiterUsed);
			// A sub-element delimiter equal to the element delimiter is treated only as an element
			// delimiter.
			boolean sub = isDelimiter(c, subElementDelimiter, isSubElementDelimiterUsed) && subElementDelimiter != elementDelimiter;
			if ((element || repeat || sub) && !isReleasedAt(data, i)) {
				end = i;
				// Error 104: the scan skips to the next element delimiter, so the offset below
				// lands after it and the dropped sub-elements are never read.
				if (sub && field.getCompositeID() == -1) {
					// sub-elements in an element that is no composite: the rest of it is dropped
					ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, true, (short) 104);
					entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
					entry.addInfo(ReportCodes.FieldName, field.getName());
					engine.getReport().addEntry(entry);
					while (i < length && !isDelimiter(data.charAt(i), elementDelimiter, isElementDelimiterUsed)) i++;
					isCompositeFinished = true;
					isRepeatingFieldFinished = true;
				} else if (repeat) {
					// A repeat delimiter while the repeat is finished, for a field not treated as
					// a repeat, is error 103, and the scan skips to the next element delimiter.
					if (isRepeatingFieldFinished && !field.getTreatAsRepeat()) {
						// a repeat of an element that does not repeat: the rest of it is dropped
						ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, true, (short) 103);
						entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
						entry.addInfo(ReportCodes.FieldName, field.getName());
						engine.getReport().addEntry(entry);
						while (i < length && !isDelimiter(data.charAt(i), elementDelimiter, isElementDelimiterUsed)) i++;
					}
					// isRepeatingFieldFinished is left as it was, so the next call reads the next
					// repeat of the same field.
					isCompositeFinished = true;
				} else if (element) {
					isRepeatingFieldFinished = true;
					isCompositeFinished = true;
				}
				break;
			}
		}
		// No delimiter was found before the end, so this was the segment's last element.
		if (i >= length) {
			end = length;
			isBlockFinished = true;
			isRepeatingFieldFinished = true;
			isCompositeFinished = true;
		}
		StringBuilder value = new StringBuilder(end - start);
		for (int k = start; k < end; k++) {
			char c = data.charAt(k);
			// A release character passes on the next char literally: "A?+B" becomes "A+B". A
			// release character that is the element's last char is kept as is.
			if (isReleaseCharacterUsed && c == releaseCharacter && k + 1 < end) {
				value.append(data.charAt(++k));
			} else {
				value.append(c);
			}
		}
		// One past the stopping delimiter, or past the end when the segment ran out, which makes
		// the next call see no data.
		currentSegmentOffset = i + 1;
		String fieldData = value.toString();
		byte type = field.getFieldLimits().getDataType();
		// For data type 100 a decimal separator other than '.' is replaced by '.', so "12,5"
		// becomes "12.5".
		if (type == 100 && isDecimalSeparatorUsed && decimalSeparator != '.' && fieldData.indexOf(decimalSeparator) != -1) {
			fieldData = fieldData.replace(decimalSeparator, '.');
		}
		if (trimFields) fieldData = fieldData.trim();
		// The check at the top of this method then returns null for the rest of this composite's
		// sub-elements.
		if (field.getCompositeID() != -1 && isCompositeFinished) {
			// the composite ended: its remaining sub-elements have no data
			skipRestOfComposite = field.getCompositeID();
		}
		// An empty element is returned as null, the same as an element with no data.
		return fieldData.length() == 0 ? null : fieldData;
	}

	/** the composite whose remaining sub-elements have no data (-1 none) */
	private int skipRestOfComposite = -1;

	@Override
	public void setCurrentBlockData(Object blockData) {
		// Forces the next field 0 to recompute the offset past the new segment's tag and clears
		// any composite left from the previous segment.
		super.setCurrentBlockData(blockData);
		isBlockFinished = true;
		skipRestOfComposite = -1;
	}

	@Override
	public void addInfoEntries(ReportEntry entry, FieldDataObject fieldDataObject, String field, int repeat) {
		super.addInfoEntries(entry, fieldDataObject, field, repeat);
		int num = ((EDIFieldDataObject) fieldDataObject).getElementNumber();
		// Element and sub-element numbers are reported one-based, with -1 kept as -1: element 0 is
		// reported as 1.
		entry.addInfo((short) 105, Integer.valueOf(num == -1 ? num : num + 1));
		num = ((EDIFieldDataObject) fieldDataObject).getSubElementNumber();
		entry.addInfo((short) 106, Integer.valueOf(num == -1 ? num : num + 1));
	}
}
