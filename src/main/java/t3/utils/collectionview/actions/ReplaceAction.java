/*
 * Asks for a search text and then its replacement, and replaces every literal occurrence in the
 * box in a single setText.
 */
package t3.utils.collectionview.actions;

import org.eclipse.swt.custom.StyledText;

import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;

/**
 * Replaces every occurrence of a text in the query box.
 */
public class ReplaceAction extends EditorAction {

	public ReplaceAction(StyledText editor) {
		super(editor, ActionId.FIND_REPLACE_OPEN_REPLACE, IconName.Replace);
	}

	@Override
	public void execute() {
		String find = ask("Replace", "Find:", editor.getSelectionText());
		if (find == null || find.isEmpty()) {
			return;
		}
		String replacement = ask("Replace", "Replace \"" + find + "\" with:", "");
		// An empty replacement is allowed and deletes the matches; only cancel (null) stops the
		// replacement.
		if (replacement != null) {
			editor.setText(editor.getText().replace(find, replacement));
		}
	}
}
