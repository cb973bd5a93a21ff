package com.obbenor.woodstock.translator.util;

import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.report.SWIFTReportCodes;
import com.obbenor.woodstock.translator.report.TranslationReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

/**
 * Keeps the checks between related SWIFT fields of one message. A related field (the tables'
 * "relatedFields.&lt;MT&gt;" list) hands in its syntax and then its data; each component of it that a
 * special function checks, and for which the tables name related fields
 * ("&lt;FUNCTION&gt;.relatedFields.&lt;MT&gt;.[sequence.]&lt;tag&gt;"), becomes an iteration waiting
 * on each of those fields. SWIFTValidator runs the iterations when the related field comes;
 * processValidations reports, at the end of the message, those whose related field never came.
 */
public class SWIFTRelatedFieldManager {

	private final SWIFTComponentValidator componentValidator;
	private final Map<String, String> syntaxes = new HashMap<String, String>();
	private final Map<String, List<SWIFTRelatedFieldIteration>> iterations = new HashMap<String, List<SWIFTRelatedFieldIteration>>();

	public SWIFTRelatedFieldManager(SWIFTComponentValidator componentValidator) {
		this.componentValidator = componentValidator;
	}

	private static String key(String sequence, String fieldTag) {
		return (sequence == null) ? fieldTag : sequence + '.' + fieldTag;
	}

	/** The syntax of a related field, so its data can be cut into components. */
	public void addRelatedFieldSyntax(String sequence, String fieldTag, String syntax) {
		if (syntax != null) {
			syntaxes.put(key(sequence, fieldTag), syntax);
		}
	}

	/** The data of one occurrence of a related field: makes the iterations its components give. */
	public void addRelatedFieldData(String sequence, String fieldTag, String data, int iteration) {
		String syntax = syntaxes.get(key(sequence, fieldTag));
		if (syntax == null || data == null) {
			return;
		}
		SyntaxValidator validator = new SyntaxValidator(componentValidator.getVersionID());
		validator.setFieldSyntax(syntax);
		validator.setFieldData(data);
		Matcher matcher = validator.toMatcher(true);
		if (!matcher.lookingAt()) {
			return;
		}
		short mt = componentValidator.getCurrentMessageType();
		VectorLight groups = validator.getSpecialFunctionGroups();
		for (int i = 0; i < groups.size(); i++) {
			SyntaxMapper group = (SyntaxMapper) groups.elementAt(i);
			HashSet<String> related = componentValidator.getCodeWordValidator().getRelatedFields(mt, null, sequence, fieldTag, group.specialFunction);
			if (related == null) {
				continue;
			}
			for (String relatedTag : related) {
				Properties p = new Properties();
				p.setProperty("FunctionName", group.specialFunction);
				p.setProperty("ComponentData", matcher.group(group.group) == null ? "" : matcher.group(group.group));
				p.setProperty("SubfieldNumber", String.valueOf(group.subfield));
				p.setProperty("ComponentNumber", String.valueOf(group.component));
				p.setProperty("FieldTag", fieldTag);
				p.setProperty("Iteration", String.valueOf(iteration));
				if (sequence != null) {
					p.setProperty("SequenceName", sequence);
				}
				List<SWIFTRelatedFieldIteration> list = iterations.get(key(sequence, relatedTag));
				if (list == null) {
					list = new ArrayList<SWIFTRelatedFieldIteration>();
					iterations.put(key(sequence, relatedTag), list);
				}
				list.add(new SWIFTRelatedFieldIteration(p));
			}
		}
	}

	/** Whether checks wait on this field. */
	public boolean hasValidation(String sequence, String fieldTag) {
		List<SWIFTRelatedFieldIteration> list = iterations.get(key(sequence, fieldTag));
		return list != null && !list.isEmpty();
	}

	/** The checks that wait on this field. */
	public List<SWIFTRelatedFieldIteration> getRelatedFieldIterations(String sequence, String fieldTag) {
		List<SWIFTRelatedFieldIteration> list = iterations.get(key(sequence, fieldTag));
		return (list == null) ? new ArrayList<SWIFTRelatedFieldIteration>() : list;
	}

	/**
	 * At the end of a message: a check whose related field never came is an error (C81) unless
	 * the tables make the field that waits optional ("relatedFields.Optional.&lt;MT&gt;").
	 */
	public void processValidations(TranslationReport report, SWIFTValidator validator, short mt, String extension) {
		for (Map.Entry<String, List<SWIFTRelatedFieldIteration>> e : iterations.entrySet()) {
			for (SWIFTRelatedFieldIteration it : e.getValue()) {
				if (it.isValidated()) {
					continue;
				}
				Properties p = it.getProperties();
				String sequence = p.getProperty("SequenceName");
				String fieldTag = p.getProperty("FieldTag");
				if (validator.getCodeWordValidator().isRelatedFieldOptional(mt, extension, sequence, fieldTag)) {
					continue;
				}
				ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, true, SWIFTReportCodes.getTranslationErrorCode("C81"));
				entry.addInfo(ReportCodes.FieldName, fieldTag);
				entry.addInfo(ReportCodes.BlockSignature, e.getKey());
				report.addEntry(entry);
			}
		}
	}
}
