/*
 * Runs an IntelliShell tab on database "shop" the way a user would. openTab builds a fresh
 * ConnectionRegistry, a connection and a real AppWindow. Each test then sets the StagesPanel's
 * text, calls run or presses a toolbar button, and awaitOutput pumps SWT events until the panel is
 * no longer busy before reading the first results tab. Dialogs that would stop a run are handled
 * by display.timerExec callbacks queued beforehand, which find the shell by its title and close it
 * or press one of its buttons. tearDown restores the previous global registry and stops the
 * server; each test closes its window itself.
 */
package app.eldanex.gui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.ExplainBackend;
import standin.MongoStandIn;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The IntelliShell's shell session: one mongosh process per tab that keeps "use" and variables
 * between runs, runs inserts and finds, and cancels a long loop. Needs mongosh on the PATH
 * (mongosh 2.2.x: later ones refuse the stand-in's wire version).
 */
class IntelliShellSessionTest {

	/**
	 * JUnit gives each test a new directory, which holds the registry's file.
	 */
	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private ConnectionRegistry previous;
	private Display display;

	/**
	 * Each field is checked for null because openTab can fail partway, leaving later fields unset.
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

	/** Runs the text from the Shell tab's editor and lets the UI run until the run is over. */
	private String run(IntelliShellComposite tab, String script) {
		// The Shell tab's active editor is cast to StagesPanel; setContent replaces the whole
		// script, so each call runs only the given text.
		StagesPanel console = (StagesPanel) tab.getActiveEditor();
		console.setContent(script);
		console.run();
		return awaitOutput(tab, console);
	}

	/**
	 * Waits at most 60 seconds and returns whatever the first results tab holds, even if the run
	 * is still going. When no event is pending, a 20 ms no-op timer is queued so display.sleep
	 * wakes up and isBusy is checked again, even if the run ends without posting a UI event.
	 */
	private String awaitOutput(IntelliShellComposite tab, StagesPanel console) {
		long end = System.currentTimeMillis() + 60_000;
		while (console.isBusy() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		// The second child of resultsPanel is the results CTabFolder. Its first tab shows plain
		// text only when its control is a StyledText; a documents view yields "".
		CTabFolder results = (CTabFolder) tab.resultsPanel.getChildren()[1];
		return results.getItem(0).getControl() instanceof StyledText text ? text.getText() : "";
	}

	/**
	 * Joins the text of every Label and StyledText in the tree, depth-first with no separators; it
	 * is used to read a message box's contents.
	 */
	private static String texts(Control control) {
		StringBuilder text = new StringBuilder(control instanceof org.eclipse.swt.widgets.Label label ? label.getText()
				: control instanceof StyledText styled ? styled.getText() : "");
		if (control instanceof org.eclipse.swt.widgets.Composite composite) {
			Arrays.stream(composite.getChildren()).forEach(child -> text.append(texts(child)));
		}
		return text.toString();
	}

	private AppWindow window;
	private DocWriter tabItem;
	private Connection2 connection;

	/** Opens an IntelliShell tab on database "shop" of the server, as the window does. */
	private IntelliShellComposite openTab(MongoServer started) throws Exception {
		server = started;
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		display = new Display();
		window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		tabItem = new DocWriter(folder, SWT.CLOSE);
		IntelliShellComposite tab = IntelliShellComposite.create(folder, tabItem, connection, "shop", null, null, null, null, false);
		tabItem.setControl(tab);
		return tab;
	}

	@Test
	void sessionKeepsStateRunsQueriesAndCancels() throws Exception {
		IntelliShellComposite tab = openTab(MongoStandIn.start(0));

		// "use" and a variable carry over to the next runs of the same shell.
		assertTrue(run(tab, "use shop2").contains("shop2"));
		run(tab, "var n = 41");
		assertTrue(run(tab, "n + 1").contains("42"));
		// The controller's current database follows the session's "use", showing the switch
		// happened inside the running shell.
		assertEquals("shop2", tab.getActiveEditor().controller.getCurrentDatabase());
		// An unclosed statement is not sent: the run ends with its syntax message, and the session
		// keeps its variables.
		List<String> messages = new java.util.ArrayList<>();
		// Queued before the run so it fires while run is pumping events. It closes every "Script
		// contains errors" shell and records its text; if no such shell appears, messages stays
		// empty and the size check fails.
		display.timerExec(500, () -> Arrays.stream(display.getShells()).filter(s -> "Script contains errors".equals(s.getText())).forEach(s -> {
			messages.add(texts(s));
			s.close();
		}));
		run(tab, "db.posts.find({title: \"Hello\"");
		assertEquals(1, messages.size());
		// Position 13 is the "(" after find: "db.posts.find" is 13 characters, counted from 0.
		assertTrue(messages.get(0).contains("Error at line 1, position 13: no viable alternative at input '('"), messages.get(0));
		// n is still 41 after the rejected statement, so the same session kept running.
		assertTrue(run(tab, "n + 1").contains("42"));
		run(tab, "db.c.insertOne({a: 7})");
		// With Query Assist on, the find's documents are shown in the documents view; off, as text.
		run(tab, "db.c.insertOne({a: 8}); db.c.find({a: {$gt: 6}}).sort({a: -1}).limit(1)");
		ShellQueryView view = (ShellQueryView) tab.getResultsDocsView();
		assertEquals(List.of(8), view.getDocumentView().getDocuments().stream().map(d -> d.get("a")).toList());
		assertEquals("c", view.collectionName);
		// The assert needs updateQueryAssist(false) to return true; with the assist off, the next
		// find comes back as text and no documents view is set.
		assertTrue(tab.getActiveEditor().controller.updateQueryAssist(false));
		assertTrue(run(tab, "db.c.find({a: 7})").contains("a: 7"));
		assertNull(tab.getResultsDocsView());
		// Counting through the Java client shows the two inserts went to shop2, the database
		// chosen by "use", not to "shop".
		assertEquals(2, connection.getClient().getDatabase("shop2").getCollection("c").countDocuments());

		// A long loop is cancelled; the next run gets a new shell.
		StagesPanel console = (StagesPanel) tab.getActiveEditor();
		console.setContent("while (true) {}");
		console.run();
		// Cancels 1.5 seconds into the endless loop; awaitOutput must then return exactly
		// "Cancelled.".
		display.timerExec(1500, () -> tab.getActiveEditor().controller.cancel());
		assertEquals("Cancelled.", awaitOutput(tab, console));
		assertTrue(run(tab, "6 * 7").contains("42"));

		// Closing the tab ends its shell; the shell's exit does not reach the disposed tab.
		List<ProcessHandle> shells = ProcessHandle.current().descendants()
				.filter(p -> p.info().commandLine().orElse("").contains("mongosh")).toList();
		List<String> warnings = new java.util.concurrent.CopyOnWriteArrayList<>();
		// A tinylog writer that asks only for the message and records every logged message, so the
		// test can check nothing about the exit listener was logged.
		org.pmw.tinylog.writers.Writer writer = new org.pmw.tinylog.writers.Writer() {
			@Override
			public java.util.Set<org.pmw.tinylog.writers.LogEntryValue> getRequiredLogEntryValues() {
				return java.util.EnumSet.of(org.pmw.tinylog.writers.LogEntryValue.MESSAGE);
			}

			@Override
			public void write(org.pmw.tinylog.LogEntry entry) {
				warnings.add(String.valueOf(entry.getMessage()));
			}

			@Override
			public void init(org.pmw.tinylog.Configuration configuration) {
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// activate applies the writer; the finally block removes it again so later logging is not
		// captured.
		org.pmw.tinylog.Configurator.currentConfig().addWriter(writer).activate();
		try {
			// Disposing the tab item must end its shell: each process found above must exit within
			// 20 seconds or get throws.
			tabItem.dispose();
			for (ProcessHandle shell : shells) {
				shell.onExit().get(20, TimeUnit.SECONDS);
			}
			// Pumps events for one more second so any exit callback queued for the UI thread has
			// run before the warnings are checked.
			long end = System.currentTimeMillis() + 1_000;
			while (System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					display.timerExec(20, () -> {
					});
					display.sleep();
				}
			}
		} finally {
			org.pmw.tinylog.Configurator.currentConfig().removeWriter(writer).activate();
		}
		assertEquals(List.of(), warnings.stream().filter(w -> w.contains("exit listener")).toList());
		window.closeWindow();
	}

	/** With Query Assist on, a find or aggregate whose cursor is counted or read shows what the statement gives, not the documents. */
	@Test
	void aCountedFindShowsItsCount() throws Exception {
		IntelliShellComposite tab = openTab(MongoStandIn.start(0));
		run(tab, "db.c.insertMany([{a: 1}, {a: 'two'}, {a: 3}])");
		// Two of the three values are numbers, so the printed count ends with "2" and a newline,
		// and no documents view is shown.
		assertTrue(run(tab, "db.c.find({a: {$type: 'number'}}).count()").endsWith("2\n"));
		assertNull(tab.getResultsDocsView());
		// An empty $match keeps all three documents, so toArray().length prints 3.
		assertTrue(run(tab, "db.c.aggregate([{$match: {}}]).toArray().length").startsWith("3"));
		assertNull(tab.getResultsDocsView());
		window.closeWindow();
	}

	@Test
	void runsTheStatementAtTheCaretAndShowsItsQueryPlan() throws Exception {
		IntelliShellComposite tab = openTab(ExplainBackend.start(0));
		StagesPanel console = (StagesPanel) tab.getActiveEditor();
		// Four statements, with the find spread over two lines; the caret at offset 0 makes the
		// insertMany the statement at the caret.
		console.setContent("db.c.insertMany([{a: 1}, {a: 2}, {a: 3}]);\ndb.c.find({a: {$gt: 1}})\n  .limit(5);\nprint('not run')");
		console.getTextControl().setCaretOffset(0);
		// The toolbar's Run Statement button.
		for (Control control : console.getChildren()) {
			if (control instanceof ToolBar bar) {
				Arrays.stream(bar.getItems()).filter(i -> "Run Statement".equals(i.getText())).findFirst().get()
						.notifyListeners(SWT.Selection, new Event());
			}
		}
		awaitOutput(tab, console);
		// Three documents show the insert ran exactly once.
		assertEquals(3, connection.getClient().getDatabase("shop").getCollection("c").countDocuments());
		// The query plan of the insert is refused: explaining it would insert again.
		List<String> refused = new java.util.ArrayList<>();
		// Closes any "Query Plan" shell and records its title; it is the only way the refusal is
		// seen.
		display.timerExec(500, () -> Arrays.stream(display.getShells()).filter(s -> "Query Plan".equals(s.getText())).forEach(s -> {
			refused.add(s.getText());
			s.close();
		}));
		// The statement in question is still the insert, so asking for its plan opens a "Query
		// Plan" shell instead of explaining. The count staying at 3 shows nothing was inserted
		// again.
		tab.showPlanDetails();
		assertEquals(List.of("Query Plan"), refused);
		assertEquals(3, connection.getClient().getDatabase("shop").getCollection("c").countDocuments());

		// The statement at the caret (a find over two lines) runs alone, then its plan is shown.
		console.getTextControl().setCaretOffset(console.getScriptText().indexOf("limit"));
		console.runStatement();
		awaitOutput(tab, console);
		assertEquals(2, ((ShellQueryView) tab.getResultsDocsView()).getDocumentView().getDocuments().size());
		new UnitTab(console.controller, console.getStatementText()).explain("Query Plan", "executionStats");
		CTabFolder results = (CTabFolder) tab.resultsPanel.getChildren()[1];
		// Waits at most 30 seconds for the plan to add a second results tab.
		long end = System.currentTimeMillis() + 30_000;
		while (results.getItemCount() < 2 && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The selected results tab holds a CTabFolder whose second tab shows the plan as text.
		CTabFolder plan = (CTabFolder) results.getSelection().getControl();
		String text = ((StyledText) plan.getItem(1).getControl()).getText();
		assertTrue(text.contains("Collection scan") && text.contains("shop.c"), text);
		assertTrue(text.contains("2"), text);
		window.closeWindow();
	}
	/** Run and Run Statement of a script that drops a collection ask "Destructive commands detected" first: Cancel runs nothing, OK runs it. */
	@Test
	void aDestructiveScriptAsksBeforeItRuns() throws Exception {
		IntelliShellComposite tab = openTab(MongoStandIn.start(0));
		// One document makes the orders collection exist, so the drop has something to remove.
		connection.getClient().getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("n", 1));
		StagesPanel console = (StagesPanel) tab.getActiveEditor();
		console.setContent("db.orders.drop()");
		List<String> asked = new java.util.ArrayList<>();
		List<String> collections = new java.util.ArrayList<>();
		// The first step presses Run and answers Cancel; the second presses Run Statement and
		// answers OK.
		for (String[] step : new String[][] { { "Run", "Cancel" }, { "Run Statement", "OK" } }) {
			// An anonymous class rather than a lambda, because it requeues itself through this
			// every 50 ms until a visible "Destructive commands detected" shell appears. Then it
			// presses the button whose text is the step's answer.
			display.timerExec(50, new Runnable() {
				@Override
				public void run() {
					Shell box = Arrays.stream(display.getShells()).filter(s -> s.isVisible() && "Destructive commands detected".equals(s.getText())).findFirst().orElse(null);
					if (box == null) {
						display.timerExec(50, this);
						return;
					}
					asked.add(box.getText());
					findButtons(box).stream().filter(b -> b.getText().equals(step[1])).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
				}
			});
			// The tool bar's Run or Run Statement button.
			for (Control control : console.getChildren()) {
				if (control instanceof ToolBar bar) {
					Arrays.stream(bar.getItems()).filter(i -> step[0].equals(i.getText())).findFirst().get().notifyListeners(SWT.Selection, new Event());
				}
			}
			// After Cancel nothing runs, so the panel may not be busy; awaitOutput is only needed
			// when a run started.
			if (console.isBusy()) {
				awaitOutput(tab, console);
			}
			// Collection names joined by commas: "orders" after Cancel, "" once the drop ran.
			collections.add(String.join(",", connection.getClient().getDatabase("shop").listCollectionNames()));
		}
		assertEquals(List.of("Destructive commands detected", "Destructive commands detected"), asked);
		assertEquals(List.of("orders", ""), collections);
		window.closeWindow();
	}

	/**
	 * Collects every Button in the tree, depth-first in child order; buttons are not searched for
	 * children.
	 */
	private static List<org.eclipse.swt.widgets.Button> findButtons(org.eclipse.swt.widgets.Composite parent) {
		List<org.eclipse.swt.widgets.Button> found = new java.util.ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.Button button) {
				found.add(button);
			} else if (child instanceof org.eclipse.swt.widgets.Composite composite) {
				found.addAll(findButtons(composite));
			}
		}
		return found;
	}
}
