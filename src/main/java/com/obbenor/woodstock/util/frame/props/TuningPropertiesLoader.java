/*
 * Keeps a node's tuning properties in a Properties map loaded from the database through
 * TuningPropertyManager, keyed by the NODE_NAME entry of si_config. It mirrors the map into
 * fileContents as key=value lines, so callers of the PropertiesLoader API see file-like text. load
 * fills both the map and the text; setProperty and removeProperty edit them together, while
 * addElement and removeElement touch only the map. store writes the map back to the database and
 * then copies it, minus jdbcService keys, into the physical tuning file. Backup, restore and
 * previous values are delegated to the manager per node.
 */
package com.obbenor.woodstock.util.frame.props;

import com.obbenor.woodstock.tuning.TuningPropertyManager;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Properties;

public class TuningPropertiesLoader extends PropertiesLoader {

    protected boolean exists;
    
    public TuningPropertiesLoader(String fileLocation) {
		super(fileLocation);
	}

	
    /**
     * Set to true once loadPropertiesFromDB has rebuilt the map and the text; no method of this
     * class sets it back to false.
     */
    protected boolean isLoaded;
    
    /**
     * Gates every diagnostic println in this class; it starts false and nothing here changes it,
     * unlike debug below, which copies the logger's flag.
     */
    protected static boolean isDebug = false;
    /**
     * Text form of tuningProperties, one key=value per line ended by lineSep; setProperty and
     * removeProperty scan and edit it in place.
     */
    protected StringBuffer fileContents = new StringBuffer();
	protected String lineSep = System.getProperty("line.separator");
	protected static boolean debug = false;
	protected static Logger uiLog = LogService.getLogger("uilogger");
	static {
	    // The logger lookup may yield null, and then debug keeps its false default.
	    if (uiLog != null) {
	        debug = uiLog.debug;
	    }
	}
	
	protected Properties tuningProperties;
	
	/**
	 * Reads from the map, not from fileContents: it returns null for an absent key, but an empty
	 * string when nothing has been loaded yet.
	 */
	public String getProperty(String key) {
	    if (tuningProperties != null) {
	        return (String)tuningProperties.get(key);
	    }
	    return "";
	}


	public void loadPropertiesFromDB() {
	    if (isDebug)System.out.println ("\n TuningPropertiesLoader : loadPropertiesFromDB() : Starting loading properties from db\n");
	    String nodeName = Manager.getProperty("si_config", "NODE_NAME");
	    
	    // Replaces the whole map with the node's rows, and the text is then rebuilt from scratch
	    // so the two agree. For example, a map holding a=1 and b=2 yields the lines a=1 and b=2,
	    // each followed by lineSep, in the hashtable's enumeration order.
	    tuningProperties = TuningPropertyManager.getInstance().getTuningProperties(nodeName);
	    fileContents = new StringBuffer();
		for(Enumeration pEnum = tuningProperties.keys();
		pEnum.hasMoreElements();) {
			String key = (String)pEnum.nextElement();
			fileContents.append(key);
			fileContents.append("=");
			fileContents.append(tuningProperties.getProperty(key));
			fileContents.append(lineSep);
		}

		// flag that contents has been loaded.
		isLoaded = true;
		if (isDebug)System.out.println ("\n TuningPropertiesLoader : loadPropertiesFromDB() : Completed loading of properties from db\n");
	}
	
	  @Override
	public Reader load() throws FileNotFoundException, IOException {
	        if (isDebug)System.out.println ("\n TuningPropertiesLoader : entering load() : will transfer call to loadPropertiesFromDB db\n");
	         // Returns null instead of a Reader, because the data lives in tuningProperties and
	         // fileContents rather than in a stream.
	         loadPropertiesFromDB();
	         if (isDebug)System.out.println ("\n TuningPropertiesLoader : exiting load() : done calling to loadPropertiesFromDB db\n");
	         return null;
	   }

    @Override
	public StringBuffer getFileContents() {
        if (isDebug)System.out.println ("\n TuningPropertiesLoader :getFileContents() : returning : " + fileContents);
		return fileContents;
	}

	@Override
	public void setProperty(String key, String value){
        if (isDebug)System.out.println ("\n TuningPropertiesLoader : starting setProperty() : for Key = " + key + " & Value = " + value + " \n");
	    
	    // update fileContent object
	    if(fileContents != null){
            int lineSepIndex = 0;
            int oldLineSepIndex = 0;
            boolean propFound = false;
	        // Scans line by line. Each slice runs from the previous separator to the next one, so
	        // after the first line the slice starts with the separator itself, which trim strips
	        // before the comment check and the key check.
	        lineSepIndex = fileContents.indexOf(lineSep, 0);
            while(lineSepIndex > -1) {
                String line = fileContents.substring(oldLineSepIndex, lineSepIndex);
                // contains(key) is only a cheap prefilter; the exact match is the trimmed text
                // before the first '=' compared with key.
                if(!line.trim().startsWith("#") && line.contains("=") &&
                    line.contains(key)){
                    int equalSignPos = line.indexOf('=');
                    String keyStr = line.substring(0, equalSignPos);
                    // Turns the '=' position from line-relative into an index in fileContents.
                    // Example with text "a=1|b=2|", where | is lineSep, and key b: the second
                    // slice is [3,7) = "|b=2", so '=' at 2 becomes 5, and replace(6,7,value) swaps
                    // only the old value.
                    equalSignPos = oldLineSepIndex + equalSignPos;
                    if(keyStr.trim().equals(key)){               
						fileContents.replace(equalSignPos+1, lineSepIndex, value);	
						propFound = true;
                        break;
                    }
                }
                oldLineSepIndex = lineSepIndex;
                lineSepIndex = fileContents.indexOf(lineSep, lineSepIndex+1);
            }
            // An unmatched key is added at the end, preceded by a separator so it does not run
            // into the last existing line.
            if(!propFound){
				fileContents.append(lineSep);
				fileContents.append(key);
				fileContents.append("=");
				fileContents.append(value);			
				if(isDebug)System.out.println("\n in TuningPropertiesLoader :in if(!propFound) { : value of fileContent : " + fileContents);
            }       
	    }

	    // The map is updated whether or not the text held the key, so getProperty and store see
	    // the new value.
	    if(tuningProperties != null) {
	        tuningProperties.setProperty(key,value);
	        if (isDebug)System.out.println ("\n TuningPropertiesLoader : setProperty() : Successfully set Key = " + key + " & Value = " + value + " \n");
	    }
	}
	
	@Override
	public void removeProperty(String key){
        
	    if (isDebug)System.out.println ("\n TuningPropertiesLoader : removeProperty() : Key = " + key + " \n");
	    if(fileContents != null){
            int lineSepIndex = 0;
            int oldLineSepIndex = 0;
            lineSepIndex = fileContents.indexOf(lineSep, 0);
            while(lineSepIndex > -1) {
                String line = fileContents.substring(oldLineSepIndex, lineSepIndex);
                if(!line.trim().startsWith("#") && line.contains("=") &&
                        line.contains(key)){
                    int equalSignPos = line.indexOf('=');
                    String keyStr = line.substring(0, equalSignPos);
                    equalSignPos = oldLineSepIndex + equalSignPos;
                    if(keyStr.trim().equals(key)){               
                       // Deletes from the preceding separator up to, but not including, the line's
                       // own separator, so one separator stays between the neighbouring lines.
                       // Only the first matching line is removed.
                       fileContents.delete(oldLineSepIndex, lineSepIndex);					
                        break;
                    }
                }
                oldLineSepIndex = lineSepIndex;
                lineSepIndex = fileContents.indexOf(lineSep, lineSepIndex+1);
            }
	    } 
	    if(tuningProperties != null) {
            tuningProperties.remove(key);
            if (isDebug)System.out.println ("\n TuningPropertiesLoader : removeProperty() : Successfully removed Key = " + key + " \n");
	    }
	}

	@Override
	public void store() throws IOException {	  
        if (isDebug)System.out.println ("\n TuningPropertiesLoader : store() : Starting value of fileContents string is : " + fileContents);
        // Saves the map to the database under this node before mirroring it into the tuning file,
        // so the file is written only if the save returns without throwing.
        String nodeName = Manager.getProperty("si_config", "NODE_NAME");
        TuningPropertyManager.getInstance().saveTuningProperties(tuningProperties,nodeName);
        
        updateTuningPropertyFile(tuningProperties);
        
        if (isDebug)System.out.println ("\n TuningPropertiesLoader : store() : Completed \n");
	}

    
    /**
     * Loads the tuning file and writes the given DB values back to it,
     * skipping the jdbcService keys.
     * @param dbTuningProperties
     * @throws IOException
     */
    public void updateTuningPropertyFile(Properties dbTuningProperties) throws IOException {
        if (isDebug)System.out.println ("\n TuningPropertiesLoader : updateTuningPropertyFile() : Starting updateTuningPropertyFile");
        // vendorFile maps logical names to paths: tuning gives the file, and tuning_defaults is
        // passed to the loader alongside it.
        Properties p = Manager.getProperties("vendorFile");
        String tuningStr = p.getProperty("tuning");
        String tuningDefaultsStr = p.getProperty("tuning_defaults");

        //load tuningProp.properties file
        PropertiesLoader physicalTuningProp = new PropertiesLoader(tuningStr,tuningDefaultsStr,true,false);
        try{
            // A missing file is only logged; the method goes on to set the database values into
            // the loader and store it.
            physicalTuningProp.load();
            if(isDebug) System.out.println("Successfully loaded tuningProp.properties file");
        }catch(FileNotFoundException e1){
            if(isDebug) System.out.println("Unable to locate file tuningProp.properties" + e1);
        } finally {
            try {
                physicalTuningProp.close();
            }catch (Exception e) {
            e.printStackTrace();
            }
        }

        if(isDebug)   System.out.println("Updating latest properties from DB to physical file");

        if (dbTuningProperties != null) {
            for (Enumeration pEnum = dbTuningProperties.keys(); pEnum.hasMoreElements();) {
                String key = (String)pEnum.nextElement();
                // jdbcService keys are kept out of the physical tuning file; in the database,
                // TuningProperty assigns such keys to system_overrides.
                if(key.startsWith("jdbcService"))// skip all the keys starting with jdbcService
                    continue;

                physicalTuningProp.setProperty(key, dbTuningProperties.getProperty(key));
            }
        }
        physicalTuningProp.store();
        physicalTuningProp.close();
        if (isDebug)System.out.println ("\n TuningPropertiesLoader : updateTuningPropertyFile() : Updating latest properties from DB to physical file completed successfully");
    }
	@Override
	public void close() throws IOException {
	    
	}

	@Override
	public void backup(String ext) throws IOException {
	    if (isDebug)System.out.println ("\n TuningPropertiesLoader : backup() : Starting \n");
	    String nodeName = Manager.getProperty("si_config", "NODE_NAME");
	    // The backup is kept by the manager per node; nothing is written to fileLoc here.
	    TuningPropertyManager.getInstance().createBackup(nodeName);
	    if (isDebug)System.out.println ("\n TuningPropertiesLoader : backup() : Completed \n");
	}
	
	@Override
	public void restore() {
	    if (isDebug)System.out.println ("\n TuningPropertiesLoader : restore() : Starting \n");
	    String nodeName = Manager.getProperty("si_config", "NODE_NAME");
	    // Only the manager's stored data is restored; tuningProperties and fileContents keep their
	    // values until load runs again.
	    TuningPropertyManager.getInstance().restorePreviousVersionOfProperties(nodeName);
	    if (isDebug)System.out.println ("\n TuningPropertiesLoader : restore() : Completed \n");
	}
	
	public String toString() {
		return fileLoc;
	}
	
	public String getShortName() {
		// Yields just the last name in fileLoc's path, for example a.properties for
		// dir/a.properties.
		File file = new File(fileLoc);
		if(file != null)
			return file.getName();
		else
			return "";
	}

	@Override
	public void addElement(String key, Object value){	  
        if (isDebug)System.out.println ("\n TuningPropertiesLoader : addElement() : Key = " + key + " & Value = " + value + " \n");
	    if(tuningProperties != null) {
	        // Unlike setProperty, this changes only the map and accepts any Object; fileContents
	        // is left as it is.
	        tuningProperties.put(key, value);
	        if (isDebug)System.out.println ("\n TuningPropertiesLoader : addElement() : Successfully added Key = " + key + " & Value = " + value + " \n");
	    }
	}

	@Override
	public void removeElement(String key) {
	    if (isDebug)System.out.println ("\n TuningPropertiesLoader : removeElement() : Key = " + key + " \n");
	    if(tuningProperties != null) {
	        // Only the map is touched; removeProperty also drops the line from fileContents.
	        tuningProperties.remove(key);
	        if (isDebug)System.out.println ("\n TuningPropertiesLoader : addElement() : Successfully removed Key = " + key + " \n");
	    }
	}
	
    public Properties getTuningProperties() {
        return this.tuningProperties;            
    }
    
    /**
     * Fetched from the manager on each call, not cached.
     */
    public Properties getPreviousTuningProperties() {
        String nodeName = Manager.getProperty("si_config", "NODE_NAME");
        return TuningPropertyManager.getInstance().getPreviousTuningProperties(nodeName);           
    }
}
