/*
 * Tests copying collections against a MongoServer seeded with an orders collection of three
 * documents and an index on n. Two tests paste through the main window and answer the modal copy
 * dialog from a runnable queued before paste, so it runs inside the dialog's event loop. They then
 * wait on the task the window's task queue holds. The third drives CopyConflictChecker directly on
 * one connection, running each preparation or copy as a ProgressTask and polling until it
 * finishes.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.export.DocumentClashMode;
import app.utils.export.TargetMode;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.copy.CopyConflictChecker;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseRef;

/**
 * Pasting a collection in the tree asks for the copy options and copies as chosen, as an
 * operation of the Operations pane; copies into the source itself and replacing copies are
 * prepared first.
 */
class CollectionCopyTest {

	private Display display;
	private MongoServer server;
	private MongoClient client;
	/**
	 * The seeded database, read directly to check what each copy left.
	 */
	private MongoDatabase shop;

	@BeforeEach
	void setUp() {
		display = new Display();
		server = MongoStandIn.start(0);
		client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
		shop = client.getDatabase("shop");
		// Documents with _id 1 to 3, each with n equal to its _id.
		for (int i = 1; i <= 3; i++) {
			shop.getCollection("orders").insertOne(new Document("_id", i).append("n", i));
		}
		// This index is named n_1, the name the first test looks for in the copy.
		shop.getCollection("orders").createIndex(new Document("n", 1));
	}

	@AfterEach
	void tearDown() {
		// Connections close before the server stops, and the display goes last.
		ConnectionRegistry.getInstance().closeAll();
		client.close();
		server.shutdownNow();
		display.dispose();
	}

	/**
	 * Up to 500 rounds, sleeping with a 20 ms wake timer only when no event was dispatched; the
	 * final assertTrue fails the test on timeout.
	 */
	private void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Pre-order and depth-first: the root comes before each child's subtree, so index 0 is the
	 * first such control in tree order.
	 */
	private static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * A bare Selection event runs the control's listeners as a click would.
	 */
	private static void select(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void pasteAsksForANewNameAndCopiesWithIndexes() {
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		ConnectionInfo info = ConnectionRegistry.getInstance().addConnection(ConnectionInfo.standalone("shop server", "127.0.0.1", server.getLocalAddress().getPort()));
		window.getConnector().openConnection(info.getId(), true);
		ConnectionSelection tree = window.getConnectionSelection();
		waitFor(() -> !tree.getDatabaseNodes().isEmpty());
		DatabaseRef db = tree.getDatabaseNodes().get(0).getDatabaseRefs().stream().filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		tree.getViewer().expandToLevel(db, 2);
		waitFor(() -> !db.getCollections().isEmpty());
		CollectionRef orders = db.getCollections().get(0);

		List<String> seen = new ArrayList<>();
		// Runs on the UI thread once paste has opened the modal dialog; what it reads goes into
		// seen and is checked after paste returns.
		display.asyncExec(() -> {
			// the open dialog, not the active shell: that follows the X focus, which may come late or never
			Shell dialog = java.util.stream.Stream.of(display.getShells())
					.filter(s -> s.isVisible() && (s.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL)) != 0).findFirst().orElseThrow();
			seen.add(dialog.getText());
			// The first combo is the target mode, and the first text field is the new collection's
			// name.
			Combo mode = find(dialog, Combo.class).get(0);
			// pasting onto itself offers appending or a new collection, and starts with a new one
			seen.add(String.join("|", mode.getItems()) + " = " + mode.getText());
			Text name = find(dialog, Text.class).get(0);
			seen.add(name.getText());
			// Renaming before confirming gives the copy the name orders_2020.
			name.setText("orders_2020");
			Button indexes = find(dialog, Button.class).stream().filter(b -> b.getText().startsWith("Copy indexes")).findFirst().orElseThrow();
			seen.add("indexes " + indexes.getSelection());
			select(find(dialog, Button.class).stream().filter(b -> b.getText().equals("Copy Collection")).findFirst().orElseThrow());
		});
		// Pastes orders onto itself: the pasted collection and the drop target are the same.
		window.paste(List.of(orders), orders);

		// Expected: the dialog title, the two modes with create-new selected, the suggested name
		// Copy_of_orders, and the index box checked.
		assertEquals(List.of("Copy Collection", TargetMode.APPEND.toLongDescription() + "|" + TargetMode.CREATE_NEW_TARGET.toLongDescription()
				+ " = " + TargetMode.CREATE_NEW_TARGET.toLongDescription(), "Copy_of_orders", "indexes true"), seen);
		// The copy is the first task in the window's queue.
		ProgressTask operation = window.getTaskQueue().getTasks().get(0);
		// each side names its connection once
		assertEquals("Source DB: shop @ shop server", operation.getDescriptions().get(0).getString());
		waitFor(operation::isFinished);
		assertEquals(3, shop.getCollection("orders_2020").countDocuments());
		// The copy carries the source's n_1 index.
		assertTrue(shop.getCollection("orders_2020").listIndexes().into(new ArrayList<>()).stream().anyMatch(i -> "n_1".equals(i.getString("name"))));
		window.closeWindow();
	}

	@Test
	void pasteReplacingATargetLeavesOnlyTheSourceDocuments() {
		// The target holds its own document, _id 99, which replacing should remove.
		shop.getCollection("old").insertOne(new Document("_id", 99));
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		ConnectionInfo info = ConnectionRegistry.getInstance().addConnection(ConnectionInfo.standalone("shop server", "127.0.0.1", server.getLocalAddress().getPort()));
		window.getConnector().openConnection(info.getId(), true);
		ConnectionSelection tree = window.getConnectionSelection();
		waitFor(() -> !tree.getDatabaseNodes().isEmpty());
		DatabaseRef db = tree.getDatabaseNodes().get(0).getDatabaseRefs().stream().filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		tree.getViewer().expandToLevel(db, 2);
		// Waits for both collections, since the filter below also needs old.
		waitFor(() -> db.getCollections().size() == 2);
		CollectionRef orders = db.getCollections().stream().filter(c -> c.getName().equals("orders")).findFirst().orElseThrow();
		CollectionRef old = db.getCollections().stream().filter(c -> c.getName().equals("old")).findFirst().orElseThrow();

		display.asyncExec(() -> {
			Shell dialog = java.util.stream.Stream.of(display.getShells())
					.filter(s -> s.isVisible() && (s.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL)) != 0).findFirst().orElseThrow();
			Combo mode = find(dialog, Combo.class).get(0);
			// Selects the replace mode by its position among the combo's items, then sends
			// Selection so listeners see the change.
			mode.select(java.util.Arrays.asList(mode.getItems()).indexOf(TargetMode.REPLACE_TARGET.toLongDescription()));
			select(mode);
			select(find(dialog, Button.class).stream().filter(b -> b.getText().equals("Copy Collection")).findFirst().orElseThrow());
		});
		window.paste(List.of(orders), old);

		ProgressTask operation = window.getTaskQueue().getTasks().get(0);
		waitFor(operation::isFinished);
		// the target's own documents are gone, the source's are there
		assertEquals(0, shop.getCollection("old").countDocuments(new Document("_id", 99)));
		// Three documents: only the source's are left.
		assertEquals(3, shop.getCollection("old").countDocuments());
		window.closeWindow();
	}

	/**
	 * Builds settings for a copy within one database on one connection: the source collection by
	 * name, the target name, the target mode and the clash handling.
	 */
	private SettingsState plan(Connection2 connection, DatabaseRef db, String source, String target, TargetMode mode, DocumentClashMode clash) {
		SettingsState state = new SettingsState(null);
		state.setSource(new CollectionRef(db.getCollectionsNode(), source));
		state.setPrimary(db);
		state.setSecondary(db);
		state.setConnectionA(connection);
		state.setConnectionB(connection);
		state.setName(target);
		state.setExportSource(mode);
		state.setExportOptions(clash);
		return state;
	}

	private static void run(Consumer<ProgressTask> start) {
		// A standalone TaskManager given ProgressTask::stop as its callback; the test has no
		// window, so the task is polled with plain sleeps.
		ProgressTask task = new TaskManager((Consumer<ProgressTask>) ProgressTask::stop).taskBuilder().title("copy").build();
		start.accept(task);
		// Up to 500 waits of 10 ms, about 5 seconds, before the assertion.
		for (int i = 0; i < 500 && !task.isFinished(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interruption ends the test with the cause wrapped.
				throw new RuntimeException(e);
			}
		}
		assertTrue(task.isFinished());
	}

	@Test
	void copiesIntoTheSourceOrOverATargetArePreparedFirst() throws Exception {
		ConnectionInfo info = ConnectionRegistry.getInstance().addConnection(ConnectionInfo.standalone("s", "127.0.0.1", server.getLocalAddress().getPort()));
		Connection2 connection = ConnectionRegistry.getInstance().connect(info, app.utils.connman.ConnectionAction.CONNECT, null).get();
		DatabaseRef db = new t3.utils.tree.Database(connection).getDatabaseRefs().stream().filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		CopyConflictChecker checker = new CopyConflictChecker(null, null, () -> null);
		// Copying a collection onto itself with SKIP is reported as a conflict.
		assertFalse(CopyConflictChecker.canCopyWithoutConflict(connection, "shop", "orders", connection, "shop", "orders", DocumentClashMode.SKIP));

		// appending a collection to itself reads it first: each document is added once more
		run(t -> checker.createPreparation(t, plan(connection, db, "orders", "orders", TargetMode.APPEND, DocumentClashMode.INSERT_WITH_NEW_ID_ON_CLASH)));
		// 3 + 3 = 6: each copied document got a new _id on its clash.
		assertEquals(6, shop.getCollection("orders").countDocuments());

		// replacing drops the target's documents before the copy
		shop.getCollection("old").insertOne(new Document("_id", 99));
		// orders now holds six documents after the append, so old ends with six.
		run(t -> checker.createPreparation(t, plan(connection, db, "orders", "old", TargetMode.REPLACE_TARGET, DocumentClashMode.OVERWRITE_EXISTING)));
		assertEquals(6, shop.getCollection("old").countDocuments());
		assertEquals(0, shop.getCollection("old").countDocuments(new Document("_id", 99)));

		// skipping clashes keeps what the target has
		shop.getCollection("few").insertOne(new Document("_id", 1).append("n", "kept"));
		run(t -> checker.createCopy(t, plan(connection, db, "orders", "few", TargetMode.APPEND, DocumentClashMode.SKIP)));
		// few already had _id 1, which is kept; the other five orders are copied, so 1 + 5 = 6.
		assertEquals("kept", shop.getCollection("few").find(new Document("_id", 1)).first().get("n"));
		assertEquals(6, shop.getCollection("few").countDocuments());
	}
}
