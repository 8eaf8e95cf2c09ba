/*
 * Opens a collection import tab inside a full application window against an in-process MongoDB
 * server, with the same connection as source and target. The first test waits for the tab to
 * resolve both ends, then opens the masking editor. A timer started beforehand finds the editor's
 * shell, checks its heading and field list, and closes it. The second test folds the output
 * preview at a fixed window size and checks that every Link stays inside the column that holds it.
 * Each test creates its own server, registry and display, which tearDown releases.
 */
package t3.utils.export.collectionimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.task.CollectionImportTask;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/** The collection import's field masking editor (what it opens once the licence allows masking). */
class CollectionImportMaskingTest {

	@TempDir
	Path dir;
	private MongoServer server;
	private ConnectionRegistry registry;
	private Display display;

	/**
	 * Assumes the server and registry were created; if a test failed before that, these calls
	 * throw a NullPointerException.
	 */
	@AfterEach
	void tearDown() {
		if (display != null) {
			display.dispose();
		}
		registry.closeAll();
		server.shutdownNow();
		ConnectionRegistry.register(null);
	}

	/**
	 * Pumps events until the condition holds or 20 seconds pass; an idle loop queues a 20 ms no-op
	 * timer so sleep wakes and the condition is checked again.
	 */
	private void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	void maskingEditorNamesTheSourceAndTargetAndListsTheSourceFields() throws Exception {
		server = MongoStandIn.start(0);
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", server.getLocalAddress().getPort()));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		// The sample document's field order (_id, name, age) is the order the editor is expected
		// to list.
		connection.getMongoDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("name", "Ann").append("age", 41));
		CollectionImportTask task = new CollectionImportTask("import");
		task.setSourceConnectionId(info.getId());
		task.setSourceDatabase("shop");
		task.setSourceCollection("people");
		// The destination names the same connection id, database safe and collection people.
		task.setDestination(new t3.task.ImportDestination(info.getId(), "safe", "people"));

		display = new Display();
		app.eldanex.gui.AppWindow window = app.eldanex.gui.AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionImportTab tab = CollectionImportTab.create(folder, new DocWriter(folder, SWT.CLOSE), task, connection);
		// The tab fills these fields asynchronously; the editor needs both ends resolved before it
		// can name them.
		await(() -> tab.sourceConnection != null && tab.targetCollection != null);
		Shell[] editor = new Shell[1];
		// The poller is queued before openMaskingEditor because that call may run the editor's own
		// event loop; from inside that loop it finds the shell, checks it and closes it.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				editor[0] = Arrays.stream(display.getShells()).filter(s -> "Field masking".equals(s.getText())).findFirst().orElse(null);
				if (editor[0] == null) {
					display.timerExec(100, this);
					return;
				}
				Tree tree = find(editor[0], Tree.class);
				// Expanding the first item shows the source fields under it.
				tree.getItem(0).setExpanded(true);
				// The heading shows the source namespace, a spaced arrow, then the target
				// namespace.
				assertEquals("shop.people  \u2192  safe.people", find(editor[0], Label.class).getText());
				assertEquals(List.of("_id", "name", "age"), Arrays.stream(tree.getItem(0).getItems()).map(i -> i.getText(0)).toList());
				editor[0].close();
			}
		});
		tab.openMaskingEditor();
		// Passes only after the poller found the editor and closed it.
		await(() -> editor[0] != null && editor[0].isDisposed());
	}

	@Test
	void theSelectorLinksStayInTheirColumnsWhenThePreviewIsCollapsed() throws Exception {
		server = MongoStandIn.start(0);
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", server.getLocalAddress().getPort()));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		CollectionImportTask task = new CollectionImportTask("import");
		task.setSourceConnectionId(info.getId());
		task.setSourceDatabase("shop");
		// Long collection names make the selector links' text wide enough to test whether it
		// overflows.
		task.setSourceCollection("customer_orders_archive");
		task.setDestination(new t3.task.ImportDestination(info.getId(), "warehouse", "customer_orders_archive"));

		display = new Display();
		app.eldanex.gui.AppWindow window = app.eldanex.gui.AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		// A fixed window size makes the layout reproducible.
		window.getShell().setSize(1018, 790);
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		CollectionImportTab tab = CollectionImportTab.create(folder, item, task, connection);
		item.setControl(tab);
		folder.setSelection(item);
		// Waits until every Link shows its Change text, which means the selectors are filled in.
		await(() -> all(tab, org.eclipse.swt.widgets.Link.class).stream().allMatch(l -> l.getText().contains("Change")));
		// At the opening size the user folds the output preview with the button of its title bar: the tab is laid out anew.
		org.eclipse.swt.widgets.ToolItem fold = all(tab, org.eclipse.swt.widgets.ToolBar.class).stream()
				.filter(t -> t.isVisible() && t.getParent().getChildren()[0] instanceof Label l && l.getText().equals("Output preview"))
				.findFirst().orElseThrow().getItem(0);
		fold.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		for (org.eclipse.swt.widgets.Link link : all(tab, org.eclipse.swt.widgets.Link.class)) {
			Composite column = link.getParent().getParent();
			// Maps the link's right edge into the coordinates of its grandparent column; it must
			// not pass the column's client width.
			int right = display.map(link, column, link.getSize().x, 0).x;
			assertTrue(right <= column.getClientArea().width, link.getText() + " ends at " + right + " of " + column.getClientArea().width);
		}
	}

	/**
	 * Collects root and all its descendants of the type, in pre-order.
	 */
	private static <T extends Control> List<T> all(Control root, Class<T> type) {
		List<T> found = new java.util.ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/**
	 * Returns the first descendant of the type, depth-first, never root itself; null if none.
	 */
	private static <T extends Control> T find(Composite root, Class<T> type) {
		for (Control c : root.getChildren()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Composite composite) {
				T found = find(composite, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
