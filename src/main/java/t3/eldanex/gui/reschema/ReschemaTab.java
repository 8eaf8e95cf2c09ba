package t3.eldanex.gui.reschema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppWindow;
import app.task.TaskRegistry;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.NamedThread;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.compare.CollectionComparer;
import t3.task.ReschemaTask;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.tasks.ProgressTask;

/**
 * The tab of a reschema task: its units (a source collection each) and, for the selected unit,
 * the target collection, the fields kept, renamed or moved, and the collections embedded or
 * merged in. Preview shows the first reshaped documents; Run writes the targets; Save writes the
 * task.
 */
public class ReschemaTab extends ActiveView {

	private static final int PREVIEW_COUNT = 5;

	private ReschemaTask task;
	private final List<ConnectionInfo> connections = new ArrayList<>();

	private final Label nameLabel;
	private final Table unitTable;
	private final Combo connectionCombo;
	private final Text databaseText;
	private final Text collectionText;
	private final Text targetText;
	private final Text fieldsText;
	private final org.eclipse.swt.widgets.List embedList;
	private final Text embedCollection;
	private final Text embedLocal;
	private final Text embedForeign;
	private final Text embedAs;
	private final Text embedFields;
	private final Text previewText;
	private final Button runButton;
	private boolean dirty;

	private ReschemaTab(Composite parent, DocWriter tabItem, ReschemaTask task) {
		super(parent, SWT.NONE);
		this.task = task;
		setLayout(new GridLayout(4, false));

		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button(this, "Save", this::save);
		button(this, "Preview", this::preview);
		runButton = button(this, "Run", this::runTask);

		Group units = group("Units: source collection \u2192 target collection", 4);
		unitTable = new Table(units, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		unitTable.setHeaderVisible(true);
		unitTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		((GridData) unitTable.getLayoutData()).heightHint = 80;
		for (String title : new String[] {"Connection", "Database", "Collection", "Target collection"}) {
			TableColumn column = new TableColumn(unitTable, SWT.NONE);
			column.setText(title);
			column.setWidth(200);
		}
		unitTable.addListener(SWT.Selection, e -> showUnit());
		connectionCombo = new Combo(units, SWT.READ_ONLY);
		databaseText = text(units, "database");
		collectionText = text(units, "collection");
		Composite unitButtons = new Composite(units, SWT.NONE);
		unitButtons.setLayout(new GridLayout(2, true));
		button(unitButtons, "Add unit", this::addUnit);
		button(unitButtons, "Remove unit", this::removeUnit);

		Group schema = group("Schema of the selected unit", 2);
		new Label(schema, SWT.NONE).setText("Target collection:");
		targetText = text(schema, null);
		targetText.addListener(SWT.Modify, e -> {
			if (selected() != null) {
				selected().setTargetCollection(targetText.getText().trim());
				dirty = true;
				refreshUnits();
			}
		});
		new Label(schema, SWT.NONE).setText("Fields (one a line; \"path\" keeps it,\n\"path -> new.path\" renames or moves it;\nnone keeps all):");
		fieldsText = new Text(schema, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		fieldsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		((GridData) fieldsText.getLayoutData()).heightHint = 70;
		fieldsText.addListener(SWT.Modify, e -> {
			if (selected() != null) {
				selected().setFields(lines(fieldsText.getText()));
				dirty = true;
			}
		});
		new Label(schema, SWT.NONE).setText("Embedded or merged:");
		embedList = new org.eclipse.swt.widgets.List(schema, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		embedList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		((GridData) embedList.getLayoutData()).heightHint = 50;
		Composite embedRow = new Composite(schema, SWT.NONE);
		embedRow.setLayout(new GridLayout(7, false));
		embedRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		embedCollection = text(embedRow, "collection to embed");
		embedForeign = text(embedRow, "its field");
		embedLocal = text(embedRow, "= this field");
		embedAs = text(embedRow, "as path (empty: merge)");
		embedFields = text(embedRow, "fields (comma separated)");
		button(embedRow, "Add", this::addEmbed);
		button(embedRow, "Remove", this::removeEmbed);

		previewText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		previewText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
	}

	private Group group(String title, int columns) {
		Group group = new Group(this, SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(columns, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		return group;
	}

	private static Button button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

	private static Text text(Composite parent, String hint) {
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (hint != null) {
			text.setMessage(hint);
		}
		return text;
	}

	private static List<String> lines(String text) {
		List<String> ret = new ArrayList<>();
		for (String line : text.split("\\R|,")) {
			if (!line.isBlank()) {
				ret.add(line.trim());
			}
		}
		return ret;
	}

	public static ReschemaTab create(Composite parent, DocWriter tabItem, ReschemaTask task) {
		ReschemaTab tab = new ReschemaTab(parent, tabItem, task);
		tab.initialize();
		return tab;
	}

	/** Shows the task's name and units. */
	public void load(ReschemaTask task) {
		this.task = task;
		nameLabel.setText(task.getName() == null ? "" : task.getName());
		connections.clear();
		connections.addAll(ConnectionRegistry.getInstance().getConnections());
		connectionCombo.removeAll();
		for (ConnectionInfo info : connections) {
			connectionCombo.add(info.getName());
		}
		if (!connections.isEmpty()) {
			connectionCombo.select(0);
		}
		refreshUnits();
		if (!task.getUnits().isEmpty()) {
			unitTable.select(0);
			showUnit();
		}
	}

	private void refreshUnits() {
		int index = unitTable.getSelectionIndex();
		unitTable.removeAll();
		for (ReschemaTask.Unit unit : task.getUnits()) {
			ConnectionInfo connection = ConnectionRegistry.getInstance().findById(unit.getConnectionId());
			TableItem row = new TableItem(unitTable, SWT.NONE);
			row.setText(new String[] {connection != null ? connection.getLabel() : "<Connection not found>", String.valueOf(unit.getDatabaseName()),
					String.valueOf(unit.getCollectionName()), unit.getTargetCollection()});
		}
		if (index >= 0 && index < unitTable.getItemCount()) {
			unitTable.select(index);
		}
	}

	private ReschemaTask.Unit selected() {
		int index = unitTable.getSelectionIndex();
		return index < 0 || index >= task.getUnits().size() ? null : task.getUnits().get(index);
	}

	private void showUnit() {
		ReschemaTask.Unit unit = selected();
		if (unit == null) {
			return;
		}
		boolean wasDirty = dirty;
		targetText.setText(unit.getTargetCollection());
		fieldsText.setText(String.join("\n", unit.getFields()));
		embedList.removeAll();
		for (ReschemaTask.Embed embed : unit.getEmbeds()) {
			embedList.add(embed.toString());
		}
		dirty = wasDirty;
	}

	private void addUnit() {
		int index = connectionCombo.getSelectionIndex();
		if (index < 0 || databaseText.getText().isBlank() || collectionText.getText().isBlank()) {
			MessageBoxes.showError(getShell(), "Reschema", "Choose the connection, database and collection of the unit.");
			return;
		}
		task.getUnits().add(new ReschemaTask.Unit(connections.get(index).getId(), databaseText.getText().trim(), collectionText.getText().trim()));
		dirty = true;
		refreshUnits();
		unitTable.select(task.getUnits().size() - 1);
		showUnit();
	}

	private void removeUnit() {
		if (selected() != null) {
			task.getUnits().remove(unitTable.getSelectionIndex());
			dirty = true;
			refreshUnits();
		}
	}

	private void addEmbed() {
		ReschemaTask.Unit unit = selected();
		if (unit == null || embedCollection.getText().isBlank() || embedLocal.getText().isBlank() || embedForeign.getText().isBlank()) {
			MessageBoxes.showError(getShell(), "Reschema", "Select a unit and enter the collection and the two fields that join it.");
			return;
		}
		ReschemaTask.Embed embed = new ReschemaTask.Embed(embedCollection.getText().trim(), embedLocal.getText().trim(),
				embedForeign.getText().trim(), embedAs.getText().trim());
		embed.getFields().addAll(lines(embedFields.getText()));
		unit.getEmbeds().add(embed);
		dirty = true;
		showUnit();
	}

	private void removeEmbed() {
		ReschemaTask.Unit unit = selected();
		if (unit != null && embedList.getSelectionIndex() >= 0) {
			unit.getEmbeds().remove(embedList.getSelectionIndex());
			dirty = true;
			showUnit();
		}
	}

	public ReschemaTask getTask() {
		return task;
	}

	/** The preview shown last. */
	public String getPreview() {
		return previewText.getText();
	}

	@Override
	public boolean hasUnsavedChanges() {
		return dirty;
	}

	private void save() {
		try {
			TaskRegistry.getInstance().save(task);
			dirty = false;
		} catch (IOException e) {
			Logger.error(e, "Could not save task {}", task.getName());
			MessageBoxes.showErrorException(getShell(), "Save task", e);
		}
	}

	/** Shows the first documents the selected unit writes. */
	void preview() {
		ReschemaTask.Unit unit = selected();
		if (unit == null) {
			return;
		}
		previewText.setText("Reading...");
		new NamedThread(() -> {
			StringBuilder text = new StringBuilder();
			try {
				MongoDatabase db = CollectionComparer.connect(unit.getConnectionId()).getMongoDatabase(unit.getDatabaseName());
				for (Document doc : db.getCollection(unit.getCollectionName()).find().limit(PREVIEW_COUNT)) {
					text.append(unit.reshape(db, doc).toJson(JsonWriterSettings.builder().indent(true).build())).append(",\n");
				}
			} catch (Exception e) {
				Logger.warn(e, "Reschema preview failed");
				text.append("The preview failed: ").append(e.getMessage());
			}
			if (!isDisposed()) {
				getDisplay().asyncExec(() -> {
					if (!isDisposed()) {
						previewText.setText(text.toString());
					}
				});
			}
		}, "Reschema preview").start();
	}

	private void runTask() {
		if (!FeatureFlags2.isEnabled(getShell(), Feature.RESCHEMA)) {
			return;
		}
		AppWindow window = AppWindow.getInstance();
		ProgressTask progress = window == null || window.getTaskContext() == null ? null
				: window.getTaskContext().newBuilder().title("Reschema: " + task.getName()).cancellable(true).totalWork(task.getUnits().size()).build();
		task.setProgress(progress);
		runButton.setEnabled(false);
		new NamedThread(() -> {
			if (progress != null) {
				progress.start();
			}
			boolean ok = task.run();
			if (progress != null) {
				if (ok) {
					progress.complete();
				} else {
					progress.fail(task.getLastError(), null);
				}
			}
			if (!isDisposed()) {
				getDisplay().asyncExec(() -> {
					if (isDisposed()) {
						return;
					}
					runButton.setEnabled(true);
					if (!ok) {
						MessageBoxes.showError(getShell(), "Reschema", String.valueOf(task.getLastError()));
					}
				});
			}
		}, "Reschema").start();
	}
}
