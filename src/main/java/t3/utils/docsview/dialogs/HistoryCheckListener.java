package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Writes the checkbox state straight into the owner's document options on every selection change,
 * so the options always match the checkbox.
 */
class HistoryCheckListener extends SelectionAdapter {
    /**
     * Owner.
     *
     */
    final AddElementDialog outer;

    /**
     * Checkbox whose selection is applied.
     */
    final Button checkBox;

    /**
     * Construct listener.
     *
     * @param outer Parent class.
     * @param checkBox Checkbox whose selection is applied.
     */
    HistoryCheckListener ( final AddElementDialog outer, final Button checkBox ) {

        this.outer = outer;
        this.checkBox = checkBox;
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

        // Reads the checkbox at event time rather than caching, so the latest state is stored.
        outer.documentOptions.setAddToHistory(checkBox.getSelection());
    }

}
