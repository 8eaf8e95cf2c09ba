/*
 * Starts an in-process MongoServer from MongoStandIn.start, installs a fresh ConnectionRegistry as
 * the global one, connects and opens the AppWindow, then drives IndexManagerTab through its own
 * handlers. Each test checks the tab's tree rows, the server's index list, status labels, logged
 * errors or saved drafts. Dialogs the tab opens are answered by one repeating timer that answering
 * installs. Every asynchronous step is followed by await, which pumps SWT events until a condition
 * holds or 20 seconds pass, and tearDown undoes start step by step.
 */
package t3.eldanex.gui.index;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;

/** The index manager on the stand-in: indexes listed, added, hidden and dropped as the tab does it. */
class IndexManagerTabTest {

	/**
	 * Holds the registry file, so each test begins with no saved connections.
	 */
	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	/**
	 * The global registry from before start, put back in tearDown.
	 */
	private ConnectionRegistry previous;
	private Display display;
	Connection2 connection;
	AppWindow window;

	/**
	 * Each step is guarded by a null check because start can throw part way, leaving later fields
	 * unset.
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

	private void start() throws Exception {
		// 0 is passed rather than a fixed port, so the real port is read back from the server's
		// bound address.
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		// From here until tearDown, ConnectionRegistry.getInstance returns this registry.
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		// Waits at most 20 seconds for the connection future; a timeout fails the test.
		connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		// Two orders, pen and ink, so index builds act on real documents; the unique-build test
		// adds a second pen.
		connection.getClient().getDatabase("shop").getCollection("orders").insertMany(List.of(
				new Document("name", "pen").append("qty", 5), new Document("name", "ink").append("qty", 15)));
		display = new Display();
		window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
	}

	/**
	 * Pumps the event loop on this thread until done holds or 20 seconds pass, so timers, dialogs
	 * and asynchronous UI updates all get to run.
	 */
	private void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// When no event is waiting, a 20 ms no-op timer is queued before sleep, so sleep wakes
			// up and the condition is tested again instead of waiting for outside input.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		// On timeout the message lists lastTab's rows, the server's orders indexes and any saved
		// draft, to show how far the tab got.
		assertTrue(done.getAsBoolean(), "timed out; rows " + (lastTab == null ? "" : rows(lastTab)) + indexes("orders") + IndexDrafts.instance().loadDraft(connection, "shop", "orders"));
	}

	/**
	 * Set only in listsAddsEditsHidesAndDropsIndexes; in the other tests it stays null and the
	 * timeout message has no rows.
	 */
	IndexManagerTab lastTab;

	private static List<String> rows(IndexManagerTab tab) {
		List<String> names = new ArrayList<>();
		for (TreeItem item : tab.indexTree.getItems()) {
			names.add(item.getText(0) + "|" + item.getText(1) + "|" + item.getText(2));
		}
		return names;
	}

	/**
	 * The answer currently in force; the polling timer reads this field at every tick.
	 */
	private java.util.function.Consumer<CreateIndexDialog> handler;

	/**
	 * Answers the dialogs that open while {@code action} runs and after: the index dialog goes to
	 * {@code onDialog}, any other (the licence notice, confirmations) gets its default button.
	 */
	private void answering(java.util.function.Consumer<CreateIndexDialog> onDialog, Runnable action) {
		// The poller is installed once per test instance; later calls only swap handler.
		if (handler == null) {
			// A one-element array lets the lambda name itself to schedule the next tick.
			Runnable[] poll = new Runnable[1];
			poll[0] = () -> {
				// The next tick is scheduled before any shell is handled, so an exception from a
				// handler does not stop the polling.
				display.timerExec(100, poll[0]);
				for (Shell s : display.getShells()) {
					// Skips the main window and disposed or hidden shells, so only open dialogs
					// are answered.
					if (s.isDisposed() || s == AppWindow.getShell() || !s.isVisible()) {
						continue;
					}
					// Left alone so the test that reads the Index JSON shell can read and close it
					// itself.
					if ("Index JSON".equals(s.getText())) {
						continue;
					}
					// A CreateIndexDialog is recognised through the shell's data and is passed to
					// handler at every 100 ms tick while it stays open, hence the once wrapper for
					// one-shot answers.
					if (s.getData() instanceof CreateIndexDialog dialog) {
						handler.accept(dialog);
					} else if (s.getDefaultButton() != null) {
						s.getDefaultButton().notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
					}
				}
			};
			display.timerExec(100, poll[0]);
		}
		// Set before action runs, because action can open the dialog, and the poller must then
		// already see the new handler.
		handler = onDialog;
		action.run();
	}

	/** Types a field into the dialog's fields page with the given type, as "Add field" does. */
	private static void addField(CreateIndexDialog dialog, String field, String type) {
		// The first Combo found is the field name and the second its type, in the dialog's control
		// tree order.
		List<org.eclipse.swt.widgets.Combo> combos = new ArrayList<>();
		List<org.eclipse.swt.widgets.ToolItem> tools = new ArrayList<>();
		collect(dialog.getShell(), combos, tools);
		combos.get(0).setText(field);
		// indexOf returns -1 for an unknown type, and SWT's Combo.select ignores an index out of
		// range, leaving the type unchanged.
		combos.get(1).select(combos.get(1).indexOf(type));
		tools.stream().filter(t -> "Add field".equals(t.getText())).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	/**
	 * Does not search inside a Combo or ToolBar; ToolItems are gathered from each ToolBar's items,
	 * because a ToolItem is not a child control.
	 */
	private static void collect(org.eclipse.swt.widgets.Composite c, List<org.eclipse.swt.widgets.Combo> combos,
			List<org.eclipse.swt.widgets.ToolItem> tools) {
		for (org.eclipse.swt.widgets.Control child : c.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.Combo combo) {
				combos.add(combo);
			} else if (child instanceof org.eclipse.swt.widgets.ToolBar bar) {
				tools.addAll(List.of(bar.getItems()));
			} else if (child instanceof org.eclipse.swt.widgets.Composite inner) {
				collect(inner, combos, tools);
			}
		}
	}

	/** Ticks the check box with this text. */
	private static boolean check(org.eclipse.swt.widgets.Composite c, String text) {
		// The selection is flipped rather than set, so calling this on a ticked box unticks it;
		// the Selection event then lets the dialog react as to a click.
		for (org.eclipse.swt.widgets.Control child : c.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.Button b && text.equals(b.getText())) {
				b.setSelection(!b.getSelection());
				b.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
				return true;
			}
			if (child instanceof org.eclipse.swt.widgets.Composite inner && check(inner, text)) {
				return true;
			}
		}
		return false;
	}

	/** Types into the text field that follows the label. */
	private static boolean typeAfter(org.eclipse.swt.widgets.Composite c, String label, String text) {
		// The matching Label must not be the last child of its composite, since the sibling after
		// it is read as the Text.
		org.eclipse.swt.widgets.Control[] children = c.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof org.eclipse.swt.widgets.Label l && label.equals(l.getText())
					&& children[i + 1] instanceof org.eclipse.swt.widgets.Text t) {
				t.setText(text);
				return true;
			}
			if (children[i] instanceof org.eclipse.swt.widgets.Composite inner && typeAfter(inner, label, text)) {
				return true;
			}
		}
		return false;
	}

	private static void ok(CreateIndexDialog dialog) {
		// Sends Selection to the dialog's OK button, as a click would.
		dialog.okButton.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	private List<Document> indexes(String collection) {
		// Reads the indexes from the server itself, apart from what the tab shows.
		return connection.getClient().getDatabase("shop").getCollection(collection).listIndexes().into(new ArrayList<>());
	}

	private static void select(IndexManagerTab tab, String name) {
		// If several rows share the name, the last one ends up selected.
		for (TreeItem item : tab.indexTree.getItems()) {
			if (item.getText(0).equals(name)) {
				tab.indexTree.setSelection(item);
			}
		}
		// setSelection sends no selection event, so updateSelection is called to bring the tab's
		// selectedIndex up to date.
		tab.updateSelection();
	}

	/** Answers each index dialog once. */
	private static java.util.function.Consumer<CreateIndexDialog> once(java.util.function.Consumer<CreateIndexDialog> fill) {
		// Without this set, the 100 ms poller would run fill again on the same open dialog at
		// every tick.
		java.util.Set<CreateIndexDialog> seen = new java.util.HashSet<>();
		return d -> {
			if (seen.add(d)) {
				fill.accept(d);
			}
		};
	}

	/** The messages of the ERROR lines logged. */
	private final List<String> errorLines = new java.util.concurrent.CopyOnWriteArrayList<>();
	/**
	 * A tinylog writer that asks only for level and message and records the message of each ERROR
	 * entry, ignoring the rest.
	 */
	private final org.pmw.tinylog.writers.Writer errorWriter = new org.pmw.tinylog.writers.Writer() {
		@Override
		public java.util.Set<org.pmw.tinylog.writers.LogEntryValue> getRequiredLogEntryValues() {
			return java.util.EnumSet.of(org.pmw.tinylog.writers.LogEntryValue.LEVEL, org.pmw.tinylog.writers.LogEntryValue.MESSAGE);
		}

		@Override
		public void write(org.pmw.tinylog.LogEntry entry) {
			if (entry.getLevel() == org.pmw.tinylog.Level.ERROR) {
				// String.valueOf turns a null message into "null", so an ERROR logged with no
				// message is still recorded.
				errorLines.add(String.valueOf(entry.getMessage()));
			}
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

	@Test
	void listsAddsEditsHidesAndDropsIndexes() throws Exception {
		start();
		// Logged errors are collected through the whole add, edit, hide and drop sequence.
		org.pmw.tinylog.Configurator.currentConfig().addWriter(errorWriter).activate();
		IndexManagerTab[] tab = new IndexManagerTab[1];
		// Opened under answering so any dialog raised while the tab opens is accepted; the empty
		// handler leaves index dialogs alone.
		answering(d -> {
		}, () -> tab[0] = IndexManagerLauncher.open(window.getTabFolder(), connection, "shop", "orders", null));
		// Only the default _id_ index exists, and with no options the third column is empty.
		assertEquals(List.of("_id_|Single field|"), rows(tab[0]));
		lastTab = tab[0];
		// Column 3 ends with "bytes", the index size; the same text is the failure message.
		assertTrue(tab[0].indexTree.getItems()[0].getText(3).endsWith("bytes"), tab[0].indexTree.getItems()[0].getText(3));

		// Add: a compound unique index.
		answering(once(d -> {
			addField(d, "name", "Ascending");
			addField(d, "qty", "Descending");
			check(d.getShell(), "Unique");
			ok(d);
		}), tab[0]::onAddIndex);
		// The default name joins each field with its direction: name_1_qty_-1, with Unique in the
		// options column.
		await(() -> rows(tab[0]).contains("name_1_qty_-1|Compound|Unique"));
		// Position 1 is the index after _id_ in the server's list.
		assertEquals(Boolean.TRUE, indexes("orders").get(1).getBoolean("unique"));

		// Add: a TTL index.
		answering(once(d -> {
			addField(d, "created", "Ascending");
			check(d.getShell(), "TTL");
			typeAfter(d.getShell(), "Expire after", "3600");
			ok(d);
		}), tab[0]::onAddIndex);
		// The options column shows the TTL with the seconds typed after the Expire after label.
		await(() -> rows(tab[0]).contains("created_1|Single field|TTL 3600 s"));

		// Edit: the TTL index becomes a descending one, dropped and built again.
		select(tab[0], "created_1");
		answering(once(d -> {
			// The working index is changed in place and the fields page refreshed, bypassing the
			// field controls.
			d.workingIndex.setName("created_-1");
			d.workingIndex.setFields(app.utils.connman.StatsService.toDocumentRoot(new Document("created", -1)));
			d.fieldsTab.refresh(d.workingIndex);
			ok(d);
		}), tab[0]::onEditIndex);
		// Waits for the new row to appear and for the old one to be gone.
		await(() -> rows(tab[0]).contains("created_-1|Single field|TTL 3600 s") && !rows(tab[0]).toString().contains("created_1|"));

		// Hide and unhide.
		select(tab[0], "created_-1");
		// Hiding appends Hidden to the existing TTL note; the second toggle on the same index
		// removes it.
		tab[0].onToggleHidden(tab[0].selectedIndex);
		await(() -> rows(tab[0]).contains("created_-1|Single field|TTL 3600 s, Hidden"));
		select(tab[0], "created_-1");
		tab[0].onToggleHidden(tab[0].selectedIndex);
		await(() -> rows(tab[0]).contains("created_-1|Single field|TTL 3600 s"));

		// Drop, confirmed.
		select(tab[0], "created_-1");
		answering(d -> {
		}, tab[0]::onDropIndex);
		// Dropping created_-1 leaves _id_ and name_1_qty_-1: two rows in the tab and two indexes
		// on the server.
		await(() -> rows(tab[0]).size() == 2);
		assertEquals(2, indexes("orders").size());
		org.pmw.tinylog.Configurator.currentConfig().removeWriter(errorWriter).activate();
		// building and hiding log no empty ERROR lines
		assertEquals(List.of(), errorLines);
	}

	/** The texts of the styled texts in the control that can show all their lines, one per line. */
	private static String texts(org.eclipse.swt.widgets.Control control) {
		// A StyledText counts only when its preferred height is at least lineCount × lineHeight;
		// its text and a newline come before those of any child controls.
		StringBuilder text = new StringBuilder(control instanceof org.eclipse.swt.custom.StyledText t
				&& t.computeSize(SWT.DEFAULT, SWT.DEFAULT).y >= t.getLineCount() * t.getLineHeight() ? t.getText() + "\n" : "");
		if (control instanceof org.eclipse.swt.widgets.Composite c) {
			for (org.eclipse.swt.widgets.Control child : c.getChildren()) {
				text.append(texts(child));
			}
		}
		return text.toString();
	}

	@Test
	void indexMenuFollowsTheTabAndJsonShowsTheIndex() throws Exception {
		start();
		// qty_1 is built and then hidden with a collMod command, so the tab opens with a hidden
		// index.
		connection.getClient().getDatabase("shop").getCollection("orders").createIndex(new Document("qty", 1));
		connection.runCommand("shop", new Document("collMod", "orders").append("index", new Document("name", "qty_1").append("hidden", true)));
		IndexManagerTab[] tab = new IndexManagerTab[1];
		answering(d -> {
		}, () -> tab[0] = IndexManagerLauncher.open(window.getTabFolder(), connection, "shop", "orders", null));
		select(tab[0], "qty_1");

		// The Index menu offers what the tab's selection (a hidden index) allows, and acts on it.
		org.eclipse.swt.widgets.Menu menu = java.util.Arrays.stream(AppWindow.getShell().getMenuBar().getItems())
				.filter(i -> "&Index".equals(i.getText())).findFirst().orElseThrow().getMenu();
		// Sending Show makes the menu update its items for the tab's selection before they are
		// read.
		menu.notifyListeners(SWT.Show, new org.eclipse.swt.widgets.Event());
		java.util.Map<String, org.eclipse.swt.widgets.MenuItem> items = new java.util.HashMap<>();
		// Keys drop the & mnemonic markers, so "Unhide Index" is looked up as plain text.
		java.util.Arrays.stream(menu.getItems()).forEach(i -> items.put(i.getText().replace("&", ""), i));
		assertTrue(items.get("Unhide Index").getEnabled() && items.get("Drop Index").getEnabled());
		assertTrue(!items.get("Hide Index").getEnabled());
		items.get("Unhide Index").notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		// Once unhidden, the row's options column is empty again.
		await(() -> rows(tab[0]).contains("qty_1|Single field|"));

		// View details, then JSON: the fields and the options show whole.
		List<String> json = new ArrayList<>();
		answering(once(d -> {
			// The Index JSON shell opens while buttonPressed runs, so a 50 ms timer keeps looking
			// for it, records its whole texts, closes it and stops once it has been found.
			Runnable[] look = new Runnable[1];
			look[0] = () -> java.util.Arrays.stream(display.getShells()).filter(s -> "Index JSON".equals(s.getText())).findFirst()
					.ifPresentOrElse(s -> {
						json.add(texts(s));
						s.close();
					}, () -> display.timerExec(50, look[0]));
			display.timerExec(50, look[0]);
			// The details dialog is closed by hand once the JSON button has been pressed.
			d.buttonPressed(CreateIndexDialog.JSON_BUTTON_ID);
			d.close();
		}), tab[0]::onViewDetails);
		await(() -> !json.isEmpty());
		// Two pretty-printed documents: the key {qty: 1}, then an empty options document.
		assertEquals("{\n  \"qty\": 1\n}\n{}\n", json.get(0));
	}

	@Test
	void aFailedBuildShowsTheServersErrorAndKeepsTheDraft() throws Exception {
		start();
		// A second pen means two orders share the name, so the unique build on name fails on the
		// server.
		connection.getClient().getDatabase("shop").getCollection("orders").insertOne(new Document("name", "pen"));
		IndexManagerTab[] tab = new IndexManagerTab[1];
		answering(d -> {
		}, () -> tab[0] = IndexManagerLauncher.open(window.getTabFolder(), connection, "shop", "orders", null));
		List<String> errors = new ArrayList<>();
		answering(once(d -> {
			addField(d, "name", "Ascending");
			check(d.getShell(), "Unique");
			ok(d);
		}), tab[0]::onAddIndex);
		// Records a visible error shell with that title and stops waiting once either the error
		// shell or a saved draft is there.
		await(() -> {
			for (Shell s : display.getShells()) {
				if (s.isVisible() && "Index creation error".equals(s.getText())) {
					errors.add(s.getText());
				}
			}
			return !errors.isEmpty() || IndexDrafts.instance().loadDraft(connection, "shop", "orders") != null;
		});
		// The draft keeps the key {name: 1} and the unique flag of the build that failed.
		t3.eldanex.gui.index.model.IndexModel draft = IndexDrafts.instance().loadDraft(connection, "shop", "orders");
		assertNotNull(draft);
		assertEquals(new Document("name", 1), draft.getIndexInfo().getKeys());
		assertTrue(draft.getIndexInfo().isUnique());
		// Only _id_ remains: nothing was built.
		assertEquals(1, indexes("orders").size());
		// IndexDrafts.instance() is shared, so the draft is cleared to keep it out of later tests.
		IndexDrafts.instance().clearDraft(connection, "shop", "orders");
	}

	@Test
	void textOptionsLabelsShowWhole() throws Exception {
		start();
		IndexManagerTab[] tab = new IndexManagerTab[1];
		answering(d -> {
		}, () -> tab[0] = IndexManagerLauncher.open(window.getTabFolder(), connection, "shop", "orders", null));
		List<String> labels = new ArrayList<>();
		boolean[] closed = new boolean[1];
		answering(once(d -> {
			// The dialog is measured and then closed without OK; closed holds what close()
			// returned.
			wholeLabels(d.getShell(), labels);
			closed[0] = d.close();
		}), tab[0]::onAddIndex);
		await(() -> closed[0]);
		// All three labels must be wide enough for their text; the string also fixes their tree
		// order.
		assertEquals("[Index version:, Default language:, Language override:]", labels.toString());
	}

	/** Shows the Text options page, then lists its option labels that are shown whole. */
	private static void wholeLabels(org.eclipse.swt.widgets.Composite c, List<String> labels) {
		// The tab folder is switched and laid out before its own children are walked, so the
		// labels beneath it are measured in their shown state.
		for (org.eclipse.swt.widgets.Control child : c.getChildren()) {
			if (child instanceof org.eclipse.swt.custom.CTabFolder tabs) {
				// Page 2 of the tab folder is the Text options page; the full layout computes
				// label sizes before they are compared.
				tabs.setSelection(2);
				tabs.getShell().layout(true, true);
			}
			// A label is shown whole when its width is at least its preferred width.
			if (child instanceof org.eclipse.swt.widgets.Label l && l.getText().matches("Index version:|Default language:|Language override:")
					&& l.getSize().x >= l.computeSize(SWT.DEFAULT, SWT.DEFAULT).x) {
				labels.add(l.getText());
			} else if (child instanceof org.eclipse.swt.widgets.Composite inner) {
				wholeLabels(inner, labels);
			}
		}
	}

	@Test
	void aCustomCollationKeepsItsNormalization() throws Exception {
		start();
		IndexManagerTab[] tab = new IndexManagerTab[1];
		answering(d -> {
		}, () -> tab[0] = IndexManagerLauncher.open(window.getTabFolder(), connection, "shop", "orders", null));
		answering(once(d -> {
			addField(d, "name", "Ascending");
			// Each choice fires Selection so the dialog takes it up; "true" picks the
			// normalization item by its shown text.
			check(d.getShell(), "Use custom collation");
			chooseAfter(d.getShell(), "Locale:", "French (fr)");
			chooseAfter(d.getShell(), "Normalization:", "true");
			ok(d);
		}), tab[0]::onAddIndex);
		await(() -> indexes("orders").size() == 2);
		// The stored collation has exactly locale and normalization, with no other fields added.
		assertEquals(Document.parse("{locale: 'fr', normalization: true}"), indexes("orders").get(1).get("collation", Document.class));
	}

	@Test
	void textFieldsAddedAfterTheTextOptionsWereShownStayInTheKey() throws Exception {
		start();
		IndexManagerTab[] tab = new IndexManagerTab[1];
		answering(d -> {
		}, () -> tab[0] = IndexManagerLauncher.open(window.getTabFolder(), connection, "shop", "orders", null));
		answering(once(d -> {
			// The Text options page is shown once before any text field exists, then fields are
			// added on page 0 and page 2 is shown again.
			org.eclipse.swt.custom.CTabFolder tabs = tabFolder(d.getShell());
			tabs.setSelection(2);
			tabs.setSelection(0);
			addField(d, "name", "Text");
			addField(d, "qty", "Text");
			tabs.setSelection(2);
			List<org.eclipse.swt.widgets.Combo> combos = new ArrayList<>();
			List<org.eclipse.swt.widgets.ToolItem> tools = new ArrayList<>();
			collect(d.getShell(), combos, tools);
			org.eclipse.swt.widgets.ToolItem add = tools.stream().filter(t -> "Add weight".equals(t.getText())).findFirst().orElseThrow();
			// The weight row is the parent of the Add weight tool bar: its first control is the
			// field combo and its second the weight text.
			org.eclipse.swt.widgets.Control[] weightRow = add.getParent().getParent().getChildren();
			((org.eclipse.swt.widgets.Combo) weightRow[0]).setText("name");
			((org.eclipse.swt.widgets.Text) weightRow[1]).setText("5");
			add.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			ok(d);
		}), tab[0]::onAddIndex);
		await(() -> indexes("orders").size() == 2);
		// Both fields stay in the key as "text"; the weight of 5 does not change the key.
		assertEquals(new Document("name", "text").append("qty", "text"), indexes("orders").get(1).get("key", Document.class));
	}

	/** A tab on shop.orders, as the tree opens it, with the index qty_1 selected. */
	private IndexManagerTab openOnQtyIndex() throws Exception {
		start();
		// qty_1 is built before the tab opens, so the tab lists it at once.
		connection.getClient().getDatabase("shop").getCollection("orders").createIndex(new Document("qty", 1));
		IndexManagerTab[] tab = new IndexManagerTab[1];
		answering(d -> {
		}, () -> tab[0] = IndexManagerLauncher.open(window.getTabFolder(), connection, "shop", "orders", null));
		select(tab[0], "qty_1");
		return tab[0];
	}

	@Test
	void anIndexRenamedInEditIsRebuiltUnderTheNewNameAndStaysVisible() throws Exception {
		IndexManagerTab tab = openOnQtyIndex();
		answering(once(d -> {
			// Only the name changes; the rebuilt index must not come back hidden.
			typeAfter(d.getShell(), "Index name", "qty_asc");
			ok(d);
		}), tab::onEditIndex);
		await(() -> rows(tab).contains("qty_asc|Single field|") && !rows(tab).toString().contains("qty_1"));
		// null means the server stored no hidden field on the rebuilt index.
		assertEquals(null, indexes("orders").get(1).get("hidden"));
	}

	@Test
	void applyingAnEditThatLeavesHiddenAsItWasDoesNotHideTheIndex() throws Exception {
		IndexManagerTab tab = openOnQtyIndex();
		boolean[] closed = new boolean[1];
		answering(once(d -> {
			// Only Create in background is changed, so hidden stays as it was in the dialog.
			check(d.getShell(), "Create in background");
			ok(d);
			// A null shell means OK closed and disposed the dialog.
			closed[0] = d.getShell() == null;
		}), tab::onEditIndex);
		// a hide, had Apply changes started one, runs on its own thread started before the dialog closed
		await(() -> closed[0] && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "HideIndexTask".equals(t.getName())));
		assertEquals(null, indexes("orders").get(1).get("hidden"));
	}

	@Test
	void hidingAndDroppingAnIndexSaySoInTheStatusLine() throws Exception {
		IndexManagerTab tab = openOnQtyIndex();
		// qty_1 is visible when the tab opens, so this toggle hides it.
		tab.onToggleHidden(tab.selectedIndex);
		await(() -> labels(tab).contains("Index hidden: qty_1"));
		select(tab, "qty_1");
		answering(d -> {
		}, tab::onDropIndex);
		await(() -> labels(tab).contains("Index dropped"));
	}

	private static List<String> labels(org.eclipse.swt.widgets.Composite c) {
		List<String> texts = new ArrayList<>();
		// Gathers the texts of all labels in the tab's tree, where the status line is one of them.
		for (org.eclipse.swt.widgets.Control child : c.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.Label l) {
				texts.add(l.getText());
			} else if (child instanceof org.eclipse.swt.widgets.Composite inner) {
				texts.addAll(labels(inner));
			}
		}
		return texts;
	}

	@Test
	void anInvalidCollationIsReportedAndKeptAsADraft() throws Exception {
		start();
		IndexManagerTab[] tab = new IndexManagerTab[1];
		answering(d -> {
		}, () -> tab[0] = IndexManagerLauncher.open(window.getTabFolder(), connection, "shop", "orders", null));
		List<String> errors = new ArrayList<>();
		// A display filter sees every Show, so the error shell is caught even if the poller
		// presses its default button at once.
		display.addFilter(SWT.Show, e -> {
			if (e.widget instanceof Shell s && "Index creation error".equals(s.getText())) {
				errors.add(s.getText());
			}
		});
		answering(once(d -> {
			addField(d, "name", "Ascending");
			// as the Index JSON dialog leaves it when the user types a strength the server has not
			d.workingIndex.setCollation(Document.parse("{locale: 'fr', strength: 9}"));
			ok(d);
		}), tab[0]::onAddIndex);
		// Requires both the error and the draft, where
		// aFailedBuildShowsTheServersErrorAndKeepsTheDraft stops at either.
		await(() -> !errors.isEmpty() && IndexDrafts.instance().loadDraft(connection, "shop", "orders") != null);
		assertEquals(1, indexes("orders").size());
		IndexDrafts.instance().clearDraft(connection, "shop", "orders");
	}

	private static org.eclipse.swt.custom.CTabFolder tabFolder(org.eclipse.swt.widgets.Composite c) {
		// Depth first, returning the first CTabFolder found.
		for (org.eclipse.swt.widgets.Control child : c.getChildren()) {
			org.eclipse.swt.custom.CTabFolder found = child instanceof org.eclipse.swt.custom.CTabFolder tabs ? tabs
					: child instanceof org.eclipse.swt.widgets.Composite inner ? tabFolder(inner) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Chooses the item of the combo that follows the label. */
	private static void chooseAfter(org.eclipse.swt.widgets.Composite c, String label, String item) {
		// Unlike typeAfter, does not stop at a match: every matching label in the tree has its
		// combo set, and the label must not be the last child.
		org.eclipse.swt.widgets.Control[] children = c.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof org.eclipse.swt.widgets.Label l && label.equals(l.getText())
					&& children[i + 1] instanceof org.eclipse.swt.widgets.Combo combo) {
				// SWT's Combo.select ignores the -1 that indexOf returns for a missing item, yet
				// Selection is still sent.
				combo.select(combo.indexOf(item));
				combo.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			} else if (children[i] instanceof org.eclipse.swt.widgets.Composite inner) {
				chooseAfter(inner, label, item);
			}
		}
	}
}
