package com.obbenor.security.util;

import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.nist.InvalidAlgorithmException;
import com.obbenor.woodstock.util.PasswordUtil;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Base64;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * The system passphrase (held by PrivateKeyInfo as its root passphrase, which opens the system
 * keys), signatures made with the system keys, and salted password hashes.
 */
public class SecurityUtil {

	/**
	 * The key that signs ops commands; the ops server checks their signatures with the same key.
	 */
	private static final String DEFAULT_KEY = "OpsKey";
	/**
	 * The system key that the passphrase must open to be taken as right.
	 */
	private static final String TEST_KEY = "OpsDrv";
	private static final String PROMPT = "Enter passphrase: ";
	private static final int SALT_LENGTH = 16;

	private static final SecureRandom random = new SecureRandom();
	private static boolean forceUI = false;
	private static BufferedReader stdin = null;

	/**
	 * Sets the system passphrase.
	 */
	public static void setPassphrase(byte[] passphrase) {
		PrivateKeyInfo.setRootPassphrase(passphrase);
	}

	/**
	 * Forgets the system passphrase, so that it is asked for again when next needed.
	 */
	public static void unsetPassphrase() {
		PrivateKeyInfo.setRootPassphrase(null);
	}

	/**
	 * Asks for the system passphrase on the console when it is not set.
	 */
	public static void ensurePassphraseSet() {
		ensurePassphraseSet(false, false);
	}

	/**
	 * Asks for the system passphrase when it is not set: in a dialog when gui is true or the
	 * dialog is forced (and a display is there), else on the console without echo.
	 *
	 * @param notJNI no native code is used to read the console either way
	 */
	public static void ensurePassphraseSet(boolean gui, boolean notJNI) {
		if (PrivateKeyInfo.rootPassphraseIsSet())
			return;
		String pass;
		if ((gui || forceUI) && !GraphicsEnvironment.isHeadless())
			pass = readPasswordDialog(PROMPT);
		else
			pass = readPassword(PROMPT);
		if (pass == null) {
			LogService.logError("[SecurityUtil] no passphrase was entered");
			return;
		}
		try {
			setPassphrase(pass.getBytes("US-ASCII"));
		} catch (IOException e) {
			LogService.logException("[SecurityUtil] ensurePassphraseSet", e);
		}
	}

	/**
	 * While force is true, ensurePassphraseSet asks in a dialog whatever its caller says.
	 */
	public static void forceUIPassphrase(boolean force) {
		forceUI = force;
	}

	/**
	 * True when the passphrase is set and opens the private key of the system key OpsDrv.
	 */
	public static boolean testPassphrase() {
		if (!PrivateKeyInfo.rootPassphraseIsSet())
			return false;
		try {
			PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, TEST_KEY);
			return pki != null && pki.getPrivateKey() != null;
		} catch (Exception e) {
			LogService.logException("[SecurityUtil] testPassphrase: the system key " + TEST_KEY + " cannot be opened", e);
			return false;
		}
	}

	/**
	 * Reads a password from the console without echo (a line of the standard input when there is
	 * no console).
	 *
	 * @return null at the end of the input
	 */
	public static String readPassword() throws IOException {
		Console console = System.console();
		if (console != null) {
			char[] pass = console.readPassword();
			return pass == null ? null : new String(pass);
		}
		return stdin().readLine();
	}

	/**
	 * As readPassword(), after showing the prompt.
	 *
	 * @return null at the end of the input or when it cannot be read (logged)
	 */
	public static String readPassword(String prompt) {
		Console console = System.console();
		if (console != null) {
			char[] pass = console.readPassword("%s", prompt);
			return pass == null ? null : new String(pass);
		}
		System.out.print(prompt);
		System.out.flush();
		try {
			return stdin().readLine();
		} catch (IOException e) {
			LogService.logException("[SecurityUtil] readPassword", e);
			return null;
		}
	}

	/**
	 * One reader for all reads of the standard input (passwords and answers), so that lines it has
	 * buffered are not lost between calls.
	 */
	public static synchronized BufferedReader stdin() {
		if (stdin == null)
			stdin = new BufferedReader(new InputStreamReader(System.in));
		return stdin;
	}

	private static String readPasswordDialog(String prompt) {
		JPasswordField field = new JPasswordField(20);
		int choice = JOptionPane.showConfirmDialog(null, new Object[] { prompt, field }, "Passphrase",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		return choice == JOptionPane.OK_OPTION ? new String(field.getPassword()) : null;
	}

	/**
	 * The salted hash of a password as Base64: a random 16-byte salt followed by the hash that
	 * PasswordUtil makes of the password with that salt.
	 */
	public static String hashPassword(String ssPassword) {
		byte[] salt = new byte[SALT_LENGTH];
		random.nextBytes(salt);
		byte[] digest = digest(salt, ssPassword);
		byte[] out = new byte[SALT_LENGTH + digest.length];
		System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
		System.arraycopy(digest, 0, out, SALT_LENGTH, digest.length);
		return Base64.getEncoder().encodeToString(out);
	}

	/**
	 * True when the password hashes, with the salt of base64Input, to the hash in base64Input (as
	 * made by hashPassword).
	 */
	public static boolean validatePasswordHash(String ssPassword, String base64Input) {
		if (ssPassword == null || base64Input == null)
			return false;
		byte[] in;
		try {
			in = Base64.getDecoder().decode(base64Input.trim());
		} catch (IllegalArgumentException e) {
			return false;
		}
		if (in.length <= SALT_LENGTH)
			return false;
		byte[] salt = new byte[SALT_LENGTH];
		byte[] hash = new byte[in.length - SALT_LENGTH];
		System.arraycopy(in, 0, salt, 0, SALT_LENGTH);
		System.arraycopy(in, SALT_LENGTH, hash, 0, hash.length);
		return MessageDigest.isEqual(hash, digest(salt, ssPassword));
	}

	/**
	 * As validatePasswordHash, for a password given as the Base64 of its UTF-8 bytes.
	 */
	public static boolean validateEncodedPasswordHash(String ssPassword, String base64Input) {
		if (ssPassword == null)
			return false;
		try {
			return validatePasswordHash(new String(Base64.getDecoder().decode(ssPassword.trim()), "UTF-8"), base64Input);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	private static byte[] digest(byte[] salt, String password) {
		return Base64.getDecoder().decode(PasswordUtil.hashPassword(password, salt));
	}

	/**
	 * Signs the text with the system key OpsKey.
	 */
	public static byte[] createSignature(String secKey) throws UnrecoverableKeyException {
		return createSignature(secKey, DEFAULT_KEY);
	}

	/**
	 * Signs the US-ASCII bytes of the text with the private key of the named system key: SHA-256
	 * with RSA, ECDSA or DSA, after the key's algorithm.
	 *
	 * @throws UnrecoverableKeyException when the key is not there, the passphrase does not open
	 *         it, or it cannot sign
	 */
	public static byte[] createSignature(String secKey, String keyName) throws UnrecoverableKeyException {
		PrivateKey key;
		try {
			PrivateKeyInfo pki = PrivateKeyInfo.getInstanceByName(null, keyName);
			key = pki == null ? null : pki.getPrivateKey();
		} catch (Exception e) {
			throw unrecoverable("The system key " + keyName + " cannot be read", e);
		}
		if (key == null)
			throw new UnrecoverableKeyException("The system key " + keyName + " is not there or the passphrase does not open it");
		try {
			Signature s = Signature.getInstance(signatureAlgorithm(key.getAlgorithm()));
			s.initSign(key);
			s.update(secKey.getBytes("US-ASCII"));
			return s.sign();
		} catch (Exception e) {
			throw unrecoverable("The system key " + keyName + " cannot sign", e);
		}
	}

	private static String signatureAlgorithm(String keyAlgorithm) {
		if ("EC".equalsIgnoreCase(keyAlgorithm) || "ECDSA".equalsIgnoreCase(keyAlgorithm))
			return "SHA256withECDSA";
		return "SHA256with" + keyAlgorithm.toUpperCase();
	}

	private static UnrecoverableKeyException unrecoverable(String msg, Exception cause) {
		UnrecoverableKeyException e = new UnrecoverableKeyException(msg + ": " + cause.getMessage());
		e.initCause(cause);
		return e;
	}

	/**
	 * The URL parameters that authorize an ops command: seckey ("name:now in milliseconds", the
	 * name being the command up to its query) and sig (the Base64 signature of seckey followed by
	 * the command's query, "?" and its parameters, if any; see createSignature).
	 *
	 * @param command the command with the query it is sent with, e.g. "STOP?name=node1"
	 * @param first true when they start the query ("?sig="), else they follow other parameters
	 *        ("&amp;sig=")
	 * @return null when the signature cannot be made (logged)
	 */
	public static String getSecureSig(String command, boolean first) {
		int q = command.indexOf('?');
		String secKey = (q < 0 ? command : command.substring(0, q)) + ":" + System.currentTimeMillis();
		try {
			String sig = Base64.getEncoder().encodeToString(createSignature(secKey + (q < 0 ? "" : command.substring(q))));
			return (first ? "?sig=" : "&sig=") + URLEncoder.encode(sig, "UTF-8") + "&seckey=" + URLEncoder.encode(secKey, "UTF-8");
		} catch (Exception e) {
			LogService.logException("[SecurityUtil] getSecureSig: cannot sign command " + command, e);
			return null;
		}
	}

	/**
	 * For a certificate with an elliptic-curve key, checks that ECDSA with the SHA-2 digest that
	 * fits the curve's size (SHA-256 up to 256 bits, SHA-384 up to 384, else SHA-512) is there and
	 * takes the key. Certificates with other keys pass.
	 */
	public static void checkSigningAlgForECKey(X509Certificate cert) throws InvalidAlgorithmException {
		PublicKey key = cert.getPublicKey();
		if (!(key instanceof ECPublicKey))
			return;
		int bits = ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
		String alg = bits <= 256 ? "SHA256withECDSA" : bits <= 384 ? "SHA384withECDSA" : "SHA512withECDSA";
		try {
			Signature s = Signature.getInstance(alg);
			s.initVerify(key);
		} catch (Exception e) {
			throw new InvalidAlgorithmException("The " + bits + "-bit elliptic-curve key of " + cert.getSubjectX500Principal()
					+ " cannot be used with " + alg + ": " + e.getMessage());
		}
	}
}
