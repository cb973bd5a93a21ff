/*
 * Looks up one interface's chain per call, with a connection from the pool named by the dbPool
 * property that goes back to that same pool afterwards; each row becomes a chain item in query
 * order.
 */
package com.obbenor.woodstock.userexit.dao;

import com.obbenor.woodstock.userexit.entities.UserExitChain;
import com.obbenor.woodstock.userexit.exception.UserExitException;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads user exit chains from the table USER_EXIT_CHAIN (INTERFACE_NAME, SEQ, IMPLEMENTATION) of
 * the system's database pool, ordered by SEQ.
 */
public class UserExitChainDAOXapiImpl implements IUserExitChainDAO {

	public UserExitChain get(String interfaceName) throws UserExitException {
		String pool = Manager.getProperties().getProperty("dbPool");
		Connection c = null;
		try {
			c = JDBCService.getConnection(pool);
			try (PreparedStatement st = c.prepareStatement("SELECT IMPLEMENTATION FROM USER_EXIT_CHAIN WHERE INTERFACE_NAME = ? ORDER BY SEQ")) {
				st.setString(1, interfaceName);
				try (ResultSet rs = st.executeQuery()) {
					UserExitChain chain = null;
					while (rs.next()) {
						// The chain is made only at the first row, so an interface with no rows
						// gives null, not an empty chain.
						if (chain == null)
							chain = new UserExitChain(interfaceName);
						chain.getItems().add(new UserExitChain.Item(rs.getString(1)));
					}
					rs.close();
					st.close();
					return chain;
				}
			}
		} catch (SQLException e) {
			throw new UserExitException("cannot read the user exit chain of " + interfaceName, e);
		} finally {
			// c is still null when getConnection failed; an error while freeing is swallowed so it
			// cannot replace the returned chain or the thrown exception.
			if (c != null) {
				try {
					JDBCService.freeConnection(pool, c);
				} catch (Exception e) {
					// nothing to do
				}
			}
		}
	}
}
