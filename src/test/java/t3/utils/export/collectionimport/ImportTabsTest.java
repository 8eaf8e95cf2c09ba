/*
 * Checks the JSON and CSV import tabs against real SWT widgets. Each test builds a task and a
 * closable DocWriter item in a ViewTabFolder on a new Shell, creates the tab through its static
 * create method and attaches it with setControl. Widgets are found by a depth-first walk of the
 * control tree, so the assertions rely on the order in which the tabs add their Text, Combo and
 * Table children. Edits are made by setting widget values and, where a listener has to run, by
 * firing Selection or MouseDoubleClick events by hand. The tests then read back the tab's dirty
 * flag, the item title and the task's fields.
 */
package t3.utils.export.collectionimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.ConnectionRegistry;
import app.utils.export.DocumentClashMode;
import t3.task.CsvImportTask;
import t3.task.JsonImportTask;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The import task tabs open on their task, show its settings, mark themselves dirty when edited
 * and write the edits back into the task.
 */
class ImportTabsTest {

	/**
	 * JUnit gives each test a new directory; it holds both the registry file and the CSV and JSON
	 * source files.
	 */
	@TempDir
	Path dir;

	private Display display;

	private Shell shell;

	private ViewTabFolder folder;

	@BeforeEach
	void setUp() {
		// The registry file sits in the per-test directory, so no test sees connections saved by
		// another.
		ConnectionRegistry.register(new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME)));
		// getDefault reuses the thread's display once it exists, so the tests share it and only
		// the shell is disposed each time.
		display = Display.getDefault();
		shell = new Shell(display);
		folder = new ViewTabFolder(null, shell, SWT.NONE);
	}

	@AfterEach
	void tearDown() {
		// Disposing the shell also disposes the folder, the items and the tabs built inside it.
		shell.dispose();
		ConnectionRegistry.register(null);
	}

	/**
	 * The title is the task's name; the dirty-marker check ("json task" becoming "json task*")
	 * depends on it.
	 */
	private DocWriter item(String name) {
		DocWriter item = new DocWriter(folder, SWT.CLOSE);
		item.setText(name);
		return item;
	}

	/**
	 * Pre-order: the root comes first, then each child's subtree in getChildren order, so index 0
	 * is the first matching widget in layout order. Nothing matching gives an empty list, and a
	 * later get(n) on it throws.
	 */
	private static <T extends Control> java.util.List<T> find(Control root, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof org.eclipse.swt.widgets.Composite composite) {
			for (Control child : composite.getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	@Test
	void jsonTabShowsAndEditsItsTask() {
		JsonImportTask task = new JsonImportTask("json task");
		task.setSourceFile("/data/in.json");
		task.getDestination().setDatabase("shop");
		task.getDestination().setCollection("orders");
		DocWriter item = item(task.getName());
		JsonImportContent tab = JsonImportTab.create(folder, item, task, null);
		item.setControl(tab);
		// The Text fields are expected in this order: source file, database, collection.
		java.util.List<Text> texts = find(tab, Text.class);
		assertEquals("/data/in.json", texts.get(0).getText());
		assertEquals("shop", texts.get(1).getText());
		assertEquals("orders", texts.get(2).getText());
		// A tab that has just opened shows its task's values and is not dirty.
		assertFalse(tab.hasUnsavedChanges());

		// Text.setText sends a Modify event, and that alone marks the tab dirty here.
		texts.get(2).setText("sales");
		assertTrue(tab.hasUnsavedChanges());
		assertEquals("json task*", item.getText());
		// The second Combo in tree order is selected by enum ordinal, so the combo must list
		// DocumentClashMode in declaration order. select sends no event; apply reads the value.
		find(tab, Combo.class).get(1).select(DocumentClashMode.SKIP.ordinal());
		// The task still holds "orders" until apply copies the widget values into it.
		tab.apply();
		assertEquals("sales", task.getDestination().getCollection());
		assertEquals(DocumentClashMode.SKIP, task.getDestination().getInsertionMode());
		assertEquals(task.getId().toString(), tab.getComponentState().get("taskId"));
	}

	@Test
	void csvTabPreviewsTheFileWithItsOptions() throws Exception {
		Path file = dir.resolve("people.csv");
		// A semicolon-separated file whose first line is a header. " Ann " keeps its spaces so
		// that trimming shows up in the preview.
		Files.writeString(file, "name;age\n Ann ;41\nBob;7\n");
		CsvImportTask task = new CsvImportTask("csv task");
		task.setSourceFile(file.toString());
		task.setDelimiter(';');
		DocWriter item = item(task.getName());
		CsvImportTab tab = CsvImportTab.create(folder, item, task, null);
		item.setControl(tab);
		Table preview = find(tab, Table.class).get(0);
		// There are two rows, not three, because the first line is taken as the header.
		assertEquals(2, preview.getItemCount());
		assertEquals(" Ann ", preview.getItem(0).getText(0));

		// select fires no listener, so the Selection event is sent by hand. The later check shows
		// that index 3 turns on both leading and trailing trim.
		tab.trimCombo.select(3);
		tab.trimCombo.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals("Ann", preview.getItem(0).getText(0));
		assertTrue(tab.hasUnsavedChanges());

		// Clearing the header option makes the header line a data row, so the preview grows from 2
		// rows to 3.
		tab.checkbox.setSelection(false);
		tab.checkbox.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertEquals(3, preview.getItemCount());
		assertFalse(task.isHeaderRow());
		// The trim choice has reached the task even though apply was never called.
		assertTrue(task.isTrimLeading() && task.isTrimTrailing());
	}

	@Test
	void csvColumnsAreNamedTypedOrLeftOut() throws Exception {
		Path file = dir.resolve("people.csv");
		// No delimiter is set; the three-column count below shows that the default splits this
		// line on commas.
		Files.writeString(file, "name,born,secret\nAnn,24/12/1990,x\n");
		CsvImportTask task = new CsvImportTask("csv task");
		task.setSourceFile(file.toString());
		DocWriter item = item(task.getName());
		CsvImportTab tab = CsvImportTab.create(folder, item, task, null);
		item.setControl(tab);
		Table columns = tab.columnsViewer.getTable();
		assertEquals(3, columns.getItemCount());

		// The user unchecks "secret", names "name" fullName and reads "born" as a day/month/year date.
		columns.getItem(2).setChecked(false);
		// setChecked fires nothing by itself, so the check change is sent as a Selection event
		// with detail CHECK and the row as item.
		org.eclipse.swt.widgets.Event check = new org.eclipse.swt.widgets.Event();
		check.item = columns.getItem(2);
		check.detail = SWT.CHECK;
		columns.notifyListeners(SWT.Selection, check);
		// The viewer's input is the list of RowHandle rows. Editing them directly skips the cell
		// editors, so columnsChanged must be called afterwards to refresh the grid.
		java.util.List<RowHandle> rows = (java.util.List<RowHandle>) tab.columnsViewer.getInput();
		rows.get(0).setText("fullName");
		rows.get(1).setSource(app.utils.export.ExportDataType.DATE_DMY);
		tab.columnsChanged();
		// The unchecked column's row shows its name column in disabledColor.
		assertEquals(tab.disabledColor, columns.getItem(2).getForeground(1));
		assertEquals("fullName", columns.getItem(0).getText(1));
		assertEquals("Date (DMY)", columns.getItem(1).getText(2));
		assertTrue(tab.hasUnsavedChanges());

		// readDocuments already uses the grid edits: "secret" is dropped, "name" becomes fullName,
		// and "24/12/1990" is read day first as midnight UTC on 24 December 1990.
		org.bson.Document read = task.readDocuments(Files.newBufferedReader(file)).next();
		assertEquals(new org.bson.Document("fullName", "Ann").append("born",
				java.util.Date.from(java.time.LocalDate.of(1990, 12, 24).atStartOfDay(java.time.ZoneOffset.UTC).toInstant())), read);
	}

	@Test
	void jsonTabPreviewsTheFileAndADoubleClickReadsItAgain() throws Exception {
		Path file = dir.resolve("orders.json");
		// A JSON array holding two documents.
		Files.writeString(file, "[{\"_id\": 1, \"item\": \"pen\"}, {\"_id\": 2, \"item\": \"ink\"}]");
		JsonImportTask task = new JsonImportTask("json task");
		task.setSourceFile(file.toString());
		DocWriter item = item(task.getName());
		JsonImportContent tab = JsonImportTab.create(folder, item, task, null);
		item.setControl(tab);
		Table preview = tab.previewTable.getTable();
		assertEquals(2, preview.getItemCount());
		assertEquals("pen", preview.getItem(0).getText(1));

		// The file is replaced by one newline-terminated document. The tab picks it up only after
		// the double-click.
		Files.writeString(file, "{\"_id\": 3, \"item\": \"pad\"}\n");
		// The event carries no coordinates; the double-click alone makes the tab read the file
		// again.
		preview.notifyListeners(SWT.MouseDoubleClick, new org.eclipse.swt.widgets.Event());
		assertEquals(1, preview.getItemCount());
		assertEquals("pad", preview.getItem(0).getText(1));
	}
}
