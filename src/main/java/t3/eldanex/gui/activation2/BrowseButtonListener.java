/*
 * Selection listener that copies clipboard text into the owning activation code page's input
 * field; when the clipboard yields null, the field keeps its current content.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ClipboardHelper;

class BrowseButtonListener extends SelectionAdapter {

    final ActivationCodePage owner;

    BrowseButtonListener(ActivationCodePage owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String clipboard = ClipboardHelper.getInstance().getText();
        if (clipboard != null) {
            owner.activationCodeText.setText(clipboard);
        }
    }
}
