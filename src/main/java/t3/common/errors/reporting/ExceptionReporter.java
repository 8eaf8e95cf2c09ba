/*
 * Logs exceptions that reached no other handler and, when the calling thread owns a live SWT
 * display, shows a modal error dialog built from the exception's class and message. The dialog
 * blocks the caller until it is closed. A flag shared across all calls keeps a second dialog from
 * opening while one is already showing.
 */
package t3.common.errors.reporting;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Reports exceptions that nothing else handled: it writes them to the log and, on the UI thread,
 * tells the user in a modal error message before the program goes on (usually to shut down).
 */
public enum ExceptionReporter {

	/**
	 * The single enum constant gives one shared instance, so every caller shares the same
	 * reporting flag.
	 */
	INSTANCE;

	/** Set while a report is shown, so an exception raised meanwhile is only logged. */
	private final AtomicBoolean reporting = new AtomicBoolean();

	public static ExceptionReporter getInstance() {
		return INSTANCE;
	}

	/**
	 * Logs the exception and, when called on a thread that runs a live display, shows it to the
	 * user. Returns once the user has closed the message.
	 */
	public void handleCaughtException(Throwable t) {
		Logger.error(t, "Unexpected error");
		// getCurrent is null on any thread that is not a UI thread, so exceptions on background
		// threads are only logged.
		Display display = Display.getCurrent();
		if (display == null || display.isDisposed()) {
			return;
		}
		// Opening the dialog runs a nested event loop, so an exception raised while it is showing
		// can re-enter here. The flag turns that second report into a log entry only.
		if (!reporting.compareAndSet(false, true)) {
			return;
		}
		try {
			MessageDialog.openError(findParent(display), "Unexpected Error", describe(t));
		} catch (RuntimeException | Error e) {
			Logger.error(e, "Could not show the unexpected error to the user");
		} finally {
			// The flag is cleared in finally, so a dialog that failed to open does not silence
			// later reports.
			reporting.set(false);
		}
	}

	/** The active shell, or else any visible one still alive; null if there is none. */
	private static Shell findParent(Display display) {
		Shell active = display.getActiveShell();
		if (active != null && !active.isDisposed()) {
			return active;
		}
		for (Shell shell : display.getShells()) {
			if (!shell.isDisposed() && shell.isVisible()) {
				return shell;
			}
		}
		return null;
	}

	private static String describe(Throwable t) {
		// For example, an IllegalStateException with message "bad" gives the header, then
		// "IllegalStateException: bad", then the log note. A null throwable gives only the header
		// and the note, and a blank message drops the ": " part.
		StringBuilder text = new StringBuilder("An unexpected error has occurred");
		if (t != null) {
			text.append(":\n\n").append(t.getClass().getSimpleName());
			if (t.getMessage() != null && !t.getMessage().isBlank()) {
				text.append(": ").append(t.getMessage());
			}
		}
		text.append("\n\nThe details have been written to the application log.");
		return text.toString();
	}
}
