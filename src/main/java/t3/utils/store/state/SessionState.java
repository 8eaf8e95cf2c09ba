/*
 * Answers from any thread whether a visible wizard dialog is open. It finds the existing display
 * and scans its shells on the UI thread. The single shared instance holds no state, so every call
 * looks again.
 */
package t3.utils.store.state;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.SwtUtils;

/**
 * The state of the running UI session that background services check before they interrupt the
 * user: {@link #isActive()} tells whether a wizard (activation, setup, sharing...) is open in
 * front of the user. It may be asked from any thread; no display is created for the question.
 */
public final class SessionState {

	private static final SessionState INSTANCE = new SessionState();

	private SessionState() {
	}

	public static SessionState getInstance() {
		return INSTANCE;
	}

	/**
	 * True while a visible wizard dialog is open. False when there is no UI display (yet) or it
	 * is gone.
	 */
	public boolean isActive() {
		Display display = SwtUtils.findDisplay();
		if (display == null || display.isDisposed()) {
			return false;
		}
		// The check runs on the UI thread, so its result is handed back to the calling thread
		// through this holder.
		AtomicBoolean open = new AtomicBoolean();
		Runnable check = () -> {
			if (display.isDisposed()) {
				return;
			}
			for (Shell shell : display.getShells()) {
				// A wizard is recognized by the data JFace stores on its shell, which is the
				// dialog object itself.
				if (!shell.isDisposed() && shell.isVisible() && shell.getData() instanceof WizardDialog) {
					open.set(true);
					return;
				}
			}
		};
		try {
			// On the UI thread the check runs directly, because syncExec from elsewhere blocks
			// until the UI thread has run it.
			if (display.getThread() == Thread.currentThread()) {
				check.run();
			} else {
				display.syncExec(check);
			}
		} catch (SWTException e) {
			// The display went away while asking.
			return false;
		}
		return open.get();
	}
}
