/*
 * Drives the main window through SWT events on a new Display for each test. The window is opened
 * in the order the start sequence uses, then checked for menus, panes, the welcome tab, tool bar
 * overflow, operations and connecting to a database. Menus get SWT.Show before their items are
 * read, as their labels and enabling follow the window's state when shown. Queued work is awaited
 * by pumping the event loop with a short timer, so sleep always wakes. Tests that change stored
 * preferences clear them at the end, so later windows open at the default layout.
 */
package app.eldanex.gui;

import org.bson.Document;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import de.bwaldvogel.mongo.MongoServer;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import standin.MongoStandIn;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseRef;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import app.utils.AppPaths;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.operations.OperationsTab;
import t3.utils.operations.TaskQueue;
import t3.utils.tasks.ProgressTask;

/** The main window as the start sequence opens it behind the licence check: menus, panes, welcome tab, closing and layout restore. */
class AppWindowTest {

	/**
	 * Created before and disposed after each test, so every shell of a test goes with it.
	 */
	private Display display;

	@BeforeEach
	void createDisplay() {
		display = new Display();
	}

	@AfterEach
	void disposeDisplay() {
		display.dispose();
	}

	/** Builds and opens the window in the order AppStartup.run() does once the licence check has passed. */
	private AppWindow openWindow() {
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		return window;
	}

	/**
	 * Matches the exact text, mnemonic ampersand included, and throws NoSuchElementException when
	 * no item has it, so a renamed item fails the test at once.
	 */
	private static MenuItem item(Menu menu, String text) {
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
	}

	/**
	 * Mimics a click on a check item: SWT changes the selection before notifying, so the state is
	 * set here before the Selection event is sent.
	 */
	private static void choose(MenuItem item, boolean checked) {
		item.setSelection(checked);
		item.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void windowOpensWithMenusPanesAndWelcomeTab() {
		AppWindow window = openWindow();
		// getShell is static, so the shell is reached through the class, not the instance.
		Shell shell = AppWindow.getShell();

		assertTrue(window.isOpen());
		List<String> menus = Arrays.stream(shell.getMenuBar().getItems()).map(MenuItem::getText).toList();
		// containsAll allows extra menus, and the actual list is printed on failure.
		assertTrue(menus.containsAll(List.of("&File", "&Edit", "&Database", "Co&llection", "&Index", "Docu&ment", "&View", "&Help")), menus.toString());
		// The Database menu follows the tree: with no database selected it offers to add, not to drop one.
		Menu database = item(shell.getMenuBar(), "&Database").getMenu();
		database.notifyListeners(SWT.Show, new Event());
		assertFalse(item(database, "&Drop Database").getEnabled());
		assertTrue(Arrays.stream(database.getItems()).map(MenuItem::getText).toList().contains("Add C&ollection..."));
		assertTrue(window.getToolbarContainer().isVisible());
		assertTrue(window.getConnectionPane().isVisible());
		// No connection has been opened yet, so the tree starts empty.
		assertTrue(window.getConnectionSelection().getConnections().isEmpty());
		assertTrue(window.isSidePaneVisible());
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		// At start the folder holds only the welcome tab.
		assertEquals(1, folder.getItemCount());
		assertInstanceOf(t3.eldanex.gui.onboarding.OnboardingTab.class, folder.getItem(0).getControl());

		// The View menu's toolbar item follows the toolbar and toggles it.
		Menu view = item(shell.getMenuBar(), "&View").getMenu();
		view.notifyListeners(SWT.Show, new Event());
		// Unchecking hides the toolbar; the next lookup only finds "Show Global Toolbar" because
		// the label follows the new state once the menu shows again.
		choose(item(view, "Hide Global Toolbar"), false);
		assertFalse(window.isGlobalToolbarVisible());
		// The menu must be shown again for its item label to follow the hidden toolbar.
		view.notifyListeners(SWT.Show, new Event());
		choose(item(view, "Show Global Toolbar"), true);
		assertTrue(window.isGlobalToolbarVisible());

		// Help > Quickstart does not open a second welcome tab.
		item(item(shell.getMenuBar(), "&Help").getMenu(), "Quickstart").notifyListeners(SWT.Selection, new Event());
		assertEquals(1, folder.getItemCount());
		window.closeWindow();
	}

	@Test
	void theWelcomeTabClosedWithItsCrossStaysClosed() {
		AppWindow window = openWindow();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		org.eclipse.swt.custom.CTabItem welcome = folder.getItem(0);
		// The tab's bounds locate its close cross, which sits near the right edge.
		Rectangle tab = welcome.getBounds();
		// The user clicks the tab's ×, at the right end of the tab.
		for (int x = tab.x + tab.width - 1; x > tab.x && !welcome.isDisposed(); x--) {
			for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
				Event click = new Event();
				click.x = x;
				click.y = tab.y + tab.height / 2;
				// Button 1 is the left mouse button.
				click.button = 1;
				folder.notifyListeners(type, click);
			}
		}
		// The tab item is gone at once; the folder's count is checked only after the work the
		// close queued has run.
		assertTrue(welcome.isDisposed());
		// what the close queued has run
		boolean[] ran = new boolean[1];
		display.asyncExec(() -> ran[0] = true);
		while (!ran[0]) {
			pump();
		}
		assertEquals(0, folder.getItemCount());
		window.closeWindow();
	}

	@Test
	void closingSavesLayoutAndNextStartRestoresIt() throws Exception {
		AppWindow first = openWindow();
		Shell shell = AppWindow.getShell();
		// Bounds that differ from the default make a restore visible; the shell's actual bounds
		// are then read, since the window manager may adjust them.
		shell.setBounds(40, 50, 900, 640);
		Rectangle saved = shell.getBounds();
		Menu view = item(shell.getMenuBar(), "&View").getMenu();
		view.notifyListeners(SWT.Show, new Event());
		// Hiding the toolbar checks that its visibility is saved with the layout too.
		choose(item(view, "Hide Global Toolbar"), false);

		// File > Exit takes the user's close path: tabs are asked, the layout saved, the shell disposed.
		item(item(shell.getMenuBar(), "&File").getMenu(), "E&xit").notifyListeners(SWT.Selection, new Event());
		assertTrue(shell.isDisposed());
		assertTrue(first.isShuttingDown());
		// uiState in preferences.json holds mainWindow.bounds as x, y, width, height, so index 2
		// is the width.
		var uiState = JsonParser.parseString(Files.readString(AppPaths.resolve("preferences.json")))
				.getAsJsonObject().getAsJsonObject("uiState");
		assertEquals(saved.width, uiState.getAsJsonArray("mainWindow.bounds").get(2).getAsInt());

		// A second window in the same test reads what the first one wrote.
		AppWindow second = openWindow();
		Rectangle restored = AppWindow.getShell().getBounds();
		assertArrayEquals(new int[] { saved.x, saved.y, saved.width, saved.height },
				new int[] { restored.x, restored.y, restored.width, restored.height });
		assertFalse(second.isGlobalToolbarVisible());
		// The toolbar is shown again before closing, so the saved state left for later tests has
		// it visible.
		second.setGlobalToolbarVisible(true);
		second.closeWindow();
		// the next test class's window opens at the default size again
		t3.utils.store.AppPreferences.getInstance().getUiState().putIntArray("mainWindow.bounds", null);
		t3.utils.store.AppPreferences.getInstance().save();
	}

	@Test
	void closingWithTheAiHelperPaneShownSavesTheSideBarsOwnWidth() {
		// The AI helper setting is global, so its old value is kept here and put back in finally.
		boolean enabled = t3.utils.ad.store.AiSettings.getInstance().isAiHelperEnabled();
		t3.utils.ad.store.AiSettings.getInstance().setAiHelperEnabled(true);
		try {
			AppWindow first = openWindow();
			org.eclipse.swt.custom.SashForm sash = (org.eclipse.swt.custom.SashForm) first.getSideBar().getParent();
			// Three weights for the sash's three children; the side bar is the third, as the
			// getWeights()[2] check shows.
			sash.setWeights(22, 58, 20);
			// The weights read back, not those set, are what the restored layout must equal.
			int[] own = sash.getWeights();
			// The AI helper pane, shown, widens the side bar while it shows.
			first.getSideBar().showPane((t3.eldanex.gui.panes.ResizablePane) Arrays.stream(first.getSideBar().getChildren())
					.filter(t3.eldanex.gui.panes.AiHelperPane.class::isInstance).findFirst().orElseThrow());
			assertTrue(sash.getWeights()[2] > own[2]);
			// File > Exit closes the first window while the pane is still shown.
			item(item(AppWindow.getShell().getMenuBar(), "&File").getMenu(), "E&xit").notifyListeners(SWT.Selection, new Event());

			// The next start, without the pane, has the side bar at its own width.
			AppWindow second = openWindow();
			// Equal weights show that the widened size was not saved.
			assertArrayEquals(own, ((org.eclipse.swt.custom.SashForm) second.getSideBar().getParent()).getWeights());
			second.closeWindow();
		} finally {
			t3.utils.ad.store.AiSettings.getInstance().setAiHelperEnabled(enabled);
			// the next test's window opens at the default layout again
			t3.utils.store.AppPreferences.getInstance().getPaneSizes().putWeights("mainWindow.sash", null);
			t3.utils.store.AppPreferences.getInstance().getUiState().putIntArray("mainWindow.bounds", null);
			t3.utils.store.AppPreferences.getInstance().save();
		}
	}

	@Test
	void operationsPaneListsTheBackgroundTasks() {
		AppWindow window = openWindow();
		// The task is started and completed at once; the pane learns of it asynchronously, hence
		// the polling below.
		ProgressTask task = window.getProgressManager().newBuilder().title("Copying orders").build();
		task.start();
		task.complete("Done");
		// Up to 50 rounds: dispatch everything queued, then sleep until the 20 ms timer wakes the
		// loop.
		for (int i = 0; i < 50 && window.getOperationsPane().getOperationsView().getTasks().isEmpty(); i++) {
			while (display.readAndDispatch()) {
			}
			display.timerExec(20, () -> {
			});
			display.sleep();
		}
		assertTrue(window.getOperationsPane().getOperationsView().getTasks().contains(task));

		// "Pop out into full tab" moves the list into an Operations tab; there the finished
		// operation is selected and removed, and closing the tab hands the list back to the pane.
		click(toolItem(window.getOperationsPane(), "Pop out into full tab"));
		// The new tab becomes the active view, and assertInstanceOf returns it already cast.
		OperationsTab tab = assertInstanceOf(OperationsTab.class, window.getTabFolder().getActiveView());
		TaskQueue queue = window.getTaskQueue();
		// The one TaskQueue is reparented into the tab, not copied.
		assertEquals(tab, queue.getParent());
		// Rows fill in asynchronously, so the tree is polled before its first item is read.
		for (int i = 0; i < 50 && queue.getViewer().getTree().getItemCount() == 0; i++) {
			pump();
		}
		// Selecting the first row's data, the finished task, is what enables the remove item.
		queue.getViewer().setSelection(new StructuredSelection(queue.getViewer().getTree().getItem(0).getData()));
		ToolItem remove = toolItem(tab, "Remove one finished operation");
		assertTrue(remove.isEnabled());
		click(remove);
		assertFalse(queue.getTasks().contains(task));
		assertEquals(0, queue.getViewer().getTree().getItemCount());
		assertFalse(remove.isEnabled());
		// The tab is disposed, but the queue outlives it and moves back into the pane's view
		// container.
		tab.close(false);
		assertTrue(tab.isDisposed());
		assertFalse(queue.isDisposed());
		assertEquals(window.getOperationsPane().getViewContainer(), queue.getParent());
		window.closeWindow();
	}

	@Test
	void mainToolBarItemsThatDoNotFitGoToItsOverflowMenu() {
		openWindow();
		Shell shell = AppWindow.getShell();
		// toolBar is a static field of GlobalToolBar, shared by the open window.
		ToolBar bar = GlobalToolBar.toolBar;
		// The items a licence adds stand as plain items before the spacer and Feedback (no licence check is passed).
		for (String name : List.of("Collection", "IntelliShell", "Aggregate", "Tasks", "Data Masking", "SQL Migration", "Users", "Roles")) {
			// Inserting at count − 2 puts each item before the last two, the spacer and Feedback,
			// so they stay at the end.
			new ToolItem(bar, SWT.PUSH, bar.getItemCount() - 2).setText(name);
		}
		// A wide shell first, so every item is laid out and its bounds are known.
		shell.setSize(1276, 1029);
		pump();
		// The window so narrow that the tool bar ends in the blank before its last item: GTK's overflow arrow shows there.
		int width = bar.getItem(bar.getItemCount() - 1).getBounds().x + 3;
		// Shell width minus bar width is the space around the bar; adding the target width gives a
		// shell in which the bar is exactly that wide.
		shell.setSize(shell.getSize().x - bar.getSize().x + width, 819);
		// Layout under GTK settles over several event rounds, so the check is polled for up to 20
		// seconds.
		long end = System.currentTimeMillis() + 20_000;
		while (!(bar.getSize().x == width && CollectionTabTest.overflowArrowShown(bar)) && System.currentTimeMillis() < end) {
			pump();
		}
		// On failure the bar's bounds and the target width are printed.
		assertTrue(bar.getSize().x == width && CollectionTabTest.overflowArrowShown(bar), bar.getBounds() + " " + width);
	}

	@Test
	void maskingAndSqlMigrationToolBarsPutWhatTheOpeningSizeCutsIntoTheirOverflowMenus() {
		AppWindow window = openWindow();
		// Stops the migration tutorial from being shown again before the migration tab is built.
		t3.utils.store.AppPreferences.getInstance().setMigrationFromSqlTutorialDontShowAgain(true);
		// The masking and SQL → MongoDB tabs as OpenItemTabs opens them once the licence check has passed.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		t3.utils.swt.tabs.DocWriter masking = new t3.utils.swt.tabs.DocWriter(folder, SWT.CLOSE);
		masking.setControl(eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab.create(folder, masking, null,
				(t3.task.DataMaskingTask) window.newTask(app.task.ui.AppAction.DATA_MASKING)));
		t3.utils.swt.tabs.DocWriter migration = new t3.utils.swt.tabs.DocWriter(folder, SWT.CLOSE);
		t3.task.SqlMigrationTask task = (t3.task.SqlMigrationTask) window.newTask(app.task.ui.AppAction.MIGRATION_FROM_SQL);
		migration.setControl(t3.eldanex.gui.sqlmigration.SqlImportTab.createForJob(folder, migration, task.getJob(), task));
		for (t3.utils.swt.tabs.DocWriter item : List.of(masking, migration)) {
			// Breadth-first walk: the list grows while it is read, so every nested control is
			// visited once.
			List<Control> all = new java.util.ArrayList<>(List.of(item.getControl()));
			for (int i = 0; i < all.size(); i++) {
				all.addAll(all.get(i) instanceof Composite composite ? List.of(composite.getChildren()) : List.of());
			}
			// The first TaskToolBar found in the tab gives the run tool bar.
			ToolBar run = all.stream().filter(app.task.ui.TaskToolBar.class::isInstance).map(c -> ((app.task.ui.TaskToolBar) c).getToolBar()).findFirst().orElseThrow();
			// The items a licence adds before the run items (no licence check is passed).
			for (String name : List.of("Schedule", "Save task as", "Save task", "Load task")) {
				// Each insert goes to index 0, so the four end up reversed before the run items:
				// Load task, Save task, Save task as, Schedule.
				new ToolItem(run, SWT.PUSH, 0).setText(name);
			}
			// The masking tab's unit items, cut at "Run enabl…", and the migration's run items, cut at "Run se…", and its units' items.
			ToolBar units = (ToolBar) all.stream().filter(c -> c instanceof ToolBar b && b.getItemCount() >= 4 && b != run).findFirst().orElseThrow();
			folder.setSelection(item);
			window.getShell().setSize(1018, 790);
			((Composite) item.getControl()).layout(true, true);
			// For the migration tab both its run bar and its units bar are checked; for masking
			// only the units bar is.
			for (ToolBar bar : item == migration ? List.of(run, units) : List.of(units)) {
				// Inside the tab, wide enough for GTK to show its first item and its arrow (narrower, it shows the items cut), the arrow shown.
				java.util.function.BooleanSupplier shown = () -> bar.getBounds().x + bar.getSize().x <= bar.getParent().getClientArea().width
						&& bar.getSize().x >= bar.getItem(0).getWidth() + 24 && CollectionTabTest.overflowArrowShown(bar);
				long end = System.currentTimeMillis() + 20_000;
				while (!shown.getAsBoolean() && System.currentTimeMillis() < end) {
					pump();
				}
				assertTrue(shown.getAsBoolean(), bar.getBounds() + "");
			}
		}
		// Closes every open view with close(false), as the Operations tab was closed earlier.
		window.getOpenViews().forEach(view -> view.close(false));
	}

	/**
	 * Dispatches all pending events, then sleeps; the 20 ms no-op timer makes sleep return even
	 * when nothing else arrives.
	 */
	private void pump() {
		while (display.readAndDispatch()) {
		}
		display.timerExec(20, () -> {
		});
		display.sleep();
	}

	private static void click(ToolItem item) {
		item.notifyListeners(SWT.Selection, new Event());
	}

	/** The tool item with the given tool tip among the tool bars inside the control. */
	private static ToolItem toolItem(Control control, String toolTip) {
		if (control instanceof ToolBar bar) {
			for (ToolItem item : bar.getItems()) {
				if (toolTip.equals(item.getToolTipText())) {
					return item;
				}
			}
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				ToolItem item = toolItem(child, toolTip);
				if (item != null) {
					return item;
				}
			}
		}
		return null;
	}

	@Test
	void aConnectFinishingAfterTheWindowClosedOpensNothing() {
		AppWindow window = openWindow();
		// The connection is registered, but it is only opened after closeWindow.
		ConnectionInfo info = ConnectionRegistry.getInstance().addConnection(ConnectionInfo.standalone("late", "127.0.0.1", 1));
		// The connector tells the window of a connection once it is open; closing the program closes
		// the window, then all connections, then runs what is still queued: the window connects no more.
		window.closeWindow();
		// The test passes when this call returns without error after the window has closed.
		window.openConnection(info);
	}

	@Test
	void connectingShowsTheServerWithItsDatabasesInTheTree() {
		// Port 0 lets the system pick a free port, which is read back from the server's local
		// address.
		MongoServer server = MongoStandIn.start(0);
		int port = server.getLocalAddress().getPort();
		// A separate client writes one document, creating shop and orders; try-with-resources
		// closes it before the window connects.
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
			client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
		}
		AppWindow window = openWindow();
		ConnectionSelection tree = window.getConnectionSelection();
		ConnectionInfo info = ConnectionRegistry.getInstance().addConnection(ConnectionInfo.standalone("shop server", "127.0.0.1", port));
		Connection2 connection = window.getConnector().openConnection(info.getId(), true);
		assertTrue(connection.isConnected());
		// Database nodes appear asynchronously; unlike pump, this loop only sleeps when nothing
		// was dispatched, for up to 100 rounds.
		for (int i = 0; i < 100 && tree.getDatabaseNodes().isEmpty(); i++) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		t3.utils.tree.Database node = tree.getDatabaseNodes().get(0);
		assertEquals(connection, node.getConnection());
		DatabaseRef shop = node.getDatabaseRefs().stream().filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		// Opening the database in the tree reads its collections.
		tree.getViewer().expandToLevel(shop, 2);
		for (int i = 0; i < 100 && shop.getCollections().isEmpty(); i++) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertEquals(List.of("orders"), shop.getCollections().stream().map(CollectionRef::getName).toList());
		// With the database selected, the Database menu offers to drop it and to add a collection.
		tree.getViewer().setSelection(new StructuredSelection(shop), true);
		Menu database = item(AppWindow.getShell().getMenuBar(), "&Database").getMenu();
		database.notifyListeners(SWT.Show, new Event());
		assertTrue(item(database, "&Drop Database").getEnabled());
		assertTrue(item(database, "Add C&ollection...").getEnabled());
		window.closeWindow();
		// The registry's connections close before the server stops; the display is disposed after
		// the test.
		ConnectionRegistry.getInstance().closeAll();
		server.shutdownNow();
	}
}
