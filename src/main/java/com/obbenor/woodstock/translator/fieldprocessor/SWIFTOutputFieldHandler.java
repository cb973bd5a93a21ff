package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.report.SWIFTReportCodes;
import com.obbenor.woodstock.translator.storage.StorageSystem;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTFieldDataObject;
import com.obbenor.woodstock.translator.util.SWIFTConstants;
import com.obbenor.woodstock.translator.util.StringBufferLight;

/**
 * Builds the data of a SWIFT field from its subfields: each subfield that has a value is written
 * after the separators its syntax starts with ("/", "//", ":", CRLF); a mandatory subfield with no
 * value is an error (T34). The block handler adds the tag and delimiters.
 */
public class SWIFTOutputFieldHandler extends OutputFieldHandler {

	private boolean fieldErrorPresent;

	public StorageSystem getStorage() {
		return storage;
	}

	/** Whether a field of the current block had no value though mandatory. */
	public boolean isFieldErrorPresent() {
		return fieldErrorPresent;
	}

	@Override
	public Object processFieldValues(Object blockData) {
		super.processFieldValues(blockData);
		if (!convertStorageTypes()) return null;
		fieldErrorPresent = false;
		StringBufferLight buffer = (StringBufferLight) blockData;
		buffer.setLength(0);
		DataObject[] fields = currentBlock.getChildren();
		for (int i = 0; i < fields.length; i++) {
			SWIFTFieldDataObject f = (SWIFTFieldDataObject) fields[i];
			Object v = f.getMaxUsage() > 1 ? storage.getFieldInTemporaryStore(i, 1) : storage.getFieldInTemporaryStore(i);
			String text = (v == null) ? "" : v.toString();
			if (text.length() == 0) {
				if (validationMode && f.getMinUsage(engine) > 0) {
					fieldErrorPresent = true;
					ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, true, SWIFTReportCodes.getTranslationErrorCode("T34"));
					addInfoEntries(entry, f, "", 1);
					engine.getReport().addEntry(entry);
				}
				continue;
			}
			String separators = leadingSeparators(f.getSyntax());
			if (buffer.length() == 0 && separators.startsWith(SWIFTConstants.CRLF)) {
				// the first line of a field starts right after its tag
				separators = separators.substring(2);
			}
			buffer.append(separators);
			buffer.append(text);
		}
		return buffer;
	}

	/** The separators a syntax starts with, e.g. "/" for "[/34x]", CRLF for "CRLF35x". */
	static String leadingSeparators(String syntax) {
		StringBuilder sb = new StringBuilder();
		if (syntax == null) return "";
		int i = 0;
		while (i < syntax.length()) {
			char c = syntax.charAt(i);
			if (c == '[') {
				i++;
			} else if (syntax.startsWith("CRLF", i)) {
				sb.append(SWIFTConstants.CRLF);
				i += 4;
			} else if (c == '/' || c == ':') {
				sb.append(c);
				i++;
			} else {
				break;
			}
		}
		return sb.toString();
	}
}
