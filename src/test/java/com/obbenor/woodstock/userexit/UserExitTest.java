/*
 * Builds a UserLoginUserExit in code from a list of implementation classes and general parameters.
 * It then runs the chain through the pre-authenticate invoker for user u and reads back its
 * Boolean vote. The three nested implementations write their names to the static RAN list, which
 * is emptied before each test, so the order of names shows which links ran. One test also writes a
 * row into USER_EXIT_CHAIN and deletes every row for the interface afterwards.
 */
package com.obbenor.woodstock.userexit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.userexit.services.userlogin.UserLoginDataBean;
import com.obbenor.woodstock.userexit.services.userlogin.UserLoginUserExit;
import com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_preAuthenticate;
import com.obbenor.woodstock.userexit.services.userlogin.invokers.UserLoginPreAuthenticateUserExitInvoker;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * How a user exit chain votes: implementations run in order until one votes false; an exception
 * gives return.on.exception; a chain registered in USER_EXIT_CHAIN replaces the configured one.
 */
public class UserExitTest {

	/**
	 * The same name validates each exit and keys the USER_EXIT_CHAIN rows in the last test.
	 */
	private static final String IFACE = IUserLoginUserExit_preAuthenticate.class.getName();
	private static final List<String> RAN = new CopyOnWriteArrayList<String>();

	public static class Pass implements IUserLoginUserExit_preAuthenticate {
		public boolean preAuthenticate(Map<String, Object> in, Map<String, Object> out) throws Exception {
			RAN.add("pass");
			return true;
		}
	}

	public static class Veto implements IUserLoginUserExit_preAuthenticate {
		public boolean preAuthenticate(Map<String, Object> in, Map<String, Object> out) throws Exception {
			RAN.add("veto");
			((StringBuffer) out.get(KEY_ERROR_BUFFER)).append("no");
			return false;
		}
	}

	public static class Boom implements IUserLoginUserExit_preAuthenticate {
		public boolean preAuthenticate(Map<String, Object> in, Map<String, Object> out) throws Exception {
			RAN.add("boom");
			throw new IllegalStateException("boom");
		}
	}

	@Before
	public void clear() {
		RAN.clear();
	}

	/**
	 * Each call builds a fresh exit from the class names, so no chain carries over from one run to
	 * the next within a test.
	 */
	private static boolean run(Properties general, Class... impls) throws Exception {
		UserLoginUserExit ue = new UserLoginUserExit();
		List<String> names = new ArrayList<String>();
		for (Class c : impls)
			names.add(c.getName());
		ue.setImplementations(names);
		ue.setGeneralParameters(general);
		ue.validate(IFACE);
		UserLoginDataBean bean = new UserLoginDataBean();
		bean.setUserID("u");
		return new UserLoginPreAuthenticateUserExitInvoker(ue, "com.obbenor.woodstock.userexit.proxy.UserLoginUserExitProxy", "test", bean).call().booleanValue();
	}

	@Test
	public void theFirstFalseVoteStopsTheChain() throws Exception {
		// Pass, Veto, Pass: the vote is false and the second Pass never runs, so RAN holds only
		// pass and veto.
		assertFalse(run(new Properties(), Pass.class, Veto.class, Pass.class));
		assertEquals(Arrays.asList("pass", "veto"), RAN);
		assertTrue(run(new Properties(), Pass.class, Pass.class));
	}

	@Test
	public void anExceptionVotesReturnOnException() throws Exception {
		// With no return.on.exception set, Boom's exception yields true and ends the chain before
		// Pass; with it set to false, the same exception yields false.
		assertTrue(run(new Properties(), Boom.class, Pass.class));
		assertEquals(Arrays.asList("boom"), RAN);
		Properties p = new Properties();
		p.setProperty("return.on.exception", "false");
		assertFalse(run(p, Boom.class));
	}

	@Test
	public void aRegisteredChainReplacesTheConfiguredImplementations() throws Exception {
		Connection c = JDBCService.getConnection();
		try {
			// The row names Veto at SEQ 1 for this interface; run is given only Pass, yet only
			// veto runs and the vote is false.
			PreparedStatement st = c.prepareStatement("INSERT INTO USER_EXIT_CHAIN (INTERFACE_NAME, SEQ, IMPLEMENTATION) VALUES (?, ?, ?)");
			st.setString(1, IFACE);
			st.setInt(2, 1);
			st.setString(3, Veto.class.getName());
			st.executeUpdate();
			st.close();
			assertFalse(run(new Properties(), Pass.class));
			assertEquals(Arrays.asList("veto"), RAN);
		} finally {
			// The delete runs in finally, so later tests see only the configured chains even if an
			// assert fails; the connection is freed there as well.
			PreparedStatement st = c.prepareStatement("DELETE FROM USER_EXIT_CHAIN WHERE INTERFACE_NAME = ?");
			st.setString(1, IFACE);
			st.executeUpdate();
			st.close();
			JDBCService.freeConnection(c);
		}
	}
}
