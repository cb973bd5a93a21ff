package com.obbenor.woodstock.ui;

import static org.junit.Assert.assertEquals;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.formula.FormulaParser;
import com.obbenor.woodstock.util.frame.props.PropertiesLoader;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.Test;

/**
 * Tuning defaults: a tuning property of this OS that holds 0 gets the value of its
 * formula over the other tuning properties (from the tuning file when the node has no rows in
 * the database); one that holds a value keeps it.
 */
public class RecalculateTuningDefaultsTest {

	@Test
	public void aZeroPropertyGetsItsFormulaValue() throws Exception {
		String os = System.getProperty("os.name").contains("Win") ? "Windows-64" : System.getProperty("os.name") + "-64";
		File dir = Files.createTempDirectory("tuning").toFile();
		File tuning = new File(dir, "tuning.properties");
		File formulas = new File(dir, "tuning_formulas.properties");
		Files.write(tuning.toPath(), ("MEMORY=2048\nNUM_CONTAINER_NODES=0\nMEMORY_CONTAINER=512\n" + os + ".MaxPoolSize=0\n" + os + ".Kept=7\n").getBytes("UTF-8"));
		Files.write(formulas.toPath(), (os + ".MaxPoolSize=(MEMORY - 48) / 250\n" + os + ".Kept=MEMORY\n").getBytes("UTF-8"));
		PropertiesLoader t = new PropertiesLoader(tuning.getPath());
		t.load();
		PropertiesLoader f = new PropertiesLoader(formulas.getPath());
		f.load();
		Properties changed = new Properties();
		RecalculateTuningDefaults.recalculate(f, t, ".*", changed, null, false);
		assertEquals("8", t.getProperty(os + ".MaxPoolSize"));
		assertEquals("7", t.getProperty(os + ".Kept"));
		assertEquals("8", changed.getProperty(os + ".MaxPoolSize"));
	}

	@Test
	public void eachThreadEvaluatesItsOwnFormula() throws Exception {
		new FormulaParser("(2048 - 48) / 250");
		Thread other = new Thread(() -> new FormulaParser("7"));
		other.start();
		other.join();
		assertEquals(8.0, FormulaParser.expressionValue(), 0);
	}

	/** A new install: the node has no rows in TUNING_PROPERTIES, the tuning file is the shipped one. */
	@Test
	public void theShippedSettingsGiveTheDefaultsOnANewInstall() throws Exception {
		String os = System.getProperty("os.name").contains("Win") ? "Windows-64" : System.getProperty("os.name") + "-64";
		File tuning = new File(Manager.getProperty("vendorFile", "tuning"));
		byte[] original = Files.readAllBytes(tuning.toPath());
		deleteRows();
		try {
			RecalculateTuningDefaults.main(new String[] { ".*MaxPoolSize" });
			PropertiesLoader t = new PropertiesLoader(tuning.getPath());
			t.load();
			assertEquals("4", t.getProperty(os + ".MaxPoolSize"));
		} finally {
			Files.write(tuning.toPath(), original);
			deleteRows();
		}
	}

	/** Deletes this node's rows of TUNING_PROPERTIES. */
	public static void deleteRows() throws Exception {
		Connection c = JDBCService.getConnection();
		try (PreparedStatement ps = c.prepareStatement("DELETE FROM TUNING_PROPERTIES WHERE NODE_NAME = ?")) {
			ps.setString(1, Manager.getProperty("si_config", "NODE_NAME"));
			ps.executeUpdate();
		} finally {
			JDBCService.freeConnection(c);
		}
	}
}
