/*
 * Drives GridFsTab against the database connection, window, display and temporary dir inherited
 * from ServerViewsTestBase. The tests call the tab's own upload, download, delete and editMetaData
 * methods, or insert fs.files documents directly. After each step they poll with await until the
 * tab's table or status line shows the result, then check the stored collections.
 */
package t3.eldanex.gui.gridfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.server.ServerViewsTestBase;

/** A GridFS bucket: a file uploaded, listed, downloaded and deleted. */
class GridFsTabTest extends ServerViewsTestBase {

	@Test
	void fileIsUploadedListedDownloadedAndDeleted() throws Exception {
		Path source = dir.resolve("notes.txt");
		Files.writeString(source, "hello gridfs");
		GridFsTab tab = GridFsTab.open(window, connection, "files", "fs");
		awaitIdle(tab);
		// Nothing is selected yet, so saving a file is not offered.
		assertFalse(tab.getActionState().canSaveFile);

		tab.upload(source);
		// The row count is polled, not read right after upload, since the table only fills in once
		// the upload has been seen.
		await(() -> tab.table.getItemCount() == 1);
		assertEquals("notes.txt", tab.table.getItem(0).getText(0));
		// Column 1 is the length: "hello gridfs" is 12 ASCII characters, so writeString stores 12
		// bytes.
		assertEquals("12", tab.table.getItem(0).getText(1));

		tab.table.setSelection(0);
		// Selecting the row is what turns saving on.
		assertTrue(tab.getActionState().canSaveFile);
		Path target = dir.resolve("copy.txt");
		tab.download(tab.files.get(0), target);
		// The target file is read only after the status line starts with "Saved".
		await(() -> tab.getStatus().startsWith("Saved"));
		assertEquals("hello gridfs", Files.readString(target));

		tab.delete(tab.files.get(0));
		await(() -> tab.getStatus().equals("0 file(s)"));
		// The server's fs.chunks collection is queried directly to show that deleting removed the
		// chunk documents too.
		assertEquals(0, connection.getClient().getDatabase("files").getCollection("fs.chunks").countDocuments());
	}

	@Test
	void fileWithStringIdListsTheIdItself() {
		// Written straight into fs.files with a String _id instead of an ObjectId; length 0 means
		// no chunk documents are needed.
		insert("files", "fs.files", new Document("_id", "report-1").append("filename", "r.txt").append("length", 0L)
				.append("chunkSize", 261120).append("uploadDate", new Date()));
		GridFsTab tab = GridFsTab.open(window, connection, "files", "fs");
		await(() -> tab.table.getItemCount() == 1);
		// Column 3 shows a String _id as the string itself.
		assertEquals("report-1", tab.table.getItem(0).getText(3));
	}

	@Test
	void metadataEditKeepsTheTypesOfUntouchedValues() {
		// metadata.n is a Long; the final assertEquals(5L, ...) fails if the dialog's text round
		// trip stores it back as an Integer.
		insert("files", "fs.files", new Document("_id", "m").append("filename", "m.txt").append("length", 0L)
				.append("chunkSize", 261120).append("uploadDate", new Date()).append("metadata", new Document("n", 5L)));
		GridFsTab tab = GridFsTab.open(window, connection, "files", "fs");
		await(() -> tab.table.getItemCount() == 1);
		tab.table.setSelection(0);
		// Adds a field in the dialog and presses OK once it is open.
		display.timerExec(200, () -> {
			// get() throws if no shell with exactly this title is open when the 200 ms timer
			// fires.
			Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.getText().equals("Edit File Metadata")).findFirst().get();
			Text text = first(dialog, Text.class, null);
			// String.replace changes every "}", so the flat metadata {"n": 5} gains the field x: 1
			// before its single closing brace.
			text.setText(text.getText().replace("}", ", \"x\": 1}"));
			first(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
		});
		tab.editMetaData();
		// The stored metadata gaining x shows that pressing OK saved the edit.
		await(() -> connection.getClient().getDatabase("files").getCollection("fs.files").find().first().get("metadata", Document.class).containsKey("x"));
		assertEquals(5L, connection.getClient().getDatabase("files").getCollection("fs.files").find().first().get("metadata", Document.class).get("n"));
	}

	/** The first control of the type in the composite's tree (with the given text, if not null). */
	private static <T extends Control> T first(Composite parent, Class<T> type, String text) {
		// Depth first: each child is tested before its subtree, so the first match in tree order
		// wins.
		for (Control child : parent.getChildren()) {
			// A non-null text is only usable when the match is a Button, since the child is cast
			// to Button to read its text.
			if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText()))) {
				return type.cast(child);
			}
			T found = child instanceof Composite composite ? first(composite, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		// Null when nothing matches, so the caller's loop moves on to the next sibling.
		return null;
	}
}
