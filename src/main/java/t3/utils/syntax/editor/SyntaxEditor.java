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
	 * @param textStyle the style bits of the text widget
	 */
	public SyntaxEditor(Composite parent, int style, SyntaxMode mode, int textStyle) {
		super(parent, style | textStyle);
	}

	public void setText(String text) {
		setJson(text);
	}

	/** Selects the text from {@code start} to {@code end}; equal offsets place the caret. */
	public void setSelection(int start, int end) {
		getTextWidget().setSelection(start, end);
	}
}
