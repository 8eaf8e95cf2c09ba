/*
 * Modal JFace dialog that, while open, checks the account's verification status through poll tasks
 * on one daemon timer owned by the dialog. create() queues the first poll at once, and both the
 * link and the retry button queue another. The retry button also starts one-second countdown tasks
 * that disable it and rewrite its label. Those tasks are built with the dialog or share the static
 * countdown state. Closing the dialog or disposing its shell cancels the timer, after which
 * scheduling throws and the exception is logged and dropped.
 */
package app.common.licensing.dialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.common.license.LicenseStore;
import t3.common.license.server.LicenseServerClient;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks the user to verify the e-mail address of the account before using a feature that needs it.
 * While open it polls the licence server for the verification status and closes by itself once
 * the address is verified (refreshing the licence). "Check again" polls at once and is then
 * locked for a countdown, so the server is not asked on every click.
 */
public class VerificationDialog extends Dialog {

	/** Seconds the "Check again" button stays locked after use. */
	static final int COUNTDOWN_SECONDS = 30;

	/** Seconds left on the countdown; shared by the countdown tasks. */
	static final AtomicInteger remainingSeconds = new AtomicInteger();

	/** The task that counts {@link #remainingSeconds} down, or null when no countdown runs. */
	static TimerTask countdownTask;

	final LicenseServerClient licenseService = new LicenseServerClient();

	private final String title;
	private final String heading;
	private final String action;
	/**
	 * Daemon timer, so a pending poll or tick does not keep the JVM running; once stopTimers
	 * cancels it, it refuses new tasks with IllegalStateException.
	 */
	private final Timer timer = new Timer("E-mail verification poll", true);

	/**
	 * Set in createButtonsForButtonBar and null before then, so startCountdown needs the button
	 * bar to exist.
	 */
	Button countdownButton;

	VerificationDialog(Shell parent, String title, String heading, String action) {
		super(parent);
		this.heading = heading;
		this.action = action;
		// Title bar with a close box, modal to the whole application, with no resize style.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		// open() blocks until the dialog closes; confirmAccess relies on this to read the status
		// afterwards.
		setBlockOnOpen(true);
		this.title = title;
	}

	/**
	 * Opens the dialog unless the account's e-mail address is verified already.
	 */
	public static void show() {
		if (!LicenseStore.isVerified()) {
			new VerificationDialog(AppWindow.getShell(), "Verify your e-mail address",
					"Please verify your e-mail address", "see shared resources").open();
		}
	}

	/**
	 * Whether the user may go on with an action that needs a verified e-mail address; when it is
	 * not verified yet the dialog is opened first and the answer is taken after it closes.
	 *
	 * @param title dialog title
	 * @param heading first line of the dialog
	 * @param action what the user wanted to do, in lower case ("quick share resource")
	 */
	public static boolean confirmAccess(Shell shell, String title, String heading, String action) {
		if (LicenseStore.isVerified()) {
			return true;
		}
		new VerificationDialog(shell, title, heading, action).open();
		// Read again after the blocking open() returns, whether the user closed the dialog or it
		// closed by itself.
		return LicenseStore.isVerified();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		// A shell can be disposed without close() running, so the timers are stopped here too.
		// Calling stopTimers twice does no harm: Timer.cancel may be repeated and the task is
		// null-checked.
		shell.addDisposeListener(e -> stopTimers());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.create().margins(15, 15).spacing(0, 10).build());

		Label headingLabel = new Label(area, SWT.WRAP);
		headingLabel.setText(heading);
		// The bold font belongs to the JFace font registry, so the dialog does not dispose it.
		headingLabel.setFont(org.eclipse.jface.resource.JFaceResources.getFontRegistry()
				.getBold(org.eclipse.jface.resource.JFaceResources.DEFAULT_FONT));

		Label text = new Label(area, SWT.WRAP);
		// The width hint of 420, scaled for the display, makes the wrapping label break into lines
		// instead of widening the dialog.
		text.setLayoutData(GridDataBuilder.create().grab(true, false).hint(SwtUtils.scaleX(420), SWT.DEFAULT).build());
		text.setText("To " + action + ", the e-mail address of your account has to be verified. "
				+ "Please open the verification e-mail we sent you and click the link in it. "
				+ "This window closes by itself once the address is verified.");

		Link refresh = new Link(area, SWT.NONE);
		refresh.setText("<a>I have verified my address</a>");
		// The link polls at once but starts no countdown, unlike the "Check again" button.
		refresh.addSelectionListener(new RunnableSelectionAdapter(this, this::pollNow));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		countdownButton = createButton(parent, IDialogConstants.RETRY_ID, "Check again", false);
		// Wide enough for the label with the countdown, so the text is not cut off.
		countdownButton.setText("Check again (" + COUNTDOWN_SECONDS + ")");
		// Measured with the longest label, "Check again (30)", before the plain label is set back.
		int width = countdownButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		countdownButton.setText("Check again");
		// Only GridData can take the hint; Math.max keeps the larger of the width JFace set and
		// the measured one.
		if (countdownButton.getLayoutData() instanceof GridData) {
			GridData data = (GridData) countdownButton.getLayoutData();
			data.widthHint = Math.max(data.widthHint, width);
		}
		// Close is the default button, so Enter closes the dialog instead of polling.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	public void create() {
		super.create();
		// getShell() exists only after super.create(), so a poll queued any earlier would be
		// dropped by the shell check in scheduleNextPoll.
		scheduleNextPoll(0);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.RETRY_ID) {
			// The poll is queued before the lock starts, so the countdown never delays this check.
			pollNow();
			startCountdown();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/** Polls the verification status now. */
	void pollNow() {
		scheduleNextPoll(0);
	}

	/** Polls the verification status after the delay (milliseconds) unless the dialog has closed. */
	void scheduleNextPoll(long delay) {
		// A null or disposed shell means the dialog was never created or has closed, so no poll is
		// queued.
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		try {
			// Negative delays are raised to 0, because Timer.schedule rejects them with
			// IllegalArgumentException.
			timer.schedule(new VerificationPollTask(this), Math.max(0, delay));
		} catch (IllegalStateException e) {
			// The timer was cancelled because the dialog closed meanwhile.
			Logger.debug(e);
		}
	}

	/** Locks the "Check again" button for {@link #COUNTDOWN_SECONDS} and shows the time left. */
	void startCountdown() {
		// The lock is the class because countdownTask and remainingSeconds are static and shared
		// by all instances. A countdown already running is cancelled, so only one task counts the
		// shared seconds down.
		synchronized (VerificationDialog.class) {
			if (countdownTask != null) {
				countdownTask.cancel();
			}
			remainingSeconds.set(COUNTDOWN_SECONDS);
			countdownTask = new CountdownCancelTask();
			// First tick one second from now, then one every second.
			timer.scheduleAtFixedRate(countdownTask, 1000, 1000);
		}
		countdownButton.setEnabled(false);
		// Shows "Check again (30)" right away instead of waiting for the first tick.
		updateCountdown(COUNTDOWN_SECONDS);
		// This second task is kept in no field, so only timer.cancel in stopTimers ends it.
		timer.scheduleAtFixedRate(new CountdownTask(this), 1000, 1000);
	}

	/** Shows the seconds left on the button; 0 shows its plain label. */
	void updateCountdown(int seconds) {
		// A disposed button means the dialog has closed; nothing is updated then.
		if (SwtUtils.isDisposed(countdownButton)) {
			return;
		}
		// For example, 12 shows "Check again (12)", while 0 or less shows the plain "Check again".
		countdownButton.setText(seconds > 0 ? "Check again (" + seconds + ")" : "Check again");
		// Lays out the button bar again so the label's new width takes effect.
		countdownButton.getParent().layout(true);
	}

	@Override
	public boolean close() {
		// The timers stop before the shell goes away, so no new poll or tick is started against a
		// closing dialog.
		stopTimers();
		return super.close();
	}

	private void stopTimers() {
		timer.cancel();
		// Uses the same class lock as startCountdown, so a countdown being started and one being
		// cleared do not interleave.
		synchronized (VerificationDialog.class) {
			if (countdownTask != null) {
				countdownTask.cancel();
				countdownTask = null;
			}
		}
	}
}
