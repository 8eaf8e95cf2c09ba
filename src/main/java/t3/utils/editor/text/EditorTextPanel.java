/*
 * Wraps a SourceViewer in a FillLayout composite. pendingText holds text for applyPending to
 * install later, and any direct setText drops it, so older pending text cannot overwrite newer
 * text.
 */
package t3.utils.editor.text;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A script text editor: a source viewer with its document. Text can be set at once or left
 * pending and applied later (e.g. after the editor became visible).
 */
public class EditorTextPanel extends Composite {

	private final SourceViewer sourceViewer;
	/**
	 * Null means nothing is pending; setPendingText(null) cancels a pending text.
	 */
	private String pendingText;

	public EditorTextPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		sourceViewer = new SourceViewer(this, null, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		sourceViewer.setDocument(new Document());
		sourceViewer.getTextWidget().setKeyBinding(SWT.MOD1 | 'A', ST.SELECT_ALL);
	}

	public SourceViewer getSourceViewer() {
		return sourceViewer;
	}

	/**
	 * Returns the editor's text, or an empty string when it is disposed.
	 */
	public String getText() {
		// Once disposed, "" comes back without touching the widget, and a viewer with no document
		// also gives "".
		if (isDisposed()) {
			return "";
		}
		IDocument document = sourceViewer.getDocument();
		return document == null ? "" : document.get();
	}

	/**
	 * Replaces the editor's text at once.
	 */
	public void setText(String text) {
		pendingText = null;
		// setText(null) leaves the editor empty.
		sourceViewer.getDocument().set(text == null ? "" : text);
	}

	/**
	 * Keeps the text to be shown on the next {@link #applyPending()}.
	 */
	public void setPendingText(String text) {
		pendingText = text;
	}

	/**
	 * Shows the pending text, if any, with the caret at its start.
	 */
	public void applyPending() {
		if (pendingText == null || isDisposed()) {
			return;
		}
		String text = pendingText;
		// Cleared before the document changes, so the text is applied only once even if setting it
		// leads to another applyPending.
		pendingText = null;
		sourceViewer.getDocument().set(text);
		sourceViewer.getTextWidget().setCaretOffset(0);
	}

	@Override
	public boolean setFocus() {
		// The text widget is gone while a closing window moves the focus.
		return sourceViewer.getTextWidget() != null && sourceViewer.getTextWidget().setFocus();
	}
}
