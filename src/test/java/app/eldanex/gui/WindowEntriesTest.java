/*
 * Opens the real application window on a fresh Display for each test and exercises window entries:
 * the tasks tab with its keys and menu, new task tabs and their titles, the save and close prompts
 * at exit, keyboard tab switching, the New Task dialog, CSV import scrolling and the AI helper
 * side tab. Dialogs open modally and block the caller, so each test queues timerExec runnables
 * before the action that opens a dialog. Each runnable polls until a shell with the expected title
 * appears and then answers it. Controls are found by flattening a composite's children
 * breadth-first into a list. The task registry is shared, so task names carry System.nanoTime to
 * keep them apart.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.task.ui.AppAction;
import app.task.ui.TasksTab;
import t3.eldanex.gui.panes.AiHelperPane;
import t3.utils.ad.store.AiSettings;
import t3.utils.export.collectionimport.CsvImportTab;
import t3.utils.export.collectionimport.JsonImportContent;
import t3.utils.export.collectionimport.JsonImportTab;
import t3.utils.export.exporter.gui.ExportTab;
import t3.utils.store.AppPreferences;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/** The window's entries behind the licence check: the tasks tab, new tasks and the global AI helper pane. */
class WindowEntriesTest {

	/**
	 * Only the discard-all test uses this directory, for its connection registry file.
	 */
	@org.junit.jupiter.api.io.TempDir
	java.nio.file.Path dir;

	private Display display;

	/**
	 * A new display is made for each test and disposed after it, so shells left open by a failing
	 * test do not reach the next test.
	 */
	@BeforeEach
	void createDisplay() {
		display = new Display();
	}

	@AfterEach
	void disposeDisplay() {
		display.dispose();
	}

	/**
	 * Uses the same initialize, loadLayout and show sequence as the other window tests.
	 */
	private AppWindow openWindow() {
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		return window;
	}

	/**
	 * Collects the control of every tab in every folder of the window, so tests can count tabs of
	 * a given kind.
	 */
	private static List<Control> tabs(AppWindow window) {
		List<Control> controls = new ArrayList<>();
		for (ViewTabFolder folder : window.getTabFolder().getFolders()) {
			for (CTabItem item : folder.getItems()) {
				controls.add(item.getControl());
			}
		}
		return controls;
	}

	@Test
	void tasksTabOpensOnceAndNewTaskOpensItsKindsTab() throws Exception {
		AppWindow window = openWindow();
		// A second showTasks call must return the same tab, and only one TasksTab may exist across
		// all folders.
		TasksTab tasks = window.showTasks();
		assertSame(tasks, window.showTasks());
		assertEquals(1, tabs(window).stream().filter(TasksTab.class::isInstance).count());

		// With no task selected (none made yet), its tool bar offers New and its tree's menu New folder and New Task.
		List<Control> all = new ArrayList<>(List.of(tasks));
		// The list grows while it is walked, so this index loop visits every descendant
		// breadth-first; a for-each loop would throw ConcurrentModificationException here.
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof Composite composite) {
				all.addAll(List.of(composite.getChildren()));
			}
		}
		assertTrue(all.stream().anyMatch(c -> c instanceof org.eclipse.swt.widgets.ToolBar bar
				&& Arrays.stream(bar.getItems()).anyMatch(item -> item.getText().equals("New"))));
		org.eclipse.swt.widgets.Tree tree = (org.eclipse.swt.widgets.Tree) all.stream()
				.filter(org.eclipse.swt.widgets.Tree.class::isInstance).findFirst().orElseThrow();
		tree.deselectAll();
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		// Each menu text is split at the tab character, so any shortcut text after it is ignored.
		assertEquals(List.of("New folder", "New Task"), Arrays.stream(tree.getMenu().getItems())
				.map(item -> item.getText().split("\t")[0]).toList());
		// A duplicate of a task that ran has not run itself.
		t3.task.EnhancedDataCompareTask ran = new t3.task.EnhancedDataCompareTask("ran " + System.nanoTime(), new t3.compare.CompareSettings());
		assertFalse(ran.run()); // refused without a licence: a failed run
		app.task.TaskRegistry.getInstance().save(ran);
		// Dispatches events until none are pending, so the tree shows the saved task by the time
		// its row is looked up.
		while (display.readAndDispatch()) {
		}
		tree.setSelection(Arrays.stream(tree.getItems()).filter(item -> ran.equals(item.getData())).findFirst().orElseThrow());
		// The shortcuts its menu shows work before the menu was first opened: Ctrl+D duplicates.
		Event ctrlD = new Event();
		// SWT.MOD1 is Ctrl on Linux and Windows and Command on macOS, and the keyCode is the
		// lowercase letter.
		ctrlD.keyCode = 'd';
		ctrlD.stateMask = SWT.MOD1;
		tree.notifyListeners(SWT.KeyDown, ctrlD);
		// find is called with a null id and the copy's name, which is the original name with "
		// (copy)" appended.
		assertTrue(app.task.TaskRegistry.getInstance().find(null, ran.getName() + " (copy)") != null);
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		Arrays.stream(tree.getMenu().getItems()).filter(item -> item.getText().startsWith("Duplicate")).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
		// Even though the source task's run failed, the copy returned by name has neither a last
		// run nor a last error.
		assertEquals(null, app.task.TaskRegistry.getInstance().find(null, ran.getName() + " (copy)").getLastRun());
		assertEquals(null, app.task.TaskRegistry.getInstance().find(null, ran.getName() + " (copy)").getLastError());
		ctrlEnterOnlyRunsAndEnterOpens(window, tasks, tree);
		// A task scheduled and run here while its own tab is open (Edit...) keeps its schedule and last run when that tab saves its copy.
		t3.task.EnhancedDataCompareTask open = new t3.task.EnhancedDataCompareTask("open & " + System.nanoTime(), new t3.compare.CompareSettings());
		app.task.TaskRegistry.getInstance().save(open);
		// Edit... opens the task's own tab, which is kept so its copy can be saved after the
		// schedule and run below.
		clickInTasksMenu(tree, open, "Edit...");
		Control compare = window.getTabFolder().getActiveView();
		window.showTasks();
		// Each handler is queued before the action whose modal dialog it answers: Schedule task
		// for Schedule, then Run tasks and Task failed for Run.
		pressDefaultButton("Schedule task");
		clickInTasksMenu(tree, open, "Schedule");
		pressDefaultButton("Run tasks");
		pressDefaultButton("Task failed");
		clickInTasksMenu(tree, open, "Run");
		java.util.function.Supplier<org.eclipse.swt.widgets.TreeItem> item = () -> Arrays.stream(tree.getItems())
				.filter(i -> open.equals(i.getData())).findFirst().orElseThrow();
		// Spins until the row's column 5 reads Failed and no Task failed shell is left, and
		// asserts the 10 second deadline on every pass.
		for (long end = System.currentTimeMillis() + 10_000; !item.get().getText(5).startsWith("Failed")
				|| Arrays.stream(display.getShells()).anyMatch(s -> "Task failed".equals(s.getText())); ) {
			assertTrue(System.currentTimeMillis() < end);
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		// Saving the edit tab's copy must keep what the schedule and the run set: column 2 stays
		// non-empty and column 5 still reads Failed.
		ShellMenuBuilder.taskEditorOf(compare).saveTask();
		while (display.readAndDispatch()) {
		}
		assertFalse(item.get().getText(2).isEmpty());
		assertTrue(item.get().getText(5).startsWith("Failed"));
		// Delete asks with the task's name as it is: its '&' doubled, as the dialog's label shows a single one.
		String[] asked = new String[1];
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				// Polls every 100 ms until a shell titled Delete exists.
				Shell dialog = Arrays.stream(display.getShells()).filter(s -> "Delete".equals(s.getText())).findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(100, this);
					return;
				}
				// All direct Label children are joined, so the check below works whichever label
				// holds the name.
				asked[0] = Arrays.stream(dialog.getChildren()).filter(org.eclipse.swt.widgets.Label.class::isInstance)
						.map(c -> ((org.eclipse.swt.widgets.Label) c).getText()).reduce("", String::concat);
				dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}
		});
		clickInTasksMenu(tree, open, "Delete");
		// For a name such as open & N, the prompt must contain 'open && N' in quotes.
		assertTrue(asked[0].contains("'" + open.getName().replace("&", "&&") + "'"), asked[0]);
		assertEquals(null, app.task.TaskRegistry.getInstance().find(open.getId(), null));

		window.openNewTask(AppAction.JSON_IMPORT);
		Control active = window.getTabFolder().getActiveView();
		assertInstanceOf(JsonImportContent.class, active, String.valueOf(active));
		// The Data Compare & Sync tab's title keeps its '&' (doubled, as SWT shows a single one).
		window.openNewTask(AppAction.DCS);
		assertEquals("Data Compare && Sync", window.getTabFolder().getViewTabFolder().getSelection().getText());
		// ... and so does its heading.
		assertEquals("Data Compare && Sync", ((org.eclipse.swt.widgets.Label) ((Composite) window.getTabFolder().getActiveView()).getChildren()[0]).getText());
		// File > Save task as and Save task reach the compare and export tabs (what the items do once the licence check has passed).
		String name = "compare " + System.nanoTime();
		// Queued before saveTaskAs opens the Save task dialog, which the runnable then fills with
		// name and confirms.
		nameInSaveTaskDialog(name);
		ShellMenuBuilder.taskEditorOf(window.getTabFolder().getActiveView()).saveTaskAs();
		// The tab's title follows the new name.
		assertEquals(name, window.getTabFolder().getViewTabFolder().getSelection().getText());
		assertTrue(app.task.TaskRegistry.getInstance().getTasks().stream().anyMatch(t -> t.getType() == AppAction.DCS && name.equals(t.getName())));
		window.openNewTask(AppAction.EXPORT);
		t3.utils.export.exporter.gui.ExportTab export = (t3.utils.export.exporter.gui.ExportTab) window.getTabFolder().getActiveView();
		ShellMenuBuilder.taskEditorOf(export).saveTask();
		app.task.Task saved = app.task.TaskRegistry.getInstance().find(export.getTask().getId(), null);
		// After Save task as, opening either task (as the tasks tab's Open does) brings up that task's own tab.
		nameInSaveTaskDialog(name + " export");
		ShellMenuBuilder.taskEditorOf(export).saveTaskAs();
		// The task saved before Save task as keeps its own id, so opening it brings up another
		// tab, while opening the new name returns to the existing export tab.
		OpenItemTabs.getInstance().open(saved);
		assertFalse(export == window.getTabFolder().getActiveView());
		OpenItemTabs.getInstance().open(app.task.TaskRegistry.getInstance().find(null, name + " export"));
		assertSame(export, window.getTabFolder().getActiveView());
		// The export tab's heading keeps a task name's '&' too.
		export.getTask().setName("Orders & Customers");
		// Reloading the renamed task rebuilds the heading, which must then show the '&' doubled.
		export.load(export.getTask());
		assertEquals("Orders && Customers", ((org.eclipse.swt.widgets.Label) export.getChildren()[0]).getText());
		window.closeWindow();
	}

	/** In the tasks list Enter opens the selected task's tab, and Ctrl+Enter (the menu's Run) only asks to run it. */
	private void ctrlEnterOnlyRunsAndEnterOpens(AppWindow window, TasksTab tasks, org.eclipse.swt.widgets.Tree tree) throws Exception {
		// Runs the same Enter key and default selection twice, first with MOD1 and then with no
		// modifier, and records which dialogs appeared and which view was active after each pass.
		// Only the Ctrl pass may show Run tasks and keep the tasks tab active, while the plain
		// pass must open the task's compare tab. The task is deleted in finally, so a failed
		// assertion leaves no entry behind.
		t3.task.EnhancedDataCompareTask task = new t3.task.EnhancedDataCompareTask("keys " + System.nanoTime(), new t3.compare.CompareSettings());
		app.task.TaskRegistry.getInstance().save(task);
		List<String> asked = new ArrayList<>();
		List<Control> shown = new ArrayList<>();
		try {
			for (int modifier : new int[] { SWT.MOD1, 0 }) {
				window.showTasks();
				while (display.readAndDispatch()) {
				}
				tree.setSelection(Arrays.stream(tree.getItems()).filter(item -> task.equals(item.getData())).findFirst().orElseThrow());
				// Closes the first visible Run tasks dialog. Polling continues only while asked is
				// empty, so in the second pass the runnable checks once and then stops.
				display.timerExec(100, new Runnable() {
					@Override
					public void run() {
						Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.isVisible() && "Run tasks".equals(s.getText())).findFirst().orElse(null);
						if (dialog != null) {
							asked.add(dialog.getText());
							dialog.close();
						} else if (asked.isEmpty()) {
							display.timerExec(100, this);
						}
					}
				});
				// What the tree gets from GTK for Enter, with or without Ctrl (as xdotool's keys show): the key,
				// and then the row's activation, also when the key was taken.
				Event key = new Event();
				// The key comes first and DefaultSelection second, both with the same stateMask,
				// because the tree gets both even when the key handler has already taken the key.
				key.keyCode = SWT.CR;
				key.stateMask = modifier;
				tree.notifyListeners(SWT.KeyDown, key);
				Event activation = new Event();
				activation.stateMask = modifier;
				tree.notifyListeners(SWT.DefaultSelection, activation);
				while (display.readAndDispatch()) {
				}
				shown.add(window.getTabFolder().getActiveView());
			}
		} finally {
			app.task.TaskRegistry.getInstance().delete(task);
		}
		assertEquals(List.of("Run tasks"), asked);
		assertSame(tasks, shown.get(0));
		assertInstanceOf(t3.compare.gui.DataCompareTab.class, shown.get(1));
		// Returns to the tasks tab before the caller continues.
		window.showTasks();
	}

	/**
	 * Flushes pending events, selects the task's row, and sends Show so the menu builds its items
	 * for that selection. It then fires the item whose text before any tab character equals text,
	 * and throws if the row or the item is missing.
	 */
	private void clickInTasksMenu(org.eclipse.swt.widgets.Tree tree, app.task.Task task, String text) {
		while (display.readAndDispatch()) {
		}
		tree.setSelection(Arrays.stream(tree.getItems()).filter(item -> task.equals(item.getData())).findFirst().orElseThrow());
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		Arrays.stream(tree.getMenu().getItems()).filter(item -> item.getText().split("\t")[0].equals(text)).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
	}

	/** Presses the default button of the dialog with this title once it shows. */
	private void pressDefaultButton(String title) {
		// Keeps polling every 100 ms while no shell has exactly this title, then fires that
		// shell's default button once.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				Shell dialog = Arrays.stream(display.getShells()).filter(s -> title.equals(s.getText())).findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(100, this);
					return;
				}
				dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** Types the name into the Save task dialog once it shows, and presses its default button. */
	private void nameInSaveTaskDialog(String name) {
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				Shell dialog = Arrays.stream(display.getShells()).filter(s -> "Save task".equals(s.getText())).findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(100, this);
					return;
				}
				// The Save task dialog's children are flattened breadth-first, and the first Text
				// found receives the name.
				List<Control> all = new ArrayList<>(List.of(dialog.getChildren()));
				for (int i = 0; i < all.size(); i++) {
					if (all.get(i) instanceof Composite composite) {
						all.addAll(List.of(composite.getChildren()));
					}
				}
				all.stream().filter(org.eclipse.swt.widgets.Text.class::isInstance).findFirst()
						.ifPresent(text -> ((org.eclipse.swt.widgets.Text) text).setText(name));
				dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** Presses the given button of each save prompt of a closing tab, recording the prompts' titles. */
	private void answerPrompts(String button, List<String> titles) {
		// Unlike the other helpers, this one repeats every 50 ms for as long as the display lives.
		// On each pass it answers any visible shell titled Close ... or ending in Import and
		// records the title, so the list shows how many prompts appeared and in what order.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				// The import tabs' own prompt is titled with the task's name; its Cancel is pressed (No in the aggregation editor's).
				Arrays.stream(display.getShells()).filter(s -> s.isVisible() && (s.getText().startsWith("Close ") || s.getText().endsWith(" Import")))
						.findFirst().ifPresent(dialog -> {
					titles.add(dialog.getText());
					List<Control> all = new ArrayList<>(List.of(dialog.getChildren()));
					for (int i = 0; i < all.size(); i++) {
						if (all.get(i) instanceof Composite composite) {
							all.addAll(List.of(composite.getChildren()));
						}
					}
					// Presses the first Button in breadth-first order whose text is button, Cancel
					// or &No; orElseThrow fails inside the runnable if there is none.
					all.stream().filter(c -> c instanceof org.eclipse.swt.widgets.Button b && (b.getText().equals(button) || b.getText().equals("Cancel") || b.getText().equals("&No"))).findFirst()
							.orElseThrow().notifyListeners(SWT.Selection, new Event());
				});
				// The chain stops once the test has disposed the display, since timerExec on a
				// disposed display throws.
				if (!display.isDisposed()) {
					display.timerExec(50, this);
				}
			}
		});
	}

	/**
	 * Both the masking task and the export task are new and never saved, and the export tab also
	 * gets an edit, so closing it asks.
	 */
	@Test
	void closingOrExitingWithUnsavedTaskTabsAsksAndCancelKeepsThem() {
		AppWindow window = openWindow();
		// The masking (new, so not saved) and export tabs as OpenItemTabs opens them once the licence check has passed.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab.create(folder, new t3.utils.swt.tabs.DocWriter(folder, SWT.CLOSE), null,
				(t3.task.DataMaskingTask) window.newTask(AppAction.DATA_MASKING));
		CTabItem item = new t3.utils.swt.tabs.DocWriter(folder, SWT.CLOSE);
		t3.utils.export.exporter.gui.ExportTab export = t3.utils.export.exporter.gui.ExportTab.create(folder, (t3.utils.swt.tabs.DocWriter) item,
				(t3.task.ExportTask) window.newTask(AppAction.EXPORT));
		export.load(export.getTask());
		item.setControl(export);
		List<Control> all = new ArrayList<>(List.of(export));
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof Composite composite) {
				all.addAll(List.of(composite.getChildren()));
			}
		}
		((org.eclipse.swt.widgets.Text) all.stream().filter(org.eclipse.swt.widgets.Text.class::isInstance).findFirst().orElseThrow()).setText("changed");
		List<String> titles = new ArrayList<>();
		answerPrompts("&Cancel", titles);
		// The tab's × asks (as the folder's close listener does), and so does File > Exit (the unsaved masking tab first), for all the tabs.
		assertFalse(folder.confirmClose(item));
		assertFalse(window.confirmClose());
		assertEquals(List.of("Close tab", "Close " + window.getOpenViews().size() + " tabs"), titles);
		assertFalse(export.isDisposed());
		// Cancel left every view open, so they are closed here before closeWindow.
		window.getOpenViews().forEach(view -> view.close(false));
		window.closeWindow();
	}

	/**
	 * The aggregation editor needs a live connection, so this test starts its own server and
	 * registry without registering the registry globally, and closes both at the end.
	 */
	@Test
	void discardAllAtExitAsksNoChangedImportTabOrAggregationEditorAgain() throws Exception {
		de.bwaldvogel.mongo.MongoServer server = standin.MongoStandIn.start(0);
		app.utils.connman.ConnectionRegistry registry = new app.utils.connman.ConnectionRegistry(dir.resolve(app.utils.connman.ConnectionRegistry.FILE_NAME));
		app.utils.connman.Connection2 connection = registry.connect(registry.addConnection(app.utils.connman.ConnectionInfo.standalone("A", "127.0.0.1",
				((java.net.InetSocketAddress) server.getLocalAddress()).getPort())), app.utils.connman.ConnectionAction.CONNECT, null).get(20, java.util.concurrent.TimeUnit.SECONDS);
		AppWindow window = openWindow();
		// A changed export tab, then changed JSON and CSV import tabs, as OpenItemTabs opens them once the licence check has passed.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		List<DocWriter> items = List.of(new DocWriter(folder, SWT.CLOSE), new DocWriter(folder, SWT.CLOSE), new DocWriter(folder, SWT.CLOSE));
		ExportTab export = ExportTab.create(folder, items.get(0), (t3.task.ExportTask) window.newTask(AppAction.EXPORT));
		export.load(export.getTask());
		items.get(0).setControl(export);
		items.get(1).setControl(JsonImportTab.create(folder, items.get(1), (t3.task.JsonImportTask) window.newTask(AppAction.JSON_IMPORT), null));
		items.get(2).setControl(CsvImportTab.create(folder, items.get(2), (t3.task.CsvImportTask) window.newTask(AppAction.CSV_IMPORT), null));
		for (DocWriter item : items) {
			List<Control> all = new ArrayList<>(List.of(item.getControl()));
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i) instanceof Composite composite) {
					all.addAll(List.of(composite.getChildren()));
				}
			}
			// reduce((a, b) -> b) keeps the last Text in breadth-first order, so each tab's last
			// text field is the one changed.
			all.stream().filter(org.eclipse.swt.widgets.Text.class::isInstance).reduce((a, b) -> b).ifPresent(t -> ((org.eclipse.swt.widgets.Text) t).setText("changed"));
		}
		// ... and a changed aggregation editor, which asks on its own.
		AppPreferences.getInstance().getCounters().setInt("feature_tour_aggregation_editor", 1);
		t3.eldanex.gui.aggregation.AggregationController editor = new t3.eldanex.gui.aggregation.AggregationController(folder, connection, "shop", "orders");
		new DocWriter(folder, SWT.CLOSE).setControl(editor);
		editor.setDirty(true);
		// The Welcome tab (first) with a key store picked on its page, which asks on its own and offers Discard All.
		org.eclipse.swt.browser.Browser page = (org.eclipse.swt.browser.Browser) Arrays.stream(((Composite) folder.getItem(0).getControl()).getChildren())
				.filter(org.eclipse.swt.browser.Browser.class::isInstance).findFirst().orElseThrow();
		List<String> picked = new ArrayList<>();
		page.addLocationListener(org.eclipse.swt.browser.LocationListener.changingAdapter(e -> picked.add(e.location)));
		// The page navigates by script, and the loop pumps events for up to 10 seconds until the
		// location listener has recorded that address.
		page.execute("location.href = 'three://keystore/cryptographic/mine'");
		for (long end = System.currentTimeMillis() + 10_000; !picked.contains("three://keystore/cryptographic/mine") && System.currentTimeMillis() < end;) {
			display.readAndDispatch();
		}
		List<String> titles = new ArrayList<>();
		answerPrompts("Discard &All", titles);
		// After Discard All in the single combined prompt, confirmClose returns true, and the one
		// recorded title shows that neither the import tabs nor the aggregation editor asked
		// again.
		assertTrue(window.confirmClose());
		assertEquals(List.of("Close " + window.getOpenViews().size() + " tabs"), titles);
		window.getOpenViews().forEach(view -> view.close(false));
		window.closeWindow();
		registry.closeAll();
		server.shutdownNow();
	}

	/**
	 * Here the two import tabs are the only changed tabs. If confirmClose fails, the assertion
	 * message lists the prompt titles that appeared.
	 */
	@Test
	void changedImportTabsAskWithTheTaskPromptAtExitSoDiscardAllIsOfferedOnce() {
		AppWindow window = openWindow();
		// Changed JSON and CSV import tabs, as OpenItemTabs opens them once the licence check has passed, first among the tabs that ask.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter json = new DocWriter(folder, SWT.CLOSE), csv = new DocWriter(folder, SWT.CLOSE);
		json.setControl(JsonImportTab.create(folder, json, (t3.task.JsonImportTask) window.newTask(AppAction.JSON_IMPORT), null));
		csv.setControl(CsvImportTab.create(folder, csv, (t3.task.CsvImportTask) window.newTask(AppAction.CSV_IMPORT), null));
		for (DocWriter item : List.of(json, csv)) {
			List<Control> all = new ArrayList<>(List.of(item.getControl()));
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i) instanceof Composite composite) {
					all.addAll(List.of(composite.getChildren()));
				}
			}
			all.stream().filter(org.eclipse.swt.widgets.Text.class::isInstance).reduce((a, b) -> b).ifPresent(t -> ((org.eclipse.swt.widgets.Text) t).setText("changed"));
		}
		List<String> titles = new ArrayList<>();
		answerPrompts("Discard &All", titles);
		assertTrue(window.confirmClose(), String.valueOf(titles));
		assertEquals(List.of("Close " + window.getOpenViews().size() + " tabs"), titles);
		window.getOpenViews().forEach(view -> view.close(false));
		window.closeWindow();
	}

	/** Presses the keys as the user does (through the X server, to the focused window) and spins until {@code done}. */
	private void press(java.util.function.BooleanSupplier done, int key, int... modifiers) {
		// Posts the events in order: modifiers down, key down, key up, then modifiers up in the
		// same order they were pressed. It then spins for up to 5 seconds until done holds; it
		// asserts nothing itself, and callers check the outcome afterwards.
		List<Event> events = new ArrayList<>();
		for (int modifier : modifiers) {
			events.add(keyEvent(SWT.KeyDown, modifier));
		}
		events.add(keyEvent(SWT.KeyDown, key));
		events.add(keyEvent(SWT.KeyUp, key));
		for (int modifier : modifiers) {
			events.add(keyEvent(SWT.KeyUp, modifier));
		}
		events.forEach(display::post);
		long end = System.currentTimeMillis() + 5_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	private static Event keyEvent(int type, int key) {
		Event event = new Event();
		event.type = type;
		// Values above 0xFFFF, such as SWT.PAGE_UP or SWT.CTRL, are SWT key codes and go into
		// keyCode, while smaller values such as 'w' are characters.
		if (key > 0xFFFF) {
			event.keyCode = key;
		} else {
			event.character = (char) key;
		}
		return event;
	}

	@Test
	void tabKeysWorkBeforeTheViewMenuWasOpened() {
		AppWindow window = openWindow();
		// Two export tabs, as OpenItemTabs opens them once the licence check has passed.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		List<DocWriter> items = List.of(new DocWriter(folder, SWT.CLOSE), new DocWriter(folder, SWT.CLOSE));
		items.forEach(item -> item.setControl(ExportTab.create(folder, item, (t3.task.ExportTask) window.newTask(AppAction.EXPORT))));
		CTabItem first = items.get(0), second = items.get(1);
		// Starting on the second tab gives Ctrl+PageUp an earlier tab to move to.
		window.getTabFolder().showItem(second);
		// Ctrl+PageUp goes to the first tab, Ctrl+PageDown back; Shift+Ctrl+W then Ctrl+W close both.
		press(() -> folder.getSelection() == first, SWT.PAGE_UP, SWT.CTRL);
		assertSame(first, folder.getSelection());
		press(() -> folder.getSelection() == second, SWT.PAGE_DOWN, SWT.CTRL);
		assertSame(second, folder.getSelection());
		// Shift+Ctrl+W closes the selected second tab, and Ctrl+W then closes the first.
		press(second::isDisposed, 'w', SWT.CTRL, SWT.SHIFT);
		assertTrue(second.isDisposed());
		press(first::isDisposed, 'w', SWT.CTRL);
		assertTrue(first.isDisposed());
		window.closeWindow();
	}

	@Test
	void aClickLevelWithItsListPicksSqlMigrationInNewTask() {
		AppWindow window = openWindow();
		// Clearing lastSelected keeps the dialog from preselecting a type stored by an earlier
		// run.
		t3.utils.store.DefaultStore.getDefault().prefixed("newTaskDialog").putString("lastSelected", "");
		app.task.ui.NewTaskDialog dialog = new app.task.ui.NewTaskDialog(AppWindow.getShell());
		// A real click (as xdotool's) on the "SQL Migration" label, level with the middle of the direction list beside it.
		display.timerExec(1000, new Runnable() {
			@Override
			public void run() {
				if (dialog.getShell() == null || !dialog.getShell().isVisible()) {
					display.timerExec(200, this);
					return;
				}
				List<Control> all = new ArrayList<>(List.of(dialog.getShell()));
				for (int i = 0; i < all.size(); i++) {
					if (all.get(i) instanceof Composite composite) {
						all.addAll(List.of(composite.getChildren()));
					}
				}
				Control radio = all.stream().filter(c -> c instanceof org.eclipse.swt.widgets.Button b && b.getText().equals("SQL Migration")).findFirst().orElseThrow();
				Control list = all.stream().filter(c -> c instanceof org.eclipse.swt.widgets.Combo combo && combo.indexOf("SQL \u2192 MongoDB") >= 0).findFirst().orElseThrow();
				for (int type : new int[] {SWT.MouseMove, SWT.MouseDown, SWT.MouseUp}) {
					Event event = new Event();
					event.type = type;
					event.button = 1;
					// x is 40 pixels into the radio button and y is the vertical middle of the
					// combo, both mapped to display coordinates, so the click is level with the
					// list but lands at the radio's horizontal position.
					event.x = display.map(radio, null, 40, 0).x;
					event.y = display.map(list, null, 0, list.getSize().y / 2).y;
					display.post(event);
				}
				long end = System.currentTimeMillis() + 10_000;
				// Closes the dialog once the radio is selected or 10 seconds have passed; after a
				// timeout, the assertion on getSelectedType reports the failure.
				display.timerExec(50, new Runnable() {
					@Override
					public void run() {
						// once the click has reached the dialog
						if (((org.eclipse.swt.widgets.Button) radio).getSelection() || System.currentTimeMillis() > end) {
							dialog.close();
						} else {
							display.timerExec(50, this);
						}
					}
				});
			}
		});
		dialog.open();
		assertEquals(AppAction.MIGRATION_FROM_SQL, dialog.getSelectedType());
		window.closeWindow();
	}

	@Test
	void theCsvImportTargetFieldsScrollIntoTheTabAtTheOpeningSize() {
		AppWindow window = openWindow();
		window.getShell().setSize(1024, 819);
		// The tab as OpenItemTabs opens it.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		CsvImportTab tab = CsvImportTab.create(folder, item, (t3.task.CsvImportTask) window.newTask(AppAction.CSV_IMPORT), null);
		item.setControl(tab);
		folder.setSelection(item);
		List<Control> all = new ArrayList<>(List.of(tab));
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof Composite composite) {
				all.addAll(List.of(composite.getChildren()));
			}
		}
		// The target's last field, the insertion mode, lies below the tab's edge; the form's scroll bar moved to its end shows it.
		Control mode = all.stream().filter(org.eclipse.swt.widgets.Combo.class::isInstance).reduce((a, b) -> b).orElseThrow();
		CollectionTabTest.assertScrollsIntoTab(mode, tab);
	}

	@Test
	void aiHelperSlotTabShowsAndHidesTheGlobalHelperPane() {
		// The AI helper setting is global, so its earlier value is kept here and set back at the
		// end.
		boolean enabled = AiSettings.getInstance().isAiHelperEnabled();
		AiSettings.getInstance().setAiHelperEnabled(true);
		AppWindow window = openWindow();
		SideBar sideBar = window.getSideBar();
		// The side bar's top-right area holds the slot tab as its first child, and a MouseUp with
		// button 1 on that tab's first child acts as a click.
		Composite tab = (Composite) ((Composite) sideBar.getTopRight()).getChildren()[0];
		Event click = new Event();
		click.button = 1;
		tab.getChildren()[0].notifyListeners(SWT.MouseUp, click);
		assertInstanceOf(AiHelperPane.class, sideBar.getSelection().getControl());
		assertTrue(sideBar.getSelection().getControl().isVisible());

		// A second click removes the side bar item whose control is the helper pane, leaving no
		// AiHelperPane item.
		tab.getChildren()[0].notifyListeners(SWT.MouseUp, click);
		assertTrue(Arrays.stream(sideBar.getItems()).noneMatch(i -> i.getControl() instanceof AiHelperPane));
		window.closeWindow();
		AiSettings.getInstance().setAiHelperEnabled(enabled);
	}
}
