/*
 * Drives a real SWT window against an in-process MongoServer to check several things: the
 * collection tab's query run with skip and limit, the query history, saved queries kept in a
 * settings file, the File menu's load and save items for each tab type, and deleting and
 * overwriting in the saved-queries store. connect starts the server, installs a ConnectionRegistry
 * kept in the temp folder, connects and opens the window, and each test calls it first; tearDown
 * undoes these steps. Modal dialogs are answered by display timers armed before the call that
 * opens them. The helpers pump the event loop until the footer, the query row or the store shows
 * that the asynchronous work has ended.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppPaths;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.eldanex.gui.queries.HistoryStore;
import t3.eldanex.gui.store.BookmarkStore;
import t3.eldanex.gui.store.BookmarkStoreAccess;
import t3.utils.query.QueryModel;
import t3.utils.saved.ui.dialog.ShareMode;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/** The collection tab's query with skip and limit, its history, and a saved query loaded again after a restart. */
class SavedQueriesTest {

	/**
	 * A fresh folder for each test; the registry's connection file is created here, so tests share
	 * no saved connections.
	 */
	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	/**
	 * The registry installed before connect replaced it; tearDown registers it again so the
	 * process-wide instance is what it was.
	 */
	private ConnectionRegistry previous;
	private Display display;
	private AppWindow window;

	@AfterEach
	void tearDown() {
		// Each field stays null when connect never ran or failed before setting it, which is why
		// every step is guarded.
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

	private Connection2 connect() throws Exception {
		// Port 0 lets the server take a free port, which is read back from its bound address.
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		// Waits at most 20 seconds for the connect future; a slower connect fails the test with a
		// TimeoutException.
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		display = new Display();
		// The Display is created only after the connection is up; the window is built, laid out
		// and shown before any tab is added to its folder.
		window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		return connection;
	}

	/**
	 * The footer's first child is a Label that reads "Running…" while a query runs and, for
	 * example, "Documents 1 to 3" once a page shows.
	 */
	private static String footer(CollectionTab tab) {
		return ((Label) tab.footer.getChildren()[0]).getText();
	}

	/** Runs the tab's query through CollectionView's run and waits for the page; a run still ending goes first. */
	private void run(CollectionTab tab, Runnable run) {
		run.run();
		// Waiting for "Running" first stops a footer that still reads "Documents" from the
		// previous page from ending the wait before the new run has started.
		await(() -> footer(tab).startsWith("Running"));
		awaitDocuments(tab);
	}

	private void awaitDocuments(CollectionTab tab) {
		await(() -> footer(tab).startsWith("Documents"));
	}

	private void await(java.util.function.BooleanSupplier done) {
		// Polls for at most 20 seconds and then returns without failing, leaving the caller's
		// assertions to report it.
		long end = System.currentTimeMillis() + 20_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// With no event pending, a 20 ms timer wakes sleep so that the condition is
				// checked again even when nothing else happens.
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	private static org.eclipse.swt.custom.StyledText[] row(CollectionTab tab) {
		// The test writes index 0 (filter), 2 (sort), 3 (skip) and 4 (limit); index 1 reads "{}"
		// after a load.
		return CollectionTabTest.queryRow(tab);
	}

	/**
	 * A depth-first walk that lists a parent before its children, so get(0) is the first match in
	 * that order.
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
		// Fires the Selection listeners directly, as a click would; the text must match exactly,
		// ampersand included, or orElseThrow fails.
		find(parent, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
	}

	/** Once a dialog with the button {@code button} opens over the window, does what the user does in it. */
	private void inDialog(String button, Consumer<Shell> user) {
		// Polls every 50 ms, because the dialog opens modally inside the call the test makes next
		// and this timer then runs from the dialog's own event loop.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				// A shell counts as the dialog when it has a parent, is visible and holds a button
				// reading exactly {@code button}.
				Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getParent() != null && s.isVisible()
						&& find(s, Button.class).stream().anyMatch(b -> b.getText().equals(button))).findFirst().orElse(null);
				if (dialog == null) {
					// Not open yet, so the same Runnable is armed again.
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

	/** Picks the entry of the saved-queries tree (or the history table) that reads {@code label} and loads it. */
	private static void open(Shell dialog, String label, List<String> listed) {
		// Tab 0 of the dialog's TabFolder is taken to be the saved-queries tree, and any other tab
		// the history table.
		if (find(dialog, TabFolder.class).get(0).getSelectionIndex() == 0) {
			Tree tree = find(dialog, Tree.class).get(0);
			// The tree fills after the dialog opens; this loop spins with no sleep and no time
			// limit until a root item exists.
			while (tree.getItemCount() == 0) {
				dialog.getDisplay().readAndDispatch();
			}
			// Only the first root's children are scanned; every label goes into listed, and the
			// last item that matches stays selected.
			for (TreeItem item : tree.getItem(0).getItems()) {
				listed.add(item.getText());
				if (item.getText().equals(label)) {
					tree.setSelection(item);
				}
			}
		} else {
			Table table = find(dialog, Table.class).get(0);
			for (TableItem item : table.getItems()) {
				listed.add(item.getText());
				// Only the first matching row is selected, because the history can hold the same
				// query more than once and the newest comes first.
				if (item.getText().equals(label) && table.getSelectionCount() == 0) {
					table.setSelection(item);
				}
			}
		}
		press(dialog, "Load");
	}

	@Test
	void queryWithSkipAndLimitIsInTheHistoryAndASavedQueryLoadsAfterARestart() throws Exception {
		Connection2 connection = connect();
		// Thirty documents with _id and n both running from 0 to 29.
		connection.getClient().getDatabase("shop").getCollection("items")
				.insertMany(IntStream.range(0, 30).mapToObj(i -> new Document("_id", i).append("n", i)).toList());
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "items");
		awaitDocuments(tab);

		// Query, sort, skip 2 and limit 4 in a page of 3: the limit bounds the second page.
		org.eclipse.swt.custom.StyledText[] row = row(tab);
		// The filter keeps n 5..29, the sort by n descending starts at 29, skip 2 drops 29 and 28,
		// limit 4 keeps 27, 26, 25 and 24, and a page of 3 shows 27, 26 and 25.
		row[0].setText("{ n: { $gte: 5 } }");
		row[2].setText("{ n: -1 }");
		row[3].setText("2");
		row[4].setText("4");
		tab.setPageSize(3);
		run(tab, tab::executeQuery);
		assertEquals("Documents 1 to 3", footer(tab));
		String shown = tab.getDocumentView().getJsonText().getText();
		// Document 28 is skipped, and 24 lies beyond the first page.
		assertTrue(shown.contains("\"_id\" : NumberInt(27)") && !shown.contains("\"_id\" : NumberInt(28)") && !shown.contains("\"_id\" : NumberInt(24)"), shown);
		// runQuery(3, 3) asks for offset 3 with a page of 3; the limit of 4 leaves one document,
		// 24, so the footer reads 4 to 4 and this is the last page.
		run(tab, () -> tab.runQuery(3, 3));
		assertEquals("Documents 4 to 4", footer(tab));
		assertTrue(tab.getDocumentView().getJsonText().getText().contains("\"_id\" : NumberInt(24)"));
		assertTrue(tab.isLastPage());

		// The history lists the query run, newest first.
		String run = "find({ n: { $gte: 5 } }).sort({ n: -1 }).skip(2).limit(4)";
		// Entry 0 of the collection history is the newest; its toString is the shell form of the
		// query, including sort, skip and limit.
		assertEquals(run, HistoryStore.COLLECTION.get().get(0).toString());

		// Save Query asks for a name; the query goes to the saved-queries file.
		inDialog("OK", dialog -> {
			find(dialog, Text.class).get(0).setText("Top n");
			press(dialog, "OK");
		});
		tab.saveQuery((QueryModel) tab.getQueryController().getModel(), null);
		Path file = AppPaths.settingsFile("collection-bookmark.settings");
		assertTrue(Files.readString(file).contains("Top n"));

		// After a restart the store reads the file again; a new tab loads the query from the saved queries.
		QueryModel saved = BookmarkStoreAccess.reload(file).stream().map(QueryModel.class::cast)
				.filter(q -> "Top n".equals(q.getName())).findFirst().orElseThrow();
		assertEquals(run, saved.toString());
		CollectionTab other = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "items");
		awaitDocuments(other);
		List<String> listed = new ArrayList<>();
		// Armed before showQueries, which opens the panel modally; every label the tree lists is
		// recorded in listed.
		inDialog("Load", dialog -> open(dialog, "Top n", listed));
		other.showQueries(ShareMode.BOOKMARK);
		// The panel hands the query on once it is read, a moment after it closed.
		await(() -> !"{}".equals(row(other)[0].getText()));
		awaitDocuments(other);
		assertTrue(listed.contains("Top n"), listed.toString());
		assertArrayEquals(new String[] { "{ n: { $gte: 5 } }", "{}", "{ n: -1 }", "2", "4" },
				Arrays.stream(row(other)).map(org.eclipse.swt.custom.StyledText::getText).toArray());
		assertTrue(other.getDocumentView().getJsonText().getText().contains("\"_id\" : NumberInt(27)"));
		// A query just loaded counts as unmodified.
		assertFalse(other.isQueryModified());

		// The history lists the queries run, newest first, and runs the one picked there.
		listed.clear();
		// On the history tab, "find({})" is the first tab's opening query; loading it puts back
		// the empty filter.
		inDialog("Load", dialog -> open(dialog, "find({})", listed));
		tab.showQueries(ShareMode.HISTORY);
		await(() -> "{}".equals(row(tab)[0].getText()));
		awaitDocuments(tab);
		// The first tab keeps its page size of 3, so the unfiltered collection's first page reads
		// 1 to 3.
		assertEquals("Documents 1 to 3", footer(tab));
		// The newest history entry is the skip-and-limit query; the second tab ran the same query
		// again when it loaded it.
		assertEquals(run, listed.get(0));
	}

	/**
	 * File > Load > Load query (Load script) asks the selected tab as a QueryLoader, and File > Save > Save
	 * query and Save query as ask it as a ModelOwner (ShellMenuBuilder; the items exist once the licence check
	 * has passed): the collection tab, the IntelliShell and the SQL tab reach their own saved queries, which ask for the
	 * licence here. The items read "query" for the collection and SQL tabs, "script" for the IntelliShell; they are
	 * greyed on the Welcome tab and in the aggregation editor, which have no queries. They follow the selected tab, also
	 * when the focus did not go into the tab.
	 */
	@Test
	void fileMenuLoadAndSaveQueryReachTheTabs() throws Exception {
		Connection2 connection = connect();
		// the File menu as the menu bar builds it, with the Load / Save query items made once the licence check has passed
		ShellMenuBuilder menus = new ShellMenuBuilder(window, window.getTabFolder(), true) {
			@Override
			protected t3.utils.gui.ActionMenuItem buildLoadQueryItem(org.eclipse.swt.widgets.Menu parent) {
				return MenuItemFactory.createItem(parent, "&Load query");
			}

			@Override
			protected t3.utils.gui.ActionMenuItem buildSaveQueryItem(org.eclipse.swt.widgets.Menu parent) {
				return MenuItemFactory.createItem(parent, "&Save query");
			}

			@Override
			protected t3.utils.gui.ActionMenuItem buildSaveQueryAsItem(org.eclipse.swt.widgets.Menu parent) {
				return MenuItemFactory.createItem(parent, "Save query &as");
			}
		};
		// The menu bar goes on a separate shell, and its first menu is read as File.
		Shell menuShell = new Shell(display);
		menus.createMenuBar(menuShell);
		// the labels as they stand, and once the tab area tells of the tab shown (as its showItem does, here without the SQL tab's tour)
		java.util.function.Supplier<String> shown = () -> Arrays.stream(menuShell.getMenuBar().getItem(0).getMenu().getItems())
				.filter(i -> i.getMenu() != null).flatMap(i -> Arrays.stream(i.getMenu().getItems()))
				.map(i -> (i.getEnabled() ? "" : "greyed ") + i.getText()).filter(t -> t.contains("query") || t.contains("script")).toList().toString();
		java.util.function.Supplier<String> labels = () -> {
			// Firing Modify on the tab area makes the menu take up the newly selected tab before
			// the labels are read.
			window.getTabFolder().notifyListeners(SWT.Modify, new Event());
			return shown.get();
		};
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		assertEquals("Welcome", folder.getSelection().getText());
		assertEquals("[greyed &Load query, greyed &Save query, greyed Save query &as]", labels.get());
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		CollectionTab.create(folder, window, connection, item, "shop", "items");
		folder.setSelection(item);
		assertEquals("[&Load query, &Save query, Save query &as]", labels.get());
		List<String> asked = new ArrayList<>();
		// Counts and closes each visible dialog whose title ends "edition required". Five are
		// expected: load, save and save as on the collection tab, load on the IntelliShell, and
		// load on the SQL tab.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getText().endsWith("edition required")).forEach(s -> {
					asked.add(s.getText());
					s.close();
				});
				// Stops arming itself once five dialogs are seen or the display is gone.
				if (asked.size() < 5 && !display.isDisposed()) {
					display.timerExec(50, this);
				}
			}
		});
		// These calls open the licence dialogs that the timer above closes; they reach the
		// collection tab as an ActiveView.
		t3.utils.swt.tabs.ActiveView view = window.getTabFolder().getViewTabs().getSelectedView();
		((t3.eldanex.gui.bookmarks.QueryLoader) view).load();
		((t3.eldanex.gui.bookmarks.ModelOwner) view).save();
		((t3.eldanex.gui.bookmarks.ModelOwner) view).saveAs();
		DocWriter shellItem = new DocWriter(folder, SWT.CLOSE);
		shellItem.setControl(app.eldanex.gui.handlers.IntelliShellComposite.create(folder, shellItem, connection, "shop", null, null, null, null, false));
		folder.setSelection(shellItem);
		assertEquals("[&Load script, &Save script, Save script &as]", labels.get());
		((t3.eldanex.gui.bookmarks.QueryLoader) window.getTabFolder().getViewTabs().getSelectedView()).load();
		// the SQL tab is no active view: the menu finds it as the selected tab's control (its saves need a licence before they ask)
		// (their tours counted as seen, so none is left queued at tear-down)
		t3.utils.store.AppPreferences.getInstance().getCounters().setInt("feature_tour_sql_tab", 1);
		t3.utils.store.AppPreferences.getInstance().getCounters().setInt("feature_tour_aggregation_editor", 1);
		t3.eldanex.gui.sqltab.SqlTab sqlTab = t3.eldanex.gui.sqltab.SqlTab.create(folder, SWT.NONE, connection, "shop", null, window,
				new app.utils.widgets.tabs.ConnectionTabItem(folder, SWT.CLOSE));
		folder.setSelection(sqlTab.getTabItem());
		assertEquals("[&Load query, &Save query, Save query &as]", labels.get());
		// sqlTabOf finds the SQL tab through the selected tab's control, since the SQL tab is no
		// ActiveView.
		ShellMenuBuilder.sqlTabOf(window.getTabFolder().getViewTabs()).loadQuery();
		DocWriter editorItem = new DocWriter(folder, SWT.CLOSE);
		// The aggregation editor has no queries, so all three items go grey.
		editorItem.setControl(new t3.eldanex.gui.aggregation.AggregationController(folder, connection, "shop", "items"));
		folder.setSelection(editorItem);
		assertEquals("[greyed &Load query, greyed &Save query, greyed Save query &as]", labels.get());
		// a tab selected without the focus going into it (View > Previous Tab, a click on its header): the items
		// (and their keys) are that tab's
		menus.getQueryMenu().previousTabItem.notifyListeners(SWT.Selection, new Event());
		assertEquals(sqlTab.getTabItem(), folder.getSelection());
		assertEquals("[&Load query, &Save query, Save query &as]", shown.get());
		folder.setSelection(shellItem);
		// A header click is a Selection event whose item is the tab item, and it again comes
		// without Modify.
		Event click = new Event();
		click.item = shellItem;
		folder.notifyListeners(SWT.Selection, click);
		assertEquals("[&Load script, &Save script, Save script &as]", shown.get());
		// All five licence dialogs must have shown before the test ends.
		await(() -> asked.size() == 5);
		assertEquals(5, asked.size(), asked.toString());
	}

	@Test
	void deletingAFolderInTheSavedQueriesPanelDeletesItsQueries() throws Exception {
		Connection2 connection = connect();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "items");
		// A query named Old inside a folder named Archive, stored in the process-wide
		// BookmarkStore.
		QueryModel query = new QueryModel();
		query.setName("Old");
		query.setParentFolder("Archive");
		BookmarkStore.INSTANCE.save(query);
		try {
			// The user picks the folder in the saved queries, presses Delete and agrees.
			inDialog("Load", dialog -> {
				Tree tree = find(dialog, Tree.class).get(0);
				long end = System.currentTimeMillis() + 10_000;
				// Waits up to 10 seconds for the root to get its children, which the tree loads
				// after it opens.
				while ((tree.getItemCount() == 0 || tree.getItem(0).getItemCount() == 0) && System.currentTimeMillis() < end) {
					dialog.getDisplay().readAndDispatch();
				}
				TreeItem archive = Arrays.stream(tree.getItem(0).getItems()).filter(i -> i.getText().equals("Archive")).findFirst().orElseThrow();
				tree.setSelection(archive);
				// The Selection event lets the panel's toolbar act on the Archive folder.
				tree.notifyListeners(SWT.Selection, new Event());
				// Armed before Delete, whose confirmation opens modally inside this dialog's loop.
				inDialog("&Yes", confirm -> press(confirm, "&Yes"));
				// The panel's toolbar is the one holding a Refresh item.
				ToolBar bar = find(dialog, ToolBar.class).stream()
						.filter(b -> Arrays.stream(b.getItems()).anyMatch(i -> i.getText().equals("Refresh"))).findFirst().orElseThrow();
				Arrays.stream(bar.getItems()).filter(i -> i.getText().equals("Delete")).findFirst().orElseThrow()
						.notifyListeners(SWT.Selection, new Event());
				// Closing the panel lets showQueries return to the test.
				dialog.close();
			});
			tab.showQueries(ShareMode.BOOKMARK);
			// Deleting the folder must also remove the query it held.
			await(() -> BookmarkStore.INSTANCE.getItems().stream().noneMatch(i -> i.getId().equals(query.getId())));
			assertTrue(BookmarkStore.INSTANCE.getItems().stream().noneMatch(i -> i.getId().equals(query.getId())));
		} finally {
			// BookmarkStore.INSTANCE outlives the test, so the query is removed whatever the
			// outcome.
			BookmarkStore.INSTANCE.remove(query.getId());
		}
	}

	@Test
	void saveAsOverASavedNameReplacesOnlyTheQueryOfThatNameInItsFolder() throws Exception {
		connect();
		List<QueryModel> saved = new ArrayList<>();
		// Two saved queries, both named Top, one in Archive and one in Reports.
		for (String folder : List.of("Archive", "Reports")) {
			QueryModel query = new QueryModel();
			query.setName("Top");
			query.setParentFolder(folder);
			BookmarkStore.INSTANCE.save(query);
			saved.add(query);
		}
		// Save As of the query opened from Reports (its folder and name kept), replacing the saved one,
		// as the collection tab's Save As does once the licence check has passed.
		QueryModel copy = new QueryModel();
		copy.setName("Top");
		copy.setParentFolder("Reports");
		saved.add(copy);
		try {
			// Presses OK in the dialog that BookmarkSaveDialog.open shows modally; open must then
			// return true.
			inDialog("OK", dialog -> press(dialog, "OK"));
			assertTrue(t3.eldanex.gui.bookmarks.BookmarkSaveDialog.open(AppWindow.getShell(), copy, true,
					t3.utils.saved.ui.dialog.ShareOperation.QUERY_SAVE_AS_BUTTON, t3.utils.saved.ui.dialog.ResourceLocation.COLLECTION_TAB, null, null));
			List<String> ids = BookmarkStore.INSTANCE.getItems().stream().map(i -> i.getId()).toList();
			// Archive's Top stays, Reports' Top is gone, and the copy is stored in its place.
			assertTrue(ids.contains(saved.get(0).getId()) && !ids.contains(saved.get(1).getId()) && ids.contains(copy.getId()), ids.toString());
		} finally {
			// All three queries are removed from the shared store, whichever of them still exist.
			saved.forEach(q -> BookmarkStore.INSTANCE.remove(q.getId()));
		}
	}
}
