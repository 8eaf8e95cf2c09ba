/*
 * Tests the aggregation editor against an in-memory MongoServer on a loopback port. openEditor
 * starts the server, records the hint of each aggregate command, connects through a registry kept
 * in a temp file and inserts 300 shop.orders documents. It then builds the editor either in a
 * plain shell or in the main window's tab area. Tests drive the widgets by firing SWT events or
 * calling the editor's members directly, and run the event loop with waitFor until asynchronous
 * results show. Modal boxes run their own event loop, so timers that read and close them are
 * scheduled before the call that opens them.
 */
package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationStrength;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;

/** The aggregation editor: stages built in the editor and run on the server, and its collation and shell-script rules. */
class AggregationControllerTest {

	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private Display display;

	/**
	 * The null checks cover tests that never call openEditor, such as
	 * operatorVersionsTemplatesAndFormatting and collationRules.
	 */
	@AfterEach
	void tearDown() {
		if (display != null) {
			display.dispose();
		}
		if (registry != null) {
			registry.closeAll();
		}
		if (server != null) {
			server.shutdownNow();
		}
	}

	/**
	 * Collects the matching controls, parent before children. With Control.class it gathers every
	 * control, and a list that is already filled can be passed to add more.
	 */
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

	/** Runs the UI until the condition holds (at most 20 s). */
	private void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// An empty queue gets a 20 ms no-op timer before sleep, so the loop wakes often enough
			// to check the condition and the 20 s limit.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	/** The documents an output panel shows, once it shows results. */
	private List<Document> shown(OutputPanel panel) {
		// Requiring a non-empty page as well as the Results state means a panel whose results are
		// empty never satisfies this and times out.
		waitFor(() -> panel.getState() == ResultPanelState.Results
				&& !((AggregationDocsView) panel.asDocsView()).getDocumentView().getDocuments().isEmpty());
		return ((AggregationDocsView) panel.asDocsView()).getDocumentView().getDocuments();
	}

	/** Closes the next dialog that opens and returns its title and texts. */
	private List<String> closeNextDialog(Shell main) {
		List<String> seen = new ArrayList<>();
		// Shells already visible are left out, so only a dialog that opens later is handled. The
		// caller must arm this before the action that opens the dialog; the returned list stays
		// empty until the dialog shows.
		List<Shell> shown = java.util.Arrays.stream(display.getShells()).filter(Shell::isVisible).toList();
		Runnable[] poll = new Runnable[1];
		// The poll runs from the event loop every 50 ms, also inside the dialog's own modal loop.
		// It handles the first new shell it finds and then stops rescheduling.
		poll[0] = () -> {
			for (Shell s : display.getShells()) {
				if (s != main && s.isVisible() && !shown.contains(s)) {
					seen.add(s.getText());
					find(s, org.eclipse.swt.widgets.Label.class, new ArrayList<>()).forEach(l -> seen.add(l.getText()));
					find(s, StyledText.class, new ArrayList<>()).forEach(t -> seen.add(t.getText()));
					// Marks a dialog taller than 250 px whose styled text has more than 3 lines
					// and is more than three line heights tall. A 20 px line height, for example,
					// needs a box over 60 px, so the box shows several lines rather than one.
					if (s.getSize().y > 250 && find(s, StyledText.class, new ArrayList<>()).stream()
							.anyMatch(t -> t.getLineCount() > 3 && t.getSize().y > 3 * t.getLineHeight())) {
						seen.add("shows the query");
					}
					s.close();
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
		return seen;
	}

	private Shell shell;
	private Connection2 connection;
	/** The hint of each aggregate command the stand-in got ("null" for none). */
	private final List<String> hints = java.util.Collections.synchronizedList(new ArrayList<>());
	/** Whether the aggregation tour counts as seen when the editor opens. */
	private boolean tourSeen = true;

	/** Opens the editor on shop.orders of the stand-in (300 orders), in a tab as the window opens it. */
	private AggregationController openEditor() throws Exception {
		return openEditor(false);
	}

	/** The same, in the tab area of the main window when asked. */
	private AggregationController openEditor(boolean inWindow) throws Exception {
		// the stand-in, keeping the hint of each aggregate command it gets
		server = new MongoServer(new standin.UserRoleBackend() {
			@Override
			public synchronized de.bwaldvogel.mongo.bson.Document handleCommand(io.netty.channel.Channel channel, String database, String command,
					de.bwaldvogel.mongo.bson.Document query) {
				if (command.equals("aggregate")) {
					// String.valueOf stores "null" when the command carries no hint; other
					// commands pass through unrecorded.
					hints.add(String.valueOf(query.get("hint")));
				}
				return super.handleCommand(channel, database, command, query);
			}
		});
		// Port 0 picks a free port, which is read back from getLocalAddress.
		server.bind("127.0.0.1", 0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		// Waits at most 20 s for the connection; get throws a TimeoutException if it takes longer.
		connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		List<Document> orders = new ArrayList<>();
		for (int i = 0; i < 300; i++) {
			// n runs from 0 to 299, and every third n (0, 3, 6, ...) gets city A: that makes 100 A
			// orders and 200 B.
			orders.add(new Document("city", i % 3 == 0 ? "A" : "B").append("n", i));
		}
		connection.getClient().getDatabase("shop").getCollection("orders").insertMany(orders);

		display = new Display();
		// Set before the editor is built; the tour test shows the counter is 0 before opening and
		// 1 after.
		t3.utils.store.AppPreferences.getInstance().getCounters().setInt(AggregationController.TUTORIAL_COUNTER, tourSeen ? 1 : 0);
		t3.utils.swt.tabs.ViewTabFolder folder;
		if (inWindow) {
			// In the window case the shell is the main window's own, found through the tab folder,
			// so dialogs are told apart from that shell.
			app.eldanex.gui.AppWindow window = app.eldanex.gui.AppWindow.create(new Shell(display, org.eclipse.swt.SWT.CLOSE | org.eclipse.swt.SWT.RESIZE));
			window.initialize();
			window.loadLayout();
			window.show();
			folder = window.getTabFolder().getViewTabFolder();
			shell = folder.getShell();
		}
		else {
			shell = new Shell(display);
			shell.setLayout(new FillLayout());
			shell.setSize(1100, 800);
			folder = new t3.utils.swt.tabs.ViewTabFolder(null, shell, 0);
		}
		// The tab item that holds the editor; selecting it before the shell opens makes the editor
		// the visible tab.
		t3.utils.swt.tabs.DocWriter item = new t3.utils.swt.tabs.DocWriter(folder, 0);
		AggregationController editor = new AggregationController(folder, connection, "shop", "orders");
		item.setControl(editor);
		folder.setSelection(item);
		shell.open();
		return editor;
	}

	/**
	 * Types an operator and a body into the open stage's editor, as the user does. The operator box
	 * asks for the licence first; without one it refuses (its box is closed here), and the test goes
	 * on with what runs once the check has passed.
	 */
	private void edit(AggregationController editor, String op, String spec) {
		PipelinePreview stage = editor.stageEditor;
		// Only a change of operator goes through the licence check; when the operator is already
		// right, only the body is typed.
		if (!op.equals(stage.stage.getOperator())) {
			// Armed before setText, because changing the combo's text opens the licence box.
			List<String> refused = closeNextDialog(shell);
			stage.operatorCombo.setText(op);
			assertTrue(refused.get(0).endsWith("edition required"), refused.toString());
			// After the refusal the combo shows the new text while the stage keeps its old
			// operator; operatorTyped then applies it as if the check had passed.
			assertTrue(stage.operatorCombo.getText().equals(op) && !op.equals(stage.stage.getOperator()));
			stage.operatorTyped(stage.operatorCombo);
		}
		body(editor).setText(spec);
	}

	/** The open stage's code editor. */
	private static StyledText body(AggregationController editor) {
		// The first StyledText under the stage editor is the stage's code body.
		return find(editor.stageEditor, StyledText.class, new ArrayList<>()).get(0);
	}

	/** Builds $match, $group and $sort in the editor as the user types them. */
	private void buildPipeline(AggregationController editor) {
		edit(editor, "$match", "{ n: { $gte: 30 } }");
		// Positions count from 1 here: 2 after one stage, 3 after two. With n >= 30, 270 orders
		// reach $group, which gives A 90 and B 180.
		editor.insertStage(2, true);
		edit(editor, "$group", "{ _id: \"$city\", count: { $sum: 1 } }");
		editor.insertStage(3, true);
		edit(editor, "$sort", "{ _id: 1 }");
	}

	private static int total(List<Document> groups) {
		// Sums each group's count field; a group without count makes the unboxing throw.
		return groups.stream().mapToInt(d -> d.getInteger("count")).sum();
	}

	@Test
	void eachStageShowsItsInputAndOutputAndTheOutputFollowsEdits() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		assertEquals(List.of("$match", "$group", "$sort"), editor.stages.stream().map(StageEntry::getOperator).toList());
		// the Pipeline list shows the stages, and picking an earlier one opens it again
		org.eclipse.swt.widgets.Table list = editor.stageList.stageViewer.getTable();
		assertTrue(list.isVisible() && list.getItemCount() == 3);
		list.setSelection(0);
		list.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals("$match", editor.stageEditor.stage.getOperator());
		list.setSelection(1);
		list.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());

		// Stage indexes count from 0 here, so 1 is $group: its input is the 270 documents of
		// $match, shown 50 to a page.
		editor.showStageInput(1);
		AggregationStagePanel group = editor.getStagePanel(editor.stages.get(1));
		List<OutputPanel> sides = find(group, OutputPanel.class, new ArrayList<>());
		assertEquals(50, shown(sides.get(0)).size());
		// the pane's table draws its rows: its columns have their widths
		org.eclipse.swt.widgets.Table rows = find(sides.get(0), org.eclipse.swt.widgets.Table.class, new ArrayList<>()).get(0);
		assertTrue(rows.getItemCount() == 50 && rows.getItem(0).getBounds().width > 1, rows.getItem(0).getBounds().toString());
		editor.showStageOutput(1);
		List<Document> out = shown(sides.get(1));
		assertEquals(List.of("A", "B"), out.stream().map(d -> d.getString("_id")).sorted().toList());
		// 90 A plus 180 B is 270, one for each order with n >= 30.
		assertEquals(270, total(out));

		// Editing the stage shows its new output without another request.
		edit(editor, "$group", "{ _id: \"$city\", count: { $sum: 2 } }");
		waitFor(() -> sides.get(1).getState() == ResultPanelState.Results && sides.get(1).asDocsView() != null
				&& total(((AggregationDocsView) sides.get(1).asDocsView()).getDocumentView().getDocuments()) == 540);
	}

	@Test
	void thePipelineRunsIntoTheOutputViewAndPagesThroughIt() throws Exception {
		AggregationController editor = openEditor();
		// With no stages the run returns all 300 orders, and the first page holds 50 of them.
		editor.runPipeline();
		assertEquals(50, shown(editor.resultsView.outputPanel).size());
		AggregationDocsView view = (AggregationDocsView) editor.resultsView.getDocsView();
		// Page starting at 250 with 50 rows: n runs from 250 to the last, 299.
		view.goToPage(250, 50);
		waitFor(() -> view.getDocumentView().getDocuments().get(0).getInteger("n") == 250);
		List<Document> page = view.getDocumentView().getDocuments();
		assertEquals(List.of(250, 299), List.of(page.get(0).getInteger("n"), page.get(49).getInteger("n")));
		// Past the end the last page stays.
		view.goToPage(300, 50);
		assertEquals(250, view.getDocumentView().getDocuments().get(0).getInteger("n"));

		buildPipeline(editor);
		editor.runPipeline();
		// A new run replaces the docs view. Waiting for the old one to be disposed keeps the
		// asserts from reading the page of the earlier run.
		waitFor(() -> view.isDisposed() && editor.resultsView.isShowingResults());
		List<Document> groups = shown(editor.resultsView.outputPanel);
		assertEquals(List.of("A", "B"), groups.stream().map(d -> d.getString("_id")).toList());
		assertEquals(270, total(groups));
	}

	/** The index hint set in the Options dialog, opened from the tool bar, goes with the run; the run left it out. */
	@Test
	void theRunHandsOnTheIndexHintOfTheOptions() throws Exception {
		AggregationController editor = openEditor();
		// Armed before the tool-bar click, because the Options dialog is modal and the click
		// returns only after OK.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.isVisible() && s.getText().equals("Options")) {
						app.eldanex.gui.IndexHintEditor hint = find(s, app.eldanex.gui.IndexHintEditor.class, new ArrayList<>()).get(0);
						hint.setHintEnabled(true);
						find(hint, org.eclipse.swt.widgets.Text.class, new ArrayList<>()).get(0).setText("n_1");
						find(s, org.eclipse.swt.widgets.Button.class, new ArrayList<>()).stream().filter(b -> b.getText().equals("OK"))
								.findFirst().orElseThrow().notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
		find(editor, org.eclipse.swt.widgets.ToolBar.class, new ArrayList<>()).stream().flatMap(t -> java.util.Arrays.stream(t.getItems()))
				.filter(i -> i.getText().equals("Options...")).findFirst().orElseThrow()
				.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		// the label under the stage editor follows the hint
		assertTrue(find(editor, org.eclipse.swt.widgets.Label.class, new ArrayList<>()).stream().anyMatch(l -> l.getText().equals("Index hint: n_1")));
		// Cleared once the options are set, so only the run's aggregate command is counted.
		hints.clear();
		editor.runPipeline();
		shown(editor.resultsView.outputPanel);
		// Exactly one aggregate came in, and it carried the hint.
		assertEquals(List.of("n_1"), hints);
	}

	/** The paging bar's item with this text. */
	private static org.eclipse.swt.widgets.ToolItem pagingItem(Composite view, String text) {
		return find(view, org.eclipse.swt.widgets.ToolBar.class, new ArrayList<>()).stream().flatMap(t -> java.util.Arrays.stream(t.getItems()))
				.filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
	}

	@Test
	void theOutputPagesThroughTheCursorAndShowsReadPagesFromTheCache() throws Exception {
		AggregationController editor = openEditor();
		editor.runPipeline();
		assertEquals(50, shown(editor.resultsView.outputPanel).size());
		AggregationDocsView view = (AggregationDocsView) editor.resultsView.getDocsView();
		assertTrue(view instanceof t3.utils.docsview.cursor.LiveCursorView);
		// ">" goes to the next page: n 50 to 99, with a label that counts from 1, "Documents 51 to
		// 100".
		pagingItem(view, ">").notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		waitFor(() -> view.getDocumentView().getDocuments().get(0).getInteger("n") == 50);
		assertEquals(99, view.getDocumentView().getDocuments().get(49).getInteger("n"));
		assertTrue(find(view, org.eclipse.swt.widgets.Label.class, new ArrayList<>()).stream().anyMatch(l -> l.getText().startsWith("Documents 51 to 100")));

		// A larger page of the rows read shows at once from the cache; the next one reads the cursor on.
		org.eclipse.swt.widgets.Combo size = find(view, org.eclipse.swt.widgets.Combo.class, new ArrayList<>()).get(0);
		size.setText("100");
		// DefaultSelection applies the typed size. Rows 0 to 99 have already been read as two
		// pages of 50, so the larger page shows at once.
		size.notifyListeners(org.eclipse.swt.SWT.DefaultSelection, new org.eclipse.swt.widgets.Event());
		List<Document> page = view.getDocumentView().getDocuments();
		assertEquals(List.of(100, 0, 99), List.of(page.size(), page.get(0).getInteger("n"), page.get(99).getInteger("n")));
		// The next page of 100 needs rows 100 to 199, which have not yet been read from the
		// cursor, so it waits for them.
		pagingItem(view, ">").notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		waitFor(() -> view.getDocumentView().getDocuments().get(0).getInteger("n") == 100);
		assertEquals(199, view.getDocumentView().getDocuments().get(99).getInteger("n"));
	}

	@Test
	void aStagePreviewStartedDuringARunLeavesTheRunsOutput() throws Exception {
		AggregationController editor = openEditor();
		// Results are held back 1000 ms, so the stage preview starts while the run is still
		// pending.
		editor.resultDelayMillis = 1000;
		editor.runPipeline();
		editor.showStageInput(0);
		waitFor(editor.pendingRequests::isEmpty);
		assertEquals(50, shown(editor.resultsView.outputPanel).size());
		assertEquals(50, shown(find(editor.getStagePanel(editor.stages.get(0)), OutputPanel.class, new ArrayList<>()).get(0)).size());
		// Run is enabled again once both requests have finished.
		assertTrue(pagingItem(editor, "Run").getEnabled());
	}

	@Test
	void aRunCanBeCancelled() throws Exception {
		AggregationController editor = openEditor();
		// Results are held back 1500 ms; the wait of 2500 ms below outlasts that, so a result that
		// arrived after the cancel would have shown by then.
		editor.resultDelayMillis = 1500;
		editor.runPipeline();
		OutputPanel panel = editor.resultsView.outputPanel;
		assertEquals(ResultPanelState.ExecutionPlaceholder, panel.getState());
		org.eclipse.swt.widgets.Button cancel = find(panel, org.eclipse.swt.widgets.Button.class, new ArrayList<>()).stream()
				.filter(b -> "Cancel".equals(b.getText())).findFirst().orElseThrow();
		cancel.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals(ResultPanelState.Empty, panel.getState());
		long until = System.currentTimeMillis() + 2500;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(ResultPanelState.Empty, panel.getState());
		assertTrue(editor.pendingRequests.isEmpty());
	}

	@Test
	void thePipelineShowsAsTextAndAnInvalidStageGetsTheEditorsError() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		// Armed before showPipelineAsText, which opens its dialog modally.
		List<String> dialog = closeNextDialog(shell);
		editor.showPipelineAsText();
		assertEquals("Aggregate Query", dialog.get(0));
		assertTrue(dialog.stream().anyMatch(t -> t.contains("$group: { _id: \"$city\"")), dialog.toString());
		// the dialog is high enough for its text, whose box shows many lines
		assertTrue(dialog.get(dialog.size() - 1).equals("shows the query"), dialog.toString());

		edit(editor, "$sort", "{ _id: ");
		List<String> invalid = closeNextDialog(shell);
		editor.runPipeline();
		assertEquals("Invalid stage", invalid.get(0));
		// Stage numbers in the message count from 1: the third stage is $sort, whose body is left
		// unfinished.
		assertTrue(invalid.stream().anyMatch(t -> t.startsWith("Stage 3 ($sort) is not valid")), invalid.toString());

		// A stage the server refuses gets the run's error and the output shows its placeholder again.
		edit(editor, "$sort", "{ _id: 1 }");
		editor.insertStage(4, true);
		// -1 gets past the editor's own stage check, since the run goes out and the box that comes
		// back is the run's error.
		edit(editor, "$limit", "-1");
		List<String> refused = closeNextDialog(shell);
		editor.runPipeline();
		waitFor(() -> !refused.isEmpty());
		assertEquals("Unable to run aggregate", refused.get(0));
		assertEquals(ResultPanelState.Empty, editor.resultsView.outputPanel.getState());
	}

	/**
	 * After the run's error box is closed with Enter, the editing keys work in the stage's editor again. The keys and the
	 * click go through the X server (java.awt.Robot), as the keyboard's: Display.post hands keys to SWT's focus directly.
	 */
	@Test
	void theEditingKeysWorkAgainAfterTheRunsErrorBoxIsClosedWithEnter() throws Exception {
		AggregationController editor = openEditor(true);
		edit(editor, "$limit", "-1");
		StyledText body = body(editor);
		// java.awt.Robot sends real input through the windowing system; its constructor throws in
		// a headless environment.
		java.awt.Robot robot = new java.awt.Robot();
		// the window has the keyboard and the pointer rests on its editor's tool bar, beside where the box opens
		shell.forceActive();
		// toDisplay turns the editor's coordinates into the screen coordinates the Robot needs.
		org.eclipse.swt.graphics.Point toolBar = editor.toDisplay(5, 5);
		robot.mouseMove(toolBar.x, toolBar.y);
		waitFor(() -> display.getActiveShell() == shell);
		Runnable[] enter = new Runnable[1];
		boolean[] pressed = new boolean[1];
		// Polls every 50 ms for the error box, then presses Enter one second later so the box has
		// time to take the focus; pressed records that the key was sent.
		enter[0] = () -> {
			if (java.util.Arrays.stream(display.getShells()).anyMatch(s -> s.isVisible() && "Unable to run aggregate".equals(s.getText()))) {
				display.timerExec(1000, () -> {
					robot.keyPress(java.awt.event.KeyEvent.VK_ENTER);
					robot.keyRelease(java.awt.event.KeyEvent.VK_ENTER);
					pressed[0] = true;
				});
			} else {
				display.timerExec(50, enter[0]);
			}
		};
		display.timerExec(50, enter[0]);
		org.eclipse.swt.widgets.ToolItem run = find(editor, org.eclipse.swt.widgets.ToolBar.class, new ArrayList<>()).stream()
				.flatMap(b -> java.util.Arrays.stream(b.getItems())).filter(i -> "Run".equals(i.getText())).findFirst().get();
		// A point 5 px inside the Run item's bounds, converted from the tool bar's coordinates to
		// the screen's.
		org.eclipse.swt.graphics.Point runAt = run.getParent().toDisplay(run.getBounds().x + 5, run.getBounds().y + 5);
		robot.mouseMove(runAt.x, runAt.y);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		// Done when Enter has been sent and no shell with the error's title is left.
		waitFor(() -> pressed[0] && java.util.Arrays.stream(display.getShells()).noneMatch(s -> "Unable to run aggregate".equals(s.getText())));
		// a click in the stage's editor, then Ctrl+A selects its text
		org.eclipse.swt.graphics.Point at = body.toDisplay(10, 5);
		robot.mouseMove(at.x, at.y);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		waitFor(body::isFocusControl);
		robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
		robot.keyPress(java.awt.event.KeyEvent.VK_A);
		robot.keyRelease(java.awt.event.KeyEvent.VK_A);
		robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
		// Ctrl+A took effect when the selection covers every character of the body.
		waitFor(() -> body.getSelectionCount() == body.getCharCount());
	}

	@Test
	void aPipelineSavedAsAViewIsEditedAgain() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		// saveAsView returns true once the view exists; reading the view returns the two city
		// groups.
		assertTrue(editor.saveAsView("byCity"));
		assertFalse(editor.hasUnsavedChanges());
		com.mongodb.client.MongoDatabase shop = connection.getClient().getDatabase("shop");
		assertEquals(2, shop.getCollection("byCity").aggregate(List.of()).into(new ArrayList<>()).size());

		// Edit View reads the view's definition as AppWindow.editView does and loads its pipeline.
		Document options = shop.listCollections().filter(new Document("name", "byCity")).first().get("options", Document.class);
		assertEquals("orders", options.getString("viewOn"));
		AggregationController again = new AggregationController((Composite) editor.getParent(), connection, "shop", options.getString("viewOn"));
		again.editView("byCity", options.getList("pipeline", Document.class));
		assertEquals(List.of("$match", "$group", "$sort"), again.stages.stream().map(StageEntry::getOperator).toList());
		again.removeStage(again.stages.get(0));
		assertTrue(again.saveAsView("byCity"));
		// Without $match all 300 orders are grouped, so the counts add up to 300.
		assertEquals(300, total(shop.getCollection("byCity").aggregate(List.of()).into(new ArrayList<>())));
		// Saving under a name that is taken is refused with the editor's error.
		List<String> dialog = closeNextDialog(shell);
		assertFalse(again.saveAsView("orders"));
		assertEquals("Save as View", dialog.get(0));
	}

	@Test
	void anEditorOfAViewRestoredFromTheSessionSavesTheView() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		assertTrue(editor.saveAsView("byCity"));
		t3.utils.state.ArgumentMap arguments = new t3.utils.state.ArgumentMap("parent", editor.getParent(), "connection", connection);
		AggregationController restored = new AggregationController(editor.getState(), arguments);
		restored.removeStage(restored.stages.get(0));
		// an error box the save may open is closed once, from the event loop
		boolean[] checked = new boolean[1];
		// After 300 ms the timer closes any other visible shell, from inside a modal loop if the
		// save opened one, so saveAsView can return; checked proves the timer ran.
		display.timerExec(300, () -> {
			java.util.Arrays.stream(display.getShells()).filter(s -> s != shell && s.isVisible()).forEach(Shell::close);
			checked[0] = true;
		});
		boolean saved = restored.saveAsView("byCity");
		waitFor(() -> checked[0]);
		assertTrue(saved);
		// Removing $match in the restored editor grouped all 300 orders.
		assertEquals(300, total(connection.getClient().getDatabase("shop").getCollection("byCity").aggregate(List.of()).into(new ArrayList<>())));
	}

	/** The texts of the completion popup once it shows. */
	private List<String> completionPopup(Shell main) {
		List<String> items = new ArrayList<>();
		waitFor(() -> {
			// The editor offers completions only while it has the focus: its shell is kept the active one as SWT
			// holds it between events, since the X focus may come late or never (Xvfb has no window manager).
			main.forceActive();
			for (Shell s : display.getShells()) {
				if (s != main && s.isVisible()) {
					// Collects the rows of every table in other visible shells; the first time any
					// are found, the wait ends.
					find(s, org.eclipse.swt.widgets.Table.class, new ArrayList<>()).forEach(t -> {
						for (org.eclipse.swt.widgets.TableItem item : t.getItems()) {
							items.add(item.getText());
						}
					});
				}
			}
			return !items.isEmpty();
		});
		return items;
	}

	@Test
	void typingDollarInTheStageEditorOffersTheInputFieldsAndTheOperators() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		// The $sort stage's editor samples what enters the stage: the $group output.
		StyledText text = body(editor);
		shell.forceActive();
		text.forceFocus();
		// The body is set directly, then the caret moves to its end, where the completion applies.
		text.setText("{ count: -1, ");
		text.setCaretOffset(text.getCharCount());
		org.eclipse.swt.widgets.Event key = new org.eclipse.swt.widgets.Event();
		key.character = '$';
		// A KeyDown event whose character is '$' starts the completion; notifyListeners does not
		// put the character into the text.
		text.notifyListeners(org.eclipse.swt.SWT.KeyDown, key);
		List<String> offered = completionPopup(shell);
		// The fields of the $group output come first, with $ before their names; then operators,
		// stage names and system variables.
		assertEquals(List.of("$_id", "$count"), offered.subList(0, 2));
		assertTrue(offered.containsAll(List.of("$sum", "$gte", "$match", "$group", "$$ROOT")), offered.toString());

		// The editor's context menu holds the stage items once, however often it opens.
		org.eclipse.swt.widgets.Menu menu = text.getMenu();
		// Show fires twice to check that the stage items are not added a second time.
		menu.notifyListeners(org.eclipse.swt.SWT.Show, new org.eclipse.swt.widgets.Event());
		menu.notifyListeners(org.eclipse.swt.SWT.Show, new org.eclipse.swt.widgets.Event());
		List<String> items = java.util.Arrays.stream(menu.getItems()).map(org.eclipse.swt.widgets.MenuItem::getText).toList();
		assertEquals(1, items.stream().filter("&Run Full Pipeline"::equals).count(), items.toString());
		assertTrue(items.contains("&Move This Stage Up"), items.toString());

		// Renaming the stage: Enter in the name box keeps the name.
		editor.stageEditor.createRenameWidgets();
		org.eclipse.swt.widgets.Text name = find(editor.stageEditor, org.eclipse.swt.widgets.Text.class, new ArrayList<>()).get(0);
		name.setText("By count");
		org.eclipse.swt.widgets.Event enter = new org.eclipse.swt.widgets.Event();
		// '\r' is the key code of Enter. It commits the name, which goes to $sort, the open stage
		// at index 2, and disposes the name box.
		enter.keyCode = '\r';
		name.notifyListeners(org.eclipse.swt.SWT.KeyDown, enter);
		assertEquals("By count", editor.stages.get(2).getStageName());
		assertTrue(name.isDisposed());
	}

	/** Selects the stage at the index in the Pipeline list, as a click on its row does. */
	private static void pick(AggregationController editor, int index) {
		org.eclipse.swt.widgets.Table list = editor.stageList.stageViewer.getTable();
		list.setSelection(index);
		list.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	private static List<String> operators(AggregationController editor) {
		return editor.stages.stream().map(StageEntry::getOperator).toList();
	}

	@Test
	void theStageListsMoveDownButtonMovesTheSelectedStageDown() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		pick(editor, 0);
		// The stage picked at index 0, $match, moves one place down.
		editor.stageList.moveDownItem.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals(List.of("$group", "$match", "$sort"), operators(editor));
	}

	@Test
	void theOpenStagesTitleFollowsItsMove() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		// With nothing picked, Move Up acts on the open stage, $sort, which moves to position 2;
		// the editor's title then reads "Stage 2".
		editor.stageList.moveUpItem.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals(List.of("$match", "$sort", "$group"), operators(editor));
		assertTrue(find(editor.stageEditor, org.eclipse.swt.widgets.Label.class, new ArrayList<>()).stream().anyMatch(l -> l.getText().equals("Stage 2")));
	}

	@Test
	void addNewStageInTheAddStageMenuAddsAStage() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		// the Add stage button's arrow opens its menu
		List<org.eclipse.swt.widgets.Menu> shown = new ArrayList<>();
		// A display filter sees the Show event of any menu, including a pop-up menu that is built
		// only when it opens.
		display.addFilter(org.eclipse.swt.SWT.Show, e -> {
			if (e.widget instanceof org.eclipse.swt.widgets.Menu m) {
				shown.add(m);
			}
		});
		org.eclipse.swt.widgets.Event arrow = new org.eclipse.swt.widgets.Event();
		// A Selection event with detail ARROW is what SWT sends for a click on a drop-down tool
		// item's arrow.
		arrow.detail = org.eclipse.swt.SWT.ARROW;
		editor.stageList.addItem.notifyListeners(org.eclipse.swt.SWT.Selection, arrow);
		waitFor(() -> !shown.isEmpty());
		org.eclipse.swt.widgets.MenuItem add = shown.get(0).getItem(0);
		// The menu is hidden before its item is fired, so no pop-up is left open.
		shown.get(0).setVisible(false);
		assertEquals("&Add New Stage", add.getText());
		add.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals(List.of("$match", "$group", "$sort", "$match"), operators(editor));
		// Adding a stage clears the pipeline output back to its empty state.
		assertEquals(ResultPanelState.Empty, editor.resultsView.outputPanel.getState());
	}

	/** An event of the drag and drop listeners, as SWT makes it for a drag of the stage list's rows. */
	private static org.eclipse.swt.widgets.Event dndEvent(org.eclipse.swt.widgets.Widget widget) throws Exception {
		// SWT's DNDEvent has a non-public no-argument constructor, so reflection creates it, and
		// setAccessible makes the constructor callable. The DROP_MOVE detail asks for a move
		// rather than a copy.
		java.lang.reflect.Constructor<?> create = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		create.setAccessible(true);
		org.eclipse.swt.widgets.Event e = (org.eclipse.swt.widgets.Event) create.newInstance();
		e.widget = widget;
		e.display = widget.getDisplay();
		e.detail = org.eclipse.swt.dnd.DND.DROP_MOVE;
		return e;
	}

	@Test
	void aStageDraggedOntoTheFirstStageGoesBeforeIt() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		org.eclipse.swt.widgets.Table table = editor.stageList.stageViewer.getTable();
		// the stage list's own drag source and drop target, as a drag of the $sort row onto the $match row drives them
		pick(editor, 2);
		org.eclipse.swt.dnd.DragSource source = (org.eclipse.swt.dnd.DragSource) table.getData(org.eclipse.swt.dnd.DND.DRAG_SOURCE_KEY);
		Class<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		org.eclipse.swt.dnd.DragSourceEvent start = org.eclipse.swt.dnd.DragSourceEvent.class.getConstructor(dnd).newInstance(dndEvent(source));
		// dragStart and dragSetData run in that order, as SWT calls them: the second fills
		// start.data, which the drop then receives.
		source.getDragListeners()[0].dragStart(start);
		source.getDragListeners()[0].dragSetData(start);
		org.eclipse.swt.dnd.DropTarget target = (org.eclipse.swt.dnd.DropTarget) table.getData(org.eclipse.swt.dnd.DND.DROP_TARGET_KEY);
		org.eclipse.swt.widgets.Event drop = dndEvent(target);
		// The drop lands on row 0, the $match row.
		drop.item = table.getItem(0);
		drop.data = start.data;
		org.eclipse.swt.dnd.DropTargetEvent event = org.eclipse.swt.dnd.DropTargetEvent.class.getConstructor(dnd).newInstance(drop);
		// Every drop listener gets dragEnter before drop, as during a real drag.
		for (org.eclipse.swt.dnd.DropTargetListener l : target.getDropListeners()) {
			l.dragEnter(event);
			l.drop(event);
		}
		source.getDragListeners()[0].dragFinished(start);
		assertEquals(List.of("$sort", "$match", "$group"), operators(editor));
	}

	/** The item of the open stage's code editor context menu with this text. */
	private static org.eclipse.swt.widgets.MenuItem editorMenuItem(AggregationController editor, String text) {
		org.eclipse.swt.widgets.Menu menu = body(editor).getMenu();
		// Show is fired first so the menu's items exist before they are searched.
		menu.notifyListeners(org.eclipse.swt.SWT.Show, new org.eclipse.swt.widgets.Event());
		return java.util.Arrays.stream(menu.getItems()).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
	}

	@Test
	void moveThisStageDownInTheStageEditorsMenuMovesTheStage() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		pick(editor, 1);
		editorMenuItem(editor, "Move This Stage &Down").notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals(List.of("$match", "$sort", "$group"), operators(editor));
	}

	/** The Query Code tab writes the pipeline and its options as the first commit's script builder does, a disabled stage apart. */
	@Test
	void theQueryCodeTabWritesThePipelineAndItsOptions() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		// Disabling $sort makes the code start with the comment on excluded stages; the stage
		// numbers in the pipeline count from 1.
		editor.stages.get(2).setEnabled(false);
		editor.setAllowDiskUse(true);
		editor.refreshCodeTab();
		String code = editor.codeText.getText();
		assertTrue(code.startsWith("// Stages that have been excluded from the aggregation pipeline query"), code);
		assertTrue(code.contains("  // Pipeline\n  [\n    // Stage 1\n    {\n      $match: { n: { $gte: 30 } }\n    },"), code);
		assertTrue(code.contains("  // Options\n  {\n    allowDiskUse: true\n  }"), code);
	}

	@Test
	void copyAggregateQueryPutsThePipelineOnTheClipboard() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		// Known content goes on the clipboard first, so text left from an earlier copy cannot
		// satisfy the assert.
		app.utils.ClipboardUtils.copyToClipboard("nothing yet");
		editorMenuItem(editor, "Cop&y Aggregate Query").notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals(3, editor.stages.size());
		String copied = (String) app.utils.ClipboardUtils.getContents();
		assertTrue(copied.startsWith("db.getCollection(\"orders\").aggregate(") && copied.contains("$group: { _id: \"$city\""), copied);
	}

	@Test
	void pasteAggregateQueryLoadsThePipelineOnTheClipboard() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		// A shell-style call with two stages; pasting replaces all three built stages with these
		// two, all enabled.
		app.utils.ClipboardUtils.copyToClipboard("db.orders.aggregate([ { $match: { n: { $lt: 10 } } }, { $count: \"c\" } ])");
		editorMenuItem(editor, "&Paste Aggregate Query").notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals(List.of("$match", "$count"), operators(editor));
		assertTrue(editor.stages.stream().allMatch(StageEntry::isEnabled));
	}

	@Test
	void aQueryCopiedToTheEditorWithDiskUseShowsAllowDiskUseChecked() throws Exception {
		AggregationController editor = openEditor();
		// as the collection tab's copy to the aggregation editor loads it
		t3.utils.query.spec.AggregationSpec spec = t3.utils.query.spec.AggregationSpec.create("shop", "orders");
		spec.getPipeline().add(new Document("$match", new Document("n", 1)));
		spec.setOptions(com.mongodb.AggregationOptions.builder().allowDiskUse(true).build());
		editor.loadQuery(null, spec);
		org.eclipse.swt.widgets.ToolItem diskUse = pagingItem(editor, "Allow disk use");
		assertTrue(editor.isDiskUseAllowed() && diskUse.getSelection());
	}

	@Test
	void aCopiedAggregateQueryPastesBack() throws Exception {
		AggregationController editor = openEditor();
		buildPipeline(editor);
		// disabled stages, a middle and the last one, are copied in their array before the call and come back disabled
		editor.setStageEnabled(editor.stages.get(1), false);
		editor.setStageEnabled(editor.stages.get(2), false);
		editorMenuItem(editor, "Cop&y Aggregate Query").notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		editor.removeStage(editor.stages.get(0));
		// an error box the paste may open is closed once, from the event loop
		List<String> refused = new ArrayList<>();
		boolean[] checked = new boolean[1];
		// Any box the paste opens is recorded and closed after 300 ms; an empty list then means
		// the paste raised no error.
		display.timerExec(300, () -> {
			java.util.Arrays.stream(display.getShells()).filter(s -> s != shell && s.isVisible()).forEach(s -> {
				refused.add(s.getText());
				s.close();
			});
			checked[0] = true;
		});
		editorMenuItem(editor, "&Paste Aggregate Query").notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		waitFor(() -> checked[0]);
		assertEquals(List.of(), refused);
		assertEquals(List.of("$match", "$group", "$sort"), operators(editor));
		assertEquals(List.of(true, false, false), editor.stages.stream().map(StageEntry::isEnabled).toList());
	}

	@Test
	void theResultsSplitIsKeptForNewEditorsAndWithTheEditorsState() throws Exception {
		AggregationController editor = openEditor();
		// Weights 700:300 give the results pane 30 percent; layout applies them before the stored
		// split is read.
		editor.splitter.setWeights(700, 300);
		editor.splitter.layout(true);
		int[] saved = t3.eldanex.mongodb.ui.split.SplitWeights.load(editor.resultsView, null);
		// A tolerance of 5 allows for the whole-pixel sizes the split is stored from.
		assertEquals(300, saved[1], 5);
		assertEquals(saved[1], editor.getState().get("resultsWeight"));

		// A new editor opens with the saved split; one restored from the session with its own.
		AggregationController other = new AggregationController((Composite) editor.getParent(), connection, "shop", "orders");
		assertEquals(300, other.splitter.getWeights()[1], 5);
		t3.utils.state.ComponentState state = editor.getState();
		// A value in the editor's own state wins over the stored one: the restored editor opens at
		// 200.
		state.put("resultsWeight", 200);
		t3.utils.state.ArgumentMap arguments = new t3.utils.state.ArgumentMap("parent", editor.getParent(), "connection", connection);
		assertEquals(200, new AggregationController(state, arguments).splitter.getWeights()[1], 5);
	}

	/** Opens the editor in the window with the default split and window, not ones an earlier editor or window left in the preferences. */
	private AggregationController openAtDefaultLayout() throws Exception {
		// Clears the stored split, the main window's split, its bounds and its maximized flag, so
		// the window opens at the sizes that apply when nothing is stored.
		t3.utils.store.AppPreferences.getInstance().sashStore().putWeights(PipelineOutputView.class.getName(), null);
		t3.utils.store.AppPreferences.getInstance().getPaneSizes().putWeights("mainWindow.sash", null);
		t3.utils.store.AppPreferences.getInstance().getUiState().putIntArray("mainWindow.bounds", null);
		t3.utils.store.AppPreferences.getInstance().getUiState().setBoolean("mainWindow.maximized", false);
		return openEditor(true);
	}

	@Test
	void theEditorsToolBarPutsWhatItsWidthCutsOffIntoItsOverflowMenu() throws Exception {
		AggregationController editor = openAtDefaultLayout();
		org.eclipse.swt.widgets.ToolBar bar = find(editor, org.eclipse.swt.widgets.ToolBar.class, new ArrayList<>()).get(0);
		// the last item (AI Helper) lies past the bar's end, and GTK's arrow at that end opens the cut items
		org.eclipse.swt.widgets.ToolItem last = bar.getItem(bar.getItemCount() - 1);
		// Done when the bar has a width, its last item ends past that width and the overflow arrow
		// is shown.
		waitFor(() -> bar.getSize().x > 0 && last.getBounds().x + last.getBounds().width > bar.getSize().x
				&& app.eldanex.gui.CollectionTabTest.overflowArrowShown(bar));
	}

	@Test
	void theStageListsToolsAndTheStageEditorsOperatorRowCanBeReachedAtTheDefaultLayout() throws Exception {
		AggregationController editor = openAtDefaultLayout();
		List<Control> controls = find(find(editor, StageListPanel.class, new ArrayList<>()).get(0), Control.class, new ArrayList<>());
		// The stage editor's controls are added to the list that already holds the stage list's
		// controls.
		find(editor.stageEditor, Control.class, controls);
		// each control and tool item (Delete, Move down, the template, Rename stage) lies within its parents or in a row that scrolls to it
		waitFor(() -> controls.stream().filter(Control::isVisible).allMatch(c -> reachable(c) && (!(c instanceof org.eclipse.swt.widgets.ToolBar bar)
				|| java.util.Arrays.stream(bar.getItems()).allMatch(i -> i.getBounds().x + i.getBounds().width <= bar.getSize().x))));
	}

	/**
	 * Walks up from the control to the enclosing AggregationController, so the control must lie
	 * inside one. Directly inside a ScrolledComposite, a child wider than the client area with no
	 * horizontal bar cannot be reached. Elsewhere, a right edge past the parent's client width
	 * fails: x 400 plus width 120 is 520, which is past 500.
	 */
	private static boolean reachable(Control control) {
		for (Control c = control; !(c instanceof AggregationController); c = c.getParent()) {
			if (c.getParent() instanceof org.eclipse.swt.custom.ScrolledComposite scroll) {
				if (!scroll.getHorizontalBar().getVisible() && c.getSize().x > scroll.getClientArea().width) {
					return false;
				}
			} else if (c.getBounds().x + c.getBounds().width > c.getParent().getClientArea().width) {
				return false;
			}
		}
		return true;
	}

	@Test
	void theStagesInputAndOutputAndThePipelineOutputShowRowsAtTheDefaultLayout() throws Exception {
		AggregationController editor = openAtDefaultLayout();
		edit(editor, "$match", "{ n: { $gte: 30 } }");
		editor.insertStage(2, true);
		edit(editor, "$group", "{ _id: \"$city\", count: { $sum: 1 } }");
		List<OutputPanel> panels = find(editor.getStagePanel(editor.stages.get(1)), OutputPanel.class, new ArrayList<>());
		editor.showStageInput(1);
		shown(panels.get(0));
		editor.showStageOutput(1);
		shown(panels.get(1));
		editor.runPipeline();
		panels.add(editor.resultsView.outputPanel);
		shown(panels.get(2));
		for (OutputPanel panel : panels) {
			org.eclipse.swt.widgets.Table table = find(panel, org.eclipse.swt.widgets.Table.class, new ArrayList<>()).get(0);
			// below its header the table has room for a row
			waitFor(() -> table.getClientArea().y + table.getClientArea().height > table.getItemHeight());
		}
	}

	@Test
	void anOutStageWritesOnlyWhenTheWholePipelineRuns() throws Exception {
		AggregationController editor = openEditor(true);
		// Only n 290 to 299 pass, so 10 documents reach $out.
		edit(editor, "$match", "{ n: { $gte: 290 } }");
		editor.insertStage(2, true);
		edit(editor, "$out", "\"target\"");
		// the last stage's preview shows what enters $out and writes nothing
		editor.showStageOutput(1);
		assertEquals(10, shown(find(editor.getStagePanel(editor.stages.get(1)), OutputPanel.class, new ArrayList<>()).get(1)).size());
		com.mongodb.client.MongoCollection<Document> target = connection.getClient().getDatabase("shop").getCollection("target");
		// Previewing the stage before $out writes nothing to the target collection; only the full
		// run below does.
		assertEquals(0, target.countDocuments());
		editor.runPipeline();
		waitFor(editor.pendingRequests::isEmpty);
		assertEquals(10, target.countDocuments());
	}

	@Test
	void theTourStartsTheFirstTimeAnEditorOpens() throws Exception {
		// Sets the tour counter to 0 before the editor opens.
		tourSeen = false;
		AggregationController editor = openEditor(true);
		t3.eldanex.gui.tour.AggregationTutorial tour = t3.eldanex.gui.tour.AggregationTutorial.getInstance();
		assertEquals(0, tour.getStep());
		waitFor(() -> java.util.Arrays.stream(display.getShells()).anyMatch(s -> s != shell && s.isVisible()));
		// Opening the editor set the counter to 1.
		assertEquals(1, t3.utils.store.AppPreferences.getInstance().getCounters().getInt(AggregationController.TUTORIAL_COUNTER));
		// It starts once: a second editor does not start it again.
		new AggregationController((Composite) editor.getParent(), connection, "shop", "orders");
		assertEquals(0, tour.getStep());
		assertTrue(tour == t3.eldanex.gui.tour.AggregationTutorial.getInstance());
		// Drains the events still queued before tearDown disposes the display.
		while (display.readAndDispatch()) {
			// the welcome is shown from the event queue
		}
	}

	@Test
	void operatorVersionsTemplatesAndFormatting() {
		// Server 4.0 leaves out later stages such as $set and $unionWith; 5.3 has $fill, and a
		// null version allows every operator.
		List<StageOperator> old = StageOperator.getCompatibleOperators(t3.utils.connman.version.ServerVersion.of(4, 0), "db", "c");
		assertTrue(old.contains(StageOperator.GROUP));
		assertFalse(old.contains(StageOperator.SET) || old.contains(StageOperator.UNION_WITH));
		assertTrue(StageOperator.getCompatibleOperators(t3.utils.connman.version.ServerVersion.of(5, 3), "db", "c").contains(StageOperator.FILL));
		assertEquals(StageOperator.values().length, StageOperator.getCompatibleOperators(null, "db", "c").size());

		// A new $match stage opens on its template with the caret on the empty line.
		String match = StageOperator.MATCH.getOperatorSpecificationTemplates(null, "db", "c").get(0).getValue();
		// The caret position splits the $match template: the text before it is "{\n    ", so the
		// caret sits on the indented empty line.
		assertEquals("{\n    ", match.substring(0, StageOperator.MATCH.getCursorPosition()));
		assertTrue(StageOperator.MATCH.isTemplateDescription(match));
		assertFalse(StageOperator.MATCH.isTemplateDescription("{ n: 1 }"));
		// $limit's caret lies at the end of its template.
		assertEquals(StageOperator.LIMIT.getOperatorSpecificationTemplates(null, "db", "c").get(0).getValue().length(),
				StageOperator.LIMIT.getCursorPosition());

		// The formatter quotes keys, turns single quotes into double quotes and indents by the
		// given string; text it cannot parse, such as "{ n: ", comes back as it was.
		assertEquals("{\n  \"n\": {\n    \"$gte\": 1\n  }\n}", t3.utils.editor.code.CodeFormatter.format("{ n: { $gte: 1 } }", "  "));
		assertEquals("[\n  \"a\",\n  \"b\"\n]", t3.utils.editor.code.CodeFormatter.format("[ 'a',  'b' ]", "  "));
		assertEquals("{ n: ", t3.utils.editor.code.CodeFormatter.format("{ n: ", "  "));
	}

	@Test
	void collationRules() {
		// A null or empty document gives no collation; strength 2 maps to SECONDARY.
		assertNull(AggregationController.toCollation(null));
		assertNull(AggregationController.toCollation(new Document()));
		Collation collation = AggregationController.toCollation(Document.parse(
				"{locale: 'fr', strength: 2, caseFirst: 'upper', numericOrdering: true, backwards: false}"));
		assertEquals("fr", collation.getLocale());
		assertEquals(CollationStrength.SECONDARY, collation.getStrength());
		assertEquals(CollationCaseFirst.UPPER, collation.getCaseFirst());
		assertEquals(Boolean.TRUE, collation.getNumericOrdering());
		assertEquals(Boolean.FALSE, collation.getBackwards());
	}
}
