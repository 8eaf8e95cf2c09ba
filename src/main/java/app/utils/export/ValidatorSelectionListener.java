/*
 * Copies the checkbox's selected state into CopyCollectionDialog.copyValidator on each click, so
 * isCopyValidator reflects the last toggle even before OK.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Listener for selection events in the Copy Document Validator checkbutton.
 */
class ValidatorSelectionListener extends SelectionAdapter
{
    final Button button;
    final CopyCollectionDialog dialog;

    ValidatorSelectionListener( CopyCollectionDialog dialog, Button button )
    {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected( SelectionEvent event )
    {
        dialog.copyValidator = button.getSelection();
    }

}
