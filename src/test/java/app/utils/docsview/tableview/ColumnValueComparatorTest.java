/*
 * Checks that ColumnValueComparator orders rows by a field holding mixed types the way MongoDB
 * compares BSON values: null and missing first, then numbers, strings, documents, arrays,
 * ObjectIds, booleans and dates.
 */
package app.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.utils.connman.StatsService;

/** The order of the table's rows by a column holding values of different types. */
class ColumnValueComparatorTest {

	/**
	 * Each row carries an integer _id so that the test can read back the order after sorting.
	 */
	private static DocumentWrapper row(int id, Object value) {
		return new DocumentWrapper(StatsService.toDocumentRoot(new Document("_id", id).append("v", value)));
	}

	@Test
	void ordersMissingAndNullFirstThenByTypeAsTheServerDoes() {
		// Row 9 has no "v" field at all, which covers the missing case apart from the explicit
		// null in row 8.
		List<DocumentWrapper> rows = new ArrayList<>(List.of(row(1, new Date(5)), row(2, true), row(3, new ObjectId()),
				row(4, List.of(1)), row(5, new Document("x", 1)), row(6, "s"), row(7, 2), row(8, null),
				new DocumentWrapper(StatsService.toDocumentRoot(new Document("_id", 9)))));
		DocumentColumn column = new DocumentColumn("v", null);
		rows.sort(new ColumnValueComparator(column, SortColumn.Data));
		// Null and a missing field compare equal (the sort keeps their order).
		assertEquals(List.of(8, 9, 7, 6, 5, 4, 3, 2, 1),
				rows.stream().map(r -> (Integer) r.getDocument().getChild("_id").getValue()).toList());
	}
}
