package com.obbenor.woodstock.translator.report;

import com.obbenor.woodstock.translator.util.LangService;
import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.translator.util.Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Maps translator report codes to SWIFT error codes through the SWIFTErrorCodeMapping properties.
 * A code with no usable mapping is returned unchanged.
 */
public class SWIFTReportCodeConversion  {
	private static final String CONVERSION_PROPS_NAME = "SWIFTErrorCodeMapping"; 
	/**
	 * This must stay declared before CONVERSION_MAP. Static initializers run in textual order, so
	 * loadProperties fills the list after this null is assigned. If the declarations were swapped,
	 * this null would overwrite the loaded list.
	 */
	private static List<Short> CONVERSION_SPECIFIC_ERROR_MTS = null;
	private static final Properties CONVERSION_MAP = 
		loadProperties(CONVERSION_PROPS_NAME, 
					   CONVERSION_PROPS_NAME); 

    private static String getLoadErrorMessage(String envVariable, String name) {
    	StringBuffer msg = new StringBuffer();
    	msg.append("\n");
    	msg.append("WARNING WARNING WARNING WARNING WARNING WARNING WARNING WARNING");
    	msg.append("\n");
    	msg.append("You did not correctly specify the ");
    	msg.append(envVariable);
    	msg.append(" environment variable.  In order for the translator to run correctly, ");
    	msg.append("you need to specify this environment variable.   For example:");
    	msg.append("\n\tjava -D");
    	msg.append(envVariable);
    	msg.append("=/path/to/");
    	msg.append(name);
    	msg.append(".properties"); 
    	msg.append("\n");
    	msg.append("WARNING WARNING WARNING WARNING WARNING WARNING WARNING WARNING");
    	msg.append("\n");
		return msg.toString();
	}
    /**
     * Never returns null. When no properties are found, an empty set is returned, every lookup
     * misses, and all codes pass through unchanged.
     */
    protected static Properties loadProperties(String name,
                                            		String prop)  {

    	Properties returnProps = null; 
    	
    	returnProps = Manager.getProperties(name);
    	if (returnProps == null)  {
    		returnProps = new Properties();
    	} else {
    		//Initialize static CONVERSION_SPECIFIC_ERROR_MTS list
    		if (CONVERSION_SPECIFIC_ERROR_MTS == null)  {
    			String mts = returnProps.getProperty("hasSpecificErrorCodes");
    			if (mts != null)  {
    				// Splits on a literal comma with no trimming, so "103,202" gives 103 and 202
    				// but " 202" fails to parse. A bad entry is logged and skipped; the others
    				// still load.
    				String mtArray[] = mts.split("\\Q,\\E");
    				List<Short> mtList = new ArrayList<Short>();
					for (int index=0; index<mtArray.length; index++)  {
						try {
							Short mt = Short.parseShort(mtArray[index]);
							mtList.add(mt);
						} catch (NumberFormatException e)  {
	    					LogService.logException("TRANSLATION", 
	    											"TRANSLATION_REPORT",  
	    											"ERR_SWIFTReportCodeConversion_exception2",
	    											e);
							
						} //catch
					} //for
					
					// If hasSpecificErrorCodes is absent, the list stays null and no message type
					// gets type-specific keys.
					CONVERSION_SPECIFIC_ERROR_MTS = mtList;
    			} //if
    		} //if
    	} //if
    		
    	return returnProps;
    	
    } //loadProperties

    /**
     * Converts a translator internal report code to a SWIFT error code.
     * @param translatorCode
     * @return the converted code, or translatorCode if no mapping exists
     */
    public static short convertToSWIFTErrorCode(short translatorCode)  {
    	// Message type 0 selects the plain-code branch below.
    	return convertToSWIFTErrorCode((short)0, translatorCode);
    } //convertToSWIFTErrorCode
    
    public static short convertToSWIFTErrorCode(short messageType, short translatorCode)  {
        short convertedCode = translatorCode;
        
        String code = null;

        // Only message types 1..99 use "systemMessage" keys. Zero, negatives and 100 or more look
        // up the bare code.
        if (messageType>0 && messageType<100)  {
        	
        	boolean hasSpecificErrorCodes = false;
        	
        	if (CONVERSION_SPECIFIC_ERROR_MTS != null)  {
        		// messageType is autoboxed to Short, which matches the Short elements; a value
        		// boxed as Integer would never match.
        		hasSpecificErrorCodes = CONVERSION_SPECIFIC_ERROR_MTS.contains(messageType);
        	} //if
        	
			StringBuffer codeKey = new StringBuffer();
			codeKey.append("systemMessage");
			if (hasSpecificErrorCodes)  {
				// The "0" is always literal: type 5 with code 100 gives "systemMessage.MT05.100",
				// and type 42 gives "systemMessage.MT042.100".
				codeKey.append(".MT0");
				codeKey.append(messageType);
			}
			codeKey.append(".");
			codeKey.append(translatorCode);
        	
			code = CONVERSION_MAP.getProperty(codeKey.toString());
			
			//No mapping specific to the message type, fall back to the generic system message key
			if ((code == null) && hasSpecificErrorCodes)  {
				codeKey.setLength(0);
				codeKey.append("systemMessage");
				codeKey.append(".");
				codeKey.append(translatorCode);
				
				code = CONVERSION_MAP.getProperty(codeKey.toString()); 
			}
			        
        } else  {
            code = CONVERSION_MAP.getProperty(String.valueOf(translatorCode));
        } 

        // The mapped value must parse as a short; otherwise the failure is logged and the original
        // code is kept.
        if (code != null)
            try {
                convertedCode = Short.parseShort(code);
            } catch (NumberFormatException e) {
                convertedCode = translatorCode;
            	LogService.logException("TRANSLATION", 
										"TRANSLATION_REPORT",  
										"ERR_SWIFTReportCodeConversion_exception1",
										e);
            } //catch
        return convertedCode;
    }

    public static String getMappedSWIFTErrorCode(short errorCode)
    {
    	return getMappedSWIFTErrorCode((short)0, errorCode);
    }
    
    public static String getMappedSWIFTErrorCode(short messageType, short errorCode) {
    	return SWIFTReportCodes.getSWIFTErrorCode(convertToSWIFTErrorCode(messageType, errorCode));
    }

    /**
     * This routine retrieves the translated SWIFT error 
     * description based on the message type and error code.  
     * This is applicable to SWIFT message types only.
     * @param messageType
     * @param errorCode
     * @param versionID
     * @return String
     */
    public static String getSWIFTMTErrorDescription (short messageType,
    		short  errorCode,
    		String versionID)  {
    	
    	String desc = null;

    	//Get mapped SWIFT error code based on messageType and errorCode
    	String mappedError = getMappedSWIFTErrorCode(messageType, errorCode);

    	//Get description using mapped error code 
    	StringBuffer key = new StringBuffer();

    	// Key form is "tx.swift.<versionID>.<mapped code>". With no mapped code the key stays
    	// empty.
    	if (mappedError != null)  {
    		key.append("tx.swift.");
    		key.append(versionID);
    		key.append('.');
    		key.append(mappedError);
    	}

    	desc = LangService.getLangString(key.toString());
    	// A missing description becomes an empty string, so callers never receive null.
    	if (desc == null) 
    		desc = "";
    	
    	return desc;
    	
    } //getSWIFTMTErrorDescription

    /**
     * This routine retrieves the translated SWIFT error 
     * description based on the error code.  
     * This is applicable to SWIFTMX message types only.
     * @param errorCode
     * @return String
     */
    public static String getSWIFTMXErrorDescription(short errorCode){
    	String desc = null;
    	String mappedError = getMappedSWIFTErrorCode(errorCode);
    	//only error codes with the Sw.Stds. or SCI.Stds.
    	//prefix get a description
    	if(mappedError != null && !mappedError.startsWith("Sw.Stds.")&&!mappedError.startsWith("SCI.Stds.")){
    		mappedError = null;
    	}
    	StringBuffer key = new StringBuffer();

    	if (mappedError != null)  {
    		key.append("tx.swiftmx");
    		key.append('.');
    		key.append(mappedError);
    	}
    	
    	desc  = LangService.getLangString(key.toString());
    	if (desc == null) 
    		desc = "";
    	
		return desc;
    } //getSWIFTMXErrorDescription
    
}
