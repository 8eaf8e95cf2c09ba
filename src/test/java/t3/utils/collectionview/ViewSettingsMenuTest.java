/*
 * Drives a collection tab end to end against an in-process MongoDB server: it registers a fresh
 * connection registry, inserts one document, builds the application window and the tab, runs the
 * query and pumps SWT events until the documents arrive. It then fires the settings menu's Show
 * event once per view type to check which items are enabled, and selects items to check the
 * table's column order and the JSON text. The server, registries and display are fields so
 * tearDown can release them however far the test got.
 */
package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.docsview.ViewType;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/** The documents view settings menu of a collection tab: field order in the table and the JSON view's style. */
class ViewSettingsMenuTest {

	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	/**
	 * The registry registered before the test, put back in tearDown; it stays null if the test
	 * failed before reading it.
	 */
	private ConnectionRegistry previous;
	private Display display;

	@AfterEach
	void tearDown() {
		// The display goes first, before the old registry is restored and the test's connections
		// are closed.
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

	@Test
	void menuOrdersTableColumnsAndSwitchesTheJsonStyle() throws Exception {
		server = MongoStandIn.start(0);
		previous = ConnectionRegistry.getInstance();
		// The registry file lives in the JUnit temporary directory, so the saved connection list
		// goes nowhere else.
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1",
				((InetSocketAddress) server.getLocalAddress()).getPort()));
		// A connection that is not ready within 20 seconds throws a TimeoutException and fails the
		// test.
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getClient().getDatabase("shop").getCollection("items")
				.insertOne(new Document("_id", 1).append("price", 2L).append("name", "pen"));
		display = new Display();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "items");
		Menu menu = tab.settingsMenu;
		tab.executeQuery();
		// Busy-polls the event loop for up to 20 seconds until the query's documents reach the
		// view; nothing is asserted here, so a timeout only shows up in the checks below.
		long end = System.currentTimeMillis() + 20_000;
		while (tab.getDocumentView().getDocuments().isEmpty() && System.currentTimeMillis() < end) {
			display.readAndDispatch();
		}

		tab.onViewTypeSelected(ViewType.TABLE);
		// The Show event is sent by hand so the menu's show listener sets each item's enabled
		// state for the current view type, as it would when the menu opens.
		menu.notifyListeners(SWT.Show, new Event());
		assertTrue(item(menu, "Alphabetical Field Order").isEnabled());
		assertFalse(item(menu, "Custom Field Order").isEnabled());
		assertFalse(item(menu, "mongosh Syntax").isEnabled());
		select(menu, "Alphabetical Field Order");
		// The document was inserted as _id, price, name; alphabetical order swaps price and name,
		// which shows that the order came from the menu item.
		assertEquals(List.of("_id", "name", "price"), Arrays.stream(tab.getDocumentView().getTableViewer().getTable().getColumns())
				.map(TableColumn::getText).toList());

		tab.onViewTypeSelected(ViewType.JSON);
		menu.notifyListeners(SWT.Show, new Event());
		assertFalse(item(menu, "Alphabetical Field Order").isEnabled());
		select(menu, "mongosh Syntax");
		// mongosh style: four-space indent, Int32 and Long wrappers by BSON type, fields in
		// insertion order.
		assertEquals("{\n    \"_id\" : Int32(1),\n    \"price\" : Long(\"2\"),\n    \"name\" : \"pen\"\n}\n",
				tab.getDocumentView().getJsonText().getText());
		select(menu, "mongoexport (Extended JSON)");
		// The same document in Extended JSON style is tab-indented and its numbers carry no type
		// wrappers.
		assertEquals("{\n\t\"_id\" : 1,\n\t\"price\" : 2,\n\t\"name\" : \"pen\"\n}\n", tab.getDocumentView().getJsonText().getText());
	}

	private static MenuItem item(Menu menu, String text) {
		// A missing item text throws NoSuchElementException and fails the test.
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
	}

	private static void select(Menu menu, String text) {
		MenuItem item = item(menu, text);
		// notifyListeners does not change the selection state, so the item is marked selected
		// first and its listener sees it as chosen.
		item.setSelection(true);
		item.notifyListeners(SWT.Selection, new Event());
	}
}
