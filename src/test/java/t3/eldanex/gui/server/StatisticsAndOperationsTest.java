/*
 * Checks the statistics tab for one collection and for a whole database, and the
 * current-operations tab for the whole server and for one database, against the figures the
 * inserts give the server.
 */
package t3.eldanex.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** Collection and database statistics, and the current operations of a server. */
class StatisticsAndOperationsTest extends ServerViewsTestBase {

	@Test
	void collectionAndDatabaseStatisticsShowTheServersFigures() {
		insert("shop", "orders", new Document("n", 1));
		insert("shop", "orders", new Document("n", 2));
		insert("shop", "items", new Document("n", 3));

		StatisticsTab collection = StatisticsTab.open(window, connection, "shop", "orders");
		awaitIdle(collection);
		// orders holds two documents; items is the database's second collection, so collections is
		// 2 as well.
		assertEquals("2", value(collection.table, "count"), collection.getStatus());

		StatisticsTab database = StatisticsTab.open(window, connection, "shop", null);
		awaitIdle(database);
		assertEquals("2", value(database.table, "collections"), database.getStatus());
	}

	@Test
	void currentOperationsListTheServersOperationsNarrowedToTheNamespace() {
		// With no database or namespace given, one operation is listed, its row text starting with
		// (1).
		CurrentOpsTab all = CurrentOpsTab.open(window, connection, null, null);
		awaitIdle(all);
		assertEquals(1, all.table.getItemCount(), all.getStatus());
		assertTrue(all.table.getItem(0).getText().startsWith("(1) {"), all.table.getItem(0).getText());

		// A database's view asks only for operations on its namespaces: the currentOp itself runs on admin.
		CurrentOpsTab shop = CurrentOpsTab.open(window, connection, "shop", null);
		awaitIdle(shop);
		// No operation is listed once the view is narrowed to shop, though the unfiltered view
		// listed one.
		assertEquals("0 operation(s)", shop.getStatus());
	}
}
