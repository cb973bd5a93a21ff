package com.obbenor.woodstock.install;

import com.obbenor.woodstock.install.module_loader.ServiceInstallException;
import com.obbenor.woodstock.install.utils.CommonUtils;

import java.io.Console;
import java.io.File;
import java.util.Properties;

/**
 * The setup steps InstallSI runs before it installs the packages: it makes the folders of the
 * instance that sandbox.cfg names and takes the system passphrase, from sandbox.cfg (APSERVER_PASS,
 * encrypted as EncryptionUtils writes it) in a silent install, from the console otherwise.
 */
public class InstallSequence {

	/** The folders of the instance, as sandbox.cfg names them. */
	private static final String[] DIR_KEYS = { "PROP_DIR", "BIN_DIR", "JAR_DIR", "DB_JAR_DIR", "LOG_DIR" };

	private String passPhrase = null;

	/**
	 * @param cfgFile the sandbox.cfg file
	 * @param appServer the application server of the instance (properties/APSERVER)
	 * @param gui whether the installer runs with its windows (it asks on the console then too)
	 * @param silent whether it asks nothing
	 * @param socket whether it reports its progress to the installer that started it
	 */
	public void process(String cfgFile, String appServer, boolean gui, boolean silent, boolean socket)
			throws ServiceInstallException {
		Properties cfgProps = CommonUtils.LoadPropertiesFile(cfgFile);
		if (cfgProps == null) {
			throw new ServiceInstallException("InstallSequence.process()->Failed to load: " + cfgFile);
		}
		System.out.println("InstallSequence: application server " + appServer + (socket ? ", progress reported" : ""));
		for (int i = 0; i < DIR_KEYS.length; i++) {
			String dir = cfgProps.getProperty(DIR_KEYS[i]);
			if (dir != null && dir.length() > 0 && !CommonUtils.MkDirs(dir)) {
				throw new ServiceInstallException("InstallSequence.process()->Cannot make " + DIR_KEYS[i] + ": " + dir);
			}
		}
		if (silent) {
			String encrypted = cfgProps.getProperty("APSERVER_PASS");
			if (encrypted != null && encrypted.length() > 0) {
				passPhrase = EncryptionUtils.decrypt(encrypted);
				if (passPhrase == null) {
					throw new ServiceInstallException("InstallSequence.process()->Cannot decrypt APSERVER_PASS of " + cfgFile);
				}
			}
		} else {
			Console console = System.console();
			if (console == null) {
				throw new ServiceInstallException("InstallSequence.process()->No console to ask the passphrase on");
			}
			char[] entered = console.readPassword("System passphrase: ");
			passPhrase = entered == null ? null : new String(entered);
		}
	}

	/**
	 * The system passphrase taken by process, null when none was given.
	 */
	public String getPasswordPhrase() {
		return passPhrase;
	}
}
