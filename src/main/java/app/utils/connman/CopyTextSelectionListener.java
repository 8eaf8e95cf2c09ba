/*
 * Copies the current contents of a Text field to the clipboard when its button is selected.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.utils.ClipboardUtils;

class CopyTextSelectionListener extends SelectionAdapter {

    final ConnectionEditor owner;
    final Text textField;

    CopyTextSelectionListener(final ConnectionEditor owner, final Text textField) {
        this.owner = owner;
        this.textField = textField;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // nullToEmpty turns a null text into an empty string, so the clipboard call always gets a
        // non-null value.
        ClipboardUtils.copyToClipboard(Strings.nullToEmpty(textField.getText()));
    }
}
