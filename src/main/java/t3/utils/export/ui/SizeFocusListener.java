package t3.utils.export.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Puts the default page size back when the field is left empty.
 */
class SizeFocusListener extends FocusAdapter {
    final PageSizeChooser chooser;

    SizeFocusListener(PageSizeChooser chooser2) {
        this.chooser = chooser2;
    }

    @Override
    public void focusLost(FocusEvent e) {
        String currentSize = this.chooser.sizeField.getText();
        // Only an empty field is reset. Text that is not a number is left alone.
        if (currentSize.isEmpty()) {
            this.chooser.sizeField.setText(PageSize.getDefaultSize().getSizeAsString());
            // Modify is fired by hand because setText alone may not reach the listeners that act
            // on a changed size.
            this.chooser.sizeField.notifyListeners(SWT.Modify, null);
        }

    }
}
