/*
 * Wraps an SWT label that shows elapsed time as minutes:seconds, with " ..." added while the query
 * still runs, and shows the start time as a tooltip. Both setters do nothing once the label is
 * disposed, so late timer callbacks are harmless.
 */
package t3.utils.timing;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows how long the running or last query took, and when it started as its tooltip.
 */
public class ElapsedLabel {

	private static final DateTimeFormatter START = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Label label;

	public ElapsedLabel(Composite parent) {
		label = new Label(parent, SWT.NONE);
	}

	public Label getControl() {
		return label;
	}

	/** Shows the time; {@code done} tells that the query finished. */
	public void setElapsed(Duration elapsed, boolean done) {
		if (isDisposed()) {
			return;
		}
		// toMinutes is the full count, not capped at 60, and the seconds are zero-padded. For
		// example, 75 s shows "1:15" and 3725 s shows "62:05".
		String time = String.format("%d:%02d", elapsed.toMinutes(), elapsed.toSecondsPart());
		label.setText(done ? time : time + " ...");
		// The parent is laid out again because the text width changes, for example when the " ..."
		// suffix is dropped.
		label.getParent().layout();
	}

	public void setStart(LocalDateTime start) {
		if (!isDisposed()) {
			label.setToolTipText("Started " + START.format(start));
		}
	}

	public boolean isDisposed() {
		return label.isDisposed();
	}
}
