/*
 * Notifies the click handler on every mouse-down in a text editor, then opens the editor's context
 * menu at the click point on a right click.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class RightClickListener extends MouseAdapter {

    final TextEditor editor;
    final ClickHandler clickHandler;

    RightClickListener(TextEditor editor, ClickHandler clickHandler) {
        this.editor = editor;
        this.clickHandler = clickHandler;
    }

    @Override
    public void mouseDown(MouseEvent event) {
        clickHandler.onClick();
        // SWT numbers the right button 3.
        if (event.button == 3) {
            // The selection's x and y are its start and end offsets, so equal values mean an empty
            // range.
            Point point = editor.sourceViewer.getTextWidget().getSelection();
            // only when nothing is selected
            if (Math.abs(point.x - point.y) == 0) {
                editor.showContextMenu(event.x, event.y, false);
            }
        }
    }

}
