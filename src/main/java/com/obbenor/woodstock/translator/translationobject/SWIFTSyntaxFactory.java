package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.blockprocessor.BlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.BlockSequence;
import com.obbenor.woodstock.translator.blockprocessor.InputStreamBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.OutputBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.OutputStreamBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.SWIFTBlockSequence;
import com.obbenor.woodstock.translator.blockprocessor.SWIFTInputBlockHandler;
import com.obbenor.woodstock.translator.blockprocessor.SWIFTLightweightBlockSequence;
import com.obbenor.woodstock.translator.blockprocessor.SWIFTOutputBlockHandler;
import com.obbenor.woodstock.translator.engine.IExecutionContext;
import com.obbenor.woodstock.translator.engine.TranslationEngine;
import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.fieldprocessor.FieldProcessor;
import com.obbenor.woodstock.translator.fieldprocessor.SWIFTInputFieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.SWIFTLightweightDOMSimpleFieldProcessor;
import com.obbenor.woodstock.translator.fieldprocessor.SWIFTLightweightStreamSimpleFieldProcessor;
import com.obbenor.woodstock.translator.fieldprocessor.SWIFTOutputFieldHandler;
import com.obbenor.woodstock.translator.fieldprocessor.SWIFTSimpleFieldProcessor;
import com.obbenor.woodstock.translator.report.EntryInfo;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.SWIFTReportCodeConversion;
import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.util.DOMContainer;
import com.obbenor.woodstock.translator.util.LicenseService;
import com.obbenor.woodstock.translator.util.LogService;

import java.util.Iterator;

/**
 * SWIFT Syntax factory. This factory creates the following types of SWIFT Object: BlockSequence:
 * provides support for block segmentation. BlockProcessor: provides support for block level
 * transformations FieldProcessor: provides support for field level transformation
 */
public final class SWIFTSyntaxFactory implements SyntaxFactory {

  public static final Byte SWIFTSyntaxId = new Byte((byte) 12);
  /**
   * Read once when the class initializes, so every create method below sees the same context for
   * the life of the class.
   */
  public static final IExecutionContext executionContext = TranslationEngine.getExecutionContext();

  /**
   * Returns the syntax type for the 'SWIFT' Syntax
   * 
   * @return the syntax type ID for this SyntaxFactory
   */
  @Override
  public Byte syntaxType() {
    return SWIFTSyntaxId;
  }

  /**
   * Creates an input block sequencer that produces a stream of data objects representing incoming
   * SWIFT block data.
   * 
   * @param input the input data set
   * @param engine a reference to the engine itself. Provides access to the translation object and
   *        metadata.
   * 
   * @return a BlockSequence object able to process the specified input in order to produce a stream
   *         of data objects representing blocks.
   */
  @Override
  public BlockSequence createInputBlockSequencer(Object input, TranslationEngineImpl engine) {

    // check license (unless SPE)
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }

    // The choice depends on the engine's translation object, not on the input argument, which is
    // not consulted.
    if (engine.getTranslationObject() instanceof LightweightTranslationObject)
    {
      return new SWIFTLightweightBlockSequence();
    }
    else
    {
      return new SWIFTBlockSequence();
    }    
  }

  /**
   * Creates an output block sequencer that produces a stream of data objects representing
   * outgoing SWIFT block data.
   * 
   * @param output the output data set
   * 
   * @return a BlockSequence object able to process the specified input in order to produce a stream
   *         of data objects representing blocks.
   */
  @Override
  public BlockSequence createOutputBlockSequencer(Object output) {

    // check license (unless SPE)
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }

    // Always the standard sequencer, even for lightweight translation objects, unlike the input
    // side.
    return new SWIFTBlockSequence();
  }

  /**
   * Creates a block processor for processing an incoming data stream of blocks. The created block
   * processor assumes that the incoming data stream is represented as an input stream.
   * 
   * @param input the input stream
   * @param engine a reference to the engine itself. Provides access to the translation object and
   *        metadata.
   * 
   * @return a BlockProcessor object for the incoming SWIFT block sequence.
   */
  @Override
  public BlockProcessor createInputBlockProcessor(Object input, TranslationEngineImpl engine) {

    // check license (unless SPE)
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }
    
    return new InputStreamBlockProcessor(new SWIFTInputBlockHandler());
  }

  /**
   * Creates a block processor that writes the outgoing block data objects to the specified
   * output.
   * 
   * @param output the output stream
   * 
   * @return a BlockProcessor object which will insert the block data objects into the specified
   *         output stream.
   */
  @Override
  public BlockProcessor createOutputBlockProcessor(Object output) {

    // check license (unless SPE)
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }

    // The handler is given a reference to bp, so bp must exist before the handler is created. The
    // output is attached last.
    OutputBlockProcessor bp = new OutputStreamBlockProcessor();
    bp.setBlockHandler(new SWIFTOutputBlockHandler(bp));
    bp.setOutput(output);

    return bp;
  }

  /**
   * Creates a FieldProcessor for processing an incoming data stream of fields.
   * 
   * @param input the input stream
   * @param engine a reference to the engine itself. Provides access to the translation object and
   *        metadata.
   * 
   * @return a FieldProcessor object which will be processing the specified input stream in order to
   *         produce the set of DataObjectField objects representing each processed field.
   */
  @Override
  public FieldProcessor createInputFieldProcessor(Object input, TranslationEngineImpl engine) {

    // check license (unless SPE)
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }
    
    SWIFTInputFieldHandler feh = new SWIFTInputFieldHandler();

    // The lightweight processors write directly to the engine's output. A DOMContainer output gets
    // the DOM variant, and anything else gets the stream variant.
    if (engine.getTranslationObject() instanceof LightweightTranslationObject)
    {
      Object out = engine.getOutput();
      if (out instanceof DOMContainer)
        return new SWIFTLightweightDOMSimpleFieldProcessor(out, feh);
      else
        return new SWIFTLightweightStreamSimpleFieldProcessor(out, feh);
    }
    else
    {
      return new SWIFTSimpleFieldProcessor(feh);
    }
  }

  /**
   * Creates a FieldProcessor for processing an outgoing set of data objects representing a set of
   * outgoing fields.
   * 
   * @param output the output stream
   * 
   * @return a FieldProcessor object for the outgoing SWIFT fields.
   */
  @Override
  public FieldProcessor createOutputFieldProcessor(Object output) {

    // check license (unless SPE)
    if (executionContext != TranslationEngine.SPE_CONTEXT) {
      verifyLicense();
    }

    SWIFTOutputFieldHandler feh = new SWIFTOutputFieldHandler();
    // Built from the handler alone, so the output argument does not reach the field processor.
    return new SWIFTSimpleFieldProcessor(feh);
  }

  /**
   * Creates a new DataObject of the specified type.
   * 
   * @param type the type of DataObject to create.
   * 
   * @return the DataObject as described by the parameters, or null for an unknown type.
   */
  @Override
  public DataObject createObject(short type) {
    DataObject obj = null;

    // Any type other than 2, 12, 53 or 54 returns null, so callers must check for it.
    switch (type) {
      // container
      case 2:
        obj = new GroupDataObject();
        break;

      // file
      case 12:
        obj = new SWIFTFileFormat();
        break;

      // block
      case 53:
        // Two separate signature instances are passed, so the two signatures never share state.
        obj = new SWIFTBlockDataObject(new SWIFTBlockSignature(), new SWIFTBlockSignature());
        break;

      // field
      case 54:
        obj = new SWIFTFieldDataObject();
        break;
    }

    // return the object instance
    return obj;
  }

  
  /**
   * Enriches the report in place for this section and returns the same instance. Line-number,
   * SWIFT error code and description info are added to an entry only when it lacks them and a
   * lookup yields a value.
   */
  @Override
  public TranslationReport processReport(TranslationReport report, short section, TranslationEngineImpl engine) {    
    short additionalSection = -1; //invalid section
    short code = 0;
    short messageType = 0;
    String versionID = null;
    String mt = null;
    
    //determine section translation occurred in
    boolean isInput = (section == 3);
    if (isInput) {
      additionalSection = 2;
      versionID = engine.getTranslationObject().getTemplateHeader()
          .getInputVersionId();
      mt = engine.getTranslationObject().getTemplateHeader()
          .getInputBindingId();
    } else { //output
      additionalSection = 5;  
      versionID = engine.getTranslationObject().getTemplateHeader()
          .getOutputVersionId();
      mt = engine.getTranslationObject().getTemplateHeader()
        .getOutputBindingId();
    }
    // The message type is the first three characters of the binding ID, so "103ABC" gives 103. A
    // null ID, an empty ID or a non-numeric prefix leaves it at 0. A parse failure is logged and
    // processing continues.
    if (mt != null) {
      try {
        if (mt.length() > 3) {
          messageType = Short.parseShort(mt.substring(0,3));
        } else if (mt.length() > 0) {
          messageType = Short.parseShort(mt);
        } else {
          messageType = 0; //invalid message type
        }
      } catch (NumberFormatException e) {
        LogService.logException("TRANSLATION",
            "TRANSLATION_TRANSLATIONOBJECT", "ERR_SWIFTSyntaxFactory_exception1",
            e);
      }
    }

    //get iterator over entries (error codes) in the report
    Iterator<ReportEntry> i = report.getEntries();       
    Iterator<EntryInfo> iterator = null;
    boolean needSWIFTEquivalent = true;
    boolean needSWIFTDescription = true;
    boolean needLineNumber = true;
    ReportEntry entry = null;
    EntryInfo info = null;
    String displayString = null;
    String description = null;
    StringBuffer recordIDString = new StringBuffer();
    String lineNumber = null;
    SWIFTInputBlockHandler inputBlockHandler = null;
    SWIFTOutputBlockHandler outputBlockHandler = null;
    //loop through entries
    while (i.hasNext()) {
      entry = i.next(); 
      //check if entry is for appropriate section
      if ((entry.getSection() == section) 
          || (entry.getSection() == 0)
          || (entry.getSection() == additionalSection)) {
        iterator = entry.getInfo();  
        //initialize loop variables for this entry
        needSWIFTEquivalent = true;
        needSWIFTDescription = true;
        needLineNumber = true;
        displayString = null;
        description = null;
        String blockName = null;
        String fieldName = null;
        String locationIndex = null;
        //loop through info in entry
        while (iterator.hasNext()) {
          info = iterator.next();
          // Info values for the names below are cast to String, so a value of another type throws
          // ClassCastException.
          short infoName = info.getInfoName();
          //look for fields of interest
          switch (infoName) {
            case 10003 : // record name
              blockName = (String)info.getInfoValue();
              break;
            case 10004 : // field name
              fieldName = (String)info.getInfoValue();
              break;
            case 10019 : // location index
              locationIndex = (String)info.getInfoValue();
              break;
            // An entry that already has a line number is not looked up again.
            case 10020 : // line number
              needLineNumber = false;
              break;
            case 10900 : // SWIFT equivalent
              needSWIFTEquivalent = false;
              displayString = (String)info.getInfoValue();
              break;
            case 10901 : // SWIFT description
              needSWIFTDescription = false;
              description = (String)info.getInfoValue();
              break;            
          }
        }
        //determine if line numbers are required (property on engine is set)
        String flag = engine.getProperties().getProperty("report.output_line_numbers", "NO") ;
        boolean recordLineNumbers =  "YES".equalsIgnoreCase(flag) || "TRUE".equalsIgnoreCase(flag);
        //if line number is required and info is available to compute line number
        if (needLineNumber && (locationIndex != null) && recordLineNumbers) {
          // The block name wins over the field name when both are present. The lookup is skipped
          // if neither is present.
          String nameToUse = (blockName == null) ? fieldName : blockName;
          if (nameToUse != null) {
            //build location ID string and lookup line number from block handler
          recordIDString.setLength(0);
            // Produces keys such as "RECORD:4--I[1]" for name "4" and location index "1". This
            // must match the format the block handlers use to record locations.
            recordIDString.append("RECORD:").append(nameToUse).append("--I[");
          recordIDString.append(locationIndex).append("]");
          if (isInput) {
              // The handler is fetched once and reused for the remaining entries. The cast assumes
              // the sequencer's block processor holds a SWIFT handler.
              if (inputBlockHandler == null) {
                inputBlockHandler = (SWIFTInputBlockHandler)engine.getInputBlockSequencer().getBlockProcessor().getBlockHandler();              
              }
              lineNumber = inputBlockHandler.getLineNumberForRecordLocation(recordIDString.toString());
            } 
            else {
              if (outputBlockHandler == null) {
                outputBlockHandler = (SWIFTOutputBlockHandler)engine.getOutputBlockSequencer().getBlockProcessor().getBlockHandler();
              }
              lineNumber = outputBlockHandler.getLineNumberForRecordLocation(recordIDString.toString());
            }
          if (lineNumber != null) {
            //if line number was found, add it to the entry
            entry.addInfo(ReportCodes.LineNumber, lineNumber);
          }
        }
        }
        //if equivalent is needed, lookup mapped error code from factory
        if (needSWIFTEquivalent) {
          // Runs only when the entry has no SWIFT equivalent yet. A null or empty mapping adds
          // nothing.
          code = entry.getCode();
          displayString = SWIFTReportCodeConversion.getMappedSWIFTErrorCode(messageType,code);        
          if ((displayString != null) && (displayString.length() > 0)) {
            //if equivalent is found, add it to the entry
            entry.addInfo((short) 10900, displayString);
          }
        }
        //if description is needed, lookup error description from factory
        if (needSWIFTDescription) {
          code = entry.getCode();
          // Unlike the code mapping, the description lookup also depends on the template's version
          // ID.
          description = SWIFTReportCodeConversion.getSWIFTMTErrorDescription(messageType, code, versionID);        
          if ((description != null) && (description.length() > 0)) {
            //if description is found, add it to the entry
            entry.addInfo((short) 10901, description);
          }
        }
      }
    }
    // The same report instance that was passed in, now with the added info.
    return report;
  }

  /*
   * Method to verify the license.
   */
  private void verifyLicense() {
    LicenseService.checkLicense("Component",
        "SWIFTNetFIN");
  }
}
