/*
 * Gives background work a readable name, daemon status and a handler that logs uncaught
 * exceptions. factory wraps this in a ThreadFactory for executors and numbers the threads of each
 * factory separately.
 */
package app.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.pmw.tinylog.Logger;

/**
 * A background thread with a name of its own, so it can be told apart in logs and thread dumps.
 * It is a daemon (it does not keep the program alive) and logs any exception that ends it.
 */
public class NamedThread extends Thread {

	private static final UncaughtExceptionHandler LOGGING_HANDLER =
			(thread, error) -> Logger.error(error, "Uncaught exception in thread " + thread.getName());

	public NamedThread(Runnable task, String name) {
		super(task, name);
		setDaemon(true);
		// Set on each thread, so a failure that ends this thread is logged instead of going to the
		// default handler.
		setUncaughtExceptionHandler(LOGGING_HANDLER);
	}

	/**
	 * A thread factory for executors; its threads are named {@code name-1}, {@code name-2}...
	 */
	public static ThreadFactory factory(String name) {
		// Each factory has its own counter, so two factories named "load" each start at load-1;
		// incrementAndGet keeps the numbers distinct when threads are created at the same time.
		final AtomicInteger counter = new AtomicInteger();
		return task -> new NamedThread(task, name + "-" + counter.incrementAndGet());
	}

	/** Same as {@link #factory(String)}. */
	public static ThreadFactory newFactory(String name) {
		return factory(name);
	}
}
