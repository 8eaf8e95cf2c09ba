/*
 * Drives the collection tab's table view end to end against an in-process MongoServer. Each test
 * calls openTable, which starts the server, registers its own ConnectionRegistry as the global
 * one, inserts the given documents into shop.items, opens the app window with a CollectionTab,
 * waits for the tab's first query and switches it to the table view. The tests then fire SWT
 * events straight at widgets (column headers, toolbar items, the drag source, the table's menu)
 * and read back rows, selection, column order or the stored documents. tearDown undoes openTable's
 * steps, so openTable must run at most once per test.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.DragDataRegistry;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.docsview.DocumentView;
import app.utils.docsview.ViewType;
import app.utils.docsview.tableview.TableView;
import dbdoc.utils.document.DocumentEventListener;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.tablecolumns.ColumnController;
import t3.utils.tablecolumns.TableSelection;

/**
 * The collection tab's table view: sort by a column's header and clear the sort, go to the last
 * column, drag the values of a column out.
 */
class CollectionTableViewTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards, so the registry file
	 * written there starts empty every time.
	 */
	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	/**
	 * The registry that was global before openTable replaced it; tearDown registers it again so
	 * later code sees the old one.
	 */
	private ConnectionRegistry previous;
	private Display display;

	/**
	 * Each step is guarded because openTable can fail partway and leave the later fields null.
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

	/** Opens the window and a collection tab on shop.items holding these documents, run and shown as a table. */
	private CollectionTab openTable(List<Document> documents) throws Exception {
		// Port 0 lets the operating system choose a free port; the real port is read back from
		// getLocalAddress when the connection is added.
		server = MongoStandIn.start(0);
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1",
				((InetSocketAddress) server.getLocalAddress()).getPort()));
		// connect returns a future; the 20-second bound makes a failed connection fail the test
		// instead of hanging it.
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getClient().getDatabase("shop").getCollection("items").insertMany(documents);
		display = new Display();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "items");
		// The tab runs its query once opened.
		long end = System.currentTimeMillis() + 20_000;
		// Polls the footer's first Label until it starts with "Documents", dispatching events so
		// the query's result can reach the UI thread; after 20 seconds it gives up and the test's
		// own assertions then fail.
		while (!((Label) tab.footer.getChildren()[0]).getText().startsWith("Documents") && System.currentTimeMillis() < end) {
			display.readAndDispatch();
		}
		// Switched only after the results are in, so the table is built from the loaded documents.
		tab.onViewTypeSelected(ViewType.TABLE);
		return tab;
	}

	private static TableView tableView(DocumentView view) {
		// Takes the first child that is a TableView; orElseThrow fails the test if the view has
		// none.
		return (TableView) Arrays.stream(view.getChildren()).filter(TableView.class::isInstance).findFirst().orElseThrow();
	}

	private static void press(DocumentView view, String text) {
		// Relies on the toolbar being the table view's first child; the matching item gets the
		// Selection event a click would send.
		ToolBar bar = (ToolBar) tableView(view).getChildren()[0];
		Arrays.stream(bar.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
	}

	/** The _id of each shown row, top to bottom. */
	private static List<String> ids(Table table) {
		// Column 0 holds _id, as the sort test's check that column 1 is "v" bears out.
		return Arrays.stream(table.getItems()).map((TableItem i) -> i.getText(0)).toList();
	}

	@Test
	void sortsByAClickedColumnHeaderAcrossTypesAndClearsTheSort() throws Exception {
		// The field v is a string, an int, missing, a double, a long and a string, so the sort
		// must compare across BSON types.
		CollectionTab tab = openTable(List.of(new Document("_id", 1).append("v", "b"), new Document("_id", 2).append("v", 30),
				new Document("_id", 3), new Document("_id", 4).append("v", 4.5), new Document("_id", 5).append("v", 100L),
				new Document("_id", 6).append("v", "a")));
		Table table = tab.getDocumentView().getTableViewer().getTable();
		assertEquals("v", table.getColumn(1).getText());

		// Ascending: the missing field first, the numbers by value whatever their width, then the strings.
		table.getColumn(1).notifyListeners(SWT.Selection, new Event());
		// Ascending trace: id 3 has no v, then 4.5 (id 4), 30 (id 2), 100L (id 5), then "a" (id 6)
		// and "b" (id 1).
		assertEquals(List.of("3", "4", "2", "5", "6", "1"), ids(table));
		assertEquals(SWT.UP, table.getSortDirection());
		table.getColumn(1).notifyListeners(SWT.Selection, new Event());
		// Descending is the exact reverse, so the missing field comes last.
		assertEquals(List.of("1", "6", "5", "2", "4", "3"), ids(table));
		// A third click returns to the order the documents were read in; so does Clear Sort.
		table.getColumn(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("1", "2", "3", "4", "5", "6"), ids(table));
		// A fourth click sets a sort again, giving Clear Sort one to clear.
		table.getColumn(1).notifyListeners(SWT.Selection, new Event());
		press(tab.getDocumentView(), "Clear Sort");
		assertEquals(List.of("1", "2", "3", "4", "5", "6"), ids(table));
		assertEquals(SWT.NONE, table.getSortDirection());
	}

	@Test
	void lastColumnMovesTheSelectionToTheLastColumnKeepingTheRows() throws Exception {
		CollectionTab tab = openTable(List.of(new Document("_id", 1).append("a", 1).append("b", 2),
				new Document("_id", 2).append("a", 3).append("b", 4)));
		DocumentView view = tab.getDocumentView();
		// Selects the second document (index 1), whose row must stay selected after the column
		// moves.
		view.selectDocument(1);
		press(view, "Last Column");
		// Relies on the ColumnController being the table view's second child.
		ColumnController grid = (ColumnController) tableView(view).getChildren()[1];
		TableSelection selection = grid.getSelection();
		assertEquals("b", selection.getColumn().orElseThrow().getName());
		assertEquals(List.of(view.getDocuments().get(1)), view.getSelectedDocuments());
	}

	/** A drag event as the drag source gets it from SWT (its event class is internal to SWT). */
	private static Event dragEvent(DragSource source, int detail) throws Exception {
		// DNDEvent is not public, so reflection reaches its no-argument constructor; doit is true
		// so no listener sees the drag as already vetoed.
		Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		event.widget = source;
		event.doit = true;
		event.detail = detail;
		return event;
	}

	@Test
	void dragCarriesTheFocusedColumnsValuesAndACancelledDragSelectsDocumentsAgain() throws Exception {
		CollectionTab tab = openTable(List.of(new Document("_id", 1).append("a", 1).append("b", "x"),
				new Document("_id", 2).append("a", 3), new Document("_id", 3).append("b", "y")));
		DocumentView view = tab.getDocumentView();
		Table table = view.getTableViewer().getTable();
		// All three rows are selected and Last Column focuses b; document 2 has no b, so only two
		// values are dragged.
		table.setSelection(new int[] { 0, 1, 2 });
		press(view, "Last Column");
		DragSource source = (DragSource) table.getData(DND.DRAG_SOURCE_KEY);

		// Start, set-data and end are sent in the order SWT uses for a real drag.
		source.notifyListeners(DND.DragStart, dragEvent(source, DND.DROP_NONE));
		Event data = dragEvent(source, DND.DROP_NONE);
		source.notifyListeners(DND.DragSetData, data);
		// The DragSetData listener puts a key in data.data; DragDataRegistry maps that key to the
		// dragged field list.
		List<?> dragged = (List<?>) DragDataRegistry.DATA_BY_KEY.get(data.data);
		assertEquals(List.of("b:x", "b:y"), dragged.stream()
				.map(f -> ((DocumentEventListener) f).getName() + ":" + ((DocumentEventListener) f).getValue()).toList());
		// While values are selected, the tab's commands act on them.
		assertEquals(List.of("x", "y"), view.getSelectedNodes().stream().map(n -> n.getValue()).toList());

		// DROP_NONE at the end stands for a cancelled drag, after which all three documents are
		// selected again instead of the values.
		source.notifyListeners(DND.DragEnd, dragEvent(source, DND.DROP_NONE));
		assertEquals(3, view.getSelectedNodes().size());
		assertTrue(view.getSelectedNodes().stream().allMatch(n -> n.isDocument()));
	}

	@Test
	void columnsKeepTheirOrderWhenShownAgainWithThePointerRightOfTheTable() throws Exception {
		// One document with four fields gives the columns _id, a, b, c and d.
		CollectionTab tab = openTable(List.of(new Document("_id", 1).append("a", 1).append("b", 2).append("c", 3).append("d", 4)));
		Table table = tab.getDocumentView().getTableViewer().getTable();
		org.eclipse.swt.custom.CTabFolder folder = (org.eclipse.swt.custom.CTabFolder) tab.getParent();
		// Selecting the tab's item shows and lays out the tab; the empty loop then drains every
		// pending event.
		folder.setSelection(Arrays.stream(folder.getItems()).filter(i -> i.getControl() == tab).findFirst().orElseThrow());
		while (display.readAndDispatch()) {
		}
		// the pointer rests right of the table (over the side pane, or on a dialog's button there)
		org.eclipse.swt.graphics.Point edge = table.toDisplay(table.getClientArea().width, table.getClientArea().height);
		// Saved so the real pointer can be put back before the assertion, even when the assertion
		// then fails.
		org.eclipse.swt.graphics.Point pointer = display.getCursorLocation();
		display.setCursorLocation(edge.x + 20, edge.y - 20);
		// the query run again (F5, or after a document was saved)
		Label footer = (Label) tab.footer.getChildren()[0];
		tab.runQuery(50, 0);
		long end = System.currentTimeMillis() + 20_000;
		// Waiting for "Running" first keeps the next loop from ending on the footer's old
		// "Documents" text; both loops share one 20-second deadline.
		while (!footer.getText().startsWith("Running") && System.currentTimeMillis() < end) {
			display.readAndDispatch();
		}
		while (!footer.getText().startsWith("Documents") && System.currentTimeMillis() < end) {
			display.readAndDispatch();
		}
		// and the column listeners it set off, as GTK lays the new columns out
		long settled = System.currentTimeMillis() + 1_000;
		// One more second of dispatching lets column listeners deferred by the layout run before
		// the order is read.
		while (System.currentTimeMillis() < settled) {
			display.readAndDispatch();
		}
		List<String> order = Arrays.stream(table.getColumnOrder()).mapToObj(i -> table.getColumn(i).getText()).toList();
		display.setCursorLocation(pointer);
		assertEquals(List.of("_id", "a", "b", "c", "d"), order);
	}

	/**
	 * The right button on a plain cell of a document with its _id offers Edit Value, Rename Field and Remove
	 * Field, and Remove Field removes the field of that cell (they were grey: the row stood for its whole document).
	 */
	@Test
	void aCellsMenuOffersTheFieldCommandsForItsField() throws Exception {
		CollectionTab tab = openTable(List.of(new Document("_id", 1).append("name", "Alice").append("age", 34),
				new Document("_id", 2).append("name", "Bob").append("age", 41)));
		org.eclipse.swt.custom.CTabFolder folder = (org.eclipse.swt.custom.CTabFolder) tab.getParent();
		folder.setSelection(Arrays.stream(folder.getItems()).filter(i -> i.getControl() == tab).findFirst().orElseThrow());
		while (display.readAndDispatch()) {
		}
		DocumentView view = tab.getDocumentView();
		Table table = view.getTableViewer().getTable();
		assertEquals("name", table.getColumn(1).getText());
		// the right button on Bob's name: GTK selects the row, the table focuses the cell's column
		view.selectDocument(1);
		// The middle of row 1's cell in column 1; button 3 is the right button.
		org.eclipse.swt.graphics.Rectangle cell = table.getItem(1).getBounds(1);
		Event click = new Event();
		click.button = 3;
		click.x = cell.x + cell.width / 2;
		click.y = cell.y + cell.height / 2;
		table.notifyListeners(SWT.MouseDown, click);
		org.eclipse.swt.widgets.Menu menu = table.getMenu();
		// Show lets the menu set each item's enabled state for the focused cell before it is read.
		menu.notifyListeners(SWT.Show, new Event());
		List<String> enabled = Arrays.stream(menu.getItems()).filter(org.eclipse.swt.widgets.MenuItem::getEnabled)
				.map(org.eclipse.swt.widgets.MenuItem::getText).toList();
		assertTrue(enabled.containsAll(List.of("Edit Value...", "Rename Field...", "Remove Field")), enabled.toString());
		// Remove Field asks for confirmation in a shell titled "Remove Field"; this timer is
		// scheduled before the item is fired so it can press that shell's default button while the
		// dialog is open.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getText().equals("Remove Field")) {
						// Yes
						shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				// Not open yet: check again in 100 ms until it appears.
				display.timerExec(100, this);
			}
		});
		Arrays.stream(menu.getItems()).filter(i -> i.getText().equals("Remove Field")).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
		// Only the second document loses name; the first is unchanged, showing the command acted
		// on the clicked cell's document and field.
		assertEquals(List.of(new Document("_id", 1).append("name", "Alice").append("age", 34), new Document("_id", 2).append("age", 41)),
				tab.getConnection().getClient().getDatabase("shop").getCollection("items").find().into(new java.util.ArrayList<>()));
	}
}
