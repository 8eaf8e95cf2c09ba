/*
 * Mouse listener that calls browseForPath on its AddRepositoryDialog whenever a mouse button is
 * released.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class BrowseListener extends MouseAdapter {
    final AddRepositoryDialog dialog;

    BrowseListener(AddRepositoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        dialog.browseForPath();
    }
}
