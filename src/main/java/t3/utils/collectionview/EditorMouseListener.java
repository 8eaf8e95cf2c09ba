/*
 * On a mouse press in the input, focus is requested only when the input does not already hold it,
 * so repeated clicks raise no extra focus events.
 */
package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click into a query input that had no focus gives it the focus, so the tab's keys act on it.
 */
final class EditorMouseListener extends MouseAdapter {

	private final CollectionView view;
	private final StyledText editor;

	EditorMouseListener(CollectionView view, StyledText editor) {
		this.view = view;
		this.editor = editor;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if (!editor.isFocusControl()) {
			editor.setFocus();
		}
	}
}
