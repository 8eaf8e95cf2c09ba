/*
 * Gives each server view test a fresh MongoServer on a free port, a ConnectionRegistry kept in the
 * test's temporary directory and registered as the instance, one live connection to that server,
 * and a shown main window. tearDown undoes this in reverse order: it disposes the display,
 * restores the registry that was registered before, closes the connections and stops the server.
 * await and awaitIdle spin the SWT event loop on the test thread, so results the tabs post from
 * background work are processed while a test waits.
 */
package t3.eldanex.gui.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;

/** Shared set-up of the server view tests: the MongoDB stand-in, a connection to it and the main window. */
public abstract class ServerViewsTestBase {

	/**
	 * A new directory per test, so the connections file never carries over between tests.
	 */
	@TempDir
	protected Path dir;

	protected MongoServer server;
	private ConnectionRegistry registry;
	private ConnectionRegistry previous;
	protected Display display;
	protected AppWindow window;
	protected Connection2 connection;

	@BeforeEach
	void setUp() throws Exception {
		// Port 0 lets the server bind any free port; the real port is read back from its bound
		// address.
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		// Kept so tearDown can register it again once this test's registry is done with.
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		// Waits up to 20 seconds for the connection; a timeout throws, failing the test in setUp.
		connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		display = Display.getDefault();
		window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
	}

	@AfterEach
	void tearDown() {
		// Every step is null-guarded because setUp may have stopped partway, leaving later fields
		// unset.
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

	/** Lets the UI run until the condition holds (at most 20 seconds). */
	protected void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// When no event is queued, a 20 ms no-op timer is set so that sleep wakes and the
			// condition and deadline are checked again.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		// Checked once more after the loop, so running out of time fails with this message instead
		// of returning quietly.
		assertTrue(condition.getAsBoolean(), "condition not reached");
	}

	/** Waits for the tab's background work to end (its status no longer ends with "..."). */
	protected void awaitIdle(ServerTab tab) {
		await(() -> !tab.getStatus().endsWith("..."));
	}

	/**
	 * Returns column 1 of the first row whose column 0 equals name, or null when no row matches.
	 */
	protected static String value(Table table, String name) {
		for (TableItem item : table.getItems()) {
			if (item.getText(0).equals(name)) {
				return item.getText(1);
			}
		}
		return null;
	}

	protected org.bson.Document insert(String db, String coll, Document doc) {
		connection.getClient().getDatabase(db).getCollection(coll).insertOne(doc);
		return doc;
	}
}
