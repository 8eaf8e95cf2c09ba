/*
 * Edits a single BSON-style value in a JFace dialog. createDialogArea fills a combo with the
 * HistoryPicker's recent entries and the current value's display text; on OK, buttonPressed parses
 * the text with read and keeps the dialog open with an inline message when parsing fails. A
 * successful OK replaces the value and records the text in the history. setValue must be called
 * before the dialog opens for the text to be prefilled.
 */
package t3.utils.docsview.editor;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.UUID;

import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.BookmarkEntry;
import dbdoc.utils.document.FieldType;
import t3.common.history.HistoryPicker;

/**
 * Dialog that asks for one value of a field type: the text typed (or picked from the recent
 * values) is read as that type when OK is pressed; unreadable text keeps the dialog open with a
 * message.
 */
public class ValueDialog extends Dialog {
	private final FieldType fieldType;

	private final HistoryPicker history;

	/**
	 * Used only to turn the starting value into text for the combo.
	 */
	private final BookmarkEntry display = new BookmarkEntry();

	/**
	 * Holds the starting value until a successful OK replaces it with the parsed one; Cancel
	 * leaves it unchanged.
	 */
	private Object value;

	private Combo input;

	private Label message;

	public ValueDialog(Shell parent, FieldType fieldType, HistoryPicker history) {
		super(parent);
		this.fieldType = fieldType;
		this.history = history;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Edit " + fieldType);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		new Label(area, SWT.NONE).setText(fieldType + " value:");
		input = new Combo(area, SWT.DROP_DOWN | SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 320;
		input.setLayoutData(data);
		if (history != null) {
			history.getEntries().forEach(input::add);
		}
		// Code values show their source text, which the CODE case of read takes back unchanged;
		// other values use BookmarkEntry's display text.
		input.setText(value == null ? "" : value instanceof Code code ? code.getCode() : display.toDisplayString(value));
		message = new Label(area, SWT.WRAP);
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return area;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			String text = input.getText();
			try {
				// A CodeWithScope keeps its scope and takes only the new code text, whatever the
				// field type; any other value is read afresh by type.
				value = value instanceof CodeWithScope scoped ? new CodeWithScope(text, scoped.getScope()) : read(fieldType, text);
			} catch (RuntimeException e) {
				message.setText("Not a valid " + fieldType + " value: " + text);
				// The layout is redone so the wrapping label grows to fit the message.
				message.getParent().layout();
				return;
			}
			if (history != null) {
				// Only text that parsed is added to the history.
				history.add(text);
			}
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Reads text as a value of the field type; throws when the text does not fit the type.
	 */
	static Object read(FieldType type, String text) {
		// Trimmed text is parsed for every type except CODE and the default branch, which keep the
		// text as typed.
		String t = text.trim();
		switch (type) {
		case DATE:
		case ISODATE:
			try {
				// Instant.parse takes UTC text ending in Z. On failure, OffsetDateTime.parse tries
				// text with an explicit offset, and its exception is the one that reaches the
				// caller.
				return Date.from(Instant.parse(t));
			} catch (RuntimeException e) {
				return Date.from(OffsetDateTime.parse(t).toInstant());
			}
		case OBJECT_ID:
			return new ObjectId(t);
		case UUID:
			return UUID.fromString(t);
		case NUMBER:
			// NUMBER reads as a double, so "1" becomes 1.0.
			return Double.valueOf(t);
		case NUMBER_INT:
			return Integer.valueOf(t);
		case NUMBER_LONG:
			return Long.valueOf(t);
		case NUMBER_DECIMAL:
			// BigDecimal parses the exact decimal text, so "0.1" is not passed through a binary
			// approximation.
			return new Decimal128(new BigDecimal(t));
		case CODE:
			return new Code(text);
		case BOOLEAN:
			// Only true or false, in any case, are accepted, because Boolean.valueOf alone turns
			// any other text into false.
			if ("true".equalsIgnoreCase(t) || "false".equalsIgnoreCase(t)) {
				return Boolean.valueOf(t);
			}
			throw new IllegalArgumentException(t);
		default:
			// Every other type returns the untrimmed text and never fails.
			return text;
		}
	}
}
