package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.report.SWIFTReportCodes;
import com.obbenor.woodstock.translator.storage.StorageSystem;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTFieldDataObject;
import com.obbenor.woodstock.translator.util.SWIFTConstants;
import com.obbenor.woodstock.translator.util.SyntaxMapper;
import com.obbenor.woodstock.translator.util.SyntaxValidator;

import java.util.regex.Matcher;

/**
 * Reads the subfields of a SWIFT field: the block handler hands in the field's data (without its
 * tag and delimiters); each field of the block takes, in order, the part of the rest that its
 * syntax matches (its separators dropped). A mandatory field whose syntax does not match is an
 * error (T33, deferred until the block matches).
 */
public class SWIFTInputFieldHandler extends InputFieldHandler {

	/** where the next field starts in the block data */
	private int offset;
	private boolean fieldErrorPresent;

	public StorageSystem getStorage() {
		return storage;
	}

	/** Whether a field of the current block failed its syntax. */
	public boolean isFieldErrorPresent() {
		return fieldErrorPresent;
	}

	@Override
	public Object extractField(int fieldNum, DataObject dataObject) {
		if (fieldNum == 0) {
			offset = 0;
			fieldErrorPresent = false;
		}
		isRepeatingFieldFinished = true;
		SWIFTFieldDataObject field = (SWIFTFieldDataObject) dataObject;
		String data = currentBlockData == null ? "" : currentBlockData.toString();
		if (offset >= data.length()) {
			return null;
		}
		String rest = data.substring(offset);
		String syntax = field.getSyntax();
		if (syntax == null || syntax.length() == 0) {
			offset = data.length();
			return rest;
		}
		SyntaxValidator validator = new SyntaxValidator(engine.getTranslationObject().getTemplateHeader().getInputVersionId());
		validator.setFieldSyntax(syntax);
		validator.setFieldData(rest);
		Matcher m = validator.toMatcher(true);
		if (!m.lookingAt() || m.end() == 0) {
			if (field.getMinUsage(engine) > 0) {
				fieldErrorPresent = true;
				ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, true, SWIFTReportCodes.getTranslationErrorCode("T33"));
				addInfoEntries(entry, field, rest, 1);
				deferredEntries.add(entry);
			}
			return null;
		}
		offset += m.end();
		StringBuilder value = new StringBuilder();
		for (SyntaxMapper c : validator.getSubfieldComponentGroupMapper()) {
			String g = m.group(c.group);
			if (g != null) {
				if (value.length() > 0 && c.component == 1) {
					value.append(SWIFTConstants.CRLF);
				}
				value.append(g);
			}
		}
		if (field.getMaxUsage() > 1 && offset < data.length()) {
			isRepeatingFieldFinished = false;
		}
		return value.toString();
	}
}
