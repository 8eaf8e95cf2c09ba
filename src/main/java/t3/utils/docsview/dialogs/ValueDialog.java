/*
 * Provides a base JFace dialog for entering one value. createFieldArea shows the type, and
 * createValueArea asks the ConnectionManager for the type's editor, prefills it with initialText
 * and marks its text as the focus control. OK, or running the exposed Action, validates the
 * editor: a failure shows an error box and keeps the dialog open, while success stores the parsed
 * value for getValue. elementType and initialText must be set before the areas are built.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.ConnectionManager;
import app.utils.gui.dialogs.MessageBoxes;
import dbdoc.utils.document.FieldType;
import t3.utils.docsview.editor.ValidationResult;
import t3.utils.docsview.editor.widget.FieldEditorBase;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Base of the dialogs that ask for one value of {@link #elementType}, entered in the editor the
 * {@link ConnectionManager} gives for that type and prefilled with {@link #initialText}.
 * OK reads the editor; an unreadable value keeps the dialog open with a message.
 */
public class ValueDialog extends Dialog {

	protected final ConnectionManager editors;

	protected FieldType elementType;

	protected String initialText;

	/** Control that gets the focus when the dialog is shown. */
	Control focusControl;

	protected FieldEditorBase valueEditor;

	/**
	 * Stays null until a valid OK, and stays null as well when there is no editor.
	 */
	private Object value;

	/**
	 * The action only routes to okPressed, so anything that runs it gets the same validation as
	 * the OK button.
	 */
	private final Action action = new Action() {
		@Override
		public void run() {
			okPressed();
		}
	};

	public ValueDialog(Shell parentShell, ConnectionManager editors) {
		super(parentShell);
		this.editors = editors;
	}

	protected void createFieldArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(10, 5).create());
		composite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		new Label(composite, SWT.NONE).setText("Type:");
		// A null elementType shows an empty type label.
		new Label(composite, SWT.NONE).setText(elementType == null ? "" : elementType.toString());
	}

	protected void createValueArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(10, 5).create());
		composite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		new Label(composite, SWT.NONE).setText("Value:");
		// No manager, or no editor for the type, leaves valueEditor null; OK then closes the
		// dialog without setting a value.
		valueEditor = editors == null ? null : editors.getEditor(elementType, composite);
		if (valueEditor != null) {
			valueEditor.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			// Prefilling needs both a starting text and an editor that exposes a text control.
			if (initialText != null && valueEditor.getText() != null) {
				valueEditor.getText().setText(initialText);
			}
			// Set only here, so without an editor DialogShellListener has nothing to focus.
			focusControl = valueEditor.getText();
		}
	}

	public Action getAction() {
		return action;
	}

	/** Same as pressing OK. */
	public void performAction() {
		getAction().run();
	}

	@Override
	protected void okPressed() {
		if (valueEditor != null) {
			ValidationResult result = valueEditor.validate();
			if (!result.isValid()) {
				// Returning before super.okPressed keeps the dialog open so the user can correct
				// the input.
				MessageBoxes.showError(getShell(), "Invalid value", result.getError());
				return;
			}
			value = result.getValue();
		}
		super.okPressed();
	}

	@Override
	public Button getButton(int id) {
		// Only widens access to public; the behavior is unchanged.
		return super.getButton(id);
	}

	public Object getValue() {
		return value;
	}
}
