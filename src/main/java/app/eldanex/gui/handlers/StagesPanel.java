/*
 * Keeps the console's editability in step with two separate flags, the busy state of a run and a
 * read-only flag set from outside, and reports the run in a status label below the editor.
 * Run-state calls from the tab (start, finish, pause, resume, stop) change the busy state and the
 * label, and each goes through setEditable, where read-only wins. The panel is built only through
 * create, which registers it for saved state after construction has finished.
 */
package app.eldanex.gui.handlers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.state.text.TextComponent;
import t3.utils.swt.GridDataBuilder;

/**
 * The fixed first "Shell" tab of a multi-editor script tab: the shell console, an editor whose text
 * is the command to run, with a status line. It is read-only while the shell is busy.
 */
public class StagesPanel extends ScriptEditor implements ShellToolbar, StatefulComponent {

	private final Label statusLabel;
	/**
	 * Holds the proposals as strings; setCompletions replaces them, and getCompletions hands out a
	 * copy so callers cannot change this list.
	 */
	private final List<String> completions = new ArrayList<>();
	private boolean readOnly;
	/**
	 * Mirrors the value passed to the superclass so isAutoExecute can report it; clearState resets
	 * only this field.
	 */
	private boolean autoExecute;

	private StagesPanel(Composite parent, RenameController controller) {
		super(parent, controller);
		statusLabel = new Label(this, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.create().fill(true, false).build());
	}

	/**
	 * The state interface's register(), declared here so that calls on a widget reach it rather
	 * than SWT's package-private method of the same name.
	 */
	@Override
	public void register() {
		StatefulComponent.super.register();
	}

	/**
	 * Creates the shell tab in the folder.
	 */
	public static StagesPanel create(Composite parent, RenameController controller) {
		StagesPanel panel = new StagesPanel(parent, controller);
		// Registration comes after the constructor returns, so the state hooks see a fully built
		// panel with its status label.
		panel.register();
		return panel;
	}

	/**
	 * Selects the console, with the caret at the end.
	 */
	public void selectDefault() {
		getTextControl().setCaretOffset(getTextControl().getCharCount());
		focus();
	}

	public void setEditable(boolean editable) {
		// Read-only overrides the request: while readOnly is set, setEditable(true) still leaves
		// the text locked.
		getTextControl().setEditable(editable && !readOnly);
	}

	public void clearContent() {
		getTextControl().setText("");
	}

	public void setContent(String text) {
		getTextControl().setText(text == null ? "" : text);
	}

	/**
	 * Tells whether the content runs as soon as the shell is ready.
	 */
	public boolean isAutoExecute() {
		return autoExecute;
	}

	@Override
	public void setAutoExecute(boolean autoExecute) {
		this.autoExecute = autoExecute;
		super.setAutoExecute(autoExecute);
	}

	/**
	 * Empties the console and the status line.
	 */
	public void reset() {
		clearContent();
		statusLabel.setText("");
	}

	/**
	 * Forgets the run state.
	 */
	public void clearState() {
		setBusy(false);
		autoExecute = false;
		setEditable(true);
	}

	/**
	 * The shell started running: the console is read-only until it finishes.
	 */
	public void startEditing() {
		setBusy(true);
		setEditable(false);
		statusLabel.setText("Running...");
	}

	/**
	 * The shell finished running.
	 */
	public void finishEditing() {
		setBusy(false);
		setEditable(true);
		statusLabel.setText("");
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		// Editability is recomputed from the busy state, so clearing read-only during a run keeps
		// the console locked until the run ends.
		setEditable(!isBusy());
	}

	@Override
	public void applyResultsOptions(boolean successful, boolean hideTabPreview) {
		// hideTabPreview has no effect here; only the success flag changes the status.
		statusLabel.setText(successful ? "" : "The last run failed.");
	}

	@Override
	public void refreshActive() {
		setEditable(!isBusy());
		layout(true, true);
	}

	@Override
	public void setCompletions(List completionItems) {
		completions.clear();
		if (completionItems != null) {
			for (Object item : completionItems) {
				// String.valueOf turns a null element into the text null instead of failing; a
				// null list leaves no proposals.
				completions.add(String.valueOf(item));
			}
		}
	}

	/**
	 * Returns the completion proposals set last.
	 */
	public List<String> getCompletions() {
		return new ArrayList<>(completions);
	}

	@Override
	public void refreshDisplay() {
		layout(true, true);
	}

	@Override
	public void refreshStatus() {
		String database = controller.getCurrentDatabase();
		// A running shell takes precedence over the database name; with no current database the
		// label is emptied.
		statusLabel.setText(isBusy() ? "Running..." : database == null ? "" : "Database: " + database);
	}

	@Override
	public void pauseEditing() {
		setEditable(false);
	}

	@Override
	public void resumeEditing() {
		setEditable(!isBusy());
	}

	@Override
	public void stopEditing() {
		setBusy(false);
		setEditable(true);
		// Unlike finishEditing, a stop leaves a message in the status line until the next status
		// change.
		statusLabel.setText("Stopped.");
	}

	@Override
	public void clearEditing() {
		statusLabel.setText("");
	}

	@Override
	public String getUnitTarget() {
		return getStatementText();
	}

	@Override
	public ComponentState getViewSettings() {
		TextComponent state = new TextComponent();
		// Only the console text is saved; the busy, read-only and auto-execute flags are not part
		// of the state.
		state.setText(getScriptText());
		return state;
	}

	/** The console is no file: it is not saved. */
	@Override
	public void save() {
	}

	@Override
	public boolean canSave() {
		return false;
	}

	@Override
	public boolean canClose() {
		return true;
	}

	@Override
	public boolean openFile(File file, String text) {
		setContent(text);
		return true;
	}

	@Override
	public void applyBookmark(BookmarkItem item) {
		if (item instanceof OverviewPanel) {
			setContent(((OverviewPanel) item).getText());
		}
	}
}
