/*
 * Runs a single-thread executor as a process-wide singleton and tracks its life cycle in a status
 * field guarded by lock. startAsync creates the executor and switches STARTING to RUNNING from its
 * first job; warmup and submit need RUNNING; markWarm sets warm and drains the callbacks queued by
 * runWhenReady; shutdownAsync drains the executor and waits on a helper thread. The worker
 * reference is compared before status changes, so a stale start or stop cannot overwrite a newer
 * one.
 */
package t3.utils.typescript;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * The in-process service behind the editors' completion and formatting helpers. It owns one
 * worker thread on which all its jobs run one after another, so the services it hosts need no
 * locking of their own.
 * <p>
 * There is no script runtime in this build: the engine is a plain service that is started
 * ({@link #startAsync}), warmed up ({@link #warmup()}, {@link #markWarm()}), given work
 * ({@link #submit(Callable)}) and stopped ({@link #shutdownAsync}). {@link #isReady()} turns true
 * once it is warm, and {@link #runWhenReady(Runnable)} waits for that.
 */
public final class TypeScriptEngine {

	/** The life cycle of the engine. */
	public enum Status {
		STOPPED, STARTING, RUNNING, STOPPING, FAILED
	}

	private static final TypeScriptEngine INSTANCE = new TypeScriptEngine();

	/**
	 * Guards worker, status transitions, readyCallbacks and warmupCount; ready callbacks are run
	 * outside it.
	 */
	private final Object lock = new Object();

	private final List<Runnable> readyCallbacks = new ArrayList<>();

	private ExecutorService worker;

	private volatile Status status = Status.STOPPED;

	private volatile boolean warm;

	private volatile Throwable lastError;

	private long warmupCount;

	private TypeScriptEngine() {
	}

	public static TypeScriptEngine getInstance() {
		return INSTANCE;
	}

	public Status getStatus() {
		return status;
	}

	/** True once the engine is running and warmed up. */
	public boolean isReady() {
		return status == Status.RUNNING && warm;
	}

	/** True while the engine is running, warm or not. */
	public boolean isRunning() {
		return status == Status.RUNNING;
	}

	/** The error of the last failed start or stop, or null. */
	public Throwable getLastError() {
		return lastError;
	}

	/**
	 * Starts the engine's worker thread and reports on it whether the engine runs. Starting an
	 * engine that is running or starting reports the current state.
	 */
	public void startAsync(Consumer<Boolean> onStarted) {
		ExecutorService started;
		synchronized (lock) {
			if (status == Status.RUNNING || status == Status.STARTING) {
				// A repeated start reports true at once, even while the first start is still
				// pending, and creates no second executor.
				report(onStarted, true);
				return;
			}
			status = Status.STARTING;
			// warm resets on every start, so a restarted engine needs markWarm again before
			// isReady turns true.
			warm = false;
			worker = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "TypeScriptEngine");
				thread.setDaemon(true);
				return thread;
			});
			started = worker;
		}
		started.execute(() -> {
			boolean running;
			try {
				// The worker thread is the engine: once it runs a job, the engine is up.
				synchronized (lock) {
					// worker == started rejects this job if a shutdown, or a shutdown followed by
					// a new start, replaced the executor before the job ran.
					running = worker == started && status == Status.STARTING;
					if (running) {
						status = Status.RUNNING;
						lastError = null;
					}
				}
			} catch (RuntimeException e) {
				lastError = e;
				status = Status.FAILED;
				running = false;
			}
			report(onStarted, running);
		});
	}

	/**
	 * One warm-up cycle: runs a job through the engine and waits for it, so the thread and the
	 * services are loaded before the user needs them. Does nothing unless the engine runs.
	 */
	public void warmup() {
		if (status != Status.RUNNING) {
			return;
		}
		try {
			submit(() -> {
				synchronized (lock) {
					warmupCount++;
				}
				return null;
			}).get(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			Logger.debug(e, "TypeScriptEngine warm-up cycle failed");
		}
	}

	/** How many warm-up cycles have run since the engine was started. */
	public long getWarmupCount() {
		synchronized (lock) {
			return warmupCount;
		}
	}

	/** Marks the engine warm and runs the callbacks waiting for it. */
	public void markWarm() {
		List<Runnable> callbacks;
		synchronized (lock) {
			if (status != Status.RUNNING) {
				return;
			}
			warm = true;
			// Copying and clearing under the lock lets the callbacks run outside it; because warm
			// is already true, a callback that calls runWhenReady runs its task at once instead of
			// queuing it again.
			callbacks = new ArrayList<>(readyCallbacks);
			readyCallbacks.clear();
		}
		callbacks.forEach(TypeScriptEngine::runCallback);
	}

	/**
	 * Runs the task once the engine is ready: at once (on the calling thread) if it is, otherwise
	 * on the thread that marks it warm.
	 */
	public void runWhenReady(Runnable task) {
		synchronized (lock) {
			// The check and the add share the lock with markWarm, so a task is either queued
			// before the drain or sees the engine ready; queued tasks are dropped only when a
			// shutdown clears the queue.
			if (!isReady()) {
				readyCallbacks.add(task);
				return;
			}
		}
		runCallback(task);
	}

	/**
	 * Runs a job on the engine.
	 *
	 * @return the job's result; completes exceptionally when the job fails or the engine is not
	 *         running
	 */
	public <T> CompletableFuture<T> submit(Callable<T> job) {
		CompletableFuture<T> result = new CompletableFuture<>();
		ExecutorService current;
		synchronized (lock) {
			// worker is read only when RUNNING, so jobs are refused while STARTING; callers should
			// wait for the start report first.
			current = status == Status.RUNNING ? worker : null;
		}
		if (current == null) {
			result.completeExceptionally(new IllegalStateException("TypeScriptEngine is not running"));
			return result;
		}
		try {
			current.execute(() -> {
				try {
					// Catching Throwable routes errors as well as exceptions into the future, so
					// no failure escapes to the executor.
					result.complete(job.call());
				} catch (Throwable e) {
					result.completeExceptionally(e);
				}
			});
		} catch (RejectedExecutionException e) {
			// The executor may be shut down between reading it and queuing the job; the future
			// then fails instead of the call throwing.
			result.completeExceptionally(e);
		}
		return result;
	}

	/**
	 * Stops the engine: jobs already queued finish, then the worker thread ends. Reports on a
	 * background thread whether the engine stopped within ten seconds.
	 */
	public void shutdownAsync(Consumer<Boolean> onStopped) {
		ExecutorService stopping;
		synchronized (lock) {
			stopping = worker;
			worker = null;
			warm = false;
			readyCallbacks.clear();
			if (stopping == null) {
				status = Status.STOPPED;
				report(onStopped, true);
				return;
			}
			status = Status.STOPPING;
		}
		// shutdown refuses new jobs but lets queued ones finish; the waiter below bounds that
		// wait.
		stopping.shutdown();
		Thread waiter = new Thread(() -> {
			boolean stopped;
			try {
				stopped = stopping.awaitTermination(10, TimeUnit.SECONDS);
				if (!stopped) {
					lastError = new IllegalStateException("TypeScriptEngine did not stop within 10 s");
					// After the ten-second limit, shutdownNow interrupts the running job and
					// discards queued ones, and the report still says false.
					stopping.shutdownNow();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				lastError = e;
				stopped = false;
			}
			synchronized (lock) {
				// A start made while this stop was waiting has set a new worker, so the status is
				// left as that start set it.
				if (worker == null) {
					status = Status.STOPPED;
				}
			}
			report(onStopped, stopped);
		}, "TypeScriptEngineShutdown");
		waiter.setDaemon(true);
		waiter.start();
	}

	/**
	 * A null callback is allowed, and a callback that throws is logged instead of escaping to the
	 * caller or the worker thread.
	 */
	private static void report(Consumer<Boolean> callback, boolean value) {
		if (callback != null) {
			try {
				callback.accept(value);
			} catch (RuntimeException e) {
				Logger.error(e, "TypeScriptEngine callback failed");
			}
		}
	}

	private static void runCallback(Runnable task) {
		try {
			task.run();
		} catch (RuntimeException e) {
			Logger.error(e, "TypeScriptEngine ready callback failed");
		}
	}
}
