package com.obbenor.woodstock.translator.engine;

import com.obbenor.woodstock.translator.blockprocessor.BlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.BlockSequence;
import com.obbenor.woodstock.translator.blockprocessor.InputStreamBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.OutputBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.OutputCombinedBlockProcessor;
import com.obbenor.woodstock.translator.blockprocessor.XMLInputBlockHandler;
import com.obbenor.woodstock.translator.fieldprocessor.FieldProcessor;
import com.obbenor.woodstock.translator.interfaces.IMap;
import com.obbenor.woodstock.translator.interfaces.IPostTranslation;
import com.obbenor.woodstock.translator.interfaces.SITranslationEngineProperties;
import com.obbenor.woodstock.translator.report.ReportCodes;
import com.obbenor.woodstock.translator.report.ReportEntry;
import com.obbenor.woodstock.translator.report.ReportSeverity;
import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.rules.BasicOpcodes;
import com.obbenor.woodstock.translator.rules.DBOpcodes;
import com.obbenor.woodstock.translator.rules.DataSpace;
import com.obbenor.woodstock.translator.rules.DateOpcodes;
import com.obbenor.woodstock.translator.rules.ExtendedRuleExecuter;
import com.obbenor.woodstock.translator.rules.IOOpcodes;
import com.obbenor.woodstock.translator.rules.RuleException;
import com.obbenor.woodstock.translator.rules.StorageOpcodeResult;
import com.obbenor.woodstock.translator.rules.StorageOpcodes;
import com.obbenor.woodstock.translator.rules.StringOpcodes;
import com.obbenor.woodstock.translator.rules.TransactionRegisterException;
import com.obbenor.woodstock.translator.rules.UnsupportedOpcodes;
import com.obbenor.woodstock.translator.rules.UserExitOpcodes;
import com.obbenor.woodstock.translator.storage.FieldLocation;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.storage.StorageSystem;
import com.obbenor.woodstock.translator.translationobject.BlockDataObject;
import com.obbenor.woodstock.translator.translationobject.DataFormatModel;
import com.obbenor.woodstock.translator.translationobject.EncodingInfo;
import com.obbenor.woodstock.translator.translationobject.SyntaxFactory;
import com.obbenor.woodstock.translator.translationobject.TemplateHeader;
import com.obbenor.woodstock.translator.translationobject.TranslationObject;
import com.obbenor.woodstock.translator.util.DataConverter;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.Manager;
import com.obbenor.woodstock.translator.util.SmartReal;
import com.obbenor.woodstock.translator.util.TwoObjectKey;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class TranslationEngineImpl {

    // log service
    private static boolean logDebug = LogService.isDebug();

    private static ITranslationListener transListener = null;
    
    private static boolean translationEvent = true;

    static {

        // The comparison is case-sensitive, so any value other than exactly "no", including "NO",
        // skips the lookup here. A failed lookup is logged and leaves the listener null, and
        // listener events are then skipped.
        if (System.getProperty("forceNoWoodstock", "no").equals("no")) {
            try {
                transListener = TranslationEngine.getExecutionContext()
                        .getListener();
            } catch (Exception e) {
                LogService.logException(
                        "[TranslationEngineImpl] Error initializing listener class",
                        e);
            }
        }
        
        translationEvent = true;
    }

    // translation object
    protected TranslationObject translationObject;

    // storage system
    protected StorageSystem storageSystem;

    // extended rule executer
    protected ExtendedRuleExecuter extendedRuleExecuter;

    // data space (Data Components)
    protected DataSpace dataSpace;

    // Used for counting block occurrences
    protected Map<Long, StorageOpcodeResult> blockOccurrences = null;

    // input data
    protected Object input;
    protected SyntaxFactory inputSyntaxFactory;
    protected BlockSequence inputBlockSequencer;
    protected BlockProcessor inputBlockProcessor;
    protected FieldProcessor inputFieldProcessor;
    protected TranslationReport report;

    // output data
    protected Object output;
    protected Object output2; // secondary output supplied by the external data harness
    protected SyntaxFactory outputSyntaxFactory;
    protected BlockSequence outputBlockSequencer;
    protected BlockProcessor outputBlockProcessor;
    /**
     * This is true only while a combined processor wraps the primary and secondary outputs.
     */
    protected boolean usingCombinedOutputBlockProc;
    private OutputBlockProcessor outputBlockProc = null;
    private OutputBlockProcessor output2BlockProc = null;

    // resolver for input
    protected EntityResolver entityResolver;

    // schema uri and file mapping
    protected String namespaceSchemaMappings;
    
    // validate input data if this is true (default is on)
    protected boolean validateInput;
    protected DataConverter converter = new DataConverter();
    
    // validate output data if this is true (default is on)
    protected boolean validateOutput;

    // tracks when processing input and output
    protected boolean processingInput, processingOutput;
    
    protected boolean produceOutput = true;

    // true when all input must be read and processed to complete translation
    protected boolean exhaustInput = true;

    // allow block to pass to output if it is not matched in the map
    protected boolean keepUnmatchedBlock = false;

    // save the traverser state if ever unable to look ahead another block
    protected boolean saveTraverserStateOnMissingBlock = false;

    // true if system should use BigDecimal (default is false)
    protected boolean useBigDecimal = false;

    // true if trailing zeroes are to be retained (default is false)
    protected boolean keepTrailingZeros = false;

    // true if need z series packed decimal conversion (used with DataConverter)
    protected boolean needZSeriesPackedDecimalConversion = false;

    // initialize extended rule variables in the data space
    protected boolean initializeExtendedRuleVariables = false;

    // true if translation may be stopped by interrupting the thread
    protected boolean allowInterrupt = false;

    // properties for mapping syntax data
    protected Properties props = new Properties();

    // XML validation mode used for input
    protected int validateInputUsingXMLParser;

    // input iteration counter
    protected int inputIteration = 0;

    // output iteration counter
    protected int outputIteration = 0;

    // an object for handling custom logic
    protected ExternalDataHarness externalData;
    // an object for handling custom logic for binaryData
	protected ExternalBinaryDataHarness externalBinaryData;

    // release flags for input and output
    boolean releaseInput, releaseOutput;

    boolean largeFileSupport, limitDiskSpaceAllowed;

    long maximumDiskSpaceAllowed;

    boolean exceedDiskSpaceAllowed;

    private String docName;
    private int docNumber;
    private boolean allowSignedDecimal;
    private boolean checkSignedDecimal;
    private boolean generateSignedDecimal;
    
    /**
     * This holds the outcome only during translate and is reset to true before translate returns.
     */
    public boolean translation_status = true;

    public TranslationEngineImpl() {
        // largeFileSupport is still false at this point; the storage system is resized for the map
        // in resetDynamicDataFromObject.
        storageSystem = new StorageSystem(10, 10, false,
                largeFileSupport,(byte) 10);
        
        validateInput = true;
        validateOutput = true;
        validateInputUsingXMLParser = TranslationEngine.XML_VALIDATION_NONE;

        // default attributes for unmatched input block during translation
        this.reprocessUnmatchedInputBlockFromTopOfMap = false;

        this.allowInterrupt = false;
        
        String forceNoWoodstock = System.getProperty("forceNoWoodstock","no");
        
        // Unlike the static initializer, this comparison ignores case. The listener is static, so
        // each new engine replaces the listener shared by all engines.
        if (forceNoWoodstock.equalsIgnoreCase("no")) {
        	try {
				transListener = TranslationEngine.getExecutionContext().getListener();
        	} catch (Exception e) {
        		LogService.logException("[TranslationEngineImpl] Error initializing listener class",e);
			}
        }

        // This local shadows the props field and reads the translator configuration, not the
        // engine's own properties.
        Properties props = Manager.getProperties("translator");
    	String propval = null;
        if (props != null) {  
		    propval = props.getProperty("bam.systemmonitoring.translation");
			// translationEvent is static, so once any engine reads false, events stay off for
			// every engine.
			if ((propval != null) && (propval.equalsIgnoreCase("false"))) {    
			    translationEvent = false;    
			}
        }

    }

    /**
     * The default constructor builds a plain converter, which is replaced here with one created
     * from the description.
     */
    public TranslationEngineImpl(String description) {
        this();
        converter = new DataConverter(description);
    }
    
    public void addBlockOccurrence(BlockDataObject obj) {
        if (blockOccurrences != null) {
            // The key includes processingInput, so the same record id is counted separately for
            // input and output.
            Long key = StorageOpcodeResult.getKey(obj.getRecordId(), 0,
                    processingInput);
            StorageOpcodeResult result = blockOccurrences
                    .get(key);

            if (result != null) {
                result.updateOccurrences();
            } else {
                result = new StorageOpcodeResult(obj.getRecordId(), 0,
                        processingInput);
                result.updateOccurrences();
                blockOccurrences.put(key, result);
            }
        }
    }

    /**
     * Return the map of block occurrences.
     * 
     * @return Hash table containing block occurrences.
     */
    public Map<Long, StorageOpcodeResult> getBlockOccurrences() {
        return blockOccurrences;
    }

    /**
     * Return the input data.
     * 
     */
    public Object getInput() {
        return input;
    }

    /**
     * Return the output data.
     * 
     */
    public Object getOutput() {
        return output;
    }

    /**
     * Return the external data harness.
     * 
     */
    public ExternalDataHarness getExternalDataHarness() {
        return externalData;
    }

    /**
     * Set the external data harness.
     * 
     */
    public void setExternalDataHarness(ExternalDataHarness externalData_Parm) {
        externalData = externalData_Parm;
    }

    public ExternalBinaryDataHarness getExternalBinaryDataHarness() {
        return externalBinaryData;
    }

    /**
     * Set the external binary data harness.
     * 
     */
    public void setExternalBinaryDataHarness(ExternalBinaryDataHarness externalBinaryData) {
        this.externalBinaryData = externalBinaryData;
    }

    /**
     * Return the translation object.
     * 
     */
    public TranslationObject getTranslationObject() {
        return translationObject;
    }

    /**
     * Set a translation object.
     * 
     * @param tobj
     *            Translation object.
     */
    public void setTranslationObject(TranslationObject tobj) {
        // With no previous map the old type stays -1, so the file type comparison below clears the
        // input processors.
        byte oldInputFileType = -1;

        if (translationObject != null) {
            oldInputFileType = translationObject.getTemplateHeader().getInputFileType();
        }

        // The BigDecimal mode comes from the map header and is pushed into both the converter and
        // the storage system.
        this.useBigDecimal = SmartReal.isBigDecimalMap(tobj.getTemplateHeader());
        converter.setUseBigDecimal(useBigDecimal);
        
        String propname = tobj.getTemplateHeader().getDescription();
        java.util.Properties xprops = Manager.getProperties("translator");
        if (xprops == null) {
            xprops = new java.util.Properties();
        }
        // For a map described as ORDERS, the key is ORDERS.map.oneBasedWeekNums. This only
        // switches the setting on; a false or missing value leaves the converter's earlier setting
        // in place.
        propname = propname + ".map.oneBasedWeekNums";
    	String useOneBasedWeekNums = xprops.getProperty(propname);
    	if ( (useOneBasedWeekNums != null) && (useOneBasedWeekNums.equalsIgnoreCase("true")) ) {
    		converter.setOneBasedWeekNums(true);
    	}
        
        if (storageSystem != null){
        	// Map value might have changed, so push value back to 
        	// storageSystem so change gets effected right away
        	storageSystem.setUseBigDecimal(useBigDecimal); 
        }
        
        // This is read again from the translator properties on every map change, replacing any
        // earlier value; "true" or "yes" in any case enables it.
        this.allowInterrupt=false;
    	String useInterrupt = xprops.getProperty("allowInterrupt","false");    	
    	if ( (useInterrupt.equalsIgnoreCase("true")) || (useInterrupt.equalsIgnoreCase("yes"))) {
    		this.allowInterrupt=true;
    	}                      

        // set keep trailing zeros
        keepTrailingZeros = SmartReal.isKeepTrailingZerosMap(tobj.getTemplateHeader());
        converter.setKeepTrailingZeros(keepTrailingZeros);
        
        // need Z-series packed decimal conversion
        needZSeriesPackedDecimalConversion = SmartReal.isZSeriesPackedDecimalMap(tobj.getTemplateHeader());
        converter.setNeedZSeriesPackedDecimalConversion(needZSeriesPackedDecimalConversion);

        // set translation object
        translationObject = tobj;

        // this object is recreated when translation object is set
        extendedRuleExecuter = null;

        // save flag for initializing extended rule variables
        initializeExtendedRuleVariables = tobj.getTemplateHeader()
                .needInitializedExtendedRuleVariables();

        // will create the extended rule executer with map rules
        if (translationObject.getRules() != null)
            createExtendedRuleExecuter();

        // When translation object changes, clear so they get regenerated
        // upstream
        if (releaseInput || tobj.getTemplateHeader().getInputFileType() != oldInputFileType) {
            // Input processors survive a map change only when releaseInput is off and the input
            // file type is unchanged.
            inputBlockSequencer = null;
            inputBlockProcessor = null;
            inputFieldProcessor = null;
        }
        // always clear the output ones so they get regenerated
        outputBlockSequencer = null;
        outputBlockProcessor = null;
        if (blockOccurrences != null) {
            blockOccurrences.clear();
        }
        // The occurrence map is dropped, and translate recreates it sized for the new map.
        blockOccurrences = null;
    }

    /**
     * Set an entity resolver for XML input parsing.
     * 
     * @param resolver
     *            Entity resolver.
     */
    public void setEntityResolver(EntityResolver resolver) {
        entityResolver = resolver;
    }

    /**
     * Return an entity resolver used to parsing XML input.
     * 
     * @return Entity resolver.
     */
    public EntityResolver getEntityResolver() {
        return entityResolver;
    }

    /**
     * Set the namespace URI to schema URI mappings to be used for validating an
     * XML input document.
     * 
     * @param namespaceSchemaMappings
     *            Namespace and schema mappings.
     */
    public void setNamespaceSchemaMappings(String namespaceSchemaMappings) {
        this.namespaceSchemaMappings = namespaceSchemaMappings;
    }

    /**
     * Return the namespace URI to schema URI mappings to be used for validating
     * an XML input document.
     * 
     * @return Namespace and schema mappings.
     */
    public String getNamespaceSchemaMappings() {
        return namespaceSchemaMappings;
    }

    /**
     * Block sequencer used for input documents.
     * 
     * @return Input block sequencer.
     */
    public BlockSequence getInputBlockSequencer() {
        return inputBlockSequencer;
    }

    /**
     * Block sequencer used for output documents.
     * 
     * @return Output block sequencer.
     */
    public BlockSequence getOutputBlockSequencer() {
        return outputBlockSequencer;
    }

    /**
     * Return the input field processor.
     * 
     * @return Input field processor.
     */
    public FieldProcessor getInputFieldProcessor() {
        return inputFieldProcessor;
    }

    /**
     * Return the input report
     * 
     * @return Input report.
     */
    public TranslationReport getReport() {
        return report;
    }

    /**
     * Turn the data validation for input on/off.
     * 
     * @param mode
     *            True for on, false for off.
     */
    public void setValidateInput(boolean mode) {
        validateInput = mode;
    }
    
    /**
     * @return The XML validation mode used for input.
     */
    public int getInputValidatingXMLParser() {
        return validateInputUsingXMLParser;
    }

    /**
     * Turn the data validation for output on/off.
     * 
     * @param mode
     *            True for on, false for off.
     */
    public void setValidateOutput(boolean mode) {
        validateOutput = mode;
    }

    /**
     * Sets the XML validation mode used for input.
     * 
     * @param mode
     *            XML validation mode.
     */
    public void setInputValidatingXMLParser(int mode) {
        validateInputUsingXMLParser = mode;
    }

    /**
     * Turn the output content being written on/off.
     * 
     * @param mode
     *            True for on, false for off.
     */
    public void setProduceOutput(boolean mode) {
        produceOutput = mode;
    }

    /**
     * Sets the ability to stop processing the file before reaching end of file
     * if blocks still are in input.
     */
    public void setExhaustInput(boolean mode) {
        exhaustInput = mode;
    }

    /**
     * Gets the ability to stop processing the file before reaching end of file
     * if unproccessed blocks still are in input
     */
    public boolean getExhaustInput() {
        return exhaustInput;
    }

    /**
     * Turn the keeping of unmatched blocks during processing on/off.
     * 
     * @param mode
     *            True for on, false for off.
     */
    public void setKeepUnmatchedBlock(boolean mode) {
        keepUnmatchedBlock = mode;
    }

    /**
     * Turn the saving of the traverser state when unable to look ahead another
     * block on/off.
     * 
     * @param mode
     *            True for on, false for off.
     */
    public void setSaveTraverserStateOnMissingBlock(boolean mode) {
        saveTraverserStateOnMissingBlock = mode;
    }

    /**
     * Return the state of keeping the traverser state when unable to look ahead
     * another block.
     * 
     * @return True for on, false for off.
     */
    public boolean getSaveTraverserStateOnMissingBlock() {
        return saveTraverserStateOnMissingBlock;
    }

    /**
     * Set processing properties for block and field manipulation.
     * 
     * @param props
     *            Properties.
     */
    public void setProperties(Properties props) {
        // Values are read through getProperty, so non-String values come back null and setProperty
        // skips them.
        if (props != null) {
            String key = null;
            for (Iterator iter = props.keySet().iterator(); iter.hasNext();) {
                key = (String) iter.next();
                setProperty(key, props.getProperty(key));
            }
        }
    }

    /**
     * Set a processing property for block and field property.
     * 
     * @param name
     *            Name of the property.
     * @param value
     *            Value of the property.
     */
    public void setProperty(String name, String value) {
        // A null name or value is ignored without any error.
        if ((name == null) || (value == null)) {
            return;
        }

        // special handling for some properties
        if ("StandardProperty.ExhaustInput".equalsIgnoreCase(name)) {
            setExhaustInput(SITranslationEngineProperties.isSet(value));
        } else if ("SIEngineProperty.SaveTraverserStateOnMissingBlock".equalsIgnoreCase(name)) {
            setSaveTraverserStateOnMissingBlock(SITranslationEngineProperties
                    .isSet(value));
        } else if ("SIEngineProperty.ValidateInput".equalsIgnoreCase(name)) {
            setValidateInput(SITranslationEngineProperties.isSet(value));
        } else if ("SIEngineProperty.ValidateOutput".equalsIgnoreCase(name)) {
            setValidateOutput(SITranslationEngineProperties.isSet(value));
        } else if ("StandardProperty.XmlValidation".equalsIgnoreCase(name)) {
            // A non-numeric value throws NumberFormatException, as it does for SetDocNumber and
            // EstimatedInputSize.
            validateInputUsingXMLParser = Integer.parseInt(value);
        } else if ("SIEngineProperty.ReleaseInput".equalsIgnoreCase(name)) {
            setReleaseInput(SITranslationEngineProperties.isSet(value));
        } else if ("SIEngineProperty.ReleaseOutput".equalsIgnoreCase(name)) {
            setReleaseOutput(SITranslationEngineProperties.isSet(value));
        } else if ("SIEngineProperty.NamespaceSchemaMappings"
                .equalsIgnoreCase(name)) {
            setNamespaceSchemaMappings(value);
        } else if ("StandardProperty.EstimatedInputSize".equalsIgnoreCase(name)) {
            // Only the comparison with the threshold is kept, so getProperty returns the
            // large-file flag, not the size.
            if (Long.parseLong(value) > TranslationEngine.LARGE_FILE_THRESHOLD) {
                largeFileSupport = true;
            } else {
                largeFileSupport = false;
            }
            if (logDebug)
            	LogService.logDebug("TRANSLATION",
                    "TRANSLATION_ENGINE", "DEB_TranslationEngine_LargeFile",
                    new Object[]{getLargeFileSupport() + ""});
        } else if ("SIEngineProperty.KeepUnmatchedBlock".equalsIgnoreCase(name)) {
            setKeepUnmatchedBlock(SITranslationEngineProperties.isSet(value));
        } else if ("SIEngineProperty.ReprocessUnmatchedInputBlockFromTopOfMap"
                .equalsIgnoreCase(name)) {
            setReprocessUnmatchedInputBlockFromTopOfMap(SITranslationEngineProperties
                    .isSet(value));
        } else if ("SIEngineProperty.SetDocName".equalsIgnoreCase(name)) {
            setDocName(value);
        } else if ("SIEngineProperty.SetDocNumber".equalsIgnoreCase(name)) {
            setDocNumber(Integer.parseInt(value));
        } else if ("SIEngineProperty.SetOutputToStorageSystem"
                .equalsIgnoreCase(name)) {
            setOutputToStorageSystem(SITranslationEngineProperties.isSet(value));
        } else if ("SIEngineProperty.MaintainFieldNames".equalsIgnoreCase(name)
                && "true".equalsIgnoreCase(value)) {
            // Only the value "true" acts here. Any other value for this name falls through and is
            // stored as a plain property, and field name tracking is never switched off by this
            // method.
            storageSystem.maintainFieldNameValueMap(true);
        } else {
            props.setProperty(name, value);
        }
    }

    /**
     * Get a processing property for block and field property.
     * 
     * @param key
     *            Name of the property.
     */
    public String getProperty(String key) {

        String value = null;

        // special handling for some properties
        if ("StandardProperty.EstimatedInputSize".equalsIgnoreCase(key)) {
            // This returns the large-file flag as "true" or "false", not the estimated size.
            value = Boolean.toString(getLargeFileSupport());
        } else if ("SIEngineProperty.ReleaseInput".equalsIgnoreCase(key)) {
            value = Boolean.toString(getReleaseInput());
        } else if ("SIEngineProperty.ReleaseOutput".equalsIgnoreCase(key)) {
            value = Boolean.toString(getReleaseOutput());
        } else if ("StandardProperty.ExhaustInput".equalsIgnoreCase(key)) {
            value = Boolean.toString(getExhaustInput());
        } else if ("SIEngineProperty.SaveTraverserStateOnMissingBlock"
                .equalsIgnoreCase(key)) {
            value = Boolean.toString(getSaveTraverserStateOnMissingBlock());
        } else if ("SIEngineProperty.ValidateInput".equalsIgnoreCase(key)) {
            value = Boolean.toString(getValidateInput());
        } else if ("SIEngineProperty.ValidateOutput".equalsIgnoreCase(key)) {
            value = Boolean.toString(getValidateOutput());
        } else if ("StandardProperty.XmlValidation".equalsIgnoreCase(key)) {
            value = Integer.toString(getInputValidatingXMLParser());
        } else if ("SIEngineProperty.KeepUnmatchedBlock".equalsIgnoreCase(key)) {
            // Unlike the setter, this returns the text of the last unmatched input block, which is
            // null unless the input processor is stream-based, not the flag.
            value = getInputUnmatchedBlock();
        } else if ("SIEngineProperty.ReprocessUnmatchedInputBlockFromTopOfMap"
                .equalsIgnoreCase(key)) {
            value = Boolean.toString(isReprocessUnmatchedInputBlockFromTopOfMap());
        } else if ("SIEngineProperty.NamespaceSchemaMappings"
                .equalsIgnoreCase(key)) {
            value = getNamespaceSchemaMappings();
        } else if ("SIEngineProperty.SetOutputToStorageSystem"
                .equalsIgnoreCase(key)) {
            value = Boolean.toString(isOutputToStorageSystem());
        } else {
            value = props.getProperty(key);
        }

        return value;
    }

    /**
     * Clear the properties set for block and field manipulation.
     */
    public void clearProperties() {
        props.clear();
    }

    /**
     * @return Properties
     * 
     */
    public java.util.Properties getProperties() {
        return props;
    }

    /**
     * @return True if the data value for input is on
     */
    public boolean getValidateInput() {
        return validateInput;
    }

    /**
     * @return True if the data value for output is on
     */
    public boolean getValidateOutput() {
        return validateOutput;
    }

    /* release input variable */
    public void setReleaseInput(boolean release) {
        releaseInput = release;
    }

    /* release output variable */
    public void setReleaseOutput(boolean release) {
        releaseOutput = release;
    }

    /* use large file support */
    public void setLargeFileSupport(boolean mode) {
        largeFileSupport = mode;
    }

    /* use One Based Week Nums variable */
    public void setOneBasedWeekNums(boolean mode) {
    	converter.setOneBasedWeekNums(mode);
    }

    /**
     * @return value indicating release input (default is false)
     */
    public boolean getReleaseInput() {
        return releaseInput;
    }

    /**
     * @return value indicating release output (default is false)
     */
    public boolean getReleaseOutput() {
        return releaseOutput;
    }

    /**
     * @return value indicating large file support (default is false)
     */
    public boolean getLargeFileSupport() {
        return largeFileSupport;
    }

    /* use for large file support - maximum disk space allowed during a file */
    public void setMaximumDiskSpaceAllowed(long mdsa) {
        maximumDiskSpaceAllowed = mdsa;
    }

    /* use for large file support - maximum disk space allowed during a file */
    public long getMaximumDiskSpaceAllowed() {
        return maximumDiskSpaceAllowed;
    }

    /* use for large file support - limit the disk space allowed during a file */
    public void setLimitDiskSpaceAllowed(boolean mode) {
        limitDiskSpaceAllowed = mode;
    }

    /* use for large file support - has the disk space allowed during a file been limited? */
    public boolean isLimitDiskSpaceAllowed() {
        return limitDiskSpaceAllowed;
    }

    public boolean isExceedDiskSpaceAllowed() {
        return exceedDiskSpaceAllowed;
    }

    public void setExceedDiskSpaceAllowed(boolean mode) {
        exceedDiskSpaceAllowed = mode;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocNumber(int docNumber) {
        this.docNumber = docNumber;
    }

    public DataConverter getDataConverter() {
        // converter is null only after terminate, and it is then rebuilt using the map description
        // when a map is set.
        if (converter == null) {
            if (getTranslationObject() != null) {
                converter = new DataConverter(getTranslationObject()
                        .getTemplateHeader().getDescription());
            } else {
                converter = new DataConverter();
            }
        }

        return converter;
    }

    public boolean isDataExhausted() {
        // This is true before any input processor has been created.
        if (inputBlockProcessor == null)
            return true;
        else
            return inputBlockProcessor.isEnd();
    }

    public int getInputBlockCount() {
        if (inputBlockProcessor == null)
            return 0;
        else
            return inputBlockProcessor.getBlockCount();
    }

    public int getOutputBlockCount() {
        if (outputBlockProcessor == null)
            return 0;
        else
            return outputBlockProcessor.getBlockCount();
    }

    public boolean allowSignedDecimal() {
        return allowSignedDecimal;
    }

    public boolean checkSignedDecimal() {
        return checkSignedDecimal;
    }

    public void setAllowSignedDecimal(boolean allowSignedDecimal) {
        this.allowSignedDecimal = allowSignedDecimal;
    }
    
    public void setCheckSignedDecimal(boolean checkSignedDecimal) {
        this.checkSignedDecimal = checkSignedDecimal;
    }

    public boolean generateSignedDecimal() {
        return generateSignedDecimal;
    }

    public void setGenerateSignedDecimal(boolean generateSignedDecimal) {
        this.generateSignedDecimal = generateSignedDecimal;
    }
    
    /**
     * set whether translation engine should reprocess the unmatched input block from top of map when
     * match fails
     * 
     * @param mode
     */
    public void setReprocessUnmatchedInputBlockFromTopOfMap(boolean mode) {
        reprocessUnmatchedInputBlockFromTopOfMap = mode;
    }

    protected boolean reprocessUnmatchedInputBlockFromTopOfMap = false;

    /**
     * returns whether translation engine should reprocess the unmatched input block from top of map when
     * match fails
     * 
     * @return boolean true - reprocessing the unmatched input block from top
     */
    public boolean isReprocessUnmatchedInputBlockFromTopOfMap() {
        return reprocessUnmatchedInputBlockFromTopOfMap;
    }

    /**
     * Perform a translation of the input source data using the map and rules.
     * The resulting output data is written to the target output object.
     * 
     * @param in
     *            Input.
     * @param out
     *            Output.
     * @return Input translation report.
     * @exception TranslationException
     *                Unable to translate the input data properly.
     */
    public TranslationReport translate(Object in, Object out)
            throws TranslationException {

        // pass validation settings to the external data harness
        if (externalData != null) {
            // The harness receives the validation flags on every call, even one that then fails
            // for lack of a translation object.
            externalData.setProperty("SIEngineProperty.ValidateInput", Boolean.toString(validateInput));
            externalData.setProperty("SIEngineProperty.ValidateOutput", Boolean.toString(validateOutput));
        }

        LogService.resetTrace();
        // The status starts every call as true. Handlers in doTranslation set it false, and the
        // listener receives the final value below.
        translation_status = true;

        // no object? report it!!!
        if (translationObject == null) {
        	// With no map, the status is failed and the listener is told before the exception is
        	// thrown; no report is created.
        	translation_status = false;
            if ((translationEvent) && (transListener != null)) {
                transListener.translationFailed(props.getProperty("username"), "Translation object not "
                        + "initialized - cannot perform translation");
            }
            throw new TranslationException("translation object not "
                    + "initialized - cannot perform translation");
        }

        if (logDebug)
            LogService.logDebug("TRANSLATION",
                    "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_map",
                    new Object[]{translationObject.getTemplateHeader()
                        .getDescription() + ""});
        	
        if (LogService.trace)
            LogService.trace("TRANSLATE: "
                    + translationObject.getTemplateHeader().getDescription());

        // set data objects to process
        if (input != in) {
            // Comparison is by identity. Only a different input object restarts the input
            // iteration count; passing the same object again continues the count, and
            // resetDynamicDataFromObject clears storage only from iteration 2 on.
            input = in;
            // user changed the input
            inputIteration = 0;
        }

        // As with input, only a different output object restarts the output iteration count.
        if (output != out) {
            output = out;
            // user changed the output
            outputIteration = 0;
        }

        // A non-null target forces output on; a null target leaves the earlier produceOutput
        // setting in place.
        if (out != null) {
            // when an output target is provided translation must produce output
            this.setProduceOutput(true);
        }

        // create report (not requiring a command)
        this.report = new TranslationReport(); 
        // Report sections used by this class: 1 for the header, 2 while translating, 3 for input,
        // 4 for output, 5 for the post-session rule and 6 for the end.
        this.report.setEngine(this);

        // begin processing section
        this.report.setActiveSection((byte) 1);

        // write translation object description
        ReportEntry entry =
            new ReportEntry(ReportSeverity.INFORMATIONAL, false,
                    ReportCodes.TranslationObjectName);
        // Header entry codes: 20 is the map description, 27 the document name, 28 the document
        // number, 12 the start time, 13 the end time and 19 the elapsed milliseconds.
        entry.addInfo(ReportCodes.TranslationObjectName, translationObject
                .getTemplateHeader().getDescription());
        this.report.addEntry(entry);

        // write name of the document processing if user has set the name
        if (this.docName != null) {
            entry = new ReportEntry(ReportSeverity.INFORMATIONAL, false,
                    ReportCodes.DocName);
            entry.addInfo(ReportCodes.DocName, this.docName);
            this.report.addEntry(entry);
        }

        // write the doc number of the document processing if user has set docNumber
        if (this.docNumber > 0) {
            // The document number is written only when positive, so the default 0 and negative
            // numbers are left out.
            entry = new ReportEntry(ReportSeverity.INFORMATIONAL, false,
                    ReportCodes.DocNumber);
            entry.addInfo(ReportCodes.DocNumber, Integer
                    .toString(this.docNumber));
            this.report.addEntry(entry);
        }

        // create report time entry
        long startTime = System.currentTimeMillis();

        Date startDate = new Date(startTime);
        entry = new ReportEntry(ReportSeverity.INFORMATIONAL, false,
                ReportCodes.StartTime);
        entry.addInfo(ReportCodes.StartTime, startDate);
        this.report.addEntry(entry);

        // Build sequencers init block sequencer processors
        if (inputBlockSequencer == null) {
            // Input processors are built once and reused across calls until setTranslationObject
            // clears them.
            createInputTranslator();
        }
        if (this.produceOutput) {
            if (outputBlockSequencer == null) {
                createOutputTranslator();
            } else {
                // Reused output processors still point at the previous target, so the new output
                // is pushed into them. The secondary output is fetched from the harness again on
                // each call.
                if (this.output != null && outputBlockProc != null)
                    outputBlockProc.setOutput(output);
                if (this.output != null && externalData != null
                        && output2BlockProc != null
                        && externalData instanceof IPostTranslation) {
                    output2 = ((IPostTranslation) externalData)
                            .getPostTranslationOutput();
                    if (output2 != null)
                        output2BlockProc.setOutput(output2);
                }
            }
        }

        // The occurrence map exists only while a sequencer tracks occurrences; otherwise it stays
        // null and addBlockOccurrence does nothing. inputBlockSequencer is never null here because
        // it is created just above.
        if ((this.inputBlockSequencer.isTrackingBlockOccurrences())
                || (this.outputBlockSequencer != null && this.outputBlockSequencer
                        .isTrackingBlockOccurrences())) {
            if (this.blockOccurrences == null) {
                // Capacity is the map's block count plus 20%, truncated: 50 blocks give 60, and 7
                // blocks give 8 (from 8.4).
                int capacity = translationObject.getTotalNumberOfBlocks();
                // Add 20%
                capacity = (int) (capacity + capacity * .2f);
                this.blockOccurrences = new HashMap<Long, StorageOpcodeResult>(capacity);
            } else {
                this.blockOccurrences.clear();
            }
        }

        // translation has not started and now is
        if ((translationEvent) && (transListener != null))
        	transListener.translationStarted(props.getProperty("username"), 
                    translationObject.getTemplateHeader().getDescription());

        doTranslation();

        // end the processing section
        report.setActiveSection((byte) 6);

        // write end time
        long elapsedTime = System.currentTimeMillis() - startTime;
        Date endDate = new Date();
        entry = new ReportEntry(ReportSeverity.INFORMATIONAL, false,
                ReportCodes.EndTime);
        entry.addInfo(ReportCodes.EndTime, endDate);
        this.report.addEntry(entry);

        // write elapsed time (total time the engine ran)
        entry = new ReportEntry(ReportSeverity.INFORMATIONAL, false,
                ReportCodes.ExecutionTimeMillis);
        entry.addInfo(ReportCodes.ExecutionTimeMillis, elapsedTime);
        this.report.addEntry(entry);

        // The report goes to the caller and the field is cleared, so getReport returns null
        // between translations.
        TranslationReport result = this.report;
        this.report = null;

        if ((translationEvent) && (transListener != null))
        	transListener.translationEnded(props.getProperty("username"), translationObject
                    .getTemplateHeader().getDescription(), translation_status);

        if (logDebug)
            LogService.logDebug("TRANSLATION",
                    "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_str1");
        
        // After this reset, reading translation_status shows true again; the outcome survives only
        // in the report and the listener event.
        translation_status = true;
        // return report
        return result;
    }

    /**
     * Create an input block sequences and block processor based upon the file
     * type.
     */
    private void createInputTranslator() {
        // get BlockSequencer and BlockProcessor from template header
        byte inputFileType = translationObject.getTemplateHeader().getInputFileType();
        inputSyntaxFactory = translationObject.getSyntaxManager()
                .getSyntaxFactory(inputFileType);
        inputBlockSequencer = inputSyntaxFactory
                .createInputBlockSequencer(input, this);
        inputBlockProcessor = inputSyntaxFactory.createInputBlockProcessor(
                input, this);
        inputFieldProcessor = inputSyntaxFactory.createInputFieldProcessor(
                input, this);

        // set translation engine
        inputFieldProcessor.setTranslationEngine(this);
        inputBlockProcessor.setTranslationEngine(this);

        // Sequencer is reused, so we need to reset block processor
        inputBlockSequencer.setBlockProcessor(inputBlockProcessor);

        // This only switches occurrence tracking on; a reused sequencer is never switched back off
        // here.
        if (translationObject.getRules().needBlockOccurrenceInfo()) {
            inputBlockSequencer.setTrackBlockOccurrences(true);
        }
    }

    /**
     * Create an output block sequences and block processor based upon the file
     * type.
     */
    private void createOutputTranslator() {
        // get BlockSequencer and BlockProcessor from template header
        byte outputFileType = translationObject.getTemplateHeader().getOutputFileType();
        outputSyntaxFactory = translationObject.getSyntaxManager()
                .getSyntaxFactory(outputFileType);

        outputBlockSequencer = outputSyntaxFactory
                .createOutputBlockSequencer(output);
        outputBlockProc = (OutputBlockProcessor) outputSyntaxFactory
                .createOutputBlockProcessor(output);
        FieldProcessor outputFieldProc = outputSyntaxFactory
                .createOutputFieldProcessor(output);

        // set translation engine
        outputFieldProc.setTranslationEngine(this);
        outputBlockProc.setTranslationEngine(this);
        outputBlockProc.getBlockHandler().setFieldProcessor(outputFieldProc);
        // A combined processor is used only when there is an output target and the harness
        // implements IPostTranslation and supplies a non-null secondary output.
        usingCombinedOutputBlockProc = false;

        if (this.output != null && externalData != null
                && externalData instanceof IPostTranslation) {
            output2 = ((IPostTranslation) externalData)
                    .getPostTranslationOutput();
            if (output2 != null) {
                output2BlockProc = (OutputBlockProcessor) outputSyntaxFactory
                        .createOutputBlockProcessor(output2);
                FieldProcessor output2FieldProc = outputSyntaxFactory
                        .createOutputFieldProcessor(output2);
                output2FieldProc.setTranslationEngine(this);
                output2BlockProc.setTranslationEngine(this);
                output2BlockProc.getBlockHandler().setFieldProcessor(
                        output2FieldProc);
                usingCombinedOutputBlockProc = true;
            }
        }

        if (usingCombinedOutputBlockProc) {
            // The combined processor wraps both processors, and it also receives the engine
            // reference.
            outputBlockProcessor = new OutputCombinedBlockProcessor(
                    outputBlockProc, output2BlockProc);
            outputBlockProcessor.setTranslationEngine(this);
        } else {
            outputBlockProcessor = outputBlockProc;
        }

        // Sequencer is reused, so we need to reset block processor
        outputBlockSequencer.setBlockProcessor(outputBlockProcessor);

        if (translationObject.getRules().needBlockOccurrenceInfo()) {
            outputBlockSequencer.setTrackBlockOccurrences(true);
        }
    }

    /**
     * The executer is built only when none exists; setTranslationObject clears it so that a new
     * map gets its own program. This requires translationObject.getRules() to be non-null.
     */
    public void createExtendedRuleExecuter() {
        if (extendedRuleExecuter == null) {
            extendedRuleExecuter = new ExtendedRuleExecuter(512, this);

            // get template rules
            extendedRuleExecuter.setProgram(translationObject.getRules().getProgram());

            // each opcode set registers itself with the executer
            new BasicOpcodes(extendedRuleExecuter);
            new DateOpcodes(extendedRuleExecuter);
            new StringOpcodes(extendedRuleExecuter);
            new StorageOpcodes(extendedRuleExecuter);
            new IOOpcodes(extendedRuleExecuter);
            new UserExitOpcodes(extendedRuleExecuter);
            new DBOpcodes(extendedRuleExecuter);
            new UnsupportedOpcodes(extendedRuleExecuter);
        }
    }

    public void initializeStorageGroups() {
        storageSystem.createStorageGroups(translationObject
                .getStorageSystemInfo().getStorageGroupInfo());
    }

    /**
     * Access method for storage system.
     * 
     * @return The storage system.
     */
    public StorageSystem getStorageSystem() {
        return storageSystem;
    }

    /**
     * Based upon whether input processing (input block sequencer) or output
     * processing (output block sequencer) is occurring, the active block
     * sequencer will be returned.
     * 
     * @return The active block sequencer.
     */
    public BlockSequence getActiveBlockSequencer() {
        // Between phases both flags are false and the result is null.
        if (processingInput)
            return inputBlockSequencer;
        else if (processingOutput)
            return outputBlockSequencer;
        else
            return null;
    }

    /**
     * Based upon whether input processing (input field processor) or output
     * processing (output field processor) is occurring, the active field
     * processor will be returned.
     * 
     * @return The active field processor.
     */
    public FieldProcessor getActiveFieldProcessor() {
        if (processingInput)
            return inputFieldProcessor;
        else if (processingOutput)
            return outputBlockProcessor.getBlockHandler().getFieldProcessor();
        else
            return null;
    }

    /**
     * Reset data that changes for each invocation of translate and must be
     * recreated
     */
    protected boolean resetDynamicDataFromObject(int inputIteration,
            int outputIteration) {
        short errorCode = -1;
        byte section = -1;
        boolean status = true;
        // This is true when bit value 2 of the system flags is clear: flags 5 give true, flags 6
        // give false.
        boolean manifestGetFieldBugFor2x = ((translationObject.getTemplateHeader().getSystemFlags() & TemplateHeader.THREE_X_STORAGE_FIELD_CHECK) == 0);

        // input encoding: engine property first, then the map's encoding info
        String inDocEncoding = getProperty("encodings.input.1");
        // The engine property encodings.input.1 takes precedence. The map's encoding info is
        // consulted only when that property is missing, and the encoding may remain null.
        if (inDocEncoding == null) {
	        EncodingInfo encodingInfo = translationObject.getEncodingInfo();
	        if (encodingInfo != null)
	        	inDocEncoding = encodingInfo.getInputEncodingAt(1); 
        }        
        // The storage system is null only after terminate. The group count is the maximum group id
        // plus 1, so a maximum id of 9 gives 10 groups.
        if (storageSystem == null) {
            this.storageSystem = new StorageSystem(translationObject
                    .getMaxFieldsInAnyBlock(), translationObject
                    .getStorageSystemInfo().getMaxGroupId() + 1,
                    manifestGetFieldBugFor2x, largeFileSupport, (byte) translationObject
                            .getStorageSystemInfo().getMaxNestLevel(), inDocEncoding);
        } else {
            // Storage is cleared only from the second input iteration on. Iteration 1 relies on
            // the clear at the end of the previous doTranslation.
            if (inputIteration > 1)
                this.storageSystem.clear();

            storageSystem.reinitialize(translationObject.getMaxFieldsInAnyBlock(),
                    translationObject.getStorageSystemInfo().getMaxGroupId() + 1,
                    manifestGetFieldBugFor2x, largeFileSupport,
                    (byte) translationObject.getStorageSystemInfo().getMaxNestLevel());            
        }
        // The encoding is applied on both paths because reinitialize takes no encoding.
        storageSystem.setEncoding(inDocEncoding);
        storageSystem.setGroupEncoding(inDocEncoding,true);

        // Storage groups are rebuilt on every iteration, after the storage system has been sized.
        initializeStorageGroups();
        storageSystem.setUseBigDecimal(useBigDecimal);
        storageSystem.clearFieldNameValueMap();
        // The field name map is emptied on every iteration and refilled only when output goes to
        // the storage system.
        if (outputToStorageSystem)
            storageSystem.maintainFieldNameValueMap();

        if (blockOccurrences != null) {
            blockOccurrences.clear();
        }

        // Failures are reported under section 3 for input and 4 for output, with error 401 for the
        // field processor and 400 for the block processor. The field processor is initialized
        // first, then the block processor, then the sequencer, and a failure skips everything
        // after it.
        section = 3;
        status = inputFieldProcessor.initialize(inputIteration);
        if (!status)
            errorCode = 401;
        if (status) {
            status = inputBlockProcessor.initialize(inputIteration);
            if (!status)
                errorCode = 400;
        }
        if (status) {
            inputBlockSequencer.initialize(this, validateInput,
                    translationObject.getStorageSystemInfo().getMaxNestLevel(),
                    inputIteration);
        }
        // The output side is initialized only when output is produced.
        if (status && this.produceOutput) {
            section = 4;
            status = outputBlockProcessor.getBlockHandler().getFieldProcessor()
                    .initialize(outputIteration);
            if (!status)
                errorCode = 401;
            if (status) {
                status = outputBlockProcessor.initialize(outputIteration);
                if (!status)
                    errorCode = 400;
            }
            if (status) {
                outputBlockSequencer.initialize(this, validateOutput,
                        translationObject.getStorageSystemInfo()
                                .getMaxNestLevel(), outputIteration);
            }
        }

        // create data space
        if (status) {
            // get template data
            dataSpace = translationObject.getTemplateData().createDataSpace();
            // A fresh data space is built from the template data on every iteration.
            // extendedRuleExecuter must already exist, which setTranslationObject ensures only
            // when the map has rules.
            dataSpace.setUseBigDecimal(useBigDecimal);

            // Set the initialization flag in the data space
            dataSpace.setInitializeExtendedRuleVariables(initializeExtendedRuleVariables);

            // use extended rule executer
            extendedRuleExecuter.setDataSpace(dataSpace);

        } else {
            // On failure no new data space is assigned, and the one from the previous iteration
            // stays in place.
            report.setActiveSection(section);
            report.addEntry(new ReportEntry(ReportSeverity.ERROR, false,
                    errorCode));
        }

        return status;
    }

    /**
     * Translate the input data.
     * 
     * @exception TranslationException
     *                Unable to translate the input data properly.
     */
    private void translateInput() throws TranslationException {

        // activate input processing and reset storage phase
        processingInput = true;
        storageSystem.setPhase(StorageSystem.INPUT);

        if (logDebug)
            LogService.logDebug("TRANSLATION",
                    "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_str2");
        if (LogService.trace)
            LogService.trace("READINPUT (iteration " + inputIteration + ")");

        // get data format model
        DataFormatModel dataFormatModel = this.translationObject.getDataModel();

        // set correct report section
        report.setActiveSection((byte) 3);
        report.setActiveSyntax(translationObject.getTemplateHeader().getInputFileType());
        inputBlockSequencer.processFileFormat(dataFormatModel.getInputFileFormat());

        // An interrupt only adds entry 402 after input has been processed. The thread's interrupt
        // flag stays set, so translateOutput then returns without writing.
        if (allowInterrupt && Thread.currentThread().isInterrupted()) {
        	ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.TranslationInterrupted);
        	report.addEntry(entry);        	
        }
        
        // deactivate input processing
        processingInput = false;
    }

    /**
     * Write the output data.
     * 
     * @exception TranslationException
     *                Unable to write the output data properly.
     */
    private void translateOutput() throws TranslationException {
       
    	// Output is skipped when disabled, or when interrupts are allowed and the thread has been
    	// interrupted; processingOutput then stays false.
    	if ( (!this.produceOutput) || (allowInterrupt && Thread.currentThread().isInterrupted())) {
        	return;
        }

        // activate output processing and reset storage phase
        processingOutput = true;
        storageSystem.setPhase(StorageSystem.OUTPUT);

        if (logDebug)
            LogService.logDebug("TRANSLATION",
                    "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_str3");
        if (LogService.trace)
            LogService.trace("WRITEOUTPUT (iteration " + outputIteration + ")");

        // get data format model
        DataFormatModel dataFormatModel = this.translationObject.getDataModel();

        // set correct report section
        report.setActiveSection((byte) 4);
        report.setActiveSyntax(translationObject.getTemplateHeader().getOutputFileType());
        outputBlockSequencer.processFileFormat(dataFormatModel.getOutputFileFormat());

        if (allowInterrupt && Thread.currentThread().isInterrupted()) {
        	ReportEntry entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.TranslationInterrupted);
        	report.addEntry(entry);        	
        }
        
        // deactivate output processing
        processingOutput = false;
    }

    private void finishInputIteration() {
        // activate input processing
        processingInput = true;

        // The flag is set around finishing so that callbacks from the sequencer see the input
        // processors as active.
        inputBlockSequencer.finishIteration(keepUnmatchedBlock);

        // deactivate input processing
        processingInput = false;
    }

    private void finishOutputIteration() {
        processingOutput = true;
        // Unmatched blocks are never kept on the output side.
        outputBlockSequencer.finishIteration(false);

        // deactivate output processing
        processingOutput = false;
    }

    /**
     * Translate the input data.
     * 
     * @exception TranslationException
     *                Unable to translate the input data properly.
     */
    private void doTranslation() throws TranslationException {
        int offset = -1;

        // set correct report section
        report.setActiveSection((byte) 2);

        // Each pass re-initializes storage and processors, runs the pre-session rule, reads input,
        // writes output, finishes both iterations and runs the post-session rule. Passes repeat
        // while the disk space limit has not been exceeded, exhaustInput is on and the input
        // processor is not at its end. With exhaustInput off, exactly one pass runs.
        do {
            // The iteration counters are pre-incremented, so the first pass after a new input or
            // output object initializes with iteration 1 on both sides. When input comes from the
            // storage system, this reset, the pre-session rule and input reading are all skipped,
            // and the counters do not advance. A false result means an error entry is already in
            // the report, and the translation ends here without finishTranslation, report
            // processing or the final storage clear.
            if (!inputFromStorageSystem && !resetDynamicDataFromObject(++inputIteration,
                    ++outputIteration)) {
                // initialization failed, an error entry was added to the report
                return;
            }

            // Storage phases follow the pass: 1 for the pre-session rule, 2 while reading input, 3
            // while writing output and 4 for the post-session rule.
            storageSystem.setPhase(StorageSystem.PRE_SESSION);

            // run the pre-session rule
            offset = translationObject.getRules().getRuleOffset(0);

            long executionTime = 0;
            double numberSeconds = 0;

            try {
            	// Rule offset slot 0 holds the pre-session rule and slot 1 the post-session rule;
            	// -1 means the map has no such rule.
            	if (!inputFromStorageSystem) {
	                // execute pre-session rule
	                if (offset != -1) {
	                    ReportEntry entry;
	                    try {
	                        // A failing pre-session rule is recorded as error 170 with the rule's
	                        // message and marks the status failed, but input and output processing
	                        // still go ahead.
	                        extendedRuleExecuter.executeRule(offset, null);

	                    } catch (RuleException ruleException) {
	                        entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.ExtendedRuleFailure);

	                        entry.addInfo(ReportCodes.Exception, ruleException.getMessage());
	                        report.addEntry(entry);
	                        
	                        translation_status = false;
	                        if ((translationEvent) && (transListener != null)) {
	                        	transListener.translationFailed(props.getProperty("username"), "Failed to execute pre-session rule");
	                        }
	                    }
	                }

	                if (logDebug)
	                    executionTime = System.currentTimeMillis();

	                // Once the disk space limit has been exceeded, no more input is read. This
	                // class only reads the flag; it changes through setExceedDiskSpaceAllowed.
	                if (!isExceedDiskSpaceAllowed()) {
	                    translateInput();
	                }
               
            	}
                if (logDebug) {
                    numberSeconds = (System.currentTimeMillis() - executionTime)/1000.0;

                    LogService.logDebug("TRANSLATION",
                            "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_ExecutionTime",
                            new Object[]{numberSeconds+""});
                    LogService.logDebug("TRANSLATION",
                            "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_NumberEntries",
                            new Object[]{getStorageSystem().getPagedInCount()+""});
                    LogService.logDebug("TRANSLATION",
                            "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_NumberEntries2",
                            new Object[]{getStorageSystem().getPagedOutCount()+""});
                    LogService.logDebug("TRANSLATION",
                            "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_NumberSort",
                            new Object[]{getStorageSystem().getSortCount()+""});
                }
                if (logDebug) { 
                    executionTime = System.currentTimeMillis();
                }
                // output stays in the storage system
                if (outputToStorageSystem)
                	return;
                // Reaching this line means outputToStorageSystem is off. With it on, the method
                // has already returned, leaving the parsed data in storage and skipping output
                // writing, iteration finishing, the post-session rule, finishTranslation, report
                // processing and the final storage clear.
                if (!isExceedDiskSpaceAllowed()) {
                	translateOutput();
                }
                if (logDebug) {
                    numberSeconds = (System.currentTimeMillis() - executionTime)/1000.0;

                    LogService.logDebug("TRANSLATION",
                            "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_executionTime2",
                            new Object[]{numberSeconds+""});
                    LogService.logDebug("TRANSLATION",
                            "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_numberEntries2",
                            new Object[]{getStorageSystem().getPagedInCount()+""});
                    LogService.logDebug("TRANSLATION",
                            "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_numberEntries3",
                            new Object[]{getStorageSystem().getPagedOutCount()+""});
                    LogService.logDebug("TRANSLATION",
                            "TRANSLATION_ENGINE", "DEB_TranslationEngineImpl_numberSorts2",
                            new Object[]{getStorageSystem().getSortCount()+""});
                }
            } catch (TranslationException ex) {
                // The status is set to failed before the cause is examined, so even an absorbed
                // SAX fault ends with a failed translation_status.
                translation_status = false;
                if ((translationEvent) && (transListener != null)) {
                    transListener.translationFailed(props.getProperty("username"), "Caught TranslationException");
                }
                // XML parser faults end the input instead of failing the translation
                Throwable targetException = ex.getTargetException();

                // Only a SAX parser fault is absorbed. The input handler is marked at its end and
                // the loop is left, so this pass skips its finishing steps and post-session rule,
                // but finishTranslation and report processing still run. The cast requires the
                // input block processor to carry an XMLInputBlockHandler. Any other cause is
                // rethrown out of translate after the failure event has been sent.
                if (targetException instanceof SAXException) {
                    XMLInputBlockHandler ibh = (XMLInputBlockHandler) inputBlockProcessor
                            .getBlockHandler();
                    ibh.setIsEnd(true);
                    if (outputToStorageSystem)
                    	return;
                    break; // break out of the do-while
                } else {
                    throw ex;
                }
            }

            // set correct report section and then do final input-related tasks
            report.setActiveSection((byte) 3);
            report.setActiveSyntax(translationObject.getTemplateHeader().getInputFileType());
            finishInputIteration();

            // output related finishing tasks
            if (this.produceOutput) {

                // set correct report section and then finish output iteration
                report.setActiveSection((byte) 4);
                report.setActiveSyntax(translationObject.getTemplateHeader().getOutputFileType());
                finishOutputIteration();
            }

            // set correct report section and then finish input/output
            // translation by running post-session opcode
            report.setActiveSection((byte) 5);
            offset = translationObject.getRules().getRuleOffset(1);

            storageSystem.setPhase(StorageSystem.POST_SESSION);

            // A failing post-session rule is recorded as error 170, like the pre-session one, and
            // the loop still continues if more input remains.
            if (offset != -1) {
                ReportEntry entry;

                try {
                    extendedRuleExecuter.executeRule(offset, null);

                } catch (RuleException ruleException) {
                    entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.ExtendedRuleFailure);

                    entry.addInfo(ReportCodes.Exception, ruleException.getMessage());
                    report.addEntry(entry);
                    translation_status = false;
                    if ((translationEvent) && (transListener != null)) {
                    	transListener.translationFailed(props.getProperty("username"), "Failed to execute post-session rule");
                    }
                }
            }
        // Continue the computation flow while we have more input to write
        // and not to exceed disk space allowed
        } while (!isExceedDiskSpaceAllowed() && this.exhaustInput
                && !inputBlockProcessor.isEnd());

        // finish the translation
        inputBlockSequencer.finishTranslation();
        // The output sequencer is finished only when output is produced, because with
        // produceOutput off it may never have been created.
        if (this.produceOutput)
            outputBlockSequencer.finishTranslation();

        // Report processing runs once, after all passes: input syntax problems under section 3,
        // then output under section 4, then the post-translation tasks of a harness that
        // implements IPostTranslation.
        try {
            // process report for problems related to the input document
            report = inputSyntaxFactory.processReport(report,
                    (short) 3, this);

            // outputSyntaxFactory stays null until an output translator has been created, which
            // happens only when output is produced.
            if (outputSyntaxFactory != null) {
                // process report for problems related to the output document
                report = outputSyntaxFactory.processReport(report,
                        (short) 4, this);
            }

            ExternalDataHarness harness = getExternalDataHarness();
            if (harness != null && harness instanceof IPostTranslation) {
                ((IPostTranslation) harness).doPostTranslationTasks(this);
            }

        } catch (SQLException ex) {
            
            ReportEntry entry;
            // Database and transaction-register failures during report processing become error 140
            // in the report instead of propagating, and translation_status is not changed by them.
            entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.StandardRuleFailure);
            entry.addInfo(ReportCodes.Exception, ex
                    .getMessage());
            report.addEntry(entry);
            if ((translationEvent) && (transListener != null))
            	transListener.translationFailed(props.getProperty("username"), "Caught SQLException during process report");

        } catch (TransactionRegisterException ex) {
            
            ReportEntry entry;
            entry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.StandardRuleFailure);
            entry.addInfo(ReportCodes.Exception, ex
                    .getMessage());
            report.addEntry(entry);
            if ((translationEvent) && (transListener != null))
            	transListener.translationFailed(props.getProperty("username"), "Caught TransactionRegisterException during process report");

        }

        // cleanup storage system
        storageSystem.clear();
    }

    /**
     * Access method for extened rule executer.
     * 
     * @return The extended rule executer.
     */
    public ExtendedRuleExecuter getExtendedRuleExecuter() {
        return extendedRuleExecuter;
    }

    /**
     * Access method for data space.
     * 
     * @return The data space.
     */
    public DataSpace getDataSpace() {
        return dataSpace;
    }

    /**
     * Return the status of processing input.
     * 
     * @return Processing input status.
     */
    public boolean isProcessingInput() {
        return processingInput;
    }

    /**
     * Return setting for use of BigDecimal.
     * 
     * @return Setting for use of BigDecimal.
     */
    public boolean isUsingBigDecimal() {
        return useBigDecimal;
    }

    /**
     * Return setting for keeping trailing zeroes.
     * 
     * @return Setting for keeping trailing zeroes.
     */
    public boolean isKeepingTrailingZeros() {
        return keepTrailingZeros;
    }

	 /**
     * Return setting for interrupting 
     * 
     * @return Interrupt flag for interruption.
     */
    public boolean isInterruptAllowed() {
        return allowInterrupt;
    }

    /**
     * Terminate the TranslationEngine.
     */
    public void terminate() {
        // The input sequencer is finished but kept. After this call storageSystem and props are
        // null, so the engine cannot translate again.
        if (inputBlockSequencer != null) {
            inputBlockSequencer.finishTranslation();
        }

        if (outputBlockSequencer != null) {
            outputBlockSequencer.finishTranslation();
            outputBlockSequencer = null;
        }

        // cleanup
        storageSystem.clear();
        storageSystem = null;

        if (blockOccurrences != null) {
            blockOccurrences.clear();
            blockOccurrences = null;
        }

        translationObject = null;
        extendedRuleExecuter = null;
        dataSpace = null;
        input = null;
        inputSyntaxFactory = null;
        inputBlockProcessor = null;
        inputFieldProcessor = null;
        report = null;
        output = null;
        outputBlockProcessor = null;
        entityResolver = null;
        converter = null;

        if (props != null) {
            props.clear();
            props = null;
        }
        externalBinaryData = null;
        externalData = null;
    }

    public SyntaxFactory getInputSyntaxFactory() {
        return inputSyntaxFactory;
    }

    public SyntaxFactory getOutputSyntaxFactory() {
        return outputSyntaxFactory;
    }

    private String getInputUnmatchedBlock() {
        String block = null;
        // A last unmatched block is only available from a stream-based input processor.
        if (getInputBlockSequencer() != null
                && getInputBlockSequencer().getBlockProcessor() instanceof InputStreamBlockProcessor) {
            block = getInputBlockSequencer().getBlockProcessor()
                    .getLastUnmatchedDataBlock();
        }
        return block;
    }

    public boolean canContinueTranslationWithCurrentStream(IMap newMap) {
        // This always returns false, so a new map never continues on the current stream.
        return false;
    }

    public void getBytesConsumedByTranslation() {
    }
    
	boolean outputToStorageSystem = false;
    public void setOutputToStorageSystem(boolean outputToStorageSystem) {
    	this.outputToStorageSystem = outputToStorageSystem;
    }
    
    public boolean isOutputToStorageSystem() {
    	return outputToStorageSystem;
    }

    boolean inputFromStorageSystem = false;
    public void setInputFromStorageSystem(boolean inputFromStorageSystem) {
    	this.inputFromStorageSystem = inputFromStorageSystem;
    }

    public String getFieldValue(String name, int[] occurenceCounts) {
    	return storageSystem.getFieldValue(name, occurenceCounts);
    }

    public Map<TwoObjectKey, FieldLocation> getFieldValues() {
    	return storageSystem.getFieldValues();
    }
    
    public void setFieldValue(int groupId, int fieldId, int[] occurenceCounts, Object fieldValue){
        // The occurrence counts are converted to an Index before being stored in the main store.
        storageSystem.setFieldInMainStore(groupId, Index.fromIntArray(occurenceCounts), fieldId, fieldValue);
    }
    
    public int countGroupInstances(int groupId, int[] occurenceCounts) {
    	// The nesting depth passed is the length of the occurrence array.
    	return storageSystem.countGroupInstances(groupId, occurenceCounts.length, occurenceCounts);
    }

	public int getGroupCount(int grpID, int[] occurenceCounts) {
		int groupCount = 0;
		// Key format: group 3 with counts [1, 2] gives "3-1:2", and an empty array gives "3-".
		StringBuffer key = new StringBuffer();
		key.append(grpID);
		key.append('-');
		for(int i = 0; i < occurenceCounts.length; i++) {
			if (i > 0)
				key.append(':');
			key.append(occurenceCounts[i]);
		}
		
        Integer count = storageSystem.getGroupCountsMap().get(key.toString());
        // A missing entry counts as 0 groups.
        if (count != null)
        	groupCount = count;
        return groupCount;
	}
	
	public void deleteGroup(int groupId, int[] occurenceCounts) {
		storageSystem.deleteGroup(groupId, occurenceCounts);
	}
	
	public String getBlockIDForLineNumber(int lineNumber) {
		return storageSystem.getBlockIDForLineNumber(lineNumber);
	}
}
