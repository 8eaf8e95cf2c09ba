/*
 * Selection listener that calls collapsePreview on its SqlImportTab whenever it is selected; the
 * event itself is not read.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The down arrow of the output preview: collapses the preview into the thin bar below the options.
 */
class ExpandPreviewListener extends SelectionAdapter {

    private final SqlImportTab tab;

    ExpandPreviewListener(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.collapsePreview();
    }
}
