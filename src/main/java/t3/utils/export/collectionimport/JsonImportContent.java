package t3.utils.export.collectionimport;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.task.Task;
import app.task.TaskRegistry;
import app.utils.connman.Connection2;
import t3.task.JsonImportTask;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.swt.tabs.DocWriter;

/**
 * The JSON import tab: a JSON file (one document per line, or an array of documents) imported
 * into the target collection. Its saved session state is a {@link JsonImportTab} naming the task.
 */
public class JsonImportContent extends ImportToolbarTab {

	private Text fileText;

	JsonImportContent(Composite parent, DocWriter tabItem, JsonImportTask task, Connection2 connection) {
		super(parent, tabItem, task, connection);
		build();
	}

	/**
	 * Restores the tab of a saved session; the arguments hold the "parent" composite and the
	 * "tabItem". A task no longer saved is replaced by a new one of the same name.
	 */
	JsonImportContent(JsonImportTab state, ArgumentMap arguments) {
		this((Composite) arguments.get("parent"), (DocWriter) arguments.get("tabItem"), findTask(state), null);
	}

	private static JsonImportTask findTask(JsonImportTab state) {
		Object id = state.get("taskId");
		String name = (String) state.get("taskName");
		Task task = id == null ? null : TaskRegistry.getInstance().find(UUID.fromString(id.toString()), name);
		return task instanceof JsonImportTask ? (JsonImportTask) task : new JsonImportTask(name == null ? "JSON Import" : name);
	}

	@Override
	protected void createSource(Composite parent) {
		fileText = pathField(parent, "JSON file:", ((JsonImportTask) task).getSourceFile(), false, "*.json;*.jsonl;*.txt", "*.*");
	}

	@Override
	protected void applySource() {
		((JsonImportTask) task).setSourceFile(fileText.getText().trim());
	}

	@Override
	public ComponentState getComponentState() {
		JsonImportTab state = new JsonImportTab();
		state.put("taskId", task.getId().toString());
		state.put("taskName", task.getName());
		return state;
	}
}
