package com.obbenor.woodstock.util.cache;

import com.obbenor.woodstock.util.frame.cache.ICacheLoader;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.xml.XMLUtil;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xpath.XPath;

/**
 * Loader of the "XPathCacheLoader" cache: compiles the XPath that an XPathFactory key stands for,
 * with the functions of XMLUtil.getFunctionTable().
 */
public class XPathCacheLoader implements ICacheLoader {

	/**
	 * @return the compiled XPath, or null when the key is not held by XPathFactory or the
	 *         expression does not compile (logged)
	 */
	public Object load(Object key) throws Exception {
		String xpath = XPathFactory.getXPath((String) key);
		if (xpath == null) {
			LogService.logError("[XPathCacheLoader.load] no XPath is held for key " + key);
			return null;
		}
		PrefixResolver resolver = XPathFactory.getPrefixResolver((String) key);
		try {
			return new XPath(xpath, null, resolver, XPath.SELECT, null, XMLUtil.getFunctionTable());
		} catch (Exception e) {
			LogService.logException("[XPathCacheLoader.load] cannot compile XPath \"" + xpath + "\"", e);
			return null;
		}
	}
}
