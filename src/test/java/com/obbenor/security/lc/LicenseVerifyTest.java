/*
 * With no licence installed, sets accept flags for three components, runs the licence check and
 * expects LM to refuse each of them. It then writes a licence set whose signature cannot verify,
 * expects AddLicenseSet to return 1, and expects the component it lists to stay unlicensed.
 */
package com.obbenor.security.lc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obbenor.security.util.AddLicenseSet;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Licence checks with no licence installed: every component is refused, and a licence set that
 * does not verify is not installed.
 */
public class LicenseVerifyTest {

	@Test
	public void licenseVerifyLeavesTheAcceptedComponentsUnlicensed() {
		// The accept flags are set in the license properties at run time; the assertions show they
		// alone license nothing.
		Manager.setProperty("license", "accept.enable.sfg", "true");
		Manager.setProperty("license", "accept.enable.financial_services", "true");
		Manager.setProperty("license", "accept.enable.ebics", "true");
		new LicenseVerify().checkLicenses();
		assertFalse(LM.checkLicense("Component", "File Gateway Extensibility"));
		assertFalse(LM.checkLicense("Component", "Ebics Client"));
		assertFalse(LM.checkLicense("Component", "EBICS"));
	}

	@Test
	public void aLicenceSetThatDoesNotVerifyIsNotInstalled() throws Exception {
		File f = File.createTempFile("License", ".xml");
		// The test does not delete the file itself, so deleteOnExit removes it when the JVM ends.
		f.deleteOnExit();
		Files.write(f.toPath(), ("<LicenseSet><IntegratorFeature name=\"FIPS\"><Component>FIPSMode</Component></IntegratorFeature>"
				+ "<Signature>AAAA</Signature></LicenseSet>").getBytes(StandardCharsets.US_ASCII));
		assertEquals(1, AddLicenseSet.callable(new String[] { f.getPath() }));
		assertFalse(LM.checkLicense("Component", "FIPSMode"));
	}
}
