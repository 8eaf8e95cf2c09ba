/*
 * Wraps a source viewer and shows its text widget's existing context menu on request, either at a
 * given point or at the caret.
 */
package app.utils.docsview;

import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;

/**
 * The JSON text of a documents view: the source viewer that shows it and its context menu.
 */
public class TextEditor {

	/** The viewer that shows the text. */
	protected final SourceViewer sourceViewer;

	public TextEditor(SourceViewer sourceViewer) {
		this.sourceViewer = sourceViewer;
	}

	/**
	 * Shows the text's context menu at {@code (x, y)} (text widget coordinates), or at the caret
	 * when {@code atCaret} is set (menu key).
	 */
	public void showContextMenu(int x, int y, boolean atCaret) {
		final StyledText text = sourceViewer.getTextWidget();
		// Does nothing when the widget or its menu is missing or disposed.
		if (text == null || text.isDisposed()) {
			return;
		}
		final Menu menu = text.getMenu();
		if (menu == null || menu.isDisposed()) {
			return;
		}
		final Point point = atCaret ? text.getLocationAtOffset(text.getCaretOffset()) : new Point(x, y);
		// Menu locations are in display coordinates, so the widget-relative point is converted
		// first; at the caret, the caret's pixel location replaces x and y.
		menu.setLocation(text.toDisplay(point));
		menu.setVisible(true);
	}
}
