/*
 * Reads the latest stat id, records runs in a RunStatsCollector across two persist calls, and
 * checks that the stored figures for that id are merged rather than replaced. engine scans the
 * engine statistics of a stat id for one name. The HTML report for the id must then show the
 * process name and the timer.
 */
package com.obbenor.woodstock.test.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Timings gathered by the collector are written to the latest statistics run, merged with
 * what an earlier write stored, and shown in the HTML report.
 */
public class PerformanceDatabasePersisterTest {

	/**
	 * Returns null when no row carries the name, which the baseline read of IWFC_RUN relies on.
	 */
	private static EngineRunStats engine(long statId, String name) throws Exception {
		ArrayList list = UIDatabaseHandler.getEngineStatsForStatId(statId);
		for (int i = 0; i < list.size(); i++) {
			EngineRunStats s = (EngineRunStats) list.get(i);
			if (s.getName().equals(name)) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void timingsAreStoredMergedAndReported() throws Exception {
		long statId = PerformanceStatId.getMaxStatId();
		String timer = "persist_" + System.nanoTime();
		PerformanceLogInfo info = new PerformanceLogInfo();
		info.setWFDefId(-4711);
		info.setWFDName("PerfProcess");
		EngineRunStats before = engine(statId, "IWFC_RUN");
		// IWFC_RUN may already hold counts from earlier runs, so only the increase by one is
		// checked.
		int runsBefore = before == null ? 0 : before.getNumberOfInvocations();

		RunStatsCollector c = new RunStatsCollector();
		// The timer's runs last 40, 10 and 100 (end minus start). After the second persist merges
		// with the first, that gives 3 invocations, min 10, max 100 and total 150.
		c.addRun(timer, null, 1000, 1040);
		c.addRun("IWFC_RUN", info, 1000, 1100);
		c.persist();
		c.addRun(timer, null, 2000, 2010);
		c.addRun(timer, null, 3000, 3100);
		c.persist();

		EngineRunStats s = engine(statId, timer);
		assertEquals(3, s.getNumberOfInvocations());
		assertEquals(10, s.getMinTime());
		assertEquals(100, s.getMaxTime());
		assertEquals(150, s.getTotalTime());
		assertEquals(runsBefore + 1, engine(statId, "IWFC_RUN").getNumberOfInvocations());

		String html = new PerformanceUIReport(statId, key -> key).displayWorkflowStats();
		assertTrue(html, html.contains("<td>PerfProcess</td>"));
		assertTrue(html, html.contains("Msg." + timer));
	}
}
