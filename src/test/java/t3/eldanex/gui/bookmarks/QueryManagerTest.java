package t3.eldanex.gui.bookmarks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.utils.AppPaths;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.eldanex.gui.store.BookmarkStore;
import t3.eldanex.gui.store.BookmarkStoreAccess;
import t3.utils.query.QueryModel;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/** The Query Manager tab as the window opens it: saved queries in folders, loaded into a collection tab, duplicated, renamed, deleted. */
class QueryManagerTest {

	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private ConnectionRegistry previous;
	/** One display for the tests: the tab's icons are made once, on the first display. */
	private static Display display;
	private AppWindow window;
	/**
	 * Taken when the instance is built, which JUnit does once per test method by default, so
	 * queries already in the store before a test are never removed by tearDown.
	 */
	private final Set<String> before = BookmarkStore.INSTANCE.getItems().stream().map(i -> i.getId()).collect(Collectors.toSet());

	@AfterEach
	void tearDown() {
		BookmarkStore.INSTANCE.getItems().stream().filter(i -> !before.contains(i.getId()))
				.forEach(i -> BookmarkStore.INSTANCE.remove(i.getId()));
		// Each resource is checked for null because the folder test opens no server or registry.
		if (window != null) {
			window.getShell().dispose();
		}
		// The global registry is put back before the test's own registry is closed, so nothing is
		// left pointing at the temporary registry file.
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

	@AfterAll
	static void disposeDisplay() {
		if (display != null) {
			display.dispose();
		}
	}

	private void openWindow() {
		// The display is static and built lazily by the first test that opens a window, then
		// reused until disposeDisplay runs.
		if (display == null) {
			display = new Display();
		}
		window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
	}

	private static QueryModel save(String name, String folder, String filter) {
		QueryModel query = new QueryModel();
		query.setName(name);
		query.setParentFolder(folder);
		query.setFilter(filter);
		// A refused save fails the test here rather than surfacing later as a missing tree item.
		assertTrue(BookmarkStore.INSTANCE.save(query).isSaved());
		return query;
	}

	/** The Query Manager tab, opened as the window does once the licence check has passed. */
	private BookmarkTab openQueryManager() {
		BookmarkTab tab = (BookmarkTab) window.openTab("Query Manager", BookmarkTab::create).getControl();
		// A selected node is the sign that the tab has finished filling its tree, so callers can
		// use the tree at once.
		waitFor(() -> tab.bookmarkPane.getSelectedNode() != null);
		return tab;
	}

	private void waitFor(BooleanSupplier condition) {
		// Deadline of 20 seconds. When the queue is empty, the no-op 20 ms timer wakes sleep() so
		// the condition is checked again, instead of blocking until the next OS event.
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		// The condition is asserted once more, so a timeout fails the test instead of letting it
		// go on.
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Matches one path component per tree level by exact text and returns the first hit. For
	 * example, ("Reports", "Daily", "Top n") finds "Reports", then recurses into its children with
	 * ("Daily", "Top n"). The result is null as soon as a component has no match.
	 */
	private static TreeItem item(TreeItem[] items, String... path) {
		for (TreeItem item : items) {
			if (item.getText().equals(path[0])) {
				return path.length == 1 ? item : item(item.getItems(), Arrays.copyOfRange(path, 1, path.length));
			}
		}
		return null;
	}

	/** Clicks the tree item under the root at the path. */
	private static void select(BookmarkTab tab, String... path) {
		// Paths start below the tree's first top-level item, so callers leave out the root.
		TreeItem item = item(tab.bookmarkPane.viewer.getTree().getItem(0).getItems(), path);
		tab.bookmarkPane.viewer.getTree().setSelection(item);
		Event event = new Event();
		// event.item is filled because the tree's selection listeners read the chosen item from
		// the event as well as from the tree's selection.
		event.item = item;
		tab.bookmarkPane.viewer.getTree().notifyListeners(SWT.Selection, event);
	}

	private static ToolItem tool(BookmarkTab tab, String text) {
		return Arrays.stream(tab.toolBar.getItems()).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
	}

	/**
	 * Depth-first, pre-order search that returns every descendant of the given type, including
	 * matching composites and their own children.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				found.addAll(find(composite, type));
			}
		}
		return found;
	}

	private static void press(Composite parent, String text) {
		// Every "&" is stripped so that mnemonic labels such as "&Run" match "Run". A missing
		// button throws.
		find(parent, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(text)).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
	}

	/** Once a dialog with the button {@code button} opens over the window, does what the user does in it. */
	private void inDialog(String button, Consumer<Shell> user) {
		// Must be scheduled before the action that opens the dialog, because that action blocks in
		// the dialog's modal loop, where this timer then runs. It polls every 50 ms for a visible
		// child shell with the button. On failure it closes the dialog so the blocked call
		// returns, then rethrows the exception.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getParent() != null && s.isVisible()
						&& find(s, Button.class).stream().anyMatch(b -> b.getText().replace("&", "").equals(button))).findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(50, this);
				} else {
					try {
						user.accept(dialog);
					} catch (RuntimeException e) {
						dialog.close();
						throw e;
					}
				}
			}
		});
	}

	@Test
	void savedQueryInItsFolderLoadsIntoTheCollectionTabAndRuns() throws Exception {
		server = MongoStandIn.start(0);
		previous = ConnectionRegistry.getInstance();
		// The registry keeps its file in the test's temporary directory.
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1",
				((InetSocketAddress) server.getLocalAddress()).getPort()));
		// connect yields a future, and the test waits at most 20 seconds for the connection.
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getClient().getDatabase("shop").getCollection("items")
				.insertMany(IntStream.range(0, 10).mapToObj(i -> new Document("_id", i).append("n", i)).toList());
		openWindow();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		// The collection tab exists before loading, so the Run dialog has a target to list.
		CollectionTab collectionTab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "items");
		save("Top n", "Reports/Daily", "{ n: { $gte: 8 } }");

		// The filter finds the query inside its nested folder; the user picks it and loads it.
		BookmarkTab tab = openQueryManager();
		// The first Text in the tab is used as the filter field. The filter text is lowercase
		// while the query name is "Top n".
		find(tab, Text.class).get(0).setText("top");
		waitFor(() -> item(tab.bookmarkPane.viewer.getTree().getItem(0).getItems(), "Reports", "Daily", "Top n") != null);
		select(tab, "Reports", "Daily", "Top n");
		assertTrue(tool(tab, "Load").isEnabled());
		List<String> tabs = new ArrayList<>();
		// Registered before load because load blocks in the Run dialog. The dialog's list items
		// are recorded, then Run is pressed.
		inDialog("Run", dialog -> {
			tabs.addAll(Arrays.asList(find(dialog, org.eclipse.swt.widgets.List.class).get(0).getItems()));
			press(dialog, "Run");
		});
		// The Load tool's first selection listener is unwrapped and load is called with the pane's
		// current selection, instead of firing an event at the tool.
		LoadSelectionListener load = (LoadSelectionListener) ((TypedListener) tool(tab, "Load").getListeners(SWT.Selection)[0])
				.getEventListener();
		load.load(tab.bookmarkPane.getSelection());

		// The query went into the collection tab's query row and ran there.
		assertEquals(List.of("shop.items"), tabs);
		// _id 9 present and _id 7 absent shows the filter ran: 7 fails n >= 8, 9 passes.
		waitFor(() -> collectionTab.getDocumentView().getJsonText().getText().contains("\"_id\" : NumberInt(9)")
				&& !collectionTab.getDocumentView().getJsonText().getText().contains("\"_id\" : NumberInt(7)"));
		assertEquals("{ n: { $gte: 8 } }", ((QueryModel) collectionTab.getQueryController().getModel()).getFilter());
	}

	@Test
	void folderIsDuplicatedRenamedAndDeletedInTheSavedQueriesFile() {
		openWindow();
		// Kept so the end of the test can check that the original survives the deletion by id.
		QueryModel original = save("Active", "Ops", "{ active: true }");
		BookmarkTab tab = openQueryManager();

		// Duplicate the folder: a copy of its query is saved in "Ops (copy)" and selected.
		select(tab, "Ops");
		tool(tab, "Duplicate").notifyListeners(SWT.Selection, new Event());
		waitFor(() -> tab.bookmarkPane.getSelectedNode() != null && "Ops (copy)".equals(tab.bookmarkPane.getSelectedNode().getName()));
		// The duplicate's id is not known, so the copy is found by its new folder name.
		QueryModel copy = (QueryModel) BookmarkStore.INSTANCE.getItems().stream()
				.filter(i -> "Ops (copy)".equals(i.getParentFolder())).findFirst().orElseThrow();
		assertEquals("Active", copy.getName());
		assertEquals("{ active: true }", copy.getFilter());

		// Quick edit renames the selected copy; its query moves along.
		inDialog("OK", dialog -> {
			// The first Text in the Quick edit dialog is taken as the name field.
			find(dialog, Text.class).get(0).setText("Archive");
			press(dialog, "OK");
		});
		tool(tab, "Quick edit").notifyListeners(SWT.Selection, new Event());
		waitFor(() -> tab.bookmarkPane.getSelectedNode() != null && "Archive".equals(tab.bookmarkPane.getSelectedNode().getName()));
		// Looked up by the copy's id: renaming the folder changes the copy's parent folder.
		assertEquals("Archive", ((QueryModel) BookmarkStore.INSTANCE.getItems().stream()
				.filter(i -> i.getId().equals(copy.getId())).findFirst().orElseThrow()).getParentFolder());

		// Delete, once confirmed, removes the folder with its query; the file read again holds the original only.
		inDialog("Yes", dialog -> press(dialog, "Yes"));
		// Deletion waits for the "Yes" confirmation that the timer registered above presses.
		tool(tab, "Delete").notifyListeners(SWT.Selection, new Event());
		waitFor(() -> item(tab.bookmarkPane.viewer.getTree().getItem(0).getItems(), "Archive") == null);
		// Reading the settings file anew through BookmarkStoreAccess checks what was written to
		// disk, not only the in-memory store. Pre-existing items are excluded and each remaining
		// item is shown as folder/name.
		List<String> saved = BookmarkStoreAccess.reload(AppPaths.settingsFile("collection-bookmark.settings")).stream()
				.filter(i -> !before.contains(i.getId())).map(i -> i.getParentFolder() + "/" + i.getName()).toList();
		assertEquals(List.of("Ops/Active"), saved);
		// In memory, too, the only added item left is the original query.
		assertEquals(original.getId(), BookmarkStore.INSTANCE.getItems().stream()
				.filter(i -> !before.contains(i.getId())).findFirst().orElseThrow().getId());
	}
}
