/*
 * Drives a real SWT window against an in-memory MongoServer and checks what the collection, view
 * and SQL tabs show and write. connect() starts the server, registers a ConnectionRegistry kept in
 * a per-test directory, opens a connection, resets the stored window layout and shows the
 * AppWindow; tearDown undoes these steps from the last one back. Queries and writes end
 * asynchronously, so the helpers pump the Display until the footer text, a predicate or a deadline
 * says the UI has settled. after() waits first for "Running" and then for "Documents", so that the
 * previous page's footer is not taken for the new one. Dialogs open their own nested event loops,
 * so they are answered from timerExec or asyncExec callbacks and Show filters that are set up
 * before the call that opens them. Every test must reach connect(), directly or through openTab(),
 * before it touches the display.
 */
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
import org.eclipse.swt.custom.StyledText;
import java.util.ArrayList;
import app.utils.QueryResult;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;
import java.util.stream.IntStream;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Spinner;

import app.utils.ClipboardUtils;
import app.utils.connman.Connection2;
import app.utils.docsview.DocumentView;
import app.utils.docsview.DocumentView.Node;
import app.utils.docsview.ViewType;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.state.ArgumentMap;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.eldanex.gui.chatGPT.aihelper.AiHelpComposite;

/** The collection tab: a find with filter and sort run on the server and shown, and its saved state restoring the same tab. */
public class CollectionTabTest {

	/**
	 * JUnit creates a new directory for each test, so each test's registry file starts empty.
	 */
	@TempDir
	Path dir;

	/**
	 * Set only by connect(); it is null in tearDown when a test failed before starting the server.
	 */
	private MongoServer server;
	private ConnectionRegistry registry;
	/**
	 * The registry that was registered before the test; tearDown registers it again so that later
	 * test classes see it.
	 */
	private ConnectionRegistry previous;
	private Display display;

	/**
	 * Runs in this order: the display is disposed first, taking its windows with it; the earlier
	 * registry is then put back, the test's connections are closed and the server is stopped. Each
	 * step checks for null because a test can fail partway through connect().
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

	/** The shown page as the JSON view writes it. */
	private static String results(CollectionTab tab) {
		// Comparisons of this text between two tabs only hold while both tabs are in the same view
		// type.
		return tab.getDocumentView().getJsonText().getText();
	}

	/** The status line below the documents. */
	private static String footer(BaseTab tab) {
		// The status Label is the footer's first child. The tests poll texts such as "Running…",
		// "Documents 1 to 50" and "120 documents match the query".
		return ((Label) tab.footer.getChildren()[0]).getText();
	}

	/** Lets the UI run until the tab's footer tells that a page of documents was shown. */
	private void awaitDocuments(BaseTab tab) {
		// On timeout it returns without failing, and the next assertion then reports the footer it
		// finds. It returns at once if the footer already reads "Documents…", which is why after()
		// waits for "Running" first.
		long end = System.currentTimeMillis() + 20_000;
		while (!footer(tab).startsWith("Documents") && System.currentTimeMillis() < end) {
			// When no event is pending, a no-op timer 20 ms ahead wakes sleep(), so the footer and
			// the clock are checked again even if no other event arrives.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	private AppWindow window;

	/** The query row's inputs (query, projection, sort, skip, limit), with the options row shown. */
	static org.eclipse.swt.custom.StyledText[] queryRow(BaseTab tab) {
		// Expanding the builder first makes sure the skip and limit inputs exist before the
		// search, so index 3 and 4 are valid.
		tab.setQueryBuilderExpanded(true);
		java.util.List<org.eclipse.swt.custom.StyledText> found = new java.util.ArrayList<>();
		// A depth-first, pre-order walk that starts at the query area. Children are pushed
		// last-to-first, so they are popped in their own order: for children [a, b, c] the push
		// order is c, b, a and a is popped first. The texts therefore come out in widget-tree
		// order, which the callers read as query, projection, sort, skip, limit.
		java.util.Deque<org.eclipse.swt.widgets.Control> open = new java.util.ArrayDeque<>(List.of(tab.queryArea));
		while (!open.isEmpty()) {
			org.eclipse.swt.widgets.Control control = open.pop();
			if (control instanceof org.eclipse.swt.custom.StyledText text) {
				found.add(text);
			} else if (control instanceof org.eclipse.swt.widgets.Composite composite) {
				List<org.eclipse.swt.widgets.Control> children = List.of(composite.getChildren());
				for (int i = children.size() - 1; i >= 0; i--) {
					open.push(children.get(i));
				}
			}
		}
		return found.toArray(new org.eclipse.swt.custom.StyledText[0]);
	}

	/** Starts the stand-in and the window, and connects to the stand-in. */
	private Connection2 connect() throws Exception {
		// MongoStandIn.start returns the server; the port it is listening on is read back from its
		// local address.
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		// Saved before the test's registry replaces it, so that tearDown can register it again.
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		// A standalone connection named "A" to the loopback address and the server's port, added
		// to the test's registry.
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		// connect returns a future. The 20-second bound turns a connection that never completes
		// into a TimeoutException instead of a hung test.
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		// Created only after the connection is open. Later helpers and tearDown all use this one
		// Display.
		display = new Display();
		// the default window layout, not one an earlier test class's window left in the preferences
		t3.utils.store.AppPreferences.getInstance().getPaneSizes().putWeights("mainWindow.sash", null);
		t3.utils.store.AppPreferences.getInstance().getUiState().putIntArray("mainWindow.bounds", null);
		t3.utils.store.AppPreferences.getInstance().getUiState().setBoolean("mainWindow.maximized", false);
		// The shell can be closed, minimised, maximised and resized, so tests can set its size.
		window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		// The window is built, its layout is loaded from the preferences that were just reset, and
		// it is then made visible.
		window.initialize();
		window.loadLayout();
		window.show();
		return connection;
	}

	/** Runs the tab's query through CollectionView's run, as the tab does once opened, and waits for the page it shows. */
	private void run(BaseTab tab, int pageSize, int offset) {
		// For example, pageSize 50 and offset 100 on 120 documents gives the footer "Documents 101
		// to 120".
		after(tab, () -> tab.runQuery(pageSize, offset));
	}

	/** Does what runs the query again (a run still ending goes first) and waits for the page it shows. */
	private void after(BaseTab tab, Runnable action) {
		action.run();
		long end = System.currentTimeMillis() + 20_000;
		// This loop does not sleep; it dispatches events until the footer reads "Running" or 20 s
		// pass. An action that never shows "Running" costs the whole 20 s before awaitDocuments
		// starts.
		while (!footer(tab).startsWith("Running") && System.currentTimeMillis() < end) {
			display.readAndDispatch();
		}
		awaitDocuments(tab);
	}

	@Test
	void findRunsWithFilterAndSortAndSavedStateRestoresTheTab() throws Exception {
		Connection2 connection = connect();
		// qty values 5, 15 and 25. The filter below keeps ink (15) and pad (25), and the
		// descending sort puts pad first.
		connection.getClient().getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("name", "pen").append("qty", 5), new Document("name", "ink").append("qty", 15),
				new Document("name", "pad").append("qty", 25)));

		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		// Creating the tab starts a first run on the unfiltered collection.
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "orders");

		// The user types a filter and a sort into the query row and runs it.
		org.eclipse.swt.custom.StyledText[] row = queryRow(tab);
		// The first run must end before the inputs are changed, or its page could replace the
		// filtered one.
		awaitDocuments(tab);
		row[0].setText("{ qty: { $gt: 10 } }");
		row[2].setText("{ qty: -1 }");
		// Index 0 is the query input and index 2 the sort input; one page of 50 holds both
		// matches, so the footer reads "Documents 1 to 2".
		run(tab, 50, 0);
		String shown = results(tab);
		assertEquals("Documents 1 to 2", footer(tab));
		// "pad" must appear, and ahead of "ink", because qty 25 sorts before 15 when descending.
		assertTrue(shown.indexOf("\"pad\"") >= 0 && shown.indexOf("\"pad\"") < shown.indexOf("\"ink\""), shown);
		assertFalse(shown.contains("\"pen\""), shown);

		// The saved state, read back as the session store does, rebuilds a tab that runs the same query.
		Map<String, Object> saved = tab.collectState().toMap();
		// The rebuilt tab gets its parent, window and tab item from the ArgumentMap; its database,
		// collection, query and connection come only from the saved map, which is why the
		// connection is compared below.
		CollectionTab restored = (CollectionTab) new TabState(saved).createComponent(new ArgumentMap(
				"parent", folder, "appWindow", window, "tabItem", new DocWriter(folder, SWT.CLOSE)));
		awaitDocuments(restored);
		assertEquals("{ qty: { $gt: 10 } }", queryRow(restored)[0].getText());
		assertEquals(shown, results(restored));
		assertEquals(connection, restored.getConnection());
		// Sash weights come back in SWT's own scale (one pane: [200] or [1000]), so they are left out.
		Map<String, Object> again = restored.collectState().toMap();
		saved.remove("layout.weights");
		again.remove("layout.weights");
		// Apart from the weights, collecting state from the restored tab must give back the same
		// map, so saving is stable across a restore.
		assertEquals(saved, again);
	}

	@Test
	void aSavedTabWhoseConnectionIsClosedReconnectsAndShowsItsDocuments() throws Exception {
		Connection2 connection = connect();
		connection.getClient().getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("name", "pen").append("qty", 5), new Document("name", "ink").append("qty", 15)));
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "orders");
		awaitDocuments(tab);
		String shown = results(tab);
		Map<String, Object> saved = tab.collectState().toMap();

		// As at start-up, the saved tab's connection is not open: the tab opens it again itself.
		registry.disconnect(connection.getId());
		CollectionTab restored = (CollectionTab) new TabState(saved).createComponent(new ArgumentMap(
				"parent", folder, "appWindow", window, "tabItem", new DocWriter(folder, SWT.CLOSE)));
		awaitDocuments(restored);
		// Both orders match the empty query, hence "1 to 2" after the reconnect.
		assertEquals("Documents 1 to 2", footer(restored));
		assertEquals(shown, results(restored));
	}

	/** A view's tab on the stand-in shows the view's documents; its query's filter, sort, skip, limit and projection apply after the view's pipeline. */
	@Test
	void viewTabShowsTheViewsDocumentsAndItsQueryFiltersThem() throws Exception {
		Connection2 connection = connect();
		com.mongodb.client.MongoDatabase shop = connection.getClient().getDatabase("shop");
		shop.getCollection("customers").insertMany(List.of(new Document("name", "Alice").append("city", "Berlin"),
				new Document("name", "Bob").append("city", "Oslo"), new Document("name", "Carl").append("city", "Berlin"),
				new Document("name", "Dora").append("city", "Berlin")));
		// The view keeps the three Berlin customers: Alice, Carl and Dora.
		shop.createView("berliners", "customers", List.of(new Document("$match", new Document("city", "Berlin"))));
		// The window opens a ViewTab for a view, not a CollectionTab.
		ViewTab tab = window.showViewTab(connection, "shop", "berliners");
		awaitDocuments(tab);
		assertEquals("Documents 1 to 3", footer(tab));
		org.eclipse.swt.custom.StyledText[] row = queryRow(tab);
		row[0].setText("{ name: { $ne: 'Alice' } }");
		row[1].setText("{ _id: 0, name: 1 }");
		row[2].setText("{ name: -1 }");
		// Worked through: the view gives Alice, Carl and Dora; the filter drops Alice; sorting by
		// name descending gives Dora, Carl; skip 1 and limit 1 leave Carl; the projection keeps
		// only name. The result is {name: "Carl"}.
		run(tab, 1, 1);
		assertEquals(List.of(new Document("name", "Carl")), tab.getDocumentView().getDocuments());
	}

	/** Preferences > General "Documents are shown in" is the view a new collection tab opens in. */
	@Test
	void newTabOpensInThePreferredDocumentsView() throws Exception {
		Connection2 connection = connect();
		// AppPreferences is shared by all tests, so the finally block puts the earlier default
		// back.
		t3.utils.store.AppPreferences preferences = t3.utils.store.AppPreferences.get();
		t3.utils.store.display.DisplaySettings before = preferences.getDefaultResultView();
		try {
			preferences.setDefaultResultView(t3.utils.store.display.DisplaySettings.JSON_VIEW);
			ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
			CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "orders");
			// The view type is fixed when the tab is created, so the check needs no wait for a
			// run.
			assertEquals(ViewType.JSON, tab.getDocumentView().getViewType());
		} finally {
			preferences.setDefaultResultView(before);
		}
	}

	@Test
	void pagesThroughTheDocumentsViewsAndEditsDocuments() throws Exception {
		Connection2 connection = connect();
		MongoCollection<Document> items = connection.getClient().getDatabase("shop").getCollection("items");
		// _id and n both run from 0 to 119, so a page's first _id equals its offset.
		items.insertMany(IntStream.range(0, 120).mapToObj(i -> new Document("_id", i).append("n", i)).toList());
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "items");
		awaitDocuments(tab);
		run(tab, 50, 0);

		// Pages of 50 in the tree; forward to the last, partial page and back.
		DocumentView view = tab.getDocumentView();
		assertEquals("Documents 1 to 50", footer(tab));
		assertEquals(50, view.getTreeViewer().getTree().getItemCount());
		// Offset 100 leaves 20 of the 120 documents, a partial last page.
		run(tab, 50, 100);
		assertEquals("Documents 101 to 120", footer(tab));
		assertTrue(tab.isLastPage());
		run(tab, 50, 50);
		assertEquals("Documents 51 to 100", footer(tab));
		// The count replaces the footer text. The loop waits for the count's own wording rather
		// than for "Documents".
		tab.countDocuments();
		long end = System.currentTimeMillis() + 20_000;
		while (!footer(tab).endsWith("the query") && System.currentTimeMillis() < end) {
			display.readAndDispatch();
		}
		assertEquals("120 documents match the query", footer(tab));
		// Running the page at offset 50 again brings back the documents footer and the page of _id
		// 50 to 99 that the checks below use.
		run(tab, 50, 50);

		// The same page in the table (a column per field) and as JSON.
		tab.onViewTypeSelected(ViewType.TABLE);
		assertTrue(tab.isTableView());
		assertEquals(50, view.getTableViewer().getTable().getItemCount());
		// Column 0 holds _id, so n, the one other field, is column 1.
		assertEquals("n", view.getTableViewer().getTable().getColumn(1).getText());
		tab.onViewTypeSelected(ViewType.JSON);
		// The page at offset 50 starts with _id 50, which the JSON view writes as NumberInt(50).
		assertTrue(results(tab).startsWith("{\n    \"_id\" : NumberInt(50),"), results(tab));

		// Edit a value and rename a field of the first shown document, in the tree.
		tab.onViewTypeSelected(ViewType.TREE);
		ITreeContentProvider tree = (ITreeContentProvider) view.getTreeViewer().getContentProvider();
		// The first root node is the document with _id 50; its children are _id at index 0 and n
		// at index 1.
		Node first = (Node) tree.getElements(view.getTreeViewer().getInput())[0];
		Node n = (Node) tree.getChildren(first)[1];
		view.getTreeViewer().setSelection(new StructuredSelection(n));
		assertTrue(tab.getViewOptions().canEditValue() && tab.getViewOptions().canRenameField());
		// A final copy for the lambda, since n is assigned again below.
		Node edited = n;
		after(tab, () -> tab.setValue(edited, 999));
		// The server now holds 999 in place of 50.
		assertEquals(999, items.find(new Document("_id", 50)).first().get("n"));
		// The node is taken again from the tree shown after the refresh, rather than reusing the
		// Node from before the update.
		n = (Node) tree.getChildren(tree.getElements(view.getTreeViewer().getInput())[0])[1];
		Node renamed = n;
		after(tab, () -> tab.renameField(renamed, "m"));
		// After the rename, the document holds m with the edited value and has no n.
		assertEquals(new Document("_id", 50).append("m", 999), items.find(new Document("_id", 50)).first());

		// The _id is neither edited nor renamed; a locked tab edits nothing.
		Node id = (Node) tree.getChildren(tree.getElements(view.getTreeViewer().getInput())[0])[0];
		view.getTreeViewer().setSelection(new StructuredSelection(id));
		assertFalse(tab.getViewOptions().canEditValue() || tab.getViewOptions().canRenameField());
		// With the tab locked, even a selected document offers neither delete nor add.
		tab.setReadOnly(true, true);
		view.selectDocument(0);
		assertFalse(tab.getViewOptions().canDeleteDocument() || tab.getViewOptions().isAddDocEnabled());
		tab.setReadOnly(false, true);

		// Copy the selected document as JSON, delete it, insert one by JSON.
		view.selectDocument(0);
		tab.copyDocuments();
		// The copy is the stored document after both edits, written in the JSON view's format.
		assertEquals("{\n    \"_id\" : NumberInt(50),\n    \"m\" : NumberInt(999)\n}", ClipboardUtils.getContents());
		// Deleting the selected document, _id 50, leaves 119 of the 120.
		after(tab, () -> tab.deleteDocuments(view.getSelectedDocuments()));
		assertEquals(119, items.countDocuments());
		// NumberLong(7) is stored as a long, so the value read back is 7L rather than an int.
		after(tab, () -> assertTrue(tab.insertJson("{ _id: 500, n: NumberLong(7) }")));
		assertEquals(7L, items.find(new Document("_id", 500)).first().get("n"));
	}

	@Test
	void insertsAnArrayOfDocumentsHoldingAUuidAsItInsertsOne() throws Exception {
		Connection2 connection = connect();
		MongoCollection<Document> items = connection.getClient().getDatabase("shop").getCollection("items");
		items.insertOne(new Document("_id", 0));
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "items");
		awaitDocuments(tab);
		// An error box, should one open, is closed so that the insert returns.
		Runnable closeError = new Runnable() {
			@Override
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> "Insert Document".equals(s.getText())).forEach(Shell::close);
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closeError);
		try {
			after(tab, () -> assertTrue(tab.insertJson("[{ _id: 1, u: UUID(\"3b241101-e2bb-4255-8caf-4136c566a962\") }, { _id: 2 }]")));
		} finally {
			// timerExec with -1 cancels the pending timer, so the closer stops even if the
			// assertion failed.
			display.timerExec(-1, closeError);
		}
		// The existing _id 0 plus both array elements gives 3, so an array insert adds every
		// element, including the one holding a UUID.
		assertEquals(3, items.countDocuments());
	}

	/**
	 * Searches the control tree for an AiHelpComposite. It does not descend into a nested
	 * CollectionTab, so a helper belonging to another tab is not counted.
	 */
	private static boolean hasAiHelper(org.eclipse.swt.widgets.Composite parent) {
		for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
			if (child instanceof AiHelpComposite
					|| child instanceof org.eclipse.swt.widgets.Composite c && !(child instanceof CollectionTab) && hasAiHelper(c)) {
				return true;
			}
		}
		return false;
	}

	@Test
	void aiHelperOpensBesideTheResultsRunsItsQueryAndComesBackWithTheTab() throws Exception {
		Connection2 connection = connect();
		// Ages 25, 45 and 35. The generated query keeps Cy (45) and Al (35), and sorting by name
		// puts Al first.
		connection.getClient().getDatabase("crm").getCollection("people").insertMany(List.of(
				new Document("name", "Bo").append("age", 25), new Document("name", "Cy").append("age", 45),
				new Document("name", "Al").append("age", 35)));
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "crm", "people");
		tab.toggleAiHelper();
		assertTrue(hasAiHelper(tab));

		// What the helper generated goes into the query row and runs.
		tab.applyGeneratedQuery("db.people.find({ age: { $gt: 30 } }).sort({ name: 1 })");
		long end = System.currentTimeMillis() + 20_000;
		// The wait is on the results rather than the footer, because the footer may already read
		// "Documents" from the tab's first run.
		while (!results(tab).contains("\"Cy\"") && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		org.eclipse.swt.custom.StyledText[] row = queryRow(tab);
		// The filter and the sort come back as JSON with quoted keys, not as the shell text.
		assertEquals("{\"age\": {\"$gt\": 30}}", row[0].getText());
		assertEquals("{\"name\": 1}", row[2].getText());
		String shown = results(tab);
		assertTrue(shown.indexOf("\"Al\"") >= 0 && shown.indexOf("\"Al\"") < shown.indexOf("\"Cy\"") && !shown.contains("\"Bo\""), shown);

		// A tab restored with its helper open shows it again; the toggle closes it.
		CollectionTab restored = (CollectionTab) new TabState(tab.collectState().toMap()).createComponent(new ArgumentMap(
				"parent", folder, "appWindow", window, "tabItem", new DocWriter(folder, SWT.CLOSE)));
		assertTrue(hasAiHelper(restored));
		tab.toggleAiHelper();
		assertFalse(hasAiHelper(tab));
	}

	/** A collection tab on the stand-in, shown in the window's tab folder. */
	private CollectionTab openTab() throws Exception {
		Connection2 connection = connect();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		CollectionTab tab = CollectionTab.create(folder, window, connection, item, "shop", "items");
		folder.setSelection(item);
		tab.getShell().forceActive();
		while (display.readAndDispatch()) {
		}
		return tab;
	}

	/**
	 * Collects every descendant of the given type in pre-order. It also searches inside matching
	 * composites, so nested matches are included.
	 */
	private static <T extends org.eclipse.swt.widgets.Control> List<T> find(org.eclipse.swt.widgets.Composite parent, Class<T> type) {
		List<T> found = new java.util.ArrayList<>();
		for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof org.eclipse.swt.widgets.Composite composite) {
				found.addAll(find(composite, type));
			}
		}
		return found;
	}

	/** Lets the UI run until {@code done} holds (at most 10 seconds). */
	private void await(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	@Test
	void focusedTextEditorsKeepDelCtrlAAndCtrlEnter() throws Exception {
		CollectionTab tab = openTab();
		// The page is shown directly, with no query run, so the test does not wait on the server.
		tab.showResult(new QueryResult(tab.getRunId(), null, new QueryResult.Page(0, 200, List.of(new Document("_id", 1)))), false);
		tab.getDocumentView().selectDocument(0);
		// Document > Delete Document takes Del once the menu was shown; while the query editor has the focus it rests.
		org.eclipse.swt.widgets.MenuItem documentMenu = java.util.stream.Stream.of(tab.getShell().getMenuBar().getItems())
				.filter(i -> i.getText().contains("Docu")).findFirst().orElseThrow();
		// Show and Hide are sent as the menu bar would send them, since the existing comment says
		// Del is bound only once the menu was shown.
		documentMenu.getMenu().notifyListeners(SWT.Show, new Event());
		documentMenu.getMenu().notifyListeners(SWT.Hide, new Event());
		org.eclipse.swt.widgets.MenuItem delete = java.util.stream.Stream.of(documentMenu.getMenu().getItems())
				.filter(i -> i.getAccelerator() == SWT.DEL).findFirst().orElseThrow();
		StyledText query = queryRow(tab)[0];
		// The focus as SWT holds it (the active shell's focus widget), told by the FocusIn the window listens
		// for: Xvfb has no window manager, so the X focus comes late or never.
		tab.getShell().forceActive();
		query.setFocus();
		query.notifyListeners(SWT.FocusIn, new Event());
		// An accelerator of 0 means Del reaches the query text instead of deleting the selected
		// document.
		assertEquals(0, delete.getAccelerator());
		tab.getDocumentView().setFocus();
		tab.getDocumentView().notifyListeners(SWT.FocusIn, new Event());
		assertEquals(SWT.DEL, delete.getAccelerator());

		// Ctrl+A selects the whole text of the query editor and of the SQL editor; Ctrl+Enter runs the SQL
		// editor's statement (which asks for the licence first) without adding a line.
		query.setText("{ a: 1 }");
		// Ctrl+A arrives with character 1, the control code that key combination produces, and
		// MOD1 as the state.
		query.notifyListeners(SWT.KeyDown, key('a', (char) 1, SWT.MOD1));
		assertEquals("{ a: 1 }", query.getSelectionText());
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		t3.eldanex.gui.sqltab.SqlTab.create(folder, SWT.NONE, tab.getConnection(), "shop", "items", window,
				new app.utils.widgets.tabs.ConnectionTabItem(folder, SWT.CLOSE));
		// The SQL tab's editor is the StyledText whose text starts with "select *".
		StyledText sql = find(AppWindow.getShell(), StyledText.class).stream().filter(t -> t.getText().startsWith("select *"))
				.findFirst().orElseThrow();
		String text = sql.getText();
		sql.notifyListeners(SWT.KeyDown, key('a', (char) 1, SWT.MOD1));
		assertEquals(text, sql.getSelectionText());
		List<String> boxes = new ArrayList<>();
		// Queued before the keystroke so that it runs inside the nested loop of the box that
		// Ctrl+Enter opens; there it records and closes that box.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (shell.getText().endsWith("edition required")) {
					boxes.add(shell.getText());
					shell.close();
				}
			}
		});
		sql.setSelection(0);
		// Ctrl+Enter arrives as keyCode CR with character '\r'. Exactly one box and an unchanged
		// text mean that one run was started and no line break was inserted.
		sql.notifyListeners(SWT.KeyDown, key(SWT.CR, '\r', SWT.MOD1));
		assertEquals(1, boxes.size());
		assertEquals(text, sql.getText());
	}

	@Test
	void ctrlEnterInTheQueryBoxRunsOnce() throws Exception {
		CollectionTab tab = openTab();
		// Each run asks for the licence first, which a test has not: its boxes count the runs.
		List<Shell> boxes = new ArrayList<>();
		// Counts each licence box as it shows and closes it from an asyncExec, so the Show
		// dispatch finishes first. A count of 1 means a single run, not one from the editor and
		// one from the window.
		org.eclipse.swt.widgets.Listener closer = e -> {
			if (e.widget instanceof Shell box && box.getText().endsWith("edition required")) {
				boxes.add(box);
				display.asyncExec(box::close);
			}
		};
		display.addFilter(SWT.Show, closer);
		queryRow(tab)[0].notifyListeners(SWT.KeyDown, key(SWT.CR, '\r', SWT.MOD1));
		// Removed right away so the filter does not count boxes in later steps of the test.
		display.removeFilter(SWT.Show, closer);
		assertEquals(1, boxes.size());
	}

	@Test
	void queryInputsStayTextEditorsWhileARunLocksThem() throws Exception {
		CollectionTab tab = openTab();
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
		StyledText query = queryRow(tab)[0];
		after(tab, () -> {
			// The assertions run right after runQuery returns, while the run still holds the
			// inputs locked.
			tab.runQuery(50, 0);
			// The run locks the inputs, yet the window leaves Del and Ctrl+A to them, not to the Document menu.
			assertFalse(query.getEditable());
			assertTrue(t3.utils.keys.ShortcutUtils.isTextEditor(query));
		});
	}

	@Test
	void elapsedTimeReadsFinishedOnceTheRunEnded() throws Exception {
		CollectionTab tab = openTab();
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
		tab.runQuery(50, 0);
		// Accepts a minutes:seconds text such as "0:03" or "12:05".
		java.util.function.Predicate<String> finished = text -> text.matches("\\d+:\\d\\d");
		await(() -> footer(tab).startsWith("Documents") && find(tab, Label.class).stream().map(Label::getText).anyMatch(finished));
		assertTrue(find(tab, Label.class).stream().map(Label::getText).anyMatch(finished));
	}

	@Test
	void queryToolBarItemsThatDoNotFitGoToItsOverflowMenu() throws Exception {
		CollectionTab tab = openTab();
		// In a narrow tab the query tool bar gets at least half its width (else SWT on GTK gives it all of it, over the
		// toggles and past the tab, with no overflow menu): the toggles go below it, inside the tab.
		tab.getShell().setSize(620, 790);
		org.eclipse.swt.widgets.ToolBar query = tab.getQueryToolBar();
		// The toggles tool bar is the second child of the query tool bar's parent.
		org.eclipse.swt.widgets.ToolBar toggles = (org.eclipse.swt.widgets.ToolBar) query.getParent().getChildren()[1];
		await(() -> toggles.getBounds().y >= query.getBounds().y + query.getBounds().height);
		// For example, a bar whose preferred width is 900 must be at least 450 wide.
		assertTrue(query.getSize().x * 2 >= query.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, query.getSize() + "");
		assertTrue(toggles.getBounds().x + toggles.getSize().x <= query.getParent().getClientArea().width);
	}

	@Test
	void queryToolBarShowsItsOverflowArrowAfterTheWindowWasResized() throws Exception {
		CollectionTab tab = openTab();
		org.eclipse.swt.widgets.ToolBar query = tab.getQueryToolBar();
		// The toggles below the query tool bar, beside it, below it again: its last item is cut off each time, and
		// GTK's overflow arrow is drawn at the tool bar's right end (the dark pixels of its glyph).
		for (int width : new int[] { 620, 1024, 620 }) {
			tab.getShell().setSize(width, 819);
			await(() -> query.getSize().y > 0 && overflowArrowShown(query));
			assertTrue(query.getSize().x < query.computeSize(SWT.DEFAULT, SWT.DEFAULT).x && overflowArrowShown(query), width + "");
		}
	}

	/** Asserts that the control lies below the tab's edge and that moving its form's scroll bar to the end shows it. */
	public static void assertScrollsIntoTab(Control control, Composite tab) {
		// Shown means the control's bottom edge, in display coordinates, is not lower than the
		// tab's bottom edge.
		java.util.function.BooleanSupplier shown = () -> control.toDisplay(0, control.getSize().y).y <= tab.toDisplay(0, tab.getSize().y).y;
		// Pending layout is dispatched first, so the starting position is the settled one.
		while (control.getDisplay().readAndDispatch()) {
		}
		assertFalse(shown.getAsBoolean());
		Composite form = control.getParent();
		// Climbs to the first ancestor that has a vertical scroll bar, stopping at the tab.
		while (form != tab && form.getVerticalBar() == null) {
			form = form.getParent();
		}
		org.eclipse.swt.widgets.ScrollBar bar = form.getVerticalBar();
		bar.setSelection(bar.getMaximum());
		// setSelection alone sends no event, so Selection is sent by hand for the form's listener
		// to move its content.
		bar.notifyListeners(SWT.Selection, new Event());
		assertTrue(shown.getAsBoolean(), control.getBounds() + " " + tab.getBounds());
	}

	/** Whether the right end of {@code bar} on the screen holds dark pixels (GTK's overflow arrow), once the bar is painted. */
	public static boolean overflowArrowShown(org.eclipse.swt.widgets.ToolBar bar) {
		// Looks at a 24-pixel strip at the bar's right end.
		return overflowArrowShown(bar, 24);
	}

	/** Whether the bar's last {@code strip} pixels show the arrow; narrower where an item's text ends close to them. */
	public static boolean overflowArrowShown(org.eclipse.swt.widgets.ToolBar bar, int strip) {
		long end = System.currentTimeMillis() + 5_000;
		while (true) {
			// Each pass copies the on-screen strip from a GC on the display and disposes both the
			// GC and the image.
			org.eclipse.swt.graphics.Image shot = new org.eclipse.swt.graphics.Image(bar.getDisplay(), strip, bar.getSize().y);
			org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(bar.getDisplay());
			org.eclipse.swt.graphics.Point at = bar.toDisplay(bar.getSize().x - strip, 0);
			gc.copyArea(shot, at.x, at.y);
			gc.dispose();
			org.eclipse.swt.graphics.ImageData data = shot.getImageData();
			shot.dispose();
			// Each pixel becomes its red + green + blue sum, from 0 for black to 765 for white.
			List<Integer> shades = IntStream.range(0, strip * data.height).mapToObj(i -> data.palette.getRGB(data.getPixel(i % strip, i / strip)))
					.map(rgb -> rgb.red + rgb.green + rgb.blue).toList();
			// Not painted yet, the bar copies all black.
			if (shades.stream().anyMatch(shade -> shade > 600) || System.currentTimeMillis() > end) {
				return shades.stream().anyMatch(shade -> shade < 200);
			}
			bar.getDisplay().readAndDispatch();
		}
	}

	@Test
	void theAiHelperAndTheBuilderShowInEitherOrderAndAfterTheOtherWasHidden() throws Exception {
		CollectionTab tab = openTab();
		tab.getShell().setSize(1024, 819);
		tab.toggleAiHelper();
		tab.toggleVisualQueryBuilder();
		AiHelpComposite first = find(tab, AiHelpComposite.class).get(0);
		t3.eldanex.mongodb.ui.QueryBuilderPanel builder = find(tab, t3.eldanex.mongodb.ui.QueryBuilderPanel.class).get(0);
		// At the opening size they share the column beside the results, the builder above the helper, each as wide as alone.
		await(() -> first.getSize().x >= 300 && builder.getParent().getSize().x == first.getSize().x);
		// The builder's bottom edge must not pass the helper's top edge, and the documents keep
		// more than 200 pixels of height.
		assertTrue(first.getSize().x >= 300 && builder.getParent().getSize().x == first.getSize().x && first.getSize().y > 150
				&& builder.getParent().getBounds().y + builder.getParent().getSize().y <= first.getBounds().y
				&& tab.getDocumentView().getSize().y > 200, first.getBounds() + " " + builder.getParent().getBounds());
		// The builder hidden, the helper closed and opened again.
		tab.toggleVisualQueryBuilder();
		tab.toggleAiHelper();
		tab.toggleAiHelper();
		// Looked up again after the helper was closed and opened, instead of reusing the first
		// reference.
		AiHelpComposite helper = find(tab, AiHelpComposite.class).get(0);
		await(() -> helper.getSize().x > 0);
		assertTrue(helper.getSize().x > 0 && !builder.isVisible(), helper.getBounds() + " " + builder.getBounds());
	}

	@Test
	void theAiHelperStandsBesideTheResultsAtTheOpeningSize() throws Exception {
		CollectionTab tab = openTab();
		tab.getShell().setSize(1024, 819);
		tab.toggleAiHelper();
		AiHelpComposite helper = find(tab, AiHelpComposite.class).get(0);
		// Below the results the helper left them their header row and itself a chat a few lines high.
		await(() -> helper.getBounds().x > tab.getDocumentView().getSize().x);
		// The helper fills its column's whole height.
		assertEquals(helper.getParent().getSize().y, helper.getSize().y);
		assertTrue(tab.getDocumentView().getSize().y > 200 && helper.getSize().x >= 300, tab.getDocumentView().getSize() + " " + helper.getSize());
	}

	@Test
	void theAiHelperShownAgainAfterItWasHiddenAnswers() throws Exception {
		standin.AiProviderStandIn provider = standin.AiProviderStandIn.start(0);
		// The helper's requests go to the local provider's address; the finally block clears the
		// property and stops the provider.
		System.setProperty(t3.eldanex.gui.chatGPT.model.OpenAiConfig.BASE_URL_PROPERTY, provider.getBaseUrl());
		// AI settings are kept in memory, so the model name and key set here are not written to
		// disk.
		t3.utils.ad.store.AiSettings.initialize(new t3.utils.ad.store.InMemoryJsonSettingsBackend());
		t3.utils.ad.store.AiSettings.getInstance().setAiHelperModelName(standin.AiProviderStandIn.MODEL_ID);
		t3.utils.connman.ai.AiProviderSettings key = new t3.utils.connman.ai.AiProviderSettings();
		key.setPassword("sk-test");
		t3.utils.ad.store.AiSettings.getInstance().setOpenAiSettings(key);
		try {
			CollectionTab tab = openTab();
			tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("name", "pen"));
			// shown, hidden (the side column with it) and shown again
			tab.toggleAiHelper();
			tab.toggleAiHelper();
			tab.toggleAiHelper();
			AiHelpComposite helper = find(tab, AiHelpComposite.class).get(0);
			// The private list is read by reflection; the helper fills it after it is shown again,
			// and the wait lasts until it has entries.
			List<?> scanned = (List<?>) field(helper, "promptDataList");
			await(() -> !scanned.isEmpty());
			find(helper, t3.utils.gui.HintText.class).get(0).setText("name = \"pen\"");
			// Error boxes titled "Something went wrong" are closed as they show, so the send
			// cannot block on one.
			closeBoxes("Something went wrong");
			// what Send does past the licence check
			java.lang.reflect.Method send = AiHelpComposite.class.getDeclaredMethod("sendQuestion");
			send.setAccessible(true);
			send.invoke(helper);
			// The chat's message list is read as it stands; the wait ends once the answer is added
			// after the question.
			List<t3.eldanex.gui.chatGPT.model.ChatMessage2> chat = find(helper, t3.eldanex.gui.chatGPT.aihelper.AiHelperPanel.class).get(0).getMessages();
			await(() -> chat.size() > 1);
			// The answer, the last message, is the find the provider returned for the question.
			assertEquals("db.items.find({\"name\":\"pen\"})", chat.get(chat.size() - 1).getText());
		} finally {
			provider.stop();
			System.clearProperty(t3.eldanex.gui.chatGPT.model.OpenAiConfig.BASE_URL_PROPERTY);
		}
	}

	/**
	 * Always looks the field up on AiHelpComposite; setAccessible allows reading a private field.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = AiHelpComposite.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	void besideTheAiHelperTheResultsShowThreeColumnsInTheEnlargedWindow() throws Exception {
		CollectionTab tab = openTab();
		// The document has _id, name and qty, so the table gets three columns.
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("name", "pen").append("qty", 5));
		run(tab, 50, 0);
		tab.getDocumentView().setViewType(ViewType.TABLE);
		tab.getShell().setSize(1276, 1029);
		tab.toggleAiHelper();
		AiHelpComposite helper = find(tab, AiHelpComposite.class).get(0);
		org.eclipse.swt.widgets.Table table = tab.getDocumentView().getTableViewer().getTable();
		await(() -> helper.getSize().x > 0 && table.getColumnCount() >= 3);
		// the third column begins inside the table
		assertTrue(table.getClientArea().width > table.getColumn(0).getWidth() + table.getColumn(1).getWidth(), table.getClientArea() + "");
	}

	@Test
	void aSplitTheUserDraggedStaysWhenTheWindowIsResized() throws Exception {
		CollectionTab tab = openTab();
		tab.getShell().setSize(1276, 1029);
		tab.toggleAiHelper();
		await(() -> !find(tab.sash, org.eclipse.swt.widgets.Sash.class).isEmpty());
		// the user drags the sash 100 pixels to the right
		org.eclipse.swt.widgets.Sash sash = find(tab.sash, org.eclipse.swt.widgets.Sash.class).get(0);
		// SashForm's listener moves the sash to the event's x, so the event carries the bounds
		// moved 100 pixels right.
		Event drag = new Event();
		drag.x = sash.getBounds().x + 100;
		drag.width = sash.getBounds().width;
		drag.height = sash.getBounds().height;
		sash.notifyListeners(SWT.Selection, drag);
		// The weights after the drag; the smaller window must keep these same proportions.
		int[] dragged = tab.sash.getWeights();
		tab.getShell().setSize(1024, 819);
		await(() -> tab.sash.getSize().x < 600);
		// Compared as strings so that a failure prints both arrays.
		assertEquals(Arrays.toString(dragged), Arrays.toString(tab.sash.getWeights()));
	}

	@Test
	void theBuilderAndTheResultToolBarShowWholeAtTheOpeningSizeAfterALargerOne() throws Exception {
		CollectionTab tab = openTab();
		// Opened in the enlarged window, then back at the opening size.
		tab.getShell().setSize(1276, 1029);
		tab.toggleVisualQueryBuilder();
		tab.getShell().setSize(1024, 819);
		t3.eldanex.mongodb.ui.QueryBuilderPanel builder = find(tab, t3.eldanex.mongodb.ui.QueryBuilderPanel.class).get(0);
		// Finds the tool bar that holds an item with the given text.
		java.util.function.Function<String, org.eclipse.swt.widgets.ToolBar> barOf = text -> find(tab, org.eclipse.swt.widgets.ToolBar.class)
				.stream().filter(b -> List.of(b.getItems()).stream().anyMatch(i -> text.equals(i.getText()))).findFirst().orElseThrow();
		org.eclipse.swt.widgets.ToolBar results = barOf.apply("Expand");
		org.eclipse.swt.widgets.ToolBar table = barOf.apply("First Column");
		// The builder's query drop target, Run and Reset lie inside it, and the cut-off items of the result tool bar and
		// of the table's tool bar are in their overflow menus.
		java.util.function.BooleanSupplier whole = () -> find(builder, org.eclipse.swt.widgets.Control.class).stream()
				.filter(c -> c instanceof Button b && List.of("Run", "Reset").contains(b.getText()) || c instanceof Label l && l.getText().startsWith("Drop"))
				.filter(c -> c.getSize().x > 0 && builder.toControl(c.toDisplay(c.getSize().x, 0)).x <= builder.getSize().x).count() == 3;
		// The wait covers painting, since overflowArrowShown reads screen pixels.
		await(() -> whole.getAsBoolean() && overflowArrowShown(results) && table.getSize().y > 0 && overflowArrowShown(table));
		assertTrue(whole.getAsBoolean() && results.getSize().x * 2 >= results.computeSize(SWT.DEFAULT, SWT.DEFAULT).x && overflowArrowShown(results)
				&& table.getSize().x <= table.getParent().getSize().x && overflowArrowShown(table));
	}

	@Test
	void resultToolBarItemsAllFitInTheTabAtTheOpeningSize() throws Exception {
		CollectionTab tab = openTab();
		// The window's opening size on a 1280x1024 screen; SWT on GTK shows no overflow menu for the result tool bar.
		tab.getShell().setSize(1024, 819);
		java.util.function.Function<String, org.eclipse.swt.widgets.ToolBar> barOf = text -> find(tab, org.eclipse.swt.widgets.ToolBar.class)
				.stream().filter(b -> List.of(b.getItems()).stream().anyMatch(i -> text.equals(i.getText()))).findFirst().orElseThrow();
		// The tab's right edge in display coordinates, taken once after the resize.
		int tabRight = tab.toDisplay(tab.getClientArea().width, 0).x;
		// A bar fits when its right edge is within the tab and every item ends within the bar; a
		// cut-off item fails the second check.
		java.util.function.Predicate<org.eclipse.swt.widgets.ToolBar> fits = bar -> bar.toDisplay(bar.getSize().x, 0).x <= tabRight
				&& List.of(bar.getItems()).stream().allMatch(i -> i.getBounds().x + i.getBounds().width <= bar.getSize().x);
		await(() -> fits.test(barOf.apply("Expand")) && fits.test(barOf.apply("View Settings")));
		assertTrue(fits.test(barOf.apply("Expand")) && fits.test(barOf.apply("View Settings")));
	}

	@Test
	void theSideBarGoesBackToItsWidthOnceTheAiHelperPaneClosed() throws Exception {
		boolean enabled = t3.utils.ad.store.AiSettings.getInstance().isAiHelperEnabled();
		t3.utils.ad.store.AiSettings.getInstance().setAiHelperEnabled(true);
		try {
			connect();
			// The side bar's parent SashForm holds three panes; the AI helper pane is the third.
			org.eclipse.swt.custom.SashForm sash = (org.eclipse.swt.custom.SashForm) window.getSideBar().getParent();
			sash.setWeights(22, 58, 20);
			int[] before = sash.getWeights();
			t3.eldanex.gui.panes.AiHelperPane pane = find(window.getShell(), t3.eldanex.gui.panes.AiHelperPane.class).get(0);
			window.getSideBar().showPane(pane);
			// Showing the pane widens the third weight; hiding it must restore all three as they
			// were.
			assertTrue(sash.getWeights()[2] > before[2]);
			window.getSideBar().hidePane(pane);
			assertEquals(Arrays.toString(before), Arrays.toString(sash.getWeights()));
		} finally {
			t3.utils.ad.store.AiSettings.getInstance().setAiHelperEnabled(enabled);
		}
	}

	@Test
	void typedJsonComesOutAsTyped() throws Exception {
		CollectionTab tab = openTab();
		StyledText query = queryRow(tab)[0];
		query.setFocus();
		// The first typed key replaces the selected text.
		query.selectAll();
		// Each character is sent as a KeyDown with no modifier. An editor that inserted closing
		// brackets or quotes on its own would make the text differ from what was typed.
		for (char c : "{\"city\": \"Rome\"}".toCharArray()) {
			query.notifyListeners(SWT.KeyDown, key(c, c, 0));
		}
		assertEquals("{\"city\": \"Rome\"}", query.getText());
	}

	/**
	 * For a plain character, the callers pass the same value as keyCode and character.
	 */
	private static Event key(int keyCode, char character, int stateMask) {
		Event key = new Event();
		key.keyCode = keyCode;
		key.character = character;
		key.stateMask = stateMask;
		return key;
	}

	@Test
	void skipAndLimitKeepTheFocus() throws Exception {
		CollectionTab tab = openTab();
		StyledText[] row = queryRow(tab);
		// Index 3 is skip and index 4 is limit.
		for (StyledText field : List.of(row[3], row[4])) {
			field.setFocus();
			while (display.readAndDispatch()) {
			}
			// the focus widget of the shell made active as SWT holds it: the X focus may come late or never
			tab.getShell().forceActive();
			// The input the test focused must still hold the focus after pending events were
			// handled.
			assertEquals(field, display.getFocusControl());
		}
	}

	/** Closes the boxes titled {@code title} as they show, keeping the text of their labels. */
	private List<String> closeBoxes(String title) {
		List<String> texts = new ArrayList<>();
		// Records a box's label texts joined by spaces and closes it from an asyncExec. The filter
		// stays in place for the rest of the test, and the Display's disposal in tearDown ends it.
		display.addFilter(SWT.Show, e -> {
			if (e.widget instanceof Shell box && box.getText().equals(title)) {
				texts.add(String.join(" ", find(box, Label.class).stream().map(Label::getText).toList()));
				display.asyncExec(box::close);
			}
		});
		return texts;
	}

	@Test
	void refusedInsertKeepsTheDialogAndItsText() throws Exception {
		CollectionTab tab = openTab();
		// _id 1 already exists, so adding { _id: 1, n: 2 } is refused.
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
		List<String> refusals = closeBoxes("Insert Document");
		List<String> validations = closeBoxes("JSON Validation");
		List<String> seen = new ArrayList<>();
		// Polls every 50 ms until the dialog exists. insertDocument does not return until the
		// dialog closes, so the whole exchange must be arranged before the call.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell dialog = java.util.stream.Stream.of(display.getShells()).filter(s -> s.getText().equals("Insert JSON Document"))
						.findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(50, this);
					return;
				}
				// after the dialog's own queued selection in its editor
				display.asyncExec(() -> {
					StyledText editor = find(dialog, StyledText.class).get(0);
					editor.setText("{ _id: 1, n: 2 }");
					pressButton(dialog, "&Add Document");
					// After the refusal the dialog must still be open with the same text; "closed"
					// is recorded if it was not.
					seen.add(dialog.isDisposed() ? "closed" : editor.getText());
					editor.setText("{\n  _id: 2,\n  n: }");
					pressButton(dialog, "&Validate JSON");
					dialog.close();
				});
			}
		});
		tab.insertDocument();
		assertEquals(List.of("{ _id: 1, n: 2 }"), seen);
		assertEquals(1, refusals.size());
		assertTrue(validations.get(0).contains("at line 3, col 6"), validations.toString());

		// The dialog of a shown document edits it.
		tab.showResult(new QueryResult(tab.getRunId(), null, new QueryResult.Page(0, 200, List.of(new Document("_id", 1)))), false);
		tab.getDocumentView().selectDocument(0);
		display.timerExec(100, () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getText().equals("Edit JSON Document")) {
					// Records the dialog's buttons whose text contains "Document"; an edit dialog
					// must offer only Save Document, not Add Document.
					seen.add(find(shell, Button.class).stream().map(Button::getText).filter(t -> t.contains("Document")).toList().toString());
					display.asyncExec(shell::close);
				}
			}
		});
		tab.editDocument();
		assertEquals("[&Save Document]", seen.get(1));
	}

	private static void pressButton(Shell shell, String text) {
		// Presses the button by sending Selection; the text includes the & mnemonic marker, as in
		// "&Add Document".
		find(shell, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
	}

	/** The item of the menu bar's menu {@code menu}, as the menu shows it. */
	private static org.eclipse.swt.widgets.MenuItem shownItem(Shell shell, String menu, String item) {
		// Names are compared with the & markers removed. Sending Show lets the menu's listeners
		// set each item's enabled state, as opening it would.
		org.eclipse.swt.widgets.Menu shown = java.util.stream.Stream.of(shell.getMenuBar().getItems())
				.filter(i -> i.getText().replace("&", "").equals(menu)).findFirst().orElseThrow().getMenu();
		shown.notifyListeners(SWT.Show, new Event());
		return java.util.stream.Stream.of(shown.getItems()).filter(i -> i.getText().replace("&", "").equals(item)).findFirst().orElseThrow();
	}

	@Test
	void pastedDocumentsAreAllInserted() throws Exception {
		CollectionTab tab = openTab();
		MongoCollection<Document> items = tab.getConnection().getClient().getDatabase("shop").getCollection("items");
		items.insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
		run(tab, 50, 0);
		// Copy Document(s) as JSON of both documents, then Paste Document(s) once they are gone
		tab.onViewTypeSelected(ViewType.TREE);
		// Both documents are selected in the tree, so the copy holds both.
		tab.getDocumentView().getTreeViewer().getTree().selectAll();
		tab.copyDocuments();
		items.deleteMany(new Document());
		// Paste runs after the collection was emptied, so the count of 2 comes only from the
		// pasted JSON.
		after(tab, tab::pasteDocumentsAction);
		assertEquals(2, items.countDocuments());
	}

	@Test
	void editCopyValueAsTextCopiesTheSelectedValue() throws Exception {
		CollectionTab tab = openTab();
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1).append("name", "pen"));
		run(tab, 50, 0);
		tab.onViewTypeSelected(ViewType.TREE);
		DocumentView view = tab.getDocumentView();
		ITreeContentProvider tree = (ITreeContentProvider) view.getTreeViewer().getContentProvider();
		// Child 1 of the first document is its name field.
		view.getTreeViewer().setSelection(new StructuredSelection(tree.getChildren(tree.getElements(view.getTreeViewer().getInput())[0])[1]));
		org.eclipse.swt.widgets.MenuItem copy = shownItem(tab.getShell(), "Edit", "Copy Value As Text");
		assertTrue(copy.getEnabled());
		copy.notifyListeners(SWT.Selection, new Event());
		// As text the value has no quotes; Ctrl+C in the tree copies it as JSON, with quotes.
		assertEquals("pen", ClipboardUtils.getContents());
	}

	/** Ctrl+C pressed in the Tree and the Table view copies the document clicked, and in the tree a field's value, as the menu's copies do. */
	@Test
	void ctrlCInTheTreeAndTableViewsCopiesTheSelection() throws Exception {
		CollectionTab tab = openTab();
		tab.getConnection().getClient().getDatabase("shop").getCollection("items")
				.insertMany(List.of(new Document("_id", 1).append("name", "pen"), new Document("_id", 2)));
		run(tab, 50, 0);
		DocumentView view = tab.getDocumentView();
		// The JSON the copy of the first document must produce.
		String json = DocumentView.toJson(view.getDocuments().get(0));
		tab.onViewTypeSelected(ViewType.TABLE);
		org.eclipse.swt.widgets.Table table = view.getTableViewer().getTable();
		assertEquals(json, clickAndCopy(table, table.getItem(0).getBounds()));
		tab.onViewTypeSelected(ViewType.TREE);
		view.getTreeViewer().expandAll();
		org.eclipse.swt.widgets.TreeItem document = view.getTreeViewer().getTree().getItem(0);
		assertEquals(json, clickAndCopy(document.getParent(), document.getBounds()));
		// Item 1 under the document is the name field, whose JSON value keeps its quotes.
		assertEquals("\"pen\"", clickAndCopy(document.getParent(), document.getItem(1).getBounds()));
		// the field and the next document (Ctrl+Down, Ctrl+Space adds it): both documents, as Copy Document(s) as JSON copies them
		assertEquals(json + "\n" + DocumentView.toJson(view.getDocuments().get(1)),
				clickAndCopy(document.getParent(), document.getItem(1).getBounds(), SWT.ARROW_DOWN, ' '));
	}

	/** Clicks the item, presses Ctrl with the keys and C as a user does and gives the clipboard then, "none" if nothing was copied. */
	private String clickAndCopy(Control control, org.eclipse.swt.graphics.Rectangle item, int... keys) {
		// "none" is put on the clipboard first, so a copy that never happened is seen as "none".
		ClipboardUtils.copyToClipboard("none");
		control.getShell().forceActive();
		// The centre of the item in display coordinates, as posted input needs.
		org.eclipse.swt.graphics.Point at = display.map(control, null, item.x + item.width / 2, item.y + item.height / 2);
		boolean[] done = { false };
		int[] ctrlUps = { -keys.length };
		// For MouseMove, done when the event reaches the control. For KeyUp, each Ctrl release
		// counts up from minus the number of keys, so done becomes true only at the last release,
		// after C. With keys {ARROW_DOWN, ' '}: -2 becomes -1, then 0, then 1 on the third
		// release.
		org.eclipse.swt.widgets.Listener up = e -> done[0] |= e.type == SWT.MouseMove ? e.widget == control : e.keyCode == SWT.CTRL && ++ctrlUps[0] > 0;
		display.addFilter(SWT.MouseMove, up);
		// the pointer is moved onto the item until the window follows it (its first input after the query may get lost)
		for (int i = 0; !done[0] && i < 100; i++) {
			Event move = new Event();
			move.type = SWT.MouseMove;
			// x alternates by one pixel, so each posted event is a real move.
			move.x = at.x + i % 2;
			move.y = at.y;
			display.post(move);
			pump(() -> done[0], 200);
		}
		display.removeFilter(SWT.MouseMove, up);
		done[0] = false;
		display.addFilter(SWT.KeyUp, up);
		// A click with button 1, then Ctrl down, key down, key up and Ctrl up for each key and
		// finally for C.
		List<int[]> inputs = new ArrayList<>(List.of(new int[] { SWT.MouseDown, 0 }, new int[] { SWT.MouseUp, 0 }));
		IntStream.concat(IntStream.of(keys), IntStream.of('c')).forEach(k -> inputs.addAll(List.of(new int[] { SWT.KeyDown, SWT.CTRL },
				new int[] { SWT.KeyDown, k }, new int[] { SWT.KeyUp, k }, new int[] { SWT.KeyUp, SWT.CTRL })));
		for (int[] input : inputs) {
			Event event = new Event();
			event.type = input[0];
			event.x = at.x;
			event.y = at.y;
			event.button = 1;
			// Values below 128 are sent as characters with keyCode 0; Ctrl and the arrow key are
			// sent as key codes.
			event.keyCode = input[1] < 128 ? 0 : input[1];
			event.character = (char) (input[1] < 128 ? input[1] : 0);
			// display.post injects each event as operating-system input, so the widgets see a real
			// click and real key presses.
			display.post(event);
		}
		pump(() -> done[0], 20_000);
		display.removeFilter(SWT.KeyUp, up);
		// String.valueOf turns an empty clipboard (null) into "null" rather than throwing.
		return String.valueOf(ClipboardUtils.getContents());
	}

	/**
	 * Same loop as await, with the deadline given in milliseconds.
	 */
	private void pump(java.util.function.BooleanSupplier until, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	@Test
	void editCopyInTheJsonViewCopiesTheSelectedText() throws Exception {
		CollectionTab tab = openTab();
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1).append("name", "pen"));
		run(tab, 50, 0);
		tab.onViewTypeSelected(ViewType.JSON);
		StyledText json = tab.getDocumentView().getJsonText();
		// The selection spans the five characters of "pen" including its quotes.
		json.setSelection(json.getText().indexOf("\"pen\""), json.getText().indexOf("\"pen\"") + 5);
		shownItem(tab.getShell(), "Edit", "Copy").notifyListeners(SWT.Selection, new Event());
		assertEquals("\"pen\"", ClipboardUtils.getContents());
	}

	@Test
	void aLockedTabOffersNoCollectionMenuWrites() throws Exception {
		CollectionTab tab = openTab();
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
		run(tab, 50, 0);
		tab.getDocumentView().selectDocument(0);
		tab.readOnlyLockButton.setSelection(true);
		// setSelection fires nothing, so Selection is sent for the tab to apply the lock.
		tab.readOnlyLockButton.notifyListeners(SWT.Selection, new Event());
		assertFalse(shownItem(tab.getShell(), "Collection", "Insert Document...").getEnabled()
				|| shownItem(tab.getShell(), "Collection", "Update Dialog...").getEnabled()
				|| shownItem(tab.getShell(), "Collection", "Delete Dialog...").getEnabled());
	}

	@Test
	void theDocumentsBarFollowsTheReadOnlyLockAtOnce() throws Exception {
		CollectionTab tab = openTab();
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
		run(tab, 50, 0);
		// The delete dialog's tool item, found by its tool tip.
		org.eclipse.swt.widgets.ToolItem delete = find(tab, org.eclipse.swt.widgets.ToolBar.class).stream().flatMap(b -> List.of(b.getItems()).stream())
				.filter(i -> String.valueOf(i.getToolTipText()).startsWith("Show delete dialog")).findFirst().orElseThrow();
		// once the run ended (Run is enabled again)
		await(tab.getQueryToolBar().getItem(0)::getEnabled);
		// Enabled before the lock, so the two checks below show the bar following the lock both
		// ways.
		assertTrue(delete.getEnabled());
		tab.readOnlyLockButton.setSelection(true);
		tab.readOnlyLockButton.notifyListeners(SWT.Selection, new Event());
		assertFalse(delete.getEnabled());
		tab.readOnlyLockButton.setSelection(false);
		tab.readOnlyLockButton.notifyListeners(SWT.Selection, new Event());
		assertTrue(delete.getEnabled());
	}

	@Test
	void savingADocumentShownWithAProjectionKeepsItsOtherFields() throws Exception {
		CollectionTab tab = openTab();
		MongoCollection<Document> items = tab.getConnection().getClient().getDatabase("shop").getCollection("items");
		items.insertOne(new Document("_id", 1).append("name", "pen").append("qty", 5));
		// The projection shows only _id and name; qty is hidden from the edit dialog.
		queryRow(tab)[1].setText("{ name: 1 }");
		run(tab, 50, 0);
		tab.getDocumentView().selectDocument(0);
		// Edit Document, and Save Document pressed as the dialog shows
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell dialog = java.util.stream.Stream.of(display.getShells()).filter(s -> s.getText().equals("Edit JSON Document"))
						.findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(50, this);
				} else {
					display.asyncExec(() -> pressButton(dialog, "&Save Document"));
				}
			}
		});
		after(tab, tab::editDocument);
		// Saving must update only the shown fields and keep qty as stored.
		assertEquals(new Document("_id", 1).append("name", "pen").append("qty", 5), items.find(new Document("_id", 1)).first());
	}

	@Test
	void renameFieldIsNotOfferedForAFieldInAnArrayElement() throws Exception {
		CollectionTab tab = openTab();
		tab.getConnection().getClient().getDatabase("shop").getCollection("items")
				.insertOne(new Document("_id", 1).append("arr", List.of(new Document("k", 1))));
		run(tab, 50, 0);
		tab.onViewTypeSelected(ViewType.TREE);
		DocumentView view = tab.getDocumentView();
		ITreeContentProvider tree = (ITreeContentProvider) view.getTreeViewer().getContentProvider();
		Node arr = (Node) tree.getChildren(tree.getElements(view.getTreeViewer().getInput())[0])[1];
		// Selects k inside element 0 of arr, whose path "arr.0.k" the rename cannot use.
		view.getTreeViewer().setSelection(new StructuredSelection(tree.getChildren(tree.getChildren(arr)[0])[0]));
		// the documents' context menu as it shows ($rename refuses "arr.0.k")
		org.eclipse.swt.widgets.Menu menu = view.getTreeViewer().getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		assertFalse(java.util.stream.Stream.of(menu.getItems()).filter(i -> i.getText().equals("Rename Field...")).findFirst().orElseThrow().getEnabled());
	}

	@Test
	void savingADocumentHoldingAUuidOrCodeKeepsThem() throws Exception {
		CollectionTab tab = openTab();
		MongoCollection<Document> items = tab.getConnection().getClient().getDatabase("shop").getCollection("items");
		// A UUID-subtype binary (subtype 4) and a Code value, to be saved back unchanged.
		Document stored = new Document("_id", 1).append("u", new org.bson.types.Binary((byte) 4, new byte[16]))
				.append("f", new org.bson.types.Code("function(){return 1}"));
		items.insertOne(stored);
		run(tab, 50, 0);
		tab.getDocumentView().selectDocument(0);
		List<String> refusals = closeBoxes("Edit Document");
		List<String> invalid = closeBoxes("JSON Validation");
		// Edit Document, and Save Document pressed as the dialog shows (a refused save keeps it open: closed then)
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell dialog = java.util.stream.Stream.of(display.getShells()).filter(s -> s.getText().equals("Edit JSON Document"))
						.findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(50, this);
				} else {
					display.asyncExec(() -> {
						pressButton(dialog, "&Save Document");
						if (!dialog.isDisposed()) {
							dialog.close();
						}
					});
				}
			}
		});
		after(tab, tab::editDocument);
		// Neither a validation box nor a refusal showed; the saved document equals the stored one,
		// types included.
		assertEquals(List.of(), invalid);
		assertEquals(List.of(), refusals);
		assertEquals(stored, items.find(new Document("_id", 1)).first());
	}

	@Test
	void editValueIsNotOfferedForABinaryOrARegexItWouldTurnIntoText() throws Exception {
		CollectionTab tab = openTab();
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1)
				.append("b", new org.bson.types.Binary((byte) 0, new byte[] { 1, 2 })).append("r", new org.bson.BsonRegularExpression("a.*")));
		run(tab, 50, 0);
		tab.onViewTypeSelected(ViewType.TREE);
		DocumentView view = tab.getDocumentView();
		ITreeContentProvider tree = (ITreeContentProvider) view.getTreeViewer().getContentProvider();
		Object[] fields = tree.getChildren(tree.getElements(view.getTreeViewer().getInput())[0]);
		// Index 0 is _id; indexes 1 and 2 are the binary and the regex.
		for (Object field : List.of(fields[1], fields[2])) {
			view.getTreeViewer().setSelection(new StructuredSelection(field));
			org.eclipse.swt.widgets.Menu menu = view.getTreeViewer().getControl().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			assertFalse(java.util.stream.Stream.of(menu.getItems()).filter(i -> i.getText().equals("Edit Value...")).findFirst().orElseThrow().getEnabled());
		}
	}

	@Test
	void editValueOfACodeShowsItsSourceAndKeepsACode() throws Exception {
		CollectionTab tab = openTab();
		MongoCollection<Document> items = tab.getConnection().getClient().getDatabase("shop").getCollection("items");
		org.bson.types.CodeWithScope scoped = new org.bson.types.CodeWithScope("x => 1", new Document("a", 1));
		items.insertOne(new Document("_id", 1).append("c", new org.bson.types.Code("x => x + 1")).append("s", scoped));
		run(tab, 50, 0);
		tab.onViewTypeSelected(ViewType.TREE);
		DocumentView view = tab.getDocumentView();
		ITreeContentProvider tree = (ITreeContentProvider) view.getTreeViewer().getContentProvider();
		// Edit Value... in the documents' context menu on each code, the box read and OK pressed without a change
		List<String> shown = new ArrayList<>();
		// The box is answered from an asyncExec so that it is fully open first; its Combo holds
		// the code's source.
		display.addFilter(SWT.Show, e -> {
			if (e.widget instanceof Shell box && box.getText().startsWith("Edit Code")) {
				display.asyncExec(() -> {
					shown.add(find(box, org.eclipse.swt.widgets.Combo.class).get(0).getText());
					pressButton(box, "OK");
				});
			}
		});
		org.eclipse.swt.widgets.Menu menu = view.getTreeViewer().getControl().getMenu();
		// Fields 1 and 2 are the plain code and the code with scope.
		for (int field = 1; field <= 2; field++) {
			view.getTreeViewer().setSelection(new StructuredSelection(tree.getChildren(tree.getElements(view.getTreeViewer().getInput())[0])[field]));
			menu.notifyListeners(SWT.Show, new Event());
			after(tab, () -> java.util.stream.Stream.of(menu.getItems()).filter(i -> i.getText().equals("Edit Value...")).findFirst().orElseThrow()
					.notifyListeners(SWT.Selection, new Event()));
		}
		assertEquals(List.of("x => x + 1", "x => 1"), shown);
		assertEquals(new org.bson.types.Code("x => x + 1"), items.find(new Document("_id", 1)).first().get("c"));
		// The scope document { a: 1 } must survive an edit that only showed the source.
		assertEquals(scoped, items.find(new Document("_id", 1)).first().get("s"));
		// Row 2 under the document is s; its column 2 shows the type name.
		assertEquals("Code with Scope", view.getTreeViewer().getTree().getItem(0).getItem(2).getText(2));
	}

	@Test
	void binaryUuidAndCodeValuesShowAsTheJsonViewWritesThemInTheTreeAndTheTable() throws Exception {
		CollectionTab tab = openTab();
		tab.getConnection().getClient().getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1)
				.append("b", new org.bson.types.Binary((byte) 0, new byte[] { 1, 2 })).append("u", new org.bson.types.Binary((byte) 4, new byte[16]))
				.append("c", new org.bson.types.Code("function(){return 1}")));
		run(tab, 50, 0);
		tab.onViewTypeSelected(ViewType.TREE);
		org.eclipse.swt.widgets.Tree tree = tab.getDocumentView().getTreeViewer().getTree();
		// Rows after _id, as "value | type".
		List<String> rows = Arrays.stream(tree.getItem(0).getItems()).skip(1).map(i -> i.getText(1) + " | " + i.getText(2)).toList();
		assertEquals(List.of("BinData(0, \"AQI=\") | Binary", "BinData(4, \"AAAAAAAAAAAAAAAAAAAAAA==\") | Binary", "function(){return 1} | Code"), rows);
		tab.onViewTypeSelected(ViewType.TABLE);
		org.eclipse.swt.widgets.TableItem row = tab.getDocumentView().getTableViewer().getTable().getItem(0);
		assertEquals(List.of("BinData(0, \"AQI=\")", "BinData(4, \"AAAAAAAAAAAAAAAAAAAAAA==\")", "function(){return 1}"),
				List.of(row.getText(1), row.getText(2), row.getText(3)));
	}

	@Test
	void addFieldKeepsATypedUuid() throws Exception {
		CollectionTab tab = openTab();
		MongoCollection<Document> items = tab.getConnection().getClient().getDatabase("shop").getCollection("items");
		items.insertOne(new Document("_id", 1));
		run(tab, 50, 0);
		tab.onViewTypeSelected(ViewType.TREE);
		tab.getDocumentView().selectDocument(0);
		List<String> refusals = new ArrayList<>();
		// the name, then the value typed into the two Add Field inputs; a refusal box (no input) is noted and closed
		List<String> typed = new ArrayList<>(List.of("u", "UUID(\"00112233-4455-6677-8899-aabbccddeeff\")"));
		display.addFilter(SWT.Show, e -> {
			if (e.widget instanceof Shell box && box.getText().equals("Add Field")) {
				display.asyncExec(() -> {
					// A box with no Text input is a refusal; it is recorded and closed so that
					// addField returns.
					if (find(box, Text.class).isEmpty()) {
						refusals.add(box.getText());
						box.close();
					} else {
						find(box, Text.class).get(0).setText(typed.remove(0));
						pressButton(box, "OK");
					}
				});
			}
		});
		after(tab, tab::addField);
		assertEquals(List.of(), refusals);
		// Subtype 4 means the typed UUID was stored as a UUID binary, not as a string.
		assertEquals(4, ((org.bson.types.Binary) items.find(new Document("_id", 1)).first().get("u")).getType());
	}
}
