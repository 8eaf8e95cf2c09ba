/*
 * When the mouse is released over the panel it is attached to, asks the owning tab to expand the
 * output preview again.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the collapsed preview bar brings the output preview back.
 */
class PreviewPanelMouseListener extends MouseAdapter {

    private final SqlImportTab tab;

    PreviewPanelMouseListener(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        tab.expandPreview();
    }
}
