/*
 * Restricts the inherited completion processor so that typed characters auto-activate proposals or
 * context hints only while no script is running and the source viewer is editable; otherwise an
 * empty array switches auto-activation off.
 */
package app.eldanex.gui.handlers;

import java.util.function.Supplier;

import app.eldanex.mongodb.editor.assist.CompletionProcessor;
import app.eldanex.mongodb.editor.assist.ContentAssistContext;

class EditableCompletionProcessor extends CompletionProcessor {
	final ScriptEditor editor;

	EditableCompletionProcessor(ScriptEditor editor, ContentAssistContext assistContext, boolean ignoreCase, Supplier activatorSupplier) {
		super(assistContext, ignoreCase, activatorSupplier);
		this.editor = editor;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Both conditions are checked on every call, so assist resumes by itself once a run ends
		// or the viewer becomes editable again.
		if (!editor.getExecutionState().isRunning() && editor.editorPane.getSourceViewer().isEditable()) {
			return super.getCompletionProposalAutoActivationCharacters();
		}
		return new char[0];
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		if (!editor.getExecutionState().isRunning() && editor.editorPane.getSourceViewer().isEditable()) {
			return super.getContextInformationAutoActivationCharacters();
		}
		return new char[0];
	}
}
