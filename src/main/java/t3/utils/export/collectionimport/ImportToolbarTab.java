/*
 * Provides the shared layout and life cycle of an import tab. build lays out Save and Run buttons
 * above a scrolling form: a subclass fills its Source group through createSource, and its Target
 * group is built from the task's destination. apply copies every widget into the task, the target
 * fields here and the source through applySource, before saving, running or saving from the close
 * prompt. The unsavedChanges flag is set by markDirty from widget listeners and cleared by a
 * successful save; it drives the asterisk in the tab title and the close prompt.
 */
package t3.utils.export.collectionimport;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.task.TaskRegistry;
import app.task.ui.CloseTabPrompt;
import app.task.ui.TaskBuilder;
import app.utils.PromptResult;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.export.DocumentClashMode;
import app.utils.gui.dialogs.MessageBoxes;
import t3.task.ImportDestination;
import t3.task.ImportTask;
import t3.task.TaskLauncher;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;

/**
 * Tab of an import task: the source (given by the subclass), the target connection, database,
 * collection and insertion mode, and buttons that save the task and run it. Edits mark the tab
 * title with an asterisk until the task is saved.
 */
abstract class ImportToolbarTab extends ActiveView {

	protected final ImportTask task;

	private final DocWriter tabItem;

	private Combo connectionCombo;

	/**
	 * Kept in the same order as the combo's items, so a combo index maps straight to a connection
	 * id in apply.
	 */
	private List<ConnectionInfo> connections;

	private Text databaseText;

	private Text collectionText;

	private Combo insertionModeCombo;

	private Button runButton;

	private boolean unsavedChanges;

	/**
	 * True while build runs, so setting up widgets cannot mark a fresh tab dirty; build clears it
	 * at its end.
	 */
	private boolean suppressChanges = true;

	protected ImportToolbarTab(Composite parent, DocWriter tabItem, ImportTask task, Connection2 connection) {
		super(parent, SWT.NONE);
		this.task = task;
		this.tabItem = tabItem;
		// The given connection fills in only a missing target; a connection already saved in the
		// task wins.
		if (connection != null && task.getDestination().getConnectionId() == null) {
			task.getDestination().setConnectionId(connection.getId());
		}
	}

	/**
	 * Builds the widgets; called by the factories once the subclass is constructed.
	 */
	protected void build() {
		setLayout(new GridLayout(1, false));

		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(2, false));
		Button saveButton = new Button(buttons, SWT.PUSH);
		saveButton.setText("Save Task");
		saveButton.addListener(SWT.Selection, e -> save());
		runButton = new Button(buttons, SWT.PUSH);
		runButton.setText("Run");
		runButton.addSelectionListener(new ToolbarActionListener(this));

		// The source and the target scroll below the buttons, so that a low window reaches the target's fields.
		ScrolledComposite scroller = new ScrolledComposite(this, SWT.V_SCROLL);
		scroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		Composite form = new Composite(scroller, SWT.NONE);
		form.setLayout(new GridLayout(1, false));
		scroller.setContent(form);
		// The minimum height is recomputed at the current client width on each resize, because
		// wrapping makes the form's height depend on its width.
		scroller.addListener(SWT.Resize, e -> scroller.setMinHeight(form.computeSize(scroller.getClientArea().width, SWT.DEFAULT).y));

		Group source = new Group(form, SWT.NONE);
		source.setText("Source");
		source.setLayout(new GridLayout(3, false));
		source.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Runs subclass code during build, so any subclass fields createSource needs must be set
		// before build is called.
		createSource(source);

		Group target = new Group(form, SWT.NONE);
		target.setText("Target");
		target.setLayout(new GridLayout(2, false));
		target.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		ImportDestination destination = task.getDestination();

		new Label(target, SWT.NONE).setText("Connection:");
		connectionCombo = new Combo(target, SWT.READ_ONLY);
		connectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		connections = ConnectionRegistry.getInstance().getConnections();
		for (ConnectionInfo info : connections) {
			connectionCombo.add(info.getName());
			if (info.getId().equals(destination.getConnectionId())) {
				// The item just added is the last one. A saved id that matches no connection
				// leaves the combo unselected, which apply treats as keeping that id.
				connectionCombo.select(connectionCombo.getItemCount() - 1);
			}
		}
		connectionCombo.addListener(SWT.Selection, e -> markDirty());

		new Label(target, SWT.NONE).setText("Database:");
		databaseText = text(target, destination.getDatabase());

		if (hasTargetCollection()) {
			new Label(target, SWT.NONE).setText("Collection:");
			collectionText = text(target, destination.getCollection());
		}

		new Label(target, SWT.NONE).setText("Insertion mode:");
		insertionModeCombo = new Combo(target, SWT.READ_ONLY);
		for (DocumentClashMode mode : DocumentClashMode.values()) {
			insertionModeCombo.add(mode.toLongDescription());
		}
		// A task without a mode starts at OVERWRITE_EXISTING. Items were added in values() order,
		// so a mode's ordinal is its combo index.
		DocumentClashMode mode = destination.getInsertionMode() == null ? DocumentClashMode.OVERWRITE_EXISTING
				: destination.getInsertionMode();
		insertionModeCombo.select(mode.ordinal());
		insertionModeCombo.addListener(SWT.Selection, e -> markDirty());

		suppressChanges = false;
	}

	/** Creates the source widgets in a three-column grid. */
	protected abstract void createSource(Composite parent);

	/** Copies the source widgets into the task. */
	protected abstract void applySource();

	/** Whether the target names a collection (imports of whole dumps name only a database). */
	protected boolean hasTargetCollection() {
		return true;
	}

	/** A text field that marks the tab dirty when edited. */
	protected Text text(Composite parent, String value) {
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// A null value shows as empty. The listener is added after setText, so the initial value
		// does not mark the tab dirty.
		text.setText(value == null ? "" : value);
		text.addListener(SWT.Modify, e -> markDirty());
		return text;
	}

	/** A label, a path field and a Browse button picking a file (or a folder). */
	protected Text pathField(Composite parent, String label, String value, boolean folder, String... extensions) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = text(parent, value);
		Button browse = new Button(parent, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			String chosen;
			if (folder) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setFilterPath(text.getText());
				chosen = dialog.open();
			} else {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterExtensions(extensions);
				dialog.setFileName(text.getText());
				chosen = dialog.open();
			}
			// Cancelling returns null and leaves the field unchanged. A chosen path goes through
			// setText, so the field's Modify listeners run as they do for typing.
			if (chosen != null) {
				text.setText(chosen);
			}
		});
		return text;
	}

	/** Marks the tab as having unsaved changes, with an asterisk in its title. */
	public void markDirty() {
		// Returns early when already dirty, so the asterisk is added only once: a title Import
		// stays Import* however many edits follow.
		if (suppressChanges || unsavedChanges) {
			return;
		}
		unsavedChanges = true;
		if (tabItem != null && !tabItem.isDisposed()) {
			tabItem.setText(tabItem.getText() + '*');
		}
	}

	@Override
	public boolean hasUnsavedChanges() {
		return unsavedChanges;
	}

	/** Copies the widgets into the task. */
	protected void apply() {
		ImportDestination destination = task.getDestination();
		int index = connectionCombo.getSelectionIndex();
		// No selection (-1) keeps the connection id already in the destination.
		destination.setConnectionId(index < 0 ? destination.getConnectionId() : connections.get(index).getId());
		destination.setDatabase(databaseText.getText().trim());
		if (collectionText != null) {
			destination.setCollection(collectionText.getText().trim());
		}
		// An empty selection falls back to the first mode.
		destination.setInsertionMode(DocumentClashMode.values()[Math.max(0, insertionModeCombo.getSelectionIndex())]);
		applySource();
	}

	/** Saves the task; false when it could not be written. */
	protected boolean save() {
		// The widgets are copied into the task first, so the saved task matches the screen.
		apply();
		try {
			TaskRegistry.getInstance().save(task);
		} catch (IOException e) {
			Logger.error(e, "Could not save task {}", task.getName());
			MessageBoxes.showErrorWithCause(getShell(), "Save Task", "The task could not be saved.", e);
			// On failure the tab stays dirty and its title keeps the asterisk.
			return false;
		}
		unsavedChanges = false;
		if (tabItem != null && !tabItem.isDisposed()) {
			// Resetting the title to the task name also removes the asterisk that markDirty added.
			tabItem.setText(task.getName());
		}
		return true;
	}

	/** Runs the task with the current settings in the background and reports how it ended. */
	protected void runToolbarAction() {
		// Applied before the running check, so the task holds the current settings even when it is
		// not launched.
		apply();
		if (task.isRunning()) {
			MessageBoxes.showInfo(getShell(), task.getName(), "The task is running already.");
			return;
		}
		// The button stays disabled until the launch callback re-enables it.
		runButton.setEnabled(false);
		// The display is taken now, while the tab is alive; asyncExec then moves the widget work
		// onto the display's thread, possibly after the tab has closed.
		var display = getDisplay();
		TaskLauncher.launch(task, ok -> {
			display.asyncExec(() -> {
				// The button and the tab are checked for disposal separately, since the tab may
				// have been closed while the import ran.
				if (!runButton.isDisposed()) {
					runButton.setEnabled(true);
				}
				if (isDisposed()) {
					return;
				}
				if (ok) {
					MessageBoxes.showInfo(getShell(), task.getName(), "Imported " + task.getLastWritten() + " document(s).");
				} else {
					MessageBoxes.showError(getShell(), task.getName(), "The import failed: " + task.getLastError());
				}
			});
		});
	}

	/** Closing the tab (its ×, Close tab, File > Exit) with unsaved changes asks as the other task tabs do; Cancel keeps it. */
	@Override
	public void confirmClose(PromptResult result) {
		// There is nothing to ask when the tab is clean or everything is already being discarded.
		if (!unsavedChanges || result.discardAll) {
			return;
		}
		// After a save from the prompt, onSaved clears the dirty flag so the tab no longer counts
		// as changed.
		CloseTabPrompt.promptSave(this, result, new TaskBuilder().withId(task.getId()).withName(task.getName())
				.withShell(getShell()).withFactory((name, asNew) -> {
			apply();
			return task;
		}).onSaved(saved -> unsavedChanges = false).build());
	}
}
