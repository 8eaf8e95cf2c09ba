/*
 * A composite with an indeterminate progress bar, a label showing elapsed minutes and seconds, and
 * a Cancel button that runs a given action once. A one-second timer started in the constructor
 * keeps updating the label until the panel is disposed. setTime sets the start point the count
 * runs from.
 */
package t3.utils.swt;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Shows that an operation is running: an indeterminate bar, the time elapsed since the start time
 * (when {@code showTime}) and a Cancel button that runs the cancel action; {@code centered} puts
 * it in the middle of the space it is given.
 */
public class ProgressPanel extends Composite {

	private final Label timeLabel;
	private final Button cancelButton;
	private LocalDateTime startTime;

	public ProgressPanel(Composite parent, int style, boolean showTime, boolean centered, Runnable cancelAction) {
		super(parent, style);
		// The panel sets its own GridData, so its parent must use a GridLayout.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		int vAlign = centered ? SWT.CENTER : SWT.TOP;
		ProgressBar bar = new ProgressBar(this, SWT.INDETERMINATE);
		// With centered, the bar and button both grab vertical space and split the spare height,
		// which puts them mid-panel; otherwise they stay at the top.
		bar.setLayoutData(new GridData(SWT.CENTER, vAlign, true, centered, 1, 1));
		timeLabel = new Label(this, SWT.CENTER);
		timeLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		timeLabel.setVisible(showTime);
		cancelButton = new Button(this, SWT.PUSH);
		cancelButton.setText("Cancel");
		cancelButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, centered));
		// Without an action, the button is disabled from the start.
		cancelButton.setEnabled(cancelAction != null);
		cancelButton.addListener(SWT.Selection, e -> {
			// Disabling the button before running the action keeps a second click from running it
			// again.
			cancelButton.setEnabled(false);
			if (cancelAction != null) {
				cancelAction.run();
			}
		});
		tick();
	}

	/** Sets the start time the elapsed time counts from. */
	public void setTime(LocalDateTime time) {
		startTime = time;
		showElapsed();
	}

	private void tick() {
		if (isDisposed()) {
			return;
		}
		showElapsed();
		// Reschedules itself every second; the isDisposed check above ends the loop once the panel
		// is gone.
		getDisplay().timerExec(1000, this::tick);
	}

	private void showElapsed() {
		// Without a start time, the label shows only "Running...".
		if (startTime == null || timeLabel.isDisposed()) {
			timeLabel.setText("Running...");
			return;
		}
		long seconds = Duration.between(startTime, LocalDateTime.now()).getSeconds();
		// Minutes are not wrapped into hours: 3725 seconds shows as "Running... 62:05".
		timeLabel.setText(String.format("Running... %d:%02d", seconds / 60, seconds % 60));
	}

	/** The Cancel button (for the owner's tests and focus). */
	public Button getCancelButton() {
		return cancelButton;
	}
}
