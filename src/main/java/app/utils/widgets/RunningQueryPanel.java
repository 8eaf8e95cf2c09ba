/*
 * Lays out a "Running query..." label, an indeterminate bar, a time label and an optional Cancel
 * button in one column. setStartTime starts a timer on the display that rewrites the time label
 * about once a second. Each run schedules the next, until the panel is disposed.
 */
package app.utils.widgets;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Shown while a query runs: an indeterminate progress bar, when it started, the time elapsed
 * (updated each second) and, if wanted, a Cancel button.
 */
public class RunningQueryPanel extends Composite {

	private final Label timeLabel;

	private LocalDateTime startTime;

	/**
	 * @param showTime   show the start and elapsed time
	 * @param showCancel show a Cancel button that runs {@code onCancel}
	 */
	public RunningQueryPanel(Composite parent, int style, boolean showTime, boolean showCancel, Runnable onCancel) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		Label label = new Label(this, SWT.NONE);
		label.setText("Running query...");
		ProgressBar bar = new ProgressBar(this, SWT.INDETERMINATE);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		timeLabel = new Label(this, SWT.NONE);
		timeLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// The label is always created, so hiding it keeps later code free of null checks; tick
		// still updates it while hidden.
		timeLabel.setVisible(showTime);
		if (showCancel) {
			Button cancel = new Button(this, SWT.PUSH);
			cancel.setText("Cancel");
			cancel.addListener(SWT.Selection, e -> {
				// Disabling the button first means later clicks cannot call onCancel again.
				cancel.setEnabled(false);
				onCancel.run();
			});
		}
	}

	public void setStartTime(LocalDateTime startTime) {
		this.startTime = startTime;
		tick();
	}

	private void tick() {
		// The dispose check ends the timer chain once the panel is gone; a null start time leaves
		// the label unchanged.
		if (isDisposed() || startTime == null) {
			return;
		}
		// getSeconds truncates, so 1.9 s shows as 1 s.
		long seconds = Duration.between(startTime, LocalDateTime.now()).getSeconds();
		timeLabel.setText("Started " + startTime.format(DateTimeFormatter.ofPattern("HH:mm:ss")) + ", " + seconds + " s");
		// timerExec runs the next tick on the display's thread, where touching the label is
		// allowed.
		getDisplay().timerExec(1000, this::tick);
	}
}
