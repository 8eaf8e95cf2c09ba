/*
 * Menu listener that sets the enabled state of six query menu items each time the menu opens. It
 * reads the editor's editability and text and the view's running flag at that moment, so the
 * states reflect the current state rather than what it was when the menu was built.
 */
package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.ActionMenuItem;

/**
 * Enables the query box's menu items when the menu opens: the editing commands only while the box
 * is editable, find and replace only when it holds text, run only while no query runs.
 */
final class QueryMenuStateListener extends MenuAdapter {

	private final CollectionView view;
	private final ActionMenuItem replaceItem;
	private final ActionMenuItem findItem;
	private final StyledText editor;
	private final ActionMenuItem clearItem;
	private final ActionMenuItem runItem;
	private final ActionMenuItem toggleItem;
	private final ActionMenuItem editItem;

	QueryMenuStateListener(CollectionView view, ActionMenuItem replaceItem, ActionMenuItem findItem, StyledText editor,
			ActionMenuItem clearItem, ActionMenuItem runItem, ActionMenuItem toggleItem, ActionMenuItem editItem) {
		this.view = view;
		this.replaceItem = replaceItem;
		this.findItem = findItem;
		this.editor = editor;
		this.clearItem = clearItem;
		this.runItem = runItem;
		this.toggleItem = toggleItem;
		this.editItem = editItem;
	}

	@Override
	public void menuShown(MenuEvent e) {
		boolean editable = editor.getEditable();
		// Text made only of spaces still counts as text, so find stays enabled and, in an editable
		// box, replace and clear do too.
		boolean hasText = !editor.getText().isEmpty();
		findItem.setEnabled(hasText);
		replaceItem.setEnabled(editable && hasText);
		clearItem.setEnabled(editable && hasText);
		editItem.setEnabled(editable);
		toggleItem.setEnabled(editable);
		// Run depends only on view.running, not on the editor, so it stays enabled for a read-only
		// box.
		runItem.setEnabled(!view.running);
	}
}
