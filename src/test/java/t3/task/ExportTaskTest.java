package t3.task;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.ConnectionManager;
import com.mongodb.client.MongoDatabase;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.export.source.DatabaseExportSource;
import t3.utils.export.source.ExportContext;
import t3.utils.export.wizard.model.ExportFileWriter;
import t3.utils.export.wizard.model.types.ExportType;

/** The export task: its collection written as JSON lines, and refused without a licence. */
class ExportTaskTest {

	@TempDir
	Path dir;
	private MongoServer server;
	private ConnectionRegistry registry;
	private ConnectionInfo info;
	private final List<Document> orders = List.of(new Document("_id", 1).append("n", "a"), new Document("_id", 2).append("n", "b"));

	@BeforeEach
	void setUp() throws Exception {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		// Disconnected after inserting, so the writer has to reconnect on its own.
		registry.connect(info, ConnectionAction.CONNECT, null).get().getMongoDatabase("shop").getCollection("orders").insertMany(orders);
		registry.disconnect(info.getId());
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("mongoclient.tools");
		registry.closeAll();
		server.shutdownNow();
		ConnectionRegistry.register(null);
	}

	private ExportTask task(UUID connectionId) {
		// One collection source, JSON type, written under dir/out.
		return new ExportTask("export", List.of(new ExportContext(connectionId, "shop", "orders")), ExportType.JSON, dir.resolve("out").toString());
	}

	@Test
	void writesTheSavedCollectionSourceAsJsonLinesConnectingWhenNeeded() throws Exception {
		// The task's sources as rebuilt from their saved form, written as the task writes them
		ExportFileWriter writer = new ExportFileWriter(new File(task(info.getId()).getTargetFolder()), ExportType.JSON,
				id -> new ConnectionManager().getConnection(id, true));
		writer.export(task(info.getId()).getSources());
		// connection/database/collection.json, one document a line
		Path file = dir.resolve("out").resolve(Path.of("A", "shop", "orders.json"));
		// One line per document, each parsing back to the inserted document in the same order.
		assertEquals(orders, Files.readAllLines(file).stream().map(Document::parse).collect(Collectors.toList()));
		assertEquals(1, writer.getFileCount());
		assertEquals(2, writer.getDocumentCount());

		// A random id names no registered connection, so the export fails with an IOException
		// instead of writing.
		IOException gone = assertThrows(IOException.class, () -> writer.export(task(UUID.randomUUID()).getSources()));
		assertTrue(gone.getMessage().endsWith("is not open"), gone.getMessage());
	}

	@Test
	void withoutALicenceTheExportIsRefusedAndNothingIsWritten() {
		ExportTask task = task(info.getId());
		assertFalse(task.run());
		assertEquals("Exporting Collection is not enabled in this edition.", task.getLastError());
		// Not even the output directory is created.
		assertFalse(Files.exists(dir.resolve("out")));
	}

	@Test
	void csvWritesADateToTheMillisecond() throws Exception {
		registry.connect(info, ConnectionAction.CONNECT, null).get().getMongoDatabase("shop").getCollection("events")
				.insertOne(new Document("_id", 1).append("at", new Date(1600000000123L)));
		new ExportFileWriter(dir.toFile(), ExportType.CSV, id -> new ConnectionManager().getConnection(id, true))
				.export(List.of(new ExportContext(info.getId(), "shop", "events")));
		// A header row, then one row per document, with the date in UTC and its .123 milliseconds
		// kept.
		assertEquals(List.of("_id,at", "1,2020-09-13T12:26:40.123Z"), Files.readAllLines(dir.resolve(Path.of("A", "shop", "events.csv"))));
	}

	@Test
	void aBsonExportOfADatabaseRestoresIntoAnEmptyServerWithTheSameCounts() throws Exception {
		// the stand-ins of mongodump and mongorestore, where the setting mongoclient.tools points
		Path tools = Files.createDirectories(dir.resolve("tools"));
		for (String tool : List.of("mongodump:MongoDumpStandIn", "mongorestore:MongoRestoreStandIn")) {
			// Each entry is "file:Class"; the script execs this JVM's java with the test
			// classpath, runs the named class from package standin and passes its arguments
			// through "$@".
			Path script = tools.resolve(tool.split(":")[0]);
			Files.writeString(script, "#!/bin/sh\nexec \"" + System.getProperty("java.home") + "/bin/java\" -cp \""
					+ System.getProperty("java.class.path") + "\" standin." + tool.split(":")[1] + " \"$@\"\n");
			// The scripts must be executable or the tools could not be launched.
			assertTrue(script.toFile().setExecutable(true));
		}
		System.setProperty("mongoclient.tools", tools.toString());
		registry.connect(info, ConnectionAction.CONNECT, null).get().getMongoDatabase("shop").getCollection("customers")
				.insertMany(List.of(new Document("name", "Alice"), new Document("name", "Bob"), new Document("name", "Carla")));
		ExportFileWriter dump = new ExportFileWriter(dir.resolve("dump").toFile(), ExportType.MONGODUMP, id -> new ConnectionManager().getConnection(id, true));
		// Each test gets a fresh server, so shop holds only orders (2) and customers (3): 5
		// documents and 2 collections times 2 files each, giving 4 files.
		dump.export(List.of(new DatabaseExportSource(info.getId(), "shop")));
		// the counts the dump reports: 5 documents, a .bson and a .metadata.json per collection
		assertEquals(5, dump.getDocumentCount());
		assertEquals(4, dump.getFileCount());

		MongoServer empty = MongoStandIn.start(0);
		try {
			ConnectionInfo target = registry.addConnection(ConnectionInfo.standalone("B", "127.0.0.1", ((InetSocketAddress) empty.getLocalAddress()).getPort()));
			BsonFolderImportTask restore = new BsonFolderImportTask("restore");
			// No database or collection is named, yet the restored data still lands in shop, as
			// the asserts check.
			restore.setDestination(new ImportDestination(target.getId(), null, null));
			restore.setSourceFolder(dir.resolve("dump").toString());
			// The task's last error is the failure message.
			assertTrue(restore.run(), restore.getLastError());
			MongoDatabase shop = registry.connect(target, ConnectionAction.CONNECT, null).get().getMongoDatabase("shop");
			assertEquals(2, shop.getCollection("orders").countDocuments());
			assertEquals(3, shop.getCollection("customers").countDocuments());
		} finally {
			empty.shutdownNow();
		}
	}
}
