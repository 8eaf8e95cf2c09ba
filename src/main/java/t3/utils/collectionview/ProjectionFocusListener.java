/*
 * When the projection box gains focus, the view's focusArea becomes the top-level tab. Losing
 * focus changes nothing, since FocusAdapter's focusLost is empty.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.TabLevel;

/**
 * The projection box got the focus: keyboard traversal acts on the tab again.
 */
final class ProjectionFocusListener extends FocusAdapter {

	private final CollectionView view;

	ProjectionFocusListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void focusGained(FocusEvent e) {
		view.focusArea = TabLevel.TOP_LEVEL_TAB;
	}
}
