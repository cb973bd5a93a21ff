package com.obbenor.woodstock.translator.report;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.Manager;
import com.obbenor.woodstock.translator.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Collects report entries during a translation and caps how many are kept, while the totals still
 * count rejected entries. The engine is transient, so after deserialization location indices come
 * only from an explicit argument.
 */
public final class TranslationReport implements Serializable {
   

   
    private static int ENTRY_LIMIT = 25;
    private static int INFO_ENTRY_LIMIT = 25;
    static {
	    // Read the report entry limits from the translator properties.
	    try {
	        // One unparsable value resets both limits to 25, even if the other value parsed.
	        Properties props = Manager.getProperties("translator");
	        if (props == null) {
	            props = new Properties();
	        }
	        ENTRY_LIMIT = Integer.parseInt(props.getProperty("report.entryLimit", "25"));
	        INFO_ENTRY_LIMIT = Integer.parseInt(props.getProperty("report.infoEntryLimit", "25"));
	    }
	    catch (NumberFormatException e) {
	        LogService.logException("TRANSLATION", "TRANSLATION_REPORT", "ERR_TranslationReport_exception1", e);
	        ENTRY_LIMIT = 25;
	        INFO_ENTRY_LIMIT = 25;
	    }
   }
    
    /**
    * Report entries.
    */
    private ArrayList<ReportEntry> entries = new ArrayList<ReportEntry>();
    
    /**
    * Cached report entries - to temporarily stored error entries before determining if the error will be reported.
    */
    private ArrayList<ReportEntry> cacheEntries = new ArrayList<ReportEntry>();
    
    /**
     * This map holds the indexes of error entries.
     * Key - (int) index of an error entry
     * Value - (int) index from the entries list, the location of the error entry.
     */ 
    private HashMap<Integer, Integer> mapErrorIndexToEntryIndex = new HashMap<Integer, Integer>();
    /**
    * Did the translation contain any errors?
    */
    boolean			containsErrors;
    /**
     * Set only for errors from section 3.
     */
    boolean 		containsInputErrors;
    /**
     * Did the translation contain any warnings?
     */
    boolean 		containsWarnings;
    
    /**
     * While true, errors are admitted past ENTRY_LIMIT. It turns false when the limit is reached
     * with at least one kept error, or after the first error admitted past a warnings-only limit.
     */
    boolean 		noErrorsWhenMaxEntriesReached = true;
    
    boolean 		cacheErrors = false;
    /**
    * Active section code.
    */
    byte activeSection = 0;
    
    /**
     * Active syntax code.
     */
    byte activeSyntax = -1;
    
    /**
    * Number of error entries.
    */
    int numErrors = 0;
    /**
     * Number of warning entries.
     */
    int numWarnings = 0;
    
    /**
     * Number of info entries.
     */
    int numInfos = 0;
    
    /**
     * Transient engine property for location Index reporting.
     */
    transient TranslationEngineImpl engine;
    
    /**
     * Total errors ever reported.
     */
    int totalErrors = 0;
    
    /**
     * Total warnings ever reported.
     */
    int totalWarnings = 0;
    
    /**
     * Last recorded total error count.
     */
    int lastTotalErrorCount = 0;
    
    /**
     * Total infos ever reported.
     */
    int totalInfos = 0;
      
    
    /**
     * The serial version number of this class and its subclasses.
     */
    static final long serialVersionUID = -2110185213025122883L;
    
    
    /**
     * Creates an empty translation report.
     */
    public TranslationReport() {
	super();
	numErrors = 0;
	numWarnings = 0;
	cacheErrors = false;
    totalErrors = 0;
    totalWarnings = 0;
    lastTotalErrorCount = 0;
    totalInfos = 0;
    numInfos = 0;
    }
    
    
    
    /**
    * Test method for this class
    */
    public static void main(String[] args) {
		ReportEntry entryA =
	    	new ReportEntry(
				ReportSeverity.INFORMATIONAL, false, ReportCodes.TextMessage);
		entryA.addInfo(ReportCodes.TextMessage, "Hello");
		
		ReportEntry entryB =
	    	new ReportEntry(
				ReportSeverity.INFORMATIONAL, false, ReportCodes.TextMessage);
		entryB.addInfo(ReportCodes.TextMessage, "World");
		
		TranslationReport report = new TranslationReport();
		
		report.setActiveSection((byte) 1);
		
		report.addEntry(entryA);
		report.addEntry(entryB);
		
		System.out.println(report.toString());
	
	Util.exitForJVMBug();
    } //main
    
   
    public String toString() {
    	
    	StringBuffer result = new StringBuffer("Translation Report\n==================\n");
	
    	result.append("Contains errors ? ").append(containsErrors).append("\n");
    	result.append("Contains warnings ? ").append(containsWarnings).append("\n");
    	result.append("There are ").append(entries.size()).append(" entries in the report\n");
		
    	Iterator<ReportEntry> i = getEntries();
    	while (i.hasNext()) {
    		ReportEntry entry = i.next();
    		result.append(entry.toString());
    	}
	
    	return result.toString();
    } //toString()
    
    
    /**
    * Sets the engine to be used to retrieve location information.
    *
    * @param engine A translation engine.
    */
    public void setEngine(TranslationEngineImpl engine) {
    	this.engine = engine;
    } //setEngine
    
    
    /**
    * Sets the active section code.
    *
    * @param section The section code to set as the active section code.
    */
    public void setActiveSection(byte section) {
    	this.activeSection = section;
    } //setActiveSection
    
    /**
     * Gets the active Section code.
     * @return the active section code.
     */
    public byte getActiveSection() {
    	return activeSection;
    }
    
    /**
     * Sets the active syntax code.
     *
     * @param syntax The syntax code to set as the active syntax code.
     */
     public void setActiveSyntax(byte syntax) {
     	this.activeSyntax = syntax;
     } //setActiveSyntax
     
    /**
    * Adds an entry to the report.
    *
    * @param entry A report entry.
    */
    public void addEntry(ReportEntry entry) {
    	addEntry(entry, null);
    } //addEntry
    
    /**
    * Adds an entry to the report.
    *
    * @param  entry     		A report entry.
    * @param  locationIndex		Current block location index.
    */
    public void addEntry(ReportEntry entry, Index locationIndex) {
    	
    	// Sections 1 and 6 are tested against the entry's own section. activeSection is assigned
    	// only after the check.
    	if(isEntryAllowed(entry)){
	    	entry.setSection(activeSection);
	    	
	    	if (entry.isSyntaxSpecific()) {
	        	entry.setSyntax(activeSyntax);
	        }
	    	 	
	        // location indices are only reported for sections 4 and 3
	        if (activeSection == 4 || activeSection == 3) {
	        	Index index = locationIndex;
	    	    
	    	    if (locationIndex == null && engine != null && engine.getActiveBlockSequencer() != null){
	   	        	index = engine.getActiveBlockSequencer().getCurrentLocationIndices();
	   	        }    
	    	    
	    	    if (index != null) {
	    	        entry.addInfo(ReportCodes.LocationIndex, index.toString());
	    	    }
	        }
	        
	        // While caching, allowed entries are held without touching any counter. They are
	        // checked against the limits again in addCachedEntries.
	        if(!cacheErrors)
	        	addNonCachedEntry(entry);
	        else
	        	cacheEntries.add(entry);
	        
    	}else{
    		// While caching, a rejected entry is dropped without being counted in the totals.
    		if(!cacheErrors)
    		updateTotalEntryCounts(entry.getSeverity());
    	}
    	

    } //addEntry
    
    /**
     * Informational entries have their own limit. Errors and warnings share ENTRY_LIMIT, except an
     * error while noErrorsWhenMaxEntriesReached is true.
     */
    private boolean isEntryAllowed(ReportEntry entry){
    	boolean isAllowed = false;
    	
    	// Check if entry allowed; entries of sections 1 and 6 are always allowed
        if ((entry.getSeverity()==ReportSeverity.INFORMATIONAL && numInfos < INFO_ENTRY_LIMIT) ||
        		  (entry.getSeverity()!=ReportSeverity.INFORMATIONAL && 
        				  ((numErrors+numWarnings < ENTRY_LIMIT) ||
        						  (entry.getSeverity() == ReportSeverity.ERROR && noErrorsWhenMaxEntriesReached)))||
        				  (entry.getSection()==1		  || 
        				  entry.getSection()==6)){
        	isAllowed = true;
        }
        
        return isAllowed;
    }
    
    /**
     * Counts every entry offered outside caching, kept or not. The marker entries added in
     * addNonCachedEntry are not counted.
     */
    private void updateTotalEntryCounts(byte severity){
    	if (severity == ReportSeverity.ERROR) {
    		totalErrors++;
    	} else if (severity == ReportSeverity.WARNING) {
    		totalWarnings++;
    	} else if (severity == ReportSeverity.INFORMATIONAL) {
    		totalInfos++;
    	}
    }
    
    /**
     * Callers must already have passed isEntryAllowed.
     */
    private void addNonCachedEntry(ReportEntry entry){
        entries.add(entry);
        ReportEntry lastEntry;
        // Set statistics
        byte severity = entry.getSeverity();
        if (severity == ReportSeverity.ERROR) {
        	containsErrors = true;
        	if (entry.getSection() == 3)
        		containsInputErrors = true;
        	// Maps the n-th kept error to its position in entries. Positions differ because other
        	// entries interleave: an info then an error maps error 0 to 1.
        	mapErrorIndexToEntryIndex.put(numErrors, entries.size() - 1);
        	numErrors++;
        } else if (severity == ReportSeverity.WARNING) {
        	containsWarnings = true;
        	numWarnings++;
        } else if (severity == ReportSeverity.INFORMATIONAL) {
        	numInfos++;
        }

        // Add last entry?
        if (severity == ReportSeverity.INFORMATIONAL && numInfos == INFO_ENTRY_LIMIT ) {
        	lastEntry = new ReportEntry(ReportSeverity.INFORMATIONAL, false, ReportCodes.StopReportingMaxInfoEntriesReached);
        	entries.add(lastEntry);
        } else if (severity != ReportSeverity.INFORMATIONAL && numErrors+numWarnings == ENTRY_LIMIT){
        	lastEntry = null;
        	if (numErrors == 0) {
        		noErrorsWhenMaxEntriesReached  = true;
        		containsWarnings = true;
	            lastEntry = new ReportEntry(ReportSeverity.WARNING, false, ReportCodes.StopReportingMaxEntriesReached);
        	} else {
        		noErrorsWhenMaxEntriesReached  = false;
        		containsErrors = true;
        		if (entry.getSection() == 3)
        			containsInputErrors = true;
	            lastEntry = new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.StopReportingMaxEntriesReached);
        	}
            entries.add(lastEntry);
        } else if(severity == ReportSeverity.ERROR && numErrors + numWarnings > ENTRY_LIMIT && noErrorsWhenMaxEntriesReached) {
        		// Add error entry noting that further errors are not reported
	        	entries.add(new ReportEntry(ReportSeverity.ERROR, false, ReportCodes.UnreportedErrorsMaxInfoEntriesReached));
	        	noErrorsWhenMaxEntriesReached = false;
        		containsErrors = true;
        		if (entry.getSection() == 3)
        			containsInputErrors = true;
        }
        
    	updateTotalEntryCounts(severity);
    }
   
    
    /**
     * This routine adds all the cached entries to the report. If the max entries size is reached the rest of the cached entries are not added. 
     */
    public void addCachedEntries(){
    	// Entries are rechecked against the current limits, so some cached entries may only be
    	// counted. The cache is emptied afterwards.
    	if(cacheEntries != null && cacheEntries.size() > 0){
	    	ReportEntry entry = null; 
	    	for(int index =0; index < cacheEntries.size(); index++){
	    		entry =  cacheEntries.get(index);
	    		if(isEntryAllowed(entry)){
	    			addNonCachedEntry(entry);
	    		}else
	    			updateTotalEntryCounts(entry.getSeverity());
	    	}
	    	clearCache();
    	}
    } // end of addCachedEntries
    
    /**
	 * This method returns the length of the cached entries list.
	 * 
	 * @return int
	 */
    public int getCacheEntryListLength() {
    	return cacheEntries.size();
    }
    
    /**
	 * This method resets the cached entries list such that the returned length is reset by removing the entries corresponding to the length specified.
	 * 
	 * @param len
	 */
    public void resetCacheEntryListLength(int len) {
    	if (len == 0) {
    		cacheEntries.clear();
    	} else {
    		int size = cacheEntries.size();
    		for (int i = len; i < size; i++)
    		{
    			cacheEntries.remove(len);
    		}
    	}
    }
    
    /**
    * Has errors ?
    *
    * @return true if there are errors, false otherwise.
    */
    public boolean containsErrors() {
	return containsErrors;
    } //containsErrors
    
    /**
     * Get whether the error exists in the input
     *
     * @return true if there are errors, false otherwise.
     */
     public boolean containsInputErrors() {
 	return containsInputErrors;
     } //containsInputErrors
     
    /**
     * Has warnings ?
     *
     * @return true if there are warnings, false otherwise.
     */
    public boolean containsWarnings() {
	return containsWarnings;
    } //containsWarnings
    
    /**
    * Method to get a list of all the entries in the report.
    *
    * @return an iterator of the entries in the report.
    */
    public Iterator<ReportEntry> getEntries() {
	return entries.iterator();
    } //getEntries
    
    /**
    * Returns the report entry at the specified index or null if the specified index
    * is out of range.
    *
    * @param index The specified index of the report entry to be retrieved.
    *
    * @return the report entry for the specified index or null if the index is
    *         out of range.
    */
    public ReportEntry getEntry(int index) {
	
	ReportEntry entry = null;
	
	if ((entries != null) && (index >= 0) && (index < entries.size()))
	    entry = entries.get(index);
	
	return entry;
    } //getEntry
    
    /**
    * Returns the report entry of the specified error index
    * or null if the specified index is out of range.
    *
    * @param errorIndex The error index of the report entry to be retrieved.
    *
    * @return the report entry of the error index
    *         or null if the index is out of range.
    */
    public ReportEntry getErrorEntry(int errorIndex) {
    
    ReportEntry entry = null;
    
    if (entries == null){
    	return null; 
    }
    
    // errorIndex counts kept errors only, from 0; rejected errors have no index.
    Integer entryIndex = mapErrorIndexToEntryIndex.get(errorIndex);
    if (entryIndex != null) {
    	int index = entryIndex;
    
    	if ((index >= 0) && (index < entries.size()))
    		entry = entries.get(index);
    }
    
    return entry;
    } //getErrorEntry
    
    
    /**
    * Returns the last report entry in the report.
    *
    * @return the last report entry in the report or null if the report is empty.
    */
    public ReportEntry getLastEntry() {
    
    ReportEntry entry = null;
    
    if (entries != null) {
    	int index = entries.size() - 1;
    	
    	if (index >= 0)
	    	entry = entries.get(index);
    }
    
    return entry;
    } //getLastEntry
    
    /**
    * Returns the number of report entries.
    *
    * @return the number of report entries.
    */
    public int getNumEntries() {
    
    int numEntries = 0;
    
    if (entries != null)
    	numEntries = entries.size();
    
    return numEntries;
    } //getNumEntries
    
    /**
    * Returns the number of error report entries.
    *
    * @return the number of error report entries.
    */
    public int getNumErrors() {
	return numErrors;
    } //getNumErrors
    
    /**
     * Returns the number of warning report entries.
     *
     * @return the number of warning report entries.
     */
     public int getNumWarnings() {
 	return numWarnings;
     } //getNumWarnings
     
    
   
    
    /**
    * Clears the report.
    */
    public void clear() {
	
        // Counters, flags, totals and the cache are kept, so later limit checks still use the old
        // counts.
        if (entries != null) {
	    entries.clear();
        }
        
        if (mapErrorIndexToEntryIndex != null) {
        	mapErrorIndexToEntryIndex.clear();
        }
        
       } //clear
    
    /**
     * Clears the report.
     * @param clearCache Whether to clear the cache or not.
     */
     public void clear(boolean clearCache) {
 	    clear();
        if(clearCache)
        	clearCache();
    } //clear
     
     /**
      * Clears the cache.
      */
     public void clearCache(){
    	 if(cacheEntries != null)
    		 cacheEntries.clear();
     }
     
    /**
     * Caches the error entries.
     * @param needCache Whether to cache the errors or not.
     */
     public void setCacheErrors(boolean needCache) {
    	 // Turning caching off does not flush held entries; addCachedEntries does.
    	 cacheErrors = needCache;
     }
     

  
     
     
	 /**
	  * Gets whether the errors are cached.
	  * @return Whether the errors are cached.
	  */
	  public boolean isCacheErrors() {
		  return cacheErrors;
	  }



	/**
	 * Returns the lastTotalErrorCount
	 *
	 * @return Returns the lastTotalErrorCount.
	 */
	public int getLastTotalErrorsCount() {
		// The report itself never updates this value; only the setter does.
		return lastTotalErrorCount;
	}

	/**
	 * Sets the value of lastTotalErrorCount
	 *
	 * @param lastTotalErrorCount The lastTotalErrorCount to set.
	 */
	public void setLastTotalErrorsCount(int lastTotalErrorCount) {
		this.lastTotalErrorCount = lastTotalErrorCount;
	}



	/**
	 * Returns the totalErrors
	 *
	 * @return Returns the totalErrors.
	 */
	public int getTotalErrors() {
		return totalErrors;
	}
	
	
	/**
	 * Returns the totalWarnings
	 *
	 * @return Returns the totalWarnings.
	 */
	public int getTotalWarnings() {
		return totalWarnings;
	}
	
     
} //TranslationReport
