package app.eldanex.gui.handlers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.state.text.TextComponent;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The fixed first "Shell" tab of a multi-editor script tab: the shell console, whose text is the
 * command to run, with a status line. It is read-only while the shell is busy.
 */
public class StagesPanel extends Composite implements ShellToolbar, StatefulComponent {

	private final RenameController controller;
	private final StyledText console;
	private final Label statusLabel;
	private final List<String> completions = new ArrayList<>();
	private boolean busy;
	private boolean readOnly;
	private boolean autoExecute;

	private StagesPanel(Composite parent, RenameController controller) {
		super(parent, SWT.NONE);
		this.controller = controller;
		setLayout(GridLayoutBuilder.create().build());
		console = new StyledText(this, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		console.setLayoutData(GridDataBuilder.create().fill(true, true).build());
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
		panel.register();
		return panel;
	}

	/**
	 * Selects the console, with the caret at the end.
	 */
	public void selectDefault() {
		console.setCaretOffset(console.getCharCount());
		console.setFocus();
	}

	public boolean isBusy() {
		return busy;
	}

	public void setEditable(boolean editable) {
		console.setEditable(editable && !readOnly);
	}

	public void clearContent() {
		console.setText("");
	}

	public void setContent(String text) {
		console.setText(text == null ? "" : text);
	}

	/**
	 * Tells whether the content runs as soon as the shell is ready.
	 */
	public boolean isAutoExecute() {
		return autoExecute;
	}

	public void setAutoExecute(boolean autoExecute) {
		this.autoExecute = autoExecute;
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
		busy = false;
		autoExecute = false;
		setEditable(true);
	}

	/**
	 * The shell started running: the console is read-only until it finishes.
	 */
	public void startEditing() {
		busy = true;
		setEditable(false);
		statusLabel.setText("Running...");
	}

	/**
	 * The shell finished running.
	 */
	public void finishEditing() {
		busy = false;
		setEditable(true);
		statusLabel.setText("");
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		setEditable(!busy);
	}

	@Override
	public void applyResultsOptions(boolean successful, boolean hideTabPreview) {
		statusLabel.setText(successful ? "" : "The last run failed.");
	}

	@Override
	public void refreshActive() {
		setEditable(!busy);
		layout(true, true);
	}

	@Override
	public void setCompletions(List completionItems) {
		completions.clear();
		if (completionItems != null) {
			for (Object item : completionItems) {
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
		statusLabel.setText(busy ? "Running..." : database == null ? "" : "Database: " + database);
	}

	@Override
	public void pauseEditing() {
		setEditable(false);
	}

	@Override
	public void resumeEditing() {
		setEditable(!busy);
	}

	@Override
	public void stopEditing() {
		busy = false;
		setEditable(true);
		statusLabel.setText("Stopped.");
	}

	@Override
	public void clearEditing() {
		statusLabel.setText("");
	}

	@Override
	public String getUnitTarget() {
		return console.getSelectionText().isEmpty() ? console.getText() : console.getSelectionText();
	}

	@Override
	public ComponentState getViewSettings() {
		TextComponent state = new TextComponent();
		state.setText(console.getText());
		return state;
	}
}
