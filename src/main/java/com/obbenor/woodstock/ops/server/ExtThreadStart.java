package com.obbenor.woodstock.ops.server;

import com.obbenor.woodstock.ops.OpsExtension;
import com.obbenor.woodstock.util.frame.log.LogService;

/**
 * Starts one ops server extension in its own thread.
 */
public class ExtThreadStart implements Runnable {

	private OpsExtension ext;

	public ExtThreadStart(OpsExtension ext) {
		this.ext = ext;
	}

	public void run() {
		try {
			ext.start();
		} catch (Exception e) {
			LogService.logException("OPS", "SERVER", "ERR_OpsServer21", e);
		}
	}
}
