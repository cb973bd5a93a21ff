package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A row of DOCUMENT_NURSERY: a document kept under a domain and a key until it expires. The key
 * (up to 32768 characters) is stored as a blob of the transactional data table; KEY_HASH, the
 * key's hash code, finds the rows that may hold it.
 */
public class DocumentNurseryRecord {
	private String domain;
	private String key;
	private Date expiration;
	private Document document;
	private String documentId;
	private String extensionData;

	public DocumentNurseryRecord(String domain, String key, Date expiration, Document doc, String extensionData) {
		this.domain = domain;
		this.key = key;
		this.expiration = expiration;
		this.document = doc;
		this.documentId = doc == null ? null : doc.getDocumentId();
		this.extensionData = extensionData;
	}

	private DocumentNurseryRecord(String domain, String key, Date expiration, String documentId, String extensionData) {
		this.domain = domain;
		this.key = key;
		this.expiration = expiration;
		this.documentId = documentId;
		this.extensionData = extensionData;
	}

	public String getDomain() {
		return domain;
	}

	public String getKey() {
		return key;
	}

	public Date getExpiration() {
		return expiration;
	}

	public String getExtensionData() {
		return extensionData;
	}

	public String getDocumentId() {
		return documentId;
	}

	/**
	 * The document of the record, read when first asked for.
	 */
	public Document getDocument() throws DocumentNotFoundException, SQLException {
		if (document == null) {
			document = new Document(documentId);
		}
		return document;
	}

	/**
	 * Stores the record.
	 * 
	 * @throws DocNurseryDuplicateKeyException when the domain already holds the key
	 */
	public void persistNew() throws DocNurseryDuplicateKeyException, SQLException {
		Connection conn = null;
		try {
			conn = JDBCService.getConnection();
			conn.setAutoCommit(false);
			if (find(conn, domain, key) != null) {
				conn.rollback();
				throw new DocNurseryDuplicateKeyException("The document nursery domain " + domain + " already holds this key.");
			}
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "docnursery_insert"));
			try {
				ps.setString(1, domain);
				ps.setInt(2, key.hashCode());
				JDBCService.setBlob(conn, ps, 3, bytes(key), -1, JDBCBlobTable.TRANSACTIONAL_DATA, "DOCUMENT_NURSERY");
				ps.setString(4, documentId);
				ps.setTimestamp(5, new Timestamp(expiration.getTime()));
				ps.setString(6, extensionData);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			if (conn != null) {
				conn.setAutoCommit(true);
			}
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * The record of the key in the domain.
	 * 
	 * @throws DocumentNotFoundException when there is none
	 */
	public static DocumentNurseryRecord lookup(String domain, String key) throws SQLException, DocumentNotFoundException {
		Connection conn = JDBCService.getConnection();
		try {
			DocumentNurseryRecord rec = find(conn, domain, key);
			if (rec == null) {
				throw new DocumentNotFoundException("No document in the nursery domain " + domain + " under this key.");
			}
			return rec;
		} finally {
			JDBCService.freeConnection(conn);
		}
	}

	/**
	 * The records of the domain whose extension data equals extensionData (all records of the
	 * domain when it is null), added to result (a new list when it is null).
	 * 
	 * @throws DocumentNotFoundException when there is none
	 */
	public static List listDomainByExtension(String domain, String extensionData, List result) throws SQLException,
			DocumentNotFoundException {
		List list = result == null ? new ArrayList() : result;
		int before = list.size();
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn,
					extensionData == null ? "docnursery_select_domain" : "docnursery_select_extension"));
			try {
				ps.setString(1, domain);
				if (extensionData != null) {
					ps.setString(2, extensionData);
				}
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					list.add(record(conn, rs));
				}
				rs.close();
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		if (list.size() == before) {
			throw new DocumentNotFoundException("No document in the nursery domain " + domain + " with this extension data.");
		}
		return list;
	}

	private static DocumentNurseryRecord find(Connection conn, String domain, String key) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(JDBCService.getNamedSQL(conn, "docnursery_select_key"));
		try {
			ps.setString(1, domain);
			ps.setInt(2, key.hashCode());
			ResultSet rs = ps.executeQuery();
			DocumentNurseryRecord found = null;
			while (found == null && rs.next()) {
				DocumentNurseryRecord rec = record(conn, rs);
				if (key.equals(rec.key)) {
					found = rec;
				}
			}
			rs.close();
			return found;
		} finally {
			ps.close();
		}
	}

	/** A record from a row of DOMAIN, KEY_BLOB_ID, DOCUMENT_ID, EXPIRATION_TIME, EXTENSION_DATA. */
	private static DocumentNurseryRecord record(Connection conn, ResultSet rs) throws SQLException {
		byte[] k = JDBCService.getBlob(conn, rs, 2, JDBCBlobTable.TRANSACTIONAL_DATA);
		String key = null;
		try {
			key = k == null ? null : new String(k, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return new DocumentNurseryRecord(rs.getString(1), key, rs.getTimestamp(4), rs.getString(3), rs.getString(5));
	}

	private static byte[] bytes(String s) throws SQLException {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public String toString() {
		return "DocumentNurseryRecord[" + domain + ", document " + documentId + ", expires " + expiration + "]";
	}
}
