// Stand-in for com.pelmevel.yfc.dom.YFCDocument (not served by any registry): an XML document
// over the JDK's DOM.
package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.util.YFCException;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class YFCDocument {

	private final Document doc;

	private YFCDocument(Document doc) {
		this.doc = doc;
	}

	private static DocumentBuilderFactory factory() {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f;
	}

	public static YFCDocument parse(InputStream in) throws Exception {
		return new YFCDocument(factory().newDocumentBuilder().parse(in));
	}

	public static YFCDocument getDocumentFor(String xml) {
		try {
			return new YFCDocument(factory().newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	public YFCElement getDocumentElement() {
		return doc.getDocumentElement() == null ? null : new YFCElement(doc.getDocumentElement());
	}

	public String toString() {
		try {
			StringWriter w = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			t.transform(new DOMSource(doc), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
