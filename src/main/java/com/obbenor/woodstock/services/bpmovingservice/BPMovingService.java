package com.obbenor.woodstock.services.bpmovingservice;

import com.obbenor.woodstock.services.archive.purge.PurgeService;

import java.sql.SQLException;

/**
 * The archiving of ended processes, as far as the dashboards ask about it.
 */
public class BPMovingService {

	private BPMovingService() {
	}

	/** The processes indexed for archiving and due to be archived. (named SQL dashboard_count_to_archive) */
	public static int getNumToArchive() throws SQLException {
		return PurgeService.countDue("dashboard_count_to_archive");
	}
}
