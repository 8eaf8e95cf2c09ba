/*
 * Copies the embedded-documents checkbox state of an ImportOptionsPanel into that panel's current
 * options, then runs the panel's change callback.
 */
package t3.utils.export.tables;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmbeddedDocumentSelectionListener extends SelectionAdapter {
    final ImportOptionsPanel panel;
    
    EmbeddedDocumentSelectionListener(ImportOptionsPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        // Goes through getOptions() so the value lands in whatever options object setOptions last
        // installed.
        panel.getOptions().setEmbeddedDocuments(panel.embeddedButton.getSelection());
        panel.onChange.run();
    }
}
