/*
 * Drives a collection tab end to end against an in-process MongoServer: each test builds a real
 * SWT window through openTab, then works the tab directly or through synthetic key and selection
 * events. Dialogs that block inside open() are handled by Runnables queued with timerExec before
 * the open call; they poll the display's shells until the wanted one appears, act on it and close
 * it so open can return. awaitUi pumps the event loop until a condition holds, and find walks
 * widget trees to reach controls the test has no reference to. tearDown undoes the global state a
 * test changed: the display, the registered ConnectionRegistry, its connections and the server.
 */
package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.eldanex.gui.store.BookmarkStore;
import t3.utils.query.QueryModel;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The collection tab's query view: a pasted shell query fills the query row; paging stops at the result's ends; its
 * saved queries and history panel lists the runs and loads a saved query into the query row; a query finds and shows
 * binary of any subtype, Symbol and Code.
 */
class CollectionViewTest {

	/**
	 * JUnit's per-test temporary directory; the registry's connection file lives here, so each
	 * test starts from an empty file.
	 */
	@TempDir
	Path dir;

	/**
	 * Each of these fields is set by openTab and released by tearDown; any of them is still null
	 * when a test failed before openTab reached it.
	 */
	private MongoServer server;
	private ConnectionRegistry registry;
	/**
	 * The registry that was global before openTab registered the test's own; tearDown registers it
	 * again so later tests see it.
	 */
	private ConnectionRegistry previous;
	private Display display;

	/**
	 * Every step checks for null because openTab may have thrown partway. The previous registry is
	 * restored before the test registry's connections are closed and before the server stops.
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

	/** A collection tab on the stand-in, as the window opens it once the licence check passed. */
	private CollectionTab openTab() throws Exception {
		// Port 0 lets the server pick a free port, which the next line reads back from the bound
		// address.
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		// A fresh registry on a file in the temporary directory; registering it makes it the
		// instance ConnectionRegistry.getInstance returns to the tab code.
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		// connect returns a future; waiting at most 20 seconds turns a connection that never
		// completes into a TimeoutException instead of a hung test.
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		// The thread that creates the Display becomes its UI thread, which all later widget calls
		// and the event loops in awaitUi depend on.
		display = new Display();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		// The tab item is passed into CollectionTab.create, then selected so this tab is the
		// folder's active one, which window-wide keys such as Ctrl+Enter act on.
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		CollectionTab tab = CollectionTab.create(folder, window, connection, item, "shop", "items");
		folder.setSelection(item);
		return tab;
	}

	@Test
	void pastedShellQueryFillsQuerySortAndLimit() throws Exception {
		// One pasted shell line is split three ways: find's argument goes to the query text,
		// sort's to the sort text and limit's number to the limit.
		CollectionTab tab = openTab();
		((CollectionView) tab).applyPastedScript("db.items.find({a: 1}).sort({b: -1}).limit(5)");
		assertEquals("{\"a\": 1}", tab.getQueryTextForRun());
		assertEquals("{\"b\": -1}", tab.getSortText());
		assertEquals(5, tab.getLimit());
		// a syntax error elsewhere in the script: the find shorthand still takes the query
		((CollectionView) tab).applyPastedScript("db.items.find({\"c\": 2})\nlet = ;");
		assertEquals("{\"c\": 2}", tab.getQueryTextForRun());
	}

	@Test
	void ctrlEnterReachesTheRunOfTheActiveCollectionTab() throws Exception {
		CollectionTab tab = openTab();
		// Ctrl+Enter anywhere in the window runs the active collection tab's query; that run asks
		// for the licence first, which a test has not, so its box is what answers.
		List<String> boxes = new ArrayList<>();
		// Queued before the key event: it runs while the licence box's modal loop dispatches
		// events, finds that box by its title suffix and closes it, which lets notifyListeners
		// return.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (shell.getText().endsWith("edition required")) {
					boxes.add(shell.getText());
					shell.close();
				}
			}
		});
		Event key = new Event();
		key.keyCode = SWT.CR;
		// MOD1 is Ctrl on Windows and Linux and Command on macOS, so the same event works on each
		// platform.
		key.stateMask = SWT.MOD1;
		tab.notifyListeners(SWT.KeyDown, key);
		assertEquals(1, boxes.size());
		// doit set to false shows the key was consumed by the run and goes no further.
		assertFalse(key.doit);
	}

	@Test
	void aNewTabRunsTheCollectionsDefaultQuery() throws Exception {
		// Two documents are stored before a default query filtering on Oslo is saved; a second tab
		// opened afterwards must start with that filter and run it without being asked.
		CollectionTab first = openTab();
		first.getConnection().getClient().getDatabase("shop").getCollection("items").insertMany(List.of(
				new Document("_id", 1).append("city", "Rome"), new Document("_id", 2).append("city", "Oslo")));
		CollectionBookmark query = new CollectionBookmark(null);
		query.setFilter("{ city: 'Oslo' }");
		query.setProjection("{}");
		query.setSort("{}");
		new DefaultQueryStore().save(first.getConnection(), "shop", "items", query);

		ViewTabFolder folder = (ViewTabFolder) first.getParent();
		CollectionTab tab = CollectionTab.create(folder, AppWindow.getInstance(), first.getConnection(),
				new DocWriter(folder, SWT.CLOSE), "shop", "items");
		assertEquals("{ city: 'Oslo' }", tab.getQueryTextForRun());
		// Up to 10 seconds of event pumping; the empty timerExec wakes sleep every 20 ms so the
		// loop rechecks the list even when no event arrives.
		long end = System.currentTimeMillis() + 10_000;
		while (tab.getDocumentView().getDocuments().isEmpty() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertEquals(List.of(new Document("_id", 2).append("city", "Oslo")), tab.getDocumentView().getDocuments());
		// The default query loaded on open does not count as an edit.
		assertFalse(tab.isQueryModified());
	}

	@Test
	void pagingStopsAtTheFirstAndTheLastPage() throws Exception {
		CollectionTab tab = openTab();
		tab.setPageSize(50);
		// 120 documents arrive as a query task hands them over: fewer than asked for, so the result ends there.
		List<Document> documents = IntStream.range(0, 120).mapToObj(i -> new Document("_id", i)).toList();
		// The page asks for 200 but holds 120, so 120 is the end. With page size 50 that gives
		// three pages: 1 to 50, 51 to 100 and 101 to 120.
		tab.showResult(new QueryResult(tab.getRunId(), null, new QueryResult.Page(0, 200, documents)), false);
		assertEquals("Documents 1 to 50", tab.statusBar.getText());
		// true moves back; on the first page it leaves the view unchanged.
		tab.navigatePage(true);
		assertEquals("Documents 1 to 50", tab.statusBar.getText());
		tab.navigatePage(false);
		tab.navigatePage(false);
		assertEquals("Documents 101 to 120", tab.statusBar.getText());
		// After two forward steps the third page is also the last, so the next forward step
		// changes nothing.
		assertTrue(tab.isLastPage());
		tab.navigatePage(false);
		assertEquals("Documents 101 to 120", tab.statusBar.getText());
		tab.navigatePage(true);
		assertEquals("Documents 51 to 100", tab.statusBar.getText());
		// Back from 101 to 120 lands on 51 to 100, and the view holds exactly those 50 documents,
		// not all 120.
		assertEquals(50, tab.getDocumentView().getDocuments().size());
	}

	@Test
	void documentsTableKeysRunTheTableMenuBindings() throws Exception {
		CollectionTab tab = openTab();
		List<Document> documents = IntStream.range(0, 3).mapToObj(i -> new Document("_id", i)).toList();
		tab.showResult(new QueryResult(tab.getRunId(), null, new QueryResult.Page(0, 50, documents)), false);
		tab.enableTableView();
		// Selecting the first row gives Ctrl+End a position to move from; with three documents the
		// last row is index 2.
		tab.getDocumentView().selectDocument(0);
		// Ctrl+End in the table goes to its last row; Ctrl+1 switches the view back to the tree.
		Table table = tab.getDocumentView().getTableViewer().getTable();
		Event end = new Event();
		end.keyCode = SWT.END;
		end.stateMask = SWT.MOD1;
		table.notifyListeners(SWT.KeyDown, end);
		assertEquals(List.of(documents.get(2)), tab.getDocumentView().getSelectedDocuments());
		Event tree = new Event();
		tree.keyCode = '1';
		tree.stateMask = SWT.MOD1;
		table.notifyListeners(SWT.KeyDown, tree);
		assertTrue(tab.isTreeView());
	}

	@Test
	void queryPanelListsTheRunAndLoadsASavedQuery() throws Exception {
		CollectionTab tab = openTab();
		// The timestamp in the name keeps it unique, since BookmarkStore.INSTANCE is shared and
		// keeps its items across tests.
		QueryModel saved = new QueryModel();
		saved.setName("Big orders " + System.nanoTime());
		saved.setFilter("{ qty: { $gt: 10 } }");
		assertTrue(BookmarkStore.INSTANCE.save(saved).isSaved());
		tab.setQueryText("{ status: 'open' }");
		tab.executeQuery();

		// The panel opens on the history; the run is listed first. Its saved queries tab loads the query picked there.
		List<String> history = new ArrayList<>();
		// Polls every 50 ms until the Queries panel exists and its tree has items. It then records
		// the first history row, switches to the saved queries tab, selects the saved query under
		// the tree's first top-level item and presses Load.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell panel = java.util.stream.Stream.of(display.getShells()).filter(s -> s.getText().endsWith(" Queries")).findFirst().orElse(null);
				List<Tree> trees = panel == null ? List.of() : find(panel, Tree.class);
				if (trees.isEmpty() || trees.get(0).getItemCount() == 0) {
					display.timerExec(50, this);
					return;
				}
				Table table = find(panel, Table.class).get(0);
				// An empty history table is recorded as an empty string, so the later assertion
				// fails with the history in its message.
				history.add(table.getItemCount() == 0 ? "" : table.getItem(0).getText());
				find(panel, TabFolder.class).get(0).setSelection(0);
				for (TreeItem item : trees.get(0).getItem(0).getItems()) {
					if (item.getText().equals(saved.getName())) {
						trees.get(0).setSelection(item);
					}
				}
				find(panel, Button.class).stream().filter(b -> b.getText().equals("Load")).findFirst().orElseThrow()
						.notifyListeners(SWT.Selection, new Event());
			}
		});
		((CollectionView) tab).createBookmarkDialog(true, Optional.empty()).open();
		// The loaded query may reach the query row after open returns, so events are pumped for up
		// to 10 seconds until its text holds qty.
		long end = System.currentTimeMillis() + 10_000;
		while (!tab.getQueryTextForRun().contains("qty") && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(history.get(0).contains("status"), history.toString());
		assertEquals("{ qty: { $gt: 10 } }", tab.getQueryTextForRun());
	}

	@Test
	void savedQueriesPanelShowsItsListAndRefreshKeepsItOpen() throws Exception {
		CollectionTab tab = openTab();
		List<String> seen = new ArrayList<>();
		// A tree taller than 100 pixels counts as a laid-out list; otherwise its size is recorded
		// for the failure message. Refresh is then pressed and the panel must still be open, and
		// the panel is closed so open returns.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell panel = java.util.stream.Stream.of(display.getShells()).filter(s -> s.getText().endsWith(" Queries"))
						.findFirst().orElse(null);
				if (panel == null || find(panel, Tree.class).isEmpty()) {
					display.timerExec(50, this);
					return;
				}
				Tree tree = find(panel, Tree.class).get(0);
				seen.add(tree.getSize().y > 100 ? "list shown" : "list " + tree.getSize());
				find(panel, org.eclipse.swt.widgets.ToolBar.class).stream().flatMap(b -> java.util.stream.Stream.of(b.getItems()))
						.filter(i -> "Refresh".equals(i.getText())).findFirst().orElseThrow()
						.notifyListeners(SWT.Selection, new Event());
				seen.add(panel.isDisposed() ? "closed" : "open");
				panel.close();
			}
		});
		((CollectionView) tab).createBookmarkDialog(false, Optional.empty()).open();
		assertEquals(List.of("list shown", "open"), seen);
	}

	@Test
	void aQuerySavedFromTheHistoryIsListedInTheSavedQueriesAtOnce() throws Exception {
		CollectionTab tab = openTab();
		String name = "From history " + System.nanoTime();
		tab.setQueryText("{ city: 'Rome' }");
		tab.executeQuery();
		List<String> listed = new ArrayList<>();
		// The outer timer waits for a history row, selects it, queues the inner timer and presses
		// Save as Query..., whose naming dialog blocks. The inner timer runs inside that dialog's
		// loop.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell panel = java.util.stream.Stream.of(display.getShells()).filter(s -> s.getText().endsWith(" Queries")).findFirst().orElse(null);
				if (panel == null || find(panel, Table.class).isEmpty() || find(panel, Table.class).get(0).getItemCount() == 0) {
					display.timerExec(50, this);
					return;
				}
				// History: the run is picked and saved as a query under a name
				find(panel, Table.class).get(0).setSelection(0);
				display.timerExec(50, new Runnable() {
					@Override
					public void run() {
						// The naming dialog is told apart as a visible child shell, other than the
						// panel, that has an OK button.
						Shell dialog = java.util.stream.Stream.of(display.getShells()).filter(s -> s != panel && s.getParent() != null && s.isVisible()
								&& find(s, Button.class).stream().anyMatch(b -> b.getText().equals("OK"))).findFirst().orElse(null);
						if (dialog == null) {
							display.timerExec(50, this);
							return;
						}
						find(dialog, org.eclipse.swt.widgets.Text.class).get(0).setText(name);
						find(dialog, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().orElseThrow()
								.notifyListeners(SWT.Selection, new Event());
					}
				});
				find(panel, org.eclipse.swt.widgets.ToolBar.class).stream().flatMap(b -> java.util.stream.Stream.of(b.getItems()))
						.filter(i -> "Save as Query...".equals(i.getText())).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
				Tree saved = find(panel, Tree.class).get(0);
				// A nested event loop inside the timer: the saved list must show the new name
				// under its first group while the panel is still open, before it is read and
				// closed.
				awaitUi(() -> saved.getItemCount() > 0 && java.util.stream.Stream.of(saved.getItem(0).getItems()).anyMatch(i -> i.getText().equals(name)));
				java.util.stream.Stream.of(saved.getItem(0).getItems()).forEach(i -> listed.add(i.getText()));
				panel.close();
			}
		});
		((CollectionView) tab).createBookmarkDialog(true, Optional.empty()).open();
		assertTrue(listed.contains(name), listed.toString());
	}

	@Test
	void queriesSavedAndUpdatedFromTheTabGoToTheSavedQueriesFile() throws Exception {
		CollectionTab tab = openTab();
		String name = "Paris customers " + System.nanoTime();
		tab.setQueryText("{\"city\": \"Paris\"}");
		// Answers the Save Query dialog that saveBookmark opens by typing the unique name and
		// pressing OK.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell dialog = java.util.stream.Stream.of(display.getShells()).filter(s -> s.getText().startsWith("Save Query"))
						.findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(50, this);
					return;
				}
				find(dialog, org.eclipse.swt.widgets.Text.class).get(0).setText(name);
				find(dialog, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().orElseThrow()
						.notifyListeners(SWT.Selection, new Event());
			}
		});
		assertTrue(((CollectionView) tab).saveBookmark(t3.utils.saved.ui.dialog.ShareOperation.QUERY_SAVE_BUTTON));
		// Update on the saved query replaces it in the store.
		tab.setQueryText("{\"city\": \"Lyon\"}");
		((CollectionView) tab).saveChanges((CollectionBookmark) tab.getTabModel().getBookmark(), true);
		// Exactly one stored query has the name, and its filter is Lyon: the update replaced the
		// query instead of adding a second one.
		assertEquals(List.of("{\"city\": \"Lyon\"}"), BookmarkStore.INSTANCE.getItems().stream()
				.filter(q -> name.equals(q.getName())).map(q -> ((QueryModel) q).getFilter()).toList());
		assertTrue(java.nio.file.Files.readString(app.utils.AppPaths.settingsFile("collection-bookmark.settings")).contains(name));
		// An update the store cannot write is reported, not announced as done.
		Path file = app.utils.AppPaths.settingsFile("collection-bookmark.settings");
		String saved = java.nio.file.Files.readString(file);
		// A directory where the settings file was makes the store's next write fail.
		java.nio.file.Files.delete(file);
		java.nio.file.Files.createDirectory(file);
		List<String> shown = new ArrayList<>();
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				// The error box is the visible shell titled exactly Save Query; its message is
				// read from its StyledText.
				Shell error = java.util.stream.Stream.of(display.getShells()).filter(s -> s.isVisible() && s.getText().equals("Save Query"))
						.findFirst().orElse(null);
				if (error == null) {
					display.timerExec(50, this);
					return;
				}
				shown.add(find(error, org.eclipse.swt.custom.StyledText.class).get(0).getText());
				error.close();
			}
		});
		// finally restores the file's earlier content even if saveChanges throws, so the shared
		// settings file is left as it was found.
		try {
			tab.setQueryText("{\"city\": \"Nice\"}");
			((CollectionView) tab).saveChanges((CollectionBookmark) tab.getTabModel().getBookmark(), true);
		} finally {
			java.nio.file.Files.delete(file);
			java.nio.file.Files.writeString(file, saved);
		}
		// Exactly one error box was shown, and it says the query could not be saved.
		assertTrue(shown.size() == 1 && shown.get(0).contains("could not be saved"), shown.toString());
	}

	@Test
	void parseErrorLeavesNoDocumentsAndNoNextPage() throws Exception {
		CollectionTab tab = openTab();
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
		// A first good run shows the one stored document, so the later check for No documents
		// proves the failed run cleared it.
		tab.runQuery(50, 0);
		awaitUi(() -> tab.statusBar.getText().equals("Documents 1 to 1"));
		List<Shell> errors = new ArrayList<>();
		// A Show filter on the display sees every shell shown, including the modal Parse Error
		// box; closing it through asyncExec lets its open loop end once the show has been handled.
		org.eclipse.swt.widgets.Listener closer = e -> {
			if (e.widget instanceof Shell box && box.getText().equals("Parse Error")) {
				errors.add(box);
				display.asyncExec(box::close);
			}
		};
		display.addFilter(SWT.Show, closer);
		// An unterminated filter that cannot be parsed.
		tab.setQueryText("{ city: ");
		tab.runQuery(50, 0);
		awaitUi(() -> !errors.isEmpty());
		display.removeFilter(SWT.Show, closer);
		assertEquals("No documents", tab.statusBar.getText());
		// The > toolbar item must be disabled after the failed run.
		assertFalse(find(tab, org.eclipse.swt.widgets.ToolBar.class).stream().flatMap(b -> java.util.stream.Stream.of(b.getItems()))
				.filter(i -> ">".equals(i.getText())).findFirst().orElseThrow().getEnabled());
	}

	@Test
	void aQueryFindsAndShowsBinaryOfAnySubtypeSymbolAndCode() throws Exception {
		CollectionTab tab = openTab();
		// The binary uses subtype 5. Document 2 holds c as a plain string, so the type clause on c
		// excludes it and only document 1 matches.
		Document stored = new Document("_id", 1).append("b", new org.bson.types.Binary((byte) 5, new byte[] { 0, 1, 2 }))
				.append("s", new org.bson.types.Symbol("abc")).append("c", new org.bson.types.Code("x => x + 1"));
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertMany(List.of(stored, new Document("_id", 2).append("c", "x")));
		tab.setQueryText("{ b: BinData(5, 'AAEC'), s: { $type: 'symbol' }, c: { $type: 'javascript' } }");
		tab.runQuery(50, 0);
		awaitUi(() -> tab.statusBar.getText().equals("Documents 1 to 1"));
		assertEquals(List.of(stored), tab.getDocumentView().getDocuments());
	}

	@Test
	void openQueryInTheAggregationEditorCarriesTheQuery() throws Exception {
		CollectionTab tab = openTab();
		// Ages 20, 25, 30, 35, 40 and 45; age greater than 30 leaves 35, 40 and 45, and descending
		// sort with limit 2 leaves 45 and 40.
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertMany(IntStream.range(0, 6)
				.mapToObj(i -> new Document("age", 20 + 5 * i)).toList());
		tab.setQueryText("{\"age\": {\"$gt\": 30}}");
		tab.setSortText("{ age: -1 }");
		tab.setLimit(2);
		// Open query in... > Aggregation Editor: without a licence the editor's check refuses (its box is closed)
		List<String> shells = new ArrayList<>();
		List<org.eclipse.swt.widgets.Menu> menus = new ArrayList<>();
		// Catches both the Open query in menu, to reach its items, and the licence box, which it
		// closes.
		org.eclipse.swt.widgets.Listener catcher = e -> {
			if (e.widget instanceof org.eclipse.swt.widgets.Menu menu) {
				menus.add(menu);
			} else if (e.widget instanceof Shell box && box.getText().endsWith("edition required")) {
				shells.add(box.getText());
				display.asyncExec(box::close);
			}
		};
		display.addFilter(SWT.Show, catcher);
		tab.openQueryInItem.notifyListeners(SWT.Selection, new Event());
		awaitUi(() -> !menus.isEmpty());
		// The captured popup is hidden before its item is selected.
		menus.get(0).setVisible(false);
		java.util.stream.Stream.of(menus.get(0).getItems()).filter(i -> i.getText().equals("Aggregation Editor")).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
		display.removeFilter(SWT.Show, catcher);
		assertEquals(1, shells.size());
		// behind the check the editor loads the query's stages, which give the tab's documents (its tour seen, so none is queued)
		t3.utils.store.AppPreferences.getInstance().getCounters().setInt("feature_tour_aggregation_editor", 1);
		t3.eldanex.gui.aggregation.AggregationController editor = new t3.eldanex.gui.aggregation.AggregationController(
				tab.getParent(), tab.getConnection(), "shop", "items");
		editor.loadQuery(null, AggregationEditorListener.specOf(tab));
		// Each stage is a map with an operator and a specification; they must come out in the
		// order match, sort, limit.
		List<java.util.Map<String, Object>> stages = (List<java.util.Map<String, Object>>) editor.getState().get("stages");
		assertEquals(List.of("$match", "$sort", "$limit"), stages.stream().map(m -> m.get("operator")).toList());
		// Each stage is rebuilt as a document keyed by its operator, and the pipeline run on the
		// server must give 45 then 40, the same as the tab's query.
		List<Document> pipeline = stages.stream().map(m -> Document.parse("{\"" + m.get("operator") + "\": " + m.get("specification") + "}")).toList();
		assertEquals(List.of(45, 40), tab.getConnection().getClient().getDatabase("shop").getCollection("items").aggregate(pipeline)
				.map(d -> d.getInteger("age")).into(new ArrayList<>()));
	}

	@Test
	void openQueryInIntelliShellOpensWithTheQuery() throws Exception {
		CollectionTab tab = openTab();
		// Same six ages; greater than 30 gives 35, 40 and 45, so limit 5 still returns only three:
		// 45, 40 and 35 in descending order.
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertMany(IntStream.range(0, 6)
				.mapToObj(i -> new Document("age", 20 + 5 * i)).toList());
		tab.setQueryText("{\"age\": {\"$gt\": 30}}");
		tab.setSortText("{\"age\": -1}");
		tab.setLimit(5);
		// the IntelliShell tab as AppWindow.openIntelliShell opens it behind the licence check, with the command the listener passes
		DocWriter item = new DocWriter((ViewTabFolder) tab.getParent(), SWT.CLOSE);
		app.eldanex.gui.handlers.IntelliShellComposite shell = app.eldanex.gui.handlers.IntelliShellComposite.create(tab.getParent(), item,
				tab.getConnection(), "shop", null, IntelliShellListener.commandOf(tab), null, null, false);
		item.setControl(shell);
		app.eldanex.gui.handlers.ToolbarOwner editor = shell.getEditors().get(0);
		// The command puts the filter and an empty projection on separate lines inside find, then
		// appends sort and limit as they were set on the tab.
		assertEquals("db.getCollection(\"items\").find(\n\t{\"age\": {\"$gt\": 30}},\n\t{}\n).sort({\"age\": -1}).limit(5)", editor.getScriptText());
		editor.run();
		// The results view exists only after a run, so waiting on it and on the editor no longer
		// being busy means the run finished.
		awaitUi(() -> !editor.isBusy() && shell.getResultsDocsView() != null);
		assertEquals(List.of(45, 40, 35), ((app.eldanex.gui.handlers.ShellQueryView) shell.getResultsDocsView()).getDocumentView()
				.getDocuments().stream().map(d -> d.get("age")).toList());
		// Closes the window the IntelliShell tab was opened in.
		AppWindow.getInstance().closeWindow();
	}

	/** Lets the UI run until {@code done} holds (at most 30 seconds). */
	private void awaitUi(java.util.function.BooleanSupplier done) {
		// Returns silently after 30 seconds, leaving the caller's assertion to fail. The empty
		// timerExec wakes sleep every 20 ms so the condition is rechecked even when no event
		// arrives.
		long end = System.currentTimeMillis() + 30_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	/**
	 * Depth-first in child order, so get(0) is the first match in that order. A match that is
	 * itself a Composite is also searched, so nested matches follow it in the list.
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
}
