/*
 * Builds the data compare tab on an SWT display over two local Mongo servers and drives it as a
 * user would. compareNow starts a comparison, and await pumps the display's event loop until the
 * sync view is idle; the results are then read from the SyncViewContainer. Each test assigns
 * registry and display itself. Teardown disposes the display first, then closes the connections,
 * stops the servers and unregisters the registry. The tests cover side-by-side diff records,
 * copying one difference and then all of them to the target, scrolling at the opening window size,
 * and how ids and numbers are compared.
 */
package t3.compare.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldSelectionMode;
import app.sync.ui.DiffRecord;
import app.sync.ui.SyncViewContainer;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import dbdoc.utils.document.DiffKind;
import dbdoc.utils.document.DocumentEventListener;
import standin.MongoStandIn;
import t3.compare.CompareSettings;
import t3.task.EnhancedDataCompareTask;
import t3.utils.merge.MergeSide;

/** The data compare tab behind the licence check: differences side by side, one document synced, then all, then none left. */
class DataCompareTabTest {

	@TempDir
	Path dir;

	private final List<MongoServer> servers = new ArrayList<>();
	private ConnectionRegistry registry;
	/**
	 * Created by each test and null until then, which tearDown checks for.
	 */
	private Display display;

	@AfterEach
	void tearDown() {
		if (display != null) {
			display.dispose();
		}
		registry.closeAll();
		servers.forEach(MongoServer::shutdownNow);
		ConnectionRegistry.register(null);
	}

	private Connection2 connect(String name, Document... documents) throws Exception {
		MongoServer server = MongoStandIn.start(0);
		servers.add(server);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone(name, "127.0.0.1", server.getLocalAddress().getPort()));
		Connection2 connection = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		connection.getMongoDatabase("shop").getCollection("orders").insertMany(List.of(documents));
		return connection;
	}

	/**
	 * Pumps SWT events for up to 20 seconds until the condition holds. When no event is pending, a
	 * 20 ms no-op timer wakes sleep again, so the condition is checked again even if nothing else
	 * happens.
	 */
	private void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		// Fails the test if the 20 seconds ran out before the condition held.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * compareNow works asynchronously. The run is done once a result exists and the first pair's
	 * view is no longer busy; only that first view is returned.
	 */
	private SyncViewContainer compare(DataCompareTab tab) {
		tab.compareNow();
		await(() -> !tab.getResults().isEmpty() && !tab.getResults().get(0).getSyncView().isBusy());
		return tab.getResults().get(0).getSyncView();
	}

	/**
	 * Depth-first search for a button with exactly this label; returns the first match or null.
	 */
	private static Button button(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && ((Button) c).getText().equals(text)) {
				return (Button) c;
			}
			if (c instanceof Composite) {
				Button b = button((Composite) c, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	void theDifferencesScrollIntoTheTabAtTheOpeningSize() throws Exception {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		Connection2 a = connect("A", new Document("_id", 1), new Document("_id", 2).append("qty", 2));
		Connection2 b = connect("B", new Document("_id", 2).append("qty", 20));
		CompareSettings settings = new CompareSettings();
		settings.getConfig().setComparisons(List.of(new ComparisonConfig(new CollectionConfig(a.getId(), "shop", "orders"),
				new CollectionConfig(b.getId(), "shop", "orders"), true, null, FieldSelectionMode.ALL_FIELDS, null, null)));
		display = new Display();
		// A full application window, so the tab is laid out inside the real window and its tab
		// folder.
		app.eldanex.gui.AppWindow window = app.eldanex.gui.AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		// The opening window size at which the source tree must be reachable by scrolling.
		window.getShell().setSize(1024, 819);
		// The tab as OpenItemTabs opens it.
		t3.utils.swt.tabs.ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		t3.utils.swt.tabs.DocWriter item = new t3.utils.swt.tabs.DocWriter(folder, SWT.CLOSE);
		// The task comes from the window for the DCS action and is cast to the compare task the
		// tab needs.
		DataCompareTab tab = DataCompareTab.create(folder, item, (EnhancedDataCompareTask) window.newTask(app.task.ui.AppAction.DCS), window.getTaskContext(), true);
		item.setControl(tab);
		folder.setSelection(item);
		tab.setConnections(List.of(registry.findConnection(a.getId())), List.of(registry.findConnection(b.getId())), settings.getConfig());
		SyncViewContainer view = compare(tab);
		// After the run the source's tree lies below the tab's edge; the form's scroll bar moved to its end shows it.
		Control tree = view.viewOf(MergeSide.SOURCE).getTreeView().getViewer().getControl();
		app.eldanex.gui.CollectionTabTest.assertScrollsIntoTab(tree, tab);
	}

	@Test
	void showsDifferencesSideBySideAndSyncsThem() throws Exception {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		Connection2 a = connect("A", new Document("_id", 1).append("qty", 1), new Document("_id", 2).append("qty", 2),
				new Document("_id", 3).append("qty", 3).append("tag", "x"));
		Connection2 b = connect("B", new Document("_id", 2).append("qty", 2), new Document("_id", 3).append("qty", 30),
				new Document("_id", 4).append("qty", 4));
		ComparisonConfig config = new ComparisonConfig(new CollectionConfig(a.getId(), "shop", "orders"),
				new CollectionConfig(b.getId(), "shop", "orders"), true, null, FieldSelectionMode.ALL_FIELDS, null, null);
		CompareSettings settings = new CompareSettings();
		settings.getConfig().setComparisons(List.of(config));
		EnhancedDataCompareTask task = new EnhancedDataCompareTask("orders", settings);

		display = new Display();
		Shell shell = new Shell(display);
		DataCompareTab tab = DataCompareTab.create(shell, null, task, null, true);
		tab.setConnections(List.of(registry.findConnection(a.getId())), List.of(registry.findConnection(b.getId())), settings.getConfig());
		SyncViewContainer view = compare(tab);

		// A changed, a missing and an extra document, each with its side's tree.
		List<DiffRecord> records = view.getRecords();
		// Records come in the order of ids 1, 3 and 4: id 1 only in the source, id 3 differing and
		// id 4 only in the target. The equal id 2 gets no record.
		assertEquals(List.of(DiffKind.SOURCE_ONLY, DiffKind.DIFFERING, DiffKind.TARGET_ONLY), records.stream().map(DiffRecord::getKind).toList());
		DiffRecord changed = records.get(1);
		// The source's qty node is marked as differing (3 against 30) and is paired with the
		// target's qty node; tag exists only in the source, and _id is the same on both sides.
		DocumentEventListener qty = changed.getSourceRoot().getChild("qty");
		assertEquals(DiffKind.DIFFERING, qty.style());
		assertSame(changed.getTargetRoot().getChild("qty"), qty.counterpart());
		assertEquals(DiffKind.SOURCE_ONLY, changed.getSourceRoot().getChild("tag").style());
		assertEquals(DiffKind.IDENTICAL, changed.getSourceRoot().getChild("_id").style());

		// Copy the changed document to the target.
		view.viewOf(MergeSide.SOURCE).getTreeView().getViewer().setSelection(new StructuredSelection(changed.getSourceRoot()));
		// Firing the button's Selection event copies the document, so the differences drop from
		// three to two.
		button(view, "Copy to target").notifyListeners(SWT.Selection, new Event());
		await(() -> !view.isBusy() && view.getDifferences().size() == 2);
		// After the copy, target id 3 equals the source document, including the tag field it
		// lacked.
		assertEquals(new Document("_id", 3).append("qty", 3).append("tag", "x"),
				b.getMongoDatabase("shop").getCollection("orders").find(new Document("_id", 3)).first());

		// Then all differences, and a new comparison finds none.
		view.syncAll(MergeSide.SOURCE);
		await(() -> !view.isBusy() && view.getDifferences().isEmpty());
		assertEquals(List.of(1, 2, 3), b.getMongoDatabase("shop").getCollection("orders").find().sort(new Document("_id", 1))
				.map(d -> d.getInteger("_id")).into(new ArrayList<>()));
		// The first child of the result is the counts label; after the sync all three source
		// documents count as equal.
		String counts = ((org.eclipse.swt.widgets.Label) tab.getResults().get(0).getChildren()[0]).getText();
		assertTrue(counts.endsWith("Source documents: 3, equal: 3, different or missing: 0"), counts);
		// A fresh comparison finds neither differences nor records.
		SyncViewContainer again = compare(tab);
		assertTrue(again.getDifferences().isEmpty());
		assertTrue(again.getRecords().isEmpty());
	}

	@Test
	void aTargetDocumentWhoseIdIsTheSourceIdAsAStringIsReportedMissingInTheSource() throws Exception {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		Connection2 a = connect("A", new Document("_id", 1).append("qty", 1));
		// An int 1 and a string "1" are different ids, so each document shows as missing on the
		// other side.
		Connection2 b = connect("B", new Document("_id", "1").append("qty", 1));
		DataCompareTab tab = openTab(a, b);
		// _id 1 and _id "1" are different documents: each is missing on the other side.
		assertEquals(List.of(DiffKind.SOURCE_ONLY, DiffKind.TARGET_ONLY), compare(tab).getRecords().stream().map(DiffRecord::getKind).toList());
	}

	@Test
	void aNaNEqualsOnlyANaNAndADecimalNegativeZeroEqualsZero() throws Exception {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		Connection2 a = connect("A", new Document("_id", 1).append("d", org.bson.types.Decimal128.NaN), new Document("_id", 2).append("x", Double.NaN),
				new Document("_id", 3).append("z", org.bson.types.Decimal128.NEGATIVE_ZERO));
		Connection2 b = connect("B", new Document("_id", 1).append("d", org.bson.types.Decimal128.NaN), new Document("_id", 2).append("x", 0.0),
				new Document("_id", 3).append("z", org.bson.types.Decimal128.POSITIVE_ZERO));
		DataCompareTab tab = openTab(a, b);
		// a failed run's error box is closed (no results come then)
		display.addFilter(SWT.Show, e -> {
			if (e.widget instanceof Shell box && box.getText().equals("Error during data compare")) {
				display.asyncExec(box::close);
			}
		});
		// The decimal NaNs are equal, and so are the decimal -0 and 0; the double NaN differs from 0.
		List<DiffRecord> records = compare(tab).getRecords();
		// Only id 2 differs, a double NaN against 0.0; ids 1 and 3 compare equal.
		assertEquals(List.of(DiffKind.DIFFERING), records.stream().map(DiffRecord::getKind).toList());
		assertEquals(DiffKind.DIFFERING, records.get(0).getSourceRoot().getChild("x").style());
	}

	@Test
	void runComparesTheShownPairAsTheFormHasIt() throws Exception {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		Connection2 a = connect("A", new Document("_id", 1).append("qty", 1));
		Connection2 b = connect("B", new Document("_id", 1).append("qty", 1L));
		DataCompareTab tab = openTab(a, b);
		// The user ticks the rule on the pair shown, then runs: the 32- and the 64-bit 1 are equal.
		Button numbers = button(tab, "Numbers of different types are equal");
		numbers.setSelection(true);
		numbers.notifyListeners(SWT.Selection, new Event());
		// The int 1 and the long 1 compare equal only because the rule was switched on before the
		// run.
		assertTrue(compare(tab).getDifferences().isEmpty());
	}

	/** The compare tab on the orders collections of the two connections, all fields compared. */
	private DataCompareTab openTab(Connection2 a, Connection2 b) {
		CompareSettings settings = new CompareSettings();
		settings.getConfig().setComparisons(List.of(new ComparisonConfig(new CollectionConfig(a.getId(), "shop", "orders"),
				new CollectionConfig(b.getId(), "shop", "orders"), true, null, FieldSelectionMode.ALL_FIELDS, null, null)));
		display = new Display();
		DataCompareTab tab = DataCompareTab.create(new Shell(display), null, new EnhancedDataCompareTask("orders", settings), null, true);
		tab.setConnections(List.of(registry.findConnection(a.getId())), List.of(registry.findConnection(b.getId())), settings.getConfig());
		return tab;
	}
}
