/*
 * Abstract base for stream handlers that read delimited EDI input. It holds the shared reading
 * state: the end flag, each delimiter in byte, string and char form, and the floating-block
 * bookkeeping. At the end of each iteration it reports a floating block that must occur but never
 * did, then passes the call on to the field processor. The traverser hooks save and restore only
 * the floating block object, so a cached read can be rolled back to it.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.EDIFileFormat;

import java.io.IOException;

public abstract class EDIInputBlockHandler extends StreamBlockHandler
{
	/**
	 * Returned as is by isEnd; nothing in this class sets it, so it stays false unless a subclass
	 * changes it.
	 */
	protected boolean bEnd = false;
	public static final int BUFSIZE = 0x2000;

	protected EDIFileFormat fileFormat = null;

	protected int ch = 0;
	protected boolean byteHeld = false;
	protected boolean isStreamData = false;
	protected boolean isSegmentDelimiterUsed = false;
	protected boolean isTagDelimiterUsed = false;
	protected boolean isElementDelimiterUsed = false;
	protected boolean isSubElementDelimiterUsed = false;
	protected boolean isRepeatingElementDelimiterUsed = false;
	protected boolean isReleaseCharacterUsed = false;

	protected boolean retainEnvelope = false;
	protected boolean envelopeBlockRead = false;
  /**
   * Each delimiter is kept in several forms; EDIOutputBlockHandler reads segmentDelimiterByte[0]
   * and segmentDelimiter directly when output is told to reuse the input delimiters.
   */
  protected byte[] elementDelimiterByte = null;
  protected String elementDelimiterString = null;
  protected char elementDelimiter = 0x00;
  protected byte[] repeatingElementDelimiterByte = null;
  protected String repeatingElementDelimiterString = null;
  protected char repeatingElementDelimiter = 0x00;
  protected byte[] subElementDelimiterByte = null;
  protected String subElementDelimiterString = null;
  protected char subElementDelimiter = 0x00;
  protected char decimalSeparator = 0x00;
  protected byte[] tagDelimiterByte = null;
  protected String tagDelimiterString = null;
  protected char tagDelimiter = 0x00;
  protected char releaseCharacter = 0x00;
  protected char segmentDelimiter = 0x00;
  protected byte[] segmentDelimiterByte = null;
	protected String segmentDelimiterString = null;
	protected int segmentDelimiterInt = 0;
  protected char crlf1 = 0x00;
  protected char crlf2 = 0x00;

	// for floating blocks
	protected BlockDataObject floatingBlockDataObject =null;
	/**
	 * Snapshot used by saveTraverser and restoreTraverser; only the block object is saved, not
	 * floatingIndex, floatingDepth or floatingCount.
	 */
	protected BlockDataObject savedfloatingBlockDataObject =null;
	protected Index floatingIndex = null;
	protected int floatingDepth = 0;
	/**
	 * Occurrences of the floating block; finishIteration treats zero as missing when the block's
	 * minimum usage is above zero.
	 */
	protected int floatingCount =0;

	@Override
	public abstract boolean initialize (int blockProcessorIteration);

	@Override
	public void finishIteration ()
	{
		// report a required floating block that never occurred
		if (floatingBlockDataObject !=null && floatingBlockDataObject.getMinUsage() > 0 && floatingCount == 0)
    {
        ReportEntry reportEntry = new ReportEntry (
            ReportSeverity.ERROR, false,
            ReportCodes.MandatoryBlockMissing);
        reportEntry.addInfo (ReportCodes.BlockName, floatingBlockDataObject.getName());
        reportEntry.addInfo (ReportCodes.BlockSignature, floatingBlockDataObject.getBlockSignature().getIdTag());
        // One past the current block count, the position the missing block would have had: after 4
        // blocks the report says 5.
        reportEntry.addInfo (ReportCodes.BlockCount,new Integer(translationEngine.getActiveBlockSequencer().getBlockProcessor().getBlockCount()+1));
        reportEntry.addInfo (ReportCodes.IterationCount,new Integer(translationEngine.getActiveBlockSequencer().getBlockProcessor().getIteration()));

        translationEngine.getReport().addEntry (reportEntry);
		}
		// The missing-block report is added before the field processor finishes its own iteration.
		super.finishIteration();

	}

  @Override
	public void finishTranslation ()
  {
		super.finishTranslation();
	}

  @Override
	public boolean isEnd ()
  {
		return bEnd;
	}

  @Override
	public abstract Object doBlockIO (Object previousBlock, boolean readNextBlock);

  @Override
  public Object handleBlock(BlockDataObject blockDataObject, Object dataBlock)
  {
  	return super.handleBlock(blockDataObject, dataBlock);
  }

  @Override
	public abstract void streamMark (int nBytes) throws IOException;

  @Override
	public abstract void streamReset () throws IOException;

  @Override
	public abstract boolean streamMarkSupported ();

	//for caching
	@Override
	protected void saveTraverser ()
	{
		savedfloatingBlockDataObject = floatingBlockDataObject;
	}


	// to start with this will manage the floating block
	@Override
	protected void restoreTraverser ()
	{
		floatingBlockDataObject =savedfloatingBlockDataObject ;
	}

    //to start with this will manage the floating block
	@Override
	protected void clearSavedTraverser ()
	{
		savedfloatingBlockDataObject = null;
	}

	protected boolean isNewLine (int ch)
	{
		// Line feed, carriage return and the 0x15 code all count as line breaks, so each half of a
		// CR LF pair is matched on its own.
		return (ch == 0x0A || ch == 0x0D || ch == 0x15);
	}

}
