/*
 * Keeps one query input in step with focus. On gaining focus it sets the view's focusArea to the
 * top-level tab, and on both gaining and losing focus it refreshes the input's HintDecorator so
 * the hint can appear or disappear.
 */
package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

import t3.utils.gui.TabLevel;
import t3.utils.gui.HintDecorator;

/**
 * A query input got or lost the focus: the tab becomes the traversal target and the input's hint
 * shows only while it is empty and unfocused.
 */
final class EditorFocusListener implements FocusListener {

	private final CollectionView view;
	private final StyledText editor;

	EditorFocusListener(CollectionView view, StyledText editor) {
		this.view = view;
		this.editor = editor;
	}

	@Override
	public void focusGained(FocusEvent e) {
		view.focusArea = TabLevel.TOP_LEVEL_TAB;
		HintDecorator.of(editor).refresh();
	}

	@Override
	public void focusLost(FocusEvent e) {
		HintDecorator.of(editor).refresh();
	}
}
