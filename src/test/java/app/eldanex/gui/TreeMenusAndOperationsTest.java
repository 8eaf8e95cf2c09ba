package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.handlers.IntelliShellComposite;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionManagerDialog;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.export.sources.ExportSources;
import t3.utils.export.wizard.model.ExportFileWriter;
import t3.utils.export.wizard.model.types.ExportType;
import t3.utils.tasks.ProgressTask;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseRef;

/**
 * The main window as AppStartup opens it behind the licence check: connecting several connections
 * from the Connection Manager, the Database menu with a collection selected in the tree, and a
 * background export listed in the Operations pane.
 */
class TreeMenusAndOperationsTest {

	@TempDir
	Path dir;
	private Display display;
	private MongoServer server;
	private AppWindow window;

	@BeforeEach
	void open() throws ReflectiveOperationException {
		// OpenItemTabs keeps the window it was first used with, and each test has a window of its own.
		java.lang.reflect.Field tabs = OpenItemTabs.class.getDeclaredField("instance");
		tabs.setAccessible(true);
		tabs.set(null, null);
		display = new Display();
		server = MongoStandIn.start(0);
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port(server))) {
			client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
		}
		window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
	}

	@AfterEach
	void close() {
		window.closeWindow();
		ConnectionRegistry.getInstance().closeAll();
		server.shutdownNow();
		display.dispose();
	}

	@Test
	void connectWithTwoSelectedConnectionsConnectsEach() {
		MongoServer second = MongoStandIn.start(0);
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		ConnectionInfo a = registry.addConnection(ConnectionInfo.standalone("first", "127.0.0.1", port(server)));
		ConnectionInfo b = registry.addConnection(ConnectionInfo.standalone("second", "127.0.0.1", port(second)));
		// The manager is modal: select both rows and press Connect from its event loop.
		display.timerExec(100, new Runnable() {
			boolean selected;

			@Override
			public void run() {
				Shell shell = Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof ConnectionManagerDialog).findFirst().orElse(null);
				if (shell == null || !selected) {
					if (shell != null) {
						((ConnectionManagerDialog) shell.getData()).selectConnections(List.of(a, b));
						selected = true;
					}
					display.timerExec(300, this);
					return;
				}
				Tree tree = find(shell, Tree.class, t -> true);
				// the list may be filled again just after it opens, which drops the selection: select again
				if (tree.getSelectionCount() != 2) {
					selected = false;
					display.timerExec(300, this);
					return;
				}
				tree.notifyListeners(SWT.Selection, new Event());
				Button connect = find(shell, Button.class, c -> "Connect".equals(c.getText()));
				assertTrue(connect.getEnabled());
				connect.notifyListeners(SWT.Selection, new Event());
			}
		});
		window.openConnectionManager();
		pumpUntil(() -> registry.getActiveConnections().size() == 2);
		pumpUntil(() -> window.getConnectionSelection().getDatabaseNodes().size() == 2);
		Set<Object> ids = registry.getActiveConnections().stream().map(c -> c.getInfo().getId()).collect(Collectors.toSet());
		assertEquals(Set.of(a.getId(), b.getId()), ids);
		second.shutdownNow();
	}

	@Test
	void databaseMenuActsOnTheDatabaseOfTheSelectedCollection() {
		CollectionRef orders = selectOrders();
		Menu database = item(AppWindow.getShell().getMenuBar(), "&Database").getMenu();
		database.notifyListeners(SWT.Show, new Event());
		assertTrue(item(database, "Add C&ollection...").getEnabled());
		assertTrue(item(database, "Database &Statistics").getEnabled());
		MenuItem drop = item(database, "&Drop Database");
		assertTrue(drop.getEnabled());

		// Drop Database drops the collection's database, after the user confirms.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				Shell ask = Arrays.stream(display.getShells()).filter(s -> s.getText().startsWith("Drop")).findFirst().orElse(null);
				if (ask == null) {
					display.timerExec(100, this);
					return;
				}
				find(ask, Button.class, c -> c.getText().replace("&", "").equals("Yes")).notifyListeners(SWT.Selection, new Event());
			}
		});
		drop.notifyListeners(SWT.Selection, new Event());
		pumpUntil(() -> {
			try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port(server))) {
				return !client.listDatabaseNames().into(new java.util.ArrayList<>()).contains(orders.getDatabaseRef().getName());
			}
		});
	}

	/** Database > Current Operations while a task runs in the Operations pane goes on to open and does not cancel the task. */
	@Test
	void currentOperationsLeavesTheRunningTasksAlone() {
		selectOrders();
		ProgressTask task = window.getProgressManager().newBuilder().title("Export").build();
		task.start();
		Menu database = item(AppWindow.getShell().getMenuBar(), "&Database").getMenu();
		DatabaseMenuBuilder builder = ((QuitListener) ((org.eclipse.swt.widgets.TypedListener) item(database, "Add / Edit Stored Functions")
				.getListeners(SWT.Selection)[0]).getEventListener()).builder;
		// The item's listener as the Database menu has it once the licence check has passed; opening the tab asks the check again.
		boolean[] asked = new boolean[1];
		answer(app.utils.Feature.CURRENT_OPERATIONS.minimumEnablingEdition().displayString() + " edition required", "OK", d -> asked[0] = true);
		new ApplyEditSelectionListener(builder).widgetSelected(null);
		boolean cancelled = task.isCancelled();
		task.complete();
		assertFalse(cancelled);
		assertTrue(asked[0]);
	}

	/** A running task selected in the Operations pane can be cancelled, also after the list is drawn again for its progress. */
	@Test
	void aRunningTaskSelectedInTheOperationsPaneCanBeCancelled() {
		ProgressTask task = window.getProgressManager().newBuilder().title("Export").build();
		task.start();
		var view = window.getOperationsPane().getOperationsView();
		pumpUntil(() -> view.getViewer().getTree().getItemCount() > 0);
		view.getViewer().setSelection(new StructuredSelection(view.getViewer().getTree().getItem(0).getData()));
		view.refreshTree();
		org.eclipse.swt.widgets.ToolItem cancel = Arrays.stream(find(window.getOperationsPane(), org.eclipse.swt.widgets.ToolBar.class,
				b -> Arrays.stream(b.getItems()).anyMatch(i -> "Cancel operation".equals(i.getToolTipText()))).getItems())
				.filter(i -> "Cancel operation".equals(i.getToolTipText())).findFirst().orElseThrow();
		assertTrue(cancel.getEnabled());
		cancel.notifyListeners(SWT.Selection, new Event());
		boolean cancelled = task.isCancelled();
		task.complete();
		assertTrue(cancelled);
	}

	/** Hide/Unhide Index are off with no index selected; with a database selected Drop Collection is off and Collection Statistics lists its collections. */
	@Test
	void menusWithADatabaseSelectedActOnItOrAreDisabled() {
		DatabaseRef shop = selectOrders().getDatabaseRef();
		Menu bar = AppWindow.getShell().getMenuBar();
		Menu index = item(bar, "&Index").getMenu();
		index.notifyListeners(SWT.Show, new Event());
		assertFalse(item(index, "Hide Index").getEnabled());
		assertFalse(item(index, "Unhide Index").getEnabled());
		window.getConnectionSelection().getViewer().setSelection(new StructuredSelection(shop), true);
		Menu collection = item(bar, "Co&llection").getMenu();
		collection.notifyListeners(SWT.Show, new Event());
		assertFalse(item(collection, "D&rop Collection").getEnabled());

		Menu database = item(bar, "&Database").getMenu();
		database.notifyListeners(SWT.Show, new Event());
		assertTrue(item(database, "Collection S&tatistics").getEnabled());
		// What the entry opens for a database once the licence check has passed.
		t3.eldanex.gui.server.StatisticsTab.openCollections(window, shop.getConnection(), shop.getName());
		pumpUntil(() -> window.getTabFolder().getActiveView() instanceof t3.eldanex.gui.server.StatisticsTab tab
				&& find(tab, Table.class, t -> t.getItemCount() > 0 && t.getItem(0).getText(0).startsWith("orders.")) != null);
	}

	/** File > Save > Save file writes the active IntelliShell tab's script. */
	@Test
	void saveFileActsOnTheActiveIntelliShell() throws Exception {
		CollectionRef orders = selectOrders();
		// As AppWindow.openIntelliShell creates the tab once the licence check has passed.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		IntelliShellComposite shell = IntelliShellComposite.create(folder, item, orders.getConnection(), "shop", null, null, null, null, false);
		item.setControl(shell);
		folder.setSelection(item);
		shell.selectTab(shell.getEditors().get(0).getName());
		shell.setFocus();
		Path file = dir.resolve("script.js");
		shell.setFilePath(file.toString());
		Menu save = item(item(AppWindow.getShell().getMenuBar(), "&File").getMenu(), "&Save").getMenu();
		item(save, "&Save file").notifyListeners(SWT.Selection, new Event());
		assertTrue(Files.exists(file));
	}

	@Test
	void backgroundExportIsListedInTheOperationsPane() throws Exception {
		CollectionRef orders = selectOrders();
		// What runExport runs once the licence check and the folder prompt have passed.
		ExportFileWriter writer = new ExportFileWriter(dir.toFile(), ExportType.JSON,
				id -> window.getConnectionManager().getConnection(id, true));
		ProgressTask task = writer.exportInBackground(window.getProgressManager(), List.of(ExportSources.fromTreeData(orders)), e -> {
		});
		pumpUntil(() -> task.isFinished() && window.getOperationsPane().getOperationsView().getTasks().contains(task));
		assertEquals("Exported 1 document(s) into 1 file(s)", task.getMessage());
		try (var files = Files.walk(dir)) {
			File json = files.map(Path::toFile).filter(f -> f.getName().endsWith(".json")).findFirst().orElseThrow();
			assertTrue(Files.readString(json.toPath()).contains("\"n\": 1") || Files.readString(json.toPath()).contains("\"n\":1"));
		}
		// Selected in the pane, it offers its folder to Open in File Explorer.
		var viewer = window.getOperationsPane().getOperationsView().getViewer();
		pumpUntil(() -> viewer.getTree().getItemCount() > 0);
		viewer.setSelection(new StructuredSelection(viewer.getTree().getItem(0).getData()));
		org.eclipse.swt.widgets.ToolBar bar = find(window.getOperationsPane(), org.eclipse.swt.widgets.ToolBar.class,
				b -> Arrays.stream(b.getItems()).anyMatch(i -> "Open in File Explorer".equals(i.getToolTipText())));
		assertTrue(Arrays.stream(bar.getItems()).filter(i -> "Open in File Explorer".equals(i.getToolTipText())).findFirst().orElseThrow().getEnabled());
	}

	@Test
	void exportOfTheGridFsBucketsFolderWritesEachBucketsFilesAndChunks() throws Exception {
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port(server))) {
			com.mongodb.client.gridfs.GridFSBuckets.create(client.getDatabase("shop"), "photos").uploadFromStream("a.txt", new java.io.ByteArrayInputStream("hi".getBytes()));
		}
		DatabaseRef shop = selectOrders().getDatabaseRef();
		// What Export Buckets... on the GridFS Buckets folder runs once the licence check and the folder prompt have passed.
		new ExportFileWriter(dir.toFile(), ExportType.JSON, id -> window.getConnectionManager().getConnection(id, true))
				.export(List.of(ExportSources.fromTreeData(shop.getBucketsNode())));
		assertEquals(Set.of("photos.files.json", "photos.chunks.json"), Set.of(dir.resolve(Path.of("shop server", "shop")).toFile().list()));
	}

	@Test
	void csvExportWritesABinaryValueAsItsJson() throws Exception {
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port(server))) {
			client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 2).append("b", new org.bson.types.Binary("hi".getBytes())));
		}
		CollectionRef orders = selectOrders();
		// What Export Collection... as CSV runs once the licence check and the folder prompt have passed.
		new ExportFileWriter(dir.toFile(), ExportType.CSV, id -> window.getConnectionManager().getConnection(id, true))
				.export(List.of(ExportSources.fromTreeData(orders)));
		String csv = Files.readString(dir.resolve(Path.of("shop server", "shop", "orders.csv")));
		assertTrue(csv.contains(",2,\"{\"\"$binary\"\": {\"\"base64\"\": \"\"aGk=\"\""), csv);
	}

	@Test
	void reschemaOpensOnTheSelectedCollection() {
		selectOrders();
		// Reschema... once the licence check has passed, opened as OpenItemTabs opens the task's tab.
		t3.task.ReschemaTask task = (t3.task.ReschemaTask) window.newTask(app.task.ui.AppAction.RESCHEMA);
		t3.utils.swt.tabs.ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		t3.eldanex.gui.reschema.ReschemaTab tab = t3.eldanex.gui.reschema.ReschemaTab.create(folder, new t3.utils.swt.tabs.DocWriter(folder, SWT.CLOSE), task);
		tab.load(task);
		org.eclipse.swt.widgets.Table units = find(tab, org.eclipse.swt.widgets.Table.class, t -> true);
		assertEquals(1, units.getItemCount());
		assertEquals(List.of("shop", "orders", "orders_reschema"), List.of(units.getItem(0).getText(1), units.getItem(0).getText(2), units.getItem(0).getText(3)));
	}

	@Test
	void compareToOpensOnTheSelectedCollection() {
		selectOrders();
		// Compare To... once the licence check has passed, opened as OpenItemTabs opens the task's tab.
		t3.task.EnhancedDataCompareTask task = (t3.task.EnhancedDataCompareTask) window.newTask(app.task.ui.AppAction.DCS);
		t3.compare.DataCompareConfig config = task.getCompareSettings().getConfig();
		t3.utils.swt.tabs.ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		t3.compare.gui.DataCompareTab tab = t3.compare.gui.DataCompareTab.create(folder, item, task, window.getTaskContext(), true);
		item.setControl(tab);
		ConnectionRegistry registry = ConnectionRegistry.getInstance();
		tab.setConnections(config.getSourceIds().stream().map(registry::findConnection).toList(),
				config.getTargetIds().stream().map(registry::findConnection).toList(), config);
		org.eclipse.swt.widgets.List pairs = find(tab, org.eclipse.swt.widgets.List.class, l -> true);
		assertEquals(List.of("shop.orders  \u2192  shop.orders"), List.of(pairs.getItems()));
		org.eclipse.swt.widgets.Combo source = find(tab, org.eclipse.swt.widgets.Combo.class, c -> true);
		assertEquals("shop server", source.getText());
		assertTrue(find(tab, org.eclipse.swt.widgets.Text.class, t -> t.getText().equals("orders")) != null);
		// A new batch size is a change: closing the tab asks (Cancel keeps it), and Save writes it into the task.
		find(tab, org.eclipse.swt.widgets.Text.class, t -> t.getText().equals("1000")).setText("500");
		answer("Close tab", "&Cancel", dialog -> { });
		assertFalse(folder.confirmClose(item));
		ShellMenuBuilder.taskEditorOf(tab).saveTask();
		assertEquals(500, task.getCompareSettings().getConfig().getComparisons().get(0).getBatchSize());
		tab.close(false);
	}

	/**
	 * The tree's menus offer both SQL Migration directions on a server, a database, a collection, a view and the
	 * Collections folder (the submenu then stands behind the licence check, which is not passed here).
	 */
	@Test
	void sqlMigrationIsOfferedOnDatabasesCollectionsViewsAndFolders() {
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port(server))) {
			client.getDatabase("shop").createView("big", "orders", List.of());
		}
		CollectionRef orders = selectOrders();
		ConnectionSelection tree = window.getConnectionSelection();
		DatabaseRef shop = orders.getDatabaseRef();
		tree.getViewer().expandToLevel(shop.getViewsNode(), 1);
		pumpUntil(() -> shop.getViewsNode().isLoaded() && !shop.getViewsNode().getChildren().isEmpty());
		Menu menu = tree.getTree().getMenu();
		Map<Object, java.util.function.Supplier<IndexMenuState>> states = Map.of(tree.getDatabaseNodes().get(0), tree::buildPasteMenuState,
				shop, tree::menuStateForCollections, orders, tree::menuStateForCollectionNodes,
				shop.getViewsNode().getChildren().get(0), tree::buildViewMenuState, shop.getCollectionsNode(), tree::buildIndexMenuState);
		states.forEach((node, state) -> {
			tree.getViewer().setSelection(new StructuredSelection(node), true);
			// the menu as the tree builds it when it shows
			menu.notifyListeners(SWT.Show, new Event());
			assertTrue(state.get().sqlMigratable && state.get().mongoMigratable, node.toString());
		});
		// the Collections folder's own menu
		tree.getViewer().setSelection(new StructuredSelection(shop.getCollectionsNode()), true);
		menu.notifyListeners(SWT.Show, new Event());
		assertEquals("&Add Collection...", menu.getItem(0).getText());
	}

	/** Add User... on the Users folder opens the new-user dialog, and Edit User... on a user opens that user's. */
	@Test
	void usersFolderAndUserMenusOpenTheirUserDialogs() {
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port(server))) {
			client.getDatabase("shop").runCommand(new Document("createUser", "alice").append("pwd", "pw").append("roles", List.of("read")));
		}
		DatabaseRef shop = selectOrders().getDatabaseRef();
		ConnectionSelection tree = window.getConnectionSelection();
		tree.getViewer().expandToLevel(shop.getUsersNode(), 1);
		pumpUntil(() -> shop.getUsersNode().isLoaded() && !shop.getUsersNode().getChildren().isEmpty());
		Menu menu = tree.getTree().getMenu();
		List<String> opened = new java.util.ArrayList<>();
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getText().contains("User")).findFirst().ifPresent(dialog -> {
					opened.add(dialog.getText());
					dialog.close();
				});
				if (!display.isDisposed() && opened.size() < 2) {
					display.timerExec(50, this);
				}
			}
		});
		for (Object node : List.of(shop.getUsersNode(), shop.getUsersNode().getChildren().get(0))) {
			tree.getViewer().setSelection(new StructuredSelection(node), true);
			menu.notifyListeners(SWT.Show, new Event());
			Arrays.stream(menu.getItems()).filter(i -> i.getText().equals("&Add User...") || i.getText().equals("&Edit User...")).findFirst()
					.orElseThrow().notifyListeners(SWT.Selection, new Event());
		}
		assertEquals(List.of("Add User", "Edit User alice@shop"), opened);
	}

	/** The Refresh All key of the tree reloads the connections, also with no node selected. */
	@Test
	void refreshAllKeyReloadsTheConnections() {
		selectOrders();
		ConnectionSelection tree = window.getConnectionSelection();
		tree.getViewer().setSelection(StructuredSelection.EMPTY);
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port(server))) {
			client.getDatabase("books").getCollection("titles").insertOne(new Document("n", 1));
		}
		Event key = new Event();
		key.keyCode = SWT.F5;
		key.stateMask = SWT.MOD2;
		tree.getTree().notifyListeners(SWT.KeyDown, key);
		pumpUntil(() -> tree.getDatabaseNodes().get(0).getDatabaseRefs().stream().anyMatch(d -> d.getName().equals("books")));
	}

	/** Server Status of a cluster member shows that member's status, not the connection's. */
	@Test
	void serverStatusOfAMemberShowsThatMembersStatus() {
		MongoServer member = MongoStandIn.start(0);
		int port = port(member);
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
			for (int i = 0; i < 3; i++) {
				client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", i));
			}
		}
		selectOrders();
		List<String> shown = new java.util.ArrayList<>();
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getText().startsWith("Server Status")).findFirst()
						.ifPresentOrElse(dialog -> {
							shown.add(dialog.getText() + "\n" + find(dialog, org.eclipse.swt.widgets.Text.class, t -> true).getText());
							dialog.close();
						}, () -> display.timerExec(50, this));
			}
		});
		window.getConnectionSelection().showServerStatus(new t3.utils.connman.model.AuthMethod("127.0.0.1", port));
		pumpUntil(() -> !shown.isEmpty());
		member.shutdownNow();
		assertTrue(shown.get(0).startsWith("Server Status - 127.0.0.1:" + port), shown.get(0));
		assertTrue(shown.get(0).replaceAll("\\s", "").contains("\"insert\":3"), shown.get(0));
	}

	// ---------------------------------------------------------------- helpers

	/** Connects to the stand-in, opens the shop database in the tree and selects its orders collection. */
	private CollectionRef selectOrders() {
		ConnectionSelection tree = window.getConnectionSelection();
		ConnectionInfo info = ConnectionRegistry.getInstance().addConnection(ConnectionInfo.standalone("shop server", "127.0.0.1", port(server)));
		window.getConnector().openConnection(info.getId(), true);
		pumpUntil(() -> !tree.getDatabaseNodes().isEmpty());
		DatabaseRef shop = tree.getDatabaseNodes().get(0).getDatabaseRefs().stream().filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		tree.getViewer().expandToLevel(shop, 2);
		pumpUntil(() -> !shop.getCollections().isEmpty());
		CollectionRef orders = shop.getCollections().get(0);
		tree.getViewer().setSelection(new StructuredSelection(orders), true);
		return orders;
	}

	private static int port(MongoServer server) {
		return server.getLocalAddress().getPort();
	}

	/** Until the window closes, presses the button of each dialog with the given title once it shows, after acting on it. */
	private void answer(String title, String button, java.util.function.Consumer<Shell> action) {
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getText().equals(title)).findFirst().ifPresent(dialog -> {
					action.accept(dialog);
					find(dialog, Button.class, b -> b.getText().equals(button)).notifyListeners(SWT.Selection, new Event());
				});
				if (!display.isDisposed()) {
					display.timerExec(50, this);
				}
			}
		});
	}

	@Test
	void saveAsRenamesTheTabAndLoadTaskOfItsTaskBringsTheTabForward() {
		window.openNewTask(app.task.ui.AppAction.EXPORT);
		t3.utils.export.exporter.gui.ExportTab export = (t3.utils.export.exporter.gui.ExportTab) window.getTabFolder().getActiveView();
		org.eclipse.swt.widgets.Text folder = find(export, org.eclipse.swt.widgets.Text.class, t -> true);
		folder.setText(dir.resolve("exp2").toString());
		String name = "exp " + System.nanoTime();
		answer("Save task", "OK", dialog -> find(dialog, org.eclipse.swt.widgets.Text.class, t -> true).setText(name));
		ShellMenuBuilder.taskEditorOf(export).saveTaskAs();
		assertEquals(name, window.getTabFolder().getViewTabFolder().getSelection().getText());

		// An edit not saved, then File > Load task picks the task saved as: its tab, this one, comes forward with the edit.
		folder.setText(dir.resolve("changed").toString());
		answer("Load task", "OK", dialog -> {
			org.eclipse.swt.widgets.List list = find(dialog, org.eclipse.swt.widgets.List.class, l -> true);
			list.select(list.indexOf(name));
		});
		ShellMenuBuilder.taskEditorOf(export).load();
		boolean same = export == window.getTabFolder().getActiveView();
		String shown = folder.getText();
		window.getOpenViews().forEach(view -> view.close(false));
		assertTrue(same);
		assertEquals(dir.resolve("changed").toString(), shown);
	}

	@Test
	void fileTaskItemsReachTheReschemaMigrationToSqlAndScriptTabs() {
		// The reschema, migration and script tabs as OpenItemTabs opens them once the licence check has passed.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter reschema = new DocWriter(folder, SWT.CLOSE);
		reschema.setControl(t3.eldanex.gui.reschema.ReschemaTab.create(folder, reschema, (t3.task.ReschemaTask) window.newTask(app.task.ui.AppAction.RESCHEMA)));
		DocWriter migration = new DocWriter(folder, SWT.CLOSE);
		migration.setControl(t3.eldanex.gui.reversemigration.MigrationToSqlTab.create(folder, migration, null,
				(t3.task.MigrationToSqlTask) window.newTask(app.task.ui.AppAction.MIGRATION_TO_SQL)));
		DocWriter script = new DocWriter(folder, SWT.CLOSE);
		t3.task.IntelliShellTask task = new t3.task.IntelliShellTask("IntelliShell Script");
		script.setControl(t3.eldanex.gui.intellishell.script.editor.IntelliShellTab.create(folder, script, task.getScriptJob(), task));
		String[] name = {null};
		answer("Save task", "OK", dialog -> find(dialog, org.eclipse.swt.widgets.Text.class, t -> true).setText(name[0]));
		for (DocWriter item : List.of(reschema, migration, script)) {
			name[0] = "task " + System.nanoTime();
			// File > Save task as saves the tab's task under the new name, which the tab then shows.
			ShellMenuBuilder.taskEditorOf(item.getControl()).saveTaskAs();
			assertEquals(name[0], item.getText());
			assertTrue(app.task.TaskRegistry.getInstance().getTasks().stream().anyMatch(t -> name[0].equals(t.getName())));
		}
		// File > Load task on the script tab lists the saved script tasks (opening the picked one is the export tab's test).
		List<String> listed = new java.util.ArrayList<>();
		answer("Load task", "Cancel", dialog -> listed.addAll(List.of(find(dialog, org.eclipse.swt.widgets.List.class, l -> true).getItems())));
		ShellMenuBuilder.taskEditorOf(script.getControl()).load();
		assertTrue(listed.contains(name[0]));
		window.getOpenViews().forEach(view -> view.close(false));
	}

	@Test
	void anOpenMigrationToSqlTabOffersAnSqlConnectionAsSoonAsItIsAdded() {
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		item.setControl(t3.eldanex.gui.reversemigration.MigrationToSqlTab.create(folder, item, null,
				(t3.task.MigrationToSqlTask) window.newTask(app.task.ui.AppAction.MIGRATION_TO_SQL)));
		// The SQL target connection, the second combo.
		org.eclipse.swt.widgets.Combo target = (org.eclipse.swt.widgets.Combo) Arrays.stream(find((Composite) item.getControl(),
				org.eclipse.swt.widgets.Combo.class, c -> true).getParent().getChildren()).filter(org.eclipse.swt.widgets.Combo.class::isInstance).toList().get(1);
		// What File > Manage SQL Connections > Add... > OK saves.
		t3.sqlnosql.connections.SqlConnection added = new t3.sqlnosql.connections.SqlConnection("added " + System.nanoTime(), "jdbc:sqlite:" + dir.resolve("a.db"), "");
		t3.sqlnosql.connections.SqlConnectionStore.getInstance().add(added);
		pumpUntil(() -> List.of(target.getItems()).contains(added.getName()));
		t3.sqlnosql.connections.SqlConnectionStore.getInstance().remove(added.getId());
		((t3.utils.swt.tabs.ActiveView) item.getControl()).close(false);
		while (display.readAndDispatch()) {
		}
	}

	@Test
	void exportTaskRunFromItsTabIsListedInTheOperationsPane() {
		// The export tab as OpenItemTabs opens it once the licence check has passed; no source, so the tab's own check passes too.
		ViewTabFolder tabs = window.getTabFolder().getViewTabFolder();
		t3.task.ExportTask task = (t3.task.ExportTask) window.newTask(app.task.ui.AppAction.EXPORT);
		t3.utils.export.exporter.gui.ExportTab export = t3.utils.export.exporter.gui.ExportTab.create(tabs, new DocWriter(tabs, SWT.CLOSE), task);
		export.load(task);
		find(export, org.eclipse.swt.widgets.Text.class, t -> true).setText(dir.toString());
		List<String> shown = new java.util.ArrayList<>();
		answer("Export", "OK", dialog -> shown.add(dialog.getText()));
		answer("Export failed", "OK", dialog -> shown.add(dialog.getText()));
		find(export, Button.class, b -> b.getText().equals("Run")).notifyListeners(SWT.Selection, new Event());
		pumpUntil(() -> !shown.isEmpty());
		// the run has its entry, as a run from the Tasks list has
		assertTrue(window.getOperationsPane().getOperationsView().getTasks().stream()
				.anyMatch(t -> t.getTitle().equals("Task: " + task.getName()) && t.isFinished()));
		export.close(false);
	}

	private void pumpUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	private static MenuItem item(Menu menu, String text) {
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text) || i.getText().startsWith(text + "\t")).findFirst().orElseThrow();
	}

	private static <T extends Control> T find(Composite root, Class<T> type, java.util.function.Predicate<T> match) {
		for (Control c : root.getChildren()) {
			if (type.isInstance(c) && match.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Composite composite) {
				T found = find(composite, type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
