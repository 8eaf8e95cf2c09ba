package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.state.ArgumentMap;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/** The collection tab: a find with filter and sort run on the server and shown, and its saved state restoring the same tab. */
class CollectionTabTest {

	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private ConnectionRegistry previous;
	private Display display;

	@AfterEach
	void tearDown() {
		if (display != null) {
			display.dispose();
		}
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

	/** The shown page as the JSON view writes it. */
	private static String results(CollectionTab tab) {
		return tab.getDocumentView().getJsonText().getText();
	}

	private static String footer(CollectionTab tab) {
		return ((Label) tab.footer.getChildren()[4]).getText();
	}

	/** Lets the UI run until the tab's footer tells that a page of documents was shown. */
	private void awaitDocuments(CollectionTab tab) {
		long end = System.currentTimeMillis() + 20_000;
		while (!footer(tab).startsWith("Documents") && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	@Test
	void findRunsWithFilterAndSortAndSavedStateRestoresTheTab() throws Exception {
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getClient().getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("name", "pen").append("qty", 5), new Document("name", "ink").append("qty", 15),
				new Document("name", "pad").append("qty", 25)));

		display = new Display();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "orders");

		// The user types a filter and a sort into the query row and presses Run.
		Text[] row = Arrays.stream(tab.queryArea.getChildren()).filter(Text.class::isInstance).toArray(Text[]::new);
		row[0].setText("{ qty: { $gt: 10 } }");
		row[2].setText("{ qty: -1 }");
		Arrays.stream(tab.toolbar.getChildren()).filter(c -> c instanceof Button b && b.getText().equals("Run"))
				.findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		awaitDocuments(tab);
		String shown = results(tab);
		assertEquals("Documents 1 to 2", footer(tab));
		assertTrue(shown.indexOf("\"pad\"") >= 0 && shown.indexOf("\"pad\"") < shown.indexOf("\"ink\""), shown);
		assertFalse(shown.contains("\"pen\""), shown);

		// The saved state, read back as the session store does, rebuilds a tab that runs the same query.
		Map<String, Object> saved = tab.collectState().toMap();
		CollectionTab restored = (CollectionTab) new TabState(saved).createComponent(new ArgumentMap(
				"parent", folder, "appWindow", window, "tabItem", new DocWriter(folder, SWT.CLOSE)));
		awaitDocuments(restored);
		assertEquals("{ qty: { $gt: 10 } }", ((Text) restored.queryArea.getChildren()[1]).getText());
		assertEquals(shown, results(restored));
		assertEquals(connection, restored.getConnection());
		// Sash weights come back in SWT's own scale (one pane: [200] or [1000]), so they are left out.
		Map<String, Object> again = restored.collectState().toMap();
		saved.remove("layout.weights");
		again.remove("layout.weights");
		assertEquals(saved, again);
	}
}
