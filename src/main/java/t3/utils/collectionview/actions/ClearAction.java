/*
 * Command that empties its query box; it has no icon.
 */
package t3.utils.collectionview.actions;

import org.eclipse.swt.custom.StyledText;

import t3.utils.keys.ActionId;

/**
 * Empties the query box.
 */
public class ClearAction extends EditorAction {

	public ClearAction(StyledText editor) {
		super(editor, ActionId.COLLECTION_CLEAR_QUERY_BOX, null);
	}

	@Override
	public void execute() {
		// A read-only box is left unchanged, so the command does nothing there.
		if (editor.getEditable()) {
			editor.setText("");
		}
	}
}
