/*
 * Thin wrapper over the ComposITE base: it turns an EditorLanguage into its SyntaxType when
 * constructed, and exposes the base's viewer for text listeners and range selection.
 */
package app.utils.editor.widgets;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

import app.utils.editor.EditorLanguage;

/**
 * A code editor with a context menu and, when given a proposal provider, completion proposals
 * (Ctrl+Space, or as the provider's auto-activation allows).
 */
public class CodeEditor extends t3.utils.editor.code.ComposITE {

	public CodeEditor(Composite parent, int style, EditorLanguage language, int editorId) {
		// Passes null as the proposal processor, which the base receives unchanged.
		this(parent, style, language, editorId, null);
	}

	public CodeEditor(Composite parent, int style, EditorLanguage language, int editorId, IContentAssistProcessor proposals) {
		super(parent, style, language.getSyntax(), editorId, proposals);
	}

	public SourceViewer getSourceViewer() {
		return getViewer();
	}

	/** Tells the listener about every change of the text. */
	public void addEditorListener(ModifyListener listener) {
		getViewer().getTextWidget().addModifyListener(listener);
	}

	/** Selects {@code length} characters from {@code offset} and shows them. */
	public void selectRange(int offset, int length) {
		getViewer().setSelectedRange(offset, length);
		// Setting the selection alone can leave the range scrolled out of view, so revealRange
		// scrolls the viewer until it is visible.
		getViewer().revealRange(offset, length);
	}
}
