/*
 * Opens StatusChartsTab and lets its timer sample on its own; series maps a chart name to its
 * points, each a double[] whose index 1 holds the value.
 */
package t3.eldanex.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** Server status charts: serverStatus sampled on the timer, operations per second from the opcounters. */
class StatusChartsTabTest extends ServerViewsTestBase {

	@Test
	void samplesAreTakenOnTheTimerAndOperationsBecomeRates() {
		StatusChartsTab tab = StatusChartsTab.open(window, connection);
		// The first sample may still be pending when open returns, so the key's presence is
		// awaited before its size.
		await(() -> tab.series.containsKey("connections") && tab.series.get("connections").size() >= 1);
		for (int i = 0; i < 5; i++) {
			insert("shop", "orders", new Document("n", i));
		}
		// The timer takes the next samples by itself.
		await(() -> tab.series.get("connections").size() >= 3);
		List<double[]> inserts = tab.series.get("insert/s");
		// Five inserts between samples must give a positive insert rate in at least one point;
		// with no deletes the delete rates sum to 0.
		assertTrue(inserts.stream().anyMatch(p -> p[1] > 0), "no insert rate");
		assertEquals(0, tab.series.get("delete/s").stream().mapToDouble(p -> p[1]).sum());
		// The timer may be mid-sample when read, so either status form is accepted.
		assertTrue(tab.getStatus().endsWith("sample(s)") || tab.getStatus().endsWith("..."), tab.getStatus());
	}
}
