/*
 * Only RuntimeException is caught and logged; an Error still reaches the caller, and the caller
 * cannot tell whether the action failed.
 */
package t3.eldanex.mongodb.app;

import org.pmw.tinylog.Logger;

/**
 * Runs an action on the calling thread and logs what it throws instead of passing it on.
 */
public final class SafeRunner {

	private SafeRunner() {
	}

	public static void run(Runnable action) {
		try {
			action.run();
		} catch (RuntimeException e) {
			Logger.error(e, "Action failed");
		}
	}
}
