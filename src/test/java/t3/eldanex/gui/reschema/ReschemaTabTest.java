/*
 * Drives the reschema tab end to end through real SWT widgets, against a MongoDB server started in
 * process and installed as the global ConnectionRegistry for the duration of each test. Each test
 * calls connect first, which sets server, previous, registry and info, and then openTab, which
 * creates the Display and the main window with that connection open. tearDown undoes these steps
 * in reverse. Wizards are modal, so the steps inside one are queued with asyncExec before pressing
 * the tab button that opens it, and they run from the wizard's own event loop once it shows.
 * pumpUntil polls widget state while dispatching events and fails after 20 seconds.
 */
package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppWindow;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.task.ReschemaTask;

/**
 * The reschema tab behind the licence check: customers and orders added through the add wizard,
 * the orders embedded in the customers through the merge wizard with its preview, the tab's
 * preview, and the run writing the target; refused without a licence.
 */
class ReschemaTabTest {

	/**
	 * JUnit supplies a fresh directory for each test, and the registry's file is created there, so
	 * saved connections do not outlive the test.
	 */
	@TempDir
	Path dir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private ConnectionRegistry previous;
	private Display display;

	/**
	 * The display is disposed first so its windows close before the connection they show is
	 * closed; then the earlier global registry is restored. This relies on connect having set
	 * server, registry and previous.
	 */
	@AfterEach
	void tearDown() {
		if (display != null) {
			display.dispose();
		}
		ConnectionRegistry.register(previous);
		registry.closeAll();
		server.shutdownNow();
	}

	/**
	 * Depth-first walk that adds each descendant to out, every parent before its own children, in
	 * getChildren order; out is returned so calls can chain.
	 */
	private static List<Control> all(Composite parent, List<Control> out) {
		for (Control c : parent.getChildren()) {
			out.add(c);
			if (c instanceof Composite) {
				all((Composite) c, out);
			}
		}
		return out;
	}

	/**
	 * Matches come back in walk order, so get(0) in callers is the first such control met
	 * depth-first.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		return all(parent, new ArrayList<>()).stream().filter(type::isInstance).map(type::cast).toList();
	}

	/**
	 * The label must equal the button text exactly, including the mnemonic marker, as in "&Next
	 * >". A missing button throws an AssertionError naming the label, and a disabled one fails the
	 * assertion.
	 */
	private static void press(Composite parent, String label) {
		Button button = find(parent, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().orElseThrow(() -> new AssertionError(label));
		assertTrue(button.isEnabled(), label);
		// Sending Selection does not change a radio or check button's state, so it is selected by
		// hand for listeners that read getSelection.
		if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
			button.setSelection(true);
		}
		// Listeners run inside this call, so a modal wizard opened by one keeps press from
		// returning until the wizard closes.
		button.notifyListeners(SWT.Selection, new Event());
	}

	private void pumpUntil(BooleanSupplier condition, String what) {
		// The deadline is 20 seconds from the call, and the condition is checked before every
		// dispatch.
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			// When no event is waiting, a 20 ms no-op timer is armed so sleep wakes up and the
			// condition is polled again even if nothing else happens.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	/**
	 * Depth-first search by exact text over the items created so far; children of a node the
	 * viewer has not filled yet are not seen.
	 */
	private static TreeItem item(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (text.equals(item.getText())) {
				return item;
			}
			TreeItem found = item(item.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Callers must run while the wizard is open; the first shell whose data is a JFace
	 * WizardDialog is taken.
	 */
	private Shell wizardShell() {
		for (Shell shell : display.getShells()) {
			if (shell.getData() instanceof org.eclipse.jface.wizard.WizardDialog) {
				return shell;
			}
		}
		throw new AssertionError("no wizard open");
	}

	/** Expands the items of the connection tree as a user opens them, one level a call. */
	private static void expand(Tree tree, TreeItem[] items) {
		for (TreeItem item : items) {
			// An unexpanded item with children gets an Expand event, letting a lazy viewer fill
			// them in, and is then marked expanded; the next call descends into it.
			if (item.getItemCount() > 0 && !item.getExpanded()) {
				Event expand = new Event();
				expand.item = item;
				tree.notifyListeners(SWT.Expand, expand);
				item.setExpanded(true);
			} else if (item.getItemCount() == 1 && item.getItems()[0].getData() == null) {
				item.setExpanded(false); // the viewer was busy: open it again
			} else {
				// Otherwise the item is already filled, so the walk goes on into its children.
				expand(tree, item.getItems());
			}
		}
	}

	/** Picks the collection on the add wizard's page and finishes. */
	private ConnectionInfo info;

	/** The "shop" database on a MongoDB stand-in, its connection registered. */
	private MongoDatabase connect() throws Exception {
		// Port 0 lets the server choose a free port, which is read back from getLocalAddress
		// below.
		server = MongoStandIn.start(0);
		// The global registry is kept so tearDown can restore it after this test's registry
		// replaces it.
		previous = ConnectionRegistry.getInstance();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		info = registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", server.getLocalAddress().getPort()));
		// A connection not made within 20 seconds throws and fails the test.
		return registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS).getMongoDatabase("shop");
	}

	/** The task's tab beside the main window, which has the connection open, as after the licence check. */
	private ReschemaTab openTab(ReschemaTask task) {
		display = new Display();
		// The main window is initialised, laid out and shown before the connection is opened in
		// it, and the wizards' connection trees list that connection.
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		window.openConnection(info);
		ReschemaTab tab = ReschemaTab.create(new Shell(display), null, task);
		tab.load(task);
		return tab;
	}

	/**
	 * The wizard steps are queued before Add... is pressed because press blocks while the wizard
	 * runs. The queued code waits for the collection to appear, selects it and presses Next and
	 * Finish, after which press returns.
	 */
	private void addCollection(ReschemaTab tab, String name) {
		display.asyncExec(() -> {
			Shell wizard = wizardShell();
			Tree tree = find(wizard, Tree.class).get(0);
			// Each poll expands one more level, so a collection below its connection and database
			// nodes is found after a few rounds.
			pumpUntil(() -> {
				expand(tree, tree.getItems());
				return item(tree.getItems(), name) != null;
			}, name + " in the connection tree");
			TreeItem collection = item(tree.getItems(), name);
			tree.setSelection(collection);
			// setSelection fires no event, so the Selection event a user's click would send is
			// sent by hand with the item.
			Event event = new Event();
			event.item = collection;
			tree.notifyListeners(SWT.Selection, event);
			press(wizard, "&Next >");
			press(wizard, "&Finish");
		});
		press(tab, "Add...");
	}

	@Test
	void embedsTheOrdersOfEachCustomerThroughTheWizardsPreviewsAndWritesThem() throws Exception {
		MongoDatabase shop = connect();
		shop.getCollection("customers").insertMany(List.of(new Document("_id", 1).append("name", "Ann").append("city", "Oslo"),
				new Document("_id", 2).append("name", "Bob").append("city", "Rome")));
		shop.getCollection("orders").insertMany(List.of(new Document("_id", 10).append("customer", 1).append("total", 5).append("note", "x"),
				new Document("_id", 11).append("customer", 1).append("total", 7), new Document("_id", 12).append("customer", 2).append("total", 9)));

		ReschemaTask task = new ReschemaTask("customers with orders");
		ReschemaTab tab = openTab(task);

		// The user adds both collections, then merges the orders into the customers.
		addCollection(tab, "customers");
		addCollection(tab, "orders");
		// Units keep the order in which they were added.
		assertEquals(List.of("customers", "orders"), task.getUnits().stream().map(ReschemaTask.Unit::getCollectionName).toList());
		Table units = find(tab, Table.class).get(0);
		// With the second unit, orders, selected, the merge wizard offers to merge it into
		// customers, which is the radio pressed below.
		units.select(1);
		units.notifyListeners(SWT.Selection, new Event());
		List<String> preview = new ArrayList<>();
		display.asyncExec(() -> {
			Shell wizard = wizardShell();
			press(wizard, "Merge the documents of orders into those of customers");
			press(wizard, "&Next >");
			Tree tree = find(wizard, Tree.class).get(0);
			// The field tree fills asynchronously from the orders' documents.
			pumpUntil(() -> item(tree.getItems(), "total") != null, "the fields of the orders");
			TreeItem total = item(tree.getItems(), "total");
			total.setChecked(true);
			Event check = new Event();
			check.item = total;
			// Setting detail to CHECK marks the event as a checkbox toggle and not as a row
			// selection.
			check.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, check);
			Combo match = find(wizard, Combo.class).get(0);
			// The orders' customer field is matched against the customers' _id, which the embed's
			// toString shows below as "customer = _id".
			match.setText("customer");
			press(wizard, "&Next >");
			press(wizard, "&Next >");
			StyledText text = find(wizard, StyledText.class).get(0);
			pumpUntil(() -> !text.getText().isEmpty(), "the merge preview");
			// The preview fills the page: several lines show without enlarging the dialog.
			pumpUntil(() -> text.getSize().y > 5 * text.getLineHeight(), "a preview box of several lines");
			// The text is copied out because the wizard's widgets are disposed when Finish closes
			// it.
			preview.add(text.getText());
			press(wizard, "&Finish");
		});
		press(tab, "Merge...");
		// Only the checked field is embedded, so order 10 shows "total" : 5 but not its note.
		assertTrue(preview.get(0).contains("\"total\" : 5") && !preview.get(0).contains("note"), preview.get(0));
		// The orders unit is gone after the merge, and customers remains with the orders as its
		// first embed.
		assertEquals(1, task.getUnits().size());
		assertEquals("orders (customer = _id) as orders: total", task.getUnits().get(0).getEmbeds().get(0).toString());

		Text fields = find(tab, Text.class).stream().filter(c -> (c.getStyle() & SWT.MULTI) != 0).findFirst().orElseThrow();
		// There is one field per line, and "a -> b" renames a to b. A dotted target nests, so city
		// -> address.city yields {address: {city: ...}}.
		fields.setText("_id\nname -> fullName\ncity -> address.city");
		tab.preview();
		// The tab's preview is built asynchronously.
		pumpUntil(() -> tab.getPreview().contains("fullName"), "the tab's preview");
		assertTrue(tab.getPreview().contains("\"fullName\" : \"Ann\""), tab.getPreview());

		// Without a licence the run is refused; what it runs once allowed writes the target.
		assertFalse(task.run());
		assertEquals(0, shop.getCollection("customers_reschema").countDocuments());
		task.reschema();
		// Customer 1 owns orders 10 and 11, so its orders array holds their totals 5 and 7 in that
		// order, and the unlisted fields are dropped.
		assertEquals(new Document("_id", 1).append("fullName", "Ann").append("address", new Document("city", "Oslo")).append("orders",
				List.of(new Document("total", 5), new Document("total", 7))), shop.getCollection("customers_reschema").find(new Document("_id", 1)).first());
		// Both customers are written, not only those with several orders.
		assertEquals(2, shop.getCollection("customers_reschema").countDocuments());
	}

	@Test
	void mergingAUnitIntoALaterOneShowsTheUnitMergedInto() throws Exception {
		MongoDatabase shop = connect();
		for (String name : List.of("customers", "orders", "items")) {
			shop.getCollection(name).insertOne(new Document("_id", 1).append("name", name));
		}
		ReschemaTask task = new ReschemaTask("three units");
		ReschemaTab tab = openTab(task);
		addCollection(tab, "customers");
		addCollection(tab, "orders");
		addCollection(tab, "items");
		Table units = find(tab, Table.class).get(0);
		// The first unit, customers, is selected so the wizard offers merging it into a later
		// unit.
		units.select(0);
		units.notifyListeners(SWT.Selection, new Event());

		// The customers (first unit) merged into the orders (the merge combo's first entry).
		display.asyncExec(() -> {
			Shell wizard = wizardShell();
			press(wizard, "Merge the documents of customers into those of orders");
			press(wizard, "&Next >");
			Tree tree = find(wizard, Tree.class).get(0);
			pumpUntil(() -> item(tree.getItems(), "name") != null, "the fields of the customers");
			Event check = new Event();
			check.item = item(tree.getItems(), "name");
			check.detail = SWT.CHECK;
			((TreeItem) check.item).setChecked(true);
			tree.notifyListeners(SWT.Selection, check);
			// The customers' _id is matched against the orders' _id; both documents have _id 1.
			find(wizard, Combo.class).get(0).setText("_id");
			press(wizard, "&Next >");
			press(wizard, "&Next >");
			StyledText text = find(wizard, StyledText.class).get(0);
			pumpUntil(() -> !text.getText().isEmpty(), "the merge preview");
			press(wizard, "&Finish");
		});
		press(tab, "Merge...");
		// The customers unit is removed, and the other two keep their order.
		assertEquals(List.of("orders", "items"), task.getUnits().stream().map(ReschemaTask.Unit::getCollectionName).toList());
		// The units table's selection moves to the unit merged into, whose third column reads
		// orders.
		assertEquals("orders", units.getSelection()[0].getText(2));
		assertEquals(1, find(tab, org.eclipse.swt.widgets.List.class).get(0).getItemCount());
	}
}
