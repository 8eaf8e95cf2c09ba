/*
 * Holds two static cached thread pools, created when the class loads. A cached pool reuses idle
 * threads and adds new ones on demand with no upper limit. Each pool gets its threads from a
 * factory built with the pool's own label.
 */
package t3.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.utils.NamedThread;

/**
 * Shared thread pools for work off the UI thread. Their threads are daemons, so they never keep
 * the program alive.
 */
public final class TaskExecutors {

	/** General pool for short asynchronous calls (network requests and the like). */
	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(NamedThread.factory("executor"));

	/** Pool for long-running maintenance work such as the history upgrade. */
	public static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(NamedThread.factory("background"));

	/**
	 * The private constructor means the class is only a holder of the two pools.
	 */
	private TaskExecutors() {
	}
}
