/*
 * A resizable JFace dialog holding a code editor for JSON text. Callers set the title, OK label
 * and starting text before opening, because the shell title and the editor are built from those
 * fields when the dialog opens. When the user presses OK, the editor text is copied into the
 * result, which stays null if the dialog is cancelled.
 */
package t3.utils.json;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.EditorMode;
import t3.utils.editor.code.ComposITE;
import t3.utils.shell.completion.context.ShellContext;

/**
 * A multi-line editor for a query's JSON, in a dialog.
 */
public class JsonEditorDialog extends Dialog {

	private final int editorStyle;
	private final ShellContext context;
	private final boolean autoSuggest;
	private String title = "JSON Editor";
	private String okText = IDialogConstants.OK_LABEL;
	private String initialText = "";
	private String result;
	private ComposITE editor;

	/**
	 * @param style       the dialog shell's extra style
	 * @param editorStyle the editor's extra style
	 * @param context     where the query runs
	 */
	public JsonEditorDialog(Shell parent, int style, int editorStyle, ShellContext context, boolean autoSuggest) {
		super(parent);
		// Adds resizing and the caller's style bits to the default dialog style instead of
		// replacing it.
		setShellStyle(getShellStyle() | SWT.RESIZE | style);
		this.editorStyle = editorStyle;
		this.context = context;
		this.autoSuggest = autoSuggest;
	}

	public void setDialogTitle(String title) {
		this.title = title;
	}

	public void setOkText(String okText) {
		this.okText = okText;
	}

	public void setInitialText(String initialText) {
		// Null becomes the empty string, so the editor is never given null.
		this.initialText = initialText == null ? "" : initialText;
	}

	/** The edited text, after OK. */
	public String getResult() {
		// Set only in okPressed, so after a cancel this is null, or the value from an earlier OK
		// on the same instance.
		return result;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The collection name is appended only when the context has one, e.g. "JSON Editor -
		// orders".
		shell.setText(title + (context.getCollection() == null ? "" : " - " + context.getCollection()));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Kept in a field because okPressed has to read its text.
		editor = new ComposITE(area, SWT.BORDER | editorStyle, EditorMode.JAVA_JSON, 1041);
		// Fills and grows with the area, which the inherited area composite lays out with a grid
		// layout.
		editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		editor.setText(initialText);
		editor.setAutoSuggest(autoSuggest);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, okText, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 400);
	}

	@Override
	protected void okPressed() {
		// The text is read before super.okPressed, which closes the dialog and disposes the editor
		// widget.
		result = editor.getText();
		super.okPressed();
	}
}
