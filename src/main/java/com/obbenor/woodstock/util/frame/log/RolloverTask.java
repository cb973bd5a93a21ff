/*
 * A timer task that takes a snapshot of logger names, looks up each one, and rotates every
 * ServerLog that reports being non-empty.
 */
package com.obbenor.woodstock.util.frame.log;

import java.util.TimerTask;

public final class RolloverTask extends TimerTask {
	public RolloverTask() {
	}

	@Override
	public void run() {
		String[] loggers = LogService.loggers();
		for (int i = 0; i < loggers.length; i++) {
			// A name removed after the snapshot makes getLogger refresh and return a fallback
			// logger, which is rotated only if it is a ServerLog.
			Logger logger = LogService.getLogger(loggers[i]);
			if (logger instanceof ServerLog) {
				ServerLog slog = (ServerLog) logger;
				if (slog.isNonEmpty())
					slog.rotateLog();
			}
		}
		return;
	}
}
