package com.obbenor.woodstock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.props.PropertiesLoader;
import com.obbenor.woodstock.util.frame.props.TuningProperty;
import com.obbenor.woodstock.util.frame.props.TuningPropertiesLoader;
import com.obbenor.woodstock.workflow.queue.WorkFlowThreadPoolManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Restoring the previous tuning settings: the pools and work queues they name are
 * shown beside the current values; save puts them into the node's tuning properties (database
 * and file, no jdbcService keys in the file) and into the work queues of this JVM, and stamps
 * the settings with the user.
 */
public class RestoreTuningPropertiesTest {

	@Test
	public void thePreviousSettingsComeBack() throws Exception {
		File tuning = new File(Manager.getProperty("vendorFile", "tuning"));
		File previous = new File(Manager.getProperty("vendorFile", "tuning_previous_settings"));
		byte[] original = Files.readAllBytes(tuning.toPath());
		Files.write(previous.toPath(), "MinPoolSize.2=2\nMaxPoolSize.2=7\nMaxPoolSize.x=9\njdbcService.mysqlPool.maxsize=25\n".getBytes("ISO-8859-1"));
		TuningProperty.addPropertiestoDB();
		TuningPropertiesLoader db = new TuningPropertiesLoader("");
		try {
			RestoreTuningProperties r = new RestoreTuningProperties();
			r.setUserName("admin");
			r.restoreTuning();
			assertEquals("20", r.getDbpools().get("mysqlPool").getMaxSize());
			assertEquals("25", r.getDbpools().get("mysqlPool").getPreviousMaxSize());
			assertEquals("[2]", r.getQueues().keySet().toString());
			r.save();
			assertEquals(7, WorkFlowThreadPoolManager.getThreadPool("2").MaxPoolSize);
			db.load();
			assertEquals("7", db.getProperty("MaxPoolSize.2"));
			assertEquals("25", db.getProperty("jdbcService.mysqlPool.maxsize"));
			PropertiesLoader file = new PropertiesLoader(tuning.getPath());
			file.load();
			assertEquals("2", file.getProperty("MinPoolSize.2"));
			assertNull(file.getProperty("jdbcService.mysqlPool.maxsize"));
			PropertiesLoader prev = new PropertiesLoader(previous.getPath());
			prev.load();
			assertEquals("admin", prev.getProperty("USER_NAME"));
		} finally {
			db.restore();
			Files.write(tuning.toPath(), original);
			previous.delete();
		}
	}
}
