/*
 * Opens StatusChartsTab and waits, through the base class's await, for the series it fills to
 * grow. Each series is a list of points whose second value is the sample. The first test checks
 * that inserts made between samples appear as a positive insert/s rate while delete/s stays at
 * zero. The second test starts its own server, passes its address to open, and inserts there
 * directly.
 */
package t3.eldanex.gui.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.connman.model.AuthMethod;

/** Server status charts: serverStatus sampled on the timer, operations per second from the opcounters. */
class StatusChartsTabTest extends ServerViewsTestBase {

	@Test
	void samplesAreTakenOnTheTimerAndOperationsBecomeRates() {
		StatusChartsTab tab = StatusChartsTab.open(window, connection, null);
		// The first connections point marks the first sample, so the inserts after it fall between
		// samples and become a rate.
		await(() -> tab.series.containsKey("connections") && tab.series.get("connections").size() >= 1);
		for (int i = 0; i < 5; i++) {
			insert("shop", "orders", new Document("n", i));
		}
		// The timer takes the next samples by itself.
		await(() -> tab.series.get("connections").size() >= 3);
		List<double[]> inserts = tab.series.get("insert/s");
		assertTrue(inserts.stream().anyMatch(p -> p[1] > 0), "no insert rate");
		assertEquals(0, tab.series.get("delete/s").stream().mapToDouble(p -> p[1]).sum());
		assertTrue(tab.getStatus().endsWith("sample(s)") || tab.getStatus().endsWith("..."), tab.getStatus());
	}

	/** The charts of a cluster member sample that member, not the connection's server. */
	@Test
	void aMembersChartsSampleThatMember() {
		// Port 0 lets the OS pick a free port, which is read back for both the tab and the direct
		// client.
		MongoServer member = MongoStandIn.start(0);
		int port = member.getLocalAddress().getPort();
		StatusChartsTab tab = StatusChartsTab.open(window, connection, new AuthMethod("127.0.0.1", port));
		await(() -> tab.series.containsKey("connections"));
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
			client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
		}
		await(() -> tab.series.containsKey("insert/s") && tab.series.get("insert/s").stream().anyMatch(p -> p[1] > 0));
		member.shutdownNow();
	}
}
