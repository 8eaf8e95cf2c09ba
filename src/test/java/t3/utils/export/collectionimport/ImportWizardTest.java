/*
 * Drives the whole AppWindow on a Display created for each test, working the window by walking its
 * widget tree and firing events. The first test queues its wizard steps with asyncExec before
 * calling openImport. As the assertions after that call show, openImport returns only once the
 * wizard is gone, so the steps must already be waiting for the dialog's event loop. Those steps
 * record each format card's label, lock and selection, try a locked card, pick CSV and press
 * Finish. The second test connects to a MongoServer from MongoStandIn, fills a JSON import tab and
 * presses Run. It then pumps events until a result message has been read and the operations pane
 * lists the task as finished.
 */
package t3.utils.export.collectionimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.task.JsonImportTask;
import t3.utils.export.ui.format.cards.SelectionCard;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The toolbar's Import opens the format wizard; the chosen format's tab opens in the window, and
 * formats the licence lacks stay locked.
 */
class ImportWizardTest {

	/**
	 * A new Display per test, disposed afterwards, keeps shells left by one test out of another's
	 * getShells.
	 */
	private Display display;

	@BeforeEach
	void createDisplay() {
		display = new Display();
	}

	@AfterEach
	void disposeDisplay() {
		display.dispose();
	}

	/**
	 * Pre-order walk of the control tree, so the list order follows the layout order.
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

	/**
	 * Returns the first button whose text matches exactly, mnemonic included (e.g. "&Finish"). If
	 * none matches, orElseThrow throws NoSuchElementException.
	 */
	private static Button button(Control root, String text) {
		return find(root, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow();
	}

	@Test
	void importOpensTheTabOfTheChosenFormat() {
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		List<String> seen = new ArrayList<>();
		// Runs on the UI thread during the next event-loop pass, which is the dialog loop started
		// by openImport below.
		display.asyncExec(() -> {
			// the open dialog, not the active shell: that follows the X focus, which may come late or never
			Shell wizard = java.util.stream.Stream.of(display.getShells())
					.filter(s -> s.isVisible() && (s.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL)) != 0).findFirst().orElseThrow();
			// The cards' tree order gives the order of the list asserted after openImport.
			List<SelectionCard> cards = find(wizard, SelectionCard.class);
			for (SelectionCard card : cards) {
				// Each entry is the card's first button text plus " (locked)" if the card is
				// disabled and " *" if it is selected, e.g. "SQL database (locked)".
				seen.add(find(card, Button.class).get(0).getText() + (card.isEnabled() ? "" : " (locked)") + (card.isSelected() ? " *" : ""));
			}
			// a locked format cannot be chosen
			Button sql = button(wizard, "SQL database");
			sql.setSelection(true);
			sql.notifyListeners(SWT.Selection, new Event());
			// Index 2 is the SQL database card; selecting its button and firing the event must
			// leave it unselected.
			assertFalse(cards.get(2).isSelected());
			Button csv = button(wizard, "CSV");
			csv.setSelection(true);
			csv.notifyListeners(SWT.Selection, new Event());
			// Finish closes the wizard, which lets openImport return.
			button(wizard, "&Finish").notifyListeners(SWT.Selection, new Event());
		});
		window.openImport();

		// JSON is the only card marked " *" because it is preselected; its label includes
		// FeatureFlags2.appName().
		assertEquals(List.of("JSON - MongoDB Shell, " + app.utils.FeatureFlags2.appName() + ", mongoexport *", "CSV", "SQL database (locked)",
				"BSON - mongodump folder", "BSON - mongodump archive", "Another collection (locked)"), seen);
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		// The tab opened by Finish is the folder's last item.
		Control tab = folder.getItem(folder.getItemCount() - 1).getControl();
		assertTrue(tab instanceof CsvImportTab, String.valueOf(tab));
		assertEquals("CSV Import", folder.getItem(folder.getItemCount() - 1).getText());
	}
	@Test
	void jsonImportTellsItsCountAndIsListedInTheOperationsPane(@TempDir Path dir) throws Exception {
		// Port 0 lets the server choose a free port; the real port is read back from
		// getLocalAddress.
		MongoServer server = MongoStandIn.start(0);
		ConnectionInfo info = ConnectionRegistry.getInstance().addConnection(ConnectionInfo.standalone("json target", "127.0.0.1", server.getLocalAddress().getPort()));
		// Waits up to 20 seconds for the connection and throws TimeoutException if it takes
		// longer.
		Connection2 connection = ConnectionRegistry.getInstance().connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		// Three newline-separated documents, so the expected count is 3.
		Path file = Files.writeString(dir.resolve("orders.json"), "{\"_id\": 1}\n{\"_id\": 2}\n{\"_id\": 3}\n");
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		// The tab the wizard's Finish opens for JSON, as OpenItemTabs builds it once the licence check has passed.
		ViewTabFolder folder = window.getTabFolder().getViewTabFolder();
		// createTab(folder, true) supplies the item, and the connection gives the import its
		// target.
		JsonImportContent tab = JsonImportTab.create(folder, window.getTabFolder().createTab(folder, true), new JsonImportTask("JSON Import"), connection);
		List<Text> texts = find(tab, Text.class);
		texts.get(0).setText(file.toString());
		texts.get(1).setText("shop");
		texts.get(2).setText("orders");
		List<String> told = new ArrayList<>();
		// Checks every 100 ms for a shell titled "JSON Import" and schedules itself again until
		// one appears. It then records all of its label texts and closes it, so no modal message
		// is left blocking the loop below.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				Shell message = Arrays.stream(display.getShells()).filter(s -> "JSON Import".equals(s.getText())).findFirst().orElse(null);
				if (message == null) {
					display.timerExec(100, this);
					return;
				}
				find(message, Label.class).forEach(l -> told.add(l.getText()));
				message.close();
			}
		});
		// The message and the finished task only come later, so the loop below keeps dispatching
		// events until then.
		button(tab, "Run").notifyListeners(SWT.Selection, new Event());
		var operations = window.getOperationsPane().getOperationsView();
		long end = System.currentTimeMillis() + 20_000;
		// The loop ends when a message has been read and a finished "Task: JSON Import" is listed,
		// or after 20 seconds. The assertions then report which of the two is missing.
		while ((told.isEmpty() || operations.getTasks().stream().noneMatch(t -> t.getTitle().equals("Task: JSON Import") && t.isFinished()))
				&& System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(told.contains("Imported 3 document(s)."), told.toString());
		assertTrue(operations.getTasks().stream().anyMatch(t -> t.getTitle().equals("Task: JSON Import") && t.isFinished()));
		// The window is closed before the connections are closed and the server is shut down.
		window.closeWindow();
		ConnectionRegistry.getInstance().closeAll();
		server.shutdownNow();
	}
}
