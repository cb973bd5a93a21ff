/*
 * Gets named loggers from LogService, writes lines that carry a nanoTime mark, and reads the whole
 * log file back as UTF-8. The mark keeps text from earlier runs in the same file from satisfying
 * the checks. SecurityLogger's level comes from configuration and lets info pass but not debug.
 * uilogger's level is changed at runtime through logLevel, and its debug flag follows it.
 */
package com.obbenor.woodstock.util.frame.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.obbenor.woodstock.util.frame.Manager;

import org.junit.Test;

/**
 * Loggers of the laid-out instance write into its log folder at their level and above.
 */
public class LogServiceTest {

	private static String read(Logger logger) throws Exception {
		return new String(Files.readAllBytes(new File(logger.getFilename()).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void aLoggerWritesItsLevelAndAboveIntoTheLogFolder() throws Exception {
		Logger security = LogService.getLogger("SecurityLogger");
		String mark = "mark-" + System.nanoTime();
		security.logDebug(mark + " debug");
		security.logInfo(mark + " info");
		security.logError(mark + " error");
		File file = new File(security.getFilename());
		// Canonical files are compared so that a relative or linked log_directory still matches
		// the logger's folder.
		assertEquals(new File(Manager.getProperty("logService", "log_directory")).getCanonicalFile(), file.getParentFile().getCanonicalFile());
		String text = read(security);
		assertFalse(text.contains(mark + " debug"));
		assertTrue(text.contains(mark + " info"));
		assertTrue(text.contains(mark + " error"));
	}

	@Test
	public void raisingTheLevelDropsWhatLiesBelowIt() throws Exception {
		Logger ui = LogService.getLogger("uilogger");
		// The logger is shared, so this level stays after the test; the test ends by setting
		// DEBUG.
		ui.logLevel("WARN");
		String mark = "mark-" + System.nanoTime();
		ui.logInfo(mark + " info");
		ui.logWarn(mark + " warn");
		String text = read(ui);
		assertFalse(text.contains(mark + " info"));
		assertTrue(text.contains(mark + " warn"));
		assertFalse(ui.debug);
		ui.logLevel("DEBUG");
		assertTrue(ui.debug);
	}

	@Test
	public void anUnknownNameGetsTheDefaultLogger() {
		assertSame(LogService.getLogger("systemlogger"), LogService.getLogger("noSuchLogger"));
	}
}
