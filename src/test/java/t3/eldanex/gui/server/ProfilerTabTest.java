/*
 * Checks that ProfilerTab lists nothing while profiling is off, and that after setLevel(2) it
 * shows the operations run on shop.orders, newest first, with the operation in column 1, the
 * namespace in column 2 and the query in column 4.
 */
package t3.eldanex.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** The query profiler: with profiling on, the operations on the database are listed. */
class ProfilerTabTest extends ServerViewsTestBase {

	@Test
	void profiledOperationsAreListedOnceProfilingIsOn() {
		insert("shop", "orders", new Document("n", 1));
		ProfilerTab tab = ProfilerTab.open(window, connection, "shop");
		awaitIdle(tab);
		assertEquals("Off", tab.level.getText());
		assertEquals(0, tab.table.getItemCount());

		tab.setLevel(2);
		// Both conditions are needed: the level's label and a settled status, so the level change
		// itself has finished before any operation is run.
		await(() -> tab.level.getText().equals("All operations") && !tab.getStatus().endsWith("..."));
		insert("shop", "orders", new Document("n", 2));
		connection.getClient().getDatabase("shop").getCollection("orders").find(new Document("n", 2)).first();
		tab.refresh();
		awaitIdle(tab);
		// Exactly two rows: the first insert ran while profiling was off, so only the second
		// insert and the find appear, the find first.
		assertEquals(2, tab.table.getItemCount(), tab.getStatus());
		assertEquals("query", tab.table.getItem(0).getText(1));
		assertEquals("insert", tab.table.getItem(1).getText(1));
		assertEquals("shop.orders", tab.table.getItem(0).getText(2));
		assertTrue(tab.table.getItem(0).getText(4).contains("\"n\": 2"), tab.table.getItem(0).getText(4));
	}
}
