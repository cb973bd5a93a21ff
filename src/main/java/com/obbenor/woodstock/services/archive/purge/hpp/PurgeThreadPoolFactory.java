package com.obbenor.woodstock.services.archive.purge.hpp;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the worker threads of the bulk purge (PurgeConsumerThread1, 2, ...).
 */
public class PurgeThreadPoolFactory implements ThreadFactory {
	private final AtomicInteger count = new AtomicInteger();

	public Thread newThread(Runnable r) {
		return new Thread(r, "PurgeConsumerThread" + count.incrementAndGet());
	}
}
