/*
 * Supplies the XML-specific parts that the translation engine asks a syntax factory for: block
 * sequencers, block and field processors for input and output, data objects for compiled map
 * records, and post-processing of translation reports. Output processors and handlers are chosen
 * by whether the output is a DOMContainer or a stream. The input block handler is chosen by
 * whether the input is a DOM Document. Unless the engine runs in the SPE context, each create
 * method checks the XMLSyntax component license before building anything.
 */
package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.blockprocessor.BlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.BlockSequence;
import com.obbenor.woodstock.translator.blockprocessor.InputSimpleBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.OutputBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.OutputSimpleBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.OutputStreamBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.XMLDOMOutputBlockHandler;
import com.obbenor.woodstock.translator.blockprocessor.XMLInputBlockHandler;
import com.obbenor.woodstock.translator.blockprocessor.XMLInputBlockSequence;
import com.obbenor.woodstock.translator.blockprocessor.XMLOutputBlockHandler;
import com.obbenor.woodstock.translator.blockprocessor.XMLOutputBlockSequence;
import com.obbenor.woodstock.translator.engine.IExecutionContext;
import com.obbenor.woodstock.translator.engine.TranslationEngine;
import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.fieldprocessor.FieldProcessor;
import com.obbenor.woodstock.translator.fieldprocessor.SimpleFieldProcessor;
import com.obbenor.woodstock.translator.fieldprocessor.XMLDOMOutputFieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.XMLInputFieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.XMLOutputFieldHandler;
import com.obbenor.woodstock.translator.report.EntryInfo;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.SWIFTReportCodeConversion;
import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.util.DOMContainer;
import com.obbenor.woodstock.translator.util.LicenseService;

import java.util.Iterator;

import org.w3c.dom.Document;

public final class XMLSyntaxFactory implements SyntaxFactory
{

	public final static Byte XMLSyntaxId = new Byte((byte) 8);

	/**
	 * Captured once when the class loads, so every call compares against the context that was
	 * current at that time.
	 */
	public final static IExecutionContext executionContext = TranslationEngine.getExecutionContext();

	public Byte syntaxType()
    {
		return XMLSyntaxId;
	}

	public BlockSequence createInputBlockSequencer(Object input, TranslationEngineImpl engine)
    {
		if (executionContext != TranslationEngine.SPE_CONTEXT)
        {
            verifyLicense();
        }
		return new XMLInputBlockSequence();
    }

	public BlockSequence createOutputBlockSequencer(Object output)
    {
        if (executionContext != TranslationEngine.SPE_CONTEXT)
        {
            verifyLicense();
        }
		return new XMLOutputBlockSequence();
    }

	public BlockProcessor createInputBlockProcessor(Object input, TranslationEngineImpl engine)
    {
        if (executionContext != TranslationEngine.SPE_CONTEXT)
        {
            verifyLicense();
        }

		// 1 for a DOM input, 0 for a stream input
		byte type = input instanceof Document ? (byte) 1 : (byte) 0;
		// The handler is told which kind of input it reads; any object that is not a Document,
		// including null, gets the stream setting.
		return new InputSimpleBlockProcessor(new XMLInputBlockHandler(type));
	}

	public BlockProcessor createOutputBlockProcessor(Object output)
    {
        if (executionContext != TranslationEngine.SPE_CONTEXT)
        {
            verifyLicense();
        }

		// Each handler is built with a reference to the processor that owns it, and the processor
		// is then given both the handler and the output object.
		OutputBlockProcessor bp = null;
		if (output instanceof DOMContainer)
        {
            bp = new OutputSimpleBlockProcessor();
            bp.setBlockHandler(new XMLDOMOutputBlockHandler(bp));
            bp.setOutput(output);
        }
		else
        {
            bp = new OutputStreamBlockProcessor();
            bp.setBlockHandler(new XMLOutputBlockHandler(bp));
            bp.setOutput(output);
        }
		return bp;
	}

	public FieldProcessor createInputFieldProcessor(Object input, TranslationEngineImpl engine)
    {
        if (executionContext != TranslationEngine.SPE_CONTEXT)
        {
            verifyLicense();
        }
		return new SimpleFieldProcessor(new XMLInputFieldHandler());
	}

	public FieldProcessor createOutputFieldProcessor(Object output)
    {
        if (executionContext != TranslationEngine.SPE_CONTEXT)
        {
            verifyLicense();
        }
		// Uses the same DOMContainer test as createOutputBlockProcessor, so the block and field
		// handlers target the same kind of output.
		if (output instanceof DOMContainer)
        {
            return new SimpleFieldProcessor(new XMLDOMOutputFieldHandler());
        }
		return new SimpleFieldProcessor(new XMLOutputFieldHandler());
	}

	/**
	 * Maps a record type code to a new data object. Codes 27, 30 and 31 share one class but keep
	 * their code, and any unlisted code returns null, which callers must handle.
	 */
	public DataObject createObject(short type)
    {
		DataObject obj;
		switch(type)
        {
		case 8:
			obj = new XMLFileFormat();		break;
		case 27:
        case 30:
        case 31:
			obj = new GroupDataObject(type);
			break;
		case 2:
			obj = new GroupDataObject();  // Created without type determined
			break;
		case 29:
			obj = new XMLFieldDataObject();		break;
		case 28:
			// Each block object gets its own two signature instances.
			obj = new BlockDataObject(new XMLBlockSignature(),new XMLBlockSignature());		break;
		default:
			obj = null;										break;
		}
		return obj;
	}
	private void verifyLicense(){
		LicenseService.checkLicense("Component", "XMLSyntax");
	}
	
	/**
	 * Changes the report in place and returns the same object. Section 3 also takes entries of
	 * section 2, and any other section also takes section 5; entries of section 0 are always
	 * included. For example, section 4 processes entries of sections 0, 4 and 5.
	 */
	public TranslationReport processReport(TranslationReport report, short section, TranslationEngineImpl engine)
	{
  	
			short additionalSection = -1;
			short code = 0;
			if (section == 3)
			{
				additionalSection = 2;
			}
			else
			{
				additionalSection = 5;
			}
			
			Iterator entryIterator = report.getEntries();
			Iterator infoIterator = null;
			boolean newInfo = true;
			boolean newInfoSo = true;
			ReportEntry entry = null;
			EntryInfo info	= null;
			String displayString = null;
			String description = null;
			while (entryIterator.hasNext())
			{
				entry = (ReportEntry)entryIterator.next();
				// entries of this section, of all sections (0) or of the matching conversion section
				if (entry.getSection() == section || entry.getSection() == 0 ||
						entry.getSection() == additionalSection)
				{
				   // Scans the entry's info for names 10900 and 10901 and stops as soon as both
				   // have been seen. An existing value is kept and never replaced.
				   infoIterator = entry.getInfo();
				   newInfo = true;	
				   newInfoSo = true;
				   displayString = null;
				   description = null;
				   while (infoIterator.hasNext())
				   {
					   info = (EntryInfo)infoIterator.next();
					   if (info.getInfoName()	== 10900)
					   {
 					     newInfo = false; 					   	   
						   displayString = (String)info.getInfoValue();
						   if(!newInfoSo){
							   break;
						   }
					   }
					   else	if (info.getInfoName()	== 10901)
					   {
					     newInfoSo	= false;
						   description	= (String)info.getInfoValue();
					   		if(!newInfo){
					   			break;
					   		}
					   }   
			   	}	
					// A mapped code is looked up only when no 10900 info was found. It is kept
					// only if it begins with "Sw.Stds." or "SCI.Stds.", so any other text, and
					// null or empty results, add nothing.
					if (newInfo)
					{
						code = entry.getCode();
	        	    displayString = SWIFTReportCodeConversion.getMappedSWIFTErrorCode(code);
						 if (displayString != null && (!displayString.startsWith("Sw.Stds.") && !displayString.startsWith("SCI.Stds.")))
						 {
							 displayString = null;
						 }
	        	    	if (displayString != null
	        	            && displayString.length() > 0)
	        	    	{
							
	        	            entry.addInfo((short) 10900, displayString);
	        	    	}
					}	
					// In the same way, a 10901 description is added only when the entry had none
					// and the lookup returns a non-empty string.
					if (newInfoSo)
					{
						code = entry.getCode();
						description		= SWIFTReportCodeConversion.getSWIFTMXErrorDescription(code);
						if (description	!= null	&& description.length()	> 0)
						{
			  				entry.addInfo((short) 10901, description);
						}
					}
					
	  		} 
      }

	  return  report;
	 }
}
