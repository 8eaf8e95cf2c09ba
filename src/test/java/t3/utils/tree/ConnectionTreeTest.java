/*
 * Each test starts its own in-process MongoDB servers on free ports, saves a connection to each in
 * a registry file under the JUnit temp folder, connects, and wraps the connection in a Database
 * tree node. The tests then act through DatabaseRef and CollectionRef and check both the names the
 * tree lists and what the server itself reports. Teardown closes all connections before stopping
 * every server that was started.
 */
package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Indexes;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;

/**
 * The connection tree's operations on the server: add a database and collections, rename, clear
 * and drop a collection, copy one to another connection with its indexes, rename and drop a
 * database.
 */
class ConnectionTreeTest {

	@TempDir
	Path dir;

	/**
	 * Every server started through connect, so tearDown can stop them all; one test here starts
	 * two.
	 */
	private final List<MongoServer> servers = new ArrayList<>();
	private ConnectionRegistry registry;

	@BeforeEach
	void setUp() {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
	}

	@AfterEach
	void tearDown() {
		registry.closeAll();
		servers.forEach(MongoServer::shutdownNow);
	}

	/** Connects to a new stand-in server as the program does and returns the connection's tree node. */
	private Database connect(String name) throws Exception {
		MongoServer server = MongoStandIn.start(0);
		servers.add(server);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone(name, "127.0.0.1", port));
		// Waits at most 20 seconds for the connection; a timeout fails the test.
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		return new Database(connection);
	}

	private static List<String> names(List<? extends TreeNode> nodes) {
		return nodes.stream().map(TreeNode::getName).toList();
	}

	@Test
	void addsRenamesClearsAndDropsCollections() throws Exception {
		Database node = connect("A");
		DatabaseRef shop = node.addDatabase("shop", "orders");
		// A database added with a null collection name holds no collection, which isEmpty reports.
		DatabaseRef empty = node.addDatabase("later", null);
		assertTrue(empty.isEmpty());
		// The lists are read after invalidate, and both this list and the collection list come
		// back in name order.
		node.invalidate();
		assertEquals(List.of("later", "shop"), names(node.getDatabaseRefs()));
		assertNotNull(shop.createCollection("items"));
		assertEquals(List.of("items", "orders"), names(shop.getCollections()));

		// The documents are inserted through the driver, not through the tree, so clear below has
		// two to remove.
		shop.getMongoDatabase().getCollection("orders").insertMany(List.of(new Document("n", 1), new Document("n", 2)));
		shop.findCollection("orders").rename("sales");
		assertEquals(List.of("items", "sales"), names(shop.getCollections()));
		CollectionRef sales = shop.findCollection("sales");
		// clear returns the number of documents removed, 2 here; the collection stays, since it is
		// dropped separately afterwards.
		assertEquals(2, sales.clear());
		assertEquals(0, sales.getMongoCollection().countDocuments());
		sales.drop();
		assertEquals(List.of("items"), names(shop.getCollections()));
		// After drop, the server's own list of collections must match the tree.
		assertEquals(List.of("items"), node.getConnection().getCollectionNames("shop", false, false));
	}

	@Test
	void copiesACollectionToAnotherConnectionAndRenamesAndDropsADatabase() throws Exception {
		Database a = connect("A");
		Database b = connect("B");
		DatabaseRef shop = a.addDatabase("shop", "orders");
		MongoCollection<Document> orders = shop.getMongoDatabase().getCollection("orders");
		orders.insertMany(List.of(new Document("customer", "x").append("total", 5), new Document("customer", "y")));
		orders.createIndex(Indexes.ascending("customer"));
		shop.createCollection("items");

		DatabaseRef archive = b.addDatabase("archive", null);
		// copyTo returns 2, the number of documents copied into a database on the other server;
		// the index follows as customer_1, the name MongoDB gives an ascending index on customer.
		assertEquals(2, shop.findCollection("orders").copyTo(archive, "orders_copy", true));
		assertEquals(List.of("orders_copy"), names(archive.getCollections()));
		MongoCollection<Document> copy = b.getConnection().getClient().getDatabase("archive").getCollection("orders_copy");
		// Field values survive the copy: customer x still has total 5.
		assertEquals(5, copy.find(new Document("customer", "x")).first().getInteger("total"));
		assertEquals(2, copy.countDocuments());
		assertTrue(b.getConnection().listIndexNames("archive", "orders_copy").contains("customer_1"));

		// rename returns a ref for the new name, and the test goes on with that ref only.
		DatabaseRef store = shop.rename("store");
		assertNotNull(store);
		assertEquals(List.of("store"), names(a.getDatabaseRefs()));
		// Children of the renamed ref are loaded before they are listed; the callback given does
		// nothing.
		store.loadChildren(n -> { });
		assertEquals(List.of("items", "orders"), names(store.getCollections()));
		assertTrue(a.getConnection().listIndexNames("store", "orders").contains("customer_1"));
		// The index moved with the collection, and the old database name is gone from the server.
		assertFalse(a.getConnection().getDatabaseNames().contains("shop"));

		store.drop();
		// After drop, the tree no longer finds the database and the server no longer lists it.
		assertNull(a.findDatabase("store"));
		assertFalse(a.getConnection().getDatabaseNames().contains("store"));
	}
}
