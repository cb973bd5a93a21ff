/*
 * Wizard step that puts tuning back to a saved earlier state. restoreTuning loads the current
 * tuning and the previous settings file, then has PerformanceUtil fill the database pool and queue
 * maps from them and the merged JDBC settings. save backs up the current tuning, copies every
 * previous setting into it, updates workflow thread pools, refreshes JDBC, and stores both sets.
 * restoreTuning must run before save or unLoad, because they use the loaders and perfUtil it
 * creates.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.props.PropertiesLoader;
import com.obbenor.woodstock.util.frame.props.TuningPropertiesLoader;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCLocale;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class RestoreTuningProperties extends WizardObject {
	/**
	 * Fixed wizard name returned by getName.
	 */
	private final String name = "RestoreTuningProperties";
	
	/**
	 * Previous settings file named by tuning_previous_settings; its entries are the values save
	 * copies into tuningProp.
	 */
	private PropertiesLoader lastTuningSettings;
	/**
	 * Current tuning set that save backs up, overwrites with the previous settings and stores.
	 */
	private TuningPropertiesLoader tuningProp;
	
	private String userName = null;
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public PropertiesLoader getLastTuningSettings() {
		return lastTuningSettings;
	}
	
	public void setLastTuningSettings(PropertiesLoader lastTuningSettings) {
		this.lastTuningSettings = lastTuningSettings;
	}
	private PerformanceUtil perfUtil = null;
	private HashMap<String, PerformanceUtil.DBPool> dbpools;
	private TreeMap<String, PerformanceUtil.Queue> queues;
	/**
	 * Read once when the class loads; it stays false when no logger is available.
	 */
	private static boolean debug;

	static {
		BaseUIGlobals.out = LogService.getLogger(BaseUIGlobals.LOGID);
		if (BaseUIGlobals.out != null) {
			debug = BaseUIGlobals.out.debug;
		}
	}

	public TreeMap<String, PerformanceUtil.Queue> getQueues() {
		return queues;
	}

	public HashMap<String, PerformanceUtil.DBPool> getDbpools() {
		return dbpools;
	}

	public String getName() {
		return name;
	}

	/**
	 * The maps start empty and are filled by restoreTuning.
	 */
	public RestoreTuningProperties() {
		this.dbpools = new HashMap<String, PerformanceUtil.DBPool>();
		this.queues = new TreeMap<String, PerformanceUtil.Queue>();

	}

	@Override
	public void restore() {
		try {
			unlock();
			if (tuningProp != null)
				tuningProp.close();
			if (lastTuningSettings != null)
				lastTuningSettings.close();
		} catch (IOException e) {
			BaseUIGlobals.out.logException("Performance Editor.restore() ", e);
		}
	}

	/**
	 * perfUtil is created lazily, so repeated calls reuse the same instance.
	 */
	public void restoreTuning() {
		
		if (perfUtil==null)
			perfUtil = new PerformanceUtil();
		
		Properties p = Manager.getProperties("vendorFile");
		String tuningpreviousSettings = p.getProperty("tuning_previous_settings");
		tuningProp = new TuningPropertiesLoader("");

		// Load failures are logged, not rethrown, and each loader is closed right after loading;
		// save later stores and closes both again.
		try {
			this.tuningProp.load();
			if (debug) {
				BaseUIGlobals.out.logDebug("Successfully loaded tuningProp.properties file");
			}
		} catch (FileNotFoundException e1) {
			BaseUIGlobals.out.logException("Unable to locate file tuningProp.properties", e1);
		} catch (IOException e2) {
			BaseUIGlobals.out.logException("IOException occured while loading tuningProp.properties", e2);
		} finally {
			try {
				this.tuningProp.close();
			} catch (Exception e) {
				BaseUIGlobals.out.logException(e);
			}
		}

		this.lastTuningSettings = new PropertiesLoader(tuningpreviousSettings);

		try {
			this.lastTuningSettings.load();
			if (debug) {
				BaseUIGlobals.out.logDebug("Successfully loaded tuningProp.properties file");
			}
		} catch (FileNotFoundException e1) {
			BaseUIGlobals.out.logException("Unable to locate file tuningProp.properties", e1);
		} catch (IOException e2) {
			BaseUIGlobals.out.logException("IOException occured while loading tuningProp.properties", e2);
		} finally {
			try {
				this.lastTuningSettings.close();
			} catch (Exception e) {
				BaseUIGlobals.out.logException(e);
			}
		}

		String jdbcservice = p.getProperty("jdbcService");
		Properties jdbcProperties = Manager.loadProperties(jdbcservice);

		String jdbcServiceCustomer = p.getProperty("jdbcServiceCustomer");
		Properties jdbcCustomerProps = Manager.loadProperties(jdbcServiceCustomer);

		// customer JDBC properties override the default ones
		if (jdbcCustomerProps != null) {
			Iterator<Map.Entry<Object, Object>> iter = jdbcCustomerProps.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Object, Object> property = iter.next();
				String propKey = (String) property.getKey();
				// A key present in both sets takes the customer value.
				jdbcProperties.setProperty(propKey, (String) property.getValue());
			}
		}

		// Pool entries go into dbpools, derived from the merged JDBC settings and both tuning
		// sets.
		perfUtil.determinePools(jdbcProperties, lastTuningSettings, tuningProp, dbpools, false);

		// Both queue calls fill the same TreeMap, the current tuning first and then the previous
		// settings.
		perfUtil.determineQueuesForTuningProps(false, tuningProp.getTuningProperties(), queues, false);

		perfUtil.determineQueues(true, lastTuningSettings, queues, false);

	}

	
    public PerformanceUtil getPerfUtil() {
		return perfUtil;
	}

	/**
	 * The backup is taken before unLoad changes any value, and both sets are stored before being
	 * closed. Only an IOException is caught.
	 */
	public void save() {
		try {
			this.tuningProp.backup(".backup");
			unLoad();
			this.tuningProp.store();
			this.lastTuningSettings.store();
			this.tuningProp.close();
			this.lastTuningSettings.close();

		} catch (IOException e) {
			if (BaseUIGlobals.out != null) {
				BaseUIGlobals.out.logException("Performance Editor.save() ", e);
			} else {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every named entry of the previous settings is copied over the current tuning; a non-string
	 * value is copied as null.
	 */
	private void unLoad() {

		for (int i = 0; i < lastTuningSettings.numEntries(); i++) {
			NameValue property = lastTuningSettings.getElement(i);
			String name = property.getName();

			String value = null;
			Object oValue = property.getValue();
			if (oValue instanceof String) {
				value = (String) oValue;
			}

			// Entries with an empty or null name are skipped.
			if (!StringUtils.isEmpty(name)) {
				tuningProp.setProperty(name, value);
			}
		}

		if (lastTuningSettings.getProperty("MEMORY") != null) {
			tuningProp.setProperty("MEMORY", lastTuningSettings.getProperty("MEMORY"));
		}
		
		// Each queue entry that has both a key and a value is passed to updateWorkflowThreadpool.
		if (queues != null && queues.size() > 0) {
			Iterator<Map.Entry<String, PerformanceUtil.Queue>> iter = queues.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, PerformanceUtil.Queue> queue = iter.next();
				if (queue != null && queue.getKey() != null && queue.getValue() != null) {
					getPerfUtil().updateWorkflowThreadpool(queue);
				}
			}
		}

		// The refresh command is sent from within unLoad, so it runs before save stores
		// tuningProp.
		BaseUIGlobals.command(null, "REFRESHJDBC?name=" + Manager.getProperty("servername"));

		// USER_NAME and LAST_EDITED are set only when a user name exists. Because the copy loop
		// has already run, they reach only the previous settings file in this save.
		if (!StringUtils.isEmpty(getUserName())) {
			lastTuningSettings.setProperty("USER_NAME", getUserName());
			// The timestamp uses a short date, a long time and the system locale.
			SimpleDateFormat date1 = PlatformDateFormat.getDateTimeInstance(
					PlatformDateFormat.SHORT, PlatformDateFormat.LONG);
			String dateString = YTimestamp.newMutableTimestamp(
					System.currentTimeMillis()).getString(
					date1.toLocalizedPattern(), YFCLocale.getSysYFCLocale());
			lastTuningSettings.setProperty(
					"LAST_EDITED",
					dateString);
		}

	}

}
