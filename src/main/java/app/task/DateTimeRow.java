/*
 * Pairs a drop-down date picker with a short time picker in one row. Callers place getControl in
 * their own layout and read the two widgets directly.
 */
package app.task;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * A date field beside a time field: the day and minute a one-time schedule runs at.
 */
public class DateTimeRow {

	private final Composite control;

	private final DateTime date;

	private final DateTime time;

	public DateTimeRow(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		// Zero margins let the row line up with the parent's other controls instead of being
		// inset.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		control.setLayout(layout);
		date = new DateTime(control, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		time = new DateTime(control, SWT.TIME | SWT.SHORT | SWT.BORDER);
	}

	public DateTime getDate() {
		return date;
	}

	public DateTime getTime() {
		return time;
	}

	/** The composite holding both fields. */
	public Composite getControl() {
		return control;
	}
}
