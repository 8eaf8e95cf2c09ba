/*
 * Sets the view's focusArea to the top-level tab whenever the query box gains focus; losing focus
 * is ignored.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.TabLevel;

/**
 * The query box got the focus: keyboard traversal acts on the tab again.
 */
final class QueryFocusListener extends FocusAdapter {

	private final CollectionView view;

	QueryFocusListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void focusGained(FocusEvent e) {
		view.focusArea = TabLevel.TOP_LEVEL_TAB;
	}
}
