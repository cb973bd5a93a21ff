/*
 * Tests ChangeSystemPassphrase against the database that JDBCService connects to. Each test stores
 * secrets encrypted under the old passphrase, runs the change either through its methods directly
 * or through main with answers piped into System.in, then checks that the secrets decrypt under
 * the new passphrase. Tests that call main install a SecurityManager whose checkExit throws, so a
 * System.exit inside main ends only that call. They restore System.in, System.out, the manager and
 * the vendorFile property in finally blocks. The last test also checks that PassphraseEncrypter
 * rewrites enc_pass in a properties file and keeps the file's other lines.
 */
package com.obbenor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TestKeys;
import com.obbenor.security.opsutilities.DBPasswords;
import com.obbenor.security.opsutilities.WPasswords;
import com.obbenor.woodstock.install.utils.PassphraseEncrypter;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Permission;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
 * ChangeSystemPassphrase moves the system keys and the stored secrets from the current
 * system passphrase to the new one, and the security properties file to the new passphrase.
 */
public class ChangeSystemPassphraseTest {

	/**
	 * OLD and NEW hold the same text as the "old-pass" and "new-pass" strings used elsewhere, so
	 * byte-based and string-based calls agree.
	 */
	private static final byte[] OLD = "old-pass".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] NEW = "new-pass".getBytes(StandardCharsets.US_ASCII);

	@Test
	public void aSystemKeyOpensUnderTheNewPassphraseOnly() throws Exception {
		// The nanoTime suffix gives each run its own key name, since getInstanceByName finds the
		// key by this name.
		String name = "chgkey-" + System.nanoTime();
		KeyPair kp = TestKeys.rsa();
		X509Certificate cert = TestKeys.selfSigned(name, kp);
		// The root passphrase must be OLD before add, so the key is first stored under the old
		// passphrase.
		PrivateKeyInfo.setRootPassphrase(OLD);
		String oid = PrivateKeyInfo.add(null, name, "System Administrator", cert, kp.getPrivate(), "storepass", "keypass");
		Connection conn = JDBCService.getConnection();
		try {
			// updatePrivateKey is called while the root passphrase is still OLD, which is what
			// lets it load the key.
			new ChangeSystemPassphrase().updatePrivateKey(conn, PrivateKeyInfo.getInstanceByName(null, name), OLD, NEW);
			PrivateKeyInfo.setRootPassphrase(NEW);
			PrivateKeyInfo moved = PrivateKeyInfo.getInstanceByName(null, name);
			assertNotNull(moved);
			assertEquals(kp.getPrivate(), moved.getPrivateKey());
			// Switching back to OLD and getting null shows the old passphrase no longer opens the
			// moved key.
			PrivateKeyInfo.setRootPassphrase(OLD);
			assertNull(PrivateKeyInfo.getInstanceByName(null, name));
		} finally {
			JDBCService.freeConnection(conn);
			// The key is deleted in finally, by the oid that add returned, so it is removed even
			// when an assertion fails.
			PrivateKeyInfo.delete(null, oid);
		}
	}

	/** Passphrases and the SSH answer piped in, as a script runs it: the SSH secrets follow. */
	@Test
	public void pipedAnswersReachTheSshStep() throws Exception {
		String id = "ssh-" + System.nanoTime();
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO SSH_KEY_PAIR (OBJECT_ID, NAME, KEY_PASSPHRASE) VALUES (?, ?, ?)");
			ps.setString(1, id);
			ps.setString(2, id);
			ps.setString(3, DBPasswords.encrypt("sshpw", "old-pass"));
			ps.executeUpdate();
			ps.close();
			InputStream was = System.in;
			// The answers are read in order: current passphrase, new passphrase, its confirmation,
			// then "y" for the SSH step.
			System.setIn(new ByteArrayInputStream("old-pass\nnew-pass\nnew-pass\ny\n".getBytes(StandardCharsets.US_ASCII)));
			// All permissions are allowed, but System.exit becomes a SecurityException, which the
			// catch below swallows.
			System.setSecurityManager(new SecurityManager() {
				public void checkPermission(Permission p) {
				}

				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			try {
				ChangeSystemPassphrase.main(new String[0]);
			} catch (SecurityException exited) {
			} finally {
				// The manager is cleared here because a leftover one would turn later exits into
				// exceptions.
				System.setSecurityManager(null);
				System.setIn(was);
			}
			ps = conn.prepareStatement("SELECT KEY_PASSPHRASE FROM SSH_KEY_PAIR WHERE OBJECT_ID = ?");
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			// Decrypting under "new-pass" proves that main got as far as re-encrypting the SSH key
			// passphrase.
			assertEquals("sshpw", DBPasswords.decrypt(rs.getString(1), "new-pass"));
			ps.close();
		} finally {
			conn.createStatement().executeUpdate("DELETE FROM SSH_KEY_PAIR WHERE OBJECT_ID = '" + id + "'");
			JDBCService.freeConnection(conn);
		}
	}

	/** With -p and -i the passphrases come per item, and the run ends without an error. */
	@Test
	public void perItemPassphrasesEndWithoutAnError() throws Exception {
		// The temporary folder holds a security.properties whose enc_pass is "old-pass" encrypted
		// with WPasswords.
		File dir = Files.createTempDirectory("vendor").toFile();
		File props = new File(dir, "security.properties");
		Files.write(props.toPath(), ("enc_pass=" + WPasswords.encrypt("old-pass") + "\n").getBytes(StandardCharsets.ISO_8859_1));
		// The previous vendorFile value is saved so the finally block can restore it, or clear it
		// when it was unset.
		String vendorFile = System.getProperty("vendorFile");
		System.setProperty("vendorFile", new File(dir, "vendor.properties").getPath());
		InputStream was = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Only "n" is piped in, and System.out is captured so the run's output can be searched.
		System.setIn(new ByteArrayInputStream("n\n".getBytes(StandardCharsets.US_ASCII)));
		System.setOut(new PrintStream(printed, true));
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ChangeSystemPassphrase.main(new String[] { "-p", "-i" });
		} catch (SecurityException exited) {
		} finally {
			System.setSecurityManager(null);
			System.setOut(out);
			System.setIn(was);
			if (vendorFile == null)
				System.clearProperty("vendorFile");
			else
				System.setProperty("vendorFile", vendorFile);
			props.delete();
			dir.delete();
		}
		// The captured output is passed as the assertion message, so a failure shows what main
		// printed.
		assertFalse(printed.toString(), printed.toString().contains("exception caught"));
	}

	/** What DBPasswords stored, ChangeSystemPassphrase reads back and stores again. */
	@Test
	public void storedSecretsAreReencryptedAndThePropertiesFileFollows() throws Exception {
		// The id is 700000 plus the last five digits of nanoTime; a time ending in 12345 gives
		// 712345.
		int serviceId = 700000 + (int) (System.nanoTime() % 100000);
		String tp = "chgtp-" + System.nanoTime();
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO SERVICE_INST_PARMS (SERVICE_ID, NAME, PARM_VERSION, VALUE) VALUES (?, ?, ?, ?)");
			// Two versions of the same parameter are stored, to check that every PARM_VERSION row
			// is re-encrypted.
			for (int v = 1; v <= 2; v++) {
				ps.setInt(1, serviceId);
				ps.setString(2, "password");
				ps.setInt(3, v);
				ps.setString(4, DBPasswords.encrypt("secret" + v, new String(OLD, StandardCharsets.US_ASCII)));
				ps.executeUpdate();
			}
			ps.close();
			// TRANSP_ACT_PWD stays NULL, and the check below confirms the change leaves a null
			// secret null.
			ps = conn.prepareStatement("INSERT INTO SCI_TRANSPORT (OBJECT_ID, KEY_CERT_PASSWORD, TRANSP_ACT_PWD) VALUES (?, ?, NULL)");
			ps.setString(1, tp);
			ps.setString(2, DBPasswords.encrypt("certpw", new String(OLD, StandardCharsets.US_ASCII)));
			ps.executeUpdate();
			ps.close();

			ChangeSystemPassphrase cp = new ChangeSystemPassphrase();
			cp.updateSIIParm(conn, "SERVICE_INST_PARMS", "SERVICE_ID", serviceId, "password", OLD, NEW);
			cp.updateTradingPartners(conn, OLD, NEW);

			String newPass = new String(NEW, StandardCharsets.US_ASCII);
			Statement st = conn.createStatement();
			// Ordering by PARM_VERSION lines the rows up with v, so row v must decrypt to "secret"
			// + v.
			ResultSet rs = st.executeQuery("SELECT PARM_VERSION, VALUE FROM SERVICE_INST_PARMS WHERE SERVICE_ID = " + serviceId + " ORDER BY PARM_VERSION");
			for (int v = 1; v <= 2; v++) {
				assertTrue(rs.next());
				assertEquals("secret" + v, DBPasswords.decrypt(rs.getString(2), newPass));
			}
			rs.close();
			rs = st.executeQuery("SELECT KEY_CERT_PASSWORD, TRANSP_ACT_PWD FROM SCI_TRANSPORT WHERE OBJECT_ID = '" + tp + "'");
			assertTrue(rs.next());
			assertEquals("certpw", DBPasswords.decrypt(rs.getString(1), newPass));
			assertNull(rs.getString(2));
			rs.close();
			st.executeUpdate("DELETE FROM SERVICE_INST_PARMS WHERE SERVICE_ID = " + serviceId);
			st.executeUpdate("DELETE FROM SCI_TRANSPORT WHERE OBJECT_ID = '" + tp + "'");
			st.close();
		} finally {
			JDBCService.freeConnection(conn);
		}

		File f = File.createTempFile("security", ".properties");
		try {
			Files.write(f.toPath(), ("# the system passphrase\nenc_pass=" + WPasswords.encrypt("old-pass") + "\nother=1\n").getBytes(StandardCharsets.ISO_8859_1));
			// The asserts check three things: the comment line still comes first, enc_pass
			// decrypts to "new-pass", and other=1 is unchanged.
			PassphraseEncrypter.encryptPassphraseForWindows(f.getPath(), "enc_pass", "new-pass");
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
			assertTrue(text, text.startsWith("# the system passphrase"));
			Properties p = new Properties();
			p.load(new java.io.StringReader(text));
			assertEquals("new-pass", WPasswords.decrypt(p.getProperty("enc_pass")));
			assertEquals("1", p.getProperty("other"));
		} finally {
			f.delete();
		}
	}
}
