/*
 * Hands out XML parsers cached per thread: a Xerces DOMParser and a JAXP DocumentBuilder. Each is
 * created on a thread's first request and reset on later requests. Both are set up with external
 * general and parameter entities disabled. The builder also gets an entity-expansion limit through
 * a Xerces security manager. When the configuration enables it, the builder also gets extra
 * features read from a comma-separated name=value list. Configuration values are read once, when
 * the class loads.
 */
package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.xml.schema.SchemaResolver;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.SAXException;

public class ParserUtils {
	private static LogService Log = null;
	/**
	 * Each thread keeps its own instance, so no parser is shared between threads.
	 */
	private static ThreadLocal<DOMParser> tlDomParser = new ThreadLocal<DOMParser>();
	private static ThreadLocal<DocumentBuilder> tlDocumentBuilder = new ThreadLocal<DocumentBuilder>();
	/**
	 * Read once at class load, with 10000 passed as the default argument.
	 */
	private static final int mEntityExpansionLimit = Manager.getIntProperty("xmlParsers","EntityExpansionLimit",10000);
	private static final boolean setAdditionalDocumentBuilderFeatures =Manager.getBooleanProperty("xmlParsers","SetAdditionalDocumentBuilderFeatures",false);
	private static final String additionalDocumentBuilderFeaturesList =Manager.getProperty("xmlParsers","AdditionalDocumentBuilderFeaturesList");
	
	public static DOMParser getTldomparser() {
		DOMParser parser = tlDomParser.get();
		// The first call on a thread builds and stores the parser, and later calls reset and
		// return that same instance.
		if (parser == null) {
			parser = new DOMParser();
			try {
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// A failure to set a feature surfaces as an unchecked exception, so callers need
				// not handle SAXException.
				throw new IllegalStateException(e);
			}
			tlDomParser.set(parser);
		} else {
			parser.reset();
		}
		return parser;
	}

	private static void setTldomparser(ThreadLocal<DOMParser> tldomparser) {
		ParserUtils.tlDomParser = tldomparser;
	}

	public static DocumentBuilder getTlDocumentBuilder(boolean isValidate, boolean isDTDGrammar, SchemaResolver resolver)
			throws Exception {
		// The arguments take effect only when the builder is created. Later calls on the same
		// thread return the cached builder, reset, whatever flags or resolver are passed.
		DocumentBuilder docBuilder = tlDocumentBuilder.get();
		if (docBuilder == null) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/validation", isValidate);
			dbf.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			
			// This branch is only reached when both flags are false, so both DTD-loading features
			// are set to false here.
			if (!(isValidate || isDTDGrammar)) {
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", isDTDGrammar);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", isDTDGrammar);				
			}	
			org.apache.xerces.util.SecurityManager securityManager = new org.apache.xerces.util.SecurityManager();
			securityManager.setEntityExpansionLimit(mEntityExpansionLimit);
			dbf.setAttribute("http://apache.org/xml/properties/security-manager",securityManager);
			
			// Extra features apply only when the switch is on and the list is non-null and
			// non-empty.
			if((setAdditionalDocumentBuilderFeatures)&&(additionalDocumentBuilderFeaturesList!=null)&&(!additionalDocumentBuilderFeaturesList.equals(""))){
			      // For example, "a=true,b=FALSE" turns feature a on and b off, comparing values
			      // case-insensitively. Pairs such as "c" or "d=e=f" do not split into exactly two
			      // parts and are only logged.
			      String [] nameValuePairList = additionalDocumentBuilderFeaturesList.split(",");
			      for (String nameValPair:nameValuePairList){
			        String [] nameValue= nameValPair.split("=");
			        if(nameValue.length == 2){
			          // A failure for one pair is caught and logged, so the remaining pairs are
			          // still applied.
			          try {
			            if(nameValue[1].equalsIgnoreCase("true")){ 
			              dbf.setFeature(nameValue[0],true);
			            }
			            else if(nameValue[1].equalsIgnoreCase("false")){
			              dbf.setFeature(nameValue[0],false);
			            }else{
			              Log.logError("ParserUtils", "getTlDocumentBuilder()", " Invalid value:"+nameValue[1]+
			                  " value should be either true or false in name value pair:"+nameValPair);
			            }
			          } catch (Exception e) {
			            Log.logException("ParserUtils", "getTlDocumentBuilder()", " Error:",e);
			          }
			        }else{
			          Log.logError("ParserUtils", "getTlDocumentBuilder()", " Invalid name value pair:"+nameValPair+". name value pair should be separated by '=' ex:(name=value)");
			        }
			      }		    	  
			    }
			docBuilder = dbf.newDocumentBuilder();
			// The resolver is installed only on validating builders and only when one is given.
			if (isValidate && resolver != null) {
				docBuilder.setEntityResolver(resolver);
			}
			tlDocumentBuilder.set(docBuilder);
		} else {
			docBuilder.reset();
		}
		return docBuilder;
	}

	
}
