package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTBlockDataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTFileFormat;
import com.obbenor.woodstock.translator.util.SWIFTConstants;
import com.obbenor.woodstock.translator.util.SWIFTValidator;
import com.obbenor.woodstock.translator.util.StringBufferLight;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a SWIFT FIN message unit by unit: a header block ("{1:...}", "{2:...}", "{3:{108:...}}",
 * "{5:...}", nested braces kept), the start of the text block ("{4:"), each field of the text
 * block (":tag:data", lines up to the next line that starts a field or ends the block) and the end
 * of the text block ("-}"). A unit is the block of the map whose start delimiter and tag it starts
 * with (a "$$$" block takes any field tag); the data between tag and end delimiter goes to the
 * field processor and, in validation mode, through SWIFTValidator. The line of each matched
 * record is kept for the report.
 */
public class SWIFTInputBlockHandler extends StreamBlockHandler {

	private static final Pattern FIELD_TAG = Pattern.compile(":([0-9]{2}[A-Z]?):");

	/** The message type of the input file format (for validation). */
	protected short messageType = 0;

	private String text;
	private int pos;
	private boolean inTextBlock;
	private boolean end;
	private int lineNumber;
	private int unitLine;
	private SWIFTValidator swiftValidator;
	private final Map<String, String> recordLocationToLineNumberMap = new HashMap<String, String>();

	@Override
	public boolean initialize(int iteration) {
		if (iteration == 1) {
			fieldProcessor = translationEngine.getInputFieldProcessor();
			if (!(translationEngine.getTranslationObject().getDataModel().getInputFileFormat() instanceof SWIFTFileFormat)) {
				return false;
			}
			swiftValidator = new SWIFTValidator(translationEngine.getTranslationObject().getTemplateHeader().getInputVersionId());
			swiftValidator.setTranslationEngine(translationEngine);
			messageType = swiftValidator.getInputMessageType();
			recordLocationToLineNumberMap.clear();
		}
		if (iteration == 1 || text == null) {
			String encoding = translationEngine.getStorageSystem() == null ? null
					: translationEngine.getStorageSystem().getEncoding();
			try {
				InputStream in = (InputStream) translationEngine.getInput();
				Reader r = encoding == null ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				int n;
				while ((n = r.read(buf)) > 0) {
					sb.append(buf, 0, n);
				}
				text = sb.toString();
			} catch (IOException e) {
				throw new TranslationException(e);
			}
			pos = 0;
			lineNumber = 1;
			inTextBlock = false;
			end = false;
		}
		return true;
	}

	@Override
	public boolean isEnd() {
		return end;
	}

	/**
	 * The next unit of the message (a String), null at the end.
	 */
	@Override
	public Object doBlockIO(Object previousBlock, boolean readNextBlock) {
		while (pos < text.length() && (text.charAt(pos) == '\r' || text.charAt(pos) == '\n')) {
			if (text.charAt(pos) == '\n') lineNumber++;
			pos++;
		}
		if (pos >= text.length()) {
			end = true;
			return null;
		}
		unitLine = lineNumber;
		int start = pos;
		String unit;
		if (!inTextBlock && text.startsWith("{4:", pos)) {
			inTextBlock = true;
			pos += 3;
			unit = "{4:";
		} else if (!inTextBlock && text.charAt(pos) == '{') {
			int depth = 0;
			int i = pos;
			for (; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '{') depth++;
				else if (c == '}' && --depth == 0) break;
			}
			pos = Math.min(i + 1, text.length());
			unit = text.substring(start, pos);
		} else if (inTextBlock && text.startsWith("-}", pos)) {
			inTextBlock = false;
			pos += 2;
			unit = "-}";
		} else {
			// a field (or any other line): up to the line that starts the next field or ends the block
			int i = pos;
			while (true) {
				int crlf = text.indexOf(SWIFTConstants.CRLF, i);
				if (crlf < 0) {
					i = text.length();
					break;
				}
				int next = crlf + 2;
				if (next >= text.length() || text.charAt(next) == ':' || text.startsWith("-}", next) || !inTextBlock) {
					i = crlf;
					break;
				}
				i = next;
			}
			unit = text.substring(start, i);
			pos = i;
		}
		for (int i = start; i < pos; i++) {
			if (text.charAt(i) == '\n') lineNumber++;
		}
		return unit;
	}

	/**
	 * The unit is the block's when it starts with the block's start delimiter and tag; the data
	 * between them and the end delimiter is the block's.
	 */
	@Override
	public Object handleBlock(BlockDataObject blockDataObject, Object dataBlock) {
		if (!(dataBlock instanceof String)) {
			return null;
		}
		String unit = (String) dataBlock;
		SWIFTBlockDataObject block = (SWIFTBlockDataObject) blockDataObject;
		String startDelim = block.getStartDelimiter() == null ? "" : block.getStartDelimiter();
		String tag = block.getBlockSignature().getIdTag();
		String prefix;
		if ("$$$".equals(tag)) {
			Matcher m = FIELD_TAG.matcher(unit);
			if (!m.lookingAt()) {
				return null;
			}
			prefix = m.group();
			translationEngine.getStorageSystem().addTagToWildcardMatchList(m.group(1));
		} else {
			prefix = startDelim + tag;
			if (tag.length() > 0 && !tag.endsWith(":")) {
				prefix += ':';
			}
			if (!unit.startsWith(prefix)) {
				return null;
			}
		}
		String content = unit.substring(prefix.length());
		String endDelim = block.getEndDelimiter();
		if (endDelim != null && endDelim.length() > 0 && content.endsWith(endDelim)) {
			content = content.substring(0, content.length() - endDelim.length());
		}
		if (fieldProcessor.getFieldHandler().validationMode) {
			swiftValidator.isDataValid(block, content, true);
		}
		Object matched = super.handleBlock(blockDataObject, new StringBufferLight(content));
		if (matched != null) {
			recordLocationToLineNumberMap.put("RECORD:" + block.getName() + "--I["
					+ translationEngine.getActiveBlockSequencer().getCurrentLocationIndices().toString() + "]",
					String.valueOf(unitLine));
		}
		return matched;
	}

	/** The input line of a record ("RECORD:&lt;block&gt;--I[&lt;indices&gt;]"), null when unknown. */
	public String getLineNumberForRecordLocation(String recordLocation) {
		return recordLocationToLineNumberMap.get(recordLocation);
	}

	@Override
	public void finishTranslation() {
		if (text == null) return;
		super.finishTranslation();
		if (end || translationEngine.getReleaseInput()) {
			text = null;
		}
	}

	@Override
	protected String getCurrentBlockStartLine() {
		return Integer.toString(unitLine);
	}
}
