/*
 * Builds the JSON import tab's source section: a file path field plus a table previewing up to ten
 * documents read from that file. Every edit of the path reads the file again through
 * JsonImportTask.readDocuments, and applySource copies the trimmed path back into the task.
 * Session restore goes through the second constructor, which turns the saved task id and name into
 * a registered task or a fresh one; getComponentState writes those same two keys.
 */
package t3.utils.export.collectionimport;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.task.Task;
import app.task.TaskRegistry;
import app.utils.connman.Connection2;
import t3.task.JsonImportTask;
import t3.utils.export.ui.PreviewTable;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.swt.tabs.DocWriter;

/**
 * The JSON import tab: a JSON file (one document per line, or an array of documents) imported
 * into the target collection, with a preview of its first documents. Its saved session state is a
 * {@link JsonImportTab} naming the task.
 */
public class JsonImportContent extends ImportToolbarTab {

	/**
	 * Upper bound on the documents read for the preview; reading stops after this many even if the
	 * file holds more.
	 */
	private static final int PREVIEW_ROWS = 10;

	/**
	 * Created in createSource, and showPreview dereferences it, so showPreview cannot run before
	 * then.
	 */
	private Text fileText;

	PreviewTable previewTable;

	JsonImportContent(Composite parent, DocWriter tabItem, JsonImportTask task, Connection2 connection) {
		super(parent, tabItem, task, connection);
		build();
	}

	/**
	 * Restores the tab of a saved session; the arguments hold the "parent" composite and the
	 * "tabItem". A task no longer saved is replaced by a new one of the same name.
	 */
	JsonImportContent(JsonImportTab state, ArgumentMap arguments) {
		// The restored tab gets a null connection and relies on the task that findTask returns.
		this((Composite) arguments.get("parent"), (DocWriter) arguments.get("tabItem"), findTask(state), null);
	}

	private static JsonImportTask findTask(JsonImportTab state) {
		Object id = state.get("taskId");
		String name = (String) state.get("taskName");
		// Without a saved id the registry is not consulted, and a malformed id string makes
		// UUID.fromString throw IllegalArgumentException.
		Task task = id == null ? null : TaskRegistry.getInstance().find(UUID.fromString(id.toString()), name);
		// Anything other than a JsonImportTask, including null, is replaced by a new task carrying
		// the saved name, or "JSON Import" if no name was saved.
		return task instanceof JsonImportTask ? (JsonImportTask) task : new JsonImportTask(name == null ? "JSON Import" : name);
	}

	@Override
	protected void createSource(Composite parent) {
		fileText = pathField(parent, "JSON file:", ((JsonImportTask) task).getSourceFile(), false, "*.json;*.jsonl;*.txt", "*.*");
		Label label = new Label(parent, SWT.NONE);
		label.setText("Preview:");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		previewTable = new PreviewTable(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.heightHint = 160;
		previewTable.setLayoutData(data);
		previewTable.getTable().addMouseListener(new TargetDoubleClickListener(this));
		// Each modification of the path runs the preview again, reading the file synchronously on
		// the UI thread.
		fileText.addListener(SWT.Modify, e -> showPreview());
		// The first call fills the table for the path the task already had.
		showPreview();
	}

	/** Shows the first documents of the file as it is now, or why it cannot be read. */
	void showPreview() {
		String file = fileText.getText().trim();
		// A path of only whitespace counts as empty.
		if (file.isEmpty()) {
			previewTable.showMessage("Choose a JSON file.");
			return;
		}
		List<Document> documents = new ArrayList<>();
		try (BufferedReader reader = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)) {
			Iterator<Document> it = JsonImportTask.readDocuments(reader);
			// Stops at PREVIEW_ROWS: a 500-line file shows only its first 10 documents, and the
			// rest of it is never read.
			while (it.hasNext() && documents.size() < PREVIEW_ROWS) {
				documents.add(it.next());
			}
			previewTable.setDocuments(documents);
		} catch (IOException | RuntimeException e) {
			previewTable.showMessage("The file cannot be read: " + e.getMessage());
		}
	}

	@Override
	protected void applySource() {
		((JsonImportTask) task).setSourceFile(fileText.getText().trim());
	}

	@Override
	public ComponentState getComponentState() {
		JsonImportTab state = new JsonImportTab();
		// The id is stored as text, and findTask parses it back with UUID.fromString.
		state.put("taskId", task.getId().toString());
		state.put("taskName", task.getName());
		return state;
	}
}
