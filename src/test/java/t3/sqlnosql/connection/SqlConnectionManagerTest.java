/*
 * Drives the SQL connection manager and the editor it opens, then checks the saved connection on
 * disk and that signing in uses its password. Each test gets a new Display, a registry in its
 * temporary directory and an AppWindow over a new shell, and tearDown disposes the display. The
 * editor and message boxes run their own modal loops, so onDialog polls with timerExec for a
 * visible shell with the given title and then queues the action on it. Scripts are therefore set
 * up before the button that opens their dialog is pressed. messages collects the text of every
 * "Test connection" box for the later asserts.
 */
package t3.sqlnosql.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.AppPaths;
import app.utils.connman.ConnectionRegistry;
import t3.sqlnosql.connections.SqlConnectionStore;

/**
 * File > Manage SQL Connections: a connection is added, edited, tested and deleted through the
 * SQL connection editor, and its saved password is what the sign-in uses.
 */
class SqlConnectionManagerTest {

	/**
	 * A new directory for each test; its name is also built into the connection names, so
	 * saved(name) finds only this test's entry.
	 */
	@TempDir
	Path dir;

	private Display display;

	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty buffer.
	 */
	private final StringBuilder messages = new StringBuilder();

	@BeforeEach
	void setUp() {
		display = new Display();
		ConnectionRegistry.register(new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME)));
		AppWindow.create(new Shell(display));
	}

	@AfterEach
	void tearDown() {
		ConnectionRegistry.register(null);
		display.dispose();
	}

	private void waitFor(BooleanSupplier condition) {
		// Unlike a silent timeout, this fails the test after 20 seconds.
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

	/**
	 * Returns the control itself and all of its descendants, hidden ones included, in depth-first
	 * order.
	 */
	private static List<Control> all(Control control) {
		List<Control> found = new java.util.ArrayList<>(List.of(control));
		if (control instanceof Composite composite) {
			Arrays.stream(composite.getChildren()).forEach(c -> found.addAll(all(c)));
		}
		return found;
	}

	private static void press(Shell shell, String label) {
		// Mnemonic ampersands are stripped, so callers pass plain labels such as "Add...";
		// orElseThrow fails when no button matches.
		Button button = all(shell).stream().filter(c -> c instanceof Button b && b.getText().replace("&", "").equals(label))
				.map(Button.class::cast).findFirst().orElseThrow();
		button.notifyListeners(SWT.Selection, null);
	}

	/** Once the dialog titled {@code title} shows, runs {@code action} on it (from within its own event loop). */
	private void onDialog(String title, java.util.function.Consumer<Shell> action) {
		// An anonymous class rather than a lambda, because it reschedules itself through this
		// every 50 ms until the shell shows.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				Shell shell = Arrays.stream(display.getShells()).filter(s -> title.equals(s.getText()) && s.isVisible()).findFirst().orElse(null);
				if (shell == null) {
					display.timerExec(50, this);
				} else {
					// asyncExec runs the action from the dialog's event loop after the timer
					// callback has returned.
					display.asyncExec(() -> action.accept(shell));
				}
			}
		});
	}

	/** Types the values into the SQL connection editor, then presses the buttons in turn. */
	private void fillEditor(String[] values, String... buttons) {
		onDialog("SQL connection", editor -> {
			// The Text fields in widget order are name, URL, user and password, as add() passes
			// them; values may be shorter than the list of fields.
			List<Text> fields = all(editor).stream().filter(Text.class::isInstance).map(Text.class::cast).toList();
			for (int i = 0; i < values.length; i++) {
				fields.get(i).setText(values[i]);
			}
			for (String button : buttons) {
				if (button.equals("Test")) {
					// The message box opened by Test is scripted before Test is pressed; its
					// labels and text are appended line by line, and closing it lets that press
					// return.
					onDialog("Test connection", box -> {
						all(box).forEach(c -> messages.append(c instanceof org.eclipse.swt.widgets.Label l ? l.getText()
								: c instanceof org.eclipse.swt.custom.StyledText t ? t.getText() : c instanceof Text t ? t.getText() : "").append('\n'));
						box.close();
					});
				}
				// With "Test", "OK" the connection is tested and then saved; with "Cancel" last it
				// is dropped.
				press(editor, button);
			}
		});
	}

	private SqlConnectionChooser openManager() {
		// The manager comes from AppWindow and is opened without blocking, so the test keeps
		// control.
		SqlConnectionChooser manager = AppWindow.getInstance().getSqlManager();
		manager.setBlockOnOpen(false);
		manager.open();
		return manager;
	}

	private org.eclipse.swt.widgets.List list(SqlConnectionChooser manager) {
		return (org.eclipse.swt.widgets.List) all(manager.getShell()).stream().filter(org.eclipse.swt.widgets.List.class::isInstance).findFirst().orElseThrow();
	}

	private t3.sqlnosql.connections.SqlConnection saved(String name) {
		// Reads the in-memory singleton store; null when no connection has the name.
		return SqlConnectionStore.getInstance().getConnections().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
	}

	/** Adds a connection through the manager and reads it back as a new start of the program would. */
	private t3.sqlnosql.connections.SqlConnection add(SqlConnectionChooser manager, String name, String url, String user, String password) {
		// Scheduled before Add... is pressed, because that press opens the editor in its own loop.
		fillEditor(new String[] { name, url, user, password }, "Test", "OK");
		press(manager.getShell(), "Add...");
		waitFor(() -> saved(name) != null);
		// A second store over the same file, looked up by the id the singleton gave the
		// connection.
		return new SqlConnectionStore(AppPaths.resolve(SqlConnectionStore.FILE_NAME)).find(saved(name).getId());
	}

	@Test
	void theManagerAddsEditsAndDeletesAConnectionThatSignsInWithItsSavedPassword() throws Exception {
		SqlConnectionChooser manager = openManager();
		String url = "jdbc:sqlite:" + dir.resolve("crm.db");
		t3.sqlnosql.connections.SqlConnection reread = add(manager, "crm " + dir.getFileName(), url, "ann", "s3cret");
		assertTrue(messages.toString().contains("Connected to crm"), messages.toString());
		assertEquals(url, reread.getUrl());
		assertEquals("ann", reread.getUsername());
		assertEquals("s3cret", reread.getPassword());
		// A one-element array lets the callback hand the opened connection out of the lambda.
		t3.sqlnosql.connection.SqlConnection[] opened = { null };
		// Errors are ignored, so a failed sign-in shows up as the waitFor timeout.
		AppWindow.getInstance().loadConnection(reread.getId(), c -> opened[0] = c, e -> {
		});
		waitFor(() -> opened[0] != null);
		assertEquals("s3cret", opened[0].getConnectionInfo().getPassword());
		opened[0].close();

		// Rows read as the name, two spaces and the URL in parentheses; the row must be selected
		// before Edit... is pressed.
		list(manager).setSelection(list(manager).indexOf(reread.getName() + "  (" + url + ")"));
		fillEditor(new String[] { "crm renamed " + dir.getFileName(), url, "bob", "other" }, "OK");
		press(manager.getShell(), "Edit...");
		waitFor(() -> saved("crm renamed " + dir.getFileName()) != null);
		reread = new SqlConnectionStore(AppPaths.resolve(SqlConnectionStore.FILE_NAME)).find(reread.getId());
		assertEquals("bob", reread.getUsername());
		assertEquals("other", reread.getPassword());

		// The delete confirmation, titled "Delete", is answered with OK once it appears.
		onDialog("Delete", box -> press(box, "OK"));
		press(manager.getShell(), "Delete");
		// A store read fresh from the file no longer has the connection.
		assertNull(new SqlConnectionStore(AppPaths.resolve(SqlConnectionStore.FILE_NAME)).find(reread.getId()));
		assertEquals(-1, list(manager).indexOf(reread.getName() + "  (" + url + ")"));
		manager.close();
	}

	@Test
	void createNewConnectionOnTheSqlFolderOfMyResourcesOpensTheSqlEditor() {
		org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu(AppWindow.getShell());
		// The menu is filled as for the SQL folder under the shared root, with an empty callback.
		new app.connections.tree.TeamSharingMenu(AppWindow.getInstance(), AppWindow.getShell(), () -> {
		}).populateMenu(menu, new app.connections.tree.SqlConnectionsFolder(new app.connections.tree.SharedRoot()));
		String name = "from My resources " + dir.getFileName();
		// The editor script is queued before the menu item is selected, because selecting it opens
		// the editor.
		fillEditor(new String[] { name, "jdbc:sqlite:" + dir.resolve("mine.db"), "", "" }, "OK");
		Arrays.stream(menu.getItems()).filter(i -> i.getText().equals("&Create new connection")).findFirst().orElseThrow()
				.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertNotNull(saved(name));
		// Removed from the singleton store after the check.
		SqlConnectionStore.getInstance().remove(saved(name).getId());
	}

	/** On PostgreSQL, when {@code sqlmig.postgres} names a JDBC address and {@code sqlmig.postgres.password} its password. */
	@Test
	void aWrongPasswordGetsThePostgresRefusalAndTheSavedOneSignsIn() throws Exception {
		String url = System.getProperty("sqlmig.postgres");
		// Skipped unless the property gives an address; the user defaults to "postgres" and the
		// password to an empty string.
		assumeTrue(url != null, "no PostgreSQL given");
		String user = System.getProperty("sqlmig.postgres.user", "postgres");
		SqlConnectionChooser manager = openManager();
		// Cancel after Test means the wrong password is never saved.
		fillEditor(new String[] { "pg", url, user, "wrong" }, "Test", "Cancel");
		press(manager.getShell(), "Add...");
		// The server's refusal text reaches the Test box and so the collected messages.
		assertTrue(messages.toString().contains("password authentication failed"), messages.toString());
		t3.sqlnosql.connections.SqlConnection reread = add(manager, "pg " + dir.getFileName(), url, user, System.getProperty("sqlmig.postgres.password", ""));
		// try-with-resources closes the JDBC connection even when the assertion fails.
		try (SqlConnection opened = SqlConnection.open(reread)) {
			assertNotNull(opened.getJdbcConnection().getMetaData());
		}
		SqlConnectionStore.getInstance().remove(reread.getId());
		manager.close();
	}
}
