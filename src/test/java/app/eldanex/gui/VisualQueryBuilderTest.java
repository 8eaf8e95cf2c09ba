/*
 * Drives the visual query builder end to end through real SWT widgets, against a MongoServer
 * holding three orders documents. connect starts the server, registers a fresh ConnectionRegistry
 * as the global one and opens the application window, and tearDown undoes each of these steps.
 * find walks the widget tree, press and choose fire selection events on buttons and menu items,
 * and drag builds a drop from the documents tree by hand. awaitDocuments spins the event loop
 * until a tab's footer reports the expected range. One test checks the filter, projection and sort
 * a collection tab runs, and the other checks the find call written into an IntelliShell editor.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.bson.Document;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.handlers.FolderNode;
import app.eldanex.gui.handlers.IntelliShellComposite;
import app.utils.DragDataSource;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.docsview.DocumentView;
import app.utils.docsview.DocumentView.Node;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.eldanex.mongodb.ui.QueryBuilderPanel;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * View > Show Visual Query Builder in a collection tab and an IntelliShell tab: fields dragged from
 * the documents view, operators from the row's menu, match any, projection and sort, Run and Reset.
 */
class VisualQueryBuilderTest {

	/**
	 * JUnit gives each test a fresh directory, so the registry file connect writes never carries
	 * over from one test to the next.
	 */
	@TempDir
	Path dir;

	/**
	 * connect sets these fields one after another, so a test that fails early leaves the later
	 * ones null, which is why tearDown checks each one.
	 */
	private MongoServer server;
	private ConnectionRegistry registry;
	/**
	 * The registry that was global before connect swapped in this test's own; tearDown registers
	 * it again.
	 */
	private ConnectionRegistry previous;
	private Display display;
	private AppWindow window;

	/**
	 * Disposes the widgets first, then restores the global registry, then closes this test's
	 * connections, and stops the server last because those connections point at it.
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

	private Connection2 connect() throws Exception {
		// Port 0 lets the server bind any free port, and the real port is then read back from its
		// local address.
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		// Makes this registry the global instance, the one ConnectionRegistry.getInstance returns
		// until tearDown puts the previous one back.
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		// Connecting completes asynchronously, and the 20 second limit makes a stuck connection
		// fail the test instead of hanging it.
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		// The qty values 5, 15 and 25 make each filter below pick out a different document: qty >
		// 20 keeps only pad, and name pen keeps only pen.
		connection.getClient().getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("name", "pen").append("qty", 5), new Document("name", "ink").append("qty", 15),
				new Document("name", "pad").append("qty", 25)));
		display = new Display();
		// The window goes through initialize, loadLayout and show before any tab is created in its
		// folder.
		window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		return connection;
	}

	/**
	 * The footer's first child is cast to Label, and its text, such as "Documents 1 to 3", is what
	 * awaitDocuments compares.
	 */
	private static String footer(CollectionTab tab) {
		return ((Label) tab.footer.getChildren()[0]).getText();
	}

	/**
	 * Spins the event loop until the footer matches or 20 seconds pass, then asserts, so a timeout
	 * fails and reports the actual footer. When no event is pending, a 20 ms no-op timer wakes
	 * display.sleep, so the footer is checked again even if nothing else posts an event.
	 */
	private void awaitDocuments(CollectionTab tab, String footer) {
		long end = System.currentTimeMillis() + 20_000;
		while (!footer(tab).equals(footer) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertEquals(footer, footer(tab));
	}

	/**
	 * Searches depth-first from root, root included, and collects every control of the type that
	 * passes the test in tree order. Callers depend on that order when they take get(0) or get(1).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Control> List<T> find(Control root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root) && test.test((T) root)) {
			found.add((T) root);
		}
		if (root instanceof Composite c) {
			for (Control child : c.getChildren()) {
				found.addAll(find(child, type, test));
			}
		}
		return found;
	}

	private static void press(Control root, String text) {
		// Throws when no button has exactly this text.
		Button b = find(root, Button.class, x -> x.getText().equals(text)).get(0);
		// A Selection event alone leaves a radio button's state unchanged, so the button is
		// selected first for listeners that read getSelection.
		if ((b.getStyle() & SWT.RADIO) != 0) {
			b.setSelection(true);
		}
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Chooses an entry of the menu of the last button whose text starts with the label. */
	private static void choose(Control root, String button, String entry) {
		// Matches by prefix because the button shows the current choice, for example "equals"
		// before the operator changes. When there are several rows, the last button in tree order
		// is used.
		List<Button> buttons = find(root, Button.class, x -> x.getText().startsWith(button));
		MenuItem item = Arrays.stream(buttons.get(buttons.size() - 1).getMenu().getItems())
				.filter(i -> i.getText().equals(entry)).findFirst().orElseThrow();
		// The item is selected before the event is sent, so listeners that read getSelection see
		// the new choice.
		item.setSelection(true);
		item.notifyListeners(SWT.Selection, new Event());
	}

	/** Drags the tree node (as the tree's drag source records it) and drops it on the control. */
	private static void drag(DocumentView view, Node node, Control target) throws Exception {
		// The tree's drag listener records the current selection, so the selection must be set
		// before registerData.
		view.getTreeViewer().setSelection(new StructuredSelection(node));
		DragSource source = (DragSource) view.getTreeViewer().getControl().getData(DND.DRAG_SOURCE_KEY);
		// registerData stores the selection and returns a key, and that key string is what the
		// drop carries instead of the node itself.
		String key = ((DragDataSource) source.getDragListeners()[0]).registerData();
		// DNDEvent is not public in SWT, so it is built by reflection. DropTargetEvent's
		// constructor takes one and copies its widget, data, detail and dataType.
		Class<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> create = dnd.getDeclaredConstructor();
		create.setAccessible(true);
		Event e = (Event) create.newInstance();
		DropTarget dropTarget = (DropTarget) target.getData(DND.DROP_TARGET_KEY);
		e.widget = dropTarget;
		e.display = target.getDisplay();
		e.data = key;
		e.detail = DND.DROP_COPY;
		Field type = dnd.getDeclaredField("dataType");
		type.setAccessible(true);
		// The data type is set to TextTransfer's first type so that drop listeners accept the key
		// as text.
		type.set(e, TextTransfer.getInstance().getSupportedTypes()[0]);
		DropTargetEvent event = DropTargetEvent.class.getConstructor(dnd).newInstance(e);
		// Each listener gets dragEnter and then drop, the order a real drop uses, so no native
		// drag session is ever started.
		for (DropTargetListener l : dropTarget.getDropListeners()) {
			l.dragEnter(event);
			l.drop(event);
		}
	}

	/**
	 * Returns the top-level child named name of the document at that index, in the order the
	 * content provider lists documents, and throws if there is no such field.
	 */
	private static Node field(DocumentView view, int document, String name) {
		ITreeContentProvider tree = (ITreeContentProvider) view.getTreeViewer().getContentProvider();
		Node doc = (Node) tree.getElements(view.getTreeViewer().getInput())[document];
		return Arrays.stream(tree.getChildren(doc)).map(Node.class::cast).filter(n -> n.getName().equals(name))
				.findFirst().orElseThrow();
	}

	@Test
	void buildsAQueryFromDraggedFieldsAndRunsItInTheCollectionTab() throws Exception {
		Connection2 connection = connect();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		CollectionTab tab = CollectionTab.create(folder, window, connection, new DocWriter(folder, SWT.CLOSE), "shop", "orders");
		// The tab runs its query once opened.
		awaitDocuments(tab, "Documents 1 to 3");
		DocumentView view = tab.getDocumentView();
		// fields are dragged from the tree view (new tabs open in the preferred view, table by default)
		tab.onViewTypeSelected(app.utils.docsview.ViewType.TREE);

		tab.toggleVisualQueryBuilder();
		// get(0) relies on the tab holding a single builder panel.
		QueryBuilderPanel builder = find(tab, QueryBuilderPanel.class, b -> true).get(0);
		Label queryDrop = find(builder, Label.class, l -> l.getText().startsWith("Drop fields")).get(0);

		// qty of the first document (5), then "greater than" with 20 typed over it
		drag(view, field(view, 0, "qty"), queryDrop);
		// The qty row dropped above starts with the equals operator and the dragged value 5, which
		// the next line looks for.
		choose(builder, "equals", "greater than");
		Text value = find(builder, Text.class, t -> t.getText().equals("5")).get(0);
		// the value box keeps a width to type in, and the row's parts stay inside the row
		Composite condition = value.getParent().getParent().getParent();
		assertTrue(value.getSize().x >= 100, value.getBounds().toString());
		assertTrue(Arrays.stream(condition.getChildren()).allMatch(c -> c.getBounds().x + c.getBounds().width <= condition.getSize().x));
		value.setText("20");
		// name of the first document ("pen"), matched with any
		drag(view, field(view, 0, "name"), queryDrop);
		press(builder, "Match any ($or)");
		// a projection field typed after a double-click, a sort field dropped on the sort title
		Control projectionEnd = find(builder, Control.class, c -> c.getClass().getSimpleName().equals("ItemWidget")).get(0);
		projectionEnd.notifyListeners(SWT.MouseDoubleClick, new Event());
		find(builder, Text.class, t -> t.getText().isEmpty() && t.getMessage().equals("field")).get(0).setText("name");
		// get(1) takes the second BookmarkSentinel in tree order, and the drop below lands on it.
		Control sortTitle = find(builder, Control.class, c -> c.getClass().getSimpleName().equals("BookmarkSentinel")).get(1);
		drag(view, field(view, 0, "qty"), sortTitle);
		choose(builder, "ascending", "descending");

		press(builder, "Run");
		// The two conditions combine under $or: qty > 20 matches pad (25) and name pen matches pen
		// (5), which gives two documents. Sorting by qty descending puts pad before pen, the
		// projection to name hides qty, and ink (15) does not appear at all.
		awaitDocuments(tab, "Documents 1 to 2");
		org.eclipse.swt.custom.StyledText[] row = CollectionTabTest.queryRow(tab);
		assertEquals("{\"$or\": [{\"qty\": {\"$gt\": 20}}, {\"name\": \"pen\"}]}", row[0].getText());
		assertEquals("{\"name\": 1}", row[1].getText());
		assertEquals("{\"qty\": -1}", row[2].getText());
		String shown = view.getJsonText().getText();
		assertTrue(shown.indexOf("\"pad\"") < shown.indexOf("\"pen\"") && !shown.contains("\"ink\"") && !shown.contains("\"qty\""), shown);

		// a value that is no Int32 keeps the query fields and shows the program's message
		find(builder, Text.class, t -> t.getText().equals("20")).get(0).setText("many");
		press(builder, "Run");
		Label status = find(builder, Label.class, l -> l.getText().startsWith("Value ")).get(0);
		assertEquals("Value many is not a valid Integer", status.getText());
		assertEquals("{\"name\": 1}", row[1].getText());

		press(builder, "Reset");
		// Reset clears every row, so no Text remains in the builder, and the status label shows
		// the empty query.
		assertEquals("{}", status.getText());
		assertTrue(find(builder, Text.class, t -> true).isEmpty());
		tab.toggleVisualQueryBuilder();
		assertTrue(!builder.isVisible());
	}

	/**
	 * Builds the menu bar the way the application does, then adds a disabled Show Visual Query
	 * Builder item by hand. This checks that the Collection menu's Show handler enables the item
	 * for the selected IntelliShell tab.
	 */
	@Test
	void runPutsTheQueryIntoTheIntelliShellEditorAsAFindCall() throws Exception {
		Connection2 connection = connect();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		IntelliShellComposite shell = IntelliShellComposite.create(folder, item, connection, "shop",
				new FolderNode("db.getCollection(\"%s\").find({})", t -> false), "orders", null, null, false);
		item.setControl(shell);
		folder.setSelection(item);

		// Collection > Show Visual Query Builder (the item buildVqbItem makes once its licence check
		// passed) follows the selected IntelliShell tab when the menu opens, and opens its builder.
		ShellMenuBuilder menus = new ShellMenuBuilder(window, window.getTabFolder(), true);
		Shell menuShell = new Shell(display);
		menus.createMenuBar(menuShell);
		org.eclipse.swt.widgets.Menu collectionMenu = Arrays.stream(menuShell.getMenuBar().getItems())
				.filter(i -> "Co&llection".equals(i.getText())).findFirst().orElseThrow().getMenu();
		menus.visualQueryBuilderItem = MenuItemFactory.createItem(collectionMenu, "&Show Visual Query Builder");
		menus.visualQueryBuilderItem.setEnabled(false);
		menus.visualQueryBuilderItem.addSelectionListener(new ShowDetailsListener(menus));
		// The menu's listeners react to Show, which is sent as if the menu had been opened, and
		// the item must then be enabled.
		collectionMenu.notifyListeners(SWT.Show, new Event());
		assertTrue(menus.visualQueryBuilderItem.getEnabled());
		menus.visualQueryBuilderItem.notifyListeners(SWT.Selection, new Event());
		QueryBuilderPanel builder = find(shell, QueryBuilderPanel.class, b -> true).get(0);
		// get(1) takes the second ItemWidget in tree order, which a double-click turns into a sort
		// field box.
		Control sortEnd = find(builder, Control.class, c -> c.getClass().getSimpleName().equals("ItemWidget")).get(1);
		sortEnd.notifyListeners(SWT.MouseDoubleClick, new Event());
		find(builder, Text.class, t -> t.getMessage().equals("field")).get(0).setText("qty");
		choose(builder, "ascending", "descending");
		StyledText editor = shell.getActiveEditor().getEditorTextPanel().getSourceViewer().getTextWidget();
		editor.setText("db.orders.find({})");
		// With the caret at the end, the generated call is added after the existing text on a new
		// line, as the next assertion shows.
		editor.setCaretOffset(editor.getCharCount());
		// Run adds the find call on a line of its own and runs it (in mongosh).
		press(builder, "Run");
		assertEquals("db.orders.find({})\ndb.getCollection(\"orders\").find({}).sort({\"qty\": -1})", editor.getText());
		// Waits up to 60 seconds, until the editor is no longer busy and a results view exists.
		long end = System.currentTimeMillis() + 60_000;
		while ((shell.getActiveEditor().isBusy() || shell.getResultsDocsView() == null) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		// With no filter, all three documents come back, sorted by qty descending: 25, 15, 5.
		assertEquals(List.of(25, 15, 5), ((app.eldanex.gui.handlers.ShellQueryView) shell.getResultsDocsView()).getDocumentView()
				.getDocuments().stream().map(d -> d.get("qty")).toList());
	}
}
