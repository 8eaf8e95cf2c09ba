/*
 * Pins ServerVersion's parsing by example: a hyphen suffix is dropped, surrounding blanks are
 * trimmed, a missing patch counts as 0, a fourth part is ignored, and non-numeric or null input
 * throws IllegalArgumentException.
 */
package t3.utils.connman.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Server versions read from buildInfo and compared numerically, as feature checks use them. */
class ServerVersionTest {

	@Test
	void parsesBuildInfoVersionsAndComparesNumerically() {
		assertEquals(ServerVersion.of(7, 0, 2), ServerVersion.parse("7.0.2"));
		assertEquals(ServerVersion.of(4, 4, 0), ServerVersion.parse("4.4.0-rc1"));
		assertEquals(ServerVersion.of(5, 0, 0), ServerVersion.parse(" 5.0 "));
		assertEquals(ServerVersion.of(6, 0, 3), ServerVersion.parse("6.0.3.1"));
		// Parts are compared as numbers: 10.0.1 is at least 9.9 although "10" sorts before "9" as
		// text, and 4.2.10 is older than 4.10 because 2 < 10.
		assertTrue(ServerVersion.parse("10.0.1").isAtLeast(ServerVersion.of(9, 9)));
		assertTrue(ServerVersion.parse("4.2.10").isOlderThan(ServerVersion.of(4, 10)));
		assertTrue(ServerVersion.parse("4.2").isAtLeast(ServerVersion.atLeast(4, 2)));
		// 4.2.0 equals 4.2, so it is not older.
		assertFalse(ServerVersion.parse("4.2.0").isOlderThan(ServerVersion.of(4, 2)));
		assertThrows(IllegalArgumentException.class, () -> ServerVersion.parse("unknown"));
		assertThrows(IllegalArgumentException.class, () -> ServerVersion.parse(null));
	}
}
