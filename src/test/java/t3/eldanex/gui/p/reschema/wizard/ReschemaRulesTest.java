/*
 * Checks two helpers used by the reschema wizards. FieldTreePage.union builds one field tree from
 * several scanned documents. A PreviewRequest copied through toMap and fromMap is changed and
 * exported against a local MongoDB server, while the source request stays as it was. The second
 * test registers its own ConnectionRegistry globally and puts the previous one back afterwards.
 */
package t3.eldanex.gui.p.reschema.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.eldanex.gui.layout.ExportMode;
import t3.eldanex.gui.tasks.PreviewRequest;
import t3.task.ReschemaTask;
import t3.utils.io.ScriptWriter;
import t3.utils.io.data.cursor.StreamCursor;

/** The rules the reschema wizards add: the fields the tree page offers, and the documents a preview request yields. */
class ReschemaRulesTest {

	@TempDir
	Path dir;

	@Test
	void theFieldTreeJoinsTheFieldsOfAllScannedDocuments() {
		Document fields = new Document();
		// Worked example: the first call records a=1, sub with x, and list as an empty list
		// because list contents are not kept. The second call keeps a=1 (the first value wins),
		// adds z to sub, and adds b.
		FieldTreePage.union(fields, new Document("a", 1).append("sub", new Document("x", 1)).append("list", List.of(new Document("y", 1))));
		FieldTreePage.union(fields, new Document("a", "later").append("sub", new Document("z", 2)).append("b", true));
		assertEquals(new Document("a", 1).append("sub", new Document("x", 1).append("z", 2)).append("list", List.of()).append("b", true), fields);
	}

	@Test
	void aPreviewCopyTakesNewFieldsAndKeepsTheEmbedsWhileTheSourceStays() throws Exception {
		MongoServer server = MongoStandIn.start(0);
		// The current registry is kept, so finally can register it again after the test's own.
		ConnectionRegistry previous = ConnectionRegistry.getInstance();
		ConnectionRegistry registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		try {
			ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", server.getLocalAddress().getPort()));
			// connect returns a future; the test waits at most 20 seconds for the connection.
			Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
			connection.getMongoDatabase("shop").getCollection("customers").insertMany(List.of(new Document("_id", 1).append("name", "Ann"),
					new Document("_id", 2).append("name", "Bob"), new Document("_id", 3).append("name", "Cy")));
			connection.getMongoDatabase("shop").getCollection("orders").insertOne(new Document("_id", 10).append("customer", 3).append("total", 9));
			ReschemaTask.Unit unit = new ReschemaTask.Unit(info.getId(), "shop", "customers");
			unit.getFields().add("_id");
			unit.getEmbeds().add(new ReschemaTask.Embed("orders", "_id", "customer", ""));
			PreviewRequest source = PreviewRequest.of(unit);

			// The copy goes through a map, so changing its fields cannot reach the source; the
			// last two asserts check exactly that.
			PreviewRequest copy = PreviewRequest.fromMap(source.toMap());
			copy.setFields(List.of("name -> who"));
			List<String> written = new ArrayList<>();
			// ExportMode.LAST with 1 exports only the last customer, _id 3 (Cy), whose order 10
			// has customer 3.
			try (StreamCursor cursor = copy.export(connection, ExportMode.LAST, 1).cursor()) {
				while (cursor.hasNext()) {
					// Whitespace is collapsed to single spaces so the text compares on one line.
					written.add(new ScriptWriter().write(cursor.next()).text.replaceAll("\\s+", " "));
				}
			}
			// the last customer, renamed, with the fields of its first order merged in (no path given)
			assertEquals(List.of("{ \"who\" : \"Cy\", \"customer\" : 3, \"total\" : 9 }"), written);
			assertEquals(List.of("_id"), source.getFields());
			assertFalse(source.getEmbeds().isEmpty());
		} finally {
			ConnectionRegistry.register(previous);
			registry.closeAll();
			server.shutdownNow();
		}
	}
}
