/*
 * Prompts for a text, seeded with the current selection, and selects its next match in the box,
 * starting again from the beginning when there is none.
 */
package t3.utils.collectionview.actions;

import org.eclipse.swt.custom.StyledText;

import t3.utils.keys.ActionId;

/**
 * Finds a text in the query box: selects its next occurrence after the caret, from the start when
 * none follows.
 */
public class FindAction extends EditorAction {

	public FindAction(StyledText editor) {
		super(editor, ActionId.FIND_REPLACE_OPEN_FIND, null);
	}

	@Override
	public void execute() {
		String text = ask("Find", "Find:", editor.getSelectionText());
		// Cancel (null) and an empty search both return without changing the selection.
		if (text == null || text.isEmpty()) {
			return;
		}
		String content = editor.getText();
		// Searching from the selection end skips the current match: with "ab ab" and 0..2
		// selected, the search starts at 2 and finds 3.
		int start = content.indexOf(text, editor.getSelection().y);
		if (start < 0) {
			// With no match after the selection, the search runs again from the start; this can
			// select the same match again.
			start = content.indexOf(text);
		}
		if (start >= 0) {
			editor.setSelection(start, start + text.length());
		}
	}
}
