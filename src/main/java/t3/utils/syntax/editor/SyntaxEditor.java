/*
 * Adapts the JSON editor to a syntax-editor interface. Text goes through setJson, and selection
 * goes directly to the underlying text widget.
 */
package t3.utils.syntax.editor;

import org.eclipse.swt.widgets.Composite;

import t3.utils.editors.JsonEditor;
import t3.utils.syntax.SyntaxMode;

/**
 * A text editor of one language, with its text, caret and editable state.
 */
public class SyntaxEditor extends JsonEditor {

	/**
	 * @param mode the language edited
	 * @param editorId the editor's id, as code editors take it (the index JSON editors and the
	 *            aggregation stage editor pass 1030); no style bits of the text, which stays the
	 *            multi-line one of the JSON editor
	 */
	public SyntaxEditor(Composite parent, int style, SyntaxMode mode, int editorId) {
		super(parent, style);
	}

	public void setText(String text) {
		setJson(text);
	}

	/** Selects the text from {@code start} to {@code end}; equal offsets place the caret. */
	public void setSelection(int start, int end) {
		// Offsets count characters from the start of the widget's text.
		getTextWidget().setSelection(start, end);
	}
}
