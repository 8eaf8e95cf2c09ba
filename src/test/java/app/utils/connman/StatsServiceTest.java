/*
 * Starts an in-memory MongoDB server on a free port, registers and connects to it through a
 * ConnectionRegistry stored in a temporary file, and inserts three documents into shop.orders. It
 * then reads the collection and database statistics that the connection's statsService returns as
 * DocumentRoot trees. Each stats call yields a Pair whose second element is the failure, so the
 * test asserts that it is null before reading the first.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dbdoc.utils.document.DocumentRoot;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;

/** Collection and database statistics of a connection, read back through the document model. */
class StatsServiceTest {

	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;

	/**
	 * Closes the registry's connections before stopping the server; each step is guarded because
	 * the test may fail before the field is set.
	 */
	@AfterEach
	void tearDown() {
		if (registry != null) {
			registry.closeAll();
		}
		if (server != null) {
			server.shutdownNow();
		}
	}

	@Test
	void readsCollectionAndDatabaseStatsAsDocuments() throws Exception {
		server = MongoStandIn.start(0);
		// Asking for port 0 lets the system choose a free port, so the real one is read back from
		// the bound address.
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getClient().getDatabase("shop").getCollection("orders")
				.insertMany(List.of(new Document("n", 1), new Document("n", 2), new Document("n", 3)));

		Pair<DocumentRoot, Throwable> coll = connection.statsService().collectionStats("shop", "orders", 5000);
		assertNull(coll.getSecond());
		DocumentRoot stats = coll.getFirst();
		// The same tree is queried by name, by getValueAt and by a resolved path, so all three
		// lookups are exercised.
		assertEquals(3, ((Number) stats.getValueByName("count")).intValue());
		assertEquals(1, ((Number) stats.getValueAt("nindexes")).intValue());
		long size = ((Number) stats.resolve("size").getValue()).longValue();
		long avg = ((Number) stats.getValueByName("avgObjSize")).longValue();
		// The total size should be three times the average object size; the delta of 3 allows one
		// unit of rounding per document when the average is truncated.
		assertEquals(3 * avg, size, 3);
		// the stand-in names the nested per-index sizes "indexSize" (MongoDB: "indexSizes")
		assertNotNull(stats.resolve("indexSize._id_"));

		// Only orders exists in shop, so the database reports one collection holding the three
		// inserted objects.
		Pair<DocumentRoot, Throwable> db = connection.statsService().databaseStats("shop", 0);
		assertNull(db.getSecond());
		assertEquals(1, ((Number) db.getFirst().getValueByName("collections")).intValue());
		assertEquals(3, ((Number) db.getFirst().getValueAt("objects")).intValue());
	}
}
