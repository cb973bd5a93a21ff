/*
 * Runs the group and permission save threads directly, the way a wizard's Finish does, and reads
 * the security tables back over JDBC to check what they wrote. Every key carries the suffix S,
 * which is new on each run, so clean can delete this class's rows with a LIKE pattern after the
 * tests. commit builds a Wizard with an action code, the object to save and a stand-alone session,
 * then starts the save thread and waits for it. The thread's status gives the outcome: the tests
 * expect 2 where a save succeeds and 1 where it is refused.
 */
package com.obbenor.woodstock.adminui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.security.Group;
import com.obbenor.woodstock.security.Permission;
import com.obbenor.woodstock.ui.CommitThread;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.UserAutho;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Group and permission save: SaveGroup and SavePerm run as the commit thread of a
 * wizard, as WizardBase runs them on Finish, and write the security tables.
 */
public class SaveGroupPermTest {

	/**
	 * Nanosecond time written in base 36, a short string of digits and lowercase letters. It is
	 * appended to every key so that the pattern '%' + S in clean matches only rows made with this
	 * suffix.
	 */
	private static final String S = Long.toString(System.nanoTime(), 36);

	@AfterClass
	public static void clean() throws Exception {
		// The link tables are emptied before SEC_GROUP and SEC_PERMISSION, so rows that refer to a
		// group or permission go before the rows they point at.
		for (String sql : new String[] { "DELETE FROM SEC_GROUP_X_GROUP WHERE PARENT_GROUP_KEY LIKE ?", "DELETE FROM SEC_GROUP_X_PERM WHERE GROUP_KEY LIKE ?",
				"DELETE FROM SEC_GROUP WHERE GROUP_KEY LIKE ?", "DELETE FROM SEC_PERMISSION WHERE PERMISSION_KEY LIKE ?" })
			rows(sql, "%" + S);
	}

	/**
	 * Runs one statement with a single string parameter. SQL starting with DELETE is executed as
	 * an update and returns an empty list. Any other SQL is run as a query, and the first column
	 * of each row is collected as a string. The connection goes back to JDBCService in finally,
	 * even when the statement throws.
	 */
	private static List<String> rows(String sql, String p) throws Exception {
		List<String> l = new ArrayList<String>();
		Connection c = JDBCService.getConnection();
		try {
			PreparedStatement st = c.prepareStatement(sql);
			st.setString(1, p);
			if (sql.startsWith("DELETE")) {
				st.executeUpdate();
			} else {
				ResultSet rs = st.executeQuery();
				while (rs.next())
					l.add(rs.getString(1));
			}
			st.close();
		} finally {
			JDBCService.freeConnection(c);
		}
		return l;
	}

	/**
	 * The type name passed to Wizard selects Group or Permission. The tests pass action 3 to
	 * create, 2 to update and 1 to delete. The chosen save class gets the wizard so it can read
	 * the action, the edit object and the session.
	 */
	private static CommitThread commit(int action, Object obj, boolean group) throws Exception {
		Wizard w = new Wizard(group ? "Group" : "Permission", null, null, Collections.emptyList());
		w.action = action;
		w.setEditObj(obj);
		final SessionInfo info = new SessionInfo(new UserAutho("admin"));
		// The session is a dynamic proxy. It answers getAttribute("SessionInfo") with an admin
		// SessionInfo and returns null for every other call, so the save thread sees an admin user
		// without a servlet container.
		w.setSession((HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
				(proxy, m, args) -> "getAttribute".equals(m.getName()) && "SessionInfo".equals(args[0]) ? info : null));
		w.setCommitObj(group ? new SaveGroup(w) : new SavePerm(w));
		// join bounds the wait at 30 seconds and does not stop the thread. The caller then reads
		// the status of the same thread object.
		w.commitObj().start();
		w.commitObj().join(30000);
		return w.commitObj();
	}

	/**
	 * Reuses the stored group when Group.load finds one, so an edit starts from its saved state;
	 * otherwise a new group owned by admin is made. Either way the pending sub-groups become just
	 * sub, and the pending permissions just perm with the given rights. The tests pass "false" as
	 * sub when they want no sub-group link, as the empty result after the edit of g1 shows.
	 */
	private static Group group(String id, String sub, String perm, String rights) {
		Group g = Group.load(id);
		if (g == null)
			g = new Group(id, null, true, "admin");
		Vector v = new Vector();
		v.add(sub);
		g.setTmpGroups(v);
		NameValuePairs p = new NameValuePairs();
		p.addElement(perm, rights);
		g.setTmpPermsAddWithRights(p);
		return g;
	}

	@Test
	public void aGroupIsSavedWithItsSubGroupsAndPermissionsChangedAndDeleted() throws Exception {
		String p1 = "perm1" + S, p2 = "perm2" + S, g0 = "group0" + S, g1 = "group1" + S;
		assertEquals(2, commit(3, new Permission(p1, "Perm one", true, "UI"), false).getStatus());
		assertEquals(2, commit(3, new Permission(p2, "Perm two", true, "UI"), false).getStatus());
		Permission p = Permission.load(p2);
		p.setPermission("Perm two renamed");
		assertEquals(2, commit(2, p, false).getStatus());
		// The row is selected by PERMISSION_ID using the same string that was passed as the
		// permission's key.
		assertEquals("[Perm two renamed]", rows("SELECT PERMISSION_NAME FROM SEC_PERMISSION WHERE PERMISSION_ID = ?", p2).toString());

		assertEquals(2, commit(3, group(g0, "false", p1, "1"), true).getStatus());
		// g1 takes g0 as its sub-group and p1 with rights 7. Each of the two queries below then
		// finds exactly one row.
		assertEquals(2, commit(3, group(g1, g0, p1, "7"), true).getStatus());
		assertEquals("[" + g0 + "]", rows("SELECT GROUP_KEY FROM SEC_GROUP_X_GROUP WHERE PARENT_GROUP_KEY = ?", g1).toString());
		assertEquals("[" + p1 + " 7]", rows("SELECT CONCAT(PERMISSION_KEY, ' ', RIGHTS) FROM SEC_GROUP_X_PERM WHERE GROUP_KEY = ?", g1).toString());

		// edit: sub-group dropped, permission one replaced by two
		assertEquals(2, commit(2, group(g1, "false", p2, "3"), true).getStatus());
		// The edit replaces rather than merges: the g0 link is gone, and p1 is not kept beside p2,
		// which now has rights 3.
		assertEquals("[]", rows("SELECT GROUP_KEY FROM SEC_GROUP_X_GROUP WHERE PARENT_GROUP_KEY = ?", g1).toString());
		assertEquals("[" + p2 + " 3]", rows("SELECT CONCAT(PERMISSION_KEY, ' ', RIGHTS) FROM SEC_GROUP_X_PERM WHERE GROUP_KEY = ?", g1).toString());

		// Adding a group whose key is already stored is refused with status 1, and the error text
		// names the clash.
		CommitThread dup = commit(3, new Group(g1, null, true, "admin"), true);
		assertEquals(1, dup.getStatus());
		assertTrue(dup.getError(), dup.getError().contains("already exists"));

		assertEquals(2, commit(1, Group.load(g1), true).getStatus());
		assertNull(Group.load(g1));
		// A deleted permission keeps its row with STATUS 0, while a deleted group is no longer
		// found by Group.load.
		assertEquals(2, commit(1, Permission.load(p1), false).getStatus());
		assertEquals("[0]", rows("SELECT STATUS FROM SEC_PERMISSION WHERE PERMISSION_ID = ?", p1).toString());
	}

	@Test
	public void aNameWithADisallowedCharacterIsRefused() throws Exception {
		String g = "badgroup" + S, p = "badperm" + S;
		Group bad = group(g, "false", p, "1");
		// The key itself is ordinary, so the slash in the group name is what sets this group apart
		// from the ones saved above.
		bad.setGroupName("bad/name" + S);
		assertEquals(1, commit(3, bad, true).getStatus());
		assertEquals(1, commit(3, new Permission(p, "bad<name>", true, "UI"), false).getStatus());
		// Neither refused save leaves a row under its key.
		assertEquals("[]", rows("SELECT GROUP_KEY FROM SEC_GROUP WHERE GROUP_KEY = ?", g).toString());
		assertEquals("[]", rows("SELECT PERMISSION_KEY FROM SEC_PERMISSION WHERE PERMISSION_KEY = ?", p).toString());
	}
}
