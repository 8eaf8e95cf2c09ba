/*
 * Runs map-reduce through one MapReduceTab over three orders from two customers: into a named
 * output collection, then inline with a finalize function, then with a reduce that throws.
 * Settings carry over between runs unless changed, so the map function given to open is used by
 * all three.
 */
package t3.eldanex.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** Map-reduce: results into an output collection, inline with finalize, and the server's error for bad code. */
class MapReduceTabTest extends ServerViewsTestBase {

	@Test
	void mapReduceWritesTheOutputCollectionAndShowsInlineResults() {
		insert("shop", "orders", new Document("cust", "a").append("qty", 5));
		insert("shop", "orders", new Document("cust", "a").append("qty", 3));
		insert("shop", "orders", new Document("cust", "b").append("qty", 2));
		MapReduceTab tab = MapReduceTab.open(window, connection, "shop", "orders", "function () { emit(this.cust, this.qty); }", null);
		// Output choice 1 sends results to the collection named below; choice 0, used later,
		// returns them inline.
		tab.output.select(1);
		tab.outputCollection.setText("totals");
		tab.run();
		awaitIdle(tab);
		assertEquals("Output written to shop.totals", tab.getStatus());
		List<Document> totals = connection.getClient().getDatabase("shop").getCollection("totals").find()
				.sort(new Document("_id", 1)).into(new ArrayList<>());
		// Customer a's quantities 5 + 3 reduce to 8, and b's single 2 passes through; both are
		// stored as doubles.
		assertEquals(List.of(new Document("_id", "a").append("value", 8.0), new Document("_id", "b").append("value", 2.0)), totals);

		tab.output.select(0);
		tab.finalizer.setText("function (key, value) { return value * 10; }");
		tab.run();
		awaitIdle(tab);
		assertEquals("2 result(s)", tab.getStatus());
		// The finalize multiplies a's total by 10: 8 × 10 gives 80.0 in the inline JSON.
		assertTrue(tab.results.getText().contains("{\"_id\": \"a\", \"value\": 80.0}"), tab.results.getText());

		tab.reduce.setText("function (key, values) { return values.nothing(); }");
		tab.run();
		awaitIdle(tab);
		// The reduce calls a method that does not exist; the server's message, which names it,
		// follows the Error: prefix.
		assertTrue(tab.getStatus().startsWith("Error:") && tab.getStatus().contains("nothing"), tab.getStatus());
	}
}
