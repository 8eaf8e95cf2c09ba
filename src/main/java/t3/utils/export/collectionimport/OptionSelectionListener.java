/*
 * Forwards a selection change on one flag control to the owner's applyOption, which adds or
 * removes that flag in every option set and marks the page dirty.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.OptionControl;

class OptionSelectionListener extends SelectionAdapter {
    final OptionControl option;
    final AbstractBsonImportPage owner;

    OptionSelectionListener(final AbstractBsonImportPage tab, final OptionControl option) {
        this.owner = tab;
        this.option = option;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.applyOption(option);
    }
}
