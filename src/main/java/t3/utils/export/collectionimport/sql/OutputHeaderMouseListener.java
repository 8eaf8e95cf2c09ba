/*
 * On a double click anywhere on the widget it is attached to, asks the owning tab to collapse the
 * output preview; other mouse events are ignored.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double click on the header of the shown output preview collapses it.
 */
class OutputHeaderMouseListener extends MouseAdapter {

    private final SqlImportTab tab;

    OutputHeaderMouseListener(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        tab.collapsePreview();
    }
}
