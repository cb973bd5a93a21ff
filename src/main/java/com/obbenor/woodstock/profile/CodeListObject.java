package com.obbenor.woodstock.profile;

import com.obbenor.woodstock.util.frame.delete.DeleteException;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * One version of a code list: the list of one name, sender and receiver (entity object IDs; null
 * or "" for none), its items (CodeListXRefObject), who saved it, when, and a comment. Each save
 * stores a new version (CODELIST_HDR, CODELIST_XREF_ITEM); one version of a list is its default.
 */
public class CodeListObject implements Serializable {
	static final long serialVersionUID = 1L;

	/** How many text fields an item keeps (columns TEXT1 ... of CODELIST_XREF_ITEM). */
	public static final int TEXT_FIELDS = 9;

	private static final String KEY = " WHERE LIST_NAME = ? AND SENDER_ID = ? AND RECEIVER_ID = ?";

	private String listName;
	private String senderID;
	private String receiverID;
	private int version = -1;
	private String userName;
	private Timestamp createDate;
	private String comment;
	private boolean loaded;
	private List<CodeListXRefObject> items = new ArrayList<CodeListXRefObject>();

	/** A new, empty code list. */
	public CodeListObject() {
	}

	/** The latest version of the list; not loaded (isLoaded() false) when there is none. */
	public CodeListObject(String name, String sid, String rid) throws ProfileException {
		this(name, -1, sid, rid);
	}

	/** That version of the list (-1: the latest); not loaded when there is none. */
	public CodeListObject(String name, int version, String sid, String rid) throws ProfileException {
		listName = name;
		senderID = sid;
		receiverID = rid;
		Connection c = null;
		try {
			c = JDBCService.getConnection();
			PreparedStatement st = c.prepareStatement("SELECT LIST_VERSION, USERNAME, CREATE_DATE, COMMENTS FROM CODELIST_HDR" + KEY
					+ (version == -1 ? "" : " AND LIST_VERSION = ?") + " ORDER BY LIST_VERSION DESC");
			key(st, 1);
			if (version != -1)
				st.setInt(4, version);
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				this.version = rs.getInt(1);
				userName = rs.getString(2);
				createDate = rs.getTimestamp(3);
				comment = rs.getString(4);
				loaded = true;
			}
			rs.close();
			st.close();
			if (!loaded)
				return;
			st = c.prepareStatement("SELECT * FROM CODELIST_XREF_ITEM" + KEY + " AND LIST_VERSION = ? ORDER BY SENDER_ITEM, RECEIVER_ITEM");
			key(st, 1);
			st.setInt(4, this.version);
			rs = st.executeQuery();
			while (rs.next()) {
				int n = 0;
				for (int i = TEXT_FIELDS; i > 0 && n == 0; i--)
					n = rs.getString("TEXT" + i) == null ? 0 : i;
				String[] txt = new String[n];
				for (int i = 0; i < n; i++)
					txt[i] = rs.getString("TEXT" + (i + 1));
				items.add(new CodeListXRefObject(rs.getString("SENDER_ITEM"), rs.getString("RECEIVER_ITEM"), rs.getString("DESCRIPTION"), txt));
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			throw new ProfileException("code list '" + name + "' could not be read", e);
		} finally {
			if (c != null)
				JDBCService.freeConnection(c);
		}
	}

	private static String id(String s) {
		return s == null ? "" : s;
	}

	/** Sets name, sender and receiver from index i on. */
	private void key(PreparedStatement st, int i) throws SQLException {
		st.setString(i, listName);
		st.setString(i + 1, id(senderID));
		st.setString(i + 2, id(receiverID));
	}

	/** Every version of the list, the latest first. */
	public static Vector listVersions(String name, String sid, String rid) throws ProfileException {
		Vector v = new Vector();
		CodeListObject key = new CodeListObject();
		key.listName = name;
		key.senderID = sid;
		key.receiverID = rid;
		for (int n : key.versions())
			v.add(new CodeListObject(name, n, sid, rid));
		return v;
	}

	private List<Integer> versions() throws ProfileException {
		List<Integer> l = new ArrayList<Integer>();
		Connection c = null;
		try {
			c = JDBCService.getConnection();
			PreparedStatement st = c.prepareStatement("SELECT LIST_VERSION FROM CODELIST_HDR" + KEY + " ORDER BY LIST_VERSION DESC");
			key(st, 1);
			ResultSet rs = st.executeQuery();
			while (rs.next())
				l.add(rs.getInt(1));
			rs.close();
			st.close();
		} catch (SQLException e) {
			throw new ProfileException("versions of code list '" + listName + "' could not be read", e);
		} finally {
			if (c != null)
				JDBCService.freeConnection(c);
		}
		return l;
	}

	/** Whether a version of the list of that name, receiver and sender is stored. */
	public boolean checkCodeListExists(String name, String rid, String sid) {
		CodeListObject key = new CodeListObject();
		key.listName = name;
		key.senderID = sid;
		key.receiverID = rid;
		try {
			return !key.versions().isEmpty();
		} catch (ProfileException e) {
			LogService.logException("[CodeListObject] checkCodeListExists", e);
			return false;
		}
	}

	/** The highest stored version of the list (0: none). */
	public int getLatestVersion() throws ProfileException {
		List<Integer> l = versions();
		return l.isEmpty() ? 0 : l.get(0);
	}

	/**
	 * Stores the list and its items as a new version (the latest stored version plus one).
	 */
	public void save() throws ProfileException {
		if (listName == null || listName.length() == 0)
			throw new ProfileException("a code list needs a name");
		for (CodeListXRefObject x : items) {
			if (x.getTextFields().length > TEXT_FIELDS)
				throw new ProfileException("an item of code list '" + listName + "' has more than " + TEXT_FIELDS + " text fields");
		}
		Connection c = null;
		try {
			c = JDBCService.getConnection();
			c.setAutoCommit(false);
			try {
				PreparedStatement st = c.prepareStatement("SELECT MAX(LIST_VERSION) FROM CODELIST_HDR" + KEY + " FOR UPDATE");
				key(st, 1);
				ResultSet rs = st.executeQuery();
				int v = rs.next() ? rs.getInt(1) + 1 : 1;
				rs.close();
				st.close();
				Timestamp now = new Timestamp(System.currentTimeMillis());
				st = c.prepareStatement("INSERT INTO CODELIST_HDR (LIST_NAME, SENDER_ID, RECEIVER_ID, LIST_VERSION, USERNAME, CREATE_DATE, COMMENTS) VALUES (?,?,?,?,?,?,?)");
				key(st, 1);
				st.setInt(4, v);
				st.setString(5, userName);
				st.setTimestamp(6, now);
				st.setString(7, comment);
				st.executeUpdate();
				st.close();
				StringBuilder cols = new StringBuilder();
				for (int i = 1; i <= TEXT_FIELDS; i++)
					cols.append(", TEXT").append(i);
				st = c.prepareStatement("INSERT INTO CODELIST_XREF_ITEM (LIST_NAME, SENDER_ID, RECEIVER_ID, LIST_VERSION, SENDER_ITEM, RECEIVER_ITEM, DESCRIPTION" + cols
						+ ") VALUES (?,?,?,?,?,?,?" + ",?".repeat(TEXT_FIELDS) + ")");
				for (CodeListXRefObject x : items) {
					key(st, 1);
					st.setInt(4, v);
					st.setString(5, x.getSenderItem());
					st.setString(6, x.getReceiverItem());
					st.setString(7, x.getDescription());
					String[] txt = x.getTextFields();
					for (int i = 0; i < TEXT_FIELDS; i++)
						st.setString(8 + i, i < txt.length ? txt[i] : null);
					st.executeUpdate();
				}
				st.close();
				c.commit();
				version = v;
				createDate = now;
				loaded = true;
			} catch (SQLException e) {
				c.rollback();
				throw e;
			} finally {
				c.setAutoCommit(true);
			}
		} catch (SQLException e) {
			throw new ProfileException("code list '" + listName + "' could not be saved", e);
		} finally {
			if (c != null)
				JDBCService.freeConnection(c);
		}
	}

	/** Makes that stored version the list's default. */
	public void setAsDefaultVersion(int v) throws ProfileException {
		Connection c = null;
		try {
			c = JDBCService.getConnection();
			PreparedStatement st = c.prepareStatement("UPDATE CODELIST_HDR SET DEFAULT_VERSION = CASE WHEN LIST_VERSION = ? THEN 1 ELSE 0 END" + KEY);
			st.setInt(1, v);
			key(st, 2);
			st.executeUpdate();
			st.close();
		} catch (SQLException e) {
			throw new ProfileException("default version of code list '" + listName + "' could not be set", e);
		} finally {
			if (c != null)
				JDBCService.freeConnection(c);
		}
	}

	/** Deletes these versions of the list; the user is named in the delete log. */
	public void deleteVersions(int[] versions, String userName) throws DeleteException {
		delete(versions, userName);
	}

	/** Deletes every version of the list; the user is named in the delete log. */
	public void deleteAllVersions(String userName) throws DeleteException {
		delete(null, userName);
	}

	private void delete(int[] versions, String user) throws DeleteException {
		String what = "code list '" + listName + "' (sender '" + id(senderID) + "', receiver '" + id(receiverID) + "') "
				+ (versions == null ? "all versions" : "versions " + java.util.Arrays.toString(versions));
		Connection c = null;
		int n = 0;
		try {
			c = JDBCService.getConnection();
			c.setAutoCommit(false);
			try {
				for (int i = 0; i < (versions == null ? 1 : versions.length); i++) {
					for (String table : new String[] { "CODELIST_XREF_ITEM", "CODELIST_HDR" }) {
						PreparedStatement st = c.prepareStatement("DELETE FROM " + table + KEY + (versions == null ? "" : " AND LIST_VERSION = ?"));
						key(st, 1);
						if (versions != null)
							st.setInt(4, versions[i]);
						int d = st.executeUpdate();
						if (table.equals("CODELIST_HDR"))
							n += d;
						st.close();
					}
				}
				if (n == 0)
					throw new DeleteException(what + ": not found");
				c.commit();
			} catch (SQLException | DeleteException e) {
				c.rollback();
				throw e;
			} finally {
				c.setAutoCommit(true);
			}
		} catch (SQLException e) {
			throw new DeleteException(what + " could not be deleted", e);
		} finally {
			if (c != null)
				JDBCService.freeConnection(c);
		}
		Logger dellog = LogService.getLogger("deletelogger");
		if (dellog == null)
			dellog = LogService.defaultLogger();
		dellog.log("[CodeListObject] " + what + " deleted by " + user + ".");
	}

	/** The items by sender item followed by receiver item. */
	public HashMap getSenderReceiverKeys() {
		HashMap m = new HashMap();
		for (CodeListXRefObject x : items)
			m.put(x.getSenderItem() + x.getReceiverItem(), x);
		return m;
	}

	/** The items by sender item. */
	public HashMap getSenderItems() {
		HashMap m = new HashMap();
		for (CodeListXRefObject x : items)
			m.put(x.getSenderItem(), x);
		return m;
	}

	/** The items by receiver item. */
	public HashMap getReceiverItems() {
		HashMap m = new HashMap();
		for (CodeListXRefObject x : items)
			m.put(x.getReceiverItem(), x);
		return m;
	}

	/** The item of that sender and receiver item, null when there is none. */
	public CodeListXRefObject getXRefObject(String si, String ri) {
		for (CodeListXRefObject x : items) {
			if (x.getSenderItem().equals(si) && x.getReceiverItem().equals(ri))
				return x;
		}
		return null;
	}

	public void addItem(String si, String ri, String desc, String[] txtFields) {
		items.add(new CodeListXRefObject(si, ri, desc, txtFields));
	}

	/** Adds the item under that sender and receiver item. */
	public void addItem(String si, String ri, CodeListXRefObject x) {
		x.setSenderItem(si);
		x.setReceiverItem(ri);
		items.add(x);
	}

	public void removeItem(CodeListXRefObject x) {
		items.remove(x);
	}

	public void removeAllItems() {
		items.clear();
	}

	/** Whether the object holds a stored version. */
	public boolean isLoaded() {
		return loaded;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public int getVersion() {
		return version;
	}

	/** Who saved this version. */
	public String getUserName() {
		return userName;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public String getComment() {
		return comment;
	}
}
