/*
 * Command that flips word wrap on its query box; it has no icon.
 */
package t3.utils.collectionview.actions;

import org.eclipse.swt.custom.StyledText;

import t3.utils.keys.ActionId;

/**
 * Turns word wrap of the query box on or off.
 */
public class ToggleAction extends EditorAction {

	public ToggleAction(StyledText editor) {
		super(editor, ActionId.COLLECTION_TOGGLE_WORD_WRAP, null);
	}

	@Override
	public void execute() {
		editor.setWordWrap(!editor.getWordWrap());
	}
}
