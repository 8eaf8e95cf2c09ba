package t3.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.editor.widgets.CodeEditor;
import app.utils.widgets.tabs.ConnectionTabItem;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.store.AppPreferences;
import t3.utils.swt.tabs.ViewTabFolder;

/** The SQL tab as the window opens it (behind the licence check) on a database of the MongoDB stand-in. */
class SqlTabTest {

	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private ConnectionRegistry previous;
	private Display display;
	private AppWindow window;
	private SqlTab tab;
	private StyledText editor;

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

	private static <T> List<T> find(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite c) {
			for (Control child : c.getChildren()) {
				find(child, type, found);
			}
		}
		return found;
	}

	private void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	/** Starts the stand-in with a people collection and the window, and opens the SQL tab on its database. */
	private void open() throws Exception {
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		List<Document> people = new ArrayList<>();
		String[] names = { "ann", "bob", "cid", "dan", "eve", "fay", "gus", "hal" };
		for (int i = 0; i < names.length; i++) {
			people.add(new Document("name", names[i]).append("age", 20 + 5 * i).append("city", i % 2 == 0 ? "Oslo" : "Rome"));
		}
		connection.getClient().getDatabase("shop").getCollection("people").insertMany(people);
		display = new Display();
		window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		// the feature tour was seen already
		AppPreferences.getInstance().getCounters().setInt("feature_tour_sql_tab", 1);
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		tab = SqlTab.create(folder, SWT.NONE, connection, "shop", null, window, new ConnectionTabItem(folder, SWT.CLOSE));
		editor = find(tab, CodeEditor.class, new ArrayList<>()).stream()
				.filter(e -> "sqlEditor".equals(e.getData("widgetId"))).findFirst().orElseThrow()
				.getViewer().getTextWidget();
	}

	/** Types the script, puts the caret at the offset and runs the statement under it. */
	private void run(String script, int caret) {
		editor.setText(script);
		editor.setCaretOffset(caret);
		tab.runCheckedQuery();
	}

	@Test
	void aNewTabShowsAllItsToolBarItems() throws Exception {
		open();
		window.getTabFolder().getViewTabFolder().setSelection(tab.getTabItem());
		tab.getShell().setSize(1018, 790);
		while (display.readAndDispatch()) {
		}
		org.eclipse.swt.widgets.ToolItem last = tab.toolBar.getItem(tab.toolBar.getItemCount() - 1);
		assertTrue(last.getBounds().x + last.getBounds().width <= tab.toolBar.getSize().x, last.getText() + " " + last.getBounds() + " " + tab.toolBar.getSize());
		assertTrue(tab.toolBar.getParent().getClientArea().contains(tab.toolBar.getBounds().x + tab.toolBar.getBounds().width - 1, 0));
	}

	@Test
	void toolBarItemsThatDoNotFitGoToItsOverflowMenu() throws Exception {
		open();
		window.getTabFolder().getViewTabFolder().setSelection(tab.getTabItem());
		// Enlarged, then narrower than the opening size: the tool bar stays inside the tab, GTK's overflow arrow at its right end.
		tab.getShell().setSize(1276, 1029);
		while (display.readAndDispatch()) {
		}
		tab.getShell().setSize(800, 819);
		org.eclipse.swt.widgets.ToolBar bar = tab.toolBar;
		await(() -> bar.getSize().x < bar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x && app.eldanex.gui.CollectionTabTest.overflowArrowShown(bar));
		assertTrue(bar.getBounds().x + bar.getSize().x <= bar.getParent().getClientArea().width && app.eldanex.gui.CollectionTabTest.overflowArrowShown(bar), bar.getBounds() + "");
	}

	@Test
	void runsASelectAndShowsItsDocumentsAndQueryCode() throws Exception {
		open();
		run("SELECT name, age FROM people WHERE age > 30 ORDER BY age DESC LIMIT 5", 0);
		@SuppressWarnings("unchecked")
		List<Document> shown = (List<Document>) tab.getResultsView().getResultData();
		assertEquals(List.of("hal", "gus", "fay", "eve", "dan"), shown.stream().map(d -> d.getString("name")).toList());
		assertEquals(List.of(55, 50, 45, 40, 35), shown.stream().map(d -> d.getInteger("age")).toList());
		String code = tab.queryCodeView.getCode();
		assertTrue(code.contains("people") && code.contains("$gt") && code.contains("limit(5)"), code);
		assertTrue(tab.getTabItem().getText().contains("people"), tab.getTabItem().getText());
	}

	/** At the opening size the documents fill the Result pane: its table shows the fourth of eight documents. */
	@Test
	void theResultsFillTheirPane() throws Exception {
		AppPreferences.getInstance().getPaneSizes().putWeights("mainWindow.sash", null);
		AppPreferences.getInstance().getUiState().setBoolean("mainWindow.maximized", false);
		open();
		window.getTabFolder().getViewTabFolder().setSelection(tab.getTabItem());
		tab.getShell().setSize(1018, 790);
		run("SELECT * FROM people", 0);
		Table table = find(tab, Table.class, new ArrayList<>()).stream().filter(Table::isVisible).findFirst().orElseThrow();
		await(() -> table.getItemCount() == 8 && table.getClientArea().height > 0);
		Rectangle fourth = table.getItem(3).getBounds();
		assertTrue(table.getClientArea().contains(fourth.x, fourth.y + fourth.height - 1), fourth + " " + table.getClientArea());
	}

	@Test
	void runsTheGroupByUnderTheCaretAsAnAggregation() throws Exception {
		open();
		String first = "SELECT * FROM people;\n";
		run(first + "SELECT city, COUNT(*) AS n, SUM(age) AS total FROM people GROUP BY city ORDER BY city", first.length() + 3);
		await(() -> tab.getResultsView() != null && tab.getResultsView().getResultData() instanceof List<?> l && !l.isEmpty());
		@SuppressWarnings("unchecked")
		List<Document> shown = (List<Document>) tab.getResultsView().getResultData();
		assertEquals(2, shown.size(), shown.toString());
		Document oslo = shown.get(0);
		assertEquals(4, ((Number) oslo.get("n")).intValue(), oslo.toJson());
		assertEquals(20 + 30 + 40 + 50, ((Number) oslo.get("total")).intValue(), oslo.toJson());
		assertTrue(tab.queryCodeView.getCode().contains("$group"), tab.queryCodeView.getCode());
	}

	/** A SELECT run while the GROUP BY before it still opens its cursor shows its documents; the GROUP BY's results failed with a ClassCastException. */
	@Test
	void aSelectRunWhileAGroupByStillRunsShowsItsDocuments() throws Exception {
		open();
		run("SELECT city, COUNT(*) AS n FROM people GROUP BY city ORDER BY city", 0);
		run("SELECT name FROM people WHERE age > 50", 0);
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "SQL - Run Aggregate Query".equals(t.getName())));
		while (display.readAndDispatch()) {
		}
		@SuppressWarnings("unchecked")
		List<Document> shown = (List<Document>) tab.getResultsView().getResultData();
		assertEquals(List.of("hal"), shown.stream().map(d -> d.getString("name")).toList());
		assertTrue(tab.getResultsView().getVisible());
	}

	/** COUNT(field) counts the documents of the group whose field is set; it failed with a NullPointerException. */
	@Test
	void countOfAFieldCountsTheDocumentsWhereItIsSet() throws Exception {
		open();
		tab.getConnection().getClient().getDatabase("shop").getCollection("people").insertMany(
				List.of(new Document("name", "ivy").append("city", "Oslo"), new Document("name", "jo").append("city", "Oslo").append("age", null)));
		List<String> errors = new ArrayList<>();
		Runnable closer = new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && (shell.getStyle() & SWT.APPLICATION_MODAL) != 0) {
						errors.add(shell.getText());
						shell.close();
					}
				}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closer);
		run("SELECT city, COUNT(*) AS n, COUNT(age) AS aged FROM people GROUP BY city ORDER BY city", 0);
		await(() -> !errors.isEmpty() || tab.getResultsView() != null && tab.getResultsView().getResultData() instanceof List<?> l && !l.isEmpty());
		display.timerExec(-1, closer);
		assertEquals(List.of(), errors);
		@SuppressWarnings("unchecked")
		Document oslo = ((List<Document>) tab.getResultsView().getResultData()).get(0);
		assertEquals(6, ((Number) oslo.get("n")).intValue(), oslo.toJson());
		assertEquals(4, ((Number) oslo.get("aged")).intValue(), oslo.toJson());
	}

	/** Documents whose field is null and those without it make one NULL group, as in SQL; they were two groups. */
	@Test
	void groupByPutsNullAndMissingValuesInOneGroup() throws Exception {
		open();
		tab.getConnection().getClient().getDatabase("shop").getCollection("people").insertMany(
				List.of(new Document("name", "ivy").append("city", null), new Document("name", "jo")));
		run("SELECT city, COUNT(*) AS n FROM people GROUP BY city ORDER BY city", 0);
		await(() -> tab.getResultsView() != null && tab.getResultsView().getResultData() instanceof List<?> l && !l.isEmpty());
		@SuppressWarnings("unchecked")
		List<Document> shown = (List<Document>) tab.getResultsView().getResultData();
		assertEquals(List.of("{\"city\": null, \"n\": 2}", "{\"city\": \"Oslo\", \"n\": 4}", "{\"city\": \"Rome\", \"n\": 4}"),
				shown.stream().map(Document::toJson).toList());
	}

	/** COUNT(*) without GROUP BY gives one row, 0 when no document matches, as in SQL; it gave no row. */
	@Test
	void countOfNoMatchingDocumentsIsOneRowWithZero() throws Exception {
		open();
		run("SELECT COUNT(*) FROM people WHERE age > 100", 0);
		await(() -> tab.getResultsView() != null && tab.getResultsView().getResultData() instanceof List<?> l && !l.isEmpty());
		@SuppressWarnings("unchecked")
		List<Document> shown = (List<Document>) tab.getResultsView().getResultData();
		assertEquals(List.of("{\"count\": 0}"), shown.stream().map(Document::toJson).toList());
	}

	/** A document shown without its _id (the columns' projection leaves it out) offers no edit of its values: the edit found no document and was lost. */
	@Test
	void valuesOfDocumentsShownWithoutTheirIdAreNotOfferedForEditing() throws Exception {
		open();
		run("SELECT name, age FROM people ORDER BY name", 0);
		SqlDocumentsView view = (SqlDocumentsView) tab.getResultsView();
		view.onViewTypeSelected(app.utils.docsview.ViewType.TREE);
		org.eclipse.jface.viewers.TreeViewer tree = view.getDocumentView().getTreeViewer();
		org.eclipse.jface.viewers.ITreeContentProvider content = (org.eclipse.jface.viewers.ITreeContentProvider) tree.getContentProvider();
		Object age = content.getChildren(content.getElements(tree.getInput())[0])[1];
		tree.setSelection(new org.eclipse.jface.viewers.StructuredSelection(age));
		assertEquals(20, ((app.utils.docsview.DocumentView.Node) age).getValue());
		assertTrue(!view.getViewOptions().canEditValue() && !view.getViewOptions().canRenameField() && !view.getViewOptions().canRemoveField(),
				"editing offered for a document without _id");
	}

	/** SELECT DISTINCT * shows every document (each differs by its _id); it showed one empty document. */
	@Test
	void selectDistinctStarShowsEachDocument() throws Exception {
		open();
		run("SELECT DISTINCT * FROM people", 0);
		await(() -> tab.getResultsView() != null && tab.getResultsView().getResultData() instanceof List<?> l && !l.isEmpty());
		@SuppressWarnings("unchecked")
		List<Document> shown = (List<Document>) tab.getResultsView().getResultData();
		assertEquals(List.of("ann", "bob", "cid", "dan", "eve", "fay", "gus", "hal"), shown.stream().map(d -> d.getString("name")).toList());
	}

	/** Once a dialog titled {@code title} shows over the window, does what the user does in it. */
	private void inDialog(String title, java.util.function.Consumer<Shell> user) {
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getText().equals(title)) {
						user.accept(shell);
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * Answers the next file dialog once it has the keyboard (no window of the program has): types the path and Enter, or
	 * Escape when the path is null. Without a window manager GTK may ask for the keyboard before the dialog shows, so
	 * until it has it the dialog is given it again.
	 */
	private void inFileDialog(String path) {
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				boolean open = java.util.Arrays.stream(Thread.currentThread().getStackTrace())
						.anyMatch(frame -> frame.getClassName().equals(org.eclipse.swt.widgets.FileDialog.class.getName()));
				if (open && display.getActiveShell() != null) {
					focusFileDialog();
				}
				if (!open || display.getActiveShell() != null || !key(path == null ? SWT.ESC : path.charAt(0))) {
					display.timerExec(50, this);
					return;
				}
				if (path != null) {
					path.substring(1).chars().forEach(c -> key(c));
					key(SWT.CR);
				}
			}
		});
	}

	/** Gives the keyboard to the shown modal GTK windows that are no shell of the program: the file dialog. */
	private void focusFileDialog() {
		java.util.Set<Long> shells = java.util.Arrays.stream(display.getShells())
				.map(shell -> org.eclipse.swt.internal.gtk3.GTK3.gtk_widget_get_toplevel(shell.handle)).collect(java.util.stream.Collectors.toSet());
		long list = org.eclipse.swt.internal.gtk.GTK.gtk_window_list_toplevels();
		for (long item = list; item != 0; item = org.eclipse.swt.internal.gtk.OS.g_list_next(item)) {
			long window = org.eclipse.swt.internal.gtk.OS.g_list_data(item);
			if (!shells.contains(window) && org.eclipse.swt.internal.gtk.GTK.gtk_widget_get_mapped(window)
					&& org.eclipse.swt.internal.gtk.GTK.gtk_window_get_modal(window)) {
				org.eclipse.swt.internal.gtk.GDK.gdk_window_focus(org.eclipse.swt.internal.gtk3.GTK3.gtk_widget_get_window(window), 0);
			}
		}
		org.eclipse.swt.internal.gtk.OS.g_list_free(list);
	}

	private boolean key(int key) {
		org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
		event.type = SWT.KeyDown;
		if (key == SWT.ESC || key == SWT.CR) {
			event.keyCode = key;
		} else {
			event.character = (char) key;
		}
		boolean posted = display.post(event);
		event.type = SWT.KeyUp;
		return posted && display.post(event);
	}

	private static void press(Shell dialog, String button) {
		find(dialog, org.eclipse.swt.widgets.Button.class, new ArrayList<>()).stream().filter(b -> b.getText().equals(button))
				.findFirst().orElseThrow().notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	@Test
	void aSavedQueryIsListedUnderLoadQueryAndOpensAgain() throws Exception {
		t3.eldanex.gui.bookmarks.BookmarkSettings.SQL.getItems().forEach(saved -> t3.eldanex.gui.bookmarks.BookmarkSettings.SQL.remove(saved.getId()));
		open();
		editor.setText("SELECT name, age FROM people WHERE age > 30 ORDER BY age");
		inDialog("Save Query (SQL Query)", dialog -> {
			find(dialog, org.eclipse.swt.widgets.Text.class, new ArrayList<>()).get(0).setText("older than 30");
			press(dialog, "OK");
		});
		assertTrue(tab.saveQueryWithAction(t3.utils.saved.ui.dialog.ShareOperation.QUERY_SAVE_BUTTON));
		editor.setText("SELECT * FROM people");
		List<String> listed = new ArrayList<>();
		inDialog("SQL Query Saved Queries", dialog -> {
			listed.addAll(List.of(find(dialog, org.eclipse.swt.widgets.List.class, new ArrayList<>()).get(0).getItems()));
			press(dialog, listed.isEmpty() ? "Cancel" : "Open");
		});
		// Save asks for a file; cancelled there, the text stays and nothing is loaded
		inDialog("Save Changes", dialog -> press(dialog, "Save"));
		inFileDialog(null);
		// Load query's list, as the tab opens it once the licence check has passed.
		Runnable loadQuery = () -> new t3.utils.saved.ui.dialog.SavedQueriesDialog(tab.getShell(), t3.utils.saved.ui.dialog.ResourceLocation.SQL_TAB,
				t3.utils.saved.ui.dialog.ShareMode.BOOKMARK, java.util.Optional.empty(), null, t3.eldanex.gui.bookmarks.BookmarkSettings.SQL,
				tab::showItem, null, null).open();
		loadQuery.run();
		assertEquals(List.of("older than 30"), listed);
		assertEquals("SELECT * FROM people", editor.getText());
		// with a file chosen the text is written to it, then the query is loaded; the name typed over the proposed one
		// keeps its extension, .sql
		Path file = dir.resolve("all.sql");
		inDialog("SQL Query Saved Queries", dialog -> press(dialog, "Open"));
		inDialog("Save Changes", dialog -> press(dialog, "Save"));
		inFileDialog(dir.resolve("all").toString());
		loadQuery.run();
		assertEquals("SELECT * FROM people", java.nio.file.Files.readString(file));
		assertEquals("SELECT name, age FROM people WHERE age > 30 ORDER BY age", editor.getText());
		// kept in the settings file, listed in My resources and opened from there as its double-click does
		assertTrue(java.nio.file.Files.readString(app.utils.AppPaths.settingsFile("sql-bookmark.settings")).contains("older than 30"));
		app.connections.tree.SavedQueryNode node = (app.connections.tree.SavedQueryNode) new app.connections.tree.SavedQueriesFolder(null)
				.getChildren().stream().filter(app.connections.tree.SavedQueryNode.class::isInstance).reduce((first, last) -> last).get();
		assertEquals("older than 30", node.getName());
		editor.setText("");
		inDialog("Open Query older than 30", dialog -> press(dialog, "Open"));
		inDialog("Save Changes", dialog -> press(dialog, "Don't Save"));
		new t3.eldanex.gui.bookmarks.CollectionType(tab.getShell(), node.loadQuery().get()).open();
		assertEquals("SELECT name, age FROM people WHERE age > 30 ORDER BY age", editor.getText());
		// its Edit there renames it among the SQL tab's queries
		inDialog("Edit Query", dialog -> {
			find(dialog, org.eclipse.swt.widgets.Text.class, new ArrayList<>()).get(0).setText("adults");
			press(dialog, "OK");
		});
		new t3.utils.userdata.bookmarks.common.dialogs.BookmarkEditDialog(tab.getShell(), node.getBookmarkQuery()).open();
		assertEquals(List.of("adults"), t3.eldanex.gui.bookmarks.BookmarkSettings.SQL.getItems().stream().map(t3.eldanex.gui.bookmarks.BookmarkItem::getName).toList());
		assertEquals("SELECT name, age FROM people WHERE age > 30 ORDER BY age", t3.eldanex.gui.bookmarks.BookmarkSettings.SQL.getItems().get(0).toString());
	}

	@Test
	void anInvalidStatementGetsTheProgramsMessageAtItsPosition() throws Exception {
		open();
		List<String> messages = new ArrayList<>();
		// the error box is modal: read and close it from the event loop
		display.timerExec(500, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getParent() != null && shell.isVisible()) {
						messages.add(shell.getText());
						shell.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		String script = "SELECT name FROM people WHERE age >";
		run(script, 0);
		assertEquals(List.of("Unable to run SQL query"), messages);
		assertNotNull(editor.getSelection());
		assertEquals(script.length(), editor.getCaretOffset());
	}

	/**
	 * Export Documents of the results: its wizard proposes the result's query (it offered the whole collection, all that a
	 * user without a licence was offered), and Finish goes on to the export, whose first step, the licence check, refuses
	 * here; the export that follows the check writes the result's documents alone.
	 */
	@Test
	void finishingTheExportWizardOfTheResultsGoesOnToTheExportOfTheResult() throws Exception {
		open();
		run("SELECT name FROM people WHERE age > 35 ORDER BY age DESC LIMIT 3", 0);
		List<String> refused = new ArrayList<>();
		Object[] wizardState = new Object[1];
		Path file = dir.resolve("people.json");
		inDialog("Export", wizard -> {
			try {
				Object page = ((org.eclipse.jface.wizard.WizardDialog) wizard.getData()).getCurrentPage();
				java.lang.reflect.Field field = page.getClass().getDeclaredField("state");
				field.setAccessible(true);
				wizardState[0] = field.get(page);
			} catch (ReflectiveOperationException e) {
				refused.add(e.toString());
			}
			press(wizard, "&Next >");
			press(wizard, "&Next >");
			find(wizard, org.eclipse.swt.widgets.Text.class, new ArrayList<>()).stream().filter(Control::isVisible).findFirst().orElseThrow()
					.setText(file.toString());
			press(wizard, "&Finish");
		});
		app.utils.Feature export = app.utils.Feature.EXPORT_FIND_QUERY;
		inDialog(export.minimumEnablingEdition().displayString() + " edition required", message -> {
			find(message, org.eclipse.swt.widgets.Label.class, new ArrayList<>()).forEach(l -> refused.add(l.getText()));
			press(message, "OK");
		});
		((t3.utils.collectionview.CollectionBase) tab.getResultsView()).openExportDialog();
		assertTrue(refused.stream().anyMatch(text -> text.startsWith(export.getDisplayName())), refused.toString());
		((t3.utils.export.ui.wizard.ExportWizardState) wizardState[0]).getExporter().export();
		assertEquals(List.of("[name] hal", "[name] gus", "[name] fay"),
				java.nio.file.Files.readAllLines(file).stream().map(Document::parse).map(d -> d.keySet() + " " + d.get("name")).toList());
	}

	/** After Edit Value the result shows the new value, and Refresh reads the page again; both kept the old one. */
	@Test
	void anEditedValueShowsInTheResultAndRefreshReadsAgain() throws Exception {
		open();
		run("SELECT * FROM people WHERE name = 'cid'", 0);
		SqlDocumentsView view = (SqlDocumentsView) tab.getResultsView();
		view.onViewTypeSelected(app.utils.docsview.ViewType.TREE);
		org.eclipse.jface.viewers.TreeViewer tree = view.getDocumentView().getTreeViewer();
		org.eclipse.jface.viewers.ITreeContentProvider content = (org.eclipse.jface.viewers.ITreeContentProvider) tree.getContentProvider();
		Object age = java.util.Arrays.stream(content.getChildren(content.getElements(tree.getInput())[0]))
				.filter(n -> ((app.utils.docsview.DocumentView.Node) n).getName().equals("age")).findFirst().orElseThrow();
		tree.setSelection(new org.eclipse.jface.viewers.StructuredSelection(age));
		inDialog("Edit " + app.utils.docsview.DocumentView.typeOf(30), dialog -> {
			find(dialog, org.eclipse.swt.widgets.Combo.class, new ArrayList<>()).get(0).setText("31");
			press(dialog, "OK");
		});
		view.editValue();
		assertEquals(31, view.getDocumentView().getDocuments().get(0).get("age"));
		view.getConnection().getMongoDatabase("shop").getCollection("people").updateOne(new Document("name", "cid"),
				new Document("$set", new Document("age", 32)));
		view.refresh();
		assertEquals(32, view.getDocumentView().getDocuments().get(0).get("age"));
	}

	/**
	 * Export Documents of a result offers the documents of the result (the page shown and the rest after it)
	 * and the selected ones, not the whole collection alone. What the wizard offers once its licence checks pass is
	 * read from the wizard, and exported.
	 */
	@Test
	void exportOfTheResultsOffersItsDocumentsAndTheSelectedOnes() throws Exception {
		open();
		run("SELECT * FROM people WHERE age > 35 ORDER BY age", 0);
		SqlDocumentsView view = (SqlDocumentsView) tab.getResultsView();
		// a page of two documents, the second selected
		view.goToPage(0, 2);
		view.getDocumentView().selectDocument(1);
		List<List<Object>> exported = new ArrayList<>();
		inDialog("Export", wizard -> {
			try {
				Object page = ((org.eclipse.jface.wizard.WizardDialog) wizard.getData()).getCurrentPage();
				java.lang.reflect.Field field = page.getClass().getDeclaredField("state");
				field.setAccessible(true);
				Object wizardState = field.get(page);
				field = wizardState.getClass().getDeclaredField("state");
				field.setAccessible(true);
				t3.utils.export.ui.wizard.model.ExportDialogState state = (t3.utils.export.ui.wizard.model.ExportDialogState) field.get(wizardState);
				for (t3.utils.export.source.ExportSource source : java.util.Arrays.asList(state.cursorSource, state.selectionSource)) {
					List<Object> names = new ArrayList<>();
					if (source != null) {
						@SuppressWarnings("unchecked")
						List<org.apache.commons.math3.util.Pair<String, t3.utils.transfer.data.source.DataSource>> entries = source.listEntries(null);
						try (t3.utils.transfer.data.source.DataSource data = entries.get(0).getSecond()) {
							while (data.hasNext()) {
								names.add(data.next().get("name"));
							}
						}
					}
					exported.add(names);
				}
			} catch (Exception e) {
				exported.add(List.of(e.toString()));
			}
			press(wizard, "Cancel");
		});
		view.openExportDialog();
		assertEquals(List.of(List.of("eve", "fay", "gus", "hal"), List.of("fay")), exported);
	}
}
