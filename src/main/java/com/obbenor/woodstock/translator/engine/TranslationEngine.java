/*
 * Front end of the translator: it picks a per-thread execution context, reads storage and SQL
 * settings from the translator properties into static fields, and forwards nearly every call to a
 * TranslationEngineImpl created in the constructor. The constructor refuses a null context, so a
 * usable context must exist before an engine is built. A caller configures the engine through
 * setters and properties, then calls translate or validateInput, and finally terminate, which
 * drops the impl. main drives this whole sequence from command-line arguments.
 */
package com.obbenor.woodstock.translator.engine;

import com.obbenor.woodstock.translator.blockprocessor.InputStreamBlockProcessor;
import com.obbenor.woodstock.translator.interfaces.IMap;
import com.obbenor.woodstock.translator.interfaces.ITranslationEngine;
import com.obbenor.woodstock.translator.report.TranslationReport;
import com.obbenor.woodstock.translator.storage.FieldLocation;
import com.obbenor.woodstock.translator.translationobject.TranslationObject;
import com.obbenor.woodstock.translator.util.DOMContainer;
import com.obbenor.woodstock.translator.util.DataConverter;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.Manager;
import com.obbenor.woodstock.translator.util.SQLInputStatus;
import com.obbenor.woodstock.translator.util.TwoObjectKey;
import com.obbenor.woodstock.translator.util.Util;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.EntityResolver;

public class TranslationEngine implements ITranslationEngine {

	public static final int XML_VALIDATION_NONE = 0;
	public static final int XML_VALIDATION_DTD = 1;
	public static final int XML_VALIDATION_SCHEMA = 2;
	public static final int XML_VALIDATION_ALL = 3;	

	/**
	 * Threshold read from the translator property storage.LargeFileThreshold
	 * (1 when the property is not set). The EstimatedInputSize property may be
	 * set to the number of bytes of input data to help the engine decide
	 * whether or not to use file storage
	 */
	public static long LARGE_FILE_THRESHOLD; 


	/**
	 * Like LARGE_FILE_THRESHOLD, these statics are rewritten by each constructor call, so the most
	 * recently built engine decides them for the whole JVM. main copies the disk-space pair into
	 * its own engine.
	 */
	public static boolean USE_IDENTIFIER_QUOTE_STRING;
	public static long MAX_DISK_SPACE_ALLOWED;
	public static boolean LIMIT_DISK_SPACE_ALLOWED;

	public boolean reprocessUnmatchedInputBlockFromTopOfMap = false;

	/**
	 * Single shared instances: every thread that selects a context gets the same object, including
	 * its cached classes and listener.
	 */
	public static final IExecutionContext SPE_CONTEXT = new SPEExecutionContext();
	public static final IExecutionContext SI_CONTEXT = new SIExecutionContext();
	
    /**
     * Each thread starts with its own slot, and the first get on a thread runs initialValue. That
     * keeps SI when the SI logger class loads, and switches to SPE when loading throws
     * ClassNotFoundException. initialValue never yields null, so a null context arises only from
     * setExecutionContext(null).
     */
    private static final ThreadLocal<IExecutionContext> executionContext = 
    	new ThreadLocal<IExecutionContext>() {
	        @Override
	        protected IExecutionContext initialValue() { 
	        	IExecutionContext ctx = SI_CONTEXT; // default SI
	        	try {
	        		Class<?> logger = SI_CONTEXT.getLoggerClass();
	        		if (logger != null) {
	        			ctx = SI_CONTEXT;
	        		} else {
	        			ctx = SPE_CONTEXT;
	        		}
	        	} catch (ClassNotFoundException cnfe) {
	        		ctx = SPE_CONTEXT;
	        	}
	            return ctx; 
	        }
	};    
    
    /**
     * On a thread with no context yet, the get call here runs initialValue, which loads the SI
     * logger class as a side effect. The remove followed by set leaves only the new value in the
     * slot.
     */
    public static void setExecutionContext(IExecutionContext ctx) {
    	if (executionContext.get() != null) {
    		executionContext.remove();
    	}
    	executionContext.set(ctx);
    }
    
    public static IExecutionContext getExecutionContext() {
    	return executionContext.get();
    }
    
	/**
	 * After remove, the next getExecutionContext on this thread reruns initialValue instead of
	 * returning null.
	 */
	public static void unsetExecutionContext() {
		executionContext.remove();
	}
	

	protected TranslationEngineImpl impl;

	public TranslationEngine() {
		// Fails before any property is read or impl is created.
		if (getExecutionContext() == null) {
			throw new RuntimeException("[TranslationEngine] the execution context has not been set, terminating TranslationEngine.");
		}
		
		// Missing translator properties are treated as an empty set, so every setting below takes
		// its default.
		Properties props = Manager.getProperties("translator");
		if (props == null) {
			props = new Properties();
		}
		String lfs = props
			.getProperty("storage.LargeFileThreshold");
		if (lfs != null) {
			// A non-numeric value is not caught here: the NumberFormatException leaves the
			// constructor and no engine is built.
			LARGE_FILE_THRESHOLD = Long.parseLong(lfs);
			if (LogService.isDebug()) {
				LogService.logDebug(
					"TRANSLATION", 
					"TRANSLATION_ENGINE",
					"DEB_TranslationEngine_LargeFile",
					new Object[]{"" + LARGE_FILE_THRESHOLD});			
			}
		} else {
			LARGE_FILE_THRESHOLD = 1;
			if (LogService.isDebug()) {
				LogService.logDebug(
					"TRANSLATION", 
					"TRANSLATION_ENGINE",
					"DEB_TranslationEngine_str1");			
			}
		}

		String iqs = props
			.getProperty("sql.driver.useIdentifierQuoteString");

		// Matches true or yes without regard to case. For example, Yes gives true, while 1, on or
		// an absent property give false.
		if (iqs != null && 
			(iqs.equalsIgnoreCase("true") || iqs.equalsIgnoreCase("yes"))) {
			USE_IDENTIFIER_QUOTE_STRING = true;
		} else {
			USE_IDENTIFIER_QUOTE_STRING = false;
		}

		if (LogService.isDebug()) {
			LogService.logDebug("Use JDBC driver Identifier Quote String = " + 
				USE_IDENTIFIER_QUOTE_STRING);
		}

		String mdsa = props
			.getProperty("storage.MaximumDiskSpaceAllowed");
		if (mdsa != null) {
			try {
				long tmp = Long.parseLong(mdsa);
				// Zero and above become a hard limit: for example, 5000 sets the maximum to 5000
				// with limiting on. -1 or any other negative means unlimited, stored as
				// Long.MAX_VALUE with limiting off.
				if (tmp > -1) {
					MAX_DISK_SPACE_ALLOWED = tmp;
					LIMIT_DISK_SPACE_ALLOWED = true;
				} else {
					MAX_DISK_SPACE_ALLOWED = Long.MAX_VALUE;
					LIMIT_DISK_SPACE_ALLOWED = false;
				}
				if(LogService.isDebug()) {
					LogService
							.logDebug(
									"TRANSLATION",
									"TRANSLATION_ENGINE",
									"DEB_TranslationEngine_MaximumDiskSpaceAllowed",
									new Object[] { "" + MAX_DISK_SPACE_ALLOWED });
				}
			} catch (NumberFormatException e) {
				// An unparsable value such as 10MB is treated like a missing one, meaning no
				// limit.
				MAX_DISK_SPACE_ALLOWED = Long.MAX_VALUE;
				LIMIT_DISK_SPACE_ALLOWED = false;
				if(LogService.isDebug()) {
					LogService
							.logDebug(
									"TRANSLATION",
									"TRANSLATION_ENGINE",
									"DEB_TranslationEngine_MaximumDiskSpaceAllowed",
									new Object[] { "" + MAX_DISK_SPACE_ALLOWED });
				}
			}
		} else {
			MAX_DISK_SPACE_ALLOWED = Long.MAX_VALUE;
			LIMIT_DISK_SPACE_ALLOWED = false;
			if(LogService.isDebug()) {
				LogService
						.logDebug(
								"TRANSLATION",
								"TRANSLATION_ENGINE",
								"DEB_MaximumDiskSpaceAllowed");
			}
		}
		impl = new TranslationEngineImpl();
	}

	@Override
	public TranslationReport translate(Object in, Object out) throws TranslationException {
		return impl.translate(in, out);
	}
	@Override
	public boolean canContinueTranslationWithCurrentStream(IMap newMap){
		return impl.canContinueTranslationWithCurrentStream(newMap);
	}
	
	@Override
	public void getBytesConsumedByTranslation(){
		impl.getBytesConsumedByTranslation();
	}
	
	/**
	 * No auxiliary reports are produced: the count is always 0, and every index passed to
	 * getAuxiliaryReportStream yields null.
	 */
	@Override
	public int getAuxiliaryReportCount() {
		return 0;
	}

	@Override
	public InputStream getAuxiliaryReportStream(int n) {
		return null;
	}
	
	@Override
	public TranslationReport validateInput(Object in[])
			throws TranslationException {
		// A null array and an array of two or more inputs are rejected. An empty array reaches
		// in[0] and throws ArrayIndexOutOfBoundsException instead of a TranslationException.
		if (in == null) {
			throw new TranslationException("no input specified");
		}
		if (in.length > 1) {
			throw new TranslationException("no more than one input allowed");
		}
		return validateInput(in[0]);
	}

	@Override
	public TranslationReport validateInput(Object in) throws TranslationException {
		// Turns off output and translates with no output object. Output is switched back on
		// afterwards.
		impl.setProduceOutput(false);
		try {
			return impl.translate(in, null);
		} finally {
			// Runs even when translate throws, so a failed validation never leaves the engine with
			// output switched off for the next translate call.
			impl.setProduceOutput(true);
		}
	}

	/**
	 * The container is accepted and ignored; it is not stored.
	 */
	@Override
	public void setInputContainerObject(Object inputContainer) {
	}

	@Override
	public void setExternalDataHarness(ExternalDataHarness externalData) {
		impl.setExternalDataHarness(externalData);
	}

	@Override
	public ExternalDataHarness getExternalDataHarness() {
		return impl.getExternalDataHarness();
	}
	
	@Override
	public void setExternalBinaryDataHarness(ExternalBinaryDataHarness externalBinaryData) {
		impl.setExternalBinaryDataHarness(externalBinaryData);
	}

	@Override
	public ExternalBinaryDataHarness getExternalBinaryDataHarness() {
		return impl.getExternalBinaryDataHarness();
	}	

	@Override
	public IMap getTranslationObject() {
		return impl.getTranslationObject();
	}

	@Override
	public void setTranslationObject(IMap tobj) {
		// Because of the cast, any IMap that is not a TranslationObject fails here with
		// ClassCastException.
		impl.setTranslationObject((TranslationObject) tobj);
	}


	public void setInputValidatingXMLParser(int mode) {
		impl.setInputValidatingXMLParser(mode);
	}

	public void enableLargeFileSupport(boolean mode) {
		impl.setLargeFileSupport(mode);
	}

	@Override
	public void setEntityResolver(EntityResolver resolver) {
		impl.setEntityResolver(resolver);
	}

	public void setNamespaceSchemaMappings(String namespaceSchemaMappings){
		impl.setNamespaceSchemaMappings(namespaceSchemaMappings);
	}

	public void setValidateInput(boolean mode) {
		impl.setValidateInput(mode);
	}

	public void setValidateOutput(boolean mode) {
		impl.setValidateOutput(mode);
	}

	public void setExhaustInput(boolean mode) {
		impl.setExhaustInput(mode);
	}

	@Override
	public boolean isDataExhausted() {
		return impl.isDataExhausted();
	}

	public boolean largeFileSupport() {
		return impl.getLargeFileSupport();
	}

	public void setMaximumDiskSpaceAllowed(long mdsa) {
		impl.setMaximumDiskSpaceAllowed(mdsa);
	}

	public long getMaximumDiskSpaceAllowed() {
		return impl.getMaximumDiskSpaceAllowed();
	}

	public void enableLimitDiskSpaceAllowed(boolean mode) {
		impl.setLimitDiskSpaceAllowed(mode);
	}

	public boolean isLimitDiskSpaceAllowed() {
		return impl.isLimitDiskSpaceAllowed();
	}

	public boolean isExceedDiskSpaceAllowed(){
		return impl.isExceedDiskSpaceAllowed();
	}
	
	public void setExceedDiskSpaceAllowed(boolean mode){
		impl.setExceedDiskSpaceAllowed(mode);
	}
	
	/**
	 * Returns null when no input block sequencer exists yet or when no unmatched block was kept;
	 * otherwise the block is returned through its toString. Input not read through an
	 * InputStreamBlockProcessor raises UnsupportedOperationException.
	 */
	public String getInputUnmatchedBlock() throws UnsupportedOperationException{
		if(impl.getInputBlockSequencer() == null)
			return null;
		if(impl.getInputBlockSequencer().getBlockProcessor() instanceof InputStreamBlockProcessor) {
			Object o = ((InputStreamBlockProcessor)impl.getInputBlockSequencer().getBlockProcessor()).getLastUnmatchedDataBlock();
			if(o != null)
				return o.toString();
			return null;
		}
		else
			throw new UnsupportedOperationException("getInputUnmatchedBlock() - this operation is only supported for stream based input");	
	}
	
	public int getInputBlockCount() {
		return impl.getInputBlockCount();
	}

	public int getOutputBlockCount() {
		return impl.getOutputBlockCount();
	}
	public void setReleaseInput(boolean release){
		impl.setReleaseInput(release);
	}
	public void setReleaseOutput(boolean release){
		impl.setReleaseOutput(release);
	}
	
	public void setDocName(String docName){
		impl.setDocName(docName);
	}
	
	public void setDocNumber(int docNumber){
		impl.setDocNumber(docNumber);
	}
	
	public void setKeepUnmatchedBlock(boolean mode){
		impl.setKeepUnmatchedBlock(mode);
	}
	
	public void setReprocessUnmatchedInputBlockFromTopOfMap(boolean mode){
		impl.setReprocessUnmatchedInputBlockFromTopOfMap(mode);
	}
	
	public boolean isReprocessUnmatchedInputBlockFromTopOfMap() {
		return impl.isReprocessUnmatchedInputBlockFromTopOfMap();
	}
	
	public void setSaveTraverserStateOnMissingBlock(boolean mode){
		impl.setSaveTraverserStateOnMissingBlock(mode);
	}	

	@Override
	public void setProperties(Properties props){
		impl.setProperties(props);
	}
	
	@Override
	public void setProperty(String name, String value){
		impl.setProperty(name, value);
	}
	
	@Override
	public String getProperty(String key){
		return impl.getProperty(key);
	}

	@Override
	public void clearProperties(){
		impl.clearProperties();
	}
	
	@Override
	public java.util.Properties getProperties(){
		return impl.getProperties();
	}
	
	public void terminate() {
		impl.terminate();
		// Once impl is released, any later method call on this engine throws NullPointerException,
		// so a new engine must be built.
		impl = null;
	}

	public void setOutputToStorageSystem(boolean outputToStorageSystem) {
		impl.setOutputToStorageSystem(outputToStorageSystem);
	}
	
	public void setInputFromStorageSystem(boolean inputFromStorageSystem) {
		impl.setInputFromStorageSystem(inputFromStorageSystem);
	}

	public String getFieldValue(String name, int occurenceCounts[]) {
		return impl.getFieldValue(name, occurenceCounts);
	}

	public Map<TwoObjectKey, FieldLocation> getFieldValues() {
		return impl.getFieldValues();
	}

	public int getGroupCount(int groupId, int occurenceCounts[]) {
		return impl.getGroupCount(groupId, occurenceCounts);
	}

	/**
	 * Delegates to impl.getGroupCount, so for the same id and occurrence counts it returns the
	 * same value as getGroupCount.
	 */
	public int getFieldRepeatCount(int fieldGroupId, int occurenceCounts[]) {
		return impl.getGroupCount(fieldGroupId, occurenceCounts);
	}
	
	public void deleteGroup(int groupId, int occurenceCounts[]) {
		impl.deleteGroup(groupId, occurenceCounts);
	}	
	
	public void setFieldValue(int groupId, int fieldId, int occurenceCounts[], Object fieldValue) {
		impl.setFieldValue(groupId, fieldId, occurenceCounts, fieldValue);
	}

	public void setOneBasedWeekNums(boolean b) {
		impl.setOneBasedWeekNums(b);
	}

	public int countGroupInstances(int groupId, int occurenceCounts[]) {
		return impl.countGroupInstances(groupId, occurenceCounts);
	}

	public String getBlockIDForLineNumber(int lineNumber) {
		return impl.getBlockIDForLineNumber(lineNumber);
	}

	public DataConverter getDataConverter() {
		return impl.getDataConverter();
	}

    /**
     * Command-line driver. It parses the arguments and obtains the default engine from the
     * factory, which also pins this thread to the SI context. It then configures the engine from
     * the controller, translates, writes reports and terminates the engine.
     */
    public static void main(String args[])throws Exception{
        TranslatorController ctl;
        ctl=new TranslatorController(args);
        ctl.processArguments();
        
        // set up the translation engine based on the TranslatorController
        TranslationEngine engine;
        Object input, output;
        // The factory's default engine is cast to this class, so a defaultEngine property naming
        // another ITranslationEngine makes this cast throw ClassCastException.
        engine = (TranslationEngine)TranslationEngineFactory.getEngine();
        // lots of engine options can still be set directly at this point, but
        // by and large the name of the game at this point is to get the right
        // template
        engine.setTranslationObject(ctl.template);
        engine.setProperty("SIEngineProperty.ValidateInput", Boolean.toString(ctl.validateInput()));
        engine.setProperty("SIEngineProperty.ValidateOutput", Boolean.toString(ctl.validateOutput()));
        engine.setProperty("StandardProperty.XmlValidation", String.valueOf(ctl.useValidatingXMLParser()));
        //enabling Max disk space support and the number of bytes retrieved would be compared with this value
        engine.enableLimitDiskSpaceAllowed(LIMIT_DISK_SPACE_ALLOWED);
        engine.setMaximumDiskSpaceAllowed(MAX_DISK_SPACE_ALLOWED);
        engine.setExceedDiskSpaceAllowed(false);
        if (ctl.SQLInput()) {
            // SQL input has no known size, so the estimate is set to the largest long.
            engine.setProperty("StandardProperty.EstimatedInputSize", String.valueOf(Long.MAX_VALUE));
        } else {
            Properties props = Manager.getProperties("translator");
            String lfs = props == null ? null : props.getProperty("storage.LargeFileThreshold");
            // The estimate is passed only when a threshold is configured; otherwise no
            // EstimatedInputSize is set.
            if (lfs != null)
                engine.setProperty("StandardProperty.EstimatedInputSize", String.valueOf(ctl.inputLength()));
        }
        long startTime = 0;
        double duration = 0;
        boolean failed = false;
        // Set Properties for engine
        engine.setProperties(ctl.props);
        input=ctl.input();
        output=ctl.output();
        try {
            if (ctl.SQLInput()) {
                startTime = System.currentTimeMillis();
                // Each pass translates while the SQL input still reports data and writes one
                // report per pass; the timer spans all passes together.
                while (((SQLInputStatus) input).hasData()) {
                    TranslationReport report = engine.translate(input, output);
                    if (ctl.reportWriter != null)
                        ctl.reportWriter.writeTranslationReports(report);
                }
                if (ctl.reportWriter != null)
                    ctl.reportWriter.close();
                // Converts elapsed milliseconds to seconds; for example, 2500 ms gives 2.5.
                duration = (double) (System.currentTimeMillis() - startTime) / 1000d;
                if (LogService.isDebug()) {
                    LogService.logDebug(
                        "TRANSLATION", 
                        "TRANSLATION_ENGINE",
                        "DEB_TranslationEngine_duration",
                            new Object[]{"" + duration});
                }
            } else {
                startTime = System.currentTimeMillis();
                TranslationReport report = engine.translate(input, output);
                ctl.reportWriter.writeTranslationReport(report);
                duration = (double) (System.currentTimeMillis() - startTime) / 1000d;
                if (LogService.isDebug()) {        
                    LogService.logDebug(
                        "TRANSLATION", 
                        "TRANSLATION_ENGINE",
                        "DEB_TranslationEngine_duration2",
                            new Object[]{"" + duration});
                }
            }
            // Only DOMContainer output is handed to printDOM.
            if (output instanceof DOMContainer) {
                ctl.printDOM(output);
            }
        } catch (Throwable t) {t.printStackTrace(); failed = true;}
        finally{
            // Runs on success and failure alike. Any Throwable above has already been printed and
            // flagged, so exit code 1 is returned only after this cleanup.
            engine.terminate();
        }
        if (failed) {
            System.exit(1);
        }
        Util.exitForJVMBug();
    }

}
