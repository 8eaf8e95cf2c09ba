/*
 * Edits a one-time schedule through a date and a time widget. createValue reads both into a
 * OneTimeSchedule in the editor's time zone. setValue writes a schedule back, activates the widget
 * and notifies the editor's change listener.
 */
package app.task.ui;

import org.eclipse.swt.widgets.Label;

import app.task.DateTimeRow;
import app.task.OneTimeSchedule;
import app.task.Schedule;

class DateTimeEditor extends ValueEditor {

	final DateTimeRow dateTime;
	final Label label;
	final ScheduleEditor owner;

	DateTimeEditor(ScheduleEditor owner, DateTimeRow dateTime, Label label) {
		super();

		this.owner = owner;
		this.dateTime = dateTime;

		this.label = label;
	}

	@Override
	Schedule createValue() {
		// The widget counts months from 0 and the schedule counts them from 1, so March is 2 in
		// the widget and 3 here; setValue subtracts the 1 again.
		return new OneTimeSchedule(
				owner.settings.getTimeZone(),
				dateTime.getDate().getYear(),
				dateTime.getDate().getMonth() + 1,
				dateTime.getDate().getDay(),
				dateTime.getTime().getHours(),
				dateTime.getTime().getMinutes()
				);
	}

	@Override
	void setValue(Schedule value) {
		var dateTimeValue = (OneTimeSchedule) value;

		// At once: one field at a time, a day the shown month lacks (the 31st) would refuse the new month.
		dateTime.getDate().setDate(dateTimeValue.getYear(), dateTimeValue.getMonth() - 1, dateTimeValue.getDay());

		// The schedule carries no seconds, so they are reset to 0.
		dateTime.getTime().setTime(
				dateTimeValue.getHour(),
				dateTimeValue.getMinute(),
				0);

		owner.setActive(dateTime.getControl());

		owner.changeListener.accept(0);
	}

	@Override
	void setLabelText(String text) {
		label.setText(text);
		// Lays out the parent again so it resizes to fit the new label text.
		label.getParent().layout();

		owner.setActive(dateTime.getControl());
	}
}
