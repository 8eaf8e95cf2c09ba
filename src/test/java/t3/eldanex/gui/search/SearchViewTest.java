/*
 * Exercises the search view and its query toolbar: the licence refusal from the connection tree
 * and from the view, the search reached by reflection past that check, and the parsing, copying
 * and pasting of queries. The display and server are fields, so JUnit's new instance for each test
 * method gives each test its own. tearDown closes connections on the global registry, which this
 * class uses directly, then stops the server and disposes the display. Refusal dialogs are closed
 * by a timer armed before the action runs, so it can fire while the action's dialog is open.
 * Asynchronous results are awaited with pump, which dispatches events for a fixed time.
 */
package t3.eldanex.gui.search;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.*;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.*;

import app.eldanex.gui.*;
import app.utils.connman.*;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.tree.DatabaseRef;

/** Searching a database for a value: refused without a licence from the tree and the view; the search the view runs lists each match. */
class SearchViewTest {

	private final Display display = new Display();
	private final MongoServer server = MongoStandIn.start(0);
	/**
	 * Titles of the refusal dialogs closed by refused, in the order they were closed.
	 */
	private final List<String> refusals = new ArrayList<>();

	@AfterEach
	void tearDown() {
		ConnectionRegistry.getInstance().closeAll();
		server.shutdownNow();
		display.dispose();
	}

	/** Runs the action, closing the licence dialog it opens and noting its title. */
	private void refused(Runnable action) {
		// The timer looks every 50 ms for a shell whose title ends with "edition required",
		// records its title and closes it. Otherwise it reschedules itself until 5 seconds have
		// passed; after that it passes -1, which SWT treats as cancelling the timer.
		long end = System.currentTimeMillis() + 5000;
		display.timerExec(50, new Runnable() {
			public void run() {
				Optional<Shell> dialog = Arrays.stream(display.getShells()).filter(s -> s.getText().endsWith("edition required")).findFirst();
				dialog.ifPresent(s -> refusals.add(s.getText()));
				dialog.ifPresentOrElse(Shell::close, () -> display.timerExec(System.currentTimeMillis() < end ? 50 : -1, this));
			}
		});
		action.run();
	}

	private void pump(long millis) {
		// Events are dispatched for the whole period even when nothing is left to do, with a 20 ms
		// timer waking sleep.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	@Test
	void searchInADatabaseListsCollectionIdAndFieldOfEachMatch() throws Exception {
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize(); // as AppStartup opens it
		window.loadLayout();
		window.show();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		ConnectionInfo info = ConnectionInfo.standalone("S", "127.0.0.1", server.getLocalAddress().getPort());
		// The connection is added to the global registry and opened by the window's connector
		// under the id the registry gave it.
		Connection2 connection = window.getConnector().openConnection(ConnectionRegistry.getInstance().addConnection(info).getId(), true);
		connection.getMongoDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("note", "Blue pen"), new Document("_id", 2).append("note", "red")));
		connection.getMongoDatabase("shop").getCollection("items").insertOne(new Document("_id", "x").append("colour", new Document("name", "blue")));
		connection.getMongoDatabase("other").getCollection("c").insertOne(new Document("v", "blue")); // not in scope

		// Search in... on the database in the connection tree: refused without a licence, no tab opens.
		ConnectionSelection tree = window.getConnectionSelection();
		// The loop body is empty: the update clause pumps 50 ms at a time, up to 100 times, until
		// the connection's database nodes show in the tree.
		for (int i = 0; i < 100 && tree.getDatabaseNodes().isEmpty(); i++, pump(50)) { }
		DatabaseRef shop = tree.getDatabaseNodes().get(0).getDatabaseRefs().stream().filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		tree.getViewer().setSelection(new StructuredSelection(shop), true);
		// The tab count is kept to show that the refused searchIn opens no tab.
		int tabs = folder.getItemCount();
		refused(() -> tree.searchIn(folder));
		assertEquals(tabs, folder.getItemCount());

		// The view SearchTabOpener builds for that database refuses its Run search too.
		SearchView view = SearchView.create(connection, "shop", null, folder);
		view.initialize();
		// The first Text in the view's first child composite takes the value to search for.
		Arrays.stream(((Composite) view.getChildren()[0]).getChildren()).filter(Text.class::isInstance).map(Text.class::cast).findFirst().orElseThrow().setText("blue");
		refused(view::runSearch);
		// One refusal comes from the tree and one from the view.
		assertEquals(List.of("Core edition required", "Core edition required"), refusals);
		assertEquals(0, view.tableView.getTable().getItemCount());

		// What Run search does past the licence check, with its case-insensitive pattern (searchRun is still 0).
		Method search = SearchView.class.getDeclaredMethod("search", int.class, Display.class, Connection2.class, String.class, String.class, UnaryOperator.class, Pattern.class, boolean.class, boolean.class);
		search.setAccessible(true);
		// The null collection means every collection of shop is searched. LITERAL with
		// CASE_INSENSITIVE makes "blue" match "Blue pen" as plain text, while "red" and the other
		// database do not match.
		search.invoke(view, 0, display, connection, "shop", null, UnaryOperator.identity(), Pattern.compile("blue", Pattern.LITERAL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE), true, true);
		pump(300);
		List<String> rows = Arrays.stream(view.tableView.getTable().getItems())
				.map(item -> item.getText(1) + " | " + item.getText(2) + " | " + item.getText(3) + " | " + item.getText(4)).sorted().toList();
		// A nested match lists its dotted path, colour.name. The string _id "x" shows quoted,
		// while the number 1 does not.
		assertEquals(List.of("shop (items) | \"x\" | colour.name | blue", "shop (orders) | 1 | note | Blue pen"), rows);
		// The count is two orders plus one item, so 3 documents in 2 collections.
		assertTrue(((Label) view.getChildren()[3]).getText().startsWith("Searched 3 documents in 2 collections."));
		window.closeWindow();
	}

	@Test
	void aPastedFindQueryNarrowsTheSearchAndIsCopiedBackAsAShellStatement() throws Exception {
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		ConnectionInfo info = ConnectionInfo.standalone("S", "127.0.0.1", server.getLocalAddress().getPort());
		Connection2 connection = window.getConnector().openConnection(ConnectionRegistry.getInstance().addConnection(info).getId(), true);
		// the connector's step that shows the connection in the tree runs now, not at the tear-down
		for (int i = 0; i < 100 && window.getConnectionSelection().getDatabaseNodes().isEmpty(); i++, pump(50)) { }
		connection.getMongoDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("note", "blue pen").append("qty", 5),
				new Document("_id", 2).append("note", "blue ink").append("qty", 15), new Document("_id", 3).append("note", "blue pad").append("qty", 25)));

		// The tab SearchTabOpener builds for the collection, with its query shown; a find statement is pasted into it.
		SearchView view = SearchView.create(connection, "shop", "orders", folder);
		view.initialize();
		Arrays.stream(((Composite) view.getChildren()[0]).getChildren()).filter(Text.class::isInstance).map(Text.class::cast).findFirst().orElseThrow().setText("blue");
		view.setFiltered(true);
		// The pasted statement's parts fill the toolbar, and its limit(1) becomes the toolbar's
		// limit.
		view.queryToolbar.pasteQuery("db.orders.find({qty: {$gt: 10}}, {note: 1}).sort({qty: -1}).limit(1)");
		assertEquals(1, view.queryToolbar.getLimit());

		// Run search past the licence check: only the first document of the query is searched.
		view.startSearch();
		// The search has finished once the status label starts with "Searched"; the wait is at
		// most 100 pumps of 50 ms.
		for (int i = 0; i < 100 && !((Label) view.getChildren()[3]).getText().startsWith("Searched"); i++) {
			pump(50);
		}
		assertEquals(List.of("3 | note | blue pad"), Arrays.stream(view.tableView.getTable().getItems())
				.map(item -> item.getText(2) + " | " + item.getText(3) + " | " + item.getText(4)).toList());

		// Copied, the query is a statement the paste reads back.
		view.queryToolbar.copyQuery();
		String copied = app.utils.export.ClipboardHelper.getInstance().readText();
		// The copy names the collection through getCollection and quotes every key, as JSON does.
		assertEquals("db.getCollection(\"orders\").find({\"qty\": {\"$gt\": 10}}, {\"note\": 1}).sort({\"qty\": -1}).limit(1)", copied);
		// The toolbar is emptied first so the values asserted below can only come from the paste.
		view.queryToolbar.setQuery("{}", "{}", "{}", 0, 0, false, null);
		view.queryToolbar.pasteQuery(copied);
		// Pasted back, the parts come out as copied: skip 0 because the statement has none, and
		// limit 1.
		assertEquals(List.of("{\"qty\": {\"$gt\": 10}}", "{\"note\": 1}", "{\"qty\": -1}", "0", "1"), List.of(view.queryToolbar.getQuery(),
				view.queryToolbar.getProjection(), view.queryToolbar.getSort(), "" + view.queryToolbar.getSkip(), "" + view.queryToolbar.getLimit()));
		window.closeWindow();
	}

	@Test
	void queryPartsThatCannotBeReadAreListedAndTheSkipAndLimitTakeOnlyDigits() {
		Shell shell = new Shell(display);
		QueryToolbar toolbar = new QueryToolbar(shell, () -> { }, () -> "c");
		// The query "{qty: " and the sort "{qty: -1" are not closed, so only those two parts are
		// keyed in the options map.
		toolbar.setQuery("{qty: ", "{note: 1}", "{qty: -1", 0, 0, false, null);
		assertEquals(Set.of(app.utils.QueryPart.QUERY, app.utils.QueryPart.SORT), toolbar.getOptions().keySet());
		toolbar.setQuery("{}", "", "{qty: -1}", 3, 0, false, null);
		// Once every part reads, the map is empty; an empty projection counts as readable.
		assertEquals(Map.of(), toolbar.getOptions());
		// The fourth Text among the children of the toolbar's composites is the skip field, which
		// holds 3 from the setQuery above.
		Text skip = Arrays.stream(((Composite) shell.getChildren()[0]).getChildren()).filter(Composite.class::isInstance).map(Composite.class::cast)
				.flatMap(c -> Arrays.stream(c.getChildren())).filter(Text.class::isInstance).map(Text.class::cast).toList().get(3);
		// Input with anything other than digits is rejected, so the field keeps "3" and getSkip
		// still returns 3.
		skip.setText("-2x");
		assertEquals("3", skip.getText());
		assertEquals(3, toolbar.getSkip());
	}
}
