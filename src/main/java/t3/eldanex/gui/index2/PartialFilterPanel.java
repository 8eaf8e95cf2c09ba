/*
 * Builds the partial filter row and keeps the index's partial filter in step with the check box
 * and the text. A tick or an edit parses the text and stores the result, or null, and then tells
 * the options panel. Parsing while typing is silent. validate is the strict pass: it reports a
 * parse error to the user before saving.
 */
package t3.eldanex.gui.index2;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.index.model.IndexEditor;
import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.swt.GridDataBuilder;
import t3.utils.validation.ValidationException;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The partial filter row of the options page: a check box and the filter document, written into
 * the index while it parses.
 */
public class PartialFilterPanel {

	private final Composite row;
	private final Button checkbox;
	private final Text filterText;
	private final boolean viewOnly;
	private final IndexEditor index;

	public PartialFilterPanel(Composite parent, boolean viewOnly, IndexEditor index, IndexOptionsPanel options) {
		this.viewOnly = viewOnly;
		this.index = index;
		row = new Composite(parent, SWT.NONE);
		row.setLayout(GridLayoutBuilder.create().build());
		row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
		checkbox = new Button(row, SWT.CHECK);
		checkbox.setText("Partial filter expression");
		Label description = new Label(row, SWT.WRAP);
		description.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).build());
		description.setText("Only indexes the documents that match the filter expression.");
		filterText = new Text(row, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		filterText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(-1, 80).build());
		// Unticking clears the filter; ticking parses the current text at once, so the stored
		// filter matches what is shown.
		checkbox.addListener(SWT.Selection, e -> {
			updateState();
			index.setPartialFilterExpression(checkbox.getSelection() ? parse(filterText.getText()) : null);
			options.notifyChanged();
		});
		filterText.addModifyListener(e -> {
			// Edits made while the box is unticked are not stored.
			if (checkbox.getSelection()) {
				index.setPartialFilterExpression(parse(filterText.getText()));
				options.notifyChanged();
			}
		});
	}

	/**
	 * Blank text and text that fails to parse both give null, so a half-typed filter clears the
	 * stored one until it parses again.
	 */
	private static Document parse(String text) {
		try {
			return StringUtils.isBlank(text) ? null : new ShellInterpreter().parseDocument(text, false);
		} catch (ValidationException e) {
			return null;
		}
	}

	public Composite getRow() {
		return row;
	}

	public Button getCheckbox() {
		return checkbox;
	}

	public Text getFilterText() {
		return filterText;
	}

	/** Enables the filter text while the box is ticked and the dialog can edit. */
	public void updateState() {
		// The box keeps its current enabled state unless the dialog is view-only, which disables
		// both the box and the text.
		checkbox.setEnabled(checkbox.getEnabled() && !viewOnly);
		filterText.setEnabled(checkbox.getSelection() && !viewOnly);
	}

	/** False, after telling the user, when the box is ticked and the filter is not a document. */
	public boolean validate() {
		if (!checkbox.getSelection()) {
			return true;
		}
		try {
			// Unlike parse, blank text goes to the parser too. A ValidationException is shown and
			// returned as false; on success the parsed document replaces the stored filter.
			index.setPartialFilterExpression(new ShellInterpreter().parseDocument(filterText.getText(), false));
			return true;
		} catch (ValidationException e) {
			MessageBoxes.showError(filterText.getShell(), "Invalid partial filter expression", e.getMessage());
			return false;
		}
	}
}
