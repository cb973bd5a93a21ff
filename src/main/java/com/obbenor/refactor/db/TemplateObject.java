/*
 * Maps rows of table TEMPLATE to objects. The private select helper turns each row of a
 * name-and-type query into a TemplateObject, which the loading constructor copies and listVersions
 * returns, while intQuery serves the single-number version queries. storeTemplate writes one new
 * row in a single transaction: it locks and reads the highest version, clears DEFAULT_FLAG on all
 * versions of that name and type, and inserts the next version as the default. Each query takes
 * its own connection from Conn and frees it in a finally block.
 */
package com.obbenor.refactor.db;

import com.obbenor.woodstock.util.frame.jdbc.Conn;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * One version of a template (XSLT 4, XForm 3, WSDL 8, ...) as a row of table TEMPLATE: a
 * template is known by name and type; each store adds a version, which becomes the default.
 */
public class TemplateObject {

	/**
	 * The order of these columns fixes positions 1 to 13 in the getters of select and in the
	 * parameters of the INSERT in storeTemplate, so any change here must change both.
	 */
	private static final String COLUMNS = "TEMPLATE_NAME, TEMPLATE_TYPE, VERSION, CREATE_DATE, COMMENTS, BASE_HREF, "
			+ "DOC_ENCODING, USERNAME, DESCRIPTION, STATUS, DOWNLOADABLE, DEFAULT_FLAG, DATA";

	private String name;
	private int type;
	private int version;
	private Timestamp createDate;
	private String comments;
	private String baseHref;
	private String docEncoding;
	private String userId;
	private String description;
	/**
	 * New objects start activated and are stored with STATUS 1; a row read back counts as
	 * activated only when STATUS is exactly 1.
	 */
	private boolean activated = true;
	private int downloadFlag;
	private boolean defaultFlag;
	private byte[] data;

	/** A template to be stored. */
	public TemplateObject() {
	}

	/**
	 * The default version of the template.
	 *
	 * @throws SQLException when there is no template of that name and type
	 */
	public TemplateObject(String name, int type) throws SQLException {
		// The default row sorts first, then the highest version, so v.get(0) is the default
		// version, or the newest one when no row is flagged as default.
		Vector v = select("SELECT " + COLUMNS + " FROM TEMPLATE WHERE TEMPLATE_NAME = ? AND TEMPLATE_TYPE = ? ORDER BY DEFAULT_FLAG DESC, VERSION DESC",
				name, type);
		if (v.isEmpty()) {
			throw new SQLException("No template " + name + " of type " + type);
		}
		copy((TemplateObject) v.get(0));
	}

	private void copy(TemplateObject o) {
		name = o.name;
		type = o.type;
		version = o.version;
		createDate = o.createDate;
		comments = o.comments;
		baseHref = o.baseHref;
		docEncoding = o.docEncoding;
		userId = o.userId;
		description = o.description;
		activated = o.activated;
		downloadFlag = o.downloadFlag;
		defaultFlag = o.defaultFlag;
		data = o.data;
	}

	/** Every version of the template (TemplateObject), oldest first; empty when there is none. */
	public static Vector listVersions(String name, int type) throws SQLException {
		return select("SELECT " + COLUMNS + " FROM TEMPLATE WHERE TEMPLATE_NAME = ? AND TEMPLATE_TYPE = ? ORDER BY VERSION", name, type);
	}

	/** The names of the templates of the type (SQL LIKE filter, or null for all), by name. */
	public static Vector listNames(int type, String filter) throws SQLException {
		Vector names = new Vector();
		Connection conn = Conn.getConnection();
		try {
			// The LIKE clause and its parameter 2 are added only together, when a filter is given,
			// so the parameter indexes always match the SQL.
			PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT TEMPLATE_NAME FROM TEMPLATE WHERE TEMPLATE_TYPE = ?"
					+ (filter != null ? " AND TEMPLATE_NAME LIKE ?" : "") + " ORDER BY TEMPLATE_NAME");
			try {
				ps.setInt(1, type);
				if (filter != null) {
					ps.setString(2, filter);
				}
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					names.add(rs.getString(1));
				}
			} finally {
				ps.close();
			}
		} finally {
			Conn.freeConnection(conn);
		}
		return names;
	}

	/**
	 * Every query passed in must take the name as parameter 1 and the type as parameter 2, and
	 * must select COLUMNS in their listed order.
	 */
	private static Vector select(String sql, String name, int type) throws SQLException {
		Vector v = new Vector();
		Connection conn = Conn.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				ps.setString(1, name);
				ps.setInt(2, type);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					TemplateObject t = new TemplateObject();
					t.name = rs.getString(1);
					t.type = rs.getInt(2);
					t.version = rs.getInt(3);
					t.createDate = rs.getTimestamp(4);
					t.comments = rs.getString(5);
					t.baseHref = rs.getString(6);
					t.docEncoding = rs.getString(7);
					t.userId = rs.getString(8);
					t.description = rs.getString(9);
					// STATUS and DEFAULT_FLAG are integers in the table; any value other than 1
					// reads as false.
					t.activated = rs.getInt(10) == 1;
					t.downloadFlag = rs.getInt(11);
					t.defaultFlag = rs.getInt(12) == 1;
					t.data = rs.getBytes(13);
					v.add(t);
				}
			} finally {
				ps.close();
			}
		} finally {
			Conn.freeConnection(conn);
		}
		return v;
	}

	private static int intQuery(String sql, String name, int type) throws SQLException {
		Connection conn = Conn.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				ps.setString(1, name);
				ps.setInt(2, type);
				ResultSet rs = ps.executeQuery();
				// When there is no row the result is 0, which getDefaultVersion reports when no
				// version is the default.
				return rs.next() ? rs.getInt(1) : 0;
			} finally {
				ps.close();
			}
		} finally {
			Conn.freeConnection(conn);
		}
	}

	/** The default version of the template of that name and type, 0 when there is none. */
	public int getDefaultVersion(String name, int type) throws SQLException {
		return intQuery("SELECT VERSION FROM TEMPLATE WHERE TEMPLATE_NAME = ? AND TEMPLATE_TYPE = ? AND DEFAULT_FLAG = 1", name, type);
	}

	/** The default version of this template. */
	public int getDefaultVersion() throws SQLException {
		return getDefaultVersion(name, type);
	}

	/** The highest version of this template. */
	public int getLatestVersion() throws SQLException {
		// COALESCE turns the NULL maximum of a template with no rows into 0, so a new template
		// reports 0.
		return intQuery("SELECT COALESCE(MAX(VERSION), 0) FROM TEMPLATE WHERE TEMPLATE_NAME = ? AND TEMPLATE_TYPE = ?", name, type);
	}

	/**
	 * Stores the template as its next version, which becomes the default one.
	 *
	 * @param checksum "true" stores the SHA-256 of the data with it
	 * @param doCache templates are read from the table each time, so no cache is refreshed
	 */
	public void storeTemplate(String checksum, boolean doCache) throws Exception {
		if (name == null || name.length() == 0) {
			throw new SQLException("A template needs a name");
		}
		String sum = null;
		// The digest is written as lowercase hex, two characters per byte, giving 64 characters
		// for SHA-256; with no data, or any other setting, CHECKSUM is stored as NULL.
		if ("true".equalsIgnoreCase(checksum) && data != null) {
			StringBuffer sb = new StringBuffer();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			sum = sb.toString();
		}
		Connection conn = Conn.getConnection();
		// The connection's own auto-commit setting is saved so that the finally block can restore
		// it before the connection is freed.
		boolean auto = conn.getAutoCommit();
		PreparedStatement ps = null;
		try {
			conn.setAutoCommit(false);
			// FOR UPDATE locks the existing rows of this name and type until commit, so stores of
			// the same template run one after another; for example, versions 1 to 3 give 4, and no
			// rows give 1.
			ps = conn.prepareStatement("SELECT COALESCE(MAX(VERSION), 0) FROM TEMPLATE WHERE TEMPLATE_NAME = ? AND TEMPLATE_TYPE = ? FOR UPDATE");
			ps.setString(1, name);
			ps.setInt(2, type);
			ResultSet rs = ps.executeQuery();
			// The aggregate returns one row, even when nothing matches, so next() needs no check.
			rs.next();
			version = rs.getInt(1) + 1;
			ps.close();
			// Clears the flag on all earlier versions before the insert sets it on the new one, so
			// after commit the new version is the only default row.
			ps = conn.prepareStatement("UPDATE TEMPLATE SET DEFAULT_FLAG = 0 WHERE TEMPLATE_NAME = ? AND TEMPLATE_TYPE = ?");
			ps.setString(1, name);
			ps.setInt(2, type);
			ps.executeUpdate();
			ps.close();
			createDate = new Timestamp(System.currentTimeMillis());
			defaultFlag = true;
			// Fourteen placeholders: the thirteen COLUMNS plus CHECKSUM.
			ps = conn.prepareStatement("INSERT INTO TEMPLATE (" + COLUMNS + ", CHECKSUM) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setString(1, name);
			ps.setInt(2, type);
			ps.setInt(3, version);
			ps.setTimestamp(4, createDate);
			ps.setString(5, comments);
			ps.setString(6, baseHref);
			ps.setString(7, docEncoding);
			ps.setString(8, userId);
			ps.setString(9, description);
			ps.setInt(10, activated ? 1 : 0);
			ps.setInt(11, downloadFlag);
			ps.setInt(12, 1);
			ps.setBytes(13, data);
			ps.setString(14, sum);
			ps.executeUpdate();
			ps.close();
			conn.commit();
		} catch (Exception e) {
			// Rolling back undoes the flag reset together with the insert, so the earlier default
			// version keeps its flag.
			conn.rollback();
			throw e;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} finally {
				// A failure to restore auto-commit is ignored so that the connection is still
				// freed.
				try {
					conn.setAutoCommit(auto);
				} catch (SQLException ignore) {
				} finally {
					Conn.freeConnection(conn);
				}
			}
		}
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getVersion() { return version; }
	public Timestamp getCreateDate() { return createDate; }

	/** The creation time in milliseconds, 0 when not stored yet. */
	public long getMillisCreateDate() {
		// Returns 0 for an object that was never loaded or stored, because its createDate is null.
		return createDate == null ? 0 : createDate.getTime();
	}

	public String getComments() { return comments; }
	public void setComments(String comments) { this.comments = comments; }
	public String getBase_Href() { return baseHref; }
	public void setBase_Href(String baseHref) { this.baseHref = baseHref; }
	public String getDocEncoding() { return docEncoding; }
	public void setDocEncoding(String docEncoding) { this.docEncoding = docEncoding; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public boolean isActivated() { return activated; }
	public int getDownloadFlag() { return downloadFlag; }
	public void setDownloadFlag(int downloadFlag) { this.downloadFlag = downloadFlag; }
	/**
	 * An empty array counts the same as no data.
	 */
	public boolean hasData() { return data != null && data.length > 0; }
	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }
}
