package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.frame.props.PropertiesLoader;
import com.obbenor.woodstock.util.frame.props.TuningPropertiesLoader;
import com.obbenor.woodstock.workflow.queue.WorkFlowThreadPool;
import com.obbenor.woodstock.workflow.queue.WorkFlowThreadPoolManager;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * Helpers of the performance tuning of a node: the database pools and work queues that tuning
 * sizes. A pool's size is the tuning key jdbcService.&lt;pool&gt;.maxsize (over the pool's own
 * maxsize of the jdbcService set); a work queue's settings are the keys &lt;setting&gt;.&lt;queue
 * number&gt; (QUEUE_SETTINGS), as in the noapp set.
 */
public class PerformanceUtil {

	/** The settings of a work queue that tuning keeps. */
	public static final String[] QUEUE_SETTINGS = { "AE_ExecuteCycle", "MinPoolSize", "MaxPoolSize", "ResourceAllocation" };

	/**
	 * A database pool and its size: the current one and that of the previous tuning settings
	 * (null when they name none).
	 */
	public static class DBPool implements Serializable {
		private final String name;
		private String maxSize;
		private String previousMaxSize;

		public DBPool(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getMaxSize() {
			return maxSize;
		}

		public String getPreviousMaxSize() {
			return previousMaxSize;
		}
	}

	/**
	 * A work queue and its settings (QUEUE_SETTINGS to value), as the current tuning values and
	 * the previous tuning settings hold them.
	 */
	public static class Queue implements Serializable {
		private final String name;
		private final Properties current = new Properties();
		private final Properties previous = new Properties();

		public Queue(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/** The current value of the setting, null when tuning holds none. */
		public String getCurrent(String setting) {
			return current.getProperty(setting);
		}

		/** The value of the setting in the previous tuning settings, null when they hold none. */
		public String getPrevious(String setting) {
			return previous.getProperty(setting);
		}
	}

	/**
	 * Whether the tuning key names a memory setting (MEMORY, MEMORY_CONTAINER ..., also after an
	 * OS prefix such as "Linux-64."), which the tuning defaults never recompute.
	 */
	public boolean isKeyMacthesMemoryProp(String key) {
		if (key == null)
			return false;
		String k = key.substring(key.lastIndexOf('.') + 1);
		return k.startsWith("MEMORY");
	}

	/**
	 * Puts each pool of the jdbcService set (a key &lt;pool&gt;.url) into pools with its current
	 * size (the tuning value, else the pool's own maxsize) and its size in the previous settings.
	 *
	 * @param debug true to log each pool found
	 */
	public void determinePools(Properties jdbcProperties, PropertiesLoader previous, TuningPropertiesLoader tuning, Map<String, DBPool> pools, boolean debug) {
		for (Enumeration e = jdbcProperties.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (!key.endsWith(".url"))
				continue;
			DBPool p = new DBPool(key.substring(0, key.length() - 4));
			String tuned = tuning == null ? null : tuning.getProperty("jdbcService." + p.name + ".maxsize");
			p.maxSize = tuned == null || tuned.length() == 0 ? jdbcProperties.getProperty(p.name + ".maxsize") : tuned;
			p.previousMaxSize = previous == null ? null : previous.getProperty("jdbcService." + p.name + ".maxsize");
			pools.put(p.name, p);
			if (debug)
				BaseUIGlobals.out.logDebug("[PerformanceUtil] pool " + p.name + " maxsize " + p.maxSize + " previous " + p.previousMaxSize);
		}
	}

	/**
	 * Puts the work-queue settings of the tuning properties into queues (a queue made when
	 * first named).
	 *
	 * @param previous true when the properties are the previous settings, false when they are
	 *        the current ones
	 * @param debug true to log each setting found
	 */
	public void determineQueuesForTuningProps(boolean previous, Properties props, Map<String, Queue> queues, boolean debug) {
		if (props == null)
			return;
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			queueSetting(previous, key, props.getProperty(key), queues, debug);
		}
	}

	/**
	 * As determineQueuesForTuningProps, from a properties file.
	 */
	public void determineQueues(boolean previous, PropertiesLoader props, Map<String, Queue> queues, boolean debug) {
		if (props == null)
			return;
		for (int i = 0; i < props.numEntries(); i++) {
			NameValue nv = props.getElement(i);
			queueSetting(previous, nv.getName(), nv.getValue() == null ? null : nv.getValue().toString(), queues, debug);
		}
	}

	private void queueSetting(boolean previous, String key, String value, Map<String, Queue> queues, boolean debug) {
		int dot = key == null ? -1 : key.lastIndexOf('.');
		if (dot < 0 || value == null)
			return;
		String setting = key.substring(0, dot);
		String queue = key.substring(dot + 1);
		if (!java.util.Arrays.asList(QUEUE_SETTINGS).contains(setting) || !queue.matches("[0-9]+"))
			return;
		Queue q = queues.get(queue);
		if (q == null) {
			q = new Queue(queue);
			queues.put(queue, q);
		}
		(previous ? q.previous : q.current).setProperty(setting, value.trim());
		if (debug)
			BaseUIGlobals.out.logDebug("[PerformanceUtil] queue " + queue + " " + setting + "=" + value + (previous ? " (previous)" : ""));
	}

	/**
	 * Sets the work queue of this JVM named by the entry to the queue's previous settings (those
	 * it holds); false when the JVM has no such queue.
	 */
	public boolean updateWorkflowThreadpool(Map.Entry<String, Queue> entry) {
		WorkFlowThreadPool pool = WorkFlowThreadPoolManager.getThreadPool(entry.getKey());
		if (pool == null) {
			BaseUIGlobals.out.logError("[PerformanceUtil] no work queue " + entry.getKey());
			return false;
		}
		Properties p = entry.getValue().previous;
		try {
			if (p.getProperty("AE_ExecuteCycle") != null)
				pool.AEExecuteCycle = Integer.parseInt(p.getProperty("AE_ExecuteCycle"));
			if (p.getProperty("MinPoolSize") != null)
				pool.MinPoolSize = Integer.parseInt(p.getProperty("MinPoolSize"));
			if (p.getProperty("MaxPoolSize") != null)
				pool.MaxPoolSize = Integer.parseInt(p.getProperty("MaxPoolSize"));
			if (p.getProperty("ResourceAllocation") != null)
				pool.ResourceAllocation = Integer.parseInt(p.getProperty("ResourceAllocation"));
		} catch (NumberFormatException e) {
			BaseUIGlobals.out.logException("[PerformanceUtil] work queue " + entry.getKey() + ": " + p, e);
			return false;
		}
		return true;
	}
}
