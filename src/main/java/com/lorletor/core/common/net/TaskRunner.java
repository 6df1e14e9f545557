/*
 * Holds one shared cached thread pool. Each task runs on an idle thread or a newly created one, so
 * tasks may run concurrently.
 */
package com.lorletor.core.common.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务执行器
 */
public class TaskRunner {
	private static final TaskRunner instance = new TaskRunner();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static TaskRunner getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
