/*
 * Drives the IntelliShell tab and the script task tab in a real SWT window against an in-process
 * Mongo server, as a user would. Each test calls connect first, which starts the server and swaps
 * a fresh ConnectionRegistry in as the global one, and then openWindow, which creates the Display
 * every helper pumps; tearDown undoes both. Widgets are reached by walking the child tree with
 * find, and modal boxes are answered by timerExec callbacks that poll for their shell, scheduled
 * before the call that blocks. Waiting is always done by await, which runs the event loop, and
 * press posts real input events, so those tests need the window focused.
 */
package app.eldanex.gui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionSelection;
import app.utils.ClipboardUtils;
import app.utils.docsview.DocumentView;
import app.utils.docsview.ViewType;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.eldanex.gui.intellishell.script.editor.IntelliShellTab;
import t3.eldanex.gui.scriptjob.ScriptJob;
import t3.eldanex.gui.scriptjob.ScriptJobUnit;
import t3.eldanex.mongodb.ui.QueryBuilderPanel;
import t3.task.IntelliShellTask;
import t3.utils.export.source.DatabaseExportSource;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.tree.DatabaseRef;

/** The IntelliShell tab as the window opens it from the tree, and the IntelliShell Script task tab, behind the licence check. */
class IntelliShellTabTest {

	/**
	 * A new folder for each test; it holds the registry's file and the scripts and exports the
	 * tests write.
	 */
	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	/**
	 * The global registry from before connect replaced it; tearDown registers it again so later
	 * tests do not see this test's registry.
	 */
	private ConnectionRegistry previous;
	/**
	 * Set only by openWindow; tests that never open a window leave it null, and every helper that
	 * pumps or posts events needs it.
	 */
	private Display display;

	/**
	 * Each step is guarded because a test may fail before connect or openWindow has run. The
	 * display goes first, then the old global registry comes back, then this test's connections
	 * close and the server stops.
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

	/**
	 * Starts a server, registers a registry kept in the temp folder as the global one, adds one
	 * standalone connection "A" and connects it.
	 */
	private Connection2 connect() throws Exception {
		// Port 0 lets the server take any free port; the real port is read back from its bound
		// address.
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		// Waits at most 20 seconds; a timeout fails the test with a TimeoutException.
		return registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
	}

	/**
	 * SWT allows one live Display per thread, so each test that opens a window relies on tearDown
	 * having disposed the last one.
	 */
	private AppWindow openWindow() {
		display = new Display();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		return window;
	}

	/** Opening from the tree gives a working tab: the "Shell" tab is an editor, and closing the window passes. */
	@Test
	void openFromTreeGivesWorkingTab() throws Exception {
		Connection2 connection = connect();
		AppWindow window = openWindow();
		// As AppWindow.openIntelliShell creates it once the licence check has passed.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		IntelliShellComposite tab = openTab(folder, connection);
		// Right after create, the active editor is the Shell console, a StagesPanel.
		assertInstanceOf(StagesPanel.class, tab.getActiveEditor());
		assertNotNull(tab.getActiveEditor().getEditorTextPanel());
		// The first tab is the "Shell" console, an editor like the script tab after it.
		tab.selectTab(tab.getEditors().get(0).getName());
		// The editor named by getEditors().get(0) is the Script sub-tab, a ToolbarOwner, and
		// selectFirstTab goes back to the console, so the console is not the first entry of
		// getEditors.
		assertInstanceOf(ToolbarOwner.class, tab.getActiveEditor());
		tab.selectFirstTab();
		assertInstanceOf(StagesPanel.class, tab.getActiveEditor());
		// File > Exit with the tab open.
		window.closeWindow();
	}

	/** A syntax error in the editor is underlined where it stands, and its message shows on hover. */
	@Test
	void marksSyntaxErrors() throws Exception {
		Connection2 connection = connect();
		AppWindow window = openWindow();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		// The same create call as openTab, but without selecting the item in the folder.
		IntelliShellComposite tab = IntelliShellComposite.create(folder, item, connection, "shop", null, null, null, null, false);
		item.setControl(tab);
		StagesPanel console = (StagesPanel) tab.getActiveEditor();
		console.setContent("use shop\ndb.c.find({a: 1}) x");
		// Errors are marked some time after the text changes, so events are pumped for up to 5
		// seconds until a style range appears.
		long end = System.currentTimeMillis() + 5_000;
		while (console.getTextControl().getStyleRanges().length == 0 && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// The empty timer wakes sleep after 20 ms, so the deadline is checked again even
				// when no event comes.
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		StyleRange[] ranges = console.getTextControl().getStyleRanges();
		assertEquals(1, ranges.length);
		// With the content as set, "use shop\n" takes 9 characters and the find ends at 25, so "
		// x" is found at 26 and the mark must start at 27, on the x itself.
		assertEquals(console.getScriptText().indexOf(" x") + 1, ranges[0].start);
		assertEquals(SWT.UNDERLINE_SQUIGGLE, ranges[0].underlineStyle);
		// The tooltip over a token the parser skipped tells the parser's message, not the token.
		console.setContent("db.posts.find({title: \"Hello\"");
		// Called directly here, so the marks are in place without waiting.
		console.markSyntaxErrors();
		Event hover = new Event();
		// One character into "title" puts the hover inside the skipped token; the extra 2 pixels
		// move it below the line's top edge.
		org.eclipse.swt.graphics.Point at = console.getTextControl().getLocationAtOffset(console.getScriptText().indexOf("title") + 1);
		hover.x = at.x;
		hover.y = at.y + 2;
		console.getTextControl().notifyListeners(SWT.MouseHover, hover);
		assertEquals("no viable alternative at input '('", console.getTextControl().getToolTipText());
		// Mended, the mark goes.
		console.setContent("use shop\ndb.c.find({a: 1})");
		console.markSyntaxErrors();
		assertEquals(0, console.getTextControl().getStyleRanges().length);
		window.closeWindow();
	}

	/** Query Assist proposes the collections after "db.", and a collection's fields inside its find. */
	@Test
	void queryAssistProposesCollectionsAndFields() throws Exception {
		Connection2 connection = connect();
		// A nested document, so the field proposals hold both the top field and its dotted
		// subfield.
		connection.getClient().getDatabase("shop").getCollection("items").insertOne(new Document("price", 3).append("size", new Document("w", 1)));
		AppWindow window = openWindow();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		IntelliShellComposite tab = IntelliShellComposite.create(folder, item, connection, "shop", null, null, null, null, false);
		item.setControl(tab);
		ScriptEditor editor = tab.getActiveEditor();
		editor.getEditorTextPanel().setText("db.it");
		// Offset 5 is the end of "db.it", so only the collection starting with "it" is proposed.
		assertEquals(List.of("items"), proposals(editor, 5));
		editor.getEditorTextPanel().setText("db.items.find({s");
		// Offset 16 is the end of "db.items.find({s", inside the filter; "size" and its subfield
		// "size.w" come from the inserted document.
		assertEquals(List.of("size", "size.w"), proposals(editor, 16));
		// Offset 11 falls just after "db.items.fi", so the methods starting with "fi" are
		// proposed, in the processor's order.
		assertEquals(List.of("find", "findOne", "findOneAndUpdate", "findOneAndReplace", "findOneAndDelete"), proposals(editor, 11));
		// At offset 0 there is no prefix to complete, and nothing is proposed.
		assertEquals(List.of(), proposals(editor, 0));
		window.closeWindow();
	}

	/** The Visual Query Builder's Run, with nothing in the editor, runs a find on the collection selected in the tree. */
	@Test
	void visualQueryBuilderRunsOnTheCollectionSelectedInTheTree() throws Exception {
		Connection2 connection = connect();
		connection.getClient().getDatabase("shop").getCollection("items").insertMany(List.of(new Document("n", 1), new Document("n", 2)));
		AppWindow window = openWindow();
		// The tab is opened on the connection the window itself holds, the one behind the tree, in
		// place of the one from connect.
		connection = window.getConnector().openConnection(connection.getInfo().getId(), true);
		ConnectionSelection tree = window.getConnectionSelection();
		// The tree fills its nodes after the connection opens, so the test waits for them.
		await(() -> !tree.getDatabaseNodes().isEmpty());
		DatabaseRef shop = tree.getDatabaseNodes().get(0).getDatabaseRefs().stream()
				.filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		// Expanding two levels loads the database's collections, which come in later too.
		tree.getViewer().expandToLevel(shop, 2);
		await(() -> !shop.getCollections().isEmpty());
		// "items" is the only collection in "shop", so the first one is it.
		tree.getViewer().setSelection(new StructuredSelection(shop.getCollections().get(0)), true);
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		IntelliShellComposite tab = openTab(folder, connection);
		tab.toggleVisualQueryBuilder();
		QueryBuilderPanel builder = find(tab, QueryBuilderPanel.class).get(0);
		// Run is pressed while the editor is empty.
		find(builder, Button.class).stream().filter(b -> b.getText().equals("Run")).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new Event());
		assertEquals("db.getCollection(\"items\").find({})", tab.getActiveEditor().getScriptText());
		// The script runs after the button returns; the test waits until the editor is idle and a
		// results view exists.
		await(() -> !tab.getActiveEditor().isBusy() && tab.getResultsDocsView() != null);
		// Both inserted documents come back in insertion order, read through their "n" field.
		assertEquals(List.of(1, 2), ((ShellQueryView) tab.getResultsDocsView()).getDocumentView().getDocuments().stream()
				.map(d -> d.get("n")).toList());
		window.closeWindow();
	}

	/**
	 * Builder and AI helper open together: the editor keeps a width, the helper's chat a height and its Send is in view,
	 * and the builder, grown by its conditions, scrolls to its Run and Reset, at both window sizes and back. The editor's
	 * tool bar keeps half its width, the least at which GTK shows the overflow menu of the items it cuts off.
	 */
	@Test
	void visualQueryBuilderAndAiHelperFitTogether() throws Exception {
		// the default side bar width, not one an earlier window left in the preferences, and not maximized
		t3.utils.store.AppPreferences.getInstance().getPaneSizes().putWeights("mainWindow.sash", null);
		// A maximized window would ignore the bounds set below.
		t3.utils.store.AppPreferences.getInstance().getUiState().setBoolean("mainWindow.maximized", false);
		Connection2 connection = connect();
		AppWindow window = openWindow();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		IntelliShellComposite tab = openTab(folder, connection);
		tab.toggleAiHelper();
		tab.toggleVisualQueryBuilder();
		// Each condition grows the builder, so its Run and Reset end up below the pane's visible
		// area unless scrolled.
		addCondition(tab, "city");
		addCondition(tab, "name");
		ScrolledComposite pane = find(tab, ScrolledComposite.class).stream().filter(p -> p.getContent() instanceof QueryBuilderPanel).findFirst().orElseThrow();
		List<Button> buttons = find(tab, Button.class).stream().filter(b -> List.of("Run", "Reset", "Send").contains(b.getText())).toList();
		assertEquals(3, buttons.size());
		ToolBar bar = find(tab.getActiveEditor(), ToolBar.class).get(0);
		// A wrapping tool bar can lay its items out in less width than its one-row preferred size.
		assertTrue((bar.getStyle() & SWT.WRAP) != 0);
		// a window of a set size: a maximized one has no set size without a window manager
		for (int[] size : new int[][] { { 1018, 790 }, { 1270, 1000 }, { 1018, 790 } }) {
			tab.getShell().setBounds(0, 0, size[0], size[1]);
			// The layout settles a few events after setBounds, so the test waits for both checks;
			// a bar that wants 600 pixels must get at least 300.
			await(() -> shown(buttons, pane, tab) && 2 * bar.getSize().x >= bar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			assertTrue(shown(buttons, pane, tab), size[0] + "x" + size[1]);
			assertTrue(2 * bar.getSize().x >= bar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, size[0] + "x" + size[1] + " " + bar.getSize());
			// The editor must keep more than 50 pixels of width and the helper's chat more than
			// 100 of height.
			assertTrue(tab.getActiveEditor().getBounds().width > 50);
			assertTrue(find(tab, t3.eldanex.gui.chatGPT.aihelper.AiHelperPanel.class).get(0).getSize().y > 100);
		}
		window.closeWindow();
	}

	/**
	 * Beside the builder, each sub-tab's tool bar shows the ▾ of the items it cuts off, also the sub-tab left
	 * before GTK laid its bar out at the new width. The ▾ is read from the bar's last 16 px: Run Statement ends just
	 * before them when the ▾ is missing.
	 */
	@Test
	void eachSubTabsToolBarShowsItsOverflowMenuBesideTheBuilder() throws Exception {
		t3.utils.store.AppPreferences.getInstance().getUiState().setBoolean("mainWindow.maximized", false);
		Connection2 connection = connect();
		AppWindow window = openWindow();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		IntelliShellComposite tab = openTab(folder, connection);
		tab.getShell().setBounds(0, 0, 1018, 790);
		ToolBar shell = find(tab.getActiveEditor(), ToolBar.class).get(0);
		// The Shell's bar must have its whole preferred width before the builder opens and narrows
		// it.
		await(() -> shell.getSize().x >= shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		drawnAgain(shell);
		// the Script sub-tab is chosen as the builder opens, before GTK lays the Shell's bar out
		tab.toggleVisualQueryBuilder();
		// Selected straight after the toggle, before the narrowed Shell bar has been laid out.
		tab.selectTab(tab.getEditors().get(0).getName());
		ToolBar script = find(tab.getActiveEditor(), ToolBar.class).get(0);
		// Script, Shell, Script: each switch makes the shown bar a different one from the bar
		// drawn last.
		for (ToolBar bar : List.of(script, shell, script)) {
			if (bar == shell) {
				tab.selectFirstTab();
			} else {
				tab.selectTab(tab.getEditors().get(0).getName());
			}
			// drawn as this sub-tab's bar, not the last one's left on the screen
			drawnAgain(bar);
			await(() -> app.eldanex.gui.CollectionTabTest.overflowArrowShown(bar, 16));
			// The bar must be narrower than its preferred width, so items are really cut off, and
			// the overflow arrow must be drawn in its last 16 pixels.
			assertTrue(bar.getSize().x < bar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x && app.eldanex.gui.CollectionTabTest.overflowArrowShown(bar, 16), bar.getSize() + "");
		}
		window.closeWindow();
	}

	/**
	 * Ctrl+C, pressed in the results' tree, table and text, copies the selection as their menu's copy does when the
	 * connection allows copying (its export guard), and copies nothing when it does not.
	 */
	@Test
	void resultsCopyFollowsTheConnectionsCopyGuard() throws Exception {
		Connection2 connection = connect();
		connection.getClient().getDatabase("shop").getCollection("customers").insertOne(new Document("_id", 1).append("name", "Alice"));
		AppWindow window = openWindow();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		// A new tab is opened for each setting, after the setting is made on the connection's
		// info.
		for (boolean allowCopy : List.of(true, false)) {
			connection.getInfo().setAllowCopy(allowCopy);
			IntelliShellComposite tab = openTab(folder, connection);
			StagesPanel console = (StagesPanel) tab.getActiveEditor();
			console.setContent("db.customers.find({})");
			console.run();
			await(() -> !console.isBusy() && tab.getResultsDocsView() != null);
			ShellQueryView results = (ShellQueryView) tab.getResultsDocsView();
			DocumentView view = results.getDocumentView();
			String json = DocumentView.toJson(view.getDocuments().get(0));
			view.selectDocument(0);
			// With copying refused, Ctrl+C leaves the "none" that copied put on the clipboard.
			assertEquals(allowCopy ? json : "none", copied(view.getTreeViewer().getControl()));
			// The same document is selected again after the switch, this time in the table.
			results.onViewTypeSelected(ViewType.TABLE);
			view.selectDocument(0);
			assertEquals(allowCopy ? json : "none", copied(view.getTableViewer().getControl()));
			assertTrue(console.controller.updateQueryAssist(false));
			// The second run's output is read from the first StyledText under the results panel.
			console.run();
			await(() -> !console.isBusy());
			StyledText text = find(tab.getResultsPanel(), StyledText.class).get(0);
			text.selectAll();
			assertEquals(allowCopy ? text.getSelectionText() : "none", copied(text));
		}
		window.closeWindow();
	}

	/** Ctrl+Z in the script editor takes the typing back; Ctrl+Y and Ctrl+Shift+Z do it again. */
	@Test
	void ctrlZUndoesAndCtrlYOrCtrlShiftZRedoesInTheScriptEditor() throws Exception {
		IntelliShellComposite tab = openShell("");
		// Keys go to the source viewer's own StyledText, where the editor's key handling listens.
		StyledText text = tab.getActiveEditor().getEditorTextPanel().getSourceViewer().getTextWidget();
		press(text, 'x');
		assertEquals("x", text.getText());
		// Each redo chord is tried after its own undo, starting again from "x".
		for (int[] redo : new int[][] { { SWT.CTRL, 'y' }, { SWT.CTRL, SWT.SHIFT, 'z' } }) {
			press(text, SWT.CTRL, 'z');
			assertEquals("", text.getText());
			press(text, redo);
			assertEquals("x", text.getText());
		}
		AppWindow.instance().closeWindow();
	}

	/** The clipboard after Ctrl+C in the control, "none" if it copied nothing. */
	private String copied(Control control) {
		// Seeding the clipboard with "none" tells a copy that did nothing apart from one that
		// copied; String.valueOf turns empty contents into "null".
		ClipboardUtils.copyToClipboard("none");
		press(control, SWT.CTRL, 'c');
		return String.valueOf(ClipboardUtils.getContents());
	}

	/** Presses the keys (modifiers first) in the control as a user does, and waits until the first was let go. */
	private void press(Control control, int... keys) {
		// Posted events go to the focused control of the active window, so both are asked for
		// first.
		control.getShell().forceActive();
		control.setFocus();
		// An array, so the listener lambda can change it.
		boolean[] done = { false };
		// For a mouse move the flag is set when it reaches the control; for a key release it is
		// set when keys[0] is let go.
		org.eclipse.swt.widgets.Listener up = e -> done[0] |= e.type == SWT.MouseMove ? e.widget == control : e.keyCode == keys[0];
		display.addFilter(SWT.MouseMove, up);
		// the pointer is moved onto the control until the window follows it (an input right after a run may get lost)
		org.eclipse.swt.graphics.Point at = display.map(control, null, control.getSize().x / 2, control.getSize().y / 2);
		// Up to 100 moves, each given up to 200 ms; x swaps between two pixels so each post is a
		// real move.
		for (int i = 0; !done[0] && i < 100; i++) {
			Event move = new Event();
			move.type = SWT.MouseMove;
			move.x = at.x + i % 2;
			move.y = at.y;
			display.post(move);
			long end = System.currentTimeMillis() + 200;
			await(() -> done[0] || System.currentTimeMillis() > end);
		}
		display.removeFilter(SWT.MouseMove, up);
		done[0] = false;
		display.addFilter(SWT.KeyUp, up);
		for (int i = 0; i < keys.length * 2; i++) {
			// Keys go down in the given order and come up in reverse: for CTRL, SHIFT, 'z' the
			// posts are CTRL, SHIFT, z down, then z, SHIFT, CTRL up, so keys[0] is released last.
			int key = keys[i < keys.length ? i : keys.length * 2 - 1 - i];
			Event event = new Event();
			event.type = i < keys.length ? SWT.KeyDown : SWT.KeyUp;
			// Modifier constants such as SWT.CTRL and SWT.SHIFT lie above 0xFFFF and go in
			// keyCode; plain characters go in character.
			if (key > 0xFFFF) {
				event.keyCode = key;
			} else {
				event.character = (char) key;
			}
			display.post(event);
		}
		// keys[0] comes up last, so once its release is seen every posted key has been handled.
		await(() -> done[0]);
		display.removeFilter(SWT.KeyUp, up);
	}

	/** A script changed since its save asks at the tab's × and at File > Exit, counted with the other tabs: Cancel keeps it, Save writes the file. */
	@Test
	void closingWithAChangedScriptAsksToSaveIt() throws Exception {
		IntelliShellComposite tab = openShell("");
		AppWindow window = AppWindow.instance();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		// openTab selected the IntelliShell's item, so the selection is it.
		DocWriter item = (DocWriter) folder.getSelection();
		Path file = dir.resolve("older30.js");
		java.nio.file.Files.writeString(file, "db.customers.find()");
		// The file's text is passed with its path, and the editor opens as a new sub-tab at the
		// end of the list.
		tab.openScriptInEditor(file.toString(), "db.customers.find()");
		// The last editor is the one just opened from the file.
		tab.selectTab(tab.getEditors().get(tab.getEditors().size() - 1).getName());
		tab.getActiveEditor().getEditorTextPanel().setText("db.customers.find({age: {$gt: 30}})");
		// Also while the Shell sub-tab shows.
		tab.selectFirstTab();
		// The tab's × (the folder's close listener), Ctrl+W (View > Close Tab) and File > Exit ask; Cancel keeps the tab.
		List<String> buttons = new java.util.ArrayList<>();
		// Each answer is scheduled before the call, because the prompt blocks it in its own event
		// loop, where the timer fires.
		answerSavePrompt("Cancel", buttons);
		assertFalse(folder.confirmClose(item));
		answerSavePrompt("Cancel", buttons);
		assertFalse(item.close(true));
		answerSavePrompt("Cancel", buttons);
		assertFalse(window.confirmClose());
		// At Exit it is one of the two tabs (with the Welcome tab), so "Don't Save Any" is offered too.
		assertTrue(window.getOpenViews().contains(tab));
		// The buttons of all three prompts, in order; only the one at Exit offers "Don't Save
		// Any".
		assertEquals("Cancel, Don't Save, Save, Cancel, Don't Save, Save, Cancel, Don't Save Any, Don't Save, Save", String.join(", ", buttons));
		answerSavePrompt("Save", buttons);
		// After Save the window may close, and the file holds the edited text.
		assertTrue(window.confirmClose());
		assertEquals("db.customers.find({age: {$gt: 30}})", java.nio.file.Files.readString(file));
		window.closeWindow();
	}

	/** File > Load file into the Script sub-tab puts the file's text there, under the file's name. */
	@Test
	void loadFileOpensTheFileInTheScriptSubTab() throws Exception {
		IntelliShellComposite tab = openShell("");
		tab.selectTab(tab.getEditors().get(0).getName());
		// What NavigationHelper.openFile does once the file dialog has given the path.
		assertTrue(tab.openScriptFile(dir.resolve("older30.js").toString(), "db.customers.find()"));
		// The Script sub-tab is renamed to the file's name.
		assertEquals("older30.js", tab.getEditors().get(0).getName());
		assertEquals("db.customers.find()", tab.getActiveEditor().getScriptText());
		AppWindow.instance().closeWindow();
	}

	/** File > Save on a changed script file writes it, and its Script sub-tab loses the mark of unsaved changes. */
	@Test
	void fileSaveClearsTheSubTabsChangeMark() throws Exception {
		IntelliShellComposite tab = openShell("");
		tab.selectTab(tab.getEditors().get(0).getName());
		Path file = dir.resolve("older30.js");
		java.nio.file.Files.writeString(file, "db.customers.find()");
		tab.openScriptFile(file.toString(), "db.customers.find()");
		tab.getActiveEditor().getEditorTextPanel().setText("db.customers.find({age: {$gt: 30}})");
		// A trailing "*" on the selected sub-tab marks unsaved changes.
		assertEquals("older30.js*", tab.getTabFolderWidget().getSelection().getText());
		// Saves through the window's tab folder, as the menu item does, not through the sub-tab.
		t3.utils.navigation.NavigationHelper.save(AppWindow.instance().getTabFolder());
		assertEquals("db.customers.find({age: {$gt: 30}})", java.nio.file.Files.readString(file));
		assertEquals("older30.js", tab.getTabFolderWidget().getSelection().getText());
		AppWindow.instance().closeWindow();
	}

	/** File > Save > Save script as keeps the script in the settings folder: the store read from there at a restart holds it. */
	@Test
	void scriptSavedAsIsKeptAfterARestart() throws Exception {
		IntelliShellComposite tab = openShell("");
		tab.selectTab(tab.getEditors().get(0).getName());
		tab.getActiveEditor().getEditorTextPanel().setText("db.customers.find({city: 'Paris'})\n  .limit(2)");
		// saveAs blocks in its dialog, so the answer is scheduled first and polls every 50 ms for
		// the "Save Query" box.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell box = Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getText().startsWith("Save Query")).findFirst().orElse(null);
				if (box == null) {
					display.timerExec(50, this);
					return;
				}
				find(box, Text.class).get(0).setText("paris-two-lines");
				find(box, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
			}
		});
		tab.saveAs();
		// the program's start: the IntelliShell's saved scripts read from the settings folder
		java.lang.reflect.Constructor<t3.eldanex.gui.bookmarks.BookmarkSettings> start = t3.eldanex.gui.bookmarks.BookmarkSettings.class
				.getDeclaredConstructor(String.class, Path.class);
		start.setAccessible(true);
		t3.eldanex.gui.bookmarks.BookmarkSettings store = start.newInstance("intellishell", app.utils.AppPaths.settingsFile("intellishell-bookmark.settings"));
		OverviewPanel saved = (OverviewPanel) store.getItems().stream().filter(i -> "paris-two-lines".equals(i.getName())).findFirst().orElseThrow();
		// The saved entry is removed from the store again; its text is kept in the local and
		// checked next.
		store.remove(saved.getId());
		assertEquals("db.customers.find({city: 'Paris'})\n  .limit(2)", saved.getText());
	}

	/** Presses the button of the next "Save Changes" prompt, recording the buttons it offers. */
	private void answerSavePrompt(String button, List<String> buttons) {
		// Polls every 50 ms until a visible "Save Changes" box shows, records its buttons in
		// order, then presses the one asked for.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell box = Arrays.stream(display.getShells()).filter(s -> s.isVisible() && "Save Changes".equals(s.getText())).findFirst().orElse(null);
				if (box == null) {
					display.timerExec(50, this);
					return;
				}
				find(box, Button.class).forEach(b -> buttons.add(b.getText()));
				find(box, Button.class).stream().filter(b -> b.getText().equals(button)).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** The tab of a script task with one unit on the connection's "shop", as OpenItemTabs opens it. */
	private IntelliShellTab openScriptTask(Connection2 connection, String script) {
		ViewTabFolder folder = openWindow().getTabFolder().getViewTabFolder();
		// A new job id for each call.
		IntelliShellTask task = new IntelliShellTask("script", new ScriptJob(java.util.UUID.randomUUID()));
		// One unit, whose source is the connection's "shop" database.
		task.getScriptJob().getUnits().add(ScriptJobUnit.create(null, new DatabaseExportSource(connection.getInfo().getId(), "shop")));
		task.getScriptJob().getUnits().get(0).setScript(script);
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		IntelliShellTab tab = IntelliShellTab.create(folder, item, task.getScriptJob(), task);
		// load is called after create and before the item shows the tab.
		tab.load(task);
		item.setControl(tab);
		return tab;
	}

	/** A script task run on a connection leaves it open for the connection's tabs and actions. */
	@Test
	void scriptTaskRunKeepsItsConnectionOpen() throws Exception {
		Connection2 connection = connect();
		IntelliShellTab tab = openScriptTask(connection, "db.items.insertOne({n: 1})");
		// The first Text under the tab is the unit's Target file.
		find(tab, Text.class).get(0).setText(dir.resolve("out.txt").toString());
		// What the tab's Run does once the licence check has passed.
		java.lang.reflect.Method execute = IntelliShellTask.class.getDeclaredMethod("execute");
		execute.setAccessible(true);
		execute.invoke(tab.getTask());
		// The registry must still hold the very same connection object, not a new one or none.
		assertSame(connection, registry.getConnection(connection.getInfo().getId()));
		// The script's insert has reached the server.
		assertEquals(1, connection.getClient().getDatabase("shop").getCollection("items").countDocuments());
		tab.close(false);
	}

	/** Typing a path into a unit's Target file, from its first "/", keeps the program running. */
	@Test
	void scriptTaskTargetFileTakesAPathAsItIsTyped() throws Exception {
		IntelliShellTab tab = openScriptTask(connect(), "db.items.find()");
		Text target = find(tab, Text.class).get(0);
		// Each prefix is set in turn, as typing does; "/" and "/data/" must be taken without
		// failing.
		for (String typed : List.of("/", "/data/", "/data/out.txt")) {
			target.setText(typed);
		}
		assertEquals("/data/out.txt", tab.getTask().getScriptJob().getUnits().get(0).getTarget().describe());
		tab.close(false);
	}

	/** An IntelliShell on shop, opened as AppWindow.openIntelliShell opens it once the licence check has passed. */
	private static IntelliShellComposite openTab(ViewTabFolder folder, Connection2 connection) {
		// Selecting the item makes the tab the one shown.
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		IntelliShellComposite tab = IntelliShellComposite.create(folder, item, connection, "shop", null, null, null, null, false);
		item.setControl(tab);
		folder.setSelection(item);
		return tab;
	}

	/** An IntelliShell tab on "shop", shown, with the Shell sub-tab's console holding the statement. */
	private IntelliShellComposite openShell(String statement) throws Exception {
		Connection2 connection = connect();
		ViewTabFolder folder = openWindow().getTabFolder().getViewTabFolder();
		IntelliShellComposite tab = openTab(folder, connection);
		((StagesPanel) tab.getActiveEditor()).setContent(statement);
		return tab;
	}

	/**
	 * Finds the item by its text in the editor's first tool bar; orElseThrow fails the test if no
	 * item has it.
	 */
	private static org.eclipse.swt.widgets.ToolItem toolItem(ScriptEditor editor, String text) {
		return Arrays.stream(find(editor, ToolBar.class).get(0).getItems()).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
	}

	/** Query Plan in a Script sub-tab explains the statement at its cursor, not the Shell sub-tab's. */
	@Test
	void queryPlanExplainsTheStatementOfTheSubTabShown() throws Exception {
		IntelliShellComposite tab = openShell("db.orders.find({})");
		tab.selectTab(tab.getEditors().get(0).getName());
		ScriptEditor script = tab.getActiveEditor();
		script.getEditorTextPanel().setText("db.customers.insertOne({age: 40})");
		List<String> boxes = new java.util.ArrayList<>();
		// Every matching box shown 100 ms on is recorded and closed, so the click cannot block.
		display.timerExec(100, () -> Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Query Plan") || s.getText().endsWith("edition required")).forEach(s -> {
			boxes.add(s.getText());
			s.close();
		}));
		toolItem(script, "Query Plan").notifyListeners(SWT.Selection, new Event());
		// the insert is refused as having no plan; the Shell's find would go on to the licence's "... edition required"
		assertEquals(List.of("Query Plan"), boxes);
	}

	/** The Shell sub-tab's console is no file: its Save is disabled, the Script sub-tab's is not. */
	@Test
	void shellSaveIsDisabled() throws Exception {
		IntelliShellComposite tab = openShell("db.orders.find({})");
		assertFalse(toolItem(tab.getActiveEditor(), "Save").getEnabled());
		tab.selectTab(tab.getEditors().get(0).getName());
		// After the switch the active editor is the Script sub-tab, whose Save is enabled.
		assertTrue(toolItem(tab.getActiveEditor(), "Save").getEnabled());
		AppWindow.instance().closeWindow();
	}

	/**
	 * Closing the only tab empties the tab area; an IntelliShell then opened from the tool bar on the database picked in
	 * the tree is drawn at once, not left a grey body until the window is resized.
	 */
	@Test
	void shellOpenedIntoAnEmptyTabAreaIsDrawn() throws Exception {
		Connection2 connection = connect();
		AppWindow window = openWindow();
		// without a window manager the window gets the keyboard focus only when asked
		window.getShell().forceActive();
		await(() -> display.getFocusControl() != null);
		IntelliShellComposite tab = null;
		// The first pass opens the tab beside those already there; the second closes it and opens
		// a new one into the empty tab area.
		for (int i = 0; i < 2; i++) {
			if (tab != null) {
				// View > Close Tab on the only tab
				assertTrue(tab.close(true));
				assertEquals(0, window.getTabFolder().getViewTabFolder().getItemCount());
			}
			// the click on the database in the tree, then what AppWindow.openIntelliShell does once the licence check has passed
			window.getConnectionSelection().getViewer().getControl().setFocus();
			ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
			// The item comes from the window's own tab folder, as the tool bar's command makes it.
			DocWriter item = window.getTabFolder().createItem(folder, false);
			item.setShowClose(true);
			item.setText("IntelliShell: " + connection.getName());
			tab = IntelliShellComposite.create(folder, item, connection, "shop", null, null, null, null, false);
			item.setControl(tab);
			window.getTabFolder().showItem(item);
			window.onTabOpened(window.getShell());
		}
		boolean[] drawn = new boolean[1];
		// The listener is added after the tab is shown, so only a paint that comes later counts.
		tab.addListener(SWT.Paint, e -> drawn[0] = true);
		await(() -> drawn[0]);
		assertTrue(drawn[0]);
		window.closeWindow();
	}

	/** Whether the buttons are in view, the builder's once its pane is scrolled to the end. */
	private boolean shown(List<Button> buttons, ScrolledComposite pane, Composite tab) {
		// Setting the origin to the content's height scrolls to the end, since the pane stops at
		// its last position.
		pane.setOrigin(0, pane.getContent().getSize().y);
		// Send must be wholly in view up to the tab; Run and Reset count as shown when their
		// bounds, mapped into the pane, leave the pane's client area unchanged once joined to it.
		return inView(pane, tab) && buttons.stream().allMatch(b -> b.getText().equals("Send") ? inView(b, tab) : pane.getClientArea()
				.union(display.map(b.getParent(), pane, b.getBounds())).equals(pane.getClientArea()));
	}

	/** Adds a condition as the user does: a double-click below the conditions, and the field typed into the box. */
	private void addCondition(Composite tab, String field) {
		// The double-click opens the "Add Condition" box, which blocks, so the answer is scheduled
		// first and polls every 100 ms.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				Shell box = Arrays.stream(display.getShells()).filter(s -> "Add Condition".equals(s.getText())).findFirst().orElse(null);
				if (box == null) {
					display.timerExec(100, this);
					return;
				}
				find(box, Text.class).get(0).setText(field);
				find(box, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
			}
		});
		// The label reading "Drop fields" sits below the conditions and takes the double-click.
		find(tab, Label.class).stream().filter(l -> l.getText().startsWith("Drop fields")).findFirst().orElseThrow()
				.notifyListeners(SWT.MouseDoubleClick, new Event());
	}

	/** Whether the control is shown whole within each of its parents up to {@code top}. */
	private static boolean inView(Control control, Composite top) {
		// top must be an ancestor of control. Each control up the chain must have non-empty bounds
		// whose bottom-right pixel lies in its parent's client area.
		for (Control c = control; c != top; c = c.getParent()) {
			Rectangle at = c.getBounds();
			if (at.isEmpty() || !c.getParent().getClientArea().contains(at.x + at.width - 1, at.y + at.height - 1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Export Documents of a find's and of an aggregate's results proposes their query, as a user without a
	 * licence is offered it, not the whole collection; Finish goes on to the export, whose licence check refuses here,
	 * and the export that follows the check writes the result's documents.
	 */
	@Test
	void exportOfTheResultsWritesTheDocumentsOfTheirQuery() throws Exception {
		Connection2 connection = connect();
		// For the find, age over 30 gives Alice, Bob and Dan; sorted by age descending they are
		// Dan, Bob, Alice, and skip 1 with limit 2 leaves Bob and Alice. For the aggregate, age
		// under 40 gives Carla and Alice, in that order by ascending age.
		connection.getClient().getDatabase("shop").getCollection("customers").insertMany(List.of(new Document("name", "Alice").append("age", 34),
				new Document("name", "Bob").append("age", 41), new Document("name", "Carla").append("age", 28), new Document("name", "Dan").append("age", 52)));
		AppWindow window = openWindow();
		IntelliShellComposite tab = openTab(window.getTabFolder().getViewTabFolder(), connection);
		StagesPanel console = (StagesPanel) tab.getActiveEditor();
		List<String> exported = new java.util.ArrayList<>();
		for (String script : List.of("db.customers.find({age: {$gt: 30}}, {_id: 0, name: 1}).sort({age: -1}).skip(1).limit(2)",
				"db.customers.aggregate([{$match: {age: {$lt: 40}}}, {$sort: {age: 1}}, {$project: {_id: 0, name: 1}}])")) {
			// The view shown before the run, so the wait can tell when the new results have
			// replaced it.
			Object shown = tab.getResultsDocsView();
			console.setContent(script);
			console.run();
			await(() -> !console.isBusy() && tab.getResultsDocsView() != shown);
			// Named by the number of lines recorded so far: "0.json" first, then "3.json" after
			// the first query's three lines.
			Path file = dir.resolve(exported.size() + ".json");
			Object[] state = new Object[1];
			// Polls every 50 ms: the Export wizard is stepped through to Finish, and the refusal
			// box after it is recorded and closed, which ends the polling.
			display.timerExec(50, new Runnable() {
				@Override
				public void run() {
					for (Shell shell : display.getShells()) {
						if (shell.isVisible() && shell.getText().endsWith("edition required")) {
							// Only the text before " needs " is kept, such as "Export find query".
							find(shell, Label.class).stream().filter(l -> l.getText().contains(" needs ")).forEach(l -> exported.add(l.getText().split(" needs ")[0]));
							shell.close();
							return;
						} else if (shell.isVisible() && shell.getText().equals("Export")) {
							try {
								// JFace stores the window on its shell's data, so the shell leads
								// to the wizard and its current page.
								Object page = ((org.eclipse.jface.wizard.WizardDialog) shell.getData()).getCurrentPage();
								java.lang.reflect.Field field = page.getClass().getDeclaredField("state");
								field.setAccessible(true);
								state[0] = field.get(page);
							} catch (ReflectiveOperationException e) {
								exported.add(e.toString());
							}
							java.util.function.Consumer<String> press = text -> find(shell, Button.class).stream().filter(b -> b.getText().equals(text))
									.findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
							// Next twice to the page with the target file, whose visible Text
							// takes the path.
							press.accept("&Next >");
							press.accept("&Next >");
							find(shell, Text.class).stream().filter(Control::isVisible).findFirst().orElseThrow().setText(file.toString());
							press.accept("&Finish");
							break;
						}
					}
					display.timerExec(50, this);
				}
			});
			((ShellQueryView) tab.getResultsDocsView()).openExportDialog();
			((t3.utils.export.ui.wizard.ExportWizardState) state[0]).getExporter().export();
			exported.addAll(java.nio.file.Files.readAllLines(file));
		}
		assertEquals(List.of("Export find query", "{\"name\": \"Bob\"}", "{\"name\": \"Alice\"}",
				"Export aggregation query", "{\"name\": \"Carla\"}", "{\"name\": \"Alice\"}"), exported);
		window.closeWindow();
	}

	/**
	 * Depth-first: each child is listed before its own descendants, and the parent itself is never
	 * listed.
	 */
	private static <T> List<T> find(Composite parent, Class<T> type) {
		return Arrays.stream(parent.getChildren()).flatMap(c -> java.util.stream.Stream.concat(type.isInstance(c) ? java.util.stream.Stream.of(type.cast(c))
				: java.util.stream.Stream.empty(), c instanceof Composite k ? find(k, type).stream() : java.util.stream.Stream.empty())).toList();
	}

	/** Waits until the bar is drawn again, which GTK does after it has laid the window out. */
	private void drawnAgain(ToolBar bar) {
		// The listener is added before redraw, so the paint that redraw causes is not missed.
		boolean[] drawn = { false };
		org.eclipse.swt.widgets.Listener onPaint = e -> drawn[0] = true;
		bar.addListener(SWT.Paint, onPaint);
		bar.redraw();
		await(() -> drawn[0]);
		bar.removeListener(SWT.Paint, onPaint);
	}

	/**
	 * Pumps events until the condition holds or 60 seconds pass; on timeout it returns without
	 * failing, so callers assert afterwards.
	 */
	private void await(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// An empty 20 ms timer wakes sleep, so the condition is checked again even when no
				// event comes.
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	/**
	 * Asks the editor's completion processor directly at the offset and keeps each proposal's
	 * display string, in the processor's order.
	 */
	private static List<String> proposals(ScriptEditor editor, int offset) {
		return Arrays.stream(editor.completionProcessor.computeCompletionProposals(editor.editorPane.getSourceViewer(), offset))
				.map(ICompletionProposal::getDisplayString).toList();
	}
}
