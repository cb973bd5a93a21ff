package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.SWIFTReportCodeConversion;
import com.obbenor.woodstock.translator.report.SWIFTReportCodes;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.GroupDataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTBlockDataObject;
import com.obbenor.woodstock.translator.translationobject.SWIFTFileFormat;
import com.obbenor.woodstock.translator.util.SWIFTCodeWordValidator;

import java.util.Properties;

/**
 * Block sequence for SWIFT messages, adding SWIFT specific error codes to the translation report.
 */
public class SWIFTBlockSequence extends BlockSequence {
	/**
	 * Constant that represents SWIFT repeating group indicator in a field tag, such as 35_AB
	 */
	private static final char REPEATING_GROUP_INDICATOR = '_';

	/* (non-Javadoc)
	 * @see com.obbenor.woodstock.translator.blockprocessor.BlockSequence#initialize(TranslationEngineImpl, boolean, int, int)
	 */
	@Override
	public void initialize(TranslationEngineImpl engine, boolean validationMode, int maxNestLevel, int iteration) {
		super.initialize(engine, validationMode, maxNestLevel, iteration);

		boolean overrideFlag = false;
		// Message type 9999 never saves traverser state. The input sequencer saves it and uses
		// cached errors, and every other sequence does not.
		if (isSWIFTEnvelopingMap()) {
			overrideFlag = false;
			super.setSaveTraverserStateOnMissingBlock(overrideFlag);
		}
		else if (engine.getInputBlockSequencer() == this) {
			overrideFlag = true;
			super.setSaveTraverserStateOnMissingBlock(overrideFlag);

			super.setUseCachedErrors(true);
		}
		else {
			overrideFlag = false;
			super.setSaveTraverserStateOnMissingBlock(overrideFlag);
		}

		Properties props = engine.getProperties();
		// Set after super.initialize, so only reads made from here on see YES; any configured
		// value is overwritten.
		props.setProperty("BlockDataMissingIsError", "YES");
		engine.setProperties(props);
	}

	/* (non-Javadoc)
	 * @see com.obbenor.woodstock.translator.blockprocessor.BlockSequence#stopGroupProcessing(
	 * 							com.obbenor.woodstock.translator.translationobject.GroupDataObject,
	 * 							com.obbenor.woodstock.translator.translationobject.BlockDataObject,
	 * 							com.obbenor.woodstock.translator.blockprocessor.GroupState)
	 */
	@Override
	protected boolean stopGroupProcessing(GroupDataObject grp, BlockDataObject bdo, GroupState curState) {
		boolean isLoopRepeat = false;
		// On output, a pending loop repeat block keeps group processing going.
		if (!blockProcessor.getBlockHandler().translationEngine.isProcessingInput()) {
			OutputStreamBlockHandler handler = (OutputStreamBlockHandler) blockProcessor.getBlockHandler();
			if (handler.loopRepeatBlock != null) isLoopRepeat = true;
		}

		boolean isStop = false;
		// Stops only for an unmatched mandatory block that is not a choice, or is choice type 3,
		// in a group not directly under the file format. The group must also be optional or have
		// met its minimum, e.g. with min usage 2, iteration 1 continues and iteration 2 stops.
		if (curState.matchFound == false &&
			isLoopRepeat == false &&
			bdo.getMinUsage() > 0 &&
			(bdo.isChoice() == false || bdo.getChoiceType() == DataObject.OPTIONAL_CHOICE) &&
			(grp.getParent() instanceof SWIFTFileFormat) == false &&
			(grp.getMinUsage(engine) == 0 || blockProcessor.getIteration() >= grp.getMinUsage(engine))) {
			isStop = true;
		}

		return isStop;
	}

	/* (non-Javadoc)
	 * @see com.obbenor.woodstock.translator.blockprocessor.BlockSequence#processUnmatchedCurrentBlock()
	 */
	@Override
	protected boolean processUnmatchedCurrentBlock() {
		boolean isDropped = super.processUnmatchedCurrentBlock();
		if (isDropped) {
			ReportEntry entry = engine.getReport().getLastEntry(); // dropped field data is always found at the lastEntry
			if (entry != null && 
				entry.getCode() != ReportCodes.StopReportingMaxEntriesReached) {
				// 900 means no specific SWIFT code; the entry is only extended when it changes.
				short swiftCode = 900;
				if (blockProcessor.lastUnmatchedDataBlock != null) {
					// The cast assumes the unmatched block holds a String; any other type throws
					// ClassCastException here.
					String data = blockProcessor.lastUnmatchedDataBlock;
					// substring(1, 4) takes the three characters after the leading delimiter, so
					// ":16R:..." yields "16R"; the length check keeps substring from throwing on
					// short data.
					if (data != null && data.length() >= 5) { // arbitrary minimum size, example :EXT999:
						String fieldTag = data.substring(1, 4);
						swiftCode = getDroppedBlockSpecificError(fieldTag, getCodeWordValidator());
					}
				}

				if (swiftCode != 900) {
					addSWIFTInfoEntry(entry, swiftCode);
				}
			}
		}

		return isDropped;
	}

	/* (non-Javadoc)
	 * @see com.obbenor.woodstock.translator.blockprocessor.BlockSequence#searchUp()
	 */
	@Override
	public GroupState searchUp() {
		// When searching up, reset loop repeat info if at the top of the loop repeat sequence
		// loopRepeatBlockSequenceName would contain the name of the sequence for the very first repeat
		if (!blockProcessor.getBlockHandler().translationEngine.isProcessingInput()) {
			SWIFTOutputBlockHandler handler = (SWIFTOutputBlockHandler) blockProcessor.getBlockHandler();
			GroupState curState = traverser.getCurrentState();
			GroupDataObject curGroup = curState.getCurrentGroup();
			if (handler.loopRepeatBlock != null) {
				boolean resetLoopRepeatBlock = true;
				// The loop repeat block is kept only if the current group or one of its ancestors
				// carries the recorded sequence name. With no name recorded it is always reset.
				if (handler.loopRepeatBlockSequenceName != null) {
					// attempt to verify if we are processing the very first document in loop repeat
					DataObject parent = curGroup;
					boolean isDone = false;
					while (isDone == false) {
						if (parent != null) {
							if (handler.loopRepeatBlockSequenceName.equals(parent.getName()) == true) {
								resetLoopRepeatBlock = false;  // found the start of the loop repeat
								isDone = true;
							}
							else parent = parent.getParent();
						}
						else {
							isDone = true; // cannot go up any further so just exit
						}
					}
				}

				if (resetLoopRepeatBlock) {
					handler.resetLoopRepeatBlock();
				}
			}

			// Cleared on every output search up, whether or not a loop repeat is active, before
			// super.searchUp runs.
			handler.resetCurrentWildcardFieldTagLoopRepeat() ;
		}

		return super.searchUp();
	}

	/* (non-Javadoc)
	 * @see com.obbenor.woodstock.translator.blockprocessor.BlockSequence#reportMissingChild(
	 * 				com.obbenor.woodstock.translator.translationobject.DataObject, com.obbenor.woodstock.translator.storage.Index, boolean)
	 */
	@Override
	public ReportEntry reportMissingChild(DataObject ob, Index locationIndex, boolean incrementRecordCount) {
		ReportEntry entry = super.reportMissingChild(ob, locationIndex, incrementRecordCount);

		// Determine if a specific SWIFT error code needs to be added to latest report entry
		SWIFTCodeWordValidator codeWordValidator = getCodeWordValidator();
		if (entry != null && entry.getCode() != ReportCodes.StopReportingMaxEntriesReached) {
			short swiftCode = 900;
			if (ob instanceof BlockDataObject) {
				// Rule 32 is checked first, so C32 takes precedence over a key field failure.
				if (isFieldTagRule32((BlockDataObject) ob, codeWordValidator)) {
					swiftCode = SWIFTReportCodes.getTranslationErrorCode("C32");
				}
				else if (isKeyFieldMatchFailure((SWIFTBlockDataObject) ob)) {
					String fieldTag = ((BlockDataObject) ob).getBlockSignature().getIdTag();
					if (fieldTag != null) {
						// 16R/16S map to T92 and generic tags to T89; other tags keep 900 and add
						// nothing.
						if (fieldTag.equals("16R") || fieldTag.equals("16S")) {
							swiftCode = SWIFTReportCodes.getTranslationErrorCode("T92");
						}
						else if (codeWordValidator.isGenericFieldTag(fieldTag)) {
							swiftCode = SWIFTReportCodes.getTranslationErrorCode("T89");
						}
					}
				}
			}
			else if (ob instanceof GroupDataObject) {  // T11 is only used for mandatory repeating sequences
				// Requires both mandatory and repeating, so min 1 and max 1 gets no T11.
				if (((GroupDataObject) ob).getMinUsage(engine) >= 1 &&
					((GroupDataObject) ob).getMaxUsage(engine) > 1) {
					swiftCode = SWIFTReportCodes.getTranslationErrorCode("T11");
				}
			}

			if (swiftCode != 900) {
				addSWIFTInfoEntry(entry, swiftCode);
			}
		}

		return entry;
	}

	/**
	 * Returns SWIFTCodeWordValidator that represents correct SWIFT version.
	 * 
	 * @return SWIFTCodeWordValidator.
	 */
	private SWIFTCodeWordValidator getCodeWordValidator() {
		// A new validator is built on every call from the current input or output version, so it
		// follows the side being processed.
		return new SWIFTCodeWordValidator(getSWIFTVersion());
	}

	/**
	 * Returns message type for current map, or 0 if not a SWIFT map.
	 * 
	 * @return Returns message type for current map, or 0 if not a SWIFT map.
	 */
	private short getMessageType() {
		BlockHandler handler = blockProcessor.getBlockHandler();
		short mt = 0;
		if (handler instanceof SWIFTInputBlockHandler) {
			mt = ((SWIFTInputBlockHandler) handler).messageType;
		}
		else if (handler instanceof SWIFTOutputBlockHandler) {
			mt = ((SWIFTOutputBlockHandler) handler).messageType;
		}
		return mt;
	}

	/**
	 * Returns SWIFT version of the input or output side of the current map.
	 * 
	 * @return Returns SWIFT version of the input or output side of the current map.
	 */
	private String getSWIFTVersion() {
		String versionID;
		if (blockProcessor.getBlockHandler().translationEngine.isProcessingInput()) {
			versionID = engine.getTranslationObject().getTemplateHeader().getInputVersionId();
		}
		else {
			versionID = engine.getTranslationObject().getTemplateHeader().getOutputVersionId();
		}

		return versionID;
	}

	/** 
	 * Returns true if current map is SWIFT 9999 enveloping map.
	 * 
	 * @return Returns true if current map is SWIFT 9999 enveloping map.
	 */
	private boolean isSWIFTEnvelopingMap() {
		return getMessageType() == 9999;
	}

	/**
	 * Returns true if block field tag is applicable to Rule 32,
	 * either through the message type and its sequence or as an exception known to the validator.
	 * 
	 * @param bdo BlockDataObject to be validated.
	 * @param codeWordValidator SWIFTCodeWordValidator.
	 * @return true if block field tag is applicable to Rule 32.
	 */
	private boolean isFieldTagRule32(BlockDataObject bdo, SWIFTCodeWordValidator codeWordValidator) {
		boolean isRule32 = false;
		BlockHandler handler = blockProcessor.getBlockHandler();
		short mt = 0;
		// These casts assume SWIFT handlers and throw otherwise, unlike getMessageType, which
		// returns 0.
		if (engine.isProcessingInput()) {
			mt = ((SWIFTInputBlockHandler) handler).messageType;
		}
		else {
			mt = ((SWIFTOutputBlockHandler) handler).messageType;
		}

		if (codeWordValidator.isRule32MessageType(mt) && isCurrentSequenceRule32(bdo.getParent())) {
			isRule32 = true;
		}
		
		if (!isRule32) {
			// The exception list is consulted only when the sequence check fails, and it needs a
			// non-null parent.
			isRule32 = codeWordValidator.isRule32FieldTagException(mt, bdo.getParent().getName(), bdo.getBlockSignature().getIdTag());
		}

		return isRule32;
	}

	/**
	 * Returns true if current sequence is Rule 32 restricted.
	 * Walks up from the given group to the nearest named sequence and treats it as
	 * restricted when its minimum usage is 0. Repeating groups are identified by the
	 * SWIFT field tag repeat indicator, such as 35_AB_CD.
	 * 
	 * @param currentGroup DataObject representing current group.
	 * @return Returns true if current sequence is Rule 32 restricted.
	 */
	private boolean isCurrentSequenceRule32(DataObject currentGroup) {
		boolean isRule32 = false; // default to false
		String sequenceName = null;
		// A group with no parent or directly under the file format is never Rule 32.
		if (currentGroup != null &&
			currentGroup.getParent() != null &&
			(currentGroup.getParent() instanceof SWIFTFileFormat) == false) {	
			sequenceName = currentGroup.getName();
			DataObject realCurrentGroup = currentGroup;
			boolean isDone = false;
			boolean isSequenceDefined = false;
			while (isDone == false) {
				// Consider the value to be defined if the sequence does not begin with R, does not contain underscore,
				// does not begin with a digit and is not all digits.
				if (sequenceName != null &&
					sequenceName.startsWith("R") == false &&
					sequenceName.indexOf(REPEATING_GROUP_INDICATOR) == -1 &&
					Character.isDigit(sequenceName.charAt(0)) == false) {
					boolean isDigitsOnly = true;
					for (int index = 0; index < sequenceName.length(); index++) {
						if (Character.isDigit(sequenceName.charAt(index)) == false) {
							isDigitsOnly = false;
							break;
						}
					}

					if (isDigitsOnly == false) {
						isSequenceDefined = true;
						isDone = true;
						break;
					}
				}

				// The climb ends without a defined name once it reaches a group with no parent or
				// one directly under the file format, which leaves isRule32 false.
				if (isDone == false) {
					realCurrentGroup = realCurrentGroup.getParent();
					if (realCurrentGroup == null ||
						realCurrentGroup.getParent() == null ||
						realCurrentGroup.getParent() instanceof SWIFTFileFormat) {
						isDone = true;
					}
					else {
						sequenceName = realCurrentGroup.getName();
					}
				}
			}

			if (isSequenceDefined == false) {
				isRule32 = false; // not defined
			}
			else {
				// now verify the MinOccurs settings
				if (realCurrentGroup != null) {
					// Rule 32 applies only when the nearest defined sequence is optional, meaning
					// its min usage is 0.
					isRule32 = (realCurrentGroup.getMinUsage(engine) == 0);
				}
			}
		}

		return isRule32;
	}

	/**
	 * Returns true if BlockDataObject key field match failure occurs.
	 * 
	 * @param bdo BlockDataObject to be validated.
	 * @return Returns true if BlockDataObject key field match failure occurs.
	 */
	private boolean isKeyFieldMatchFailure(SWIFTBlockDataObject bdo) {
		boolean isFailure = false;
		String fieldTag = bdo.getBlockSignature().getIdTag();
		boolean isISO15022 = fieldTag != null && (fieldTag.equals("16R") || fieldTag.equals("16S")) ? true : false;		
		if (engine.isProcessingInput()) {
			// On input a failure needs key fields, an attempted match and a failed result.
			isFailure = bdo.getKeyFieldCount() > 0 && bdo.isKeyFieldMatchPerformed() && bdo.isKeyFieldMatched() == false;
		}
		else {
			// On output any attempted key field match counts as a failure, except for 16R/16S.
			isFailure = !isISO15022 && bdo.isKeyFieldMatchPerformed();
		}

		return isFailure;
	}

	/**
	 * Returns dropped block error code.
	 * 
	 * @param fieldTag Field tag of dropped block.
	 * @param codeWordValidator SWIFTCodeWordValidator representing correct SWIFT version.
	 * @return Returns dropped block error code.
	 */
	private short getDroppedBlockSpecificError(String fieldTag, SWIFTCodeWordValidator codeWordValidator) {
		short swiftCode = 900;
		GroupState curState = null;
		GroupDataObject curGroup = null;
		DataObject[] children = null;
		BlockDataObject child = null;
		// For a generic tag, T89 is reported when a block child with the same tag is the current
		// child or has any-order flag 1, 2 or 3; the first such child wins.
		if (codeWordValidator.isGenericFieldTag(fieldTag)) {
			curState = traverser.getCurrentState();
			curGroup = curState.getCurrentGroup();
			children = curGroup.getChildren();
			if (children != null) {
				boolean isAnyOrder = false;
				boolean isCurrentChild = false;
				short anyOrderFlag = 0;
				for (int index = 0; index < children.length; index++) {
					if (children[index] instanceof BlockDataObject) {
						child = (BlockDataObject) children[index];
						anyOrderFlag = child.getAnyOrderFlag();
						isCurrentChild = (index == curState.currentChild);
						isAnyOrder = anyOrderFlag == 1 || anyOrderFlag == 3 || anyOrderFlag == 2;
						// A block child without an id tag never matches.
						if (fieldTag.equals(child.getBlockSignature().getIdTag()) && (isAnyOrder || isCurrentChild)) {
							swiftCode = SWIFTReportCodes.getTranslationErrorCode("T89");
							break;
						}
					}
				}
			}
		}
		else {
			// T92 - Duplicate or dropped 16R/16S block
			if (fieldTag.equals("16R") || fieldTag.equals("16S")) {
				curState = traverser.getCurrentState();
				curGroup = curState.getCurrentGroup();
				children = curGroup.getChildren();
				// currentChild is bounds-checked, so T92 is only reported when the dropped tag
				// matches the current child's tag.
				if (children != null &&
					curState.currentChild >= 0 &&
					curState.currentChild < children.length &&
					children[curState.currentChild] instanceof BlockDataObject) {
					child = (BlockDataObject) children[curState.currentChild];
					if (fieldTag.equals(child.getBlockSignature().getIdTag())) {
						swiftCode = SWIFTReportCodes.getTranslationErrorCode("T92");
					}
				}
			}
		}

		return swiftCode;
	}

	/**
	 * Adds the SWIFT MT error code and description to ReportEntry Info.
	 *
	 * @param entry SWIFT error code to be displayed is added to this report entry.
	 * @param swiftCode short representing SWIFT error code.
	 */
	private void addSWIFTInfoEntry(ReportEntry entry, short swiftCode) {
		// Info 10900 carries the mapped code and 10901 the description; each is added only when
		// non-empty, and both are keyed by message type.
		String displayString = SWIFTReportCodeConversion.getMappedSWIFTErrorCode(getMessageType(), swiftCode);
		if (displayString != null && displayString.length() > 0) {
			entry.addInfo((short) 10900, displayString);
		}
		
		String description = SWIFTReportCodeConversion.getSWIFTMTErrorDescription(getMessageType(), swiftCode, getSWIFTVersion());
		if (description != null && description.length() > 0) {
			entry.addInfo((short) 10901, description);
		}
	}
}
