/*
 * Builds a resizable dialog with an optional styled, read-only message above a wrapping multi-line
 * text field, which is prefilled with the initial value and fully selected. okPressed copies the
 * text into value before the superclass closes the dialog. As a result getValue still works after
 * the widgets are gone, and it stays null on Cancel.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a note (free, multi-line text) on an item, e.g. a node of the connection tree. The
 * message above the text field may be styled, so the item's name can stand out.
 */
public class NoteDialog extends Dialog {

	private final String title;
	private final StyledString message;
	private final String initialValue;
	private Text text;
	private String value;

	public NoteDialog(Shell parent, String title, StyledString message, String initialValue) {
		super(parent);
		this.title = title;
		this.message = message;
		this.initialValue = initialValue;
		// Adds resizing to the default shell style so the text field can grow with the shell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		if (message != null) {
			StyledText label = new StyledText(area, SWT.READ_ONLY | SWT.WRAP);
			label.setText(message.getString());
			label.setStyleRanges(message.getStyleRanges());
			label.setBackground(area.getBackground());
			// With no caret, the read-only label does not look like an editable field.
			label.setCaret(null);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		// Asks for about six text lines of height and the standard message width.
		data.heightHint = convertHeightInCharsToPixels(6);
		text.setLayoutData(data);
		text.setText(initialValue == null ? "" : initialValue);
		text.selectAll();
		return area;
	}

	@Override
	protected void okPressed() {
		// Must run before super.okPressed, which closes the dialog and disposes the Text.
		value = text.getText();
		super.okPressed();
	}

	/** The note entered, as entered; null if the dialog was cancelled. */
	public String getValue() {
		return value;
	}
}
