package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection, focuses the owner's focus control and runs its action; with no focus control it
 * enables the owner's OK button instead.
 */
class DefaultFocusListener extends SelectionAdapter {
    /**
     * Owner.
     */
    final ValueDialog owner;

    /**
     * Construct listener.
     *
     * @param owner Owner.
     */
    DefaultFocusListener ( final ValueDialog owner ) {

        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     *
     * @param e
     * @see
     * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected ( SelectionEvent e ) {

        super.widgetSelected(e);

        if ( this.owner.focusControl != null ) {

            this.owner.focusControl.setFocus();
            this.owner.getAction().run();
        } else {

            this.owner.getButton(IDialogConstants.OK_ID).setEnabled(true);
        }
    }
}
