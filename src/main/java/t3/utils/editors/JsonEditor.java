/*
 * Wraps one StyledText and compares its text against the committed string to report whether it is
 * dirty. setJson resets both the text and the committed copy. commitEdits checks the text with
 * Gson's JsonParser and only then moves it into committed, recording the parser's message when the
 * check fails.
 */
package t3.utils.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import com.google.gson.JsonParser;

/**
 * An editor of one JSON document. It remembers the text last committed and is dirty while the
 * text differs from it; {@link #commitEdits()} checks pending edits and makes them the committed
 * text when they are valid JSON.
 */
public class JsonEditor extends Composite {

	private final StyledText text;

	/**
	 * Never null: setJson turns null into "", and commitEdits stores the widget's text.
	 */
	private String committed = "";

	private String error;

	public JsonEditor(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		text = new StyledText(this, style | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	/** Shows a document and takes it as the committed text (not dirty). */
	public void setJson(String json) {
		committed = json == null ? "" : json;
		text.setText(committed);
		error = null;
	}

	/** The text as edited. */
	public String getText() {
		return text.getText();
	}

	/** The text last committed. */
	public String getCommittedText() {
		return committed;
	}

	/** Whether the text differs from the committed text. */
	public boolean isDirty() {
		// A disposed editor is never dirty.
		return !isDisposed() && !text.getText().equals(committed);
	}

	/**
	 * Commits the edited text when it is valid JSON; otherwise keeps it as pending and remembers
	 * the parse error. Returns whether the text is committed.
	 */
	public boolean commitEdits() {
		if (isDisposed()) {
			return false;
		}
		String edited = text.getText();
		try {
			// Blank text, such as "" or only spaces, commits without parsing.
			if (!edited.isBlank()) {
				JsonParser.parseString(edited);
			}
			committed = edited;
			error = null;
			return true;
		} catch (RuntimeException e) {
			// On failure committed keeps its old value, so isDirty stays true and the edited text
			// stays in the widget.
			error = e.getMessage();
			return false;
		}
	}

	/** The parse error of the last failed commit, or null. */
	public String getError() {
		return error;
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
	}

	public StyledText getTextWidget() {
		return text;
	}
}
