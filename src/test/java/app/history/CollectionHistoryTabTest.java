/*
 * Drives a real SWT window against an in-process MongoDB server to check that edits made through
 * CollectionTab reach CollectionHistory and are shown by CollectionHistoryTab. The test swaps in
 * its own ConnectionRegistry backed by a temporary file, connects, seeds one document, then edits
 * it twice and deletes it. Every check on the history tab first pumps the display's event loop
 * until the expected rows appear.
 */
package app.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.history.options.HistoryOptions;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/** A document edited in the collection tab shows in the collection's history with its before and after. */
class CollectionHistoryTabTest {

	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private ConnectionRegistry previous;
	private Display display;

	/**
	 * The display is disposed first, then the registry that was global before the test is
	 * registered again, then the test's registry closes its connections and the server stops; each
	 * step is skipped if setup never got that far.
	 */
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

	/**
	 * Pumps the SWT event loop until the condition holds or 20 seconds pass, then returns without
	 * failing, so the following assertions report a timeout.
	 */
	private void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// The 20 ms timer wakes sleep() so the condition and the deadline are rechecked
				// even when no other events arrive.
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	@Test
	void editInTheCollectionTabIsRecordedAndShownWithBeforeAndAfter() throws Exception {
		server = MongoStandIn.start(0);
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		// Makes the temporary-file registry the global one; the saved previous registry is put
		// back in tearDown.
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1",
				((InetSocketAddress) server.getLocalAddress()).getPort()));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		MongoCollection<Document> items = connection.getClient().getDatabase("shop").getCollection("items");
		items.insertOne(new Document("_id", 1).append("n", 1));
		display = new Display();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "items");

		// Without a licence that grants the history, nothing is recorded.
		assertTrue(tab.replaceDocument(items.find().first(), "{ _id: 1, n: 2 }"));
		assertEquals(List.of(), CollectionHistory.actions(connection.getId(), "shop", "items"));

		// Behind the check: the tab's options as they are once the licence grants the history.
		tab.historyOptions = new HistoryOptions(true, true, true, true);
		assertTrue(tab.replaceDocument(items.find().first(), "{ _id: 1, n: 3, note: 'x' }"));
		tab.deleteDocuments(List.of(items.find().first()));

		CollectionHistoryTab history = CollectionHistoryTab.open(window, connection, "shop", "items");
		// Two actions are expected, newest first, and one change row for the delete, whose after
		// column stays empty.
		await(() -> history.changes.getItemCount() == 1 && history.actions.getItemCount() == 2);
		assertEquals("2 change(s)", history.getStatus());
		assertEquals("delete", history.actions.getItem(0).getText(1));
		assertEquals("update", history.actions.getItem(1).getText(1));
		assertEquals("{\"_id\": 1, \"n\": 3, \"note\": \"x\"}", history.changes.getItem(0).getText(1));
		assertEquals("", history.changes.getItem(0).getText(2));

		// After the update row is selected and showChanges(1) reloads the changes table, its
		// columns 0, 1 and 2 hold the document's id, its text before the edit and its text after
		// it.
		history.actions.select(1);
		history.showChanges(1);
		await(() -> history.changes.getItem(0).getText(2).length() > 0);
		assertEquals("{\"_id\": 1}", history.changes.getItem(0).getText(0));
		assertEquals("{\"_id\": 1, \"n\": 2}", history.changes.getItem(0).getText(1));
		assertEquals("{\"_id\": 1, \"n\": 3, \"note\": \"x\"}", history.changes.getItem(0).getText(2));
	}
}
