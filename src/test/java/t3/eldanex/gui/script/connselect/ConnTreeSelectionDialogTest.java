/*
 * Opens ConnTreeSelectionDialog without blocking over the main window, after connecting to a
 * MongoDB server started in process through a registry kept in a temporary directory, and drives
 * its tree with events sent by hand. Because blockOnOpen is false, open returns at once, and the
 * test pumps the display itself while the dialog's tree loads. A document is inserted first so the
 * shop database exists and can be listed. The helpers walk the widget tree depth-first: all
 * gathers controls of a type into a typed array, find takes the first of them, and findItem
 * searches tree items by exact text.
 */
package t3.eldanex.gui.script.connselect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.export.source.DatabaseExportSource;

/**
 * The IntelliShell script source dialog lists the window's open connection with its databases; OK
 * stays off until a database is picked, and OK returns that database as the source.
 */
class ConnTreeSelectionDialogTest {

	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private ConnectionRegistry previous;
	private Display display;

	/**
	 * Every field is checked for null because the test may fail before any of them is set.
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

	@Test
	void pickingADatabaseOpensTheScriptTaskOnIt() throws Exception {
		server = MongoStandIn.start(0);
		// The server was bound to port 0, and the port it chose is read back so the connection
		// info targets it.
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		// The global registry is saved for tearDown and then replaced by one whose file lies in
		// the temporary directory.
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("Stand-in", "127.0.0.1", port));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getClient().getDatabase("shop").getCollection("orders").insertOne(new Document("name", "pen"));

		display = new Display();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		window.openConnection(info);

		ConnTreeSelectionDialog dialog = new ConnTreeSelectionDialog(AppWindow.getShell(), null);
		// Without this, open would run the dialog's event loop and return only once the dialog
		// closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Tree tree = find(dialog.getShell(), Tree.class);
		pumpUntil(() -> findItem(tree.getItems(), "shop") != null, "the database under the connection");
		Button ok = Arrays.stream(all(dialog.getShell(), Button.class)).filter(b -> b.getText().equals("OK")).findFirst().orElseThrow();
		assertTrue(Arrays.stream(tree.getItems()).anyMatch(i -> i.getText().equals("Stand-in")));
		// OK starts disabled because nothing has been picked yet.
		assertFalse(ok.isEnabled());

		// The user picks the database and presses OK.
		TreeItem database = findItem(tree.getItems(), "shop");
		// setSelection sends no event, so the Selection event a click would bring is sent by hand
		// with the item.
		tree.setSelection(database);
		Event event = new Event();
		event.item = database;
		tree.notifyListeners(SWT.Selection, event);
		assertTrue(ok.isEnabled());
		// The OK press closes the dialog, setting the return code read below.
		ok.notifyListeners(SWT.Selection, new Event());

		assertEquals(Window.OK, dialog.getReturnCode());
		// The result is a DatabaseExportSource carrying both the picked database's name and the id
		// of the connection it sits under.
		assertTrue(dialog.getSelectedConnection() instanceof DatabaseExportSource, String.valueOf(dialog.getSelectedConnection()));
		assertEquals("shop", ((DatabaseExportSource) dialog.getSelectedConnection()).getDatabaseName());
		assertEquals(info.getId(), dialog.getSelectedConnection().getConnectionId());
	}

	private void pumpUntil(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			// When idle, a 20 ms no-op timer wakes sleep so the condition is polled again; the
			// wait ends after 20 seconds.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/**
	 * Depth-first search by exact text over the items created so far; it returns null when nothing
	 * matches.
	 */
	private static TreeItem findItem(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (text.equals(item.getText())) {
				return item;
			}
			TreeItem found = findItem(item.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * It returns null when nothing matches, so a caller then fails on first use.
	 */
	private static <T extends Control> T find(Composite root, Class<T> type) {
		T[] found = all(root, type);
		return found.length == 0 ? null : found[0];
	}

	/**
	 * The unchecked cast holds at runtime because the zero-length array is made with type as its
	 * element type, and toArray returns a new array of that same type.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Control> T[] all(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : root.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				// A Composite that matches is itself added before its descendants.
				found.addAll(Arrays.asList(all((Composite) c, type)));
			}
		}
		return found.toArray((T[]) java.lang.reflect.Array.newInstance(type, 0));
	}
}
