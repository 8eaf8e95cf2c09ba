/*
 * Builds a SQL migration tab from a saved SqlMigrationTask whose source is an SQLite file in the
 * temporary directory and whose target is a MongoServer started in the test. It then checks that
 * the mapping validates, that an unresolvable column is reported, and that a run migrates the
 * customers. The run reports through a modal message box, so a repeating timer closes that box;
 * this lets the test's own event loop go on and see the run end.
 */
package t3.eldanex.gui.sqlmigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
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
import t3.task.SqlMigrationTask;
import t3.task.SqlMigrationTest;
import t3.utils.model.ColumnNode;
import t3.utils.model.MappingNode;
import t3.utils.store.AppPreferences;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.DocWriter;

/**
 * The SQL migration tab as a saved task opens it once the licence allows it: it connects to the
 * task's SQL source, refuses an invalid mapping with its message and runs the units.
 */
class SqlImportTabTest {

	@TempDir
	Path dir;

	private Display display;

	private ConnectionRegistry registry;

	private MongoServer server;

	@BeforeEach
	void setUp() {
		// A new Display per test, disposed last in tearDown, after the connections and the server.
		display = new Display();
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
	}

	@AfterEach
	void tearDown() {
		registry.closeAll();
		server.shutdownNow();
		ConnectionRegistry.register(null);
		display.dispose();
	}

	/**
	 * Spins the event loop until the condition holds, failing with timed out after 20 seconds; the
	 * 20 ms empty timer wakes sleep so the condition is checked again.
	 */
	private void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
	}

	@Test
	void theTabMigratesItsUnitsAndRefusesAnInvalidMapping() throws Exception {
		server = MongoStandIn.start(0);
		ConnectionInfo info = registry.addConnection(ConnectionInfo.standalone("stand-in", "127.0.0.1",
				((InetSocketAddress) server.getLocalAddress()).getPort()));
		Connection2 mongo = registry.connect(info, ConnectionAction.CONNECT, null).get(20, TimeUnit.SECONDS);
		// The jdbc:sqlite URL names a file under the temporary directory, with empty user and
		// password; the job writes to the connection opened above.
		SqlMigrationTask task = new SqlMigrationTask("shop migration",
				SqlMigrationTest.customersJob(SqlMigrationTest.shop("jdbc:sqlite:" + dir.resolve("shop.db"), "", ""), mongo));

		// the tutorial page needs a web view, which this machine may lack
		AppPreferences.getInstance().setMigrationFromSqlTutorialDontShowAgain(true);
		AppWindow window = AppWindow.create(new Shell(display, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE));
		window.initialize();
		window.loadLayout();
		window.show();
		// what OpenItemTabs builds once the licence check has passed
		ConnectionPicker folder = window.getDefaultTabFolder();
		DocWriter item = folder.createItemAt(folder.getViewTabFolder(), -1, false);
		// createForJob builds the tab in the view folder for the task's job; setControl then makes
		// it the new item's content.
		SqlImportTab tab = SqlImportTab.createForJob(folder.getViewTabFolder(), item, task.getJob(), task);
		item.setControl(tab);
		// The schema and the target connection are ready only after background work, and problems
		// read earlier would not reflect the mapping.
		waitFor(() -> tab.getSchemaCache() != null && tab.connectionSelector.getConnection() != null);
		assertEquals(List.of(), tab.getTaskModel().getProblems());

		// The live field list of the first unit's mapping: adding to it changes what getProblems
		// reports at once, with no save in between.
		List<Pair> fields = tab.currentJob.getUnits().get(0).getMapping().getFields().getChildren();
		// A reference to customers.email, which the source does not resolve, so validation must
		// name it.
		Pair<String, MappingNode> email = new Pair<>("email", new ColumnNode("email", new ColumnNode.Reference("customers", "email")));
		fields.add(email);
		String problem = tab.getTaskModel().getProblems().get(0);
		assertTrue(problem.contains("Unable to resolve source column 'email' in dataset 'customers'"), problem);
		// Removed again so the run below uses the valid mapping.
		fields.remove(email);

		// the run reports its result in a message box, closed here once it shows
		boolean[] reported = { false };
		// Re-arms itself every 100 ms until cancelled with timerExec(-1, ...) once the result has
		// been checked.
		Runnable closeMessages = new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Migration from SQL".equals(shell.getText())) {
						// closed from within the dialog's own event loop
						display.asyncExec(() -> {
							// Another queued close may have disposed the shell already; reported
							// is set only when this call really closes it.
							if (!shell.isDisposed()) {
								shell.close();
								reported[0] = true;
							}
						});
					}
				}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closeMessages);
		// Runs every enabled unit; the end of the run shows only as its message box being closed,
		// hence the wait on reported.
		tab.runAllowed(tab.currentJob.getEnabledUnits());
		var db = mongo.getMongoDatabase("shop");
		waitFor(() -> reported[0]);
		SqlMigrationTest.assertCustomers(db);
		// The repeating closer is cancelled before the window closes.
		display.timerExec(-1, closeMessages);
		window.closeWindow();
	}
}
