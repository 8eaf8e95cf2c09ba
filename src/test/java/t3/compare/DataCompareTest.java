/*
 * Runs a data compare over two local Mongo servers. Each server is registered in a
 * ConnectionRegistry stored in a temporary folder, and it is connected before documents are
 * inserted. The registry is installed as the shared one with register, so teardown must close its
 * connections, stop the servers and unregister it with null. Without a licence the saved task
 * refuses to run; CollectionComparer is then called directly on the same configuration to check
 * what it reports.
 */
package t3.compare;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.compare.*;
import app.utils.connman.*;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.task.EnhancedDataCompareTask;

/** A data compare of two collections on two servers: refused without a licence, and the comparer it runs reports what differs. */
class DataCompareTest {

	@TempDir
	Path dir;

	private final List<MongoServer> servers = new ArrayList<>();
	/**
	 * Assigned by the test before connect is called, because connect adds each connection to it.
	 */
	private ConnectionRegistry registry;

	@AfterEach
	void tearDown() {
		registry.closeAll();
		servers.forEach(MongoServer::shutdownNow);
		ConnectionRegistry.register(null);
	}

	private Connection2 connect(String name, Document... documents) throws Exception {
		MongoServer server = MongoStandIn.start(0);
		servers.add(server);
		// The server listens on a system-chosen port, which is read back for the connection.
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone(name, "127.0.0.1", server.getLocalAddress().getPort()));
		// Waits up to 20 seconds for the connection; a timeout fails the test.
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getMongoDatabase("shop").getCollection("orders").insertMany(List.of(documents));
		return connection;
	}

	@Test
	void comparesTwoCollectionsAndTheTaskNeedsTheLicence() throws Exception {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		Connection2 a = connect("A", new Document("_id", 1).append("qty", 1), new Document("_id", 2).append("qty", 2),
				new Document("_id", 3).append("qty", 3));
		Connection2 b = connect("B", new Document("_id", 2).append("qty", 2), new Document("_id", 3).append("qty", 30),
				new Document("_id", 4).append("qty", 4));
		ComparisonConfig config = new ComparisonConfig(new CollectionConfig(a.getId(), "shop", "orders"),
				new CollectionConfig(b.getId(), "shop", "orders"), true, null, FieldSelectionMode.ALL_FIELDS, null, null);

		// Without a licence the saved task refuses to run and compares nothing.
		CompareSettings settings = new CompareSettings();
		settings.getConfig().setComparisons(List.of(config));
		EnhancedDataCompareTask task = new EnhancedDataCompareTask("orders", settings);
		// run returns false, records the refusal text as the last error and keeps no summaries.
		assertFalse(task.run());
		assertEquals("Data Compare & Sync is not enabled in this edition.", task.getLastError());
		assertNull(task.getLastSummaries());

		// The comparer the task runs for each collection pair.
		ComparisonSummary summary = new CollectionComparer(config).compare(null);
		assertFalse(summary.isCancelled());
		assertEquals(List.of("_id: 1", "_id: 2", "_id: 3"), summary.getSourceIds());
		assertEquals(Set.of("_id: 1", "_id: 3", "_id: 4"), summary.getMismatchIds());
		assertEquals(List.of("_id: 1: missing in target", "_id: 3: differs in qty", "_id: 4: missing in source"),
				summary.getDifferences());
		assertEquals(3, summary.getProcessed());
		assertEquals(1, summary.getMatched());
		assertEquals(3, summary.getMismatched());
	}
}
