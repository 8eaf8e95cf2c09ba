/*
 * Selection listener tied to one check box. It stores the option first, so syncFieldSelection runs
 * with the new setting already in the unit's options.
 */
package t3.utils.export.collectionimport.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * "Enable embedded document creation": stores the choice in the unit's options, rebuilds the field
 * mappings (and so the preview) and marks the tab modified.
 */
class EmbeddedDocsToggleListener extends SelectionAdapter {

    private final SqlImportTab tab;
    private final Button button;

    EmbeddedDocsToggleListener(SqlImportTab tab, Button button) {
        this.tab = tab;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The state is read from the button at event time, not from the event.
        tab.importUnit.getOptions().setEmbeddedDocumentCreation(button.getSelection());
        tab.syncFieldSelection();
        tab.markUnsaved();
    }
}
