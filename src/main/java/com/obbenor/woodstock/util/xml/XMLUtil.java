package com.obbenor.woodstock.util.xml;

import com.obbenor.woodstock.profile.ie.test.CompareXMLFiles;
import com.obbenor.woodstock.translator.util.XMLDOMWriter;
import com.obbenor.woodstock.util.FlatUtil;
import com.obbenor.woodstock.util.cache.XPathFactory;
import com.obbenor.woodstock.util.frame.cache.CacheManager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;
import com.obbenor.woodstock.xpathutil.XPathHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.apache.xpath.compiler.FunctionTable;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class XMLUtil extends BaseXMLUtil {
    /**
     * Prints the DOM of a specified document to the debug log
     * of LogService.out.
     * 
     * @param prefix string to prepend message in log.
     * @param doc the document to write out.
     */
    public static void logDOM(String prefix, Document doc) {
        logDOM(prefix, doc, LogService.out);
    }
    
    /**
     * This method is a wrapper around XMLDOMWriter and will print
     * the DOM of a specified document to the debug log.
     * 
     * @param prefix string to prepend message in log.
     * @param doc the document to write out.
     * @param out the logger to write to.
     */
    public static void logDOM(String prefix, Document doc, Logger out) {
        try{
            // A null document logs a fixed message and returns without throwing.
            if(doc == null){
                out.logDebug("UTIL", "XML", "DEB_XMLUtil_logDOM");
                return;
            }
            StringWriter sw = new StringWriter();
            PrintWriter  pw = new PrintWriter(sw);
            XMLDOMWriter xmldw = new XMLDOMWriter(pw);
            
            out.logDebug("UTIL","XML", "DEB", new Object[]{""+ prefix});
            // Only the document element is written, so nodes outside it at document level are not
            // logged.
            xmldw.write(doc.getDocumentElement());
            // Flushes so all written output reaches sw before toString.
            pw.flush();
            out.logDebug("UTIL","XML","DEB_Util_LINE_SEP", new Object[]{"" + FlatUtil.LINE_SEP + sw.toString()});
            pw.close(); sw.close();
            out.logDebug("UTIL", "XML", "DEB1", new Object[]{""+ prefix});
            
        }catch (IOException ioe){
            // The IOException is reported but not rethrown, so logging never fails the caller.
            ioe.printStackTrace();
            out.logException("UTIL","XML","ERR_logDOM",ioe);
        }
    }//logDOM using an out

    private static FunctionTable _ft = null;
    
    /**
     * Creates one shared table on first use, with DocToDOM installed, and returns it afterwards.
     */
    public static synchronized FunctionTable getFunctionTable(){
        if(_ft == null){
            _ft = new FunctionTable();
            _ft.installFunction("DocToDOM", com.obbenor.woodstock.xpathutil.FuncDocToDOM.class);
        }
        return _ft;
    }
    
    private static PrefixResolver defaultResolver =
            new PrefixResolverDefault(null);
    /**
     * Evaluates an XPath expression against the target node, using a
     * cached compiled XPath.
     * @param newXPath the XPath expression
     * @param target the context node
     * @param resolver the prefix resolver, or null for the default one
     * @param xPathAPI the XPath API whose context is used, or null for a new context
     * @return the result of the evaluation
     * @throws TransformerException if the XPath can't be obtained or evaluated
     */
    public static XObject getXObject(String newXPath, Node target,
            PrefixResolver resolver, CachedXPathAPI xPathAPI)
        throws TransformerException {
    	return getXObject(newXPath, target, resolver, xPathAPI, true);
    }
    
    public static XObject getXObject(String newXPath, Node target,
			PrefixResolver resolver, CachedXPathAPI xPathAPI, boolean doCache)
        throws TransformerException {
    	
        // A null resolver falls back to one shared default that was built without a context node.
        if (resolver == null) {
            resolver = defaultResolver;
        }
        if (LogService.out.debug) {
            LogService.logDebug("XMLUtil.getObject() newXPath = " +
            newXPath + " target " + target.getNodeName() + " resolver = " +
            resolver.getBaseIdentifier() + " xPathAPI = " + xPathAPI);
        }
        XObject xobject = null;
        try {
        	// The key combines the expression and the resolver, so the same expression under
        	// different resolvers gets separate cache entries.
        	String key = XPathFactory.getKey(newXPath, resolver);
			XPath myXpath = null;           
			myXpath = (XPath) CacheManager.get("XPathCacheLoader", key, doCache);
            if (LogService.out.debug) {
                LogService.logDebug("XMLUtil.getObject() key = " +
                key + " myXpath = " + myXpath);
            }
            // A null from the cache becomes an exception, so this method never returns a null
            // result for a missing XPath.
            if (myXpath == null) {
            	throw new TransformerException(
            			"Unable to get/create XPath object from cache with XPath value of \"" +		
            			newXPath + "\".  The system log may have further information.  " +
            			"Search for \"XPathCacheLoader.load\" to find more detailed information.");
            }
            if (xPathAPI == null) {
                // With no API given, each call builds a fresh context, so no state carries over
                // between calls.
                XPathContext xpathSupport = new XPathContext();
                int		ctxtNode	= xpathSupport.getDTMHandleFromNode(target);
                xobject        = myXpath.execute(xpathSupport, ctxtNode, resolver);
            } else {
                // reset the XPathContext (as there could be previous errors from the cached xpath)
                xPathAPI.getXPathContext().reset();
            	// A DTM handle belongs to the context that issued it. It must come from the same
            	// context that is passed to execute.
            	int		ctxtNode	= xPathAPI.getXPathContext().getDTMHandleFromNode(target);
                xobject        				= myXpath.execute(xPathAPI.getXPathContext(), ctxtNode, resolver);
            }
            // Runs only after a successful evaluation. When evaluation throws, the key is left in
            // the XPathFactory table.
            XPathFactory.removeFromHashTable(key);
            return xobject;
        } catch(TransformerException ex){
            if(LogService.out.debug){
                LogService.logDebug( "XMLUtil.getXObject() newXPath = " +
                newXPath + " TransformerException " + ex.getCause() );
            }
            throw ex;
        }
    }
    
	public static Node findNodeUsingXPath(Node node, String path)
		throws TransformerException {
		// The resolver is built from the start node, so prefixes resolve against namespace
		// declarations in scope there.
		NodeIterator iterator =
			XPathHelper.getNodeIteratorFromXPath(
				path,
				node,
				new PrefixResolverDefault(node));
		Node found = iterator.nextNode();
		if (found == null) {
			throw new TransformerException(
				"The XPath \""
					+ path
					+ "\"  yields no Results with the starting Node");
		}
		// Exactly one match is required. A second match is rejected as ambiguous rather than
		// returning the first.
		if (iterator.nextNode() != null) {
			throw new TransformerException(
				"Ambiguous XPath\""
					+ path
					+ "\" was provided with the starting Node");
		}
		return found;
	}
	
	public static boolean compareXMLs(String xml1, String xml2){
		// Comment nodes are not compared by default.
		return compareXMLs(xml1, xml2, false);
	}
	
	public static boolean compareXMLs(String xml1, String xml2, boolean compareCommentNodes){
		// The result is false only when one of the three calls below throws. Any exception,
		// including a parse failure of either string, counts.
		boolean _retStatus = true;
		CompareXMLFiles compareObj = new CompareXMLFiles();

		try {
			compareObj.ignoreWhiteSpaces();
			compareObj.initDocuments(xml1, xml2);
			compareObj.compareXMLFiles(compareCommentNodes);
		}catch(Exception e){_retStatus = false;}
		
		return _retStatus;
	}
}
