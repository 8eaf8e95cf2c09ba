/*
 * Runs the export wizard against an in-process MongoDB server on a free port, with a connection
 * registry whose file sits in the JUnit temp folder and which is registered as the global
 * registry. Each test fills the offered sources the way a view would, opens the dialog without
 * blocking, walks its pages by firing Selection events on buttons found in the widget tree, and
 * presses Finish. The test then calls the state's exporter itself and compares the written file
 * line by line. Teardown disposes the display, closes the connections, stops the server and clears
 * the global registry.
 */
package t3.utils.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.export.source.ExportContext;
import t3.utils.export.source.FindQueryNode;
import t3.utils.export.ui.wizard.ExportWizardState;
import t3.utils.export.ui.wizard.model.ExportDefaults;
import t3.utils.export.ui.wizard.model.ExportDialogState;

/** A collection view's export wizard: a query's result written to CSV with the fields chosen. */
class ExportWizardDialogTest {

	/**
	 * A new folder for each test; it holds the registry file and the exported file.
	 */
	@TempDir
	Path dir;
	private MongoServer server;
	private ConnectionRegistry registry;
	private Display display;

	@AfterEach
	void tearDown() {
		// The display is created only after the data has been inserted, so a test that fails
		// earlier leaves it null.
		if (display != null) {
			display.dispose();
		}
		registry.closeAll();
		server.shutdownNow();
		// Unregisters the registry, so a later test does not reach this test's closed one through
		// the global lookup.
		ConnectionRegistry.register(null);
	}

	/**
	 * Depth-first search from root, root included, in child order; the tests take the first match
	 * or get(0), so they rely on the order in which the pages create their widgets.
	 */
	private static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** The MongoDB stand-in, and a saved connection "A" to it. */
	private ConnectionInfo startAndRegister() {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		// Port 0 lets the server pick a free port, which is read back from its local address for
		// the saved connection.
		server = MongoStandIn.start(0);
		return registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", ((InetSocketAddress) server.getLocalAddress()).getPort()));
	}

	private static void press(Button button) {
		button.setSelection(true);
		// setSelection alone sends no event, so the Selection event is sent to run the dialog's
		// handler for the button.
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void exportsTheQueryResultToCsvWithTheChosenFields() throws Exception {
		ConnectionInfo info = startAndRegister();
		// connect returns a future; get waits for the connection before the three orders are
		// inserted.
		registry.connect(info, ConnectionAction.CONNECT, null).get().getMongoDatabase("shop").getCollection("orders")
				.insertMany(List.of(new Document("_id", 1).append("name", "pen").append("qty", 5),
						new Document("_id", 2).append("name", "ink; blue").append("qty", 15),
						new Document("_id", 3).append("name", "pad").append("qty", 25)));

		// What the collection view offers: the collection and its query
		UUID id = info.getId();
		ExportDialogState offered = ExportDefaults.create();
		offered.collectionSource = new ExportContext(id, "shop", "orders");
		// Filter qty > 10 and sort qty descending: of the quantities 5, 15 and 25, only 25 and 15
		// pass, in that order, which the expected CSV lines below follow.
		offered.querySource = new FindQueryNode(id, "shop", "orders", "{ qty: { $gt: 10 } }", "{}", "{ qty: -1 }", 0, 0, false, null);
		ExportWizardState state = new ExportWizardState(offered);

		display = new Display();
		ExportWizardDialog dialog = new ExportWizardDialog(new Shell(display), state);
		// With blocking off, open returns at once, so the test can go on driving the shell on this
		// thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		// The query is the source proposed; next the format, its options and the fields
		press(dialog.getButton(IDialogConstants.NEXT_ID));
		press(find(shell, Button.class).stream().filter(b -> b.getText().equals("CSV")).findFirst().orElseThrow());
		// The first Combo on the shell is the CSV separator; a semicolon here produces the
		// 'name;qty' header below.
		find(shell, org.eclipse.swt.widgets.Combo.class).get(0).setText(";");
		Table fields = find(shell, Table.class).get(0);
		assertEquals(List.of("_id", "name", "qty"), List.of(fields.getItems()).stream().map(TableItem::getText).toList());
		// Unchecking the first row, _id, leaves name and qty as the only columns.
		fields.getItem(0).setChecked(false);
		press(dialog.getButton(IDialogConstants.NEXT_ID));
		Path file = dir.resolve("orders.csv");
		// Pages not shown keep their Text fields hidden, so the first visible Text is the output
		// path.
		find(shell, Text.class).stream().filter(Control::isVisible).findFirst().orElseThrow().setText(file.toString());
		press(dialog.getButton(IDialogConstants.FINISH_ID));

		// The test runs the export on its own thread after Finish, then reads the file it wrote.
		state.getExporter().export();
		// The value 'ink; blue' holds the separator, so it is written in quotes; no _id column
		// appears because that field was unchecked.
		assertEquals(List.of("name;qty", "pad;25", "\"ink; blue\";15"), Files.readAllLines(file));
	}

	@Test
	void exportsTheCurrentCursorPastItsShownPage() throws Exception {
		ConnectionInfo info = startAndRegister();
		com.mongodb.client.MongoCollection<Document> orders = registry.connect(info, ConnectionAction.CONNECT, null).get()
				.getMongoDatabase("shop").getCollection("orders");
		orders.insertMany(List.of(new Document("_id", 1), new Document("_id", 2), new Document("_id", 3)));

		// What a view of an open cursor offers: the page shown and the cursor that goes on after it
		com.mongodb.client.MongoCursor<Document> cursor = orders.find().batchSize(1).iterator();
		ExportDialogState offered = ExportDefaults.create();
		offered.collectionSource = new ExportContext(info.getId(), "shop", "orders");
		offered.cursorExportEnabled = () -> true;
		// The page shown holds only the first document, taken with cursor.next(); the cursor is
		// handed over positioned after it.
		offered.cursorSource = new t3.utils.export.source.CursorExportSource("db.orders.find()", new ArrayList<>(List.of(cursor.next())),
				cursor, info.getId(), "shop", "orders");
		ExportWizardState state = new ExportWizardState(offered);

		display = new Display();
		ExportWizardDialog dialog = new ExportWizardDialog(new Shell(display), state);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		press(find(shell, Button.class).stream().filter(b -> b.getText().equals("Current cursor")).findFirst().orElseThrow());
		press(dialog.getButton(IDialogConstants.NEXT_ID));
		// Two Nexts accept the default format and fields; the expected output, one JSON document
		// per line, shows the format used when none is chosen.
		press(dialog.getButton(IDialogConstants.NEXT_ID));
		Path file = dir.resolve("orders.json");
		find(shell, Text.class).stream().filter(Control::isVisible).findFirst().orElseThrow().setText(file.toString());
		press(dialog.getButton(IDialogConstants.FINISH_ID));

		state.getExporter().export();
		// All three documents are written exactly once: the one already shown and the two still
		// left in the cursor.
		assertEquals(List.of("{\"_id\": 1}", "{\"_id\": 2}", "{\"_id\": 3}"), Files.readAllLines(file));
	}
}
