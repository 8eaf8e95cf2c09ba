/*
 * Tests the SQL import tab against a SQLite file in a per-test directory. Each test creates a
 * table over JDBC and registers an SqlConnection for it in SqlConnectionStore. It then describes
 * the source table and a target in an ImportUnit, wraps it in an ImportJob and an SqlImportTask,
 * and opens SqlImportTab on that task. The tab fills its fields grid and output preview in the
 * background, so both tests pump the display until the expected rows or columns appear, failing
 * after 20 seconds. The first test saves through the tab's task selector and reads the task back
 * from TaskRegistry; the second checks the type and value shown for a bigint column.
 */
package t3.utils.export.collectionimport.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.task.TaskRegistry;
import app.utils.connman.ConnectionRegistry;
import app.utils.export.ImportJob;
import t3.sqlnosql.connections.SqlConnection;
import t3.sqlnosql.connections.SqlConnectionStore;
import t3.task.SqlImportTask;
import t3.utils.export.model.ImportUnit;
import t3.utils.export.operations.TargetOptions;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/** Import > SQL's columns grid: a field name typed into the grid is what the saved task keeps. */
class SqlImportFieldsTest {

	@TempDir
	Path dir;

	/**
	 * All tests share the default display; only the shell is disposed in tearDown.
	 */
	private final Display display = Display.getDefault();

	@AfterEach
	void tearDown() {
		// Disposes the shell passed to AppWindow.create, and with it the folder and the tab.
		AppWindow.getShell().dispose();
		ConnectionRegistry.register(null);
	}

	@Test
	void aNameTypedIntoTheGridIsSavedWithTheTask() throws Exception {
		ConnectionRegistry.register(new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME)));
		// SQLite creates the database file when the first connection is opened.
		String url = "jdbc:sqlite:" + dir.resolve("shop.db");
		// try-with-resources closes the statement and the connection before the tab opens its own.
		try (Connection sql = DriverManager.getConnection(url); Statement s = sql.createStatement()) {
			s.execute("create table customers (id integer primary key, name text)");
		}
		SqlConnection source = new SqlConnection("shop", url, "");
		SqlConnectionStore.getInstance().add(source);
		ImportUnit unit = new ImportUnit();
		unit.setSourceConnectionId(source.getId());
		unit.setSourceSchema("main");
		unit.setSourceTable("customers");
		// Target database "crm", collection "customers"; the other arguments are null.
		unit.addTarget(new TargetOptions(null, "crm", "customers", null));
		SqlImportTask task = new SqlImportTask("customers import", new ImportJob(List.of(unit)));
		// The task is saved first so that find by id and name later returns the saved copy.
		TaskRegistry.getInstance().save(task);

		Shell shell = new Shell(display);
		AppWindow.create(shell);
		ViewTabFolder folder = new ViewTabFolder(null, shell, SWT.NONE);
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		// what OpenItemTabs builds for a saved SQL import task once the licence check has passed
		SqlImportTab tab = SqlImportTab.create(folder, item, null, task);
		item.setControl(tab);
		long end = System.currentTimeMillis() + 20_000;
		// Waits for two rows, one for each table column (id, name). Each pass either dispatches
		// one event or sleeps.
		while (tab.fieldsViewer.getTable().getItemCount() < 2) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				// An empty 20 ms timer wakes sleep, so the deadline check runs even when nothing
				// else arrives.
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}

		// a double click opens the cell editor; the name is typed, then Save is clicked on the tab's tool bar
		Object name = tab.fieldsViewer.getElementAt(1);
		// Column 2 of the second row (name) is the field-name cell; editElement opens its editor
		// as a Text child of the table.
		tab.fieldsViewer.editElement(name, 2);
		Text editor = (Text) Arrays.stream(tab.fieldsViewer.getTable().getChildren()).filter(Text.class::isInstance).findFirst().orElseThrow();
		editor.setText("fullName");
		// save(false) returns true when it succeeds. The assertion below shows it takes the text
		// still in the open cell editor.
		assertTrue(tab.getTaskSelector().save(false));

		ImportUnit saved = (ImportUnit) ((SqlImportTask) TaskRegistry.getInstance().find(task.getId(), task.getName())).getJob().getImportUnits().get(0);
		// The filter keeps the columns in table order: id unchanged, name renamed to fullName.
		assertEquals(List.of("id", "fullName"), saved.getFilter().stream().map(m -> m.getFieldName()).toList());
	}

	/** SQLite's column metadata names a BIGINT column INTEGER; the grid and the preview follow the column's own type. */
	@Test
	void aBigintColumnIsImportedAsInt64() throws Exception {
		ConnectionRegistry.register(new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME)));
		String url = "jdbc:sqlite:" + dir.resolve("shop.db");
		try (Connection sql = DriverManager.getConnection(url); Statement s = sql.createStatement()) {
			s.execute("create table counters (id integer primary key, hits bigint)");
			// 9000000000 is larger than the 32-bit maximum of 2147483647, so only a 64-bit type
			// holds it.
			s.execute("insert into counters values (1, 9000000000)");
		}
		SqlConnection source = new SqlConnection("shop", url, "");
		SqlConnectionStore.getInstance().add(source);
		ImportUnit unit = new ImportUnit();
		unit.setSourceConnectionId(source.getId());
		unit.setSourceSchema("main");
		unit.setSourceTable("counters");
		unit.addTarget(new TargetOptions(null, "crm", "counters", null));
		Shell shell = new Shell(display);
		AppWindow.create(shell);
		ViewTabFolder folder = new ViewTabFolder(null, shell, SWT.NONE);
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		SqlImportTab tab = SqlImportTab.create(folder, item, null, new SqlImportTask("counters import", new ImportJob(List.of(unit))));
		item.setControl(tab);
		long end = System.currentTimeMillis() + 20_000;
		// The preview fills in the background; two columns mean its row has been read.
		while (tab.outputPreview.getTable().getColumnCount() < 2) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		// Column 3 of the grid's second row shows the type chosen for hits.
		assertEquals("Int64", tab.fieldsViewer.getTable().getItem(1).getText(3));
		// The full value is shown, with no 32-bit overflow.
		assertEquals("9000000000", tab.outputPreview.getTable().getItem(0).getText(1));
	}
}
