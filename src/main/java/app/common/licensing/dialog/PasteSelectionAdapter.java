/*
 * Paste-button handler for one ImportLicenseDialog field. It reads text from ClipboardHelper and,
 * when text is returned, replaces the field's whole content, which fires the field's modify
 * listeners. A null read leaves the field unchanged.
 */
package app.common.licensing.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.utils.export.ClipboardHelper;

class PasteSelectionAdapter extends SelectionAdapter {

    final Text field;
    final ImportLicenseDialog dialog;

    PasteSelectionAdapter(ImportLicenseDialog dialog, Text field) {
        this.dialog = dialog;
        this.field = field;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        final String text = ClipboardHelper.getInstance().readText();
        if (text != null) {
            field.setText(text);
        }
    }
}
