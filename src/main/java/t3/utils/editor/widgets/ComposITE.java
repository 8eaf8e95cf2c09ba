package t3.utils.editor.widgets;

import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.EditorMode;
import t3.utils.editor.SyntaxType;
import t3.utils.editor.text.CodeEditor;

/**
 * A code editor opened for an editor mode: JSON for {@link EditorMode#JAVA_JSON}, plain text for
 * shell code.
 */
public class ComposITE extends CodeEditor {

	public ComposITE(Composite parent, int style, EditorMode mode, int editorId) {
		super(parent, style, mode == EditorMode.JAVA_JSON ? SyntaxType.JAVA_JSON : SyntaxType.TEXT, editorId, null);
	}
}
