/*
 * Selection listener that calls expandPreview on its SqlImportTab whenever it is selected,
 * ignoring the event.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The up arrow of the collapsed preview bar: shows the output preview again.
 */
class CollapseListener extends SelectionAdapter {

    private final SqlImportTab tab;

    CollapseListener(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.expandPreview();
    }
}
