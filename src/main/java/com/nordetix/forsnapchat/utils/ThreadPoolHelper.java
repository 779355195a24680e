/*
 * Lazily created singleton that wraps a fixed pool of four threads; submitted tasks wait in a
 * queue while all four are busy.
 */
package com.nordetix.forsnapchat.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolHelper {

	private static final int POOL_SIZE = 4;

	private static ThreadPoolHelper instance;

	private final ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);

	private ThreadPoolHelper() {
	}

	public static synchronized ThreadPoolHelper getInstance() {
		if (instance == null) {
			instance = new ThreadPoolHelper();
		}
		return instance;
	}

	public void submit(Runnable runnable) {
		// The returned Future is dropped, so an exception thrown by a task is not reported
		// anywhere.
		pool.submit(runnable);
	}

}
