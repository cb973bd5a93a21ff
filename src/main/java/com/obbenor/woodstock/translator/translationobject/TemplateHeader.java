/*
 * Parses the fixed-layout header at the start of a compiled map from a little-endian stream and
 * keeps each value for later lookup through plain getters. loadFromStream reads the fields
 * strictly in file order. It first combines two version bytes into systemVersion, then uses that
 * number to decide which optional fields are present, so every later read depends on the earlier
 * ones having consumed the right bytes. The stream's character encoding is switched partway
 * through, so all later strings are decoded with the map's own encoding. Trailing-zero behaviour
 * comes from a per-map byte combined with a process-wide translator property that is loaded once
 * when the class is initialised.
 */
package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.engine.TranslationException;
import com.obbenor.woodstock.translator.util.LEDataInputStream;
import com.obbenor.woodstock.translator.util.Manager;

import java.io.IOException;
import java.util.Properties;

public class TemplateHeader
{
    static final int HEADER_ID_SIZE = 556;

    public static final byte POS_NO_FIXED_TRIM = 1;
    public static final byte THREE_X_STORAGE_FIELD_CHECK = 2;
    private static final int MARKER_SIZE = 24;
    private static final int AGENCY_SIZE = 2;
    private static final int VERSION_SIZE = 14;
    private static final int BINDING_ID_SIZE = 7;
    private static final int FG_ID_SIZE = 7;
    private static final int AGENCY_DESC_SIZE = 20;
    private static final int VERSION_DESC_SIZE = 71;
    private static final int BINDING_DESC_SIZE = 61;
    private static final int FG_DESC = 41;
    protected static final int AUTHOR_SIZE = 21;
    protected static final int TEMPLATE_DESC_SIZE = 41;
    protected static final int SWIFT_VALIDATION_SIZE = 7;

    /**
     * Values of the per-map trailing-zeros byte; PROP defers the choice to the translator property
     * held in isKeepTrailingZeros.
     */
    protected static final int KEEP_TRAILING_ZEROS_DONT_ALLOW = 0;
    protected static final int KEEP_TRAILING_ZEROS_ALLOW      = 1;
    protected static final int KEEP_TRAILING_ZEROS_PROP       = 2;

    byte[] templateMarker = new byte[MARKER_SIZE];
    int systemMajorVersion;
    int systemMinorVersion;
    String encoding = null;
    short templateType;
    boolean isSystemTemplate;
    boolean isBigDecimalMap;
    boolean initializeExtendedRuleVariables;
    boolean errorForNotUsed;
    String swiftValidation;
    boolean suspendGroupProcessing;
    byte systemFlags;
    int systemVersion;    
    byte dayCompiled;
    byte monthCompiled;
    short yearCompiled;
    String inputAgencyId;
    String inputVersionId;
    String inputBindingId;
    String inputFgId;
    String inputAgencyDesc;
    String inputVersionDesc;
    String inputBindingDesc;
    String inputFgDesc;
    short inputBindingRelease;
    String outputAgencyId;
    String outputVersionId;
    String outputBindingId;
    String outputFgId;
    String outputAgencyDesc;
    String outputVersionDesc;
    String outputBindingDesc;
    String outputFgDesc;
    short outputBindingRelease;
    String author;
    String description;
    byte inputFileType;
    byte outputFileType;
    short inputRootGroupId;
    short outputRootGroupId;
     
    /**
     * Holds one of the KEEP_TRAILING_ZEROS_* codes, either read from the map or set to PROP for
     * maps too old to carry the byte.
     */
    private int isKeepTrailingZeroesMap;
 
    /**
     * Shared by all instances. It becomes true only if the "translator" properties set
     * storage.keepTrailingZeros to true in any letter case; a missing property or any other value
     * leaves it false.
     */
    private static boolean isKeepTrailingZeros = false;
    
    /**
     * Runs once per class load, so later changes to the properties are not seen by this class.
     */
    static 
    {  
         Properties props;
         props =  Manager.getProperties("translator");     
         
	     if (null != props)
	     {     
	    	   String prop="storage.keepTrailingZeros";
	    	   String tmp = props.getProperty(prop);
	    	   if (null != tmp)
	    	   {
		               if (tmp.equalsIgnoreCase("true"))
		               {
		                   isKeepTrailingZeros = true;
		               }
		               else if (tmp.equalsIgnoreCase("false"))
		               {
		                   isKeepTrailingZeros = false;
		               }
	    	   }
	    	   
	    	     
	     }
    }	
	
    /**
     * Reads the header fields of a compiled map from the given stream.
     *
     * @param inStream      An instance of <code>LEDataInputStream</code>.
     *
     */
    public void loadFromStream (LEDataInputStream inStream) throws IOException
    {
		// The marker bytes are read but not checked here.
		inStream.read(templateMarker);
		systemMajorVersion = inStream.readUnsignedByte();
        systemMinorVersion = inStream.readUnsignedByte();
        // The major byte goes in the high 8 bits and the minor byte in the low 8; for example,
        // major 2 and minor 11 give (2 << 8) | 11 = 523. An unsupported version stops the load
        // before any optional field is read.
        systemVersion = ((systemMajorVersion << 8) | systemMinorVersion);
        if (!TranslationObject.isSupportedMapVersion(systemVersion))
        {
            throw new TranslationException("Unsupported map format");
        }

        // The encoding name field is always decoded as Cp1252. Only a non-empty name switches the
        // stream to that encoding for the strings that follow.
        if (systemVersion >= 523)  // file format that stores the encoding name
        {
        	// the encoding name itself is read as Cp1252
        	inStream.setEncoding("Cp1252");
        	this.encoding = inStream.readCString(30);
        	if (encoding.length()>0)
        	{
        	   inStream.setEncoding(encoding);        	
        	}
        }

        // Covers both older formats, which store no name, and newer ones with an empty name; in
        // either case all later strings, and getEncoding, use ISO-8859-1.
        if (encoding ==null || encoding.length()==0)
        {
        	encoding = "ISO-8859-1";
        	inStream.setEncoding(encoding);
        }        
        
		templateType = inStream.readShort();
		isSystemTemplate = (inStream.readByte() == 1);

		// Each optional byte below is present only from a given version on, and the bytes must be
		// read in exactly this order. An absent field gets a default without consuming input.
		if (systemVersion >= 822)
		{
			isBigDecimalMap = (inStream.readByte() == 1);
		}
		else
		{
			isBigDecimalMap = false;
		}

		if (systemVersion >= 823)
		{
			initializeExtendedRuleVariables = (inStream.readByte() == 1);
		}
		else
		{
		  initializeExtendedRuleVariables = false;
		}	
		
		//keepTrailingZeros
		if(systemVersion >= 28672)
		{	
			  // Stored as read, so a value other than 0, 1 or 2 resolves to false in
			  // isKeepTrailingZeroesMap.
			  isKeepTrailingZeroesMap = inStream.readByte();
		}
		else //follow the translator property
		{
			 isKeepTrailingZeroesMap = KEEP_TRAILING_ZEROS_PROP;
		}		
        //errorForNotUsed
        if((systemVersion >= 22016 && systemVersion < 24576)
           ||(systemVersion >= 24832))
        {
              // Present for versions 22016 to 24575 and from 24832 on, so versions 24576 to 24831
              // default to false.
              errorForNotUsed = (inStream.readByte() == 1);
        }
        else
        {
            errorForNotUsed = false;
        }
    
        // Version 28672 itself falls into none of these ranges, so this byte is not read for it
        // even though the trailing-zeros byte is. Versions 28673 up to and including 28928 do read
        // it.
        if ( (systemVersion >= 32768)
             || (systemVersion >= 25089 && systemVersion < 28672)
             || (systemVersion >= 28673 && systemVersion <= 28928)
           )
        {
           suspendGroupProcessing = (inStream.readByte() == 1);
        }  	
        else
        {
        	suspendGroupProcessing = false; 	
        }  
        // The last two ranges together cover everything from 25088 up, so the field is read for
        // 22272 to 24575 and for 25088 and above.
        if ( (systemVersion >= 22272) && (systemVersion < 24576)
             || (systemVersion >= 25088 && systemVersion < 28672)
             || (systemVersion >= 28672)
           )
        {
           swiftValidation = inStream.readCString(SWIFT_VALIDATION_SIZE);
        }
        else
        {
            swiftValidation = "";
        }		

        // From here on the layout is the same for every supported version: the flags, two reserved
        // bytes, then the compile date as day, month and a two-byte year.
        systemFlags = inStream.readByte();
        inStream.readByte();  // reserved
        inStream.readByte();  // reserved
        dayCompiled = inStream.readByte();
        monthCompiled = inStream.readByte();
        yearCompiled = inStream.readShort();

        // Each readCString call is given the field's declared width from the constants above;
        // changing a width shifts every later field.
        inputAgencyId = inStream.readCString(AGENCY_SIZE);
        inputVersionId = inStream.readCString(VERSION_SIZE);
        inputBindingId = inStream.readCString(BINDING_ID_SIZE);
        inputFgId = inStream.readCString(FG_ID_SIZE);
        inputAgencyDesc = inStream.readCString(AGENCY_DESC_SIZE);
        inputVersionDesc = inStream.readCString(VERSION_DESC_SIZE);
        inputBindingDesc = inStream.readCString(BINDING_DESC_SIZE);
        inputFgDesc = inStream.readCString(FG_DESC);
        // A reserved byte separates the input description strings from the two-byte binding
        // release. The output block below repeats the same layout.
        inStream.skipBytes(1);	// reserved 1 byte
        inputBindingRelease = inStream.readShort();

        outputAgencyId = inStream.readCString(AGENCY_SIZE);
        outputVersionId = inStream.readCString(VERSION_SIZE);
        outputBindingId = inStream.readCString(BINDING_ID_SIZE);
        outputFgId = inStream.readCString(FG_ID_SIZE);
        outputAgencyDesc = inStream.readCString(AGENCY_DESC_SIZE);
        outputVersionDesc = inStream.readCString(VERSION_DESC_SIZE);
        outputBindingDesc = inStream.readCString(BINDING_DESC_SIZE);
        outputFgDesc = inStream.readCString(FG_DESC);
        inStream.skipBytes(1);	// reserved 1 byte
        outputBindingRelease = inStream.readShort();

        // The author, the description, both file types and both root group ids close the header.
        author = inStream.readCString(AUTHOR_SIZE);
		description = inStream.readCString(TEMPLATE_DESC_SIZE);

        inputFileType = inStream.readByte();
        outputFileType = inStream.readByte();
		inputRootGroupId = inStream.readShort();
		outputRootGroupId = inStream.readShort();
	}

    
    /**
     * Only the system version is reported; the other header fields are left out.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append("****************** BEGIN TRANSLATION OBJECT HEADER INFO ****************************************\n");
        buffer.append("System version = " + systemVersion + '\n');
        buffer.append("****************** END TRANSLATION OBJECT HEADER INFO ****************************************\n");

        return new String(buffer);
    }

	public byte getInputFileType() {
		return inputFileType;
}

	public byte getOutputFileType() {
		return outputFileType;
}

	public short getInputRootGroupId() {
		return inputRootGroupId;
}

	public short getOutputRootGroupId() {
		return outputRootGroupId;
	}

	public byte getSystemFlags() {
		return systemFlags;
	}

	public int getSystemVersion() {
		return systemVersion;
	}

	/**
	 * Null until loadFromStream runs. After a successful load it is never empty, because the
	 * ISO-8859-1 fallback applies.
	 */
	public String getEncoding()
	{
		return encoding;
	}
	public short getTemplateType() {
		return templateType;
	}

	public String getAuthor() {
		return author;
	}

	public String getDescription() {
		return description;
	}

	public String getInputAgency() {
		return inputAgencyId;
	}

	public String getOutputAgency() {
		return outputAgencyId;
	}

	public String getInputVersionId() {
		return inputVersionId;
	}

	public String getOutputVersionId() {
		return outputVersionId;
	}

	public String getInputBindingId() {
		return inputBindingId;
	}

	public String getOutputBindingId() {
		return outputBindingId;
	}

	public String getInputFunctionalGroupId() {
		return inputFgId;
	}

	public String getOutputFunctionalGroupId() {
		return outputFgId;
	}

	public String getInputAgencyDesc() {
		return inputAgencyDesc;
	}

	public String getOutputAgencyDesc() {
		return outputAgencyDesc;
	}

	public String getInputVersionDesc() {
		return inputVersionDesc;
	}

	public String getOutputVersionDesc() {
		return outputVersionDesc;
	}

	public String getInputBindingDesc() {
		return inputBindingDesc;
	}

	public String getOutputBindingDesc() {
		return outputBindingDesc;
	}

	public String getInputFunctionalGroupDesc() {
		return inputFgDesc;
	}

	public String getOutputFunctionalGroupDesc() {
		return outputFgDesc;
	}

	public short getInputBindingRelease() {
		return inputBindingRelease;
	}

	public short getOutputBindingRelease() {
		return outputBindingRelease;
	}

	public boolean isBigDecimalMap() {
		return isBigDecimalMap;
	}




	public boolean errorForNotUsed()
	{
		return errorForNotUsed;
	}
	public String getSWIFTValidation()
	{
	   return swiftValidation;
	}
	public boolean suspendGroupProcessing()
	{
		return suspendGroupProcessing;
	}
	public boolean needInitializedExtendedRuleVariables()
	{
	    return initializeExtendedRuleVariables;
	}
	

	/*
	 * check if translating keep trailing zeros for number type output
	 * @return true: output not truncate trailing zeros/decimals in convert number to string, number field
	 *         false: otherwise
	 */
	
    public boolean isKeepTrailingZeroesMap()
    {
    	// For example, an older map, or a map of version 28672 or later whose byte is 2, returns
    	// whatever storage.keepTrailingZeros set when the class loaded.
    	boolean rt =false;
    	switch(isKeepTrailingZeroesMap)
    	{
    	  case  KEEP_TRAILING_ZEROS_DONT_ALLOW:
    		  rt = false;
    		  break;
    	  case KEEP_TRAILING_ZEROS_ALLOW:
    		  rt = true;
    		  break;
    	  case KEEP_TRAILING_ZEROS_PROP:
    		  rt = isKeepTrailingZeros;
    		  break;
    	   default:
    		   rt = false;  //defense, should never reachable    		  
    	}	
   	    return rt;
		
    }
		
}
