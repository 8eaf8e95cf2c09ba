/*
 * Opens the view tab's selected document when exactly one document is selected; otherwise it shows
 * an info message asking for one.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabLevel;
import app.utils.gui.dialogs.MessageBoxes;

class ViewDocumentListener extends SelectionAdapter {
    final ViewTab viewTab;

    ViewDocumentListener(ViewTab viewTab) {
        this.viewTab = viewTab;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.viewTab.prepareAction();
        // The tab level is set before the selection check, so it changes even when only the
        // message is shown.
        this.viewTab.tabLevel = TabLevel.TOP_LEVEL_TAB;
        if (!this.viewTab.getResultView().hasSingleDocumentSelection()) {
            MessageBoxes.showInfo(this.viewTab.getShell(), "View", "Please select the specific document to view.");
        } else {
            this.viewTab.viewDocument();
        }
    }
}
