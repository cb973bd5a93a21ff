/*
 * Implements an XPath extension function that takes the element selected by its first argument,
 * reads its SCIObjectID attribute, and uses it to fetch a document from the WorkFlowContext stored
 * as user data on the owning document's root element. The fetched document is parsed, with schema
 * lookup through SchemaResolver when validation is on, and handed back to the stylesheet as a node
 * set over a DTM. execute relies on setArg having stored argument 0, and the other arguments
 * switch validation, DTD loading, debug dumps and the parsing route. With a simplified SAX path,
 * the inner Builder copies only matching elements under a synthetic root; otherwise a
 * DocumentBuilder or DOMParser builds the whole document.
 */
package com.obbenor.woodstock.xpathutil;

import com.obbenor.woodstock.translator.util.LogService;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.ParserUtils;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.xml.schema.SchemaResolver;

import java.io.IOException;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.apache.xerces.dom.ChildNode;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xml.dtm.DTM;
import org.apache.xml.dtm.DTMManager;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xml.utils.DOMBuilder;
import org.apache.xpath.Expression;
import org.apache.xpath.XPathContext;
import org.apache.xpath.functions.FunctionMultiArgs;
import org.apache.xpath.functions.WrongNumberArgsException;
import org.apache.xpath.objects.XNodeSet;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public final class FuncDocToDOM extends FunctionMultiArgs
{
    // ----- Private -----
    private static final String newline = System.getProperty("line.separator");
    /**
     * Expression from argument 0; only the first node it selects is used, and it must be an
     * Element carrying SCIObjectID.
     */
    private Expression mArgXPath = null;
    /**
     * Simplified path from argument 3, trimmed; when non-empty the SAX Builder route replaces a
     * full DOM parse.
     */
    private String mSaxPath = null;
    /**
     * Class-wide defaults read once from the xmlParsers settings; setArg can override them per
     * function instance through mValidate and mLoadDTD.
     */
    private static final boolean mValidateDefault = 
                Manager.getBooleanProperty("xmlParsers", "DocToDOMValidate", true);
    private static final boolean mLoadDTDDefault = 
                Manager.getBooleanProperty("xmlParsers", "DocToDOMLoadDTD", true);
    private boolean mValidate = mValidateDefault;
    private boolean mLoadDTD = mLoadDTDDefault;

    /**
     * Turned on by argument 4, or in execute whenever the shared log is in debug mode; execute
     * never clears it.
     */
    private boolean mDebug = false;
    // Selects the DocumentBuilder over the DOMParser when no SAX path is given
    private static final boolean mUseDocumentBuilder =
	Manager.getBooleanProperty("xmlParsers", "UseDocumentBuilder", true);

    private static LogService Log;	

    public XObject execute(XPathContext xpc )
        throws TransformerException
    {
	if (com.obbenor.woodstock.util.frame.log.LogService.out.debug)
	    mDebug = true;

	XNodeSet retValue = null;
        try {
	    // Each expression returns a NodeSet iterator.
	    NodeIterator ni = mArgXPath.execute(xpc).nodeset();
	    // A first node that is not an Element raises ClassCastException here, which the catch at
	    // the end turns into a TransformerException.
	    Element temp = (Element)ni.nextNode();
	    String sciObjectID = null;
	    if (temp == null) {
		// Selecting nothing yields an empty node set rather than an error.
		return new XNodeSet(xpc.getDTMManager());
	    } else {
		sciObjectID = temp.getAttribute("SCIObjectID");
	    }

	    Node root = ni.getRoot();
	    // The iterator root may be the document itself or a node inside it; either way the owning
	    // document is reached.
	    Document doc = (root instanceof Document) ? (Document)root : root.getOwnerDocument();
	    if (mDebug)
		dumpit("Expression.execute(XPathContext)", doc);

	    // The WorkFlowContext travels as Xerces user data on the document element, so the cast to
	    // ChildNode only works when the input tree is a Xerces DOM.
	    ChildNode nImpl = (ChildNode)doc.getDocumentElement();
            WorkFlowContext wfc = (WorkFlowContext)nImpl.getUserData();
	    // DOM getAttribute returns an empty string for a missing attribute, so the length test
	    // catches an absent SCIObjectID; this exception, like every other here, is rewrapped by
	    // the catch below.
	    if (wfc == null || sciObjectID.length() <= 0)
	    {
		throw new TransformerException(
                "DocToDOM.execute - WorkFlowContext is null or SCIObjectID is missing, unable to parse.");
	    }
	    com.obbenor.woodstock.workflow.Document wfcDoc = 
                wfc.getDocByRef(sciObjectID);
	    if (wfcDoc == null) {
		throw new TransformerException(
                "DocToDOM.execute - WorkFlow Document is null, unable to parse.");
	    }
	    // Without a declared encoding the Java name "UTF8" is used, which the SAX and DOMParser
	    // routes accept because they turn on allow-java-encodings.
	    InputSource inputSource = new InputSource( wfcDoc.getInputStream());
	    if (wfcDoc.getCharEncoding() != null) {
		inputSource.setEncoding(wfcDoc.getCharEncoding());
	    } else {
		inputSource.setEncoding("UTF8");
	    }

	    SchemaResolver resolver = null;
	    // The resolver exists only when validating; otherwise null is passed down and no entity
	    // resolver is installed.
	    if (mValidate) {
		resolver = new SchemaResolver();
		resolver.setWorkFlowContext(wfc);
	    }

	    Node elem = null;
	    // A non-empty SAX path returns only the filtered fragments; otherwise the whole document
	    // is parsed.
	    if (mSaxPath != null && mSaxPath.length() > 0) {
		elem = useSaxParser(inputSource, resolver);
	    } else {
		elem = useDomParser(inputSource, resolver);
	    } 

	    //transform elem to DTM
	    if (elem != null) {
		// The DTM is built from the parsed node, and the returned set holds that DTM's document
		// node; if no node came back, execute returns null.
		DOMSource dSource = new DOMSource(elem);
		DTMManager mgr = xpc.getDTMManager();
		DTM dtm = mgr.getDTM(dSource, true, null, false, false);
		int elemIndex = dtm.getDocument();
		retValue = new XNodeSet(elemIndex, mgr);
	    }

	} catch (Exception e) {
	    throw new TransformerException("DocToDOM.execute", e);
	}
	return retValue;
    }

    /**
     * Feeds a fresh Xerces DocumentImpl through Builder, so its document element is the
     * DocToDOMResults wrapper holding every copied match.
     */
    private Node useSaxParser(InputSource inputSource, SchemaResolver resolver)
	throws TransformerException 
    {
	Node retValue = null;
	try {
	    Document doc = new DocumentImpl();
	    Builder bldr = new Builder(doc, mSaxPath);
	    SAXParser parser = new SAXParser();
	    parser.setFeature("http://xml.org/sax/features/validation", mValidate);
	    parser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
	    // External general and parameter entities are turned off on all three parsing routes.
	    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

	    // Validation installs the schema resolver; without it, DTD grammar and external DTD
	    // loading are disabled only when argument 2 is "false", and parser defaults apply
	    // otherwise.
	    if (mValidate) {
		parser.setEntityResolver(resolver);
	    } else if (!mLoadDTD) {
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", mLoadDTD); 
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", mLoadDTD);
	    }

	    parser.setContentHandler(bldr);
	    parser.parse(inputSource);
	    retValue = doc.getDocumentElement();
	    if (mDebug) {
		dumpit("DocToDOMResults", doc);
	    }
	} catch (SAXException sax) {
	    throw new TransformerException ("SAXException in DocToDOM.useSaxParser", sax);
	} catch (IOException io) {
	    throw new TransformerException ("IOException in DocToDOM.useSaxParser", io);
	} catch (Throwable ex) {
	    // Any other Throwable, including the Exception thrown by Builder's constructor for a
	    // rejected path, also surfaces as TransformerException.
	    throw new TransformerException ("Throwable in DocToDOM.useSaxParser", ex);
	}
	return retValue;
    }	

    private Node useDomParser(InputSource inputSource, SchemaResolver resolver) 
	throws TransformerException
    {
	Node retValue = null;
	// The class-wide UseDocumentBuilder setting decides whether the DOMParser below is ever
	// reached.
	if (mUseDocumentBuilder)
	    return useDocumentBuilder(inputSource, resolver);

	try {
	    // The parser comes from ParserUtils, and every feature below is set on it again on each
	    // call.
	    DOMParser parser = ParserUtils.getTldomparser();
	    parser.setFeature("http://xml.org/sax/features/validation", mValidate);
	    parser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
	    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    if (mValidate) {
		parser.setEntityResolver(resolver);
	    } else if (!mLoadDTD) {
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", mLoadDTD); 
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", mLoadDTD);
	    }

	    parser.parse(inputSource);
	    retValue = parser.getDocument().getDocumentElement();
	} catch (SAXException sax) {
	    throw new TransformerException ("SAXException in DocToDOM.useDOMParser", sax);
	} catch (IOException io) {
	    throw new TransformerException ("IOException in DocToDOM.useDOMParser", io);
	} catch (Throwable ex) {
	    throw new TransformerException ("Throwable in DocToDOM.useDOMParser", ex);
	}
	return retValue;
    }

    private Node useDocumentBuilder(InputSource inputSource, SchemaResolver resolver)
	throws TransformerException
    {
	Node retValue = null;
	try {
	    DocumentBuilderFactory dbf = ParserUtils.getTlDocumentBuilder();
	    dbf.setFeature("http://xml.org/sax/features/validation", mValidate);
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // Entity references are kept as reference nodes instead of being expanded in place.
	    dbf.setExpandEntityReferences(false);
	    if (!mValidate && !mLoadDTD) {
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", mLoadDTD);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", mLoadDTD);
	    }
	    DocumentBuilder docBuilder = dbf.newDocumentBuilder();

	    // The resolver goes on the builder because JAXP accepts an EntityResolver only on
	    // DocumentBuilder, not on its factory.
	    if (mValidate) {
		docBuilder.setEntityResolver(resolver);
	    }

	    Document doc = docBuilder.parse(inputSource);
	    retValue = doc.getDocumentElement();
	} catch (SAXException sax) {
	 throw new TransformerException ("SAXException in DocToDOM.useDocumberBuilder", sax);
	} catch (IOException io) {
	    throw new TransformerException ("IOException in DocToDOM.useDocumberBuilder", io);
	} catch (Throwable ex) {
	    throw new TransformerException ("Throwable in DocToDOM.useDocumberBuilder", ex);
	}
	return retValue;
    }

    /**
     * Compares each argument's string form: 0 is the selecting expression, 1 and 2 turn validation
     * and DTD loading off only for "false" (any other text turns them on), 3 is the SAX path, and
     * 4 enables debug only for "true". A sixth argument throws before reaching the superclass.
     */
    public void setArg(Expression expr, int param)
	throws WrongNumberArgsException 
    {
	switch (param) {
	case 0:
            mArgXPath = expr;
	    break;
	case 1:
	    if ("false".equalsIgnoreCase(expr.toString())) {
		mValidate = false;
	    } else {
		mValidate = true;
	    }
	    break;
	case 2:
	    if ("false".equalsIgnoreCase(expr.toString())) {
		mLoadDTD = false;
	    } else {
		mLoadDTD = true;
	    }
	    break;
	case 3:
	    mSaxPath = expr.toString().trim();
	    break;
	case 4:
	    if ("true".equalsIgnoreCase(expr.toString()))
		mDebug = true;
	    else
		mDebug = false;
	    break;
	default:
            throw new WrongNumberArgsException("Argument count cannot exceed 5");
	}

	super.setArg(expr, param);
    }

    /**
     * Serializes a DOM as indented XML without a declaration into the log; failures are logged and
     * never propagated, so a debug dump cannot break execute.
     */
    private void dumpit(String docName, Document doc) {
	try {
	    OutputFormat format = new OutputFormat();      // Serialization format
	    format.setIndenting(true);
	    format.setLineSeparator(newline);
	    format.setPreserveSpace(false);
	    format.setOmitXMLDeclaration(true); 
	    StringWriter sw  = new StringWriter();   // A string where we will construct the new XML
	    XMLSerializer serial = new XMLSerializer(sw, format);
	    serial.asDOMSerializer();              // As a DOM Serializer
	    serial.serialize(doc);               // Serialize the DOM tree.
	    Log.log("TRANSLATION", "TRANSLATION_UTIL",
		    "LOG_FuncDocToDOM_dumpit", new Object[]{""+docName+newline+sw.toString()});
	} catch (Throwable t) {
	    Log.logException("TRANSLATION", "TRANSLATION_UTIL",
			     "ERR_FuncDocToDOM_exception1", t);
	}
    }




    /**
     * Receives SAX events and forwards them to DOMBuilder only inside elements matching the
     * simplified path, so the DOM holds just those fragments.
     */
    private class Builder extends DOMBuilder {
	private static final String PATH_SEP_SINGLE = "/";
	private static final String PATH_SEP_DOUBLE = "//";
        private static final String PATH_RELATIVE = "..";
        private static final String ATTR_INDICATOR = "@";
        private static final String WILD_CARD = "*";
        private static final String PREDICATE_BEGIN = "[";
        private static final String PREDICATE_END = "]";
        private static final String FUNCTION_BEGIN = "(";
        private static final String FUNCTION_END = ")";
        private static final String AXES = "::";
        private static final String OPERATOR_OR = "|";
	private static final String FRAG_ROOT = "DocToDOMResults";

	/**
	 * mCheck false ends matching for the rest of the document; mCompare false skips a non-matching
	 * subtree until it closes; mOkay2use true means events are being copied from inside a matched
	 * element.
	 */
	private boolean mCheck = true;
	private boolean mCompare = true;
	private boolean mOkay2use = false;
	private int mHits = 0;

	/**
	 * Depth of the current element, 0 for the document element and -1 before any element starts.
	 */
	private int mElementLevel = -1;
	/**
	 * mXPathTreeIndex is the step being compared, and reaching mXPathTreeLast starts copying.
	 */
	private int mXPathTreeLast = 0;
	private int mXPathTreeIndex = 0;
	private XPathTree[] xpt = null;
	private StringBuffer sb = null;

	public Builder(Document doc, String saXpath)
	    throws Exception 
	{
	    super(doc);
	    if (doc == null || saXpath == null) 
		throw new Exception("The document or xpath is null");

	    if (mDebug) {
		sb = new StringBuffer(100);
		Log.log("TRANSLATION", "TRANSLATION_UTIL",
			"LOG_FuncDocToDOM_saXpath", 
			new Object[]{""+saXpath});
	    }

	    // Only plain names, "*", "/" and a single "//" survive these checks.
	    if (saXpath.indexOf(ATTR_INDICATOR) > -1)
		throw new Exception("xpath cannot contain attributes '"+ATTR_INDICATOR+"'");
	    if (saXpath.indexOf(PREDICATE_BEGIN) > -1 || saXpath.indexOf(PREDICATE_END) > -1)
		throw new Exception("xpath cannot contain predicates '"+PREDICATE_BEGIN+PREDICATE_END+"'");
	    if (saXpath.indexOf(FUNCTION_BEGIN) > -1 || saXpath.indexOf(FUNCTION_END) > -1)
		throw new Exception("xpath cannot contain functions '"+FUNCTION_BEGIN+FUNCTION_END+"'");
	    if (saXpath.indexOf(OPERATOR_OR) > -1)
		throw new Exception("xpath cannot contain OR operators '"+OPERATOR_OR+"'");
	    if (saXpath.indexOf(AXES) > -1)
		throw new Exception("xpath cannot contain axes '"+AXES+"'");

	    int index = 0;
	    boolean global = false;
	    // Strip "//" if exists
	    if ((index = saXpath.indexOf(PATH_SEP_DOUBLE)) > -1) {
	global = true;
	// Unlike full XPath, only one "//" is allowed per path.
		    saXpath = saXpath.substring(index+2);
	    }

	    if (saXpath.indexOf(PATH_SEP_DOUBLE) > -1)
		throw new Exception("xpath cannot contain two sets of '"+PATH_SEP_DOUBLE+"'");

	    if (saXpath.endsWith(PATH_SEP_SINGLE)) 
		saXpath = saXpath.substring(0, saXpath.length() - 1);
	    if (mDebug) {
		Log.log("TRANSLATION", "TRANSLATION_UTIL",
			"LOG_FuncDocToDOM_saXpath2", 
			new Object[]{""+saXpath});
	    }
	    
	    StringTokenizer st = new StringTokenizer(saXpath, PATH_SEP_SINGLE);
	    int size = st.countTokens();
	    xpt = new XPathTree[size];
	    mXPathTreeLast = size - 1;
	    index = 0;
	    while (index < size) {
		xpt[index++] = new XPathTree();
	    }
	    index = 0;
	    while (st.hasMoreTokens()) {
		xpt[index].node2find = st.nextToken();
		if (mDebug) {
		    Log.log("TRANSLATION", "TRANSLATION_UTIL",
			    "LOG_FuncDocToDOM_xpt", 
			    new Object[]{""+xpt[index].node2find});
		}
		if (xpt[index].node2find.startsWith(PATH_RELATIVE))
		    throw new Exception("xpath cannot contain a relative path '"+PATH_RELATIVE+"'");
		if (xpt[index].node2find.equals(WILD_CARD))
		    xpt[index].nodeType = XPathTree.XPATH_WILD;
		else {
	    // The first step is GLOBAL after "//", so it may match at any depth, and ROOT otherwise,
	    // so it must match the document element.
	    if (index == 0) 
			if (global)
		xpt[index].nodeType = XPathTree.XPATH_GLOBAL;
			else 
					xpt[index].nodeType = XPathTree.XPATH_ROOT;
	    else 
				xpt[index].nodeType = XPathTree.XPATH_CHILD;
		}
		index++;
	    }
		if (mDebug) {
	    Log.log("TRANSLATION", "TRANSLATION_UTIL",
				"LOG_FuncDocToDOM_str1");
		for (int i = 0; i < size; i++) {
		    sb.setLength(0);
		    sb.append("node=");
		    sb.append(xpt[i].node2find);
		    sb.append(" type=");
		    sb.append(xpt[i].nodeType);
		    Log.log("TRANSLATION", "TRANSLATION_UTIL",
			    "LOG_FuncDocToDOM_XPathTree", 
			    new Object[]{""+sb.toString()});
		}
	    Log.log("TRANSLATION", "TRANSLATION_UTIL",
			    "LOG_FuncDocToDOM_str2");
	}
	}
	
	
	/**
	 * Trace for "/order/line" over <order><head/><line>x</line></order>: order at level 0 matches
	 * step 0 and advances; head at level 1 misses, marks level 1 and pauses; line at level 1
	 * matches the last step and copying starts.
	 */
	public void startElement(String ns, String localName, String name, Attributes attr)
		throws org.xml.sax.SAXException
	{
	    mElementLevel++;

	    if (mDebug)
		debugElement("startElement", name);

	    if (mCheck) {
		if (mOkay2use) {
		    super.startElement(ns, localName, name, attr);
		} else if (mCompare) {
		    // The match level is stored in treeMarker so endElement can tell when this element
		    // closes.
		    if ((xpt[mXPathTreeIndex].node2find.equals(name)) || (xpt[mXPathTreeIndex].nodeType == XPathTree.XPATH_WILD)) {
		xpt[mXPathTreeIndex].treeMarker = mElementLevel;
			// After the last step matches the index stays there, so later siblings with the same
			// name are copied too, each adding to mHits.
			if (mXPathTreeIndex == mXPathTreeLast) {
			    // One hit!
			    if (mDebug) {
			Log.log("TRANSLATION", "TRANSLATION_UTIL",
				    "LOG_FuncDocToDOM_str3");
			    }
			    mOkay2use = true;
			    super.startElement(ns, localName, name, attr);
			    mHits += 1;
			} else {
			    if (mDebug) {
			Log.log("TRANSLATION", "TRANSLATION_UTIL",
				    "LOG_FuncDocToDOM_str4");
			    }
			    mXPathTreeIndex++;
			}
		    } else {
			// No match: a root mismatch stops checking altogether
			if (xpt[mXPathTreeIndex].nodeType == XPathTree.XPATH_ROOT)
			    mCheck = false;
			else if (xpt[mXPathTreeIndex].nodeType != XPathTree.XPATH_GLOBAL)
		    // Hit the end of a chain, wait for pop (endElement).
			    if (mCompare) {
			xpt[mXPathTreeIndex].treeMarker = mElementLevel;
					mCompare = false;
			    }
		    }
	}
	}
    }

    /**
     * Undoes startElement's bookkeeping and must see every end event, since mElementLevel is
     * decremented here whatever the state.
     */
    public void endElement(String ns, String localName, String name)
		throws SAXException
    {
	if (mDebug)
	    debugElement("  endElement", name);
	    if (mCheck) {
	if (mOkay2use) {
			super.endElement(ns, localName, name);
		    // The matched element itself closing, not one of its children, ends copying.
		    if (xpt[mXPathTreeIndex].treeMarker == mElementLevel) {
		    mOkay2use = false;
		    }
	} else {
		    // Closing the element that paused comparison resumes it, so its following siblings are
		    // compared again.
		    if (xpt[mXPathTreeIndex].treeMarker == mElementLevel)
			mCompare = true;
		    if (mXPathTreeIndex > 0) {
			// When the element matched by the previous step closes, matching backs up one step; in
			// the trace, order closing at level 0 returns the index to 0.
			if (mElementLevel == xpt[mXPathTreeIndex-1].treeMarker) {
		    System.out.println("decrementing tree index");
		    mXPathTreeIndex--;
			}
		    }	
	    }
	}
	mElementLevel--;
    }

    /**
     * Text is copied only inside a matched element; text outside matches is dropped.
     */
    public void characters(char[] ch, int start, int length)
	    throws SAXException
    {
	    if (mOkay2use) {
		super.characters(ch, start, length);
	    }
    }



    /**
     * Opens the synthetic DocToDOMResults element so that several matches form one tree under a
     * single root.
     */
    public void startDocument () throws SAXException
    {
	super.startElement("", "", FRAG_ROOT, new AttributesImpl());	
    }

    /**
     * Closes the wrapper opened in startDocument; the hit count is logged only when debugging.
     */
    public void endDocument () throws SAXException
    {
	super.endElement("", "", FRAG_ROOT);	
	if (mDebug)
	    Log.log("TRANSLATION", "TRANSLATION_UTIL",
		    "LOG_FuncDocToDOM_mHits", new Object[]{""+mHits});
    }
    

    /**
     * Uses sb, which the constructor allocates only when mDebug is set, matching the mDebug guard
     * at each call.
     */
    private void debugElement(String startOrEnd, String name) {
	sb.setLength(0);
	sb.append(startOrEnd);
	sb.append(" name=");
	sb.append(name);
	sb.append("  mElementLevel=");
	sb.append(mElementLevel);
	sb.append("  mXPathTreeIndex=");
	sb.append(mXPathTreeIndex);
	sb.append("  treeMarker=");
	sb.append(xpt[mXPathTreeIndex].treeMarker);
	sb.append("  mCheck=");
	sb.append(mCheck);
	sb.append('\t');
	sb.append(" mCompare=");
	sb.append(mCompare);
	sb.append('\t');
	sb.append(" mOkay2use=");
	sb.append(mOkay2use);
	Log.log("TRANSLATION", "TRANSLATION_UTIL",
		"LOG_FuncDocToDOM_debugElement", 
		new Object[]{""+sb.toString()});
    }
}

    // One step of the simplified SAX path
    private class XPathTree {
	/**
	 * nodeType values set by Builder's constructor; UNDEFINED remains only before a step is
	 * classified.
	 */
	public static final int UNDEFINED = -1;
	public static final int XPATH_GLOBAL = 0;
	public static final int XPATH_ROOT = 1;
	public static final int XPATH_CHILD = 2;
	public static final int XPATH_WILD = 3;

	/**
	 * Element name this step must match, or "*" for a WILD step.
	 */
	public String node2find = null;
	public int nodeType = UNDEFINED;
	// Element level at which this step matched
	public int treeMarker = 0;

	public XPathTree() {}
    }
}
