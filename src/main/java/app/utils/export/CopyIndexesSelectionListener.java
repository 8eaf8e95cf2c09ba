/*
 * Copies the Copy Indexes checkbox state into the dialog's copyIndexes field on every selection,
 * so the dialog holds the latest value without reading the widget itself.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Listener for selection events in the Copy Indexes checkbutton.
 */
class CopyIndexesSelectionListener extends SelectionAdapter
{
    /**
     * Keeps the dialog's copyIndexes flag in step with the checkbox, which is read after the
     * dialog closes.
     */
    final Button button;
    final CopyCollectionDialog dialog;

    CopyIndexesSelectionListener( CopyCollectionDialog dialog, Button button )
    {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected( SelectionEvent event )
    {
        // Reads the button's current state instead of toggling the flag, so the flag cannot drift
        // from the checkbox.
        dialog.copyIndexes = button.getSelection();
    }

}
