/*
 * Runs a single daemon thread that takes events from an unbounded queue and hands each one to
 * every registered handler that accepts its type, in registration order. The synchronized start
 * and shutdown guard the thread field and the flag. The loop reads the volatile flag, and shutdown
 * also interrupts the thread so it wakes from polling.
 */
package t3.sharing.dispatch;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

/**
 * Hands the program's background events (changes to shared folders and resources, invitations)
 * to the handlers registered for them. Events are queued by {@link #dispatch(AppEvent)} from any
 * thread and delivered one after another on the dispatcher's own thread, started by
 * {@link #start()} and ended by {@link #onApplicationShutdown()}. Events dispatched before the
 * start wait in the queue.
 * <p>
 * Where the events come from (the team-sharing server) is not part of the dispatcher: whatever
 * receives them calls {@link #dispatch(AppEvent)}.
 */
public enum AppEventDispatcher {

	INSTANCE;

	/**
	 * Copy-on-write, so delivery iterates a snapshot: handlers may add or remove handlers while
	 * handling an event without disturbing the loop.
	 */
	private final List<AppEventHandler> handlers = new CopyOnWriteArrayList<>();

	private final BlockingQueue<AppEvent> queue = new LinkedBlockingQueue<>();

	private Thread thread;

	private volatile boolean running;

	/** Starts delivering events. Starting twice has no further effect. */
	public synchronized void start() {
		if (running) {
			return;
		}
		running = true;
		thread = new Thread(this::deliverLoop, "AppEventDispatcher");
		// A daemon thread, so it never keeps the JVM running on its own.
		thread.setDaemon(true);
		thread.start();
		Logger.debug("Event dispatcher started");
	}

	/** Stops delivering; events still queued are dropped. */
	public synchronized void onApplicationShutdown() {
		running = false;
		if (thread != null) {
			// The interrupt wakes the thread from its poll at once, and the loop then returns.
			thread.interrupt();
			thread = null;
		}
		queue.clear();
	}

	public boolean isRunning() {
		return running;
	}

	public void addEventHandler(AppEventHandler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeEventHandler(AppEventHandler handler) {
		handlers.remove(handler);
	}

	/** Queues an event for delivery. */
	public void dispatch(AppEvent event) {
		if (event != null) {
			// Events are queued even while stopped and wait there until start; the unbounded queue
			// never blocks the caller.
			queue.add(event);
		}
	}

	/** How many events wait for delivery. */
	public int getPendingCount() {
		return queue.size();
	}

	private void deliverLoop() {
		while (running) {
			AppEvent event;
			try {
				// The one-second timeout makes the loop recheck running at least once a second.
				event = queue.poll(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return;
			}
			if (event != null) {
				deliver(event);
			}
		}
	}

	private void deliver(AppEvent event) {
		for (AppEventHandler handler : handlers) {
			try {
				if (handler.accepts(event.getType())) {
					handler.handle(event);
				}
			} catch (RuntimeException e) {
				Logger.error(e, "Event handler {} failed on {}", handler.getClass().getName(), event.getType());
			}
		}
	}
}
