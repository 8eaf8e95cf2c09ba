/*
 * Runs a UiTask on a new named thread and catches its failure. It reports the outcome through the
 * display's asyncExec, so the callback runs on the UI thread.
 */
package t3.utils.mongo.tasks;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.utils.jobs.tasks.UiTask;

/**
 * Runs a task on a thread of its own and tells a callback on the UI thread how it ended.
 */
public final class BackgroundTasks {

	/** Told on the UI thread how a task ended. */
	public interface Callback {

		/** @param error the failure, or null when the task succeeded */
		void done(Throwable error);
	}

	private BackgroundTasks() {
	}

	/**
	 * @param name the name of the thread, or null for the task's class name
	 * @param callback told when the task ended, or null
	 */
	public static void run(UiTask task, String name, Callback callback) {
		// The display is captured on the calling thread, because Display.getCurrent gives null on
		// the worker thread.
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		new NamedThread(() -> {
			Throwable error = null;
			try {
				task.execute();
			} catch (Exception | LinkageError e) {
				Logger.warn(e, "{} failed", task.getClass().getSimpleName());
				error = e;
			}
			// A final copy of error, so that the lambda can capture it.
			Throwable result = error;
			// If the display was disposed in the meantime, the callback is dropped without being
			// called.
			if (callback != null && !display.isDisposed()) {
				display.asyncExec(() -> callback.done(result));
			}
		}, name != null ? name : task.getClass().getSimpleName()).start();
	}
}
