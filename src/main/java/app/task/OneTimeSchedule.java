/*
 * Stores one local date and time plus a zone id, and turns them into an instant only when asked.
 * nextRunAfter gives that instant until it has passed, then null.
 */
package app.task;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.TimeZone;

/**
 * A schedule that runs a task once, at a minute of a day in a time zone. Months count from one.
 */
public class OneTimeSchedule implements Schedule {

	/**
	 * Kept as the zone id text and turned back into a ZoneId by getZone on each call.
	 */
	private final String zone;

	private final int year;

	private final int month;

	private final int day;

	private final int hour;

	private final int minute;

	public OneTimeSchedule(ZoneId zone, int year, int month, int day, int hour, int minute) {
		// A null zone means the system default at construction time.
		this.zone = (zone == null ? ZoneId.systemDefault() : zone).getId();
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
	}

	public OneTimeSchedule(TimeZone zone, int year, int month, int day, int hour, int minute) {
		this(zone == null ? null : zone.toZoneId(), year, month, day, hour, minute);
	}

	public ZoneId getZone() {
		return ZoneId.of(zone);
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	/** The moment of the run. */
	public Instant getRunTime() {
		// Invalid fields such as month 13 throw DateTimeException here, not in the constructor. In
		// a daylight-saving gap, atZone moves the time later by the gap's length.
		return LocalDateTime.of(year, month, day, hour, minute).atZone(getZone()).toInstant();
	}

	@Override
	public Instant nextRunAfter(Instant after) {
		Instant run = getRunTime();
		// A null instant yields the run; an instant equal to or after the run yields null, so the
		// schedule never repeats.
		return after == null || run.isAfter(after) ? run : null;
	}

	@Override
	public String toString() {
		// Year padded to four digits and the other fields to two, followed by the zone id.
		return String.format("%04d-%02d-%02d %02d:%02d %s", year, month, day, hour, minute, zone);
	}
}
