/*
 * Drives SqlMigrationTask from SQL tables into MongoDB and MigrationToSqlTask from a collection
 * into SQL tables, then checks the documents or rows that result. setUp registers a new
 * ConnectionRegistry and connects to a new MongoStandIn server; shop and customersJob build the
 * source schema and the mapping, run executes a copy of the task, and assertCustomers or
 * assertPeople read the results back. The PostgreSQL and MariaDB tests use the same helpers and
 * are skipped unless their system property names a database. The static helpers hold no test
 * state, so other test classes can call them.
 */
package t3.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connections.SqlConnectionStore;
import t3.sqlnosql.jdbc.ForeignKey;
import t3.utils.migration.ErrorMessage;
import t3.utils.migration.ImportUnit;
import t3.utils.migration.MigrationJob;
import t3.utils.migration.QuerySource;
import t3.utils.migration.SchemaCache;
import t3.utils.migration.TableSource;
import t3.utils.migration.UnitBuilder;
import t3.utils.migration.UnitList;
import t3.utils.model.ColumnNode;
import t3.utils.model.GroupNode;
import t3.utils.model.JoinNode;
import t3.utils.validation.Validator;

/**
 * Migrations both ways between a relational database (SQLite here; PostgreSQL and MariaDB when
 * {@code sqlmig.postgres} / {@code sqlmig.mariadb} name their JDBC addresses) and the MongoDB
 * stand-in, run by the saved tasks.
 */
public class SqlMigrationTest {

	/**
	 * Holds the registry file and the SQLite database files.
	 */
	@TempDir
	Path dir;

	private ConnectionRegistry registry;

	private MongoServer server;

	private Connection2 mongo;

	@BeforeEach
	void setUp() throws Exception {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		// Registered globally, so tasks given only a connection id find this test's connections.
		ConnectionRegistry.register(registry);
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("stand-in", "127.0.0.1", port));
		// Waits up to 20 seconds; every test uses this one connection as its MongoDB side.
		mongo = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
	}

	@AfterEach
	void tearDown() {
		registry.closeAll();
		server.shutdownNow();
		ConnectionRegistry.register(null);
	}

	/** A saved SQL connection to a database holding customers, their orders and the order lines. */
	public static t3.sqlnosql.connections.SqlConnection shop(String url, String user, String password) throws Exception {
		t3.sqlnosql.connections.SqlConnection saved = new t3.sqlnosql.connections.SqlConnection("shop", url, user);
		saved.setPassword(password);
		SqlConnectionStore.getInstance().add(saved);
		try (SqlConnection sql = SqlConnection.open(saved); Statement s = sql.getJdbcConnection().createStatement()) {
			for (String table : new String[] { "order_lines", "orders", "customers" }) {
				s.execute("DROP TABLE IF EXISTS " + table);
			}
			s.execute("CREATE TABLE customers (id INTEGER PRIMARY KEY, name VARCHAR(50))");
			s.execute("CREATE TABLE orders (id INTEGER PRIMARY KEY, customer_id INTEGER REFERENCES customers(id), placed VARCHAR(10))");
			s.execute("CREATE TABLE order_lines (id INTEGER PRIMARY KEY, order_id INTEGER REFERENCES orders(id), sku VARCHAR(10), qty INTEGER)");
			s.execute("INSERT INTO customers VALUES (1, 'Ann'), (2, 'Bob')");
			// Order 12 has no customer, which theRowAnOrderPointsAtIsOneSubDocument relies on;
			// customer 2 has no orders at all.
			s.execute("INSERT INTO orders VALUES (10, 1, '2024-01-02'), (11, 1, '2024-02-03'), (12, NULL, '2024-03-04')");
			// Order 10 has two lines, order 11 one, order 12 none; customer 1's quantities add up
			// to 2 + 1 + 5 = 8.
			s.execute("INSERT INTO order_lines VALUES (100, 10, 'pen', 2), (101, 10, 'ink', 1), (102, 11, 'pad', 5)");
		}
		return saved;
	}

	/**
	 * Takes the foreign keys the cache lists for table to and keeps the one whose source is table
	 * from; orElseThrow fails the test if the schema has no such key.
	 */
	private static ForeignKey key(SchemaCache cache, String from, String to) {
		return cache.getForeignKeys(new TableRef(null, null, to)).stream()
				.filter(k -> k.getSourceTable().getTableName().equals(from)).findFirst().orElseThrow();
	}

	/**
	 * Every unit here writes into MongoDB database shop; only the collection and the mapping
	 * differ.
	 */
	private static ImportUnit unit(String collection, UnitList mapping) {
		ImportUnit unit = new ImportUnit();
		unit.setDatabase("shop");
		unit.setCollection(collection);
		unit.setMapping(mapping);
		return unit;
	}

	/** Customers with their orders embedded and the order lines in the orders, plus a custom query. */
	public static MigrationJob customersJob(t3.sqlnosql.connections.SqlConnection saved, Connection2 target) throws Exception {
		MigrationJob job = new MigrationJob();
		job.setSourceLiveId(saved.getId());
		job.setTargetConnectionId(target.getId());
		try (SqlConnection sql = SqlConnection.open(saved)) {
			SchemaCache cache = new SchemaCache(sql);
			UnitBuilder builder = new UnitBuilder(cache);
			UnitList customers = builder.build(new TableRef(null, null, "customers"));
			// Embeds orders in customers through orders.customer_id and returns the join node,
			// whose child group takes the next embedding.
			JoinNode orders = builder.embed(customers, customers.getFields(), (TableSource) customers.getSource(), key(cache, "orders", "customers"));
			// order_lines goes into that orders group through order_lines.order_id, so the lines
			// nest two levels down.
			builder.embed(customers, (GroupNode) orders.getChild(), (TableSource) orders.getJoin().getTarget(), key(cache, "order_lines", "orders"));
			job.addUnit(unit("customers", customers));
			// A second unit built from a custom query gives one row per customer with order lines:
			// only customer 1 joins, with items 8.
			UnitList totals = new UnitList(new QuerySource("custom_query",
					"SELECT c.name, SUM(l.qty) AS items FROM customers c JOIN orders o ON o.customer_id = c.id JOIN order_lines l ON l.order_id = o.id GROUP BY c.name"));
			builder.populate(totals);
			job.addUnit(unit("totals", totals));
		}
		return job;
	}

	/** Runs the task as a scheduled run does once the licence allows it, after a save and reload. */
	private static void run(SqlMigrationTask task) throws Exception {
		((SqlMigrationTask) task.copyTask()).execute();
	}

	/**
	 * Worked values: customer 1 has orders 10 and 11 in id order, and order 10 has the lines pen
	 * and ink; customer 2 gets an empty orders array rather than a missing field; totals holds one
	 * row, 2 + 1 + 5 = 8.
	 */
	public static void assertCustomers(MongoDatabase db) {
		Document ann = db.getCollection("customers").find(new Document("id", 1)).first();
		assertEquals("Ann", ann.get("name"));
		List<Document> orders = ann.getList("orders", Document.class);
		assertEquals(List.of(10, 11), orders.stream().map(o -> o.get("id")).toList());
		assertEquals(List.of("pen", "ink"), orders.get(0).getList("order_lines", Document.class).stream().map(l -> l.get("sku")).toList());
		assertEquals(List.of(), db.getCollection("customers").find(new Document("id", 2)).first().getList("orders", Document.class));
		Document totals = db.getCollection("totals").find(new Document("name", "Ann")).first();
		// Compared through Number, so whatever numeric type the driver returns for SUM passes.
		assertEquals(8, ((Number) totals.get("items")).intValue());
		assertEquals(2, db.getCollection("customers").countDocuments());
		assertEquals(1, db.getCollection("totals").countDocuments());
	}

	@Test
	void relatedTablesAreEmbeddedAndTheCustomQueryMigrated() throws Exception {
		// SQLite takes an empty user and password.
		t3.sqlnosql.connections.SqlConnection saved = shop("jdbc:sqlite:" + dir.resolve("shop.db"), "", "");
		run(new SqlMigrationTask("shop", customersJob(saved, mongo)));
		assertCustomers(mongo.getMongoDatabase("shop"));
	}

	/** On PostgreSQL, when {@code sqlmig.postgres} names the JDBC address of an empty database. */
	@Test
	void postgresTablesAreEmbeddedAndTheCustomQueryMigrated() throws Exception {
		String url = System.getProperty("sqlmig.postgres");
		// assumeTrue skips the test, rather than failing it, when no address is given.
		assumeTrue(url != null, "no PostgreSQL given");
		t3.sqlnosql.connections.SqlConnection saved = shop(url, System.getProperty("sqlmig.postgres.user", "postgres"), System.getProperty("sqlmig.postgres.password", ""));
		run(new SqlMigrationTask("shop", customersJob(saved, mongo)));
		assertCustomers(mongo.getMongoDatabase("shop"));
	}

	@Test
	void theRowAnOrderPointsAtIsOneSubDocument() throws Exception {
		t3.sqlnosql.connections.SqlConnection saved = shop("jdbc:sqlite:" + dir.resolve("shop.db"), "", "");
		MigrationJob job = new MigrationJob();
		job.setSourceLiveId(saved.getId());
		job.setTargetConnectionId(mongo.getId());
		try (SqlConnection sql = SqlConnection.open(saved)) {
			SchemaCache cache = new SchemaCache(sql);
			UnitList orders = new UnitBuilder(cache).build(new TableRef(null, null, "orders"));
			// Embedding the parent through orders.customer_id gives each order its customer as a
			// single sub-document, named after the customers table.
			new UnitBuilder(cache).embed(orders, orders.getFields(), (TableSource) orders.getSource(), key(cache, "orders", "customers"));
			job.addUnit(unit("orders", orders));
		}
		run(new SqlMigrationTask("orders", job));
		var collection = mongo.getMongoDatabase("shop").getCollection("orders");
		assertEquals("Ann", collection.find(new Document("id", 10)).first().get("customers", Document.class).get("name"));
		// Order 12's null customer_id leaves no sub-document.
		assertNull(collection.find(new Document("id", 12)).first().get("customers"));
	}

	@Test
	void aMappingNamingAMissingColumnIsRefusedWithItsMessage() throws Exception {
		t3.sqlnosql.connections.SqlConnection saved = shop("jdbc:sqlite:" + dir.resolve("shop.db"), "", "");
		MigrationJob job = customersJob(saved, mongo);
		// Adds a field mapped to customers.email, a column the schema does not have.
		job.getUnits().get(0).getMapping().getFields().getChildren().add(new org.apache.commons.math3.util.Pair<>("email",
				new ColumnNode("email", new ColumnNode.Reference("customers", "email"))));
		try (SqlConnection sql = SqlConnection.open(saved)) {
			// Validation reports the problem before anything runs.
			List<ErrorMessage> errors = job.validate(mongo, new Validator(new SchemaCache(sql))::validate, job.getEnabledUnits());
			assertEquals("Invalid mapping", errors.get(0).title);
			assertTrue(errors.get(0).description.contains("Unable to resolve source column 'email' in dataset 'customers'"), errors.get(0).description);
		}
		// Running anyway throws as well, and nothing is written, as the count of 0 shows.
		Exception e = assertThrows(IllegalStateException.class, () -> run(new SqlMigrationTask("shop", job)));
		assertTrue(e.getMessage().contains("'email'"), e.getMessage());
		assertEquals(0, mongo.getMongoDatabase("shop").getCollection("customers").countDocuments());
	}

	/** SQLite keeps a DATE as text, and a TIMESTAMP the migration to SQL wrote as milliseconds. */
	@Test
	void sqliteDatesBecomeDates() throws Exception {
		t3.sqlnosql.connections.SqlConnection saved = new t3.sqlnosql.connections.SqlConnection("log", "jdbc:sqlite:" + dir.resolve("log.db"), "");
		SqlConnectionStore.getInstance().add(saved);
		MigrationJob job = new MigrationJob();
		job.setSourceLiveId(saved.getId());
		job.setTargetConnectionId(mongo.getId());
		try (SqlConnection sql = SqlConnection.open(saved); Statement s = sql.getJdbcConnection().createStatement()) {
			// DATE and TIMESTAMP columns both filled through SQLite, the TIMESTAMP as a plain
			// number of milliseconds.
			s.execute("CREATE TABLE visits (id INTEGER PRIMARY KEY, born DATE, seen TIMESTAMP)");
			s.execute("INSERT INTO visits VALUES (1, '2024-01-02', 1700000000000)");
			job.addUnit(unit("visits", new UnitBuilder(new SchemaCache(sql)).build(new TableRef(null, null, "visits"))));
		}
		run(new SqlMigrationTask("visits", job));
		// The unit helper put the collection in database shop.
		Document visit = mongo.getMongoDatabase("shop").getCollection("visits").find().first();
		// The DATE text comes back as midnight in the JVM's default zone, the same way
		// Timestamp.valueOf reads it, so the assertion holds in any zone.
		assertEquals(java.sql.Timestamp.valueOf("2024-01-02 00:00:00").getTime(), visit.getDate("born").getTime());
		// The TIMESTAMP number is taken as epoch milliseconds unchanged.
		assertEquals(1700000000000L, visit.getDate("seen").getTime());
	}

	/** A collection with embedded documents and arrays (of values, of documents, nested) into tables. */
	static void migrateToSql(Connection2 source, t3.sqlnosql.connections.SqlConnection saved) throws Exception {
		var people = source.getMongoDatabase("crm").getCollection("people");
		// Document 1 covers every shape: a sub-document, an array of values, and an array of
		// documents, one of which holds a nested array; document 2 lacks most fields and has an
		// empty array.
		people.insertOne(Document.parse("{_id: 1, name: 'Ann', address: {city: 'Oslo', zip: '0150'}, tags: ['a', 'b'],"
				+ " orders: [{sku: 'x', qty: 2, parts: [{n: 1}, {n: 2}]}, {sku: 'y', qty: 1}]}"));
		people.insertOne(Document.parse("{_id: 2, name: 'Bob', tags: []}"));
		peopleToSql(source, saved);
	}

	/** crm.people migrated by a MongoDB → SQL task into the saved SQL connection. */
	static MigrationToSqlTask peopleToSql(Connection2 source, t3.sqlnosql.connections.SqlConnection saved) throws Exception {
		// execute runs immediately; the task is returned so a test can change it and run it again.
		MigrationToSqlTask task = new MigrationToSqlTask("crm");
		task.setSourceConnectionId(source.getId());
		task.setSourceDatabase("crm");
		task.setSourceCollections(List.of("people"));
		task.getSqlTarget().setConnectionId(saved.getId());
		task.execute();
		return task;
	}

	/**
	 * Each row's values are joined with commas through String.valueOf, so SQL NULL reads as
	 * "null"; columns start at 1, as JDBC requires.
	 */
	static List<String> rows(Connection sql, String query) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Statement s = sql.createStatement(); ResultSet rs = s.executeQuery(query)) {
			while (rs.next()) {
				List<String> row = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(String.valueOf(rs.getObject(i)));
				}
				rows.add(String.join(",", row));
			}
		}
		return rows;
	}

	static void assertPeople(t3.sqlnosql.connections.SqlConnection saved) throws Exception {
		try (SqlConnection sql = SqlConnection.open(saved)) {
			Connection c = sql.getJdbcConnection();
			// Sub-document fields become prefixed columns such as address_city; document 2 has no
			// address, so both are null.
			assertEquals(List.of("1,Ann,Oslo,0150", "2,Bob,null,null"), rows(c, "SELECT _id, name, address_city, address_zip FROM people ORDER BY _id"));
			// Each array gets its own table keyed by the parent _id and a position column named
			// after the array with _idx; the empty array adds no rows.
			assertEquals(List.of("1,0,a", "1,1,b"), rows(c, "SELECT _id, tags_idx, value FROM people_tags ORDER BY tags_idx"));
			assertEquals(List.of("1,0,x,2", "1,1,y,1"), rows(c, "SELECT _id, orders_idx, sku, qty FROM people_orders ORDER BY orders_idx"));
			// A nested array adds one position column per level: order 0's parts at positions 0
			// and 1.
			assertEquals(List.of("1,0,0,1", "1,0,1,2"), rows(c, "SELECT _id, orders_idx, parts_idx, n FROM people_orders_parts ORDER BY parts_idx"));
		}
	}

	@Test
	void aCollectionWithNestedDocumentsAndArraysBecomesTables() throws Exception {
		t3.sqlnosql.connections.SqlConnection saved = new t3.sqlnosql.connections.SqlConnection("crm", "jdbc:sqlite:" + dir.resolve("crm.db"), "");
		SqlConnectionStore.getInstance().add(saved);
		migrateToSql(mongo, saved);
		assertPeople(saved);
	}

	@Test
	void aSecondRunReplacesTheRowsAndAMissingCollectionIsRefused() throws Exception {
		t3.sqlnosql.connections.SqlConnection saved = new t3.sqlnosql.connections.SqlConnection("crm", "jdbc:sqlite:" + dir.resolve("crm.db"), "");
		SqlConnectionStore.getInstance().add(saved);
		migrateToSql(mongo, saved);
		MigrationToSqlTask again = peopleToSql(mongo, saved);
		assertPeople(saved);

		// A single missing collection fails the whole run with its name, and no table is made for
		// it.
		again.setSourceCollections(List.of("people", "nosuchcoll"));
		Exception e = assertThrows(IllegalStateException.class, again::execute);
		assertTrue(e.getMessage().contains("nosuchcoll"), e.getMessage());
		try (SqlConnection sql = SqlConnection.open(saved); ResultSet rs = sql.getJdbcConnection().getMetaData().getTables(null, null, "nosuchcoll", null)) {
			assertTrue(!rs.next(), "no table was made");
		}
	}

	@Test
	void aSecondRunAddsTheColumnOfANewField() throws Exception {
		t3.sqlnosql.connections.SqlConnection saved = new t3.sqlnosql.connections.SqlConnection("crm", "jdbc:sqlite:" + dir.resolve("crm.db"), "");
		SqlConnectionStore.getInstance().add(saved);
		migrateToSql(mongo, saved);
		// The new field exists only on _id 2, so the second run has to add an email column, which
		// stays null for _id 1.
		mongo.getMongoDatabase("crm").getCollection("people").updateOne(new Document("_id", 2), new Document("$set", new Document("email", "bob@x")));
		peopleToSql(mongo, saved);
		assertPeople(saved);
		try (SqlConnection sql = SqlConnection.open(saved)) {
			assertEquals(List.of("1,null", "2,bob@x"), rows(sql.getJdbcConnection(), "SELECT _id, email FROM people ORDER BY _id"));
		}
	}

	@Test
	void theOwnIdOfAnArraysDocumentsGetsAColumnOfItsOwn() throws Exception {
		t3.sqlnosql.connections.SqlConnection saved = new t3.sqlnosql.connections.SqlConnection("crm", "jdbc:sqlite:" + dir.resolve("crm.db"), "");
		SqlConnectionStore.getInstance().add(saved);
		// An array element's own _id cannot share the parent's _id column, so it gets orders__id,
		// the array name plus _id.
		mongo.getMongoDatabase("crm").getCollection("people").insertOne(Document.parse("{_id: 1, orders: [{_id: 7, sku: 'x'}]}"));
		peopleToSql(mongo, saved);
		try (SqlConnection sql = SqlConnection.open(saved)) {
			assertEquals(List.of("1,0,7,x"), rows(sql.getJdbcConnection(), "SELECT _id, orders_idx, orders__id, sku FROM people_orders"));
		}
	}

	/** The migration's table chooser on MariaDB, when {@code sqlmig.mariadb} names a JDBC address. */
	@Test
	void theMariaDbTableChooserLeavesTheSystemSchemasOut() throws Exception {
		String url = System.getProperty("sqlmig.mariadb");
		assumeTrue(url != null, "no MariaDB given");
		t3.sqlnosql.connections.SqlConnection saved = new t3.sqlnosql.connections.SqlConnection("crm", url, System.getProperty("sqlmig.mariadb.user", "root"));
		saved.setPassword(System.getProperty("sqlmig.mariadb.password", ""));
		try (SqlConnection sql = SqlConnection.open(saved)) {
			// Every table and view across all catalogs, written as catalog.name type.
			List<String> tables = sql.getTables(null, null, "%", new String[] { "TABLE", "VIEW" }).stream()
					.map(t -> t.getCatalog() + "." + t.getName() + " " + t.getType()).toList();
			// None may come from MariaDB's system schemas; on failure the message shows the first
			// three entries found.
			assertTrue(tables.stream().noneMatch(t -> t.matches("(mysql|performance_schema|sys|information_schema)\\..*")), tables.stream().limit(3).toList().toString());
		}
	}

	/** On MariaDB, when {@code sqlmig.mariadb} names the JDBC address of an empty database. */
	@Test
	void aCollectionBecomesMariaDbTables() throws Exception {
		String url = System.getProperty("sqlmig.mariadb");
		assumeTrue(url != null, "no MariaDB given");
		t3.sqlnosql.connections.SqlConnection saved = new t3.sqlnosql.connections.SqlConnection("crm", url, System.getProperty("sqlmig.mariadb.user", "root"));
		saved.setPassword(System.getProperty("sqlmig.mariadb.password", ""));
		SqlConnectionStore.getInstance().add(saved);
		// Drops the four tables the migration creates, so the database starts out empty as the
		// assertions expect.
		try (SqlConnection sql = SqlConnection.open(saved); Statement s = sql.getJdbcConnection().createStatement()) {
			for (String table : new String[] { "people", "people_tags", "people_orders", "people_orders_parts" }) {
				s.execute("DROP TABLE IF EXISTS " + table);
			}
		}
		migrateToSql(mongo, saved);
		assertPeople(saved);
	}
}
