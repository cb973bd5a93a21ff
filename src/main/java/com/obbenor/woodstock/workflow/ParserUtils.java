/*
 * Gives each thread its own reusable Xerces DOMParser and its own configured
 * DocumentBuilderFactory, kept in ThreadLocals so instances are not shared across threads. The
 * factory is built once per thread. It is namespace-aware, has external entities switched off and
 * an entity expansion limit taken from the xmlParsers settings, and can take extra features from a
 * configuration list.
 */
package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.util.frame.Manager;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;

public class ParserUtils 
{
  private static LogService Log;
  private static ThreadLocal<DOMParser> tlDomParser = new ThreadLocal();

  private static ThreadLocal<DocumentBuilderFactory> tlDocumentBuilder = new ThreadLocal();
  /**
   * Read once at class load from the xmlParsers settings, with 10000 passed to Manager as the
   * fallback.
   */
  private static final int mEntityExpansionLimit = Manager.getIntProperty(
    "xmlParsers", "EntityExpansionLimit", 10000);
  private static final boolean setAdditionalDocumentBuilderFeatures = Manager.getBooleanProperty("xmlParsers",
    "SetAdditionalDocumentBuilderFeatures", 
    false);

  /**
   * Comma-separated name=value pairs, e.g. 'featureA=true,featureB=false'; applied only when the
   * flag above is true and the list is non-empty.
   */
  private static final String additionalDocumentBuilderFeaturesList = Manager.getProperty("xmlParsers",
    "AdditionalDocumentBuilderFeaturesList");

  public static DOMParser getTldomparser()
  {
    DOMParser parser = tlDomParser.get();
    if (parser == null) {
      parser = new DOMParser();
      tlDomParser.set(parser);
    } else {
      // A parser reused on the same thread is reset, so state from its previous parse does not
      // carry over.
      parser.reset();
    }
    return parser;
  }

  private static void setTldomparser(ThreadLocal<DOMParser> parser)
  {
    tlDomParser = parser;
  }

  public static DocumentBuilderFactory getTlDocumentBuilder()
    throws Exception
  {
    DocumentBuilderFactory dbf = tlDocumentBuilder.get();

    // Only the first call on a thread configures a factory; later calls return the same instance,
    // so any change a caller makes to it stays for that thread.
    if (dbf == null) {
      dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);

      dbf.setFeature(
        "http://apache.org/xml/features/allow-java-encodings", 
        true);

      // external entities are not resolved unless enabled by the additional features below
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      // The Xerces security manager caps entity expansions at the configured limit, which bounds
      // documents that expand entities recursively.
      org.apache.xerces.util.SecurityManager securityManager = new org.apache.xerces.util.SecurityManager();
      securityManager.setEntityExpansionLimit(mEntityExpansionLimit);
      dbf.setAttribute("http://apache.org/xml/properties/security-manager", 
        securityManager);

      if ((setAdditionalDocumentBuilderFeatures) && 
        (additionalDocumentBuilderFeaturesList != null) && (!(additionalDocumentBuilderFeaturesList.equals("")))) {
        String[] nameValuePairList = additionalDocumentBuilderFeaturesList.split(",");

        for (String nameValPair : nameValuePairList) {
          String[] nameValue = nameValPair.split("=");
          // A pair that does not split into exactly two parts is logged and skipped, e.g. 'a=b=c'
          // splits into three; a value other than true or false, in any case, is also logged and
          // skipped.
          if (nameValue.length == 2) {
            try {
              if (nameValue[1].equalsIgnoreCase("true")) {
                dbf.setFeature(nameValue[0], true);
              } else if (nameValue[1].equalsIgnoreCase("false")) {
                dbf.setFeature(nameValue[0], false);
              } else {
                ParserUtils.Log.logError("ParserUtils", 
                  "getTlDocumentBuilder()", " Invalid value:" + nameValue[1] + " value should be either true or false in name value pair:" + nameValPair);
              }
            }
            catch (Exception e)
            {
              // A feature the factory rejects is logged and the remaining pairs are still applied.
              ParserUtils.Log.logException("ParserUtils", "getTlDocumentBuilder()", " Error:", 
                e);
            }
          }
          else {
            ParserUtils.Log.logError("ParserUtils", 
              "getTlDocumentBuilder()", " Invalid name value pair:" + nameValPair + ". name value pair should be separated by '=' ex:(name=value)");
          }
        }
      }

      // Stored only after configuration finishes, so if one of the fixed features throws, nothing
      // is cached and the next call builds a new factory.
      tlDocumentBuilder.set(dbf);
    }

    return dbf;
  }
}
