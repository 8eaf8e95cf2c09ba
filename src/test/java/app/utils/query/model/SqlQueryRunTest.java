/*
 * Runs SQL statements end to end against an in-memory MongoDB server. Each statement is parsed
 * with SqlScript and turned into a RunnableQuery on the "hr" database, executed through its
 * cursor, and rendered by QueryCodeView as shell, Java and Python code. connect() installs a fresh
 * registry as the global instance and keeps the previous one, which tearDown puts back. Completion
 * proposals are read from the same live connection.
 */
package app.utils.query.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCursor;

import app.eldanex.gui.codegen.QueryCodeView;
import app.eldanex.gui.codegen.QueryCodeView.Language;
import app.eldanex.mongodb.sql.assist.SqlCompletionSource;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.sql.parser.SqlScript;
import app.utils.sql.parser.context.SqlContext;
import app.utils.sql.parser.context.SqlContextHolder;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;

/** SQL statements run on the MongoDB stand-in as the finds and aggregations they translate to, their code, and completion. */
class SqlQueryRunTest {

	@TempDir
	Path dir;

	private MongoServer server;

	private ConnectionRegistry registry;

	private ConnectionRegistry previous;

	/**
	 * Restores the previous global registry first, then closes connections and stops the server;
	 * any field may still be null if a test failed early.
	 */
	@AfterEach
	void tearDown() {
		if (previous != null) {
			ConnectionRegistry.register(previous);
		}
		if (registry != null) {
			registry.closeAll();
		}
		if (server != null) {
			server.shutdownNow();
		}
	}

	/**
	 * Meant to be called once per test: it starts the server, swaps the global registry and seeds
	 * four people, of whom only Dan has the nested home.zip field that completion relies on.
	 */
	private Connection2 connect() throws Exception {
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getClient().getDatabase("hr").getCollection("people").insertMany(List.of(
				new Document("name", "Ann").append("age", 34).append("city", "Oslo"),
				new Document("name", "Bob").append("age", 28).append("city", "Rome"),
				new Document("name", "Cid").append("age", 51).append("city", "Oslo"),
				new Document("name", "Dan").append("age", 42).append("city", "Rome").append("home", new Document("zip", "00100"))));
		return connection;
	}

	/**
	 * try-with-resources closes the cursor even if iteration throws, and each result is kept as
	 * JSON for exact comparison.
	 */
	private static List<String> run(RunnableQuery query) {
		List<String> rows = new ArrayList<>();
		try (MongoCursor<Document> cursor = query.openCursor()) {
			cursor.forEachRemaining(d -> rows.add(d.toJson()));
		}
		return rows;
	}

	/**
	 * Only the first statement in the text is translated, with "hr" as its database.
	 */
	private static RunnableQuery query(Connection2 connection, String sql) {
		return SqlScript.parse(sql).statementAt(0).toQuery(connection, "hr");
	}

	@Test
	void findAndGroupRunOnTheServerAndAreWrittenAsCode() throws Exception {
		Connection2 connection = connect();
		RunnableQuery find = query(connection, "SELECT name, age FROM people WHERE age > 30 ORDER BY age DESC LIMIT 2");
		// Ages above 30 are Ann 34, Cid 51 and Dan 42; sorting descending and keeping two leaves
		// Cid and Dan, and the projection drops _id.
		assertEquals(List.of("{\"name\": \"Cid\", \"age\": 51}", "{\"name\": \"Dan\", \"age\": 42}"), run(find));
		assertEquals("db.getCollection(\"people\").find({\"age\": {\"$gt\": 30}}, {\"name\": 1, \"age\": 1, \"_id\": 0})"
				+ ".sort({\"age\": -1}).limit(2)", QueryCodeView.code(find, Language.MONGO_SHELL));
		assertEquals("MongoCollection<Document> collection = client.getDatabase(\"hr\").getCollection(\"people\");\n"
				+ "FindIterable<Document> result = collection.find(Document.parse(\"{\\\"age\\\": {\\\"$gt\\\": 30}}\"))\n"
				+ "        .projection(Document.parse(\"{\\\"name\\\": 1, \\\"age\\\": 1, \\\"_id\\\": 0}\"))\n"
				+ "        .sort(Document.parse(\"{\\\"age\\\": -1}\"))\n        .limit(2);\n"
				+ "for (Document document : result) {\n    System.out.println(document.toJson());\n}\n",
				QueryCodeView.code(find, Language.JAVA));

		RunnableQuery group = query(connection,
				"select city, count(*) as n, sum(age) as total from people where name <> 'Bob' group by city order by city");
		// Excluding Bob leaves Oslo with Ann 34 and Cid 51 (n 2, total 85) and Rome with Dan 42
		// alone (n 1, total 42).
		assertEquals(List.of("{\"city\": \"Oslo\", \"n\": 2, \"total\": 85}", "{\"city\": \"Rome\", \"n\": 1, \"total\": 42}"),
				run(group));
		// The Python form writes null as None, and the group key wraps city in $ifNull so that a
		// missing city and a null city fall into the same group.
		assertEquals("collection = client[\"hr\"][\"people\"]\npipeline = [\n"
				+ "    {\"$match\": {\"name\": {\"$ne\": \"Bob\"}}},\n"
				+ "    {\"$group\": {\"_id\": {\"city\": {\"$ifNull\": [\"$city\", None]}}, \"n\": {\"$sum\": 1}, \"total\": {\"$sum\": \"$age\"}}},\n"
				+ "    {\"$sort\": {\"_id.city\": 1}},\n"
				+ "    {\"$project\": {\"_id\": 0, \"city\": \"$_id.city\", \"n\": 1, \"total\": 1}}\n]\n"
				+ "for document in collection.aggregate(pipeline):\n    print(document)\n", QueryCodeView.code(group, Language.PYTHON));
		// AND binds tighter than OR: Ann matches the LIKE, Cid is 51 and lives in Oslo, Dan at 42
		// fails BETWEEN, and Bob matches neither part.
		assertEquals(List.of("{\"name\": \"Ann\"}", "{\"name\": \"Cid\"}"),
				run(query(connection, "select name from people where name like 'A%' or age between 50 and 60 and not city in ('Rome') order by name")));
	}

	@Test
	void completionProposesCollectionsAfterFromAndFieldsElsewhere() throws Exception {
		Connection2 connection = connect();
		connection.getClient().getDatabase("hr").getCollection("payroll").insertOne(new Document("x", 1));
		// Proposals come from the live "hr" database, which now holds both payroll and people.
		SqlCompletionSource source = new SqlCompletionSource(new SqlContextHolder(new SqlContext(connection, "hr", null)));
		// Offset 15 is the end of the text, so the prefix "p" matches both collections, returned
		// in alphabetical order.
		assertEquals(List.of("payroll", "people"), source.proposals("select * from p", 15));
		String text = "select na, ho from people;";
		// Offset 9 falls just after "na" and offset 13 just after "ho"; the nested field is also
		// proposed under its dotted path.
		assertEquals(List.of("name"), source.proposals(text, 9));
		assertEquals(List.of("home", "home.zip"), source.proposals(text, 13));
	}
}
