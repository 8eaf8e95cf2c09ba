/*
 * Runs each import task against servers started by MongoStandIn and checks the documents, indexes
 * and errors they leave behind. Each test gets a new ConnectionRegistry in its own temporary
 * folder, registered globally in setUp; tearDown closes its connections, shuts its servers down
 * and unregisters it, so no two tests share connections. connect starts a server and registers it,
 * target points a task at a connection, database and collection, and write and bson build the
 * source files. The mongodump tests first call installRestoreTool, which sets a system property
 * that tearDown clears again.
 */
package t3.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DocumentCodec;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.export.DocumentClashMode;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;

/**
 * The import tasks against stand-in MongoDB servers: JSON, CSV, collection copy, a mongodump
 * folder and archive, the insertion modes, and the SQL import reporting its missing engine.
 */
class ImportTasksTest {

	/**
	 * JUnit supplies a new empty folder for each test; it holds the registry file, the source
	 * files and the tools folder.
	 */
	@TempDir
	Path dir;

	/**
	 * Every server that connect starts is kept here, so tearDown can shut all of them down even
	 * when a test fails partway.
	 */
	private final List<MongoServer> servers = new ArrayList<>();

	private ConnectionRegistry registry;

	@BeforeEach
	void setUp() {
		// The registry file lives in the per-test folder, so connections saved in one test never
		// appear in another.
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		// Registered globally so that code holding only a connection id, as the tasks do through
		// ImportDestination, resolves it against this test's registry.
		ConnectionRegistry.register(registry);
	}

	@AfterEach
	void tearDown() {
		// installRestoreTool points this property at a folder that JUnit deletes after the test,
		// so the property must not reach the next test.
		System.clearProperty("mongoclient.tools");
		// Connections close before their servers stop, and the global registration is dropped last
		// so no later test resolves ids against this registry.
		registry.closeAll();
		servers.forEach(MongoServer::shutdownNow);
		ConnectionRegistry.register(null);
	}

	/**
	 * Port 0 lets the system pick a free port, which is read back from the bound address. The
	 * connect future is waited on for at most 20 seconds. With open false the connection is
	 * dropped again, and only its id is used afterwards, which lets a test check that the task
	 * connects by itself.
	 */
	private Connection2 connect(String name, boolean open) throws Exception {
		MongoServer server = MongoStandIn.start(0);
		servers.add(server);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone(name, "127.0.0.1", port));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		if (!open) {
			registry.disconnect(info.getId());
		}
		return connection;
	}

	/**
	 * Generic so the caller keeps the concrete task type for its own setters; db and collection
	 * may be null, as in the dump tests, where the source supplies the names.
	 */
	private static <T extends ImportTask> T target(T task, Connection2 connection, String db, String collection) {
		task.setDestination(new ImportDestination(connection.getId(), db, collection));
		return task;
	}

	/**
	 * Parent folders are created so names with subfolders work; an existing file is truncated and
	 * overwritten.
	 */
	private Path write(String name, String text) throws IOException {
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text, StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Copying out exactly remaining() bytes gives the document's encoded length, so successive
	 * results can be concatenated into a .bson file or an archive.
	 */
	private static byte[] bson(Document document) {
		ByteBuffer buffer = new RawBsonDocument(document, new DocumentCodec()).getByteBuffer().asNIO();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * Written after each block of the archive built in restoresAGzippedArchiveWithDrop: after the
	 * header documents and after each segment's documents.
	 */
	private static final byte[] TERMINATOR = { -1, -1, -1, -1 };

	/** Puts the restore tool's stand-in where the BSON imports look for mongorestore. */
	private void installRestoreTool() throws IOException {
		// The script runs standin.MongoRestoreStandIn with this JVM and class path, passing its
		// arguments through; as a sh script it needs a POSIX shell.
		Path tools = Files.createDirectories(dir.resolve("tools"));
		Path script = tools.resolve("mongorestore");
		Files.writeString(script, "#!/bin/sh\nexec \"" + System.getProperty("java.home") + "/bin/java\" -cp \""
				+ System.getProperty("java.class.path") + "\" standin.MongoRestoreStandIn \"$@\"\n");
		// setExecutable returns false instead of throwing when the permission cannot be set, hence
		// the assertion.
		assertTrue(script.toFile().setExecutable(true));
		// The BSON imports locate mongorestore through this property; tearDown clears it.
		System.setProperty("mongoclient.tools", tools.toString());
	}

	@Test
	void importsJsonLinesAndArraysAndConnectsWhenNeeded() throws Exception {
		// Disconnected on purpose: the first run has to connect on its own, and the getConnection
		// lookup below depends on that.
		Connection2 c = connect("A", false);
		JsonImportTask lines = target(new JsonImportTask("json"), c, "shop", "orders");
		// One document per line; the second line's $date extended-JSON value has to arrive as a
		// java.util.Date, as checked below.
		lines.setSourceFile(write("orders.json", "{\"_id\": 1, \"n\": \"a\"}\n{\"_id\": 2, \"at\": {\"$date\": \"2020-01-02T00:00:00Z\"}}\n").toString());
		assertTrue(lines.run(), lines.getLastError());
		// Run twice: the default mode overwrites documents with the same _id
		assertTrue(lines.run(), lines.getLastError());
		// Looked up by id because the task opened this connection; c itself was disconnected.
		Connection2 open = registry.getConnection(c.getId());
		MongoCollection<Document> orders = open.getMongoDatabase("shop").getCollection("orders");
		assertEquals(2, orders.countDocuments());
		assertTrue(orders.find(new Document("_id", 2)).first().get("at") instanceof java.util.Date);

		JsonImportTask array = target(new JsonImportTask("array"), c, "shop", "items");
		// A single top-level array is the other accepted layout; each element becomes one
		// document, and with no _id given the three do not clash.
		array.setSourceFile(write("items.json", "[\n {\"a\": 1},\n {\"a\": 2},\n {\"a\": 3}\n]").toString());
		assertTrue(array.run(), array.getLastError());
		assertEquals(3, open.getMongoDatabase("shop").getCollection("items").countDocuments());
	}

	@Test
	void aJsonFileWithABadLineImportsNothingAndNamesTheLine() throws Exception {
		Connection2 c = connect("A", true);
		JsonImportTask task = target(new JsonImportTask("bad"), c, "shop", "orders");
		task.setSourceFile(write("bad.json", "{\"_id\": 1}\n{\"_id\": 2}\n{\"_id\": 3,, }\n{\"_id\": 4}\n").toString());
		assertFalse(task.run());
		// Lines are numbered from 1, and the message starts with the bad line's number.
		assertTrue(task.getLastError().startsWith("Line 3 of "), task.getLastError());
		assertEquals(0, c.getMongoDatabase("shop").getCollection("orders").countDocuments());
	}

	@Test
	void importsCsvWithHeaderQuotesNumbersAndTrimming() throws Exception {
		Connection2 c = connect("A", true);
		CsvImportTask task = target(new CsvImportTask("csv"), c, "shop", "people");
		// Traced: CRLF line ends, a quoted field whose doubled quotes become single quotes and
		// whose comma stays in the text, a quoted field with a bare newline inside, and a trailing
		// empty line that yields no document, so 2 documents.
		task.setSourceFile(write("people.csv", "name,age,note\r\n  Ann ,41,\"says \"\"hi\"\", twice\"\r\nBob,2.5,\"two\nlines\"\r\n\r\n").toString());
		// With both trims on, the padded name is stored without its spaces, which is why the find
		// by the bare name matches.
		task.setTrimLeading(true);
		task.setTrimTrailing(true);
		assertTrue(task.run(), task.getLastError());
		MongoCollection<Document> people = c.getMongoDatabase("shop").getCollection("people");
		assertEquals(2, people.countDocuments());
		Document ann = people.find(new Document("name", "Ann")).first();
		// 41 arrives as an Integer and 2.5 as a Double, so numeric text is stored as numbers
		// rather than strings.
		assertEquals(41, ann.get("age"));
		assertEquals("says \"hi\", twice", ann.get("note"));
		Document bob = people.find(new Document("name", "Bob")).first();
		assertEquals(2.5, bob.get("age"));
		assertEquals("two\nlines", bob.get("note"));

		CsvImportTask noHeader = target(new CsvImportTask("csv2"), c, "shop", "raw");
		// Without a header row, the columns get the names field1, field2 and so on, and the count
		// of 2 finds both rows through field1.
		noHeader.setSourceFile(write("raw.csv", "x;1\ny;2\n").toString());
		noHeader.setDelimiter(';');
		noHeader.setHeaderRow(false);
		assertTrue(noHeader.run(), noHeader.getLastError());
		assertEquals(2, c.getMongoDatabase("shop").getCollection("raw").countDocuments(new Document("field1", new Document("$in", List.of("x", "y")))));
	}

	@Test
	void copiesACollectionFromAnotherServer() throws Exception {
		Connection2 a = connect("A", true);
		Connection2 b = connect("B", true);
		// The source data exists only on server A; the copy goes to a different database name on
		// server B.
		a.getMongoDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
		CollectionImportTask task = target(new CollectionImportTask("copy"), b, "archive", "orders");
		task.setSourceConnectionId(a.getId());
		task.setSourceDatabase("shop");
		task.setSourceCollection("orders");
		// Copying from another collection is a licensed feature: without a licence a run is refused.
		assertFalse(task.run());
		assertEquals("Another collection is not enabled in this edition.", task.getLastError());
		// execute, unlike the run above, performs the copy, so both documents arrive in
		// archive.orders.
		task.execute();
		assertEquals(2, b.getMongoDatabase("archive").getCollection("orders").countDocuments());
	}

	@Test
	void followsTheInsertionModes() throws Exception {
		Connection2 c = connect("A", true);
		MongoCollection<Document> target = c.getMongoDatabase("db").getCollection("t");
		// The existing document with _id 1 makes the file's first line clash on every run below.
		target.insertOne(new Document("_id", 1).append("v", "old"));
		JsonImportTask task = target(new JsonImportTask("modes"), c, "db", "t");
		task.setSourceFile(write("modes.json", "{\"_id\": 1, \"v\": \"new\"}\n{\"_id\": 2, \"v\": \"two\"}").toString());

		task.getDestination().setInsertionMode(DocumentClashMode.SKIP);
		// SKIP: _id 1 keeps "old", _id 2 is added, giving 2 documents.
		assertTrue(task.run(), task.getLastError());
		assertEquals("old", target.find(new Document("_id", 1)).first().get("v"));
		assertEquals(2, target.countDocuments());

		task.getDestination().setInsertionMode(DocumentClashMode.ABORT);
		// ABORT: both ids now exist, so the run stops on the first clash.
		assertFalse(task.run());
		assertTrue(task.getLastError().contains("already exists"), task.getLastError());

		task.getDestination().setInsertionMode(DocumentClashMode.INSERT_WITH_NEW_ID_ON_CLASH);
		// INSERT_WITH_NEW_ID_ON_CLASH: both lines clash and are inserted under new ids, so 2 + 2 =
		// 4.
		assertTrue(task.run(), task.getLastError());
		assertEquals(4, target.countDocuments());

		task.getDestination().setInsertionMode(DocumentClashMode.DROP_EXISTING_COLLECTION);
		// DROP_EXISTING_COLLECTION: the 4 documents are removed and the file's 2 are inserted, so
		// _id 1 now reads "new".
		assertTrue(task.run(), task.getLastError());
		assertEquals(2, target.countDocuments());
		assertEquals("new", target.find(new Document("_id", 1)).first().get("v"));

		task.getDestination().setInsertionMode(DocumentClashMode.ALWAYS_INSERT_WITH_NEW_ID);
		// ALWAYS_INSERT_WITH_NEW_ID: both lines get new ids whether they clash or not, so again 2
		// + 2 = 4.
		assertTrue(task.run(), task.getLastError());
		assertEquals(4, target.countDocuments());
	}

	@Test
	void restoresADumpFolderWithIndexes() throws Exception {
		// This has to come before the run, because the folder import finds mongorestore through
		// the property this sets.
		installRestoreTool();
		Connection2 c = connect("A", true);
		Path shop = dir.resolve("dump/shop");
		Files.createDirectories(shop);
		// A .bson file is just encoded documents written one after another.
		try (OutputStream out = Files.newOutputStream(shop.resolve("orders.bson"))) {
			out.write(bson(new Document("_id", 1).append("customer", "x")));
			out.write(bson(new Document("_id", 2).append("customer", "y")));
		}
		// The metadata file next to the data file lists the indexes to rebuild; customer_1 is
		// checked below.
		Files.writeString(shop.resolve("orders.metadata.json"), "{\"options\": {}, \"indexes\": [{\"v\": 2, \"key\": {\"_id\": 1}, \"name\": \"_id_\"},"
				+ " {\"v\": 2, \"key\": {\"customer\": 1}, \"name\": \"customer_1\"}], \"uuid\": \"00\"}");
		try (OutputStream out = Files.newOutputStream(shop.resolve("items.bson"))) {
			out.write(bson(new Document("sku", "a")));
		}
		// system.views is written only to check that it does not come back as an ordinary
		// collection.
		try (OutputStream out = Files.newOutputStream(shop.resolve("system.views.bson"))) {
			out.write(bson(new Document("_id", "shop.v")));
		}

		// Null database and collection: the names come from the dump's folders, so dump/shop
		// becomes database shop.
		BsonFolderImportTask task = target(new BsonFolderImportTask("folder"), c, null, null);
		task.setSourceFolder(dir.resolve("dump").toString());
		assertTrue(task.run(), task.getLastError());
		// Counts documents: 2 orders plus 1 item gives 3.
		assertEquals(3, task.getLog().getRestored());
		assertEquals(2, c.getMongoDatabase("shop").getCollection("orders").countDocuments());
		assertEquals(1, c.getMongoDatabase("shop").getCollection("items").countDocuments());
		// The views file must not have become a collection of its own.
		assertFalse(c.getCollectionNames("shop", true, true).contains("system.views"));
		List<String> indexes = new ArrayList<>();
		c.getMongoDatabase("shop").getCollection("orders").listIndexes().forEach(d -> indexes.add(d.getString("name")));
		assertTrue(indexes.contains("customer_1"), indexes.toString());

		// The folder of one database goes into the destination's database
		BsonFolderImportTask renamed = target(new BsonFolderImportTask("db folder"), c, "copy", null);
		// The source is now the database folder itself rather than the dump root, and the
		// destination's database "copy" receives it.
		renamed.setSourceFolder(shop.toString());
		assertTrue(renamed.run(), renamed.getLastError());
		assertEquals(2, c.getMongoDatabase("copy").getCollection("orders").countDocuments());
	}

	@Test
	void aDumpFolderGoesIntoTheTargetDatabaseAndAFolderWithoutADumpIsRefused() throws Exception {
		installRestoreTool();
		Connection2 c = connect("A", true);
		Path shop = Files.createDirectories(dir.resolve("dump/shop"));
		try (OutputStream out = Files.newOutputStream(shop.resolve("orders.bson"))) {
			out.write(bson(new Document("_id", 1)));
		}
		// The dump root holds one database folder and the destination names database "copy", so
		// the data goes there and shop is never created.
		BsonFolderImportTask task = target(new BsonFolderImportTask("folder"), c, "copy", null);
		task.setSourceFolder(dir.resolve("dump").toString());
		assertTrue(task.run(), task.getLastError());
		assertEquals(1, c.getMongoDatabase("copy").getCollection("orders").countDocuments());
		assertFalse(c.getDatabaseNames().contains("shop"));

		BsonFolderImportTask empty = target(new BsonFolderImportTask("empty"), c, null, null);
		// An empty folder has neither .bson files nor database folders, so the run fails with a
		// message instead of restoring nothing.
		empty.setSourceFolder(Files.createDirectories(dir.resolve("nothing")).toString());
		assertFalse(empty.run());
		assertTrue(empty.getLastError().contains("holds no dump"), empty.getLastError());
	}

	@Test
	void restoresAGzippedArchiveWithDrop() throws Exception {
		installRestoreTool();
		Connection2 c = connect("A", true);
		// _id 9 exists only before the import; --drop removes it, which is why the count
		// afterwards is 2 and not 3.
		c.getMongoDatabase("shop").getCollection("orders").insertOne(new Document("_id", 9).append("n", 9));
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		// The archive opens with this four-byte value in little-endian order, followed by a header
		// document and one entry per collection carrying its metadata as JSON text.
		archive.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0x8199e26d).array());
		archive.write(bson(new Document("concurrent_collections", 4).append("version", "0.1")));
		archive.write(bson(new Document("db", "shop").append("collection", "orders").append("type", "collection")
				.append("metadata", "{\"indexes\": [{\"v\": 2, \"key\": {\"n\": 1}, \"name\": \"n_1\"}]}").append("size", 0)));
		// After the header section come segments, each made of a header naming db and collection,
		// its documents, and the terminator.
		archive.write(TERMINATOR);
		Document header = new Document("db", "shop").append("collection", "orders").append("EOF", false).append("CRC", 0L);
		archive.write(bson(header));
		archive.write(bson(new Document("_id", 1).append("n", 1)));
		archive.write(TERMINATOR);
		// A segment for another namespace sits between the two orders segments, which checks that
		// documents follow each segment's own header.
		archive.write(bson(new Document("db", "").append("collection", "oplog").append("EOF", false).append("CRC", 0L)));
		archive.write(bson(new Document("op", "n")));
		archive.write(TERMINATOR);
		archive.write(bson(header));
		archive.write(bson(new Document("_id", 2).append("n", 2)));
		archive.write(TERMINATOR);
		// A copy of the header with EOF true closes the orders collection.
		archive.write(bson(new Document(header).append("EOF", true)));
		archive.write(TERMINATOR);
		Path file = dir.resolve("dump.archive.gz");
		// The whole archive is gzipped as a single stream, which is what the --gzip option reads.
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file))) {
			out.write(archive.toByteArray());
		}

		BsonArchiveImportTask task = target(new BsonArchiveImportTask("archive"), c, null, null);
		task.setSourceFile(file.toString());
		// --drop empties the target collection before restoring, as the _id 9 document shows.
		task.setOptions(List.of(new app.utils.Option("--gzip"), new app.utils.Option("--drop")));
		assertTrue(task.run(), task.getLastError());
		MongoCollection<Document> orders = c.getMongoDatabase("shop").getCollection("orders");
		assertEquals(2, orders.countDocuments());
		List<String> indexes = new ArrayList<>();
		orders.listIndexes().forEach(d -> indexes.add(d.getString("name")));
		assertTrue(indexes.contains("n_1"), indexes.toString());

		BsonArchiveImportTask notArchive = target(new BsonArchiveImportTask("bad"), c, null, null);
		// Plain text lacks the leading value; the tool's message comes back word for word as the
		// task's error.
		notArchive.setSourceFile(write("bad.archive", "not an archive").toString());
		assertFalse(notArchive.run());
		assertEquals("stream or file does not appear to be a mongodump archive", notArchive.getLastError());

		// Without --drop the restored documents join those the collection has; a duplicate _id fails alone
		BsonArchiveImportTask again = target(new BsonArchiveImportTask("again"), c, "copy", null);
		// _id 1 is already in copy.orders, so of the archive's _id 1 and _id 2 only _id 2 goes in:
		// 1 restored, 1 failed, 2 documents in all.
		c.getMongoDatabase("copy").getCollection("orders").insertOne(new Document("_id", 1).append("n", 0));
		again.setSourceFile(file.toString());
		again.setOptions(List.of(new app.utils.Option("--gzip")));
		// A failure on a single document still lets the run as a whole report success.
		assertTrue(again.run(), again.getLastError());
		assertEquals(1, again.getLog().getRestored());
		assertEquals(1, again.getLog().getFailed());
		assertEquals(2, c.getMongoDatabase("copy").getCollection("orders").countDocuments());
	}

	@Test
	void sqlImportCopiesATableFromASqlDatabase() throws Exception {
		Connection2 c = connect("A", true);
		// The SQLite file lives in the temporary folder; the JDBC driver creates it on first
		// connect.
		String url = "jdbc:sqlite:" + dir.resolve("shop.db");
		try (java.sql.Connection sql = java.sql.DriverManager.getConnection(url);
				java.sql.Statement statement = sql.createStatement()) {
			statement.execute("create table customers (id integer primary key, name text)");
			statement.execute("insert into customers values (1, 'Ann'), (2, 'Bo')");
		}
		t3.sqlnosql.connections.SqlConnection source = new t3.sqlnosql.connections.SqlConnection("shop", url, null);
		// Added to the global store so the import finds its source by id.
		t3.sqlnosql.connections.SqlConnectionStore.getInstance().add(source);
		t3.utils.export.model.ImportUnit unit = new t3.utils.export.model.ImportUnit();
		unit.setSourceConnectionId(source.getId());
		unit.setSourceTable("customers");
		unit.addTarget(new t3.utils.export.operations.TargetOptions(c.getId(), "crm", "customers", null));
		// The units reach SqlImportTask through an ImportJob; execute runs it at once and copies
		// the table's 2 rows.
		SqlImportTask task = new SqlImportTask("sql", new app.utils.export.ImportJob(List.of(unit)));
		task.execute();
		assertEquals(2, c.getMongoDatabase("crm").getCollection("customers").countDocuments());

		SqlImportTask none = target(new SqlImportTask("none"), c, "db", "t");
		// Built without a job, a destination alone is not enough: execute throws this
		// IllegalStateException.
		assertEquals("The task has no SQL table to import", assertThrows(IllegalStateException.class, none::execute).getMessage());
	}
}
