/*
 * Feeds blocks from a StreamBlockHandler one at a time and matches them against block definitions.
 * dataBlock holds the current block and isBufferUsed tells whether it has been consumed; while it
 * is true, the next matchBlock, readBlock or skipWhitespace fetches a new block through doBlockIO.
 * recordCount counts consumed blocks. At initialize and finishIteration it is compared with
 * savedRecordCount to learn whether the iteration consumed anything; if it did not, the current
 * block is reported as unknown and dropped. unreadBlock turns the last consumed block back into
 * the current one.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.util.LogService;

import java.util.Properties;

public class InputStreamBlockProcessor extends BlockProcessor
{

    /**
     * Source of every block. Block IO, iteration hooks and traverser save and restore are all
     * delegated to it.
     */
    StreamBlockHandler blockHandler;


    /**
     * Value of recordCount at the last check.
     */
    int savedRecordCount;


    /**
     * True when recordCount moved between the last two checks.
     */
    boolean isMatchFoundOnIteration;


    /**
     * Set by unreadBlock and cleared at the start of matchBlock.
     */
    boolean unreadLastBlock;


    public InputStreamBlockProcessor(StreamBlockHandler streamBlockHandler)
    {
        blockHandler = streamBlockHandler;
    }


    /**
     * The handler receives the same engine, so both report into one place.
     */
    public void setTranslationEngine(TranslationEngineImpl translationEngine)
    {
        this.translationEngine = translationEngine;
        blockHandler.setTranslationEngine(translationEngine);
    }


    public BlockHandler getBlockHandler()
    {
        return blockHandler;
    }


    /**
     * Example: with savedRecordCount 5 and recordCount 7 a match is noted and the saved value
     * becomes 7. On iteration 1, if the handler initialises, the current block is discarded and
     * skipWhitespace preloads the first non-null block.
     */
    public boolean initialize(int iteration)
    {
        super.initialize(iteration);
        if (recordCount == savedRecordCount)
            isMatchFoundOnIteration = false;
        else
        {
            savedRecordCount = recordCount;
            isMatchFoundOnIteration = true;
        }
        boolean rc = blockHandler.initialize(iteration);
        if (rc && iteration == 1)
        {
            isBufferUsed = true;
            dataBlock = null;
            skipWhitespace();
        }
        return rc;
    }


    /**
     * With keepUnmatchedBlock true the current block survives even when nothing was consumed;
     * either way a next block is preloaded.
     */
    public void finishIteration(boolean keepUnmatchedBlock)
    {
        blockHandler.finishIteration();
        if (recordCount == savedRecordCount)
            isMatchFoundOnIteration = false;
        else
        {
            savedRecordCount = recordCount;
            isMatchFoundOnIteration = true;
        }
        if (!keepUnmatchedBlock)
            checkForUnhandledBlock();
        skipWhitespace();
    }


    public void finishTranslation()
    {
        blockHandler.finishTranslation();
    }


    public boolean isEnd()
    {
        return blockHandler.isEnd();
    }


    /**
     * Null results from doBlockIO are skipped until a block arrives or the handler reports its
     * end. Reaching the end with no block leaves isBufferUsed true.
     */
    public void skipWhitespace()
    {
        if (dataBlock == null || isBufferUsed)
        {

            dataBlock = blockHandler.doBlockIO(null, false);
            while (dataBlock == null && !blockHandler.isEnd())
            {

                dataBlock = blockHandler.doBlockIO(null, false);
            }
            if (dataBlock != null)
            {
                if ((LogService.trace) && (dataBlock != null))
                    LogService.trace("BLOCKREAD: " + dataBlock.toString());
                isBufferUsed = false;
            }
            else
                isBufferUsed = true;
        }
    }


    private void checkForUnhandledBlock()
    {
        if (!isMatchFoundOnIteration)
            dropCurrentBlock();
    }


    Object getUnhandledBlock()
    {
        if (dataBlock != null && !isBufferUsed)
            return dataBlock;
        return null;
    }


    /**
     * The severity is ERROR only when BlockDataMissingIsError is exactly "YES", while the
     * line-number flag accepts YES or TRUE in any case. The block count is reported as recordCount
     * + 1. The dropped block is then counted and marked consumed.
     */
    protected void dropCurrentBlock()
    {
        if (dataBlock != null && !isBufferUsed)
        {
            byte severity = ReportSeverity.WARNING;
            Properties engineProps = translationEngine.getProperties();
            if (engineProps.getProperty("BlockDataMissingIsError", "NO").equals("YES"))
                severity = ReportSeverity.ERROR;
            ReportEntry entry = new ReportEntry(severity, false, ReportCodes.BlockDataUnknown);
            entry.addInfo(ReportCodes.BlockCount, new Integer(recordCount + 1));
            entry.addInfo(ReportCodes.IterationCount, new Integer(getIteration()));
            entry.addInfo(ReportCodes.BlockData, dataBlock.toString());
            String flag = engineProps.getProperty("report.output_line_numbers", "NO");
            boolean recordLineNumbers = ("YES".equalsIgnoreCase(flag)) || ("TRUE".equalsIgnoreCase(flag));
            if (recordLineNumbers)
            {
                String lineNum = blockHandler.getCurrentBlockStartLine();
                if (lineNum != null)
                    entry.addInfo(ReportCodes.LineNumber, lineNum);
            }
            translationEngine.getReport().addEntry(entry);
            lastUnmatchedDataBlock = dataBlock.toString();
            recordCount++;
            isBufferUsed = true;
        }
    }


    /**
     * END is returned only when no block is available and the handler is at its end; a null block
     * otherwise gives NONE and forces a fresh read next time. forceMatchCondition is reset to AUTO
     * before handleBlock, so a value set during handleBlock overrides the result; it is reset
     * again before returning.
     */
    public MatchCondition matchBlock(BlockDataObject blockDataObject)
    {
        MatchCondition ret = MatchCondition.NONE;
        forceMatchCondition = MatchCondition.AUTO;
        if (unreadLastBlock)
            unreadLastBlock = false;
        if (isBufferUsed)
        {

            dataBlock = blockHandler.doBlockIO(null, false);
            isBufferUsed = false;
            if ((LogService.trace) && (dataBlock != null))
                LogService.trace("BLOCKREAD: " + dataBlock.toString());
        }
        if (dataBlock == null)
        {
            if (blockHandler.isEnd())
                return MatchCondition.END;

            isBufferUsed = true;
            return MatchCondition.NONE;
        }
        if ((blockHandler.handleBlock(blockDataObject, dataBlock)) != null)
        {
            if (forceMatchCondition.equals(MatchCondition.AUTO))
                ret = MatchCondition.STANDARD;
            else
                ret = forceMatchCondition;

        }
        else
        {
            if (forceMatchCondition.equals(MatchCondition.AUTO))
                ret = MatchCondition.NONE;
            else
                ret = forceMatchCondition;
        }
        // Because the flag was cleared at entry, it can only be true here if unreadBlock ran
        // during handleBlock; the block then stays current and is not counted.
        if (unreadLastBlock)
            unreadLastBlock = false;

        else if (!ret.equals(MatchCondition.NONE) && !ret.equals(MatchCondition.SKIP)
                && !ret.equals(MatchCondition.MATCH_SKIP))
        {

            if (!ret.equals(MatchCondition.STAY))
            {
                recordCount++;
                if (translationEngine.getStorageSystem().isMaintainFieldLocationsForHIPAA())
                {
                    // The key joins the definition name and its hash code; the stored count is
                    // recordCount + 1.
                    String key = blockDataObject.getName() + ":" + blockDataObject.hashCode();
                    translationEngine.getStorageSystem().addSegmentCountByName(key, recordCount + 1);
                }
            }
            isBufferUsed = true;
        }

        // This runs after the match for any definition named "ST", whatever the result was.
        if (translationEngine.getStorageSystem().isMaintainFieldLocationsForHIPAA()
                && "ST".equals(blockDataObject.getName()))
        {
            translationEngine.getStorageSystem().resetSegmentCountByName();
        }
        forceMatchCondition = MatchCondition.AUTO;
        return ret;
    }


    /**
     * Returns the current block if it is unconsumed, otherwise reads a new one. Only a non-null
     * block is counted, and the buffer is always marked used, so a null read is retried on the
     * next call.
     */
    public Object readBlock(boolean extendedRule)
    {
        if (isBufferUsed)
        {

            dataBlock = blockHandler.doBlockIO(null, extendedRule);
            if ((LogService.trace) && (dataBlock != null))
                LogService.trace("BLOCKREAD: " + dataBlock.toString());
        }

        if (dataBlock != null)
        {
            recordCount++;
        }

        isBufferUsed = true;
        return dataBlock;
    }


    /**
     * Only acts when the current block is consumed, so a second call in a row changes nothing.
     */
    public void unreadBlock()
    {
        if (isBufferUsed)
        {
            isBufferUsed = false;
            recordCount--;
            unreadLastBlock = true;
        }
        if (LogService.trace)
            LogService.trace("UNREADBLOCK");
    }


    protected void saveTraverser()
    {
        blockHandler.saveTraverser();
    }


    protected void restoreTraverser()
    {
        blockHandler.restoreTraverser();
    }


    protected void clearSavedTraverser()
    {
        blockHandler.clearSavedTraverser();
    }


    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer
                .append("****************** BEGIN INPUT STREAM BLOCK PROCESSOR INFO ****************************************\n");
        buffer.append("Current Data Block: " + String.valueOf(dataBlock) + "\n");
        buffer.append("Current Block Used: ");
        if (isBufferUsed)
            buffer.append("yes\n");
        else
            buffer.append("no\n");
        buffer.append("Record Count: " + recordCount + "\n");
        buffer
                .append("\n****************** END INPUT STREAM BLOCK PROCESSOR INFO ****************************************\n");
        return new String(buffer);

    }

}
