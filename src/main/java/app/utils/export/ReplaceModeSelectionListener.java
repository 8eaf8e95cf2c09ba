/*
 * Selection handler for a button in CollectionTransferDialog: once the button is selected, it sets
 * the dialog's copy mode to REPLACE_TARGET and enables its replace options.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ReplaceModeSelectionListener extends SelectionAdapter
{

    final Button button;
    final CollectionTransferDialog dialog;

    ReplaceModeSelectionListener( CollectionTransferDialog dialog, Button button )
    {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void widgetSelected( SelectionEvent event )
    {
        // Events also arrive when the button is cleared; those change nothing.
        if ( button.getSelection() )
        {
            dialog.copyMode = TargetMode.REPLACE_TARGET;
            dialog.replaceOptions.setEnabled( true );
        }

    }

}
