/*
 * Checks CsvImportTask.toValue: the value is trimmed and parsed as its column's ExportDataType,
 * and when parsing fails the original string comes back unchanged.
 */
package t3.task;

import static app.utils.export.ExportDataType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;

import org.bson.types.Decimal128;
import org.junit.jupiter.api.Test;

/** A CSV value read as its column's type; a value that does not read as the type stays text. */
class CsvColumnTypesTest {

	/**
	 * Midnight UTC of the given day, the instant the date types must produce for these equals to
	 * hold.
	 */
	private static Date day(int year, int month, int day) {
		return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneOffset.UTC).toInstant());
	}

	@Test
	void valuesAreReadAsTheColumnTypeOrStayText() {
		assertEquals(42, CsvImportTask.toValue(" 42 ", INTEGER));
		assertEquals("4x", CsvImportTask.toValue("4x", INTEGER));
		assertEquals(Decimal128.parse("1.10"), CsvImportTask.toValue("1.10", DECIMAL128));
		assertEquals(true, CsvImportTask.toValue("TRUE", BOOLEAN));
		assertEquals("yes", CsvImportTask.toValue("yes", BOOLEAN));
		assertEquals(day(2024, 3, 1), CsvImportTask.toValue("03/01/2024", DATE_MDY));
		assertEquals(day(2024, 3, 1), CsvImportTask.toValue("2024-03-01", DATE_ISO));
		// The day does not exist, so it stays text rather than rolling over into the next month.
		assertEquals("31/02/2024", CsvImportTask.toValue("31/02/2024", DATE_DMY));
		assertEquals("007", CsvImportTask.toValue("007", STRING));
		// With no type the value is inferred, so "007" becomes 7, while STRING above kept the
		// zeros.
		assertEquals(7, CsvImportTask.toValue("007", null));
	}
}
