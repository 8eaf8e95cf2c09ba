package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the table chooser of the given TableActions when the placeholder link is clicked.
 */
class ClickToSelectListener extends SelectionAdapter {

    final TableActions source;
    final SourceTableChooser chooser;

    ClickToSelectListener(SourceTableChooser chooser, TableActions source2) {
        this.chooser = chooser;
        this.source = source2;
    }

    /**
     * The chooser field is stored but not used here. A click only calls choose on the view.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        this.source.choose();
    }
}
