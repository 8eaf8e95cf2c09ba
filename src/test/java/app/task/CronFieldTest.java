/*
 * Checks MinuteField by asking which minutes 0–59 of one fixed UTC hour it matches, and which
 * minute codes it refuses.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** The minute field of a cron expression: steps from a base, ranges, lists and invalid minutes. */
class CronFieldTest {

	private static List<Integer> minutes(String code) {
		MinuteField field = new MinuteField(code);
		return IntStream.range(0, 60).filter(m -> field.matches(ZonedDateTime.of(2026, 1, 1, 10, m, 0, 0, ZoneOffset.UTC)))
				.boxed().toList();
	}

	@Test
	void stepsRangesAndListsMatchTheirMinutes() {
		assertEquals(List.of(0, 15, 30, 45), minutes("*/15"));
		// The base only fixes the remainder: 50 mod 15 is 5, so 5, 20, 35 and 50 match, including
		// minutes below the base.
		assertEquals(List.of(5, 20, 35, 50), minutes("50/15"));
		assertEquals(List.of(10, 11, 12), minutes("10-12"));
		// A list can mix plain minutes with a step item. 45/30 adds 15 and 45, since 45 mod 30 is
		// 15.
		assertEquals(List.of(5, 7, 15, 45), minutes("5,7,45/30"));
		assertEquals(60, minutes("*").size());
	}

	@Test
	void invalidMinutesAreRefused() {
		assertThrows(IllegalArgumentException.class, () -> new MinuteField("60/5"));
		assertThrows(NumberFormatException.class, () -> new MinuteField("*/x"));
		// 61 reaches the constructor through minutes() and is refused there.
		assertThrows(IllegalArgumentException.class, () -> minutes("61"));
	}
}
