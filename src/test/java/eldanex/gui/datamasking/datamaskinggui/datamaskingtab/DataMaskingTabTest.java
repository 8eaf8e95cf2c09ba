/*
 * Drives the data masking tab in a real SWT display against an in-memory MongoDB server. Each test
 * opens the application window, creates a DataMaskingTab for a masking task and adds units that
 * copy a source collection to a target. It then sets masking techniques in a unit's rule tree
 * through the editor widgets and runs the job to check the masked copy and the untouched source.
 * Much of the UI work completes asynchronously, so waitFor pumps the event loop until a condition
 * holds. The global ConnectionRegistry is replaced for each test and restored in tearDown.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveAction;
import t3.task.DataMaskingTask;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/** The data masking tab: rules configured in a unit's rule tree mask the copy the unit makes. */
class DataMaskingTabTest {

	@TempDir
	Path dir;

	/**
	 * These fields are set one by one during a test so that tearDown releases only what was
	 * created before any failure.
	 */
	private MongoServer server;
	private ConnectionRegistry registry;
	private ConnectionRegistry previous;
	private Display display;
	private Connection2 connection;
	private DataMaskingTab tab;

	/**
	 * Disposes the display, puts the previous global registry back, then closes connections and
	 * stops the server; each step is skipped if the test failed before setting it up.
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
	 * Dispatches events until the condition holds or 20 seconds pass, then asserts it, so a
	 * timeout fails the test instead of hanging it.
	 */
	private void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// When no event is pending, an empty timer 20 ms ahead makes sleep wake up again so
			// that the condition is rechecked even if nothing else posts an event.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Opens the tab of a new masking task as the program does once the licence allows it, and adds a unit. */
	private MaskingToolbar openUnit() throws Exception {
		// Seeds crm.people with two documents whose card numbers differ in length (16 and 6
		// digits), so the masking checks can see how a kept suffix depends on length.
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getClient().getDatabase("crm").getCollection("people").insertMany(List.of(
				new Document("_id", 1).append("name", "Ann").append("age", 41).append("card", new Document("number", "4111222233334444")),
				new Document("_id", 2).append("name", "Bo").append("age", 7).append("card", new Document("number", "550012"))));
		display = new Display();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();

		// Source and target are the same connection, so the masked copy lands on the server that
		// holds the source.
		MaskingJob job = new MaskingJob();
		job.setSourceId(info.getId());
		job.setTargetId(info.getId());
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		tab = DataMaskingTab.create(folder, new DocWriter(folder, SWT.CLOSE), connection, new DataMaskingTask("mask", job));
		// The tab's source connection is set asynchronously, so the test waits for it before
		// adding a unit.
		waitFor(() -> tab.getSourceConnection() != null);
		// The unit the user picks in "Add unit" (the licence allows it): the tab reads its fields from a
		// sample of the source collection, then opens the unit's tab.
		tab.insertUnits(List.of(MaskingItem.create(tab.job, "crm.people", "safe.people")), 0);
		// Once the unit's tab is selected, its rule tree must already hold the nested card.number
		// field taken from the sample.
		waitFor(() -> tab.tabFolder.getSelection().getControl() instanceof MaskingToolbar);
		MaskingToolbar unitTab = (MaskingToolbar) tab.tabFolder.getSelection().getControl();
		assertNotNull(unitTab.getUnit().getRule().find("card.number"));
		// Drains every queued event without sleeping, so the tree is populated before callers
		// select fields in it.
		while (display.readAndDispatch()) {
			// the tree shows the fields
		}
		return unitTab;
	}

	@Test
	void maskCollectionOpensOnTheSelectedCollectionAndWritesTheNamedTarget() throws Exception {
		// Sets up much as openUnit does, but inserts through a separate driver client and opens
		// the connection through the window's connector, as the connection tree would.
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port));
		// The extra client is closed right after the insert; only the inserted data is needed.
		try (com.mongodb.client.MongoClient client = com.mongodb.client.MongoClients.create("mongodb://127.0.0.1:" + port)) {
			client.getDatabase("shop").getCollection("customers").insertOne(new Document("_id", 1).append("name", "Ann"));
		}
		display = new Display();
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		app.eldanex.gui.ConnectionSelection tree = window.getConnectionSelection();
		window.getConnector().openConnection(info.getId(), true);
		// Database nodes appear once the connector has opened the connection, so the test waits
		// before reading them.
		waitFor(() -> !tree.getDatabaseNodes().isEmpty());
		connection = registry.getConnection(info.getId());
		MongoCollection<Document> customers = connection.getClient().getDatabase("shop").getCollection("customers");
		t3.utils.tree.DatabaseRef shop = tree.getDatabaseNodes().get(0).getDatabaseRefs().stream().filter(d -> d.getName().equals("shop")).findFirst().orElseThrow();
		// Expanding two levels loads the database's collections, which also arrive asynchronously.
		tree.getViewer().expandToLevel(shop, 2);
		waitFor(() -> !shop.getCollections().isEmpty());
		// The selected collection is the one the new task is built on.
		tree.getViewer().setSelection(new StructuredSelection(shop.getCollections().get(0)), true);

		// "Mask Collection" once the licence check has passed: the tab opens on the selected collection.
		DataMaskingTask task = (DataMaskingTask) window.newTask(app.task.ui.AppAction.DATA_MASKING);
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		tab = DataMaskingTab.create(folder, new DocWriter(folder, SWT.CLOSE), connection, task);
		waitFor(() -> tab.tabFolder.getSelection().getControl() instanceof MaskingToolbar);
		MaskingToolbar unitTab = (MaskingToolbar) tab.tabFolder.getSelection().getControl();
		// With no target named yet, the unit proposes the source collection in the same database
		// with "_masked" appended.
		assertEquals("shop.customers_masked", unitTab.targetText.getText());
		// The field paths come from the sample document: _id and name.
		assertEquals(List.of("_id", "name"), unitTab.getUnit().getRule().getFieldPaths());
		configure(unitTab, "name", InitialOperatorSelectionListener.MASK_ENTIRE_STRING_BY_FIXED_VALUE, "anonymous");
		unitTab.targetText.setText("safe.customers");
		// Editing the target text updates the unit's row in the table at once, shown as source,
		// arrow, target.
		assertEquals("shop.customers  \u2192  safe.customers", tab.unitTable.getTable().getItem(0).getText(1));

		// run returns the number of documents written, here the single customer.
		assertEquals(1, tab.job.run(tab.job.getRunnableUnits(), null));
		assertEquals("anonymous", connection.getClient().getDatabase("safe").getCollection("customers").find().first().get("name"));
		// Only the copy is masked; the source document keeps its name.
		assertEquals("Ann", customers.find().first().get("name"));
	}

	@Test
	void addUnitProposesAMaskedCopyOfTheChosenCollection() throws Exception {
		openUnit();
		// What "Add unit" opens once the licence check has passed: the user checks crm.people and adds it.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				// open() blocks the test thread in the dialog's event loop, so this timer finds
				// the dialog by its shell title and reschedules itself every 100 ms until it
				// exists.
				Shell dialog = Arrays.stream(display.getShells()).filter(s -> "Add data masking units".equals(s.getText())).findFirst().orElse(null);
				if (dialog == null) {
					display.timerExec(100, this);
					return;
				}
				try {
					Arrays.stream(find(dialog, Table.class, t -> true).getItems()).filter(i -> i.getText().equals("crm.people")).findFirst().orElseThrow().setChecked(true);
					find(dialog, Button.class, b -> b.getText().equals("Add")).notifyListeners(SWT.Selection, new Event());
				} finally {
					// Closing in finally ends open() even when a widget lookup throws, so the test
					// cannot block; Add may already have closed the dialog, hence the isDisposed
					// check.
					if (!dialog.isDisposed()) {
						dialog.close();
					}
				}
			}
		});
		t3.eldanex.gui.selection.MaskingSelectionDialog dialog = new t3.eldanex.gui.selection.MaskingSelectionDialog(tab.getShell(), connection);
		dialog.setAllowEdit(false);
		assertEquals(0, dialog.open());
		// The chosen selections become units inserted at index 1, after the unit that openUnit
		// placed at index 0.
		tab.insertUnits(dialog.getSelections().stream().map(selection -> MaskingItem.create(tab.job, selection.getSource(), selection.getTarget())).toList(), 1);
		// Waits until the selected tab belongs to the new second unit rather than the first unit,
		// whose tab is still open.
		waitFor(() -> tab.tabFolder.getSelection().getControl() instanceof MaskingToolbar unit && unit.getUnit() == tab.job.getUnits().get(1));
		// Although the first unit targets safe.people, the new unit proposes crm.people_masked
		// from its own source.
		assertEquals("crm.people_masked", ((MaskingToolbar) tab.tabFolder.getSelection().getControl()).targetText.getText());
	}

	/** The first control of that type under the composite that matches, depth first. */
	private static <T extends Control> T find(Composite root, Class<T> type, java.util.function.Predicate<T> match) {
		for (Control c : root.getChildren()) {
			// Each child is tested before its descendants, and a non-matching composite is
			// searched recursively, so the first match in child order wins; null means no match
			// anywhere.
			T found = type.isInstance(c) && match.test(type.cast(c)) ? type.cast(c) : c instanceof Composite composite ? find(composite, type, match) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Selects the field in the tree, chooses the technique and types its settings into the editor's fields. */
	private static void configure(MaskingToolbar unitTab, String path, InitialOperatorSelectionListener technique, String... settings) {
		// Selecting the field's node makes the method panel show the editor for that field.
		unitTab.treeView.getViewer().setSelection(new StructuredSelection(unitTab.getUnit().getRule().find(path)), true);
		Combo combo = (Combo) Arrays.stream(unitTab.methodPanel.getChildren()).filter(Combo.class::isInstance).findFirst().orElseThrow();
		// Combo items are offset by one from the enum ordinals, so ordinal 0 selects item 1.
		combo.select(technique.ordinal() + 1);
		// Combo.select sends no selection event, so the listener is notified by hand to apply the
		// technique.
		combo.notifyListeners(SWT.Selection, new Event());
		Composite stack = (Composite) Arrays.stream(unitTab.methodPanel.getChildren())
				.filter(c -> c instanceof Composite && ((Composite) c).getLayout() instanceof StackLayout).findFirst().orElseThrow();
		// The technique's editor is the StackLayout's top control; its Text fields are filled in
		// order, so settings must follow that order and must not outnumber the fields.
		Control editor = ((StackLayout) stack.getLayout()).topControl;
		Text[] fields = Arrays.stream(((Composite) editor).getChildren()).filter(Text.class::isInstance).toArray(Text[]::new);
		for (int i = 0; i < settings.length; i++) {
			fields[i].setText(settings[i]);
		}
	}

	@Test
	void masksTheCopyWithTheTechniquesConfiguredInTheRuleTree() throws Exception {
		MaskingToolbar unitTab = openUnit();
		// name gets a fixed value, age a number from 18 to 65, and card.number keeps its last 4
		// characters with the rest replaced by #.
		configure(unitTab, "name", InitialOperatorSelectionListener.MASK_ENTIRE_STRING_BY_FIXED_VALUE, "anonymous");
		configure(unitTab, "age", InitialOperatorSelectionListener.SUBSTITUTE_NUMBER, "18", "65");
		configure(unitTab, "card.number", InitialOperatorSelectionListener.SHOW_LAST_CHARACTERS, "4", "#");
		// The three configured fields give a rule count of 3.
		assertEquals(3, tab.job.getUnits().get(0).getRule().getRuleCount());
		// Saved by the tab and read back as the Tasks list reads it.
		assertTrue(tab.getTaskModel().save(false));
		// Reloading the registry and finding the task by id checks the saved form; the task is
		// deleted from the registry right after it is read.
		app.task.TaskRegistry.getInstance().load();
		DataMaskingTask saved = (DataMaskingTask) app.task.TaskRegistry.getInstance().find(tab.getTaskModel().getTaskId(), null);
		app.task.TaskRegistry.getInstance().delete(saved);

		// What the run of the saved task does once the licence check has passed.
		assertEquals(2, saved.getJob().run(saved.getJob().getRunnableUnits(), null));
		MongoCollection<Document> copy = connection.getClient().getDatabase("safe").getCollection("people");
		for (Document doc : copy.find()) {
			assertEquals("anonymous", doc.get("name"));
			int age = doc.getInteger("age");
			// The age is random, so only its range is checked.
			assertTrue(age >= 18 && age <= 65, doc.toJson());
		}
		// The 16-digit number keeps 4444 behind twelve #, and the 6-digit 550012 keeps 0012 behind
		// two.
		assertEquals("############4444", copy.find(new Document("_id", 1)).first().get("card", Document.class).get("number"));
		assertEquals("##0012", copy.find(new Document("_id", 2)).first().get("card", Document.class).get("number"));
		assertEquals("Ann", connection.getClient().getDatabase("crm").getCollection("people").find(new Document("_id", 1)).first().get("name"));
	}

	@Test
	void treeActionsChangeTheRulesAndUndoRestoresThem() throws Exception {
		MaskingToolbar unitTab = openUnit();
		// card.number gets a rule so that removing its parent can be shown to drop the rule and
		// undo to bring it back.
		configure(unitTab, "card.number", InitialOperatorSelectionListener.SHOW_FIRST_CHARACTERS, "2");
		MaskingRuleWrapper rules = unitTab.getUnit().getRule();
		assertEquals(List.of("_id", "name", "age", "card", "card.number"), rules.getFieldPaths());

		unitTab.treeView.getViewer().setSelection(new StructuredSelection(rules.find("age")), true);
		// Moving age up swaps it with name, the field above it.
		unitTab.controller.runAction(MoveUpAction.actionKey);
		assertEquals(List.of("_id", "age", "name", "card", "card.number"), rules.getFieldPaths());

		unitTab.treeView.getViewer().setSelection(new StructuredSelection(rules.find("card")), true);
		assertTrue(unitTab.removeButton.getEnabled());
		// Removing card also removes its child card.number and that field's rule, which leaves no
		// rules at all.
		unitTab.controller.runAction(RemoveAction.actionKey);
		assertEquals(List.of("_id", "age", "name"), rules.getFieldPaths());
		assertEquals(0, rules.getRuleCount());

		// The first undo reverts the remove and the second the move; the rule returns with its
		// character count of 2, and one redo repeats the move.
		unitTab.controller.undo();
		unitTab.controller.undo();
		assertEquals(List.of("_id", "name", "age", "card", "card.number"), rules.getFieldPaths());
		ShowFirstCharsInfo restored = (ShowFirstCharsInfo) rules.getRule("card.number");
		assertNotNull(restored);
		assertEquals(2, restored.getCharCount());
		unitTab.controller.redo();
		assertEquals(List.of("_id", "age", "name", "card", "card.number"), rules.getFieldPaths());
	}

	@Test
	void theUnitTableFadesAnUncheckedUnitAndAnEditorDrawsANewExample() throws Exception {
		MaskingToolbar unitTab = openUnit();
		Table units = tab.unitTable.getTable();
		assertEquals("crm.people  \u2192  safe.people", units.getItem(0).getText(1));
		Color active = units.getItem(0).getForeground(1);
		// setChecked sends no event, so a selection event carrying the item and detail CHECK is
		// sent as the table would send it on a click.
		units.getItem(0).setChecked(false);
		Event check = new Event();
		check.item = units.getItem(0);
		check.detail = SWT.CHECK;
		units.notifyListeners(SWT.Selection, check);
		assertFalse(tab.job.getUnits().get(0).isActive());
		// The row's foreground colour changes once the unit is inactive.
		assertNotEquals(active, units.getItem(0).getForeground(1));

		// A random technique's example, drawn again on "New example"
		configure(unitTab, "name", InitialOperatorSelectionListener.RANDOM_STRING);
		Composite stack = (Composite) Arrays.stream(unitTab.methodPanel.getChildren())
				.filter(c -> c instanceof Composite && ((Composite) c).getLayout() instanceof StackLayout).findFirst().orElseThrow();
		Composite editor = (Composite) ((StackLayout) stack.getLayout()).topControl;
		// The editor's check box turns on the example; the example label is the child right after
		// that box.
		Button show = (Button) Arrays.stream(editor.getChildren()).filter(c -> c instanceof Button b && (b.getStyle() & SWT.CHECK) != 0).findFirst().orElseThrow();
		show.setSelection(true);
		show.notifyListeners(SWT.Selection, new Event());
		Label example = (Label) editor.getChildren()[Arrays.asList(editor.getChildren()).indexOf(show) + 1];
		String first = example.getText();
		// The example begins with the sample card number grouped in fours, followed by an arrow
		// and the random output.
		assertTrue(first.startsWith("4111 2222 3333 4444  \u2192  "), first);
		// The whole example is shown at the size the panel gives it.
		while (display.readAndDispatch()) {
			// laid out
		}
		org.eclipse.swt.graphics.Point shown = example.getSize();
		// The label must fit: its height at the given width is within its size, and unless it
		// wraps, its natural width fits as well.
		assertTrue(example.computeSize(shown.x, SWT.DEFAULT).y <= shown.y
				&& ((example.getStyle() & SWT.WRAP) != 0 || example.computeSize(SWT.DEFAULT, SWT.DEFAULT).x <= shown.x), shown.toString());
		Button again = (Button) Arrays.stream(editor.getChildren()).filter(c -> c instanceof Button b && b.getText().equals("New example")).findFirst().orElseThrow();
		// "New example" draws the random output again, so the label text changes.
		again.notifyListeners(SWT.Selection, new Event());
		assertNotEquals(first, example.getText());
	}
}
