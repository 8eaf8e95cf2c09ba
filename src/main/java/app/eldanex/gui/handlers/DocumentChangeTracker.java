/*
 * Listens to an editor's document and, only when the text really differs from the snapshot taken
 * just before a change, marks the editor modified and notifies it.
 */
package app.eldanex.gui.handlers;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class DocumentChangeTracker implements IDocumentListener {
	private String previousText;
	final ScriptEditor editor;

	DocumentChangeTracker(ScriptEditor editor) {
		this.editor = editor;
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		// This snapshot feeds the comparison in documentChanged.
		previousText = editor.getTextControl().getText();
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		try {
			// Ignore changes that leave the text as it was
			if (previousText.equals(editor.getTextControl().getText())) {
				return;
			}
			editor.changeTracker.markModified();
			editor.onTextChanged();
		} finally {
			// Cleared in finally, so each snapshot serves only one change.
			previousText = null;
		}
	}
}
