/*
 * Drives the main window's connection tree on a real SWT Display against a MongoServer on a local
 * port, by sending synthetic mouse, key, menu and selection events and then running the event loop
 * until the expected model or widget state appears. Each test starts from open(), which seeds
 * shop.orders with one document and builds and shows the window. Most tests then call
 * selectOrders() to register a connection, load the shop database and select its first collection.
 * Dialogs that an action raises are answered by timer Runnables that poll the display's shells
 * every 100 ms, since SWT runs timers inside any spinning event loop, including a modal dialog's
 * own. pumpUntil bounds every wait at 20 seconds, and find walks widget trees to reach buttons,
 * texts and labels.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.task.ExportTask;
import t3.task.TaskLauncher;
import t3.utils.export.source.ExportContext;
import t3.utils.export.wizard.model.types.ExportType;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.tree.BaseTab;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseRef;

/**
 * The connection tree of the main window as AppStartup opens it behind the licence check: what
 * opening a node opens, the titles of the tabs it opens, export with the Starred node selected.
 */
class ConnectionTreeWindowTest {

	/**
	 * Made fresh in open() and disposed last in close(); every widget, timer and clipboard a test
	 * creates hangs on it, and pumpUntil dispatches its events on this thread.
	 */
	private Display display;
	/**
	 * Every client URL is built from port(), which reads back the port this server actually bound
	 * when it was started with 0.
	 */
	private MongoServer server;
	private AppWindow window;
	/**
	 * The window's connection tree: events go straight to its Tree widget, while selections and
	 * expansion go through its JFace viewer.
	 */
	private ConnectionSelection tree;

	@BeforeEach
	void open() {
		// The Display comes first because the Shell below and every later widget are created on
		// it.
		display = new Display();
		server = MongoStandIn.start(0);
		// Writing a document makes the shop database and its orders collection exist before the
		// window connects; try-with-resources closes this client at once.
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
			client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
		}
		// The style bits give the shell a title bar, close, minimise and maximise buttons, and a
		// resizable border.
		window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		// initialize, loadLayout and show run in this order before the tree field is read, and
		// every test reaches the tree through that field.
		window.initialize();
		window.loadLayout();
		window.show();
		tree = window.getConnectionSelection();
	}

	@AfterEach
	void close() {
		// Teardown runs in reverse of open(): the window, then the registry's open connections,
		// then the server, and the Display last, because disposing it also disposes any widget
		// still alive.
		window.closeWindow();
		ConnectionRegistry.getInstance().closeAll();
		server.shutdownNow();
		display.dispose();
	}

	@Test
	void doubleClickAndEnterOpenTheNodeAsItsKindSays() {
		// A database opens in place (its collections show), where the shell's find would open an IntelliShell.
		DatabaseRef shop = selectOrders().getDatabaseRef();
		// Collapsing first means the expanded-state check below can only pass if the event
		// expanded the node, not the expandToLevel(shop, 2) in selectOrders.
		tree.getViewer().collapseToLevel(shop, 1);
		tree.getViewer().setSelection(new StructuredSelection(shop), true);
		// A left-button double click (button 1, count 2) sent straight to the Tree; no real mouse
		// is used, so the listener sees only the fields set here.
		Event click = new Event();
		click.button = 1;
		click.count = 2;
		tree.getTree().notifyListeners(SWT.MouseDoubleClick, click);
		assertTrue(tree.getViewer().getExpandedState(shop));
		// Collapsed again so that Enter is checked on its own, independent of the double click.
		tree.getViewer().collapseToLevel(shop, 1);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		tree.getTree().notifyListeners(SWT.KeyDown, enter);
		assertTrue(tree.getViewer().getExpandedState(shop));
	}

	@Test
	void doubleClickOnIndexesExpandsItInPlace() {
		CollectionRef orders = selectOrders();
		tree.getViewer().expandToLevel(orders, 1);
		// The index group loads asynchronously; the wait makes sure it holds an entry before it is
		// selected.
		pumpUntil(() -> orders.getIndexGroup().getEntryCount() > 0);
		tree.getViewer().setSelection(new StructuredSelection(orders.getIndexGroup()), true);
		// an IntelliShell opened here would stop at its licence message: it is noted and closed
		List<Shell> shown = new ArrayList<>();
		// A display-wide Show filter records every shell that appears and closes it on a later
		// loop turn, so no dialog can block the test; the assertion then requires that none
		// appeared.
		display.addFilter(SWT.Show, e -> {
			if (e.widget instanceof Shell s && shown.add(s)) {
				display.asyncExec(s::close);
			}
		});
		Event click = new Event();
		click.button = 1;
		click.count = 2;
		tree.getTree().notifyListeners(SWT.MouseDoubleClick, click);
		assertEquals(List.of(), shown);
		assertTrue(tree.getViewer().getExpandedState(orders.getIndexGroup()));
	}

	/** The tree's index menu offers Hide on a visible index and Unhide on a hidden one, and each does that. */
	@Test
	void indexMenuHidesAVisibleIndexAndUnhidesAHiddenOne() {
		CollectionRef orders = selectOrders();
		// Adding an index on n makes the group hold two entries, the default _id index and n_1,
		// which is why the wait below checks for more than one.
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
			client.getDatabase("shop").getCollection("orders").createIndex(new Document("n", 1));
		}
		tree.getViewer().expandToLevel(orders, 1);
		pumpUntil(() -> orders.getIndexGroup().getEntryCount() > 1);
		// The same index is hidden first and then unhidden, so the second pass only succeeds if
		// the first pass really changed its state.
		for (String label : List.of("&Hide Index", "&Unhide Index")) {
			// The entry is looked up again on each pass, and n keeps the hidden flag shown before
			// the menu ran.
			t3.utils.tree.IndexEntryNode n = orders.getIndexGroup().getEntries().stream().filter(i -> i.getIndexName().equals("n_1")).findFirst().orElseThrow();
			tree.getViewer().setSelection(new StructuredSelection(n), true);
			org.eclipse.swt.widgets.Menu menu = tree.getTree().getMenu();
			// Sending Show lets the menu build its items for the current selection before they are
			// searched by label; the & marks the mnemonic letter.
			menu.notifyListeners(SWT.Show, new Event());
			Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(label)).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
			// Ends only when the reloaded n_1 entry's isHidden() differs from n's, that is, when
			// the menu action flipped it.
			pumpUntil(() -> orders.getIndexGroup().getEntries().stream().anyMatch(i -> i.getIndexName().equals("n_1") && i.isHidden() != n.isHidden()));
		}
	}

	@Test
	void collectionTabIsTitledByItsCollection() {
		CollectionRef orders = selectOrders();
		// What CollectionTabLauncher does once the licence check has passed.
		ViewTabFolder folder = window.getTabFolder().getDefaultTarget();
		// createTab makes the DocWriter tab item, and CollectionTab.create must then set its text
		// from the collection name.
		DocWriter item = window.getTabFolder().createTab(folder, false);
		CollectionTab.create(folder, window, orders.getConnection(), item, "shop", "orders");
		assertEquals("orders", item.getText());
	}

	@Test
	void exportWithStarredSelectedOpensTheExportDialog() {
		selectOrders();
		// A new BaseTab instance is passed; the next line checks that the tree did select an item
		// whose data is a BaseTab.
		tree.getViewer().setSelection(new StructuredSelection(new BaseTab()), true);
		assertTrue(tree.getTree().getSelection()[0].getData() instanceof BaseTab);
		// A one-element array lets the anonymous Runnable set a flag that the method reads after
		// openExport returns.
		boolean[] asked = new boolean[1];
		// Armed before openExport, which only returns once its dialog is closed; the Runnable
		// re-arms itself every 100 ms until a shell titled Export exists, then notes it and closes
		// it.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				Shell dialog = Arrays.stream(display.getShells()).filter(s -> "Export".equals(s.getText())).findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(100, this);
					return;
				}
				asked[0] = true;
				dialog.close();
			}
		});
		window.openExport();
		assertTrue(asked[0]);
	}

	@Test
	void pasteOntoAServerHoldingTheCollectionAsksForTheCopyMode() {
		CollectionRef orders = selectOrders();
		// A second server on its own port serves as the paste target.
		MongoServer second = MongoStandIn.start(0);
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + second.getLocalAddress().getPort())) {
			// The target is given a shop.orders collection too, so the pasted collection's name is
			// already taken there; the _id value is simply the collection's name.
			client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", orders.getName()));
		}
		// Registering and opening this connection adds the second server node; the paste below
		// targets getDatabaseNodes().get(1).
		ConnectionInfo info = ConnectionRegistry.getInstance().addConnection(ConnectionInfo.standalone("second", "127.0.0.1", second.getLocalAddress().getPort()));
		window.getConnector().openConnection(info.getId(), true);
		pumpUntil(() -> tree.getDatabaseNodes().size() == 2);
		List<String> seen = new ArrayList<>();
		// Polls every 100 ms for a shell whose title starts with Copy, records its title and
		// closes it, which lets paste return.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getText().startsWith("Copy")).findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(100, this);
					return;
				}
				seen.add(dialog.getText());
				dialog.close();
			}
		});
		// What the tree's Paste does with a server selected, once the licence check has passed.
		window.paste(List.of(orders), tree.getDatabaseNodes().get(1));
		// Exactly one dialog, titled Copy Collection, must have been shown to ask for the copy
		// mode.
		assertEquals(List.of("Copy Collection"), seen);
		// close() only stops the server made in open(), so this one is shut down here.
		second.shutdownNow();
	}

	@Test
	void theViewsFolderOfADatabaseCanBeOpened() {
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
			// An empty pipeline makes big a plain view over orders.
			client.getDatabase("shop").createView("big", "orders", List.of());
		}
		DatabaseRef shop = selectOrders().getDatabaseRef();
		// Once the database is read, the Views row has the arrow that opens it.
		pumpUntil(() -> shop.getViewsNode().isLoaded() && ((org.eclipse.swt.widgets.TreeItem) tree.getViewer().testFindItem(shop.getViewsNode())).getItemCount() > 0);
	}

	@Test
	void dropViewInAViewsMenuDropsTheView() {
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
			client.getDatabase("shop").createView("big", "orders", List.of());
		}
		DatabaseRef shop = selectOrders().getDatabaseRef();
		// Expanding the Views node makes it load its views, which the wait then requires.
		tree.getViewer().expandToLevel(shop.getViewsNode(), 1);
		pumpUntil(() -> !shop.getViews().isEmpty());
		tree.getViewer().setSelection(new StructuredSelection(shop.getViews().get(0)), true);
		// Armed before the menu action: the Drop confirmation is found by title prefix and
		// answered by pressing its &Yes button.
		whenShown(s -> s.getText().startsWith("Drop"), ask -> find(ask, org.eclipse.swt.widgets.Button.class, b -> b.getText().equals("&Yes")).notifyListeners(SWT.Selection, new Event()));
		org.eclipse.swt.widgets.Menu menu = tree.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		Arrays.stream(menu.getItems()).filter(i -> i.getText().startsWith("D&rop View")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		// Each poll opens a fresh client and lists the server's collections, so this wait ends
		// only once the view is gone on the server itself.
		pumpUntil(() -> {
			try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
				return !client.getDatabase("shop").listCollectionNames().into(new ArrayList<>()).contains("big");
			}
		});
		// Then the tree's model must catch up, with no views left and the Views node no longer
		// busy.
		pumpUntil(() -> shop.getViews().isEmpty() && !shop.getViewsNode().isBusy());
	}

	@Test
	void menuOfSeveralSelectedFunctionsUsersOrRolesNamesThemInThePlural() {
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
			// Two stored functions in system.js, and two users and two roles from the loop, give
			// each folder exactly two children, which the wait below checks.
			client.getDatabase("shop").getCollection("system.js").insertMany(List.of(new Document("_id", "f").append("value", new org.bson.types.Code("function () {}")),
					new Document("_id", "g").append("value", new org.bson.types.Code("function () {}"))));
			for (String name : List.of("alice", "bob")) {
				client.getDatabase("shop").runCommand(new Document("createUser", name).append("pwd", "pw").append("roles", List.of()));
				client.getDatabase("shop").runCommand(new Document("createRole", name + "Role").append("roles", List.of()).append("privileges", List.of()));
			}
		}
		DatabaseRef shop = selectOrders().getDatabaseRef();
		List<String> labels = new ArrayList<>();
		for (t3.utils.tree.nodes.LoadableNode<?> folder : List.of(shop.getFunctionsNode(), shop.getUsersNode(), shop.getRolesNode())) {
			tree.getViewer().expandToLevel(folder, 1);
			pumpUntil(() -> folder.getChildren().size() == 2);
			// Both children are selected together, so each menu is built for a multiple selection.
			tree.getViewer().setSelection(new StructuredSelection(folder.getChildren().toArray()), true);
			org.eclipse.swt.widgets.Menu menu = tree.getTree().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			// Labels from all three menus go into one list, and containsAll below ignores their
			// order and any other items.
			Arrays.stream(menu.getItems()).map(org.eclipse.swt.widgets.MenuItem::getText).forEach(labels::add);
		}
		assertTrue(labels.containsAll(List.of("&Edit Functions", "&Remove Functions...", "&Drop Users...", "&Remove Roles...")), labels.toString());
	}

	@Test
	void copyNameInACollectionMenuPutsItsNameOnTheClipboard() {
		selectOrders();
		// The clipboard is first given other text, so the assertion cannot pass on what was
		// already there.
		org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(display);
		clipboard.setContents(new Object[] { "before" }, new org.eclipse.swt.dnd.Transfer[] { org.eclipse.swt.dnd.TextTransfer.getInstance() });
		org.eclipse.swt.widgets.Menu menu = tree.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		Arrays.stream(menu.getItems()).filter(i -> i.getText().startsWith("Cop&y Name")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		assertEquals("orders", clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance()));
		// The Clipboard holds a native resource and is disposed by hand.
		clipboard.dispose();
	}

	@Test
	void ctrlDelInTheTreeDropsTheSelectedCollection() {
		CollectionRef orders = selectOrders();
		whenShown(s -> s.getText().startsWith("Drop"), ask -> find(ask, org.eclipse.swt.widgets.Button.class, b -> b.getText().equals("&Yes")).notifyListeners(SWT.Selection, new Event()));
		Event key = new Event();
		key.keyCode = SWT.DEL;
		// SWT.MOD1 is the platform's primary modifier, Ctrl (Command on macOS).
		key.stateMask = SWT.MOD1;
		tree.getTree().notifyListeners(SWT.KeyDown, key);
		// A fresh client reads the collection list, so the wait requires the drop to have reached
		// the server.
		pumpUntil(() -> {
			try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
				return !client.getDatabase("shop").listCollectionNames().into(new ArrayList<>()).contains(orders.getName());
			}
		});
		// Then the database node must list no collections and have finished reloading.
		pumpUntil(() -> orders.getDatabaseRef().getCollections().isEmpty() && !orders.getDatabaseRef().isBusy());
	}

	/** Ctrl+C on a database or a collection and Ctrl+E on an index reach their actions, which begin with the licence check. */
	@Test
	void ctrlCOnADatabaseOrCollectionAndCtrlEOnAnIndexReachTheirActions() {
		CollectionRef orders = selectOrders();
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
			client.getDatabase("shop").getCollection("orders").createIndex(new Document("n", 1));
		}
		tree.getViewer().expandToLevel(orders, 1);
		pumpUntil(() -> orders.getIndexGroup().getEntryCount() > 1);
		// Collects the text of each refusal message in the order the keys were sent.
		List<String> refused = new ArrayList<>();
		// Looks for a shell whose title ends with " edition required", keeps the text of its label
		// containing " needs " and closes it; it is not re-armed, so if no such shell is open it
		// does nothing.
		Runnable answer = () -> Arrays.stream(display.getShells()).filter(s -> s.getText().endsWith(" edition required")).findFirst().ifPresent(message -> {
			refused.add(find(message, org.eclipse.swt.widgets.Label.class, l -> l.getText().contains(" needs ")).getText());
			message.close();
		});
		// Database, collection, then the n_1 index: the three position-based assertions below
		// follow this order.
		for (Object node : List.of(orders.getDatabaseRef(), orders, orders.getIndexGroup().getEntries().stream().filter(i -> i.getIndexName().equals("n_1")).findFirst().orElseThrow())) {
			tree.getViewer().setSelection(new StructuredSelection(node), true);
			// Armed before each key, so that a message opened by the key is answered while it
			// shows.
			display.timerExec(100, answer);
			Event key = new Event();
			// Ctrl+E for the index entry, Ctrl+C for the database and the collection.
			key.keyCode = node instanceof t3.utils.tree.IndexEntryNode ? 'e' : 'c';
			key.stateMask = SWT.MOD1;
			tree.getTree().notifyListeners(SWT.KeyDown, key);
		}
		// Copy on the database and on the collection reports COPY_CONNECTION_TREE_ITEMS; Ctrl+E on
		// the index reports COLLECTION_TAB.
		assertEquals(3, refused.size(), refused.toString());
		assertTrue(refused.get(0).startsWith(app.utils.Feature.COPY_CONNECTION_TREE_ITEMS.getDisplayName()), refused.get(0));
		assertTrue(refused.get(1).startsWith(app.utils.Feature.COPY_CONNECTION_TREE_ITEMS.getDisplayName()), refused.get(1));
		assertTrue(refused.get(2).startsWith(app.utils.Feature.COLLECTION_TAB.getDisplayName()), refused.get(2));
	}

	/** A database shows its Users and Roles folders, as the preferences say; a role listed there carries its privileges, which Edit/View Role edits. */
	@Test
	void theUsersAndRolesFoldersListTheDatabasesUsersAndRolesWithTheirPrivileges() {
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
			client.getDatabase("shop").runCommand(new Document("createUser", "alice").append("pwd", "pw").append("roles", List.of()));
			// auditor gets a single privilege, find on shop.orders, which the size check below
			// expects to read back.
			client.getDatabase("shop").runCommand(new Document("createRole", "auditor").append("roles", List.of()).append("privileges", List.of(
					new Document("resource", new Document("db", "shop").append("collection", "orders")).append("actions", List.of("find")))));
		}
		DatabaseRef shop = selectOrders().getDatabaseRef();
		// Asking the content provider directly lists the database's child nodes without depending
		// on what is expanded.
		List<Object> folders = Arrays.asList(((org.eclipse.jface.viewers.ITreeContentProvider) tree.getViewer().getContentProvider()).getChildren(shop));
		assertTrue(folders.contains(shop.getUsersNode()) && folders.contains(shop.getRolesNode()), folders.toString());
		tree.getViewer().expandToLevel(shop.getUsersNode(), 1);
		tree.getViewer().expandToLevel(shop.getRolesNode(), 1);
		// Both folders load only once they are expanded, so the wait follows the two expandToLevel
		// calls.
		pumpUntil(() -> shop.getUsersNode().isLoaded() && shop.getRolesNode().isLoaded());
		assertEquals(List.of("alice"), shop.getUsersNode().getChildren().stream().map(u -> u.getName()).toList());
		assertEquals(List.of("auditor"), shop.getRolesNode().getChildren().stream().map(r -> r.getName()).toList());
		assertEquals(1, shop.getRolesNode().getChildren().get(0).getPrincipal().getPrivileges().size());
		// Dispatches what is still queued, without sleeping, so pending refreshes run before
		// close() disposes the window.
		while (display.readAndDispatch()) {
			// the tree's last refreshes
		}
	}

	@Test
	void refreshAllShowsCollectionsAndViewsMadeMeanwhile() {
		DatabaseRef shop = selectOrders().getDatabaseRef();
		// These are created after the tree loaded shop, so only a refresh can show them.
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
			client.getDatabase("shop").createCollection("made");
			client.getDatabase("shop").createView("big", "orders", List.of());
		}
		// The wait below shows that refreshAll re-read the database and found made.
		tree.refreshAll();
		pumpUntil(() -> shop.getCollections().stream().anyMatch(c -> c.getName().equals("made")));
		// The Views node loads its children only when expanded.
		tree.getViewer().expandToLevel(shop.getViewsNode(), 1);
		pumpUntil(() -> shop.getViewsNode().getChildren().stream().anyMatch(v -> v.getName().equals("big")));
		// Shift+F5 (Refresh All) with a collection selected reads its connection again too.
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
			client.getDatabase("shop").createCollection("later");
		}
		// later was created after the refresh above, so the wait below shows that
		// showSelectedItemDetails re-read the database holding the selected collection.
		tree.getViewer().setSelection(new StructuredSelection(shop.getCollections().get(0)), true);
		tree.showSelectedItemDetails();
		pumpUntil(() -> shop.getCollections().stream().anyMatch(c -> c.getName().equals("later")));
	}

	@Test
	void pasteOfADatabaseAndATaskRunAreListedInTheOperationsPane(@TempDir Path dir) {
		CollectionRef orders = selectOrders();
		// The operations pane's view lists each background operation with its title and finished
		// state.
		var operations = window.getOperationsPane().getOperationsView();
		List<String> seen = new ArrayList<>();
		// Unlike the other pollers, this one confirms by pressing the dialog's Copy Collection
		// button instead of closing it, so the copy really runs.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Copy Collection")).findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(100, this);
					return;
				}
				seen.add(dialog.getText());
				find(dialog, org.eclipse.swt.widgets.Button.class, b -> b.getText().equals("Copy Collection")).notifyListeners(SWT.Selection, new Event());
			}
		});
		// What the tree's Paste does with a copied database and the server holding it selected, once the licence check
		// has passed: the copy dialog asks for each collection's copy mode.
		window.paste(tree.getDatabaseNodes().get(0), List.of(orders.getDatabaseRef()));
		// One copy-mode dialog is expected, for the single collection orders.
		assertEquals(List.of("Copy Collection"), seen);
		// The copy's operation entry must be listed and finished.
		pumpUntil(() -> operations.getTasks().stream().anyMatch(t -> t.getTitle().startsWith("Copy Collection") && t.isFinished()));
		// A run from the Tasks tab (here refused by the licence check, which the operation tells).
		TaskLauncher.launch(new ExportTask("nightly", List.of(new ExportContext(orders.getConnection().getId(), "shop", "orders")),
				ExportType.JSON, dir.toString()), ok -> {
		});
		// The callback passed to launch is empty; only the operations entry titled "Task: nightly"
		// is checked.
		pumpUntil(() -> operations.getTasks().stream().anyMatch(t -> t.getTitle().equals("Task: nightly") && t.isFinished()));
	}

	@Test
	void connectionRenamedInTheConnectionManagerShowsItsNewNameInTheTree(@TempDir Path dir) throws Exception {
		selectOrders();
		// Looks up the stored ConnectionInfo by the id of the first server node's live connection.
		ConnectionInfo info = ConnectionRegistry.getInstance().findConnection(tree.getDatabaseNodes().get(0).getConnection().getInfo().getId());
		app.utils.connman.ConnectionManagerDialog manager = new app.utils.connman.ConnectionManagerDialog(window.getShell(),
				new app.utils.connman.ConnectionModel(ConnectionRegistry.getInstance()));
		// Without blocking, open returns at once, so the test keeps driving the dialog from this
		// thread.
		manager.setBlockOnOpen(false);
		manager.open();
		manager.selectConnections(List.of(info));
		// The first Tree anywhere in the manager's shell.
		org.eclipse.swt.widgets.Tree connections = find(manager.getShell(), org.eclipse.swt.widgets.Tree.class, t -> true);
		pumpUntil(() -> connections.getSelectionCount() == 1);
		// A selection made in code fires no SWT.Selection event, so one is sent here; the wait
		// below then needs the Edit tool item to become enabled.
		connections.notifyListeners(SWT.Selection, new Event());
		org.eclipse.swt.widgets.ToolItem edit = Arrays.stream(find(manager.getShell(), org.eclipse.swt.widgets.ToolBar.class, b -> true).getItems())
				.filter(i -> i.getText().equals("&Edit")).findFirst().orElseThrow();
		pumpUntil(edit::isEnabled);
		// The editor is found by title and visibility, and its name field by its current text, the
		// "shop server" name that selectOrders gave the connection.
		whenShown(s -> "Edit Connection".equals(s.getText()) && s.isVisible(), editor -> {
			find(editor, org.eclipse.swt.widgets.Text.class, t -> t.getText().equals("shop server")).setText("renamed server");
			find(editor, org.eclipse.swt.widgets.Button.class, b -> b.getText().equals("Save")).notifyListeners(SWT.Selection, new Event());
		});
		// Pressing Edit opens the editor, which the whenShown action above fills in and saves.
		edit.notifyListeners(SWT.Selection, new Event());
		manager.close();

		// The registry must hold the new name once the editor has saved.
		assertEquals("renamed server", ConnectionRegistry.getInstance().findConnection(info.getId()).getName());
		// what the tree shows, and the title of an IntelliShell opened now, as AppWindow.openIntelliShell creates it once the licence check has passed
		assertEquals("renamed server", Arrays.stream(tree.getTree().getItems()).filter(i -> i.getData() instanceof t3.utils.tree.Database).findFirst().orElseThrow().getText());
		// The IntelliShell is built by hand on a new tab item, the way AppWindow.openIntelliShell
		// creates it.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		app.eldanex.gui.handlers.IntelliShellComposite shell = app.eldanex.gui.handlers.IntelliShellComposite.create(folder, item,
				tree.getDatabaseNodes().get(0).getConnection(), "shop", null, null, null, null, false);
		// The composite becomes the tab's control before a script is opened in it.
		item.setControl(shell);
		// a script opened in it names the tab again
		shell.openEditor(java.nio.file.Files.writeString(dir.resolve("a.js"), "db.orders.find()").toFile(), true);
		// The title is read now and asserted only after the views are closed.
		String title = item.getText();
		// and the bar atop a collection tab opened now
		CollectionTab tab = CollectionTab.create(folder, window, tree.getDatabaseNodes().get(0).getConnection(), new DocWriter(folder, SWT.CLOSE), "shop", "orders");
		// The collection tab's info bar must read "renamed server (shop)".
		boolean barRenamed = find(tab.infoBar, org.eclipse.swt.custom.StyledText.class, t -> t.getText().equals("renamed server (shop)")) != null;
		// The views are closed before the assertions, so they are closed whether or not the
		// assertions pass.
		window.getOpenViews().forEach(view -> view.close(false));
		assertEquals("IntelliShell: renamed server", title);
		assertTrue(barRenamed);
	}

	/**
	 * A colour given to an open connection in the Connection Manager marks its tabs: a collection tab open then and an
	 * IntelliShell opened after from the tree draw their titles in it.
	 */
	@Test
	void connectionColourEditedWhileOpenMarksItsTabs() {
		CollectionRef orders = selectOrders();
		// The connection whose colour is edited; both tabs below are opened on it.
		app.utils.connman.Connection2 connection = orders.getConnection();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter collectionItem = new DocWriter(folder, SWT.CLOSE);
		CollectionTab.create(folder, window, connection, collectionItem, "shop", "orders");
		// what the manager's edit saves, a copy of the connection with the colour chosen, and the refresh it asks after
		ConnectionInfo edited = new ConnectionInfo(ConnectionRegistry.getInstance().findConnection(connection.getInfo().getId()));
		// "#ff0000" is the colour that RGB(255, 0, 0) below looks for on screen.
		edited.setColor("#ff0000");
		// The storage saves a map from connection id to info, here with one entry.
		ConnectionRegistry.getInstance().getStorage().getConnections().saveAll(java.util.Map.of(edited.getId(), edited));
		// The refresh lets the collection tab that is already open pick up the new colour.
		window.refresh();
		// as AppWindow.openIntelliShell opens it from the tree, coloured as the tree's node (ConnectionSelection)
		DocWriter shellItem = new DocWriter(folder, SWT.CLOSE);
		shellItem.setText("IntelliShell: " + connection.getName());
		// orders::getColor supplies the tree node's colour to the shell tab.
		shellItem.setControl(app.eldanex.gui.handlers.IntelliShellComposite.create(folder, shellItem, connection, "shop", null, null, null, orders::getColor, false));
		org.eclipse.swt.graphics.RGB red = new org.eclipse.swt.graphics.RGB(255, 0, 0);
		// Both tab titles must show at least one pure red pixel; drawing may lag, so this waits.
		pumpUntil(() -> drawn(collectionItem, red) && drawn(shellItem, red));
		window.getOpenViews().forEach(view -> view.close(false));
	}

	/** A quick connect shortcut given to saved connections (Ctrl+Alt+3) opens each of them from the main window. */
	@Test
	void quickConnectShortcutOpensItsConnections() throws Exception {
		// Both connections point at the same server; only their names differ.
		ConnectionInfo info = ConnectionRegistry.getInstance().addConnection(ConnectionInfo.standalone("quick server", "127.0.0.1", port()));
		ConnectionInfo other = ConnectionRegistry.getInstance().addConnection(ConnectionInfo.standalone("other server", "127.0.0.1", port()));
		try {
			// What the Connection Manager's "Assign quick connect shortcut" > "Quick connect 3" stores for both selected.
			info.setQuickConnectAction(t3.utils.keys.ActionId.QUICK_CONNECT_3);
			// Both get the same action, so one key press must open both of them.
			other.setQuickConnectAction(t3.utils.keys.ActionId.QUICK_CONNECT_3);
			// The assignment is saved to the registry before the key is sent.
			ConnectionRegistry.getInstance().save();
			Event key = new Event();
			key.keyCode = '3';
			// MOD1 | MOD3 is Ctrl+Alt on Windows and Linux, so with keyCode '3' this is
			// Ctrl+Alt+3.
			key.stateMask = SWT.MOD1 | SWT.MOD3;
			tree.getTree().notifyListeners(SWT.KeyDown, key);
			// selectOrders is not called in this test, so these two are the only server nodes
			// expected.
			pumpUntil(() -> tree.getDatabaseNodes().size() == 2);
			assertEquals(java.util.Set.of("quick server", "other server"),
					tree.getDatabaseNodes().stream().map(node -> node.getName()).collect(java.util.stream.Collectors.toSet()));
		} finally {
			// The registry is a shared singleton and close() only closes its connections, so both
			// saved entries are deleted here to keep them out of later tests.
			ConnectionRegistry.getInstance().deleteConnection(info.getId());
			ConnectionRegistry.getInstance().deleteConnection(other.getId());
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Connects to the stand-in, opens the shop database in the tree and selects its orders collection. */
	private CollectionRef selectOrders() {
		// Each call registers a new "shop server" connection to the server from open().
		ConnectionInfo info = ConnectionRegistry.getInstance().addConnection(ConnectionInfo.standalone("shop server", "127.0.0.1", port()));
		window.getConnector().openConnection(info.getId(), true);
		// Opening is asynchronous; the first server node appears only once it has connected.
		pumpUntil(() -> !tree.getDatabaseNodes().isEmpty());
		// Picks the database named shop from the server node's list, failing if it is absent.
		DatabaseRef shop = tree.getDatabaseNodes().get(0).getDatabaseRefs().stream().filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		// Level 2 expands the database and its folders, which makes its collections load.
		tree.getViewer().expandToLevel(shop, 2);
		pumpUntil(() -> !shop.getCollections().isEmpty());
		// Takes the first collection listed, which is expected to be orders.
		CollectionRef orders = shop.getCollections().get(0);
		tree.getViewer().setSelection(new StructuredSelection(orders), true);
		return orders;
	}

	/** Whether the tab shows a pixel of that colour on screen. */
	private boolean drawn(DocWriter item, org.eclipse.swt.graphics.RGB rgb) {
		// The tab's bounds, which the copy below takes from the item's parent.
		org.eclipse.swt.graphics.Rectangle b = item.getBounds();
		// An empty rectangle means the tab has no size yet; false lets pumpUntil keep waiting.
		if (b.isEmpty()) {
			return false;
		}
		// An image of the tab's size receives the copied screen pixels.
		org.eclipse.swt.graphics.Image shot = new org.eclipse.swt.graphics.Image(display, b.width, b.height);
		org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(item.getParent());
		// copyArea copies what the parent shows at (b.x, b.y) into shot.
		gc.copyArea(shot, b.x, b.y);
		gc.dispose();
		// The pixel data is kept after the image itself is disposed.
		org.eclipse.swt.graphics.ImageData data = shot.getImageData();
		shot.dispose();
		// Scans every pixel row by row, with x = i % width and y = i / width; for width 80, i =
		// 165 gives pixel (5, 2). The palette turns each pixel value into an RGB, and only an
		// exact match counts.
		return java.util.stream.IntStream.range(0, b.width * b.height).anyMatch(i -> data.palette.getRGB(data.getPixel(i % b.width, i / b.width)).equals(rgb));
	}

	private int port() {
		return server.getLocalAddress().getPort();
	}

	private void pumpUntil(BooleanSupplier condition) {
		// Each wait gets 20 seconds before failing with "Timed out".
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
			// readAndDispatch returns false when no event was waiting; the 20 ms no-op timer then
			// makes sure sleep() wakes soon, so the condition is checked again even when nothing
			// else happens.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	// ---------------------------------------------------------------- refresh, rename, paste

	@Test
	void f5ReadsTheSelectedDatabaseAndServerAgain() {
		DatabaseRef shop = selectOrders().getDatabaseRef();
		Event f5 = new Event();
		// An F5 key press with no modifiers, reused for both nodes.
		f5.keyCode = SWT.F5;
		for (Object node : List.of(shop, tree.getDatabaseNodes().get(0))) {
			// The node's class name gives each pass its own collection name, so the second pass
			// cannot succeed on what the first pass created.
			String made = "made" + node.getClass().getSimpleName();
			try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
				client.getDatabase("shop").createCollection(made);
			}
			// First the database node, then the server node holding it, is selected and refreshed.
			tree.getViewer().setSelection(new StructuredSelection(node), true);
			tree.getTree().notifyListeners(SWT.KeyDown, f5);
			// Either refresh must make the database list the new collection and finish loading.
			pumpUntil(() -> shop.getCollections().stream().anyMatch(c -> c.getName().equals(made)) && !shop.isBusy());
		}
		// Runs the remaining queued work, so the loads' refreshes finish before close().
		while (display.readAndDispatch()) {
			// the loads' last refreshes
		}
	}

	@Test
	void refreshSelectedItemInADatabaseMenuReadsItAgain() {
		DatabaseRef shop = selectOrders().getDatabaseRef();
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
			client.getDatabase("shop").createCollection("made");
		}
		tree.getViewer().setSelection(new StructuredSelection(shop), true);
		// The menu is built for the database selected just before.
		org.eclipse.swt.widgets.Menu menu = tree.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		Arrays.stream(menu.getItems()).filter(i -> i.getText().startsWith("Refres&h Selected Item")).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
		// The Refresh Selected Item action must re-read shop and show made.
		pumpUntil(() -> shop.getCollections().stream().anyMatch(c -> c.getName().equals("made")) && !shop.isBusy());
		while (display.readAndDispatch()) {
			// the loads' last refreshes
		}
	}

	@Test
	void renamingACollectionRenamesItsOpenTab() {
		CollectionRef orders = selectOrders();
		ViewTabFolder folder = window.getTabFolder().getDefaultTarget();
		DocWriter item = window.getTabFolder().createTab(folder, false);
		CollectionTab tab = CollectionTab.create(folder, window, orders.getConnection(), item, "shop", "orders");
		// The first child of the footer is the label that reports which documents the page shows.
		org.eclipse.swt.widgets.Label footer = (org.eclipse.swt.widgets.Label) tab.footer.getChildren()[0];
		// Waits until the tab's first query has filled the footer.
		pumpUntil(() -> footer.getText().startsWith("Documents"));
		// Clearing the footer means that "Documents 1 to 1" below can only come from a query run
		// after the rename.
		footer.setText("");
		// The rename dialog gets orders2 in its first text field and is confirmed with its default
		// button.
		whenShown(s -> "Rename Collection".equals(s.getText()), dialog -> {
			find(dialog, org.eclipse.swt.widgets.Text.class, t -> true).setText("orders2");
			dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
		});
		// Rename Collection... in the collection's menu.
		tree.renameSelectedCollection();
		// The tab takes the new name and runs its query on it.
		pumpUntil(() -> item.getText().equals("orders2") && footer.getText().equals("Documents 1 to 1")
				&& orders.getDatabaseRef().getCollections().stream().anyMatch(c -> c.getName().equals("orders2")));
		// Lets the tree's pending refresh finish before the info bar is checked.
		while (display.readAndDispatch()) {
			// the tree's refresh
		}
		// The line at the top of the tab reads the new name too.
		assertTrue(find(tab.infoBar, org.eclipse.swt.custom.StyledText.class, t -> t.getText().equals("shop (orders2)")) != null);
	}

	/** Open Collection With Custom Page Size... asks how many documents a page shows and opens the collection at that size. */
	@Test
	void openCollectionWithCustomPageSizeShowsPagesOfTheSizeGiven() {
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port())) {
			// Two more documents give orders three, so a page of 2 shows documents 1 to 2 and not
			// all three.
			client.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("n", 2), new Document("n", 3)));
		}
		CollectionRef orders = selectOrders();
		// The page size dialog gets 2 in its first text field and is confirmed with its default
		// button.
		whenShown(s -> "Custom Page Size".equals(s.getText()), dialog -> {
			find(dialog, org.eclipse.swt.widgets.Text.class, t -> true).setText("2");
			dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
		});
		// the menu item asks the size, then opens the tab as CollectionTabLauncher does once the licence check has passed
		int pageSize = tree.askPageSize();
		ViewTabFolder folder = window.getTabFolder().getDefaultTarget();
		DocWriter item = window.getTabFolder().createTab(folder, false);
		CollectionTab tab = CollectionTab.create(folder, window, orders.getConnection(), item, "shop", "orders");
		// initialize runs before the query that uses the size.
		tab.initialize();
		tab.runQuery(pageSize, 0);
		org.eclipse.swt.widgets.Label footer = (org.eclipse.swt.widgets.Label) tab.footer.getChildren()[0];
		// With three documents and a page size of 2, the footer must read "Documents 1 to 2".
		pumpUntil(() -> footer.getText().equals("Documents 1 to 2"));
		// Runs the tab's remaining updates before close() disposes it.
		while (display.readAndDispatch()) {
			// the tab's last updates
		}
	}

	/** Acts on the first shell that matches once it shows. */
	private void whenShown(java.util.function.Predicate<Shell> match, java.util.function.Consumer<Shell> action) {
		// Polls the display's shells every 100 ms until one matches; the Runnable re-arms itself,
		// so it waits with no time limit of its own.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				// Only the first matching shell is acted on, once.
				Shell shell = Arrays.stream(display.getShells()).filter(match).findFirst().orElse(null);
				if (shell == null) {
					display.timerExec(100, this);
					return;
				}
				// The action runs on the UI thread inside whatever event loop is spinning,
				// including a modal dialog's own.
				action.accept(shell);
			}
		});
	}

	/** The first control of that type under the composite that matches, depth first. */
	private static <T extends org.eclipse.swt.widgets.Control> T find(org.eclipse.swt.widgets.Composite root, Class<T> type, java.util.function.Predicate<T> match) {
		// Depth first: each child is tested before the next sibling, and a child Composite that
		// does not match is searched right away.
		for (org.eclipse.swt.widgets.Control c : root.getChildren()) {
			// A child that is a T and passes match is returned; any other Composite is searched
			// recursively, and any other control gives null.
			T found = type.isInstance(c) && match.test(type.cast(c)) ? type.cast(c)
					: c instanceof org.eclipse.swt.widgets.Composite composite ? find(composite, type, match) : null;
			if (found != null) {
				return found;
			}
		}
		// Null when nothing matches; callers that use the result directly then fail with a
		// NullPointerException.
		return null;
	}
}
