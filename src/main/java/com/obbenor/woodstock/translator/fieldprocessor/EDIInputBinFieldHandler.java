package com.obbenor.woodstock.translator.fieldprocessor;

import com.obbenor.woodstock.translator.engine.ExternalBinaryDataHarness;
import com.obbenor.woodstock.translator.interfaces.ISIExternalBinaryDataHarness;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.EDIBlockDataObject;
import com.obbenor.woodstock.translator.translationobject.EDIBlockSignature;
import com.obbenor.woodstock.translator.translationobject.EDIFieldDataObject;
import com.obbenor.woodstock.translator.translationobject.EncodingInfo;
import com.obbenor.woodstock.translator.translationobject.FieldDataObject;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.TxByteArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public final class EDIInputBinFieldHandler extends EDIInputFieldHandler {
    int binSegmentNumber;

    String binTagName;

    /**
    Reused buffer for building the renamed binary document name.
    */
    StringBuilder newBinDocNameBuff;

    /**
    Default encoding
    */
    private static final String DEF_ENCODING = new OutputStreamWriter(
                    new ByteArrayOutputStream()).getEncoding();
    public EDIInputBinFieldHandler()
    {
        binSegmentNumber = 0;
        binTagName = null;
        newBinDocNameBuff = new StringBuilder();
    }
    
    public boolean initialize(int id)
    {
        super.initialize(id);

        // reset the binary segment numbers
        binSegmentNumber = 0;
        binTagName = null;

        // Prepare for possible character encoding conversions

        // Determine input document encoding. The property is checked first,
        // then the translation object's encoding info.
        String inDocEncoding = engine.getProperties().getProperty("encodings.input.1");
        if (inDocEncoding == null)
        {
            EncodingInfo encodingInfo = engine.getTranslationObject().getEncodingInfo();
            if (encodingInfo != null )
            {
                inDocEncoding = encodingInfo.getInputEncodingAt(1);
            }

            // If we still can't determine which encoding to use,
            // fall back to the platform default encoding.
            if (inDocEncoding == null)
            {
                inDocEncoding = DEF_ENCODING;
            }
        }

        // With SPE_DELIMITER_PROCESSING every set delimiter is encoded,
        // otherwise only the overridden ones are.
        if ("true".equalsIgnoreCase(engine.getProperties().getProperty("SPE_DELIMITER_PROCESSING")))
        {
            try
            {
                Charset cs = Charset.forName(inDocEncoding);
                CharsetEncoder enc = cs.newEncoder();
                CharBuffer unencodedBuff = null;
                ByteBuffer encodedBuff = null;
                
                char[] tempArray = new char[1];
                if (segmentDelimiter != '\u0000')
                {
                	tempArray[0] = segmentDelimiter;
                	segmentDelimiter = encodeDelimiter(tempArray, unencodedBuff, encodedBuff, enc);
                }		
                
                if (tagDelimiter != '\u0000')
                {
                	tempArray[0] = tagDelimiter;
                	tagDelimiter = encodeDelimiter(tempArray, unencodedBuff, encodedBuff, enc);
                }		
                
                if (elementDelimiter != '\u0000')
                {
                	tempArray[0] = elementDelimiter;
                	elementDelimiter = encodeDelimiter(tempArray, unencodedBuff, encodedBuff, enc);
                }		
                
                if (subElementDelimiter != '\u0000')
                {
                	tempArray[0] = subElementDelimiter;
                	subElementDelimiter = encodeDelimiter(tempArray, unencodedBuff, encodedBuff, enc);
                }		
                
                if (repeatingElementDelimiter != '\u0000')
                {
                	tempArray[0] = repeatingElementDelimiter;
                	repeatingElementDelimiter = encodeDelimiter(tempArray, unencodedBuff, encodedBuff, enc);
                }		
                
                if (releaseCharacter != '\u0000')
                {
                	tempArray[0] = releaseCharacter;
                	releaseCharacter = encodeDelimiter(tempArray, unencodedBuff, encodedBuff, enc);
                }		
            }
            catch(CharacterCodingException c)
            {
                LogService.logException( "[EDIInputBinFieldHandler] Unable to encode overridden delimiters using encoding " + inDocEncoding, c );
            }
        }
        else
        {
            try
            {
                // Convert each overridden delimiter to its first byte in the input encoding.
                if (segmentDelimiterWasOverridden)
                {
                    if (segmentDelimiter != '\u0000')
                    {
                        segmentDelimiter = (char)(Character.toString(segmentDelimiter).getBytes(inDocEncoding)[0] & 0xFF);
                    }		
                }
                    
                if (tagDelimiterWasOverridden)
                {
                    if (tagDelimiter != '\u0000')
                    {
                        tagDelimiter = (char)(Character.toString(tagDelimiter).getBytes(inDocEncoding)[0] & 0xFF);
                    }		
                }
                    
                if (elementDelimiterWasOverridden)
                {
                    if (elementDelimiter != '\u0000')
                    {
                        elementDelimiter = (char)(Character.toString(elementDelimiter).getBytes(inDocEncoding)[0] & 0xFF);
                    }		
                }		
                    
                if (subElementDelimiterWasOverridden)
                {
                    if (subElementDelimiter != '\u0000')
                    {
                        subElementDelimiter = (char)(Character.toString(subElementDelimiter).getBytes(inDocEncoding)[0] & 0xFF);
                    }		
                }
                    
                if (repeatingElementDelimiterWasOverridden)
                {
                    if (repeatingElementDelimiter != '\u0000')
                    {
                        repeatingElementDelimiter = (char)(Character.toString(repeatingElementDelimiter).getBytes(inDocEncoding)[0] & 0xFF);
                    }		
                }
                    
                if (releaseCharacterWasOverridden)
                {
                    if (releaseCharacter != '\u0000')
                    {
                        releaseCharacter = (char)(Character.toString(releaseCharacter).getBytes(inDocEncoding)[0] & 0xFF);
                    }		
                }
                    
                if (decimalSeparatorWasOverridden)
                {
                    if (decimalSeparator != '\u0000')
                    {
                        decimalSeparator = (char)(Character.toString(decimalSeparator).getBytes(inDocEncoding)[0] & 0xFF);
                    }		
                }
            }
            catch(UnsupportedEncodingException u)
            {
                LogService.logException( "[EDIInputBinFieldHandler] Unable to encode overridden delimiters using encoding " + inDocEncoding, u );
            }
        }

        return true;
    }
    
    private char encodeDelimiter(char[] delim, CharBuffer unencodedBuff, ByteBuffer encodedBuff, CharsetEncoder enc) throws CharacterCodingException
    {
    	char result = '\u0000';
    	
    	if (delim != null && delim.length > 0 && delim[0] != '\u0000')
    	{
	        unencodedBuff = CharBuffer.wrap(delim);
	        encodedBuff = enc.encode(unencodedBuff);
	        
	        // only the first encoded byte is used as the delimiter
	        result = (char)(encodedBuff.get() & 0xFF);
    	}
        
        return result;
    }

    public Object extractField(int fieldNum, DataObject fieldDO)
    {
        if( fieldNum == 0 && isBlockFinished )
        {
            isBlockFinished = false;
            currentSegmentOffset = ((EDIBlockSignature) currentBlock.getBlockSignature()).getTag().length();
            if( isTagDelimiterUsed && currentSegmentOffset > 0 )
            {
                currentSegmentOffset++;
            }
        }

        String fieldData = null;
        EDIFieldDataObject field = (EDIFieldDataObject) fieldDO;
        TxByteArrayOutputStream blockOutputStream = (TxByteArrayOutputStream) currentBlockData;

        int i = 0;
        if (currentSegmentOffset >= blockOutputStream.size())
        {
            // reached the end of incoming data before the end of the block
            isRepeatingFieldFinished = true;
            isCompositeFinished = true;
            isBlockFinished = true;
            return null;
        }
        if (field.getMaxUsage() > 1)
        {
            isRepeatingFieldFinished = false;
        }
        if (field.getCompositeID() != -1)
        {
            isCompositeFinished = false;
            if (elementDelimiter == subElementDelimiter)
            {
                ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, true, (short)117);
                entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
                entry.addInfo(ReportCodes.FieldName, field.getName());
                engine.getReport().addEntry(entry);
                return null;
            }
        }

        // extract the field from the block data
        int fieldStartPos = currentSegmentOffset, endIndex = currentSegmentOffset;
        for (i = currentSegmentOffset; i < blockOutputStream.size(); i++)
        {
            byte currentByte = blockOutputStream.byteAt(i);
            // the repeating delimiter is not checked for ISA element 10
            boolean checkForRepeatingDelimiter = true;
            if (field.getParent() != null && field.getParent().getName().equals("ISA") && fieldNum == 10)
            {
                checkForRepeatingDelimiter = false;
            }
            
            if( currentByte == (byte)elementDelimiter
              || currentByte == (byte)segmentDelimiter
              || (checkForRepeatingDelimiter && currentByte == (byte)repeatingElementDelimiter) )
            {
                //We have a hit, but is it a false positive?
                if (isDelimReleasedAt(blockOutputStream, i) == false)
                {
                    //true hit!
                    endIndex = i;
                    
                    if( currentByte == (byte)segmentDelimiter )
                    {
                        // this is end of the block
                        isBlockFinished = true;
                    }
                    // are we at the end of the repeating field?
                    if( !isRepeatingFieldFinished && currentByte != (byte)repeatingElementDelimiter)
                    {
                        isRepeatingFieldFinished = true;
                    }

                    if( isRepeatingFieldFinished && currentByte == (byte)repeatingElementDelimiter && !field.getTreatAsRepeat() )
                    {
                        // this field is not a repeat field, issue log
                        ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, true, (short)103);
                        entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
                        entry.addInfo(ReportCodes.FieldName, field.getName());
                        engine.getReport().addEntry(entry);

                        // this field was declared non-repeating, ignore the
                        // rest of the field.
                        while (i < blockOutputStream.size() - 1 && currentByte != (byte)elementDelimiter && currentByte != (byte)segmentDelimiter)
                        {
                            currentByte = blockOutputStream.byteAt(++i);
                        }
                        if( currentByte == (byte)segmentDelimiter || i == blockOutputStream.size() - 1 )
                        {
                            // this is end of the block
                            isBlockFinished = true;
                        }
                    }
                    if( !isCompositeFinished )
                    {
                        isCompositeFinished = true;
                    }
                    if (i == 104 && elementDelimiter == subElementDelimiter
                       && (currentBlock.getName().equals("ISA") || currentBlock.getName().startsWith("ISA:")))
                    {
                        // ISA header, it is OK no sub-element in ISA header.
                        isBlockFinished = true;
                        endIndex = i + 1;
                    }
                    break;
                }
            }
            else if( currentByte == (byte)subElementDelimiter )
            {
                if (isDelimReleasedAt(blockOutputStream, i) == false)
                {
                    //true hit!
                    endIndex = i;
                    
                    int currentCompositeID = field.getCompositeID();
                    FieldDataObject nextField = (FieldDataObject) field.getParent().getChild(fieldNum + 1);
                    if( nextField != null && (nextField.getCompositeID() != currentCompositeID || currentCompositeID == -1))
                    {
                        if( currentCompositeID != -1)
                        {
                            ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, true, ReportCodes.TooManyCompositeElements);
                            entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
                            entry.addInfo(ReportCodes.FieldName, field.getName());
                            engine.getReport().addEntry(entry);
                        }
                        else
                        {
                            // this sub-field was not declared as a field block, ignore the rest of it.
                            ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, true, (short)104);
                            entry.addInfo(ReportCodes.BlockName, currentBlock.getName());
                            entry.addInfo(ReportCodes.FieldName, field.getName());
                            engine.getReport().addEntry(entry);
                        }

                        // this field is not a composite, ignore the rest of it.
                        while (i < blockOutputStream.size() - 1 && currentByte != (byte)elementDelimiter && currentByte != (byte)segmentDelimiter
                        && currentByte != (byte)repeatingElementDelimiter)
                        {
                            currentByte = blockOutputStream.byteAt(++i);
                        }
                        if( currentByte == (byte)segmentDelimiter || i == blockOutputStream.size() - 1 )
                        {
                            // this is end of the block
                            isBlockFinished = true;
                        }
                        if( !isRepeatingFieldFinished && currentByte != (byte)repeatingElementDelimiter)
                        {
                            isRepeatingFieldFinished = true;
                        }
                        isCompositeFinished = true;

                    }
                    if (i == 104 && (currentBlock.getName().equals("ISA") || currentBlock.getName().startsWith("ISA:")))
                    {
                        //ISA field can have difference separator between data elements and the sub-elements.
                        //Processing the field of all processable data, including the separator
                        if (nextField != null)
                        {
                            continue;
                        }
                        else
                        {
                            isBlockFinished = true;
                            endIndex = i + 1;
                        }
                    }
                    break;
                }
            }
            // last byte reached without an unreleased delimiter: the field runs to the end of the block
            if (i == blockOutputStream.size() - 1)
            {
                endIndex = i + 1;
                isBlockFinished = true;
            }
        }

        if( isReleaseCharacterUsed )
        {
            // this field has release char, strip out the released char.
            int j = currentSegmentOffset;
            for( ; j < endIndex; j++ )
            {
                if( blockOutputStream.byteAt(j) == releaseCharacter )
                {
                    blockOutputStream.deleteByteAt(j);
                    endIndex--;
                    i--;
                }
            }
        }
        fieldData = blockOutputStream.toString( currentSegmentOffset, endIndex - currentSegmentOffset );
        currentSegmentOffset = i + 1; // continue after the byte at which the hit was detected

        // if the data type is numeric or float then replace the decimal
        // separator with '.'
        byte fieldDataType = field.getFieldLimits().getDataType();
        if((fieldDataType == 100
           || fieldDataType == 102)
           && !isDecimalSeparatorUsed)
        {
            if( fieldData.indexOf('.') != -1 )
            {
                decimalSeparator = '.';
                isDecimalSeparatorUsed = true;
            }
            else if( fieldData.indexOf(',') != -1 )
            {
                decimalSeparator = ',';
                isDecimalSeparatorUsed = true;
            }
        }
        if( isDecimalSeparatorUsed
            && fieldData.indexOf(decimalSeparator) != -1
            && fieldDataType == 100 )
        {
            fieldData = fieldData.replace(decimalSeparator, '.');
        }

        if (trimFields)
        {
            fieldData = fieldData.trim();
        }
        
        if (field.isBinary())
        {
            ExternalBinaryDataHarness harness = engine.getExternalBinaryDataHarness(); 
            if( ((ISIExternalBinaryDataHarness) harness).changeBinDocName())
            {
                EDIBlockDataObject ediBlockDataObject = (EDIBlockDataObject) currentBlock;
                String curBinTagName = ediBlockDataObject.getName();
                if( curBinTagName.equals(binTagName) )
                {
                    binSegmentNumber += 1;
                }
                else
                {
                    binTagName = curBinTagName;
                    binSegmentNumber = 1;
                }
                int binIndex = fieldData.lastIndexOf("BIN");
                String xPath = fieldData.substring(0, binIndex - 1);
                String newBinTagName = curBinTagName.replace(':','_');
                newBinDocNameBuff.setLength(0);
                newBinDocNameBuff.append(newBinTagName);
                newBinDocNameBuff.append('-');
                newBinDocNameBuff.append(binSegmentNumber);
                newBinDocNameBuff.append('-');
                newBinDocNameBuff.append(xPath);
                EDIBlockSignature blockSig2 = (EDIBlockSignature) ediBlockDataObject.getBlockSignature2(); 
                if( blockSig2 != null )
                {
                    newBinDocNameBuff.append(blockSig2.getTag());
                }
                String newBinDocName = newBinDocNameBuff.toString();
                if( ((ISIExternalBinaryDataHarness) harness).setDocName(fieldData, newBinDocName) == 0)
                {
                    // use our new doc name
                    fieldData = newBinDocName;
                }
                // else if it fails keep the unchanged document name
                
            }
        }

        return (fieldData.length() > 0) ? fieldData : null;
    }
    
    
    /**
    * Inspects data to see if indicated character has release character at left.
    * @param blockOutputStream Data to inspect
    * @param index index of character of interest
    * @return true if the character at <i>index</i> is released (escaped)
    */
    private boolean isDelimReleasedAt(TxByteArrayOutputStream blockOutputStream, int index)
    {
        //To decide if character is legitimate delim, need to cycle left looking for
        //a release char, If odd cnt, then delim is released.
        boolean result = false;

        if (isReleaseCharacterUsed && index > 0 && blockOutputStream.byteAt(index - 1) == (byte)releaseCharacter) 
        {
            int rel_count = 1;
            while ((index-1)-rel_count >= 0 && blockOutputStream.byteAt((index-1)-rel_count) == releaseCharacter) 
            {
                ++rel_count;
            }
            if (rel_count % 2 == 1) result = true;
        }
        
        return result;
    }


    public void setDelimiters(
        char elementDelimiter,
        char repeatingElementDelimiter,
        char subElementDelimiter,
        char segmentDelimiter,
        char releaseCharacter,
        char decimalSeparator,
        char tagDelimiter)
    {
        if( elementDelimiter != 0 )
        {
            releasedChars[0] = this.elementDelimiter = elementDelimiter;
            isElementDelimiterUsed = true;
        }
        if( segmentDelimiter != 0 )
        {
            releasedChars[1] = this.segmentDelimiter = segmentDelimiter;
            isSegmentDelimiterUsed = true;
        }
        if( subElementDelimiter != 0 )
        {
            releasedChars[2] = this.subElementDelimiter = subElementDelimiter;
            isSubElementDelimiterUsed = true;
        }
        if( releaseCharacter != 0 )
        {
            releasedChars[3] = this.releaseCharacter = releaseCharacter;
            isReleaseCharacterUsed = true;
        }
        if( tagDelimiter != 0 )
        {
            releasedChars[4] = this.tagDelimiter = tagDelimiter;
            isTagDelimiterUsed = true;
        }
        if( repeatingElementDelimiter != 0 )
        {
            releasedChars[5] = this.repeatingElementDelimiter = repeatingElementDelimiter;
            isRepeatingElementDelimiterUsed = true;
        }
        if( decimalSeparator != 0 )
        {
            this.decimalSeparator = decimalSeparator;
            isDecimalSeparatorUsed = true;
        }
    }

    public boolean isFieldRequired(
        int field,
        int repeat)
    {
        return requiredChecker.isFieldRequired(currentBlock, storage, field, repeat);
    }

    public void addInfoEntries(
        ReportEntry entry,
        FieldDataObject fieldDataObject,
        String field,
        int repeat)
    {
        super.addInfoEntries(entry, fieldDataObject, field, repeat);
        int num = ((EDIFieldDataObject) fieldDataObject).getElementNumber();
        entry.addInfo((short)105, new Integer(num == -1 ? num : num + 1));
        num = ((EDIFieldDataObject) fieldDataObject).getSubElementNumber();
        entry.addInfo((short)106, new Integer(num == -1 ? num : num + 1));
    }

    

    private EDIRequiredFieldChecker requiredChecker = new EDIRequiredFieldChecker();

}
