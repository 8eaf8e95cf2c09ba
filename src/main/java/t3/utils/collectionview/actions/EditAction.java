/*
 * Command that moves the keyboard focus to the query box and selects its whole text.
 */
package t3.utils.collectionview.actions;

import org.eclipse.swt.custom.StyledText;

import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;

/**
 * Selects the whole text of the query box for editing.
 */
public class EditAction extends EditorAction {

	public EditAction(StyledText editor) {
		super(editor, ActionId.GENERAL_SELECT_ALL, IconName.Edit);
	}

	@Override
	public void execute() {
		// The focus is taken before selecting so that keyboard input goes to this box.
		editor.setFocus();
		editor.selectAll();
	}
}
