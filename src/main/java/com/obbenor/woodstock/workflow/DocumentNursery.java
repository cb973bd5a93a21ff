package com.obbenor.woodstock.workflow;

import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * DocumentNursery stores documents under a domain and a key, with an
 * expiration time and optional extension data, so they can be looked up
 * later by key or listed by extension data.
 * 
 * <br>
 * Expired items are removed by performPurge().
 */
public class DocumentNursery {
	/**
	 * Domain must be 1 to 40 characters and key 1 to 32768; addDocument and lookup both check
	 * these limits.
	 */
	public static final int DOMAIN_MAX_CHARS = 40;
	public static final int KEY_MAX_CHARS = 32768;
	/**
	 * Ten years (in minutes).
	 */
	private static final int TenYearsInMinutes = 5256000;
	
    public static DocumentNurseryRecord addDocument(String domain, String key,
    		Date expiration, Document doc, String extensionData)
    	throws DocNurseryDuplicateKeyException, SQLException, Exception
    {
    	// A null domain or key fails here with NullPointerException from length(), not
    	// IllegalArgumentException.
    	if (domain.length() < 1 || domain.length() > DOMAIN_MAX_CHARS) {
    		throw new IllegalArgumentException(WFGlobals.out.getlogMessageStr("WORKFLOW", "WORKFLOW", "ERR_DocumentNursery_IllegalArgumentException1") + DOMAIN_MAX_CHARS + " characters.");
    	}
		if (key.length() < 1 || key.length() > KEY_MAX_CHARS) {
			throw new IllegalArgumentException(WFGlobals.out.getlogMessageStr("WORKFLOW", "WORKFLOW", "ERR_DocumentNursery_IllegalArgumentException2") + KEY_MAX_CHARS + " characters.");
		}
		if (expiration == null) {
    		throw new IllegalArgumentException(WFGlobals.out.getlogMessageStr("WORKFLOW", "WORKFLOW", "ERR_DocumentNursery_IllegalArgumentException3_str1"));
		}
		if (doc == null) {
    		throw new IllegalArgumentException(WFGlobals.out.getlogMessageStr("WORKFLOW", "WORKFLOW", "ERR_DocumentNursery_IllegalArgumentException4_str2"));
		}
		
		// The document is set up and persisted before the record exists; if any of these steps
		// throws, no nursery record is written.
		doc.initTracking(null);
		doc.prepareForNonPersistedAppends();
		doc.persist(-1L);

		// 10 × 365 × 24 × 60 = 5256000 minutes, with leap days ignored. performPurge sets this
		// lifespan back to 0.
		doc.setUserLifeSpan("DOC_NURSERY_LIFESPAN", TenYearsInMinutes);		// keep the document for ten years
		
		DocumentNurseryRecord rec = new DocumentNurseryRecord(domain, key,
				    	expiration, doc, extensionData);
		
		// If this throws DocNurseryDuplicateKeyException, the document has already been persisted
		// with its ten-year lifespan.
		rec.persistNew();
		
		return rec;
    }
    
    
    /** lookup
     * Find a nursery record and its document on the basis of its domain and key.
     * 
     * @param domain  the domain of the nursery item
     * 
     * @param key  the key of the nursery item
     * 
     * @return the nursery record
     * 
     * @throws SQLException
     * @throws DocumentNotFoundException
     */
    public static DocumentNurseryRecord lookup(String domain, String key)
    	throws SQLException, DocumentNotFoundException
    {
    	// check size limits of domain and key here
    	
    	if (domain.length() >= 1 && domain.length() <= DOMAIN_MAX_CHARS) {
    	} else {
    		throw new IllegalArgumentException(WFGlobals.out.getlogMessageStr("WORKFLOW", "WORKFLOW", "ERR_DocumentNursery_IllegalArgumentException5") + DOMAIN_MAX_CHARS + " characters.");
    	}
		// Same length limits as addDocument, so any key that could be stored can be looked up.
		if (key.length() >= 1 && key.length() <= KEY_MAX_CHARS) {
		} else {
			throw new IllegalArgumentException(WFGlobals.out.getlogMessageStr("WORKFLOW", "WORKFLOW", "ERR_DocumentNursery_IllegalArgumentException6") + KEY_MAX_CHARS + " characters.");
		}
    	
		return DocumentNurseryRecord.lookup(domain, key);
    }
    
    /**
     * Used to find a set of nursery items of a domain based on the extension data.
     * 
     * @param domain
     * @param extensionData
     * @param result
     * @return the list of nursery items found
     * @throws SQLException
     * @throws DocumentNotFoundException 
     */
    public static List listDomainByExtension(String domain, String extensionData, List result)
    	throws SQLException, DocumentNotFoundException
    {
    	// Only the domain is checked; extensionData is passed on unchecked.
    	if (domain.length() < 1 || domain.length() > DOMAIN_MAX_CHARS) {
    		throw new IllegalArgumentException(WFGlobals.out.getlogMessageStr("WORKFLOW", "WORKFLOW", "ERR_DocumentNursery_IllegalArgumentException7") + DOMAIN_MAX_CHARS + " characters.");
    	}
    	
		return DocumentNurseryRecord.listDomainByExtension(domain, extensionData, result);
    }
    
    /**
     * Used to find a set of nursery items of a domain based on the extension data.
     * 
     * @param domain
     * @param extensionData
     * @return the list of nursery items found
     * @throws SQLException
     * @throws DocumentNotFoundException 
     */
    public static List listDomainByExtension(String domain, String extensionData)
    	throws SQLException, DocumentNotFoundException
    {
    	// Passes null as the result list to the three-argument form.
    	return DocumentNursery.listDomainByExtension(domain, extensionData, null);
    }
    
    /**
     * Removes the document nursery items whose expiration time has passed.
     * SQL exceptions are caught internally and logged.
     */
    public static void performPurge() {
    	// Items whose expiration equals this instant are also purged, since the query uses <=.
    	Timestamp now = new Timestamp(System.currentTimeMillis());

    	Connection con = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	
    	try {
    		con = Conn.getConnection("local_dbPool");
			pstmt = con.prepareStatement(
					"select DOMAIN, KEY_HASH, KEY_BLOB_ID, DOCUMENT_ID from DOCUMENT_NURSERY where EXPIRATION_TIME <= ?");
			pstmt.setTimestamp(1, now);
			rs = JDBCService.executeQuery(con, pstmt);
			// For each expired row: delete the key blob (column 3), release the document, then
			// delete the row itself.
			while(rs.next()) {
				// delete the key blob
				JDBCService.deleteBlob(con, rs, 3, JDBCBlobTable.TRANSACTIONAL_DATA);
				
				// release the document
				try {
					Document doc = new Document(rs.getString(4));
					doc.trackStatusError();
					// Lifespan 0 removes the ten-year hold placed by addDocument.
					doc.setUserLifeSpan("DOC_NURSERY_LIFESPAN", 0);
				} catch (DocumentNotFoundException dnfe) {
					LogService.logError("DocumentNursery.performPurge: Did not find DOCUMENT:"+rs.getString(4)+"for this DDOCUMENT_NURSERY item.");
					LogService.logException("WORKFLOW", "WORKFLOW", "ERR_DocumentNursery_performPurge1", dnfe);
				}		
				
				PreparedStatement pstmt2 = null;
				try {				
					pstmt2 = con.prepareStatement("delete from DOCUMENT_NURSERY where DOMAIN=? and KEY_HASH=? and KEY_BLOB_ID=?");
					pstmt2.setString(1, rs.getString(1));
					// The row is matched on DOMAIN, KEY_HASH and KEY_BLOB_ID, the same values read
					// for it in the select.
					pstmt2.setInt(2, rs.getInt(2));
					pstmt2.setString(3, rs.getString(3));
					
					JDBCService.executeUpdate(con, pstmt2);
				} finally {
					closeQuietly(pstmt2);
				}
			}
		} catch (SQLException sqe) {
			// A SQLException ends the loop; rows not yet reached stay in the table until the next
			// purge.
			LogService.logException("WORKFLOW", "WORKFLOW", "ERR_DocumentNursery_performPurge", sqe);
		} finally {
			closeQuietly(rs);
			closeQuietly(pstmt);
			// it is important to free even if there have been exceptions, since this connection is from a pool
			JDBCService.freeConnection(con);
		}
    }
    
    /**
     * Closes the result set, logging any error on closing.
     * @param rs - The ResultSet to close.
     */
    private static void closeQuietly(ResultSet rs) {
    	// Never throws SQLException; close errors are logged so cleanup in finally can go on.
    	try {
	    	if (rs != null) {
	    		rs.close();
	    	}
    	} catch (SQLException se) {
    		LogService.logException("WORKFLOW", "WORKFLOW", "ERR_DocumentNursery_closeQuietly_ResultSet1", se);
    	}
    }

    /**
     * Closes the PreparedStatement, logging any error on closing.
     * @param pstmt - The PreparedStatement to close.
     */
    private static void closeQuietly(PreparedStatement pstmt) {
    	try {
	    	if (pstmt != null) {
	    		pstmt.close();
	    	}
    	} catch (SQLException se) {
    		LogService.logException("WORKFLOW", "WORKFLOW", "ERR_DocumentNursery_closeQuietly_PreparedStatement1", se);
    	}
    }

}
