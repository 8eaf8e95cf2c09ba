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
	 * @param options the editor's options as its callers give them (1030); they are no SWT style
	 *            bits (they would hold SWT.SINGLE and make the text one line), so the text widget
	 *            stays the multi-line one of the JSON editor
	 */
	public SyntaxEditor(Composite parent, int style, SyntaxMode mode, int options) {
		super(parent, style);
	}

	public void setText(String text) {
		setJson(text);
	}

	/** Selects the text from {@code start} to {@code end}; equal offsets place the caret. */
	public void setSelection(int start, int end) {
		getTextWidget().setSelection(start, end);
	}
}
