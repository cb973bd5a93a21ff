package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.interfaces.bpm.IWorkFlowContext;
import com.obbenor.woodstock.services.ServiceInfo;
import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.xml.XMLUtil;
import com.obbenor.woodstock.workflow.activity.ActivityInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.NodeImpl;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The context of one step of a running process: what WFCBase holds, plus the documents of the
 * process (the primary one under PrimaryDocument) and the process data the steps read and
 * write. Each step is stored as one row of WORKFLOW_CONTEXT with the serialized context (its
 * process data as XML) in TRANS_DATA.
 */
public class WorkFlowContext extends WFCBase implements IWorkFlowContext {
	static final long serialVersionUID = 1L;

	/** The key of the primary document. */
	public static final String PRIMARY_DOCUMENT = "PrimaryDocument";

	/** The documents of the process by key, in the order they were put. */
	private LinkedHashMap documents = new LinkedHashMap();

	/**
	 * Objects set as process data (setWFContent with a value that is neither text nor a DOM
	 * node), by key; getWFContent hands them back as they were. Stored with the context (those
	 * that are serializable) until the key is set again or an assign writes it.
	 */
	private transient LinkedHashMap contentObjects = new LinkedHashMap();

	/** The configured service of the current step (for the default parameter values). */
	private transient ServiceInfo serviceInfo;

	public WorkFlowContext() {
		super();
	}

	public String getWFDName() {
		return wfd_name;
	}

	public void setWFDName(String name) {
		wfd_name = name;
	}

	/**
	 * The definition of the process, loaded when not at hand yet.
	 */
	public WorkFlowDef getWorkFlowDefinition() throws SQLException, WorkFlowException {
		if (workFlowDefinition == null && wfd_id > 0) {
			workFlowDefinition = new WorkFlowDef(wfd_id, wfd_version);
		}
		return workFlowDefinition;
	}

	void setWorkFlowDefinition(WorkFlowDef wfd) {
		workFlowDefinition = wfd;
		wfd_id = wfd.getWorkFlowDefinitionID();
		wfd_version = wfd.getVersion();
		wfd_name = wfd.getName();
	}

	// ---------------------------------------------------------------- documents

	public Document getPrimaryDocument() {
		return (Document) documents.get(PRIMARY_DOCUMENT);
	}

	/** The primary document. */
	public Document getDocument() {
		return getPrimaryDocument();
	}

	public Document getDocument(String key) {
		return (Document) documents.get(key);
	}

	public Document putPrimaryDocument(Document doc) {
		return putDocument(PRIMARY_DOCUMENT, doc);
	}

	/**
	 * Puts the document under that key; the process data gets an element of that name whose
	 * SCIObjectID is the document's id (what DocToDOM reads).
	 */
	public Document putDocument(String key, Document doc) {
		if (doc != null) {
			doc.assignDocId();
			setWFContent(key, null);
			((Element) process_data.getDocumentElement().getLastChild()).setAttribute("SCIObjectID", doc.getDocumentId());
		}
		return (Document) documents.put(key, doc);
	}

	public Map getDocuments() {
		return documents;
	}

	/**
	 * The document of the process whose id is given, null when it has none of that id.
	 */
	public Document getDocByRef(String documentId) {
		Iterator it = documents.values().iterator();
		while (it.hasNext()) {
			Document d = (Document) it.next();
			if (documentId != null && documentId.equals(d.getDocumentId())) {
				return d;
			}
		}
		return null;
	}

	/**
	 * A new empty document, made the primary document of the process.
	 */
	public Document newDocument() {
		Document doc = new Document();
		putPrimaryDocument(doc);
		return doc;
	}

	// ---------------------------------------------------------------- process data

	/**
	 * Sets the element of that name under the process data root: a DOM node is copied in, a
	 * list gives one element per item, anything else its text.
	 */
	public void setWFContent(String key, Object value) {
		if (process_data == null) {
			makeProcessData();
		}
		if (value == null || value instanceof String || value instanceof Node) {
			contentObjects.remove(key);
		} else {
			contentObjects.put(key, value);
		}
		Element root = process_data.getDocumentElement();
		NodeList old = root.getElementsByTagName(key);
		for (int i = old.getLength() - 1; i >= 0; i--) {
			if (old.item(i).getParentNode() == root) {
				root.removeChild(old.item(i));
			}
		}
		if (value instanceof List) {
			Iterator it = ((List) value).iterator();
			while (it.hasNext()) {
				root.appendChild(contentElement(key, it.next()));
			}
		} else {
			root.appendChild(contentElement(key, value));
		}
	}

	private Element contentElement(String key, Object value) {
		Element e = process_data.createElement(key);
		if (value instanceof org.w3c.dom.Document) {
			e.appendChild(process_data.importNode(((org.w3c.dom.Document) value).getDocumentElement(), true));
		} else if (value instanceof Node) {
			e.appendChild(process_data.importNode((Node) value, true));
		} else if (value != null) {
			e.appendChild(process_data.createTextNode(value.toString()));
		}
		return e;
	}

	/**
	 * Appends a copy of the element under the process data root.
	 */
	public void setWFElement(Element element) {
		if (process_data == null) {
			makeProcessData();
		}
		contentObjects.remove(element.getNodeName());
		process_data.getDocumentElement().appendChild(process_data.importNode(element, true));
	}

	/**
	 * Sets the element at a slash path under the process data root ("BPDATA/WFD_ID"), making the
	 * parents that are missing; with append a further element of that name is added, otherwise
	 * the ones there are replaced.
	 */
	public void setWFContent(String path, Object value, boolean append) {
		if (process_data == null) {
			makeProcessData();
		}
		String[] parts = path.split("/");
		contentObjects.remove(parts[0]);
		Element parent = process_data.getDocumentElement();
		for (int i = 0; i < parts.length - 1; i++) {
			Element child = null;
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals(parts[i])) {
					child = (Element) n;
				}
			}
			if (child == null) {
				child = process_data.createElement(parts[i]);
				parent.appendChild(child);
			}
			parent = child;
		}
		String key = parts[parts.length - 1];
		if (!append) {
			for (Node n = parent.getFirstChild(); n != null;) {
				Node next = n.getNextSibling();
				if (n instanceof Element && n.getNodeName().equals(key)) {
					parent.removeChild(n);
				}
				n = next;
			}
		}
		parent.appendChild(contentElement(key, value));
	}

	/**
	 * This context as a DOM: a WFC element with the process id, step and definition name, and a
	 * copy of the process data.
	 */
	public org.w3c.dom.Document toDOM() throws IOException {
		try {
			org.w3c.dom.Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = d.createElement("WFC");
			root.setAttribute("WORKFLOW_ID", String.valueOf(getWorkFlowId()));
			root.setAttribute("STEP_ID", String.valueOf(getStepId()));
			if (getWFDName() != null) {
				root.setAttribute("WFD_NAME", getWFDName());
			}
			d.appendChild(root);
			if (process_data != null) {
				root.appendChild(d.importNode(process_data.getDocumentElement(), true));
			}
			return d;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The object set under that key (setWFContent), else the text of the element of that name
	 * under the process data root, null when there is none.
	 */
	public Object getWFContent(String key) {
		if (contentObjects.containsKey(key)) {
			return contentObjects.get(key);
		}
		if (process_data == null) {
			return null;
		}
		Element root = process_data.getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && key.equals(n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return null;
	}

	/**
	 * The process data as XML.
	 */
	public String getProcessDataXML() {
		if (process_data == null) {
			makeProcessData();
		}
		return toXML(process_data);
	}

	// ---------------------------------------------------------------- service messages

	/**
	 * A parameter of the current step's service: the element of that name in the message to
	 * the service (set by the step's output assigns), else the service's configured default.
	 */
	public String getParm(String name) {
		if (message_to_svc != null && message_to_svc.getDocumentElement() != null) {
			Element root = message_to_svc.getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
					return n.getTextContent();
				}
			}
		}
		return serviceInfo == null ? null : serviceInfo.getParm(name);
	}

	/**
	 * Before the service of the current step runs: a fresh message to and from the service,
	 * the output assigns applied to the message to the service.
	 */
	public void prepareServiceMessage(ServiceInfo si) throws WorkFlowException {
		serviceInfo = si;
		makeMessages();
		if (process_data == null) {
			makeProcessData();
		}
		if (activityInfo != null) {
			List assigns = activityInfo.getOutputAssigns();
			for (int i = 0; i < assigns.size(); i++) {
				assign((String[]) assigns.get(i), process_data, message_to_svc);
			}
		}
	}

	/**
	 * After the service ran: the input assigns take its answer from the message from the
	 * service into the process data (services of mode 2 wrote into the process data already).
	 */
	public void takeServiceAnswer() throws WorkFlowException {
		if (activityInfo == null || activityInfo.getMessageFromServiceMode() == ActivityInfo.MODE_PROCESS_DATA) {
			return;
		}
		if (message_from_svc == null) {
			makeMessageFromService();
		}
		List assigns = activityInfo.getInputAssigns();
		for (int i = 0; i < assigns.size(); i++) {
			assign((String[]) assigns.get(i), message_from_svc, process_data);
		}
	}

	/**
	 * Runs an assign step on the process data.
	 */
	public void assign(String[] a) throws WorkFlowException {
		if (process_data == null) {
			makeProcessData();
		}
		assign(a, process_data, process_data);
	}

	/**
	 * Evaluates the XPath condition of a choice over the process data.
	 */
	public boolean evaluateCondition(String condition) throws WorkFlowException {
		if (process_data == null) {
			makeProcessData();
		}
		try {
			return xpath(condition, process_data).bool();
		} catch (Exception e) {
			throw new WorkFlowException("Rule condition '" + condition + "' cannot be evaluated: " + e.getMessage(), e);
		}
	}

	/**
	 * An assign {to, from, append, text}: the value of the XPath "from" over the source (its
	 * text, or when it selects elements copies of them; "*" copies every child of the root), or
	 * the literal text, becomes the element "to" under the target root ("." the root itself).
	 * Without append an existing "to" element is replaced.
	 */
	private void assign(String[] a, org.w3c.dom.Document source, org.w3c.dom.Document target) throws WorkFlowException {
		String to = a[0];
		String from = a[1];
		boolean append = "true".equals(a[2]);
		Element root = target.getDocumentElement();
		if (target == process_data && !".".equals(to)) {
			contentObjects.remove((to.startsWith("./") ? to.substring(2) : to).split("/")[0]);
		}
		try {
			List nodes = new ArrayList();
			String text = null;
			if (from == null) {
				text = a[3] == null ? "" : a[3];
			} else {
				XObject r = xpath(from, source);
				if (r.getType() == XObject.CLASS_NODESET) {
					NodeList nl = r.nodelist();
					for (int i = 0; i < nl.getLength(); i++) {
						nodes.add(nl.item(i));
					}
				} else {
					text = r.str();
				}
			}
			Element parent = root;
			if (!".".equals(to)) {
				parent = targetElement(target, root, to, append);
			}
			if (text != null) {
				parent.appendChild(target.createTextNode(text));
			} else {
				for (int i = 0; i < nodes.size(); i++) {
					Node n = (Node) nodes.get(i);
					if (n.getNodeType() == Node.ATTRIBUTE_NODE || n.getNodeType() == Node.TEXT_NODE) {
						parent.appendChild(target.createTextNode(n.getNodeValue()));
					} else if (n.getNodeType() == Node.ELEMENT_NODE && !".".equals(to) && nodes.size() == 1
							&& n.getNodeName().equals(parent.getNodeName())) {
						Node copy = target.importNode(n, true);
						while (copy.getFirstChild() != null) {
							parent.appendChild(copy.getFirstChild());
						}
					} else {
						parent.appendChild(target.importNode(n, true));
					}
				}
			}
		} catch (Exception e) {
			throw new WorkFlowException("Assign to '" + to + "' from '" + from + "' failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The element at the path "a/b" under root, made where missing; without append the last
	 * one is emptied first.
	 */
	private static Element targetElement(org.w3c.dom.Document doc, Element root, String path, boolean append) {
		String p = path.startsWith("./") ? path.substring(2) : path;
		String[] steps = p.split("/");
		Element cur = root;
		for (int i = 0; i < steps.length; i++) {
			Element next = null;
			boolean last = i == steps.length - 1;
			if (!(last && append)) {
				for (Node n = cur.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n.getNodeType() == Node.ELEMENT_NODE && steps[i].equals(n.getNodeName())) {
						next = (Element) n;
						break;
					}
				}
			}
			if (next == null) {
				next = doc.createElement(steps[i]);
				cur.appendChild(next);
			} else if (last) {
				while (next.getFirstChild() != null) {
					next.removeChild(next.getFirstChild());
				}
			}
			cur = next;
		}
		return cur;
	}

	/**
	 * Evaluates the XPath over the root of the document, with the functions of XMLUtil
	 * (DocToDOM finds this context as the user data of that root).
	 */
	private XObject xpath(String expr, org.w3c.dom.Document doc) throws javax.xml.transform.TransformerException {
		Element root = doc.getDocumentElement();
		if (root instanceof NodeImpl) {
			((NodeImpl) root).setUserData(this);
		}
		return XMLUtil.getXObject(expr, root, null, null);
	}

	// ---------------------------------------------------------------- storage

	/**
	 * Stores this step: its documents (bound to the process) and a WORKFLOW_CONTEXT row with
	 * the serialized context.
	 */
	public void persist(Connection conn) throws SQLException {
		Iterator it = documents.values().iterator();
		while (it.hasNext()) {
			((Document) it.next()).persist(conn, getWorkFlowId(), this);
		}
		PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfc_insert"));
		try {
			int p = 1;
			ps.setString(p++, getWorkFlowContextId());
			ps.setLong(p++, getWorkFlowId());
			ps.setInt(p++, getStepId());
			ps.setInt(p++, getWorkFlowDefinitionID());
			ps.setInt(p++, getWFDVersion());
			ps.setString(p++, wfd_name);
			ps.setString(p++, getServiceName());
			ps.setInt(p++, getActivityInfoId());
			ps.setInt(p++, getNextActivityInfoId());
			ps.setInt(p++, getBasicStatus());
			ps.setString(p++, getAdvancedStatus());
			ps.setTimestamp(p++, new Timestamp(getStartTime()));
			ps.setTimestamp(p++, new Timestamp(getEndTime()));
			JDBCService.setBlobObject(conn, ps, p++, this, getWorkFlowId(), JDBCBlobTable.TRANSACTIONAL_DATA, "WORKFLOW_CONTEXT");
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Reads back the stored step of that id into this context.
	 */
	public void read(String wfcId) throws WFCNotFoundException, SQLException {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "wfc_select_content"));
			WorkFlowContext stored;
			try {
				ps.setString(1, wfcId);
				ResultSet rs = ps.executeQuery();
				try {
					stored = rs.next() ? (WorkFlowContext) JDBCService.getBlobObject(conn, rs, 1, JDBCBlobTable.TRANSACTIONAL_DATA) : null;
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
			if (stored == null) {
				throw new WFCNotFoundException("No stored process step context " + wfcId);
			}
			copyFrom(stored);
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * Takes over every field of the other context (this and its WFCBase part).
	 */
	private void copyFrom(WorkFlowContext o) {
		for (Class c = WorkFlowContext.class; c != Object.class; c = c.getSuperclass()) {
			java.lang.reflect.Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				int m = fields[i].getModifiers();
				if (java.lang.reflect.Modifier.isStatic(m)) {
					continue;
				}
				try {
					fields[i].setAccessible(true);
					fields[i].set(this, fields[i].get(o));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(process_data == null ? null : toXML(process_data));
		LinkedHashMap objects = new LinkedHashMap();
		Iterator it = contentObjects.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue() instanceof java.io.Serializable) {
				objects.put(e.getKey(), e.getValue());
			} else {
				WFGlobals.out.logError("[WorkFlowContext] process data " + e.getKey() + " of process " + getWorkFlowId()
						+ " is not serializable and is not stored: " + e.getValue().getClass().getName());
			}
		}
		out.writeObject(objects);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String xml = (String) in.readObject();
		try {
			contentObjects = (LinkedHashMap) in.readObject();
		} catch (java.io.OptionalDataException storedWithout) {
			// a context stored before objects were kept holds none
			contentObjects = new LinkedHashMap();
		}
		if (xml != null) {
			try {
				process_data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			} catch (Exception e) {
				throw new IOException("Stored process data cannot be read: " + e.getMessage(), e);
			}
		}
	}

	private static String toXML(org.w3c.dom.Document doc) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Process data cannot be written as XML: " + e.getMessage(), e);
		}
	}
}
