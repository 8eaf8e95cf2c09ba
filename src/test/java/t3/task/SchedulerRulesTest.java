/*
 * Checks TaskLauncher.Scheduler's rule for when a task is due, and that a run started by the
 * scheduler records its outcome in the saved task file. isDue takes a schedule plus the previous
 * and the current check instants, and the first two tests probe it with instants around the
 * scheduled minute. The last two save a real task that is due in the current minute and drive one
 * scheduler check through runDueAndReadBack, which waits until the registry saves the task again
 * and then parses that file back.
 */
package t3.task;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import app.task.OneTimeSchedule;
import app.task.RepeatSchedule;
import app.task.TaskRegistry;

/** When the scheduler launches a task: a run between the previous check and now, once or repeated within the day's window. */
class SchedulerRulesTest {

	private static Instant at(String time) {
		// UTC instants on one fixed day, which both schedules below include.
		return Instant.parse("2026-12-13T" + time + "Z");
	}

	@Test
	void oneTimeScheduleIsDueOnlyInTheCheckThatCoversItsMinute() {
		OneTimeSchedule once = new OneTimeSchedule(ZoneOffset.UTC, 2026, 12, 13, 10, 30);
		// 10:30:00 lies between the checks at 10:29:50 and 10:30:05, so this check fires.
		assertTrue(TaskLauncher.Scheduler.isDue(once, at("10:29:50"), at("10:30:05")));
		// The next check starts after 10:30, so the run is not repeated.
		assertFalse(TaskLauncher.Scheduler.isDue(once, at("10:30:05"), at("10:30:20")));
		// Both checks fall before 10:30, so the task is not yet due.
		assertFalse(TaskLauncher.Scheduler.isDue(once, at("10:29:00"), at("10:29:15")));
		// A task with no schedule is never due.
		assertFalse(TaskLauncher.Scheduler.isDue(null, at("10:29:50"), at("10:30:05")));
	}

	@Test
	void repeatScheduleRunsEveryStepInsideItsWindowOnly() {
		// Every 15 minutes from 9:00 up to 17:00 UTC, starting on the given day.
		RepeatSchedule every15 = new RepeatSchedule(ZoneOffset.UTC, 15, RepeatSchedule.Unit.MINUTES,
				LocalTime.of(9, 0), LocalTime.of(17, 0), LocalDate.of(2026, 12, 1));
		// 10:15 is a step (9:00 plus 5 × 15 minutes) and lies inside this check.
		assertTrue(TaskLauncher.Scheduler.isDue(every15, at("10:14:50"), at("10:15:05")));
		// No step falls between 10:16:00 and 10:16:15.
		assertFalse(TaskLauncher.Scheduler.isDue(every15, at("10:16:00"), at("10:16:15")));
		// 17:15 would be a step, but it lies past the window's end at 17:00.
		assertFalse(TaskLauncher.Scheduler.isDue(every15, at("17:14:50"), at("17:15:05")));
	}

	/** A scheduled run keeps its outcome with the saved task, as Run in the tasks tab does: here the licence check's refusal. */
	@Test
	void aScheduledRunKeepsItsOutcomeWithTheSavedTask() throws Exception {
		// Taking the current minute makes the task due in the check runDueAndReadBack makes.
		// lastCheck is set 61 seconds back, so even when the check happens after the minute has
		// rolled over, the minute still falls between the two checks.
		java.time.ZonedDateTime minute = java.time.ZonedDateTime.now(ZoneOffset.UTC);
		// nanoTime in the name keeps the saved tasks of repeated test runs apart.
		EnhancedDataCompareTask task = new EnhancedDataCompareTask("scheduled " + System.nanoTime(), new t3.compare.CompareSettings());
		task.setSchedule(new OneTimeSchedule(ZoneOffset.UTC, minute.getYear(), minute.getMonthValue(), minute.getDayOfMonth(), minute.getHour(), minute.getMinute()));
		TaskRegistry registry = TaskRegistry.getInstance();
		registry.save(task);
		String error = runDueAndReadBack(task).getLastError();
		// Deleted before the assertion, so a failing assertion leaves no saved task behind.
		registry.delete(task);
		assertTrue(error != null && error.endsWith("is not enabled in this edition."), error);
	}

	/** A scheduled run runs the task as saved: the unsaved edits of the task's open tab are neither run nor written. */
	@Test
	void aScheduledRunLeavesTheUnsavedEditsOfTheTasksTabOut(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		// SWT needs a Display; the finally block disposes of it whatever happens.
		org.eclipse.swt.widgets.Display display = new org.eclipse.swt.widgets.Display();
		try {
			// The whole window is built and shown so that OpenItemTabs has a tab folder to open
			// the task into.
			app.eldanex.gui.AppWindow window = app.eldanex.gui.AppWindow.create(new org.eclipse.swt.widgets.Shell(display));
			window.initialize();
			window.loadLayout();
			window.show();
			java.time.ZonedDateTime minute = java.time.ZonedDateTime.now(ZoneOffset.UTC);
			ExportTask task = new ExportTask("scheduled export " + System.nanoTime());
			task.setTargetFolder(dir.resolve("A").toString());
			task.setSchedule(new OneTimeSchedule(ZoneOffset.UTC, minute.getYear(), minute.getMonthValue(), minute.getDayOfMonth(), minute.getHour(), minute.getMinute()));
			TaskRegistry registry = TaskRegistry.getInstance();
			registry.save(task);
			// Opened as the tasks tab's Open does; a new target folder is typed and not saved.
			app.eldanex.gui.OpenItemTabs.getInstance().open(registry.find(task.getId(), null));
			// Breadth-first walk over the active view's widgets: the list grows while it is being
			// indexed, so the children of each Composite are visited in turn.
			java.util.List<org.eclipse.swt.widgets.Control> all = new java.util.ArrayList<>(java.util.List.of(window.getTabFolder().getActiveView()));
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i) instanceof org.eclipse.swt.widgets.Composite composite) {
					all.addAll(java.util.List.of(composite.getChildren()));
				}
			}
			((org.eclipse.swt.widgets.Text) all.stream().filter(org.eclipse.swt.widgets.Text.class::isInstance).findFirst().orElseThrow())
					.setText(dir.resolve("B").toString());

			// The file saved after the scheduled run still names folder A, so the run used the
			// saved task and not the tab's edit.
			org.junit.jupiter.api.Assertions.assertEquals(dir.resolve("A").toString(), ((ExportTask) runDueAndReadBack(task)).getTargetFolder());
			registry.delete(task);
		} finally {
			display.dispose();
		}
	}

	/** Runs the scheduler's check that follows one made a minute ago, so the task's minute lies between them, and reads the task file it saves once the task has run. */
	private static app.task.Task runDueAndReadBack(app.task.Task task) throws Exception {
		TaskRegistry registry = TaskRegistry.getInstance();
		TaskLauncher.Scheduler scheduler = new TaskLauncher.Scheduler();
		// lastCheck is private; setting it 61 seconds back through reflection makes this single
		// check's span cover the whole current minute.
		java.lang.reflect.Field lastCheck = TaskLauncher.Scheduler.class.getDeclaredField("lastCheck");
		lastCheck.setAccessible(true);
		lastCheck.set(scheduler, Instant.now().minusSeconds(61));
		// Saved again once it has run (the registry tells its listeners last).
		java.util.concurrent.CountDownLatch saved = new java.util.concurrent.CountDownLatch(1);
		// The latch opens on the registry's next notification, which comes after the task has run
		// and been saved again.
		Runnable listener = saved::countDown;
		registry.addListener(listener);
		scheduler.check();
		// Allows up to 10 seconds for the run and the save; a timeout returns false and fails the
		// test.
		assertTrue(saved.await(10, java.util.concurrent.TimeUnit.SECONDS));
		registry.removeListener(listener);
		// Reads the file the registry wrote, named after the task id, rather than the object held
		// in memory.
		try (var in = Files.newInputStream(registry.getFolder().resolve(task.getId() + ".xml"))) {
			return TaskRegistry.fromXml(in);
		}
	}
}
