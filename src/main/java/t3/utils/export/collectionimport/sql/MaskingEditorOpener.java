/*
 * Selection listener that calls openMaskingEditor on its SqlImportTab for every selection, without
 * reading the event.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Open field masking editor": opens the masking editor of the tab's target.
 */
class MaskingEditorOpener extends SelectionAdapter {

    private final SqlImportTab tab;

    MaskingEditorOpener(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.openMaskingEditor();
    }
}
