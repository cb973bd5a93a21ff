/*
 * Re-encrypts the secrets stored under the system passphrase so that they use a new passphrase, as
 * a command-line run inside one database transaction. main reads the flags into the instance
 * fields, reads the passphrases, and sets them as the root passphrase on PrivateKeyInfo. It then
 * takes a pooled connection with autocommit off and runs the private-key, service-parameter,
 * trading-partner and optional SSH updates in that order. It commits, and only then rewrites the
 * passphrase held in the properties files. Each update method reads rows, decrypts each secret
 * with the old passphrase, re-encrypts it with the new one and writes it back by key. Passphrase
 * byte arrays are zeroed in finally blocks once they are used.
 */
package com.obbenor.db;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.opsutilities.DBPasswords;
import com.obbenor.security.opsutilities.WPasswords;
import com.obbenor.security.provider.SCIPBEWrapper;
import com.obbenor.security.provider.SCIRandom;
import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.install.utils.PassphraseEncrypter;
import com.obbenor.woodstock.services.SDI;
import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import javax.crypto.BadPaddingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChangeSystemPassphrase {
	/**
	 * Set by -p. Together with m_bInteractive, it makes updateSIIs and updatePrivateKeys ask for
	 * the old and new passphrase again for each item the user accepts.
	 */
	boolean m_bPrompt = false;

	/**
	 * Set by -i. It makes updateSIIs and updatePrivateKeys ask Y/N before each service parameter
	 * or certificate.
	 */
	boolean        m_bInteractive = false;

	/**
	 * Set by -s. main then calls updateSIIs.
	 */
	boolean        m_bUpdateParms = false;

	/**
	 * Set by -k. main then calls updatePrivateKeys.
	 */
	boolean        m_bUpdateKeys = false;
	
	/**
	 * Set by -tp. main then calls updateTradingPartners.
	 */
	boolean        m_bUpdateTradingPartners = false;

	/**
	 * Optional argument after -k. When it is non-null, updatePrivateKeys handles only the key
	 * whose getName() equals it. When it is null, every key is handled.
	 */
	String      m_ssKeyName;

	private final static Log log = LogFactory.getLog(ChangeSystemPassphrase.class);

	/**
	 * Takes the pool name from the "dbPool" entry of Manager's properties and borrows a connection
	 * from that pool. freeDBConnection must hand the connection back to the same pool.
	 */
	private static Connection getDBConnection()
		throws Exception
	{
		Properties p;
		String ssPool;

		p = Manager.getProperties();
		ssPool = (String)p.get("dbPool");
		return JDBCService.getConnection(ssPool);
	}

	private static void freeDBConnection(Connection conn)
	{
		// A null connection has nothing to return, so the method ends here.
		if (conn == null) {
			return;
		}

		Properties p = Manager.getProperties();
		String dbPool = (String) p.get("dbPool");
		JDBCService.freeConnection(dbPool, conn);
	}

	/*******************************************************************
	*               updateSIIParm() Description
	*        This method updates some service instance value with
	* the new system passphrase
	*/
	public void updateSIIParm(
			Connection dbConnection,
			String ssTableName,
			String ssColumn,
			int iServiceID,
			String ssName,
			byte[] bOldPassphrase,
			byte[] bNewPassphrase)
	throws Exception
	{
		// Both statements and the result set are closed in the finally block whether the update
		// succeeds or throws.
		PreparedStatement QueryStatement = null;
		PreparedStatement UpdateStatement = null;
		String ssToDecrypt;
		byte[] bToDecrypt;
		byte[] bDecrypted;
		byte[] bEncrypted;
		ResultSet aResultSet = null;
		try
		{
			// The table and column names are concatenated into the SQL text. Only the service id
			// and the parameter name are bound as values.
			QueryStatement = dbConnection.prepareStatement("SELECT * FROM " + ssTableName + " WHERE " + ssColumn + " = ? AND NAME = ?");
			QueryStatement.setInt(1, iServiceID);
			QueryStatement.setString(2, ssName);
			aResultSet = QueryStatement.executeQuery();
			SecureRandom random;
			int iCounter = 0;
			// One parameter can have several rows, one per PARM_VERSION. Each row is re-encrypted
			// and written back on its own.
			while(aResultSet.next())
			{
				iCounter ++;
				ssToDecrypt = aResultSet.getString("VALUE");
				// Rows with a null VALUE are left as they are.
				if(ssToDecrypt!=null)
				{
					// The stored text is decoded to bytes, parsed by SCIPBEWrapper, and decrypted
					// with the old passphrase. Any exception here or in the update below is
					// rethrown, so rows after the failing one are not touched.
					bToDecrypt = DBPasswords.decodeToBytes(ssToDecrypt);
					SCIPBEWrapper decWrapper = new SCIPBEWrapper(bToDecrypt);
					bDecrypted = decWrapper.decrypt(bOldPassphrase);
					SCIPBEWrapper encWrapper = new SCIPBEWrapper();
					random = SCIRandom.getRandomWithoutSeed();
					// A fresh 8-byte random salt is drawn for every row before encrypting with
					// PBE_AES256_SHA256 under the new passphrase.
					byte[] bSalt = new byte[8];
					random.nextBytes(bSalt);
					bEncrypted = encWrapper.encrypt(SCIPBEWrapper.PBE_AES256_SHA256,bNewPassphrase,bSalt,bDecrypted);
					String ssEncoded = DBPasswords.encodeToString(bEncrypted);
					// The WHERE clause uses the id, PARM_VERSION and NAME of the row just read, so
					// only that version is overwritten.
					UpdateStatement = dbConnection.prepareStatement("UPDATE " + ssTableName + " SET VALUE = ? WHERE " + ssColumn + " =? AND PARM_VERSION=? AND NAME=?");
					UpdateStatement.clearParameters();
					UpdateStatement.setString(1, ssEncoded);
					UpdateStatement.setInt(2, iServiceID);
					UpdateStatement.setInt(3, aResultSet.getInt("PARM_VERSION"));
					UpdateStatement.setString(4, ssName);
					UpdateStatement.executeUpdate();
					// A new update statement is prepared for each row, so each one is closed here
					// before the next row is read.
					UpdateStatement.close();
				}
			}
		}
		catch(Exception e)
		{
			// The exception reaches the caller after the finally block has closed the resources.
			throw e;
		}
		finally
		{
			try
			{
				if(QueryStatement != null)
				{
					QueryStatement.close();
				}
			}
			catch(Exception ee)
			{
				log.debug(ee.getMessage(), ee);
			}
			try
			{
				if(UpdateStatement != null)
				{
					UpdateStatement.close();
				}
			}
			catch(Exception ee)
			{
				log.debug(ee.getMessage(), ee);
			}
			if(aResultSet != null)
			{
				aResultSet.close();
			}
		}
	}

	/*******************************************************************
	*                      updateSIIs() Description
	*               This method updates all service instance
	* passwords in the system with the new system passphrase
	*/
	public void updateSIIs(
			Connection dbConnection,
			byte[] bOldPassphrase,
			byte[] bNewPassphrase)
	throws Exception
	{
		PreparedStatement QueryStatement = null;
		PreparedStatement QueryStatement2 = null;
		ResultSet aResultSet = null;
		ResultSet aResultSet2 = null;
		// These start as the caller's arrays. They are replaced by newly typed arrays when -p
		// prompting happens for a parameter.
		byte[] bOldPassphraseTemp = bOldPassphrase;
		byte[] bNewPassphraseTemp = bNewPassphrase;

		System.out.println("Updating services...");
		Hashtable aTable = new Hashtable();
		try
		{
			// Only parameter definitions whose HTML_TYPE is the string "7" are re-encrypted.
			QueryStatement = dbConnection.prepareStatement("SELECT * FROM SERVICE_PARM_LIST WHERE HTML_TYPE = ?");
			QueryStatement.setString(1, String.valueOf(7));
			aResultSet = QueryStatement.executeQuery();
			while(aResultSet.next())
			{
				// The key joins the definition name and the parameter name, so a pair listed on
				// several rows is handled once. The stored "q" only marks that the key is present.
				String ssTemp = aResultSet.getString("DEF_NAME") + aResultSet.getString("NAME");
				if(!aTable.containsKey(ssTemp))
				{
					aTable.put(ssTemp, "q");

					// A definition name that resolves to no SDI is skipped without a prompt.
					SDI anSDI = SDI.getSDI(aResultSet.getString("DEF_NAME"));
					if(anSDI != null)
					{
						boolean bSkip = false;
						boolean bCleanTemps = false;
						// A null instance list means there is nothing to update, and no question
						// is asked.
						SII[] SIIList = SII.list(anSDI);
						if(SIIList!=null && m_bInteractive)
						{
							System.out.println("Update Instance Parameter " + aResultSet.getString("NAME") + " for Service " + aResultSet.getString("DEF_NAME") + " Y/N?");
							BufferedReader rdr = SecurityUtil.stdin();
							String ssYesNo = rdr.readLine();
							// Any answer other than Y or y, including an empty line, skips this
							// parameter for all of its instances.
							if(ssYesNo.compareToIgnoreCase("Y") != 0)
							{
								bSkip = true;
							}
							else
							{
								// The three passphrase prompts repeat until both new entries have
								// equal length and equal bytes. For example, "abc" and "abd"
								// differ at index 2, so all three are asked again.
								if(this.m_bPrompt)
								{
									boolean bMatch = false;
									bCleanTemps = true;

									while(!bMatch)
									{
										System.out.print("Enter current system passphrase\n");
										System.out.flush();
										bOldPassphraseTemp = Util.readPassword().getBytes();
										
										System.out.print("Enter new system passphrase\n");
										System.out.flush();
										bNewPassphraseTemp = Util.readPassword().getBytes();
										
										System.out.print("Reenter new system passphrase\n");
										System.out.flush();
										byte[] bNewPassphrase2 = Util.readPassword().getBytes();
										if(bNewPassphraseTemp.length == bNewPassphrase2.length)
										{
											bMatch = true;
											int iCounter = 0;
											for(iCounter = 0; iCounter < bNewPassphraseTemp.length; iCounter++)
											{
												if(bNewPassphraseTemp[iCounter] != bNewPassphrase2[iCounter])
												{
													System.out.println("New passphrases do not match");
													bMatch = false;
													break;
												}
											}
										}
										else
										{
											System.out.println("New passphrases do not match");
										}
									}
								}
							}
						}
						// All instances are updated when -i is off or when the user answered Y.
						if(!bSkip && SIIList != null)
						{
							int iCounter = 0;
							for(iCounter = 0; iCounter < SIIList.length; iCounter++)
							{
								System.out.println("Updating...");
								try {
									// A failure on one instance is logged and the loop moves on to
									// the next instance. The exception is not passed upward as
									// updateSIIParm passes it.
									updateSIIParm(dbConnection, "SERVICE_INST_PARMS", "SERVICE_ID", SIIList[iCounter].getServiceID(), aResultSet.getString("NAME"), bOldPassphraseTemp, bNewPassphraseTemp);
									System.out.println("Update finished...");
								} catch (Exception e) {
									log.error(e.getMessage(), e);
								} finally {
									// the entered passphrases are wiped once the last instance is done
									if(bCleanTemps && iCounter == SIIList.length - 1)
									{
										// Only arrays typed in this method are zeroed. Without -p,
										// bCleanTemps stays false and the caller's arrays are left
										// intact for later updates.
										int iCounter3 = 0;
										for(iCounter3 = 0; iCounter3 < bOldPassphraseTemp.length; iCounter3++)
										{
											bOldPassphraseTemp[iCounter3] = 0;
										}

										for(iCounter3 = 0; iCounter3 < bNewPassphraseTemp.length; iCounter3++)
										{
											bNewPassphraseTemp[iCounter3] = 0;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// The exception reaches main after the finally block has closed the statements and
			// result sets, so main's rollback undoes the rows already written.
			throw e;
		}
		finally
		{
			try
			{
				if(QueryStatement != null)
				{
					QueryStatement.close();
				}
			}
			catch(Exception ee)
			{
				log.debug(ee.getMessage(), ee);
			}
			try
			{
				if(QueryStatement2 != null)
				{
					QueryStatement2.close();
				}
			}
			catch(Exception ee)
			{
				log.debug(ee.getMessage(), ee);
			}
			try
			{
				if(aResultSet != null)
				{
					aResultSet.close();
				}
			}
			catch(Exception ee)
			{
				log.debug(ee.getMessage(), ee);
			}
			try
			{
				if(aResultSet2 != null)
				{
					aResultSet2.close();
				}
			}
			catch(Exception ee)
			{
				log.debug(ee.getMessage(), ee);
			}
		}
		System.out.println("Done updating services");
	}

	/**
	 * Gives one private key two new random 48-character passwords and hands them, with both system
	 * passphrases, to PrivateKeyInfo.updatePasswords. Afterwards it zeroes the byte arrays the
	 * passwords were built from.
	 */
	void updatePrivateKey(
			Connection dbConnection,
			PrivateKeyInfo anInfo,
			byte[] bOldPassphrase,
			byte[] bNewPassphrase)
	throws Exception
	{
		int iCounter = 0;
		String ssStorePass = null;
		String ssKeyPass = null;
		SecureRandom sr = null;
		sr = SCIRandom.getRandom();

		//random store password of 48 printable characters
		byte[] bTemp = new byte[1];
		byte[] bStorePassword = new byte[48];
		for(iCounter = 0 ; iCounter < 48; iCounter++)
		{
			bTemp[0] = 0;
			// Bytes are drawn until one falls in 32..126, the printable ASCII range. Java bytes
			// are signed, so a draw of 0xC1 reads as -63 and is rejected, while 0x41 reads as 65
			// ('A') and is kept. Starting at 0 forces at least one draw.
			while(bTemp[0] < 32 || bTemp[0] > 126)
			{
				sr.nextBytes(bTemp);
			}
			bStorePassword[iCounter] = bTemp[0];
		}

		// Every byte is ASCII, so the String has one character per byte.
		ssStorePass = new String(bStorePassword);

		//random key password of 48 printable characters
		byte[] bKeyPassword = new byte[48];
		for(iCounter = 0 ; iCounter < 48; iCounter++)
		{
			bTemp[0] = 0;
			while(bTemp[0] < 32 || bTemp[0] > 126)
			{
				sr.nextBytes(bTemp);
			}
			bKeyPassword[iCounter] = bTemp[0];
		}
		ssKeyPass = new String(bKeyPassword);
		// The new store and key passwords are generated once per key, so every key gets its own
		// pair.
		anInfo.updatePasswords(null, dbConnection, bOldPassphrase, bNewPassphrase, ssStorePass, ssKeyPass);
		// Clears the byte arrays once updatePasswords has returned.
		for(iCounter = 0; iCounter < 48; iCounter++)
		{
			bStorePassword[iCounter] = 0;
		}
		for(iCounter = 0; iCounter < 48; iCounter++)
		{
			bKeyPassword[iCounter] = 0;
		}
	}

	/*******************************************************************
	*               updatePrivateKeys() Description
	*     This method updates all system private key/keystore
	* passwords in the system with the new system passphrase
	*/
	void updatePrivateKeys(
			Connection dbConnection,
			byte[] bOldPassphrase,
			byte[] bNewPassphrase)
	throws Exception
	{
		PrivateKeyInfo anInfo;
		int iCounter = 0;
		// These start as the caller's arrays. They are replaced only when -p and -i make the user
		// type passphrases for a key.
		byte[] bOldPassphraseTemp = bOldPassphrase;
		byte[] bNewPassphraseTemp = bNewPassphrase;

		System.out.println("Updating system core...");

		// Every PrivateKeyInfo from getInstances(null) is visited. The -k name filter and the Y/N
		// answer decide which ones are changed.
		LinkedList aList = PrivateKeyInfo.getInstances(null);
		Iterator anIterator = aList.iterator();
		while(anIterator.hasNext())
		{
			anInfo = (PrivateKeyInfo)anIterator.next();
			if(m_ssKeyName != null && !m_ssKeyName.equals(anInfo.getName()))
			{
				continue;
			}
			boolean bSkip = false;
			boolean bCleanTemps = false;
			if(m_bInteractive)
			{
				System.out.println("Update System Certificate " + anInfo.getName() + " Y/N?");
				BufferedReader rdr = SecurityUtil.stdin();
				String ssYesNo = rdr.readLine();
				// Anything other than Y or y skips this certificate.
				if(ssYesNo.compareToIgnoreCase("Y") != 0)
				{
					bSkip = true;
				}
				else
				{
					if(this.m_bPrompt)
					{
						boolean bMatch = false;
						bCleanTemps = true;

						// The loop repeats until the two new passphrases match in length and in
						// every byte, just as in updateSIIs.
						while(bMatch == false)
						{
							System.out.print("Enter current system passphrase\n");
							System.out.flush();
							bOldPassphraseTemp = Util.readPassword().getBytes();
							System.out.print("Enter new system passphrase\n");
							System.out.flush();
							bNewPassphraseTemp = Util.readPassword().getBytes();
							System.out.print("Reenter new system passphrase\n");
							System.out.flush();
							byte[] bNewPassphrase2 = Util.readPassword().getBytes();
							if(bNewPassphraseTemp.length == bNewPassphrase2.length)
							{
								bMatch = true;
								for(iCounter = 0; iCounter < bNewPassphraseTemp.length; iCounter++)
								{
									if(bNewPassphraseTemp[iCounter] != bNewPassphrase2[iCounter])
									{
										System.out.println("New passphrases do not match");
										bMatch = false;
										break;
									}
								}
							}
							else
							{
								System.out.println("New passphrases do not match");
							}

						}
					}
				}
			}
			if(!bSkip)
			{
				try {
					// A failure on any key is not skipped as in updateSIIs. It prints a hint about
					// a wrong current passphrase and calls Util.exitForJVMBug(1) before main can
					// reach its commit.
					updatePrivateKey(dbConnection, anInfo, bOldPassphraseTemp, bNewPassphraseTemp);
				} catch(Exception e) {
					System.out.println("\nCannot proceed. This is most likely because an incorrect current passphrase was entered.");
					log.error(e.getMessage(), e);
					Util.exitForJVMBug(1);
				} finally {
					// Each accepted key has its own typed arrays, so they are zeroed after each
					// key. Without -p the caller's arrays are not touched.
					if(bCleanTemps)
					{
						for(iCounter = 0; iCounter < bOldPassphraseTemp.length; iCounter++)
						{
							bOldPassphraseTemp[iCounter] = 0;
						}

						for(iCounter = 0; iCounter < bNewPassphraseTemp.length; iCounter++)
						{
							bNewPassphraseTemp[iCounter] = 0;
						}
					}
				}
			}
		}
		System.out.println("Done updating system core...");
	}

	/**
	 * This method updates trading partner passwords with the new system passphrase.
	 * It currently supports the following trading partner password columns for the following
	 * tables:
	 * 
	 * SCI_TRANSPORT (KEY_CERT_PASSWORD, TRANSP_ACT_PWD)
	 * SCI_DOC_EXCHANGE (SIG_KEY_CERT_PWD)
	 * 
	 * @param dbConnection
	 * @param bOldPassphrase
	 * @param bNewPassphrase
	 * @throws Exception
	 */
	void updateTradingPartners(Connection dbConnection,
							   byte[] bOldPassphrase,
							   byte[] bNewPassphrase) throws Exception
	{
		String sql = null;
		// either table may be missing, so each one is probed first
		// and skipped if the query fails
		System.out.println("Updating trading partner passwords...");

		// The arrays are null only when main ran with both -p and -i, so the passphrases are asked
		// for here instead. A mismatch throws, and main then rolls back everything done so far.
		if(bOldPassphrase == null || bNewPassphrase == null)
		{
			bOldPassphrase = Util.readPassword("Enter current system passphrase:").getBytes();
			bNewPassphrase = Util.readPassword("Enter new system passphrase:").getBytes();
			if(!new String(bNewPassphrase).equals(Util.readPassword("Reenter new system passphrase:")))
			{
				throw new Exception("New passphrases do not match");
			}
		}
		// DBPasswords.decrypt and encrypt take Strings, so both passphrases are turned into
		// Strings with the platform default charset.
		String oldPassphrase = new String(bOldPassphrase);
		String newPassphrase = new String(bNewPassphrase);

		PreparedStatement stmt = null;
		ResultSet rs = null;

		boolean bFoundTransport = false;
		boolean bFoundDocExchange = false;

		PreparedStatement temp_stmt = null;
		ResultSet temp_rs = null;
		try {
			System.out.println("Checking for SCI_TRANSPORT table...");
			String temp_sql = "SELECT OBJECT_ID, KEY_CERT_PASSWORD, TRANSP_ACT_PWD FROM SCI_TRANSPORT";
			temp_stmt = dbConnection.prepareStatement(temp_sql);
			temp_rs = temp_stmt.executeQuery();
			// A query that runs without SQLException counts as proof that the table exists. The
			// probe result set is closed at once, and the rows are read by a second query below.
			if (temp_rs != null) {
			bFoundTransport = true;
			System.out.println("Found SCI_TRANSPORT table.  Updating...");
			}
			if (temp_rs != null) {
				temp_rs.close();
				temp_rs = null;
			}
			if (temp_stmt != null) {
				temp_stmt.close();
				temp_stmt = null;
			}
		} catch (SQLException e) {
			System.out.println("SCI_TRANSPORT table does not exist, skipping...");
			try {
				if (temp_rs != null) {
					temp_rs.close();
					temp_rs = null;
				}
				if (temp_stmt != null) {
					temp_stmt.close();
					temp_stmt = null;
				}
			} catch (Exception ex) {
				// if we have other troubles, just move on
				System.out.println("Nonfatal exception closing PreparedStatement or ResultSet " + ex.getMessage());
				ex.printStackTrace();
			}
			
		}
		
		if (bFoundTransport) {
			// cover all SCI_TRANSPORT password columns
			sql = "SELECT OBJECT_ID, KEY_CERT_PASSWORD, TRANSP_ACT_PWD FROM SCI_TRANSPORT";
			stmt = dbConnection.prepareStatement(sql);
			try {
			rs = stmt.executeQuery();

			if(rs != null)
			{
				while(rs.next()) {
					String objectID = rs.getString("OBJECT_ID");

					// first handle the key cert password
					String keyCertPassword = rs.getString("KEY_CERT_PASSWORD");
					// Null or empty values are written back unchanged.
					if(keyCertPassword != null && keyCertPassword.length() > 0) {
						keyCertPassword = DBPasswords.decrypt(keyCertPassword, oldPassphrase);
						keyCertPassword = DBPasswords.encrypt(keyCertPassword, newPassphrase);
					}
					// then the transport account password
					String transportAccountPassword = rs.getString("TRANSP_ACT_PWD");
					if(transportAccountPassword != null && transportAccountPassword.length() > 0) {
						transportAccountPassword = DBPasswords.decrypt(transportAccountPassword, oldPassphrase);
						transportAccountPassword = DBPasswords.encrypt(transportAccountPassword, newPassphrase);
					}
					// A statement is prepared and closed for each row, and both columns are always
					// written back. A column that was null or empty keeps its old value.
					sql = "UPDATE SCI_TRANSPORT SET KEY_CERT_PASSWORD=?, TRANSP_ACT_PWD=? WHERE OBJECT_ID=?";
					PreparedStatement updStmt = dbConnection.prepareStatement(sql);
					try {
						updStmt.clearParameters();
						updStmt.setString(1, keyCertPassword);
						updStmt.setString(2, transportAccountPassword);
						updStmt.setString(3, objectID);
						updStmt.executeUpdate();
					} finally {
						updStmt.close();
					}
				}
				rs.close();

			}
			} finally {
				if (rs != null) {
					rs.close();
				}
				// Any decrypt or update exception passes through this finally to main, where it is
				// rolled back.
				stmt.close();
			}
		}

		// The same probe-then-update sequence is repeated for SCI_DOC_EXCHANGE, whatever the
		// SCI_TRANSPORT probe found.
		try {
			System.out.println("Checking for SCI_DOC_EXCHANGE table...");
			String temp_sql = "SELECT OBJECT_ID, SIG_KEY_CERT_PWD FROM SCI_DOC_EXCHANGE";
			temp_stmt = dbConnection.prepareStatement(temp_sql);
			temp_rs = temp_stmt.executeQuery();
			if (temp_rs != null) {
			bFoundDocExchange = true;
			System.out.println("Found SCI_DOC_EXCHANGE table. Updating...");
			}
			if (temp_rs != null) {
				temp_rs.close();
				temp_rs = null;
			}
			if (temp_stmt != null) {
				temp_stmt.close();
				temp_stmt = null;
			}
		} catch (SQLException e) {
			System.out.println("SCI_DOC_EXCHANGE table does not exist, skipping...");
			try {
				if (temp_rs != null) {
					temp_rs.close();
					temp_rs = null;
				}
				if (temp_stmt != null) {
					temp_stmt.close();
					temp_stmt = null;
				}
			} catch (Exception ex) {
				// if we have other troubles, just move on
				System.out.println("Nonfatal exception closing PreparedStatement or ResultSet " + ex.getMessage());
				ex.printStackTrace();
			}
			
		}
		
		if (bFoundDocExchange) {
			sql = "SELECT OBJECT_ID, SIG_KEY_CERT_PWD FROM SCI_DOC_EXCHANGE";
			stmt = dbConnection.prepareStatement(sql);
			try {
			rs = stmt.executeQuery();

			if(rs != null)
			{
				while(rs.next()) {
					String objectID = rs.getString("OBJECT_ID");

					// everything is in the signature key cert password
					String keyCertPassword = rs.getString("SIG_KEY_CERT_PWD");
					// Null or empty signature passwords are written back unchanged.
					if(keyCertPassword != null && keyCertPassword.length() > 0) {
						keyCertPassword = DBPasswords.decrypt(keyCertPassword, oldPassphrase);
						keyCertPassword = DBPasswords.encrypt(keyCertPassword, newPassphrase);
					}
					sql = "UPDATE SCI_DOC_EXCHANGE SET SIG_KEY_CERT_PWD=? WHERE OBJECT_ID=?";
					PreparedStatement updStmt = dbConnection.prepareStatement(sql);
					try {
						updStmt.clearParameters();
						updStmt.setString(1, keyCertPassword);
						updStmt.setString(2, objectID);
						updStmt.executeUpdate();
					} finally {
						updStmt.close();
					}
				}
				rs.close();

			}
			} finally {
				if (rs != null) {
					rs.close();
				}
				stmt.close();
			}
		}
		
		System.out.println("Done updating trading partner passwords.");
	}

	
	/**
	 * This Method updates SSH profiles with the new System Passphrase. The current
	 * system passphrase is required to do so.
	 * @param dbConnection
	 * @param bCurrentPassphrase
	 * @param bNewPassphrase1
	 * @throws Exception
	 */
	private static void updateSSHProfiles(Connection dbConnection, byte[] bCurrentPassphrase, byte[] bNewPassphrase1) throws Exception{
		log.debug("updateSSHProfiles -->");
		// The old passphrase becomes a String for DBPasswords.decrypt. The new one stays as bytes
		// because SCIPBEWrapper.encrypt takes bytes.
		String oldPassphrase = new String(bCurrentPassphrase);

		try {
			// Profiles with a null REMOTE_PASSWORD are not read at all.
			PreparedStatement ps = dbConnection.prepareStatement("select PROFILE_ID, REMOTE_PASSWORD, NAME from SFTP_PROF where REMOTE_PASSWORD is not null");
			ResultSet rs = null;
			try {
			rs = ps.executeQuery();
			String oldSSHPassword = null;
			String profileID = null;
			byte[] encrypted = null;
			String SSHProfName = null;

			while(rs.next()){
				// The value is reset for each row, so a failed row cannot reuse the previous row's
				// ciphertext.
				encrypted = null;
				try{
					profileID = rs.getString(1);
					SSHProfName = rs.getString(3);
					oldSSHPassword = DBPasswords.decrypt(rs.getString(2), oldPassphrase);
					log.debug("updating " + SSHProfName + " with the new root password");
					SCIPBEWrapper wrapper = new SCIPBEWrapper();
					SecureRandom random = SCIRandom.getRandomWithoutSeed();
					// If SCIRandom returns no generator, a default SecureRandom supplies the
					// 8-byte salt.
					if(random == null){
						random = new SecureRandom();
					}
					byte[] bSalt = new byte[8];

					random.nextBytes(bSalt);
					// The value is re-encrypted with the wrapper rather than DBPasswords.encrypt.
					// It is then stored with DBPasswords.encodeToString, the same format
					// updateSIIParm writes.
					encrypted = wrapper.encrypt(SCIPBEWrapper.PBE_AES256_SHA256,bNewPassphrase1,bSalt,oldSSHPassword.getBytes());
				} catch (NullPointerException e){
					log.debug("This exception can be ignored in case BadPaddingException exception occured above. The profile " +  SSHProfName + " is encrypted with different password.");
				} catch (BadPaddingException e){
					log.debug("This exception can be ignored. The profile " +  SSHProfName + " is encrypted with different password.\n " + e);
				} catch (Exception e){
					log.error("error while encrypting " + e);
				}

				// profiles that could not be re-encrypted are left unchanged
				if(encrypted != null){
					// Each successful profile gets its own update statement, keyed by PROFILE_ID
					// and closed right after.
					PreparedStatement ups = dbConnection.prepareStatement("update SFTP_PROF set REMOTE_PASSWORD = ? where PROFILE_ID = ?");
					try {
						ups.setString(1, DBPasswords.encodeToString(encrypted));
						ups.setString(2, profileID);
						ups.executeUpdate();
					} finally {
						ups.close();
					}
				}
			}
			} finally {
				if(rs != null)
					rs.close();
				ps.close();
			}

		} catch(Exception e){
			log.error("some error occured " + e);
			throw e;
		}
		log.debug("updateSSHProfiles <--");
	}

	/**
	 * This Method updates SSH Key pair with the new System Passphrase. The current
	 * system passphrase is required to do so.
	 * @param dbConnection
	 * @param bCurrentPassphrase
	 * @param bNewPassphrase1
	 * @throws Throwable 
	 */
	private static void updateSSH_KEY_PAIR(Connection dbConnection, byte[] bCurrentPassphrase, byte[] bNewPassphrase1) throws Throwable{
		log.debug("updateSSH_KEY_PAIR -->");
		// The old passphrase becomes a String for DBPasswords.decrypt, while the new one is passed
		// to the wrapper as bytes.
		String oldPassphrase = new String(bCurrentPassphrase);
		PreparedStatement ps1 = null;
		ResultSet rs1 =  null;
		PreparedStatement ps2 = null;
		ResultSet rs2 = null;

		try {
			ps1 = dbConnection.prepareStatement("select OBJECT_ID, KEY_PASSPHRASE, NAME from SSH_KEY_PAIR where KEY_PASSPHRASE is not null");
			rs1 = ps1.executeQuery();
			String oldSSHPassword = null;
			String objectID = null;
			byte[] encrypted = null;
			String SSHKeyName = null;

			while(rs1.next()){
				// The value is reset for each key pair, so a failed row is never written with the
				// previous row's ciphertext.
				encrypted = null;
				try{
					objectID = rs1.getString(1);
					SSHKeyName = rs1.getString(3);
					// Only rows with a non-null KEY_PASSPHRASE are selected. Each one is decrypted
					// with the old passphrase and encrypted again with a fresh 8-byte salt, as in
					// updateSSHProfiles.
					oldSSHPassword = DBPasswords.decrypt(rs1.getString(2), oldPassphrase);
					log.debug("updating " + SSHKeyName + " with the new root password");
					SCIPBEWrapper wrapper = new SCIPBEWrapper();
					SecureRandom random = SCIRandom.getRandomWithoutSeed();
					if(random == null){
						random = new SecureRandom();
					}
					byte[] bSalt = new byte[8];

					random.nextBytes(bSalt);
					encrypted = wrapper.encrypt(SCIPBEWrapper.PBE_AES256_SHA256,bNewPassphrase1,bSalt,oldSSHPassword.getBytes());
				} catch (NullPointerException e){
					log.debug("This exception can be ignored in case BadPaddingException exception occured above. The profile " +  SSHKeyName + " is encrypted with different password.");
				} catch (BadPaddingException e){
					log.debug("This exception can be ignored. The profile " +  SSHKeyName + " is encrypted with different password.\n " + e);
				} catch (Exception e){
					log.error("error while encrypting ", e);
				}

				// key pairs that could not be re-encrypted are left unchanged
				if(encrypted != null){
					// A statement is prepared for each updated row, keyed by OBJECT_ID. The last
					// one prepared is closed again in the finally block.
					ps2 = dbConnection.prepareStatement("update SSH_KEY_PAIR set KEY_PASSPHRASE = ? where OBJECT_ID = ?");
					ps2.setString(1, DBPasswords.encodeToString(encrypted));
					ps2.setString(2, objectID);
					ps2.executeUpdate();
					ps2.close();
				}
			}
		} catch(Throwable e){
			log.error("some error occured ", e);
			throw e;
		} finally{
			if(ps1 != null)
				ps1.close();

			if(rs1 != null)
				rs1.close();

			if(ps2 != null)
				ps2.close();

			if(rs2 != null)
				rs2.close();
		}
		log.debug("updateSSH_KEY_PAIR <--");
	}

	/**
	 * Runs the whole change: parse flags, read passphrases, ask about SSH, run the chosen updates
	 * in one transaction, commit, then rewrite the properties files. Passphrases are zeroed and
	 * the connection is returned in the finally block.
	 */
	public static void main(String[] args)
	{
		ChangeSystemPassphrase cp = null;
		int iCounter = 0;
		Connection dbConnection = null;
		byte[] bCurrentPassphrase = null;
		byte[] bNewPassphrase1 = null;
		byte[] bNewPassphrase2 = null;
		String updateSSHProfiles = null;
		
		try
		{
			cp = new ChangeSystemPassphrase();
			// Flags may come in any order and may repeat. Arguments that match no flag are
			// ignored.
			for(iCounter = 0; iCounter < args.length; iCounter++)
			{
				if(args[iCounter].compareTo("-k") == 0)
				{
					cp.m_bUpdateKeys = true;
					// The argument after -k is taken as the key name unless it is -p, -i, -k or
					// -s. For example, "-k signer -s" restricts the update to the key named
					// signer, while "-k -s" updates all keys.
					if(args.length>iCounter+1)
					{
						if(!(args[iCounter+1].compareTo("-p") == 0 || args[iCounter+1].compareTo("-i") == 0 || args[iCounter+1].compareTo("-k") == 0 || args[iCounter+1].compareTo("-s") == 0))
						{
							cp.m_ssKeyName = args[iCounter+1];
							iCounter++;
						}
					}
				}
				if(args[iCounter].compareTo("-s") == 0)
				{
					cp.m_bUpdateParms = true;
				}
				if(args[iCounter].compareTo("-p") == 0)
				{
					cp.m_bPrompt = true;
				}
				if(args[iCounter].compareTo("-i") == 0)
				{
					cp.m_bInteractive = true;
				}
				if(args[iCounter].compareTo("-tp") == 0)
				{
					cp.m_bUpdateTradingPartners = true;
				}
				
			}
			// Without -p, the passphrases are read once here, and the two new entries must match
			// in length and in every byte or the process exits. With -p and -i these arrays stay
			// null, and passphrases come only from the per-item prompts; -p alone has no per-item
			// prompt, so they are read here too.
			if(cp.m_bPrompt == false || cp.m_bInteractive == false)
			{
				bCurrentPassphrase = Util.readPassword("Enter current system passphrase:").getBytes();
				bNewPassphrase1 = Util.readPassword("Enter new system passphrase:").getBytes();
				bNewPassphrase2 = Util.readPassword("Reenter new system passphrase:").getBytes();

				// Length is checked first, so the byte loop below never indexes past the end of
				// the second array.
				if(bNewPassphrase1.length != bNewPassphrase2.length)
				{
					System.out.println("New passphrases do not match");
					System.out.flush();
					Util.exitForJVMBug();
				}
				for(iCounter = 0; iCounter < bNewPassphrase1.length; iCounter++)
				{
					if(bNewPassphrase1[iCounter] != bNewPassphrase2[iCounter])
					{
						System.out.println("New passphrases do not match");
						System.out.flush();
						Util.exitForJVMBug();
					}
				}
			}

			// The root passphrase is set before any update runs. With -p and -i it is null here.
			PrivateKeyInfo.setRootPassphrase(bCurrentPassphrase);
			
			System.out.println("SSH profiles/keys needs to be updated/recreated. You can update it now or manually updated/recreated later.");
			System.out.println("Do you want to update SSH Profiles/keys now (y/n)");
	
			// The SSH answer is read before the connection is opened. Only "y" or "n", in any
			// case, has an effect below.
			BufferedReader br = SecurityUtil.stdin();
			updateSSHProfiles = br.readLine();

			dbConnection = getDBConnection();
			// Autocommit is turned off so that every update below joins one transaction, committed
			// at the end or rolled back in the catch block.
			dbConnection.setAutoCommit(false);
			// The fixed order is keys, then service parameters, then trading partners. A thrown
			// failure in an earlier step stops the later ones.
			if (cp.m_bUpdateKeys) {
				cp.updatePrivateKeys(dbConnection, bCurrentPassphrase, bNewPassphrase1);
			}
			if (cp.m_bUpdateParms) {
				cp.updateSIIs(dbConnection, bCurrentPassphrase, bNewPassphrase1);
			}
			if(cp.m_bUpdateTradingPartners) {
				cp.updateTradingPartners(dbConnection, bCurrentPassphrase, bNewPassphrase1);
			}	

			try{
				// Profiles are updated before key pairs. An exception in updateSSHProfiles means
				// updateSSH_KEY_PAIR does not run.
				if("y".equalsIgnoreCase(updateSSHProfiles)){
					System.out.println("updating SSH Profiles/keys....");
					updateSSHProfiles(dbConnection, bCurrentPassphrase, bNewPassphrase1);
					updateSSH_KEY_PAIR(dbConnection, bCurrentPassphrase, bNewPassphrase1);
					System.out.println("Done SSH Profiles/keys.");
					System.out.println("Plese make sure you restart SI after updating the password");
				}
				if("n".equalsIgnoreCase(updateSSHProfiles)){
					System.out.println("Please recreate ssh keys and update ssh profile");
				}
			}catch(Throwable e){
					System.out.println("An error occured while updating SSH profiles. Please update all the SSH profiles manually or contact System Administrator.");
					log.error(e.getMessage(), e);
				}
			// This commit runs even when the SSH step failed, because that step's errors are
			// caught above. The properties files are rewritten only after this commit succeeds, so
			// a database failure leaves them holding the old passphrase. With -p and -i there is no
			// single passphrase to write, so they are left as they are.
			dbConnection.commit();
			//updating security properties files.
			if(bCurrentPassphrase != null)
			{
				// Two files are handled: security.properties with key "enc_pass" and
				// system_overrides.properties with key "security.enc_pass".
				updateSecurityProperties("security", "enc_pass", bCurrentPassphrase, bNewPassphrase1);
				updateSecurityProperties("system_overrides", "security.enc_pass", bCurrentPassphrase, bNewPassphrase1);
			}
		}
		catch(Exception e)
		{
			try
			{
				log.error(e.getMessage(), e);
				e.printStackTrace();
				System.out.println("VNGI: exception caught ... " + e.getMessage());
				if(dbConnection != null)
				{
					dbConnection.rollback();
				}
			}
			catch(Exception ex)
			{
				System.out.println(" Exception caught while rollback");
			}
		}
		finally
		{
			try
			{
				// The passphrase arrays are zeroed on every path, after success or failure.
				if(bCurrentPassphrase != null)
				{
					for(iCounter = 0; iCounter < bCurrentPassphrase.length; iCounter++)
					{
						bCurrentPassphrase[iCounter] = 0;
					}
				}
				if(bNewPassphrase1 != null)
				{
					for(iCounter = 0; iCounter < bNewPassphrase1.length; iCounter++)
					{
						bNewPassphrase1[iCounter] = 0;
					}
				}
				if(bNewPassphrase2 != null)
				{
					for(iCounter = 0; iCounter < bNewPassphrase1.length; iCounter++)
					{
						bNewPassphrase2[iCounter] = 0;
					}
				}
				if(dbConnection != null)
				{
					// Autocommit is restored before the connection goes back to the pool.
					dbConnection.setAutoCommit(true);
					freeDBConnection(dbConnection);
				}
			}
			catch(Exception e)
			{
				System.out.println("Exception caught on cleanup of db resources");
			}
		}
		Util.exitForJVMBug();
	}

	/**
	 * This method performs following tasks:
	 * 1) Gets propertyName attribute from propertiesName specified, checks if it matches
	 *    bCurrentPassphrase with and replaces encrypted value of bCurrentPassphrase with
	 *    the encrypted bNewPassphrase1.
	 * 2) It assumes that the propertiesName points to a non-null file and bCurrentPassphrase is not null.
	 * @param propertiesName
	 * @param propertyName
	 * @param bCurrentPassphrase
	 * @param bNewPassphrase1
	 * @throws UnsupportedEncodingException
	 */
	private static void updateSecurityProperties( String propertiesName, String propertyName, byte[] bCurrentPassphrase, byte[] bNewPassphrase1 ) throws UnsupportedEncodingException
	{
		// Rewrites the passphrase in one properties file next to the file named by the vendorFile
		// system property, but only when the stored value decrypts to exactly the current
		// passphrase. The checks are: the file exists, the property exists, WPasswords.decrypt
		// gives a non-null value, and that value matches byte for byte. Errors are logged and
		// printed rather than thrown, because main has already committed.
		Properties sProperties = System.getProperties();

		String vendorFile_string = sProperties.getProperty("vendorFile");
		String fileSeparator = sProperties.getProperty("file.separator");

		File f = new File(vendorFile_string);
		// The properties files are looked up in the directory that holds vendorFile.
		String vendorFileAbsolutePath = f.getParentFile().getAbsolutePath();
		String propFilesPath = vendorFileAbsolutePath + fileSeparator + propertiesName + ".properties";
		Properties p = null;
		// A missing properties file leaves p null, so the method does nothing.
		if(new File(propFilesPath).exists()){
			p = CommonUtils.LoadPropertiesFile(vendorFileAbsolutePath + fileSeparator+ propertiesName + ".properties");
		}

		if( p != null)
		{
			boolean bMatch = true;
			String enc_passPhrase = (String)p.get(propertyName);
			// A file without this property is left unchanged.
			if(enc_passPhrase != null)
			{
				String ssRecoveredPassphrase = WPasswords.decrypt(enc_passPhrase);
				byte[] bRecoveredPassphrase = null;
				// A value WPasswords cannot decrypt counts as a mismatch, so the file is left as
				// it is.
				if(ssRecoveredPassphrase == null)
				{
					bMatch = false;
				}
				else
				{
					try
					{
						bRecoveredPassphrase = ssRecoveredPassphrase.getBytes("US-ASCII");
					}
					catch(UnsupportedEncodingException e1)
					{
						log.error(" Exception caught - UnsupportedEncodingException.",e1);
						System.out.println(" Exception caught - UnsupportedEncodingException.");
						bRecoveredPassphrase = null;
						bMatch = false;
					}

					//checks if the bCurrentPassphrase supplied by user matches
					//with the decrypted value of security.enc_pass
					if(bMatch && bRecoveredPassphrase != null)
					{
						// The passphrase is compared byte by byte after a length check. For
						// example, a stored "abc" against an entered "abcd" fails on length (3
						// against 4) before any byte is read.
						if(bCurrentPassphrase.length == bRecoveredPassphrase.length)
						{
							for(int iCounter = 0; iCounter < bCurrentPassphrase.length; iCounter++)
							{
								if(bCurrentPassphrase[iCounter] != bRecoveredPassphrase[iCounter])
								{
									bMatch = false;
									break;
								}
							}
						}
						else
						{
							bMatch = false;
						}
						try
						{
							// The recovered passphrase is zeroed as soon as the comparison is
							// done.
							for(int iCounter = 0; iCounter < bRecoveredPassphrase.length; iCounter++)
							{
								bRecoveredPassphrase[iCounter] = 0;
							}
						}
						catch (Exception e)
						{
							log.error(e.getMessage(), e);
						}
					}
				}

				// if the passphrase supplied by user matches with security.enc_pass value
				if(bMatch)
				{
					// Both the .properties.in file and the .properties file are rewritten, each
					// only if it exists.
					String update_file1 = vendorFileAbsolutePath + fileSeparator + propertiesName + ".properties.in";
					String update_file2 = vendorFileAbsolutePath + fileSeparator + propertiesName + ".properties";

					String sNewPassphrase = null;
					try
					{
						// A decoding failure leaves sNewPassphrase null and is only reported.
						sNewPassphrase = new String(bNewPassphrase1,"US-ASCII");
					}
					catch(UnsupportedEncodingException e1)
					{
						log.error(e1.getMessage(), e1);
						System.out.println(" Exception caught - UnsupportedEncodingException.");
					}
					try
					{
						//updating security.enc_pass property
						if( new File(update_file1).exists() )
						{
							PassphraseEncrypter.encryptPassphraseForWindows(update_file1, propertyName, sNewPassphrase);
						}

						if( new File(update_file2).exists() )
						{
							PassphraseEncrypter.encryptPassphraseForWindows(update_file2, propertyName, sNewPassphrase);
						}
					}
					catch (FileNotFoundException e2)
					{
						log.error(e2.getMessage(), e2);
						System.out.println(" Exception caught - FileNotFoundException while attempting to update property files with the new encrypted passphrase.");
					}
					catch (IOException e3)
					{
						log.error(e3.getMessage(), e3);
						System.out.println(" Exception caught - IOException while attempting to update property files with the new encrypted passphrase.");
					}
				}
			}
		}
	}


}
