/*
 * Builds a four-column form with two options, each a radio with its fields, and lets
 * ScheduleEditor enable only the active one. Every change ends in refresh(), which rebuilds a
 * schedule from the controls and enables OK only when that succeeds. okPressed builds it once more
 * and keeps it for getSchedule. A one-time schedule comes from DateTimeEditor, in the zone of the
 * initial one-time schedule or else the computer's. A repeating one always uses the computer's
 * zone and starts today.
 */
package app.task.ui;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.task.DateTimeRow;
import app.task.OneTimeSchedule;
import app.task.RepeatSchedule;
import app.task.Schedule;

/**
 * Sets when a task runs by itself: once, at a date and time, or repeatedly, every so many
 * minutes or hours between two times of the day (or every so many days). A one-time schedule
 * keeps its own time zone; new ones and repeats are in the computer's.
 */
class ScheduleDialog extends Dialog {

	/**
	 * The combo index serves as the RepeatSchedule.Unit ordinal both when showing and when
	 * building, so this order must match the enum's.
	 */
	private static final String[] UNITS = { "minutes", "hours", "days" };

	/**
	 * Null for a task without a schedule; it decides which option and values are shown first.
	 */
	private final Schedule initial;

	/**
	 * Set only by okPressed; null until OK succeeds.
	 */
	private Schedule schedule;

	/** "Repeat every": the repeating schedule. */
	private Button enabledRadio;

	/** "Run once at": the one-time schedule. */
	private Button disabledRadio;

	private DateTime startDate;

	private DateTime startTime;

	private Text valueText;

	private Combo unitCombo;

	private DateTime timeFrom;

	private DateTime timeTo;

	/** The one-time option: makes and shows the one-time schedule. */
	private DateTimeEditor once;

	private ScheduleEditor editor;

	/**
	 * Null until the button bar is built, which refresh checks.
	 */
	Button okButton;

	ScheduleDialog(Shell parent, Schedule initial) {
		super(parent);
		this.initial = initial;
	}

	/** The schedule the user set (after OK). */
	Schedule getSchedule() {
		return schedule;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Schedule task");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// NO_RADIO_GROUP stops SWT from switching the two radios itself; ScheduleEditor.setActive
		// sets both selections.
		Composite body = new Composite(area, SWT.NO_RADIO_GROUP);
		body.setLayout(new GridLayout(4, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		disabledRadio = new Button(body, SWT.RADIO);
		disabledRadio.setText("Run once at");
		DateTimeRow row = new DateTimeRow(body);
		// The date and time span the two middle columns, leaving the fourth for the zone label.
		row.getControl().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		startDate = row.getDate();
		startTime = row.getTime();
		Label zoneOnce = new Label(body, SWT.NONE);

		enabledRadio = new Button(body, SWT.RADIO);
		enabledRadio.setText("Repeat every");
		valueText = new Text(body, SWT.BORDER);
		GridData valueData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		valueData.widthHint = 50;
		valueText.setLayoutData(valueData);
		unitCombo = new Combo(body, SWT.READ_ONLY);
		unitCombo.setItems(UNITS);
		// This empty label fills the fourth column, so the next row starts at column one.
		new Label(body, SWT.NONE);

		new Label(body, SWT.NONE).setText("between");
		timeFrom = new DateTime(body, SWT.TIME | SWT.SHORT | SWT.BORDER);
		new Label(body, SWT.NONE).setText("and");
		timeTo = new DateTime(body, SWT.TIME | SWT.SHORT | SWT.BORDER);

		Label zone = new Label(body, SWT.NONE);
		zone.setText("Repeating times are in the time zone " + ZoneId.systemDefault().getId() + ".");
		zone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		// A one-time schedule's own zone is kept, so its date and time are shown in the zone it
		// was made in.
		ZoneId onceZone = initial instanceof OneTimeSchedule ? ((OneTimeSchedule) initial).getZone() : ZoneId.systemDefault();
		// The editor's listener ignores its int argument and just refreshes.
		editor = new ScheduleEditor(TimeZone.getTimeZone(onceZone), changed -> refresh());
		editor.addOption(disabledRadio, row.getControl(), startDate, startTime, zoneOnce);
		editor.addOption(enabledRadio, valueText, unitCombo, timeFrom, timeTo);
		once = new DateTimeEditor(editor, row, zoneOnce);
		// setUp needs once, so it runs after once exists. It also fills the fields before
		// setActive enables and disables them.
		setUp();
		once.setLabelText("(" + onceZone.getId() + ")");
		// Repeating schedules open on the repeat option; one-time schedules, or none, open on the
		// run-once option.
		editor.setActive(initial instanceof RepeatSchedule ? enabledRadio : row.getControl());

		// Picks the option from the repeat radio's state after a click.
		Runnable onChange = () -> editor.setActive(enabledRadio.getSelection() ? enabledRadio : row.getControl());
		enabledRadio.addSelectionListener(new ScheduleOptionListener(this, enabledRadio, disabledRadio, startDate, valueText,
				unitCombo, timeFrom, timeTo, onChange));
		disabledRadio.addSelectionListener(new LabelClickListener(editor, zoneOnce));
		unitCombo.addSelectionListener(new HourFieldListener(this, unitCombo, valueText, enabledRadio));
		// Every edit of the count field rechecks OK.
		valueText.addListener(SWT.Modify, e -> refresh());
		return area;
	}

	/** Shows the schedule the task has, or a one-time run an hour from now. */
	private void setUp() {
		// The defaults are every 1 hour over the whole day, 00:00 to 23:59.
		timeFrom.setTime(0, 0, 0);
		timeTo.setTime(23, 59, 0);
		unitCombo.select(1);
		valueText.setText("1");
		if (initial instanceof OneTimeSchedule) {
			// A one-time schedule fills the date and time from itself and leaves the repeat
			// defaults.
			once.setValue(initial);
			return;
		}
		// Example: at 10:20:35 the run-once fields show 11:20 today. Near midnight, plusHours also
		// rolls the date over.
		LocalDateTime next = LocalDateTime.now().plusHours(1).withSecond(0).withNano(0);
		// SWT months count from 0, hence the minus one.
		startDate.setDate(next.getYear(), next.getMonthValue() - 1, next.getDayOfMonth());
		startTime.setTime(next.getHour(), next.getMinute(), 0);
		if (initial instanceof RepeatSchedule) {
			RepeatSchedule r = (RepeatSchedule) initial;
			valueText.setText(String.valueOf(r.getEvery()));
			unitCombo.select(r.getUnit().ordinal());
			timeFrom.setTime(r.getFrom().getHour(), r.getFrom().getMinute(), 0);
			// Only hour and minute are shown; seconds are set to zero.
			timeTo.setTime(r.getTo().getHour(), r.getTo().getMinute(), 0);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// JFace builds the button bar after the dialog area, so this is the first refresh that
		// reaches okButton; earlier calls return at the null check.
		refresh();
	}

	/** Enables OK while the settings make a schedule. */
	void refresh() {
		if (okButton == null || okButton.isDisposed()) {
			return;
		}
		// The start time stays off while repeating. This runs after setActive on every change, so
		// it overrides the field state setActive gave.
		startTime.setEnabled(!enabledRadio.getSelection());
		okButton.setEnabled(buildSchedule() != null);
	}

	/** The schedule the controls describe, or null when they describe none. */
	private Schedule buildSchedule() {
		ZoneId zone = ZoneId.systemDefault();
		if (!enabledRadio.getSelection()) {
			return once.createValue();
		}
		String value = valueText.getText().trim();
		// isNumeric accepts only digits, so "-5" and "1.5" fail here, as does empty text.
		if (StringUtils.isEmpty(value) || !StringUtils.isNumeric(value) || unitCombo.getSelectionIndex() < 0) {
			return null;
		}
		int every;
		try {
			// Digits can still overflow an int: "99999999999" throws and yields null.
			every = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return null;
		}
		LocalTime from = LocalTime.of(timeFrom.getHours(), timeFrom.getMinutes());
		LocalTime to = LocalTime.of(timeTo.getHours(), timeTo.getMinutes());
		// Zero is refused, and so is an end before the start, such as from 09:00 to 08:00; equal
		// times pass.
		if (every < 1 || to.isBefore(from)) {
			return null;
		}
		// The schedule starts today in the computer's zone; the unit is the combo index used as
		// the Unit ordinal.
		return new RepeatSchedule(zone, every, RepeatSchedule.Unit.values()[unitCombo.getSelectionIndex()], from, to, LocalDate.now(zone));
	}

	@Override
	protected void okPressed() {
		// The schedule is built again rather than reused from refresh, so it matches the controls
		// at the moment of OK. When it is null, the dialog stays open.
		schedule = buildSchedule();
		if (schedule != null) {
			super.okPressed();
		}
	}
}
