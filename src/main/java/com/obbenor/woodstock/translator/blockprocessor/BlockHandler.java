package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.fieldprocessor.FieldProcessor;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;

import java.io.IOException;

/**
 * Base for handlers that read or write one block at a time. Both setters must run before
 * handleBlock, finishIteration or finishTranslation, which use the two fields without null checks.
 */
public abstract class BlockHandler // abstract class
{

	protected FieldProcessor fieldProcessor;
	protected TranslationEngineImpl translationEngine;

	public BlockHandler()
	{

	}

	public void setTranslationEngine(TranslationEngineImpl transEngine)
	{
		translationEngine = transEngine;
	}

	public void setFieldProcessor(FieldProcessor fieldProcessor)
	{
		this.fieldProcessor = fieldProcessor;
	}

	public abstract boolean initialize(int blockProcessorIteration);

	public void finishIteration()
	{
		fieldProcessor.finishIteration();
	}

	public void finishTranslation()
	{
		fieldProcessor.finishTranslation();
	}

	public abstract boolean isEnd();

	/**
	 * Returns the data block after its fields are processed, or the unchanged data block for an
	 * allowed empty match. Returns null when nothing matched, after clearing temporary store data.
	 */
	protected Object handleBlock(BlockDataObject blockDataObject,Object dataBlock)
	{
		fieldProcessor.loadFields(blockDataObject);
		if (fieldProcessor.extractFieldValues(dataBlock))
		{
			if (fieldProcessor.checkKeyFields())
			{
				// Deferred extraction errors are reported only once the key fields confirm the
				// match, so a non-matching candidate reports nothing.
				fieldProcessor.reportDeferredExtractionErrors();
				translationEngine.getActiveBlockSequencer().runOnBeginExtendedRules();
				dataBlock = fieldProcessor.processFieldValues(dataBlock);
				return dataBlock;
			}
		} else
		{

			// On input, an empty match still runs the field handler's rules and counts as a match.
			// The required-field check runs only in validation mode and only for blocks with
			// children.
			if (translationEngine.isProcessingInput() && allowEmptyBlockMatches)
			{
				if (fieldProcessor.getFieldHandler().validationMode && blockDataObject.getChildCount() > 0)
				{
					fieldProcessor.getFieldHandler().checkRequiredFields();
				}
				// this will actually be executing two rules
				// those on-begin-extended rules that have been associated with this
				// group, followed by those active for this block
				// as done at the very end of processFieldValues() in FieldProcessor
				// in the case of normal processing of a matching block

				if (executeGroupRulesIfEmptyBlockMatches)
					translationEngine.getActiveBlockSequencer().runOnBeginExtendedRules();
				fieldProcessor.getFieldHandler().executeRules();
				return dataBlock;
			} else if (!translationEngine.isProcessingInput()
					&& allowEmptyBlockMatches && executeGroupRulesIfEmptyBlockMatches)
			{
				// run the on-begin-extended rules associated with this group
				translationEngine.getActiveBlockSequencer().runOnBeginExtendedRules();
				return dataBlock;
			}
		}

		// Reached both when the key fields do not match and when an empty match is not allowed for
		// this direction.
		translationEngine.getStorageSystem().clearTemporaryStoreData();
		return null;
	}
	public FieldProcessor getFieldProcessor()
	{
		return this.fieldProcessor;
	}

	public TranslationEngineImpl getTranslationEngine()
	{
		return this.translationEngine;
	}


	public void streamMark(int nBytes) throws IOException
	{
		// does nothing unless overridden
	}

	public void streamReset() throws IOException
	{
		// does nothing unless overridden
	}

	public boolean streamMarkSupported()
	{
		return false;
	}
	// caching hooks; subclasses use them to manage the floating block
		protected void saveTraverser ()
		{

		}
		protected void restoreTraverser ()
		{

		}
		protected void clearSavedTraverser ()
		{

		}

	public void setAllowEmptyInputBlockMatches(boolean val)
	{
		allowEmptyBlockMatches = val;
	}

	/**
	 * By default empty matches are allowed but group rules are not run for them. Output then falls
	 * through to null.
	 */
	protected boolean allowEmptyBlockMatches = true;
	protected boolean executeGroupRulesIfEmptyBlockMatches = false;

	protected String getCurrentBlockStartLine()
	{
		return null;
	}
}
