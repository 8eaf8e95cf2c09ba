package app.task.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.task.OneTimeSchedule;

/** The schedule dialog as the tasks tab's "Schedule" opens it. */
class ScheduleDialogTest {

	private Display display;

	private Shell parent;

	@BeforeEach
	void open() {
		display = new Display();
		parent = new Shell(display);
	}

	@AfterEach
	void close() {
		display.dispose();
	}

	@Test
	void oneTimeScheduleKeepsItsMonthAndZone() {
		ScheduleDialog dialog = open(new OneTimeSchedule(ZoneId.of("Asia/Tokyo"), 2031, 3, 5, 14, 30));
		DateTime date = all(dialog.getShell(), DateTime.class).get(0);
		assertEquals(2, date.getMonth());
		assertTrue(all(dialog.getShell(), Label.class).stream().anyMatch(l -> "(Asia/Tokyo)".equals(l.getText())));

		click(dialog.okButton);
		OneTimeSchedule schedule = assertInstanceOf(OneTimeSchedule.class, dialog.getSchedule());
		assertEquals("2031-03-05 14:30 Asia/Tokyo", schedule.toString());
	}

	@Test
	void backToRunOnceLeavesAnIncompleteRepeat() {
		ScheduleDialog dialog = open(null);
		Button repeat = button(dialog.getShell(), "Repeat every");
		Button once = button(dialog.getShell(), "Run once at");
		repeat.setSelection(true);
		click(repeat);
		all(dialog.getShell(), Text.class).get(0).setText("");
		assertFalse(dialog.okButton.isEnabled());

		once.setSelection(true);
		click(once);
		assertTrue(once.getSelection());
		assertFalse(repeat.getSelection());
		assertTrue(dialog.okButton.isEnabled());
		click(dialog.okButton);
		assertInstanceOf(OneTimeSchedule.class, dialog.getSchedule());
	}

	/** Shown while the date widget stands on a 31st (it starts on today's date), a schedule in a shorter month keeps its date. */
	@Test
	void oneTimeScheduleShowsItsDateWhicheverDayTheDialogStartsOn() throws Exception {
		ScheduleDialog dialog = open(null);
		DateTime date = all(dialog.getShell(), DateTime.class).get(0);
		date.setDate(2027, 0, 31);
		java.lang.reflect.Field once = ScheduleDialog.class.getDeclaredField("once");
		once.setAccessible(true);
		((DateTimeEditor) once.get(dialog)).setValue(new OneTimeSchedule(ZoneId.of("UTC"), 2027, 2, 10, 9, 0));
		assertEquals(List.of(2027, 1, 10), List.of(date.getYear(), date.getMonth(), date.getDay()));
	}

	private ScheduleDialog open(app.task.Schedule initial) {
		ScheduleDialog dialog = new ScheduleDialog(parent, initial);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static void click(Button button) {
		button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	private static Button button(Composite root, String text) {
		return all(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	private static <T extends Control> List<T> all(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite c) {
				found.addAll(all(c, type));
			}
		}
		return found;
	}
}
