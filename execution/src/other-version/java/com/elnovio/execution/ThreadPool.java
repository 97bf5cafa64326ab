package com.elnovio.execution;

import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base interface for all ThreadPools.
 *
 */
public interface ThreadPool extends ScheduledExecutorService {
	/**
	 * Interface fields are implicitly public static final, so all implementations share this
	 * logger.
	 */
	static final Logger log = LoggerFactory.getLogger(ThreadPool.class);

	UUID getID();
	Type type();
	String name();
	void init();

	/**
	 * Get the statistics for this pool.
	 */
	String statistics();
}
