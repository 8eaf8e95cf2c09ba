package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.task.ReschemaTask;

/** The reschema tab behind the licence check: customers with their orders embedded, previewed, written; refused without a licence. */
class ReschemaTabTest {

	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private Display display;

	@AfterEach
	void tearDown() {
		if (display != null) {
			display.dispose();
		}
		registry.closeAll();
		server.shutdownNow();
		ConnectionRegistry.register(null);
	}

	private static List<Control> all(Composite parent, List<Control> out) {
		for (Control c : parent.getChildren()) {
			out.add(c);
			if (c instanceof Composite) {
				all((Composite) c, out);
			}
		}
		return out;
	}

	private static Text text(Composite tab, String message) {
		return all(tab, new ArrayList<>()).stream().filter(c -> c instanceof Text && message.equals(((Text) c).getMessage()))
				.map(Text.class::cast).findFirst().orElseThrow();
	}

	private static void press(Composite tab, String label) {
		all(tab, new ArrayList<>()).stream().filter(c -> c instanceof Button && label.equals(((Button) c).getText())).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void embedsTheOrdersOfEachCustomerPreviewsAndWritesThem() throws Exception {
		server = MongoStandIn.start(0);
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", server.getLocalAddress().getPort()));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		MongoDatabase shop = connection.getMongoDatabase("shop");
		shop.getCollection("customers").insertMany(List.of(new Document("_id", 1).append("name", "Ann").append("city", "Oslo"),
				new Document("_id", 2).append("name", "Bob").append("city", "Rome")));
		shop.getCollection("orders").insertMany(List.of(new Document("_id", 10).append("customer", 1).append("total", 5),
				new Document("_id", 11).append("customer", 1).append("total", 7), new Document("_id", 12).append("customer", 2).append("total", 9)));

		display = new Display();
		ReschemaTask task = new ReschemaTask("customers with orders");
		ReschemaTab tab = ReschemaTab.create(new Shell(display), null, task);
		tab.load(task);

		// The user adds the customers unit, keeps and moves fields and embeds the orders.
		text(tab, "database").setText("shop");
		text(tab, "collection").setText("customers");
		press(tab, "Add unit");
		Text fields = all(tab, new ArrayList<>()).stream().filter(c -> c instanceof Text && (c.getStyle() & SWT.MULTI) != 0)
				.map(Text.class::cast).findFirst().orElseThrow();
		fields.setText("_id\nname -> fullName\ncity -> address.city");
		text(tab, "collection to embed").setText("orders");
		text(tab, "its field").setText("customer");
		text(tab, "= this field").setText("_id");
		text(tab, "as path (empty: merge)").setText("orders");
		text(tab, "fields (comma separated)").setText("total");
		press(tab, "Add");
		assertEquals("customers_reschema", task.getUnits().get(0).getTargetCollection());

		tab.preview();
		long end = System.currentTimeMillis() + 20_000;
		while (!tab.getPreview().contains("fullName") && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertTrue(tab.getPreview().contains("\"fullName\": \"Ann\""), tab.getPreview());

		// Without a licence the run is refused; what it runs once allowed writes the target.
		assertFalse(task.run());
		assertEquals(0, shop.getCollection("customers_reschema").countDocuments());
		task.reschema();
		assertEquals(new Document("_id", 1).append("fullName", "Ann").append("address", new Document("city", "Oslo")).append("orders",
				List.of(new Document("total", 5), new Document("total", 7))), shop.getCollection("customers_reschema").find(new Document("_id", 1)).first());
		assertEquals(2, shop.getCollection("customers_reschema").countDocuments());
	}
}
