/*
 * Works out future runs from the interval, the daily window and the first day, all read in the
 * schedule's zone. nextRunAfter starts at the later of the given instant's day and the first day.
 * It then either rounds up to the next day on the DAYS grid or walks the window step by step,
 * checking up to three days. Each day's window restarts at its opening minute, so steps do not
 * carry over midnight.
 */
package app.task;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * A schedule that runs a task again and again: every so many minutes or hours within a daily
 * time window, or every so many days at the start of the window. Times are in a time zone.
 */
public class RepeatSchedule implements Schedule {

	/** The unit of the interval. */
	public enum Unit {
		MINUTES, HOURS, DAYS
	}

	/**
	 * Zone id text; getZone parses it on each call.
	 */
	private final String zone;

	private final int every;

	private final Unit unit;

	/** Minute of the day the window opens. */
	private final int fromMinute;

	/** Minute of the day the window closes (inclusive). */
	private final int toMinute;

	/** The first day runs may happen (and the day counting of DAYS starts from). */
	private final String startDay;

	public RepeatSchedule(ZoneId zone, int every, Unit unit, LocalTime from, LocalTime to, LocalDate startDay) {
		// Zero and negative intervals are rejected, since they would never advance the loops
		// below.
		if (every < 1) {
			throw new IllegalArgumentException("The interval must be at least 1");
		}
		this.zone = (zone == null ? ZoneId.systemDefault() : zone).getId();
		this.every = every;
		this.unit = unit;
		// Seconds of from and to are dropped.
		this.fromMinute = from.getHour() * 60 + from.getMinute();
		this.toMinute = to.getHour() * 60 + to.getMinute();
		// Kept as ISO text and read back by getStartDay.
		this.startDay = startDay.toString();
	}

	public ZoneId getZone() {
		return ZoneId.of(zone);
	}

	public int getEvery() {
		return every;
	}

	public Unit getUnit() {
		return unit;
	}

	public LocalTime getFrom() {
		return LocalTime.of(fromMinute / 60, fromMinute % 60);
	}

	public LocalTime getTo() {
		return LocalTime.of(toMinute / 60, toMinute % 60);
	}

	public LocalDate getStartDay() {
		return LocalDate.parse(startDay);
	}

	@Override
	public Instant nextRunAfter(Instant after) {
		ZoneId zoneId = getZone();
		LocalDate first = getStartDay();
		// A missing instant counts as the epoch, which makes the first day the starting day.
		ZonedDateTime from = (after == null ? Instant.EPOCH : after).atZone(zoneId);
		LocalDate day = from.toLocalDate().isBefore(first) ? first : from.toLocalDate();
		if (unit == Unit.DAYS) {
			// Days since the first day, counted on local dates so zones cannot shift them. With
			// every 3, a day 4 days after the first gives rest 1 and moves on 2 days, to day 6.
			// When rest is 0 and that day's time has already passed, the loop tries the day every
			// days later.
			long offset = Duration.between(first.atStartOfDay(), day.atStartOfDay()).toDays();
			long rest = offset % every;
			if (rest != 0) {
				day = day.plusDays(every - rest);
			}
			for (int i = 0; i < 3; i++) {
				Instant run = day.atTime(getFrom()).atZone(zoneId).toInstant();
				if (after == null || run.isAfter(after)) {
					return run;
				}
				day = day.plusDays(every);
			}
			return null;
		}
		// HOURS is turned into minutes so both units share the loop. A window from 08:00 to 09:00
		// every 20 minutes gives 08:00, 08:20, 08:40 and 09:00, the last because toMinute is
		// inclusive.
		int step = unit == Unit.HOURS ? every * 60 : every;
		// Two days always hold a run after any instant, unless the window is empty.
		for (int i = 0; i < 3; i++, day = day.plusDays(1)) {
			for (int minute = fromMinute; minute <= toMinute; minute += step) {
				Instant run = day.atTime(minute / 60, minute % 60).atZone(zoneId).toInstant();
				if (after == null || run.isAfter(after)) {
					return run;
				}
			}
		}
		// Reached when the window closes before it opens, so no minute fits.
		return null;
	}

	@Override
	public String toString() {
		// Gives for example "every 15 minutes from 08:00 to 18:00" followed by the zone id.
		String interval = "every " + every + " " + unit.name().toLowerCase();
		if (unit == Unit.DAYS) {
			return interval + " at " + getFrom() + " " + zone;
		}
		return interval + " from " + getFrom() + " to " + getTo() + " " + zone;
	}
}
