package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.ui.ASIUIGlobals;
import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.util.frame.jdbc.JDBCOutputStreamWrapper;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The stored part of a document: its DOCUMENT row and its body.
 * <p>
 * Storage types 1 and 2 keep the body in a file under the document directory (storageInfo holds
 * its "filename", and the BODY column the serialized storageInfo); every other type keeps it in
 * TRANS_DATA under the token in the BODY column. A stored document does not change: a new body
 * or new metadata turns it into a new document (a new id) whose previous document is the stored
 * one.
 */
public class BaseDocument implements Serializable {

	public static final long serialVersionUID = 0L;

	/** Tries of the load constructors before a document counts as missing. */
	protected static final int MAX_DOCLOAD_RETRY = DocumentConfig.getInstance().getMaxLoadRetry();

	/** Chunk size for copying bodies. */
	protected static final int maxInlineBodySize = 8192;

	/** Bodies under this size are read into memory to be stored. */
	protected static final long max_stream_to_inmemory = DocumentConfig.getInstance().getMaxStreamToInMemory();

	/** Whether cloned documents store their tracking extensions again under their own id. */
	protected static final boolean repersist_document_tracking_extensions = DocumentConfig.getInstance()
			.isRepersistTrackingExtensions();

	protected static final String newLine = System.getProperty("line.separator");

	protected String documentId = null;
	protected String previousDocumentId = null;
	private String originalDocumentId = null;
	protected long workflowID = -1L;
	protected int storageType = DocumentConfig.getInstance().getDefaultStorageType();
	/** For storage types 1 and 2: "filename", the file holding the body. */
	protected HashMap storageInfo = null;
	/** The stream of the body being written, until the document is stored. */
	protected transient DocumentOutputStream outputStream = null;
	/** A TRANS_DATA token to store as the body in place of the open stream. */
	protected String outputStreamToken = null;
	/** The TRANS_DATA token that holds the written or loaded body (database storage). */
	protected String dataToken = null;
	/** The body given through setBody; not written by default serialization (see writeObject). */
	protected transient byte[] body = null;
	/** The body carried through serialization when clearBodyOnSerialize is set. */
	protected transient byte[] transientBody = null;
	protected boolean clearBodyOnSerialize = false;
	protected boolean bodyFromOutputStream = false;
	protected long documentSize = 0L;
	protected String subject = null;
	protected String subjectRef = null;
	protected String contentType = null;
	protected String contentTypeRef = null;
	protected String contentSubType = null;
	protected String bodyName = null;
	protected String charEncoding = null;
	protected String documentName = null;
	private Timestamp createTime = null;
	private Timestamp modifiedTime = null;
	protected Timestamp purgeAfter = null;
	protected int lifeSpanMinutes = DocumentConfig.getInstance().getLifeSpanMinutes();
	/** User lifespans by name; the longest one holds the document. */
	private HashMap userLifeSpans = null;
	/** True once the row is in DOCUMENT (or the document was loaded from it). */
	protected boolean insertedToDocumentTable = false;
	private boolean modified = true;
	private boolean readOnly = false;
	private boolean inDocumentClone = false;
	/** Appends go to the stored body without making a new document. */
	private boolean nonPersistedAppends = false;
	/** True while the body references are still those of the stored previous document. */
	private boolean bodyOfPreviousDocument = false;

	public BaseDocument() {
	}

	/**
	 * @param st the storage type
	 */
	public BaseDocument(int st) {
		storageType = st;
	}

	/**
	 * Loads the stored document.
	 * @param documentID the id
	 * @throws DocumentNotFoundException when no DOCUMENT row has the id
	 */
	public BaseDocument(String documentID) throws SQLException, DocumentNotFoundException {
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = Conn.getConnection("local_dbPool");
			rs = getDocument(conn, documentID,
					JDBCService.getNamedSQL(conn, "doc_doc_s") + " " + JDBCService.getNamedSQL(conn, "doc_doc_from"));
			if (!rs.next()) {
				throw new DocumentNotFoundException("No document with ID = " + documentID);
			}
			loadFromResultSet(documentID, true, conn, rs);
			initDocumentSize();
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (conn != null) {
				Conn.freeConnection(conn, "local_dbPool");
			}
		}
	}

	// ---------------------------------------------------------------- loading

	/**
	 * Runs sql (a select of DOCUMENT columns with one parameter, the id) on conn.
	 */
	protected ResultSet getDocument(Connection conn, String documentID, String sql) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		// the caller closes the result set, and with it the statement
		pstmt.closeOnCompletion();
		pstmt.setString(1, documentID);
		return JDBCService.executeQuery(conn, pstmt);
	}

	/**
	 * Takes the metadata and body reference from the current row of rs.
	 */
	protected void loadFromResultSet(String documentID, boolean lazyLoad, Connection conn, ResultSet rs)
			throws SQLException {
		documentId = documentID;
		createTime = rs.getTimestamp("CREATE_TIME");
		modifiedTime = rs.getTimestamp("MODIFIED_TIME");
		previousDocumentId = rs.getString("PREV_DOC_ID");
		subject = rs.getString("SUBJECT");
		contentType = rs.getString("CONTENT_TYPE");
		contentSubType = rs.getString("CONTENT_SUBTYPE");
		bodyName = rs.getString("BODY_NAME");
		charEncoding = rs.getString("DOC_ENCODING");
		documentName = rs.getString("DOC_NAME");
		workflowID = rs.getLong("WORKFLOW_ID");
		purgeAfter = rs.getTimestamp("PURGE_AFTER");
		documentSize = rs.getLong("DOC_SIZE");
		storageType = rs.getInt("STORAGE_TYPE");
		if (storageType == 1 || storageType == 2) {
			storageInfo = (HashMap) JDBCService.getBlobObject(conn, rs, "BODY", JDBCBlobTable.TRANSACTIONAL_DATA);
			dataToken = null;
		} else {
			dataToken = rs.getString("BODY");
		}
		body = null;
		transientBody = null;
		outputStream = null;
		outputStreamToken = null;
		insertedToDocumentTable = true;
		modified = false;
	}

	/**
	 * The size of a file-stored document whose row has none is the size of its file.
	 */
	protected void initDocumentSize() {
		if (documentSize <= 0 && (storageType == 1 || storageType == 2) && storageInfo != null
				&& storageInfo.get("filename") != null) {
			File f = new File((String) storageInfo.get("filename"));
			if (f.exists()) {
				documentSize = f.length();
			}
		}
	}

	/**
	 * A document stored for no process on a node other than an ASI node (-2) belongs to no
	 * process (-1) where it is read on an ASI node.
	 */
	protected void overrideWorkflowId() {
		if (workflowID == -2L && ASIUIGlobals.isASINode()) {
			workflowID = -1L;
		}
	}

	// ---------------------------------------------------------------- copying

	/**
	 * Makes this document a copy of doc in storage type st; with cloneBody the body is copied
	 * too, and doc becomes the previous document of this one.
	 */
	protected void init(Document doc, boolean cloneBody, int st) throws SQLException {
		storageType = st;
		modified = true;
		if (doc == null) {
			return;
		}
		cloneMetaData(doc);
		inDocumentClone = true;
		if (cloneBody) {
			byte[] b = doc.getBody();
			previousDocumentId = doc.insertedToDocumentTable ? doc.documentId : doc.previousDocumentId;
			if (b != null) {
				setBody(b);
			}
		} else if (st == doc.storageType && (st == 1 || st == 2) && doc.storageInfo != null) {
			// A copy without a body of a file-stored document reads the same file.
			storageInfo = new HashMap(doc.storageInfo);
			documentSize = doc.documentSize;
		}
	}

	/**
	 * Copies the descriptive data of doc (not its id, body or storage).
	 */
	public void cloneMetaData(BaseDocument doc) {
		if (doc == null) {
			return;
		}
		subject = doc.subject;
		subjectRef = doc.subjectRef;
		contentType = doc.contentType;
		contentTypeRef = doc.contentTypeRef;
		contentSubType = doc.contentSubType;
		bodyName = doc.bodyName;
		charEncoding = doc.charEncoding;
		documentName = doc.documentName;
		lifeSpanMinutes = doc.lifeSpanMinutes;
		workflowID = doc.workflowID;
		clearBodyOnSerialize = doc.clearBodyOnSerialize;
		originalDocumentId = doc.originalDocumentId != null ? doc.originalDocumentId : doc.documentId;
	}

	/**
	 * Gives a copy made by Document.clone the metadata of this document.
	 */
	protected void cloneBaseData(BaseDocument d) {
		if (d == null) {
			return;
		}
		d.cloneMetaData(this);
		d.inDocumentClone = true;
	}

	/**
	 * Makes d a read-only view of this document: same id, metadata and body.
	 */
	protected void setReadOnly(BaseDocument d) {
		d.cloneMetaData(this);
		d.documentId = documentId;
		d.previousDocumentId = previousDocumentId;
		d.originalDocumentId = originalDocumentId;
		d.storageType = storageType;
		d.storageInfo = storageInfo == null ? null : new HashMap(storageInfo);
		d.dataToken = dataToken;
		d.body = body;
		d.transientBody = transientBody;
		d.documentSize = documentSize;
		d.createTime = createTime;
		d.modifiedTime = modifiedTime;
		d.purgeAfter = purgeAfter;
		d.insertedToDocumentTable = insertedToDocumentTable;
		d.modified = false;
		d.readOnly = true;
	}

	/**
	 * A read-only document is not stored.
	 */
	protected void checkSupported() throws SQLException {
		if (readOnly) {
			throw new SQLException("Document " + documentId + " is read only");
		}
	}

	// ---------------------------------------------------------------- storing

	/**
	 * Stores a new or changed document under workflowId.
	 * @return false when there was nothing to store
	 */
	protected boolean persist(Connection conn, long workflowId) throws SQLException {
		checkSupported();
		if (insertedToDocumentTable && !modified) {
			return false;
		}
		assignDocId();
		String perfInfo = "store storage type " + storageType;
		com.obbenor.woodstock.util.frame.SimplePerfLogger.startLogging(perfInfo, com.obbenor.woodstock.util.frame.SimplePerfLogger.DOC_PERSIST);
		try {
			if ((storageType == 1 || storageType == 2) && body != null && outputStream == null) {
				writeBodyFile();
			}
			insertToTable(conn, workflowId);
		} finally {
			com.obbenor.woodstock.util.frame.SimplePerfLogger.stopLogging(perfInfo, com.obbenor.woodstock.util.frame.SimplePerfLogger.DOC_PERSIST);
		}
		insertedToDocumentTable = true;
		modified = false;
		return true;
	}

	/**
	 * Writes a body given through setBody into the file of a file-stored document (an encrypted
	 * body is written by Document as it is stored).
	 */
	private void writeBodyFile() throws SQLException {
		try {
			if (checkIfSecurityOn()) {
				return;
			}
		} catch (Exception e) {
			throw new SQLException("Document " + documentId + ": " + e.getMessage(), e);
		}
		byte[] b = body;
		DocumentOutputStream out = getOutputStream(false);
		try {
			try {
				out.write(b);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new SQLException("Writing the body file of document " + documentId + ": " + e.getMessage(), e);
		}
	}

	/**
	 * True when the body is to be stored encrypted; Document decides.
	 */
	protected boolean checkIfSecurityOn() throws Exception {
		return false;
	}

	/**
	 * Writes the DOCUMENT row; Document writes it with its body and encryption.
	 */
	protected void insertToTable(Connection conn, long workflowId) throws SQLException {
		throw new SQLException(getClass().getName() + " is stored as a Document");
	}

	/**
	 * Gives a document without an id a new one.
	 */
	protected void assignDocId() {
		if (documentId == null) {
			documentId = BaseUtil.createGUID();
		}
	}

	/**
	 * Marks the document changed. A stored document that changes becomes a new document whose
	 * previous document is the stored one.
	 */
	public void setModified(boolean b) {
		if (b && insertedToDocumentTable && !nonPersistedAppends) {
			bodyOfPreviousDocument = true;
			previousDocumentId = documentId;
			documentId = null;
			insertedToDocumentTable = false;
			modifiedTime = new Timestamp(System.currentTimeMillis());
		}
		modified = b;
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * Holds the document for at least minutes under the given name (0 drops that hold); the
	 * purge time of a stored document is updated at once.
	 */
	public void setUserLifeSpan(String name, int minutes) throws SQLException {
		if (userLifeSpans == null) {
			userLifeSpans = new HashMap();
		}
		if (minutes > 0) {
			userLifeSpans.put(name, Integer.valueOf(minutes));
		} else {
			userLifeSpans.remove(name);
		}
		long longest = lifeSpanMinutes;
		for (Iterator it = userLifeSpans.values().iterator(); it.hasNext();) {
			longest = Math.max(longest, ((Integer) it.next()).longValue());
		}
		Timestamp base = createTime != null ? createTime : new Timestamp(System.currentTimeMillis());
		purgeAfter = new Timestamp(base.getTime() + longest * 60000L);
		if (insertedToDocumentTable && documentId != null) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = Conn.getConnection("local_dbPool");
				pstmt = conn.prepareStatement(JDBCService.getNamedSQL(conn, "doc_setPurgeAfter"));
				pstmt.setTimestamp(1, purgeAfter);
				pstmt.setString(2, documentId);
				JDBCService.executeUpdate(conn, pstmt);
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} finally {
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					Conn.freeConnection(conn, "local_dbPool");
				}
			}
		}
	}

	/**
	 * Removes the body data of a document that was written but never stored.
	 */
	public void deleteUnpersisted() throws SQLException, IOException {
		deleteUnpersisted(null, true);
	}

	/**
	 * As deleteUnpersisted, on conn (or a pooled connection when null), committing when commit
	 * is set and the connection is not in auto-commit.
	 */
	public void deleteUnpersisted(Connection conn, boolean commit) throws SQLException, IOException {
		if (insertedToDocumentTable || bodyOfPreviousDocument) {
			return;
		}
		if (storageType == 1 || storageType == 2) {
			if (storageInfo != null && storageInfo.get("filename") != null) {
				new File((String) storageInfo.get("filename")).delete();
				storageInfo.remove("filename");
			}
			return;
		}
		String token = outputStreamToken != null ? outputStreamToken : dataToken;
		if (token == null) {
			return;
		}
		boolean own = conn == null;
		Connection c = own ? Conn.getConnection("local_dbPool") : conn;
		try {
			JDBCService.getVarDataInstance(c).delete(c, token, JDBCBlobTable.TRANSACTIONAL_DATA);
			if (commit && !c.getAutoCommit()) {
				c.commit();
			}
		} finally {
			if (own) {
				Conn.freeConnection(c, "local_dbPool");
			}
		}
		outputStream = null;
		outputStreamToken = null;
		dataToken = null;
		documentSize = 0;
	}

	// ---------------------------------------------------------------- the body

	/**
	 * Replaces the body.
	 */
	public void setBody(byte[] b) {
		setModified(true);
		outputStream = null;
		outputStreamToken = null;
		dataToken = null;
		transientBody = null;
		body = b;
		documentSize = b == null ? 0 : b.length;
		bodyFromOutputStream = false;
		if ((storageType == 1 || storageType == 2) && storageInfo != null) {
			// the body is written to a new file when the document is stored
			storageInfo.remove("filename");
		}
	}

	/**
	 * The whole body, or null when the document has none.
	 */
	public byte[] getBody() throws SQLException {
		if (body != null) {
			return body;
		}
		if (transientBody != null) {
			return transientBody;
		}
		if (documentSize == 0 && dataToken == null && outputStream == null
				&& (storageInfo == null || storageInfo.get("filename") == null)) {
			return null;
		}
		InputStream in = getInputStream();
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[maxInlineBodySize];
			for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new SQLException("Reading the body of document " + documentId + ": " + e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				WFGlobals.out.logException("closing a document body", e);
			}
		}
	}

	/**
	 * The body parsed as XML.
	 */
	public org.w3c.dom.Document getBodyAsDOM() throws Exception {
		byte[] b = getBody();
		if (b == null) {
			return null;
		}
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		f.setXIncludeAware(false);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(b));
	}

	/**
	 * A stream over the body (decrypted when the document is encrypted).
	 */
	public DocumentInputStream getInputStream() throws SQLException {
		try {
			if (isEncrypted()) {
				return newEncryptedInputStream();
			}
			return new DocumentInputStream(this);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException("Reading document " + documentId + ": " + e.getMessage(), e);
		}
	}

	public InputStream getBodyInputStream() throws SQLException {
		return getInputStream();
	}

	/**
	 * The stream that reads an encrypted body; Document decrypts.
	 */
	protected DocumentInputStream newEncryptedInputStream() throws Exception {
		return new DocumentInputStream(this);
	}

	/**
	 * True when the body is stored encrypted; Document holds the key.
	 */
	public boolean isEncrypted() {
		return false;
	}

	/**
	 * A stream that replaces the body.
	 */
	public DocumentOutputStream getOutputStream() throws SQLException {
		return getOutputStream(false);
	}

	/**
	 * A stream that replaces the body, or with append adds to it. Once closed it is the body of
	 * the document.
	 */
	public DocumentOutputStream getOutputStream(boolean append) throws SQLException {
		checkSupported();
		boolean inPlace = append && nonPersistedAppends && insertedToDocumentTable;
		// an append that makes a new document starts with the stored bytes as they are
		InputStream old = null;
		long start = 0L;
		if (append) {
			start = documentSize;
			if (!inPlace && storageType != 1 && storageType != 2 && documentSize > 0) {
				old = new DocumentInputStream(this);
			}
		}
		if (!inPlace) {
			setModified(true);
		}
		byte[] oldBody = body;
		body = null;
		transientBody = null;
		bodyFromOutputStream = true;
		try {
			if (storageType == 1 || storageType == 2) {
				String oldFile = storageInfo == null ? null : (String) storageInfo.get("filename");
				if (!append || oldFile == null) {
					getNewOutputFile();
					start = 0L;
					if (append && oldBody != null) {
						java.nio.file.Files.write(new File((String) storageInfo.get("filename")).toPath(), oldBody);
						start = oldBody.length;
					}
				} else if (!inPlace) {
					// appending to a stored file makes a new file that starts with the old one
					String newFile = newFileName();
					java.nio.file.Files.copy(new File(oldFile).toPath(), new File(newFile).toPath());
					storageInfo.put("filename", newFile);
				}
				outputStream = new DocumentOutputStream(this,
						new java.io.FileOutputStream((String) storageInfo.get("filename"), append), null, start, inPlace);
			} else {
				JDBCOutputStreamWrapper w;
				if (inPlace && dataToken != null) {
					w = new JDBCOutputStreamWrapper(dataToken, workflowID, JDBCBlobTable.TRANSACTIONAL_DATA, "DOCUMENT");
				} else {
					w = new JDBCOutputStreamWrapper(workflowID, JDBCBlobTable.TRANSACTIONAL_DATA, "DOCUMENT");
					if (!inPlace) {
						start = 0L;
					}
				}
				if (old != null) {
					try {
						byte[] buf = new byte[maxInlineBodySize];
						for (int n = old.read(buf); n >= 0; n = old.read(buf)) {
							w.write(buf, 0, n);
							start += n;
						}
					} finally {
						old.close();
					}
				}
				outputStream = new DocumentOutputStream(this, w, w, start, inPlace);
			}
		} catch (IOException e) {
			throw new SQLException("Opening the body of document " + documentId + ": " + e.getMessage(), e);
		}
		if (storageType == 1 || storageType == 2) {
			bodyOfPreviousDocument = false;
		}
		return outputStream;
	}

	/**
	 * Called by a closed DocumentOutputStream: the stream is now the body.
	 */
	void streamClosed(DocumentOutputStream out, long size) throws SQLException {
		documentSize = size;
		if (out.getJDBCOutputStreamWrapper() != null) {
			dataToken = out.getJDBCOutputStreamWrapper().getToken();
			bodyOfPreviousDocument = false;
		}
		if (out.isInPlace()) {
			updateAfterAppend();
		}
	}

	/**
	 * Appends after the document is stored write into its stored body (see getOutputStream).
	 */
	public void prepareForNonPersistedAppends() throws SQLException {
		nonPersistedAppends = true;
	}

	/**
	 * Saved with the size after an in-place append; Document gives its crypto information.
	 */
	protected Object getObjectForAfterAppend() {
		return null;
	}

	private void updateAfterAppend() throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = Conn.getConnection();
			pstmt = conn.prepareStatement(JDBCService.getNamedSQL(conn, "doc_updateAfterAppend"));
			JDBCService.setBlobObject(conn, pstmt, 1, getObjectForAfterAppend(), workflowID,
					JDBCBlobTable.TRANSACTIONAL_DATA, "DOCUMENT");
			pstmt.setLong(2, documentSize);
			modifiedTime = new Timestamp(System.currentTimeMillis());
			pstmt.setTimestamp(3, modifiedTime);
			pstmt.setString(4, documentId);
			JDBCService.executeUpdate(conn, pstmt);
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (conn != null) {
				Conn.freeConnection(conn);
			}
		}
	}

	/**
	 * Names a new file for the body under the document directory.
	 */
	protected void getNewOutputFile() {
		if (storageInfo == null) {
			storageInfo = new HashMap();
		}
		storageInfo.put("filename", newFileName());
	}

	private String newFileName() {
		File dir = new File(DocumentConfig.getInstance().getDocumentDir());
		dir.mkdirs();
		assignDocId();
		String name = documentId.replaceAll("[^A-Za-z0-9_.-]", "_") + "_" + Long.toHexString(System.nanoTime()) + ".dat";
		return new File(dir, name).getAbsolutePath();
	}

	// ---------------------------------------------------------------- serialization

	private void writeObject(ObjectOutputStream os) throws IOException {
		os.defaultWriteObject();
		if (clearBodyOnSerialize && body != null) {
			// carried by the subclass (encrypted) instead
			transientBody = body;
			os.writeObject(null);
		} else {
			os.writeObject(body);
		}
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		body = (byte[]) ois.readObject();
	}

	// ---------------------------------------------------------------- properties

	public String getDocumentId() {
		return documentId;
	}

	public String getPreviousDocumentId() {
		return previousDocumentId;
	}

	public String getOriginalDocumentId() {
		return originalDocumentId;
	}

	protected void setOriginalDocumentId(String id) {
		originalDocumentId = id;
	}

	public long getWorkflowId() {
		return workflowID;
	}

	public void setWorkflowId(long id) {
		workflowID = id;
	}

	public int getStorageType() {
		return storageType;
	}

	public long getSize() {
		return documentSize;
	}

	protected void setSize(long size) {
		documentSize = size;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp t) {
		createTime = t;
	}

	public Timestamp getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Timestamp t) {
		modifiedTime = t;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String s) {
		setModified(true);
		subject = s;
	}

	public String getSubectRef() {
		return subjectRef;
	}

	public String getContentTypeRef() {
		return contentTypeRef;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String s) {
		setModified(true);
		contentType = s;
	}

	public String getContentSubType() {
		return contentSubType;
	}

	public void setContentSubType(String s) {
		setModified(true);
		contentSubType = s;
	}

	public String getBodyName() {
		return bodyName;
	}

	public void setBodyName(String s) {
		setModified(true);
		bodyName = s;
	}

	public String getCharEncoding() {
		return charEncoding;
	}

	public void setCharEncoding(String s) {
		setModified(true);
		charEncoding = s;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String s) {
		setModified(true);
		documentName = s;
	}

	public boolean getInDocumentCloneValue() {
		return inDocumentClone;
	}

	protected void setInDocumentClone(boolean b) {
		inDocumentClone = b;
	}

	String getDataToken() {
		return dataToken;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("documentId : ").append(documentId);
		sb.append(newLine).append("previousDocumentId : ").append(previousDocumentId);
		sb.append(newLine).append("workflowId : ").append(workflowID);
		sb.append(newLine).append("storageType : ").append(storageType);
		sb.append(newLine).append("size : ").append(documentSize);
		sb.append(newLine).append("documentName : ").append(documentName);
		sb.append(newLine).append("contentType : ").append(contentType).append('/').append(contentSubType);
		return sb.toString();
	}
}
