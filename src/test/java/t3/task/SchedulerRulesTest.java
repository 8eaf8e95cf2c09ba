package t3.task;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

import app.task.OneTimeSchedule;
import app.task.RepeatSchedule;

/** When the scheduler launches a task: a run between the previous check and now, once or repeated within the day's window. */
class SchedulerRulesTest {

	private static Instant at(String time) {
		return Instant.parse("2026-12-13T" + time + "Z");
	}

	@Test
	void oneTimeScheduleIsDueOnlyInTheCheckThatCoversItsMinute() {
		OneTimeSchedule once = new OneTimeSchedule(ZoneOffset.UTC, 2026, 12, 13, 10, 30);
		assertTrue(TaskLauncher.Scheduler.isDue(once, at("10:29:50"), at("10:30:05")));
		assertFalse(TaskLauncher.Scheduler.isDue(once, at("10:30:05"), at("10:30:20")));
		assertFalse(TaskLauncher.Scheduler.isDue(once, at("10:29:00"), at("10:29:15")));
		assertFalse(TaskLauncher.Scheduler.isDue(null, at("10:29:50"), at("10:30:05")));
	}

	@Test
	void repeatScheduleRunsEveryStepInsideItsWindowOnly() {
		RepeatSchedule every15 = new RepeatSchedule(ZoneOffset.UTC, 15, RepeatSchedule.Unit.MINUTES,
				LocalTime.of(9, 0), LocalTime.of(17, 0), LocalDate.of(2026, 12, 1));
		assertTrue(TaskLauncher.Scheduler.isDue(every15, at("10:14:50"), at("10:15:05")));
		assertFalse(TaskLauncher.Scheduler.isDue(every15, at("10:16:00"), at("10:16:15")));
		assertFalse(TaskLauncher.Scheduler.isDue(every15, at("17:14:50"), at("17:15:05")));
	}
}
