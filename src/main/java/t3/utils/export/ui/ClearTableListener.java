/*
 * Forwards each click on the link to clear on the TableActions given at construction.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "unset" link of a {@link SourceTableChooser}: unsets the chosen table.
 */
class ClearTableListener extends SelectionAdapter {

    final SourceTableChooser chooser;
    final TableActions source;

    ClearTableListener(SourceTableChooser chooser, TableActions source) {
        this.chooser = chooser;
        this.source = source;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.source.clear();
    }
}
