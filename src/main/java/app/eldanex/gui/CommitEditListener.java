/*
 * Toggles the AI helper on one tab of the menu builder's connection when the menu item is
 * selected. The tabs are looked up through the builder's AppWindow.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.aggregation.AggregationController;
import app.eldanex.gui.handlers.IntelliShellComposite;

class CommitEditListener extends SelectionAdapter {
    final ShellMenuBuilder menuBuilder;

    CommitEditListener(ShellMenuBuilder shellMenuBuilder) {
        this.menuBuilder = shellMenuBuilder;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        BaseTab collectionTab = (BaseTab) this.menuBuilder.appWindow.findTab(this.menuBuilder.connection, BaseTab.class);
        IntelliShellComposite intelliShellComposite = (IntelliShellComposite) this.menuBuilder.appWindow.findTab(this.menuBuilder.connection, IntelliShellComposite.class);
        AggregationController aggregationController = (AggregationController) this.menuBuilder.appWindow.findTab(this.menuBuilder.connection, AggregationController.class);
        // All three tab types are looked up, but only one is toggled, in a fixed priority: BaseTab
        // first, then IntelliShellComposite, then AggregationController. If none is open for the
        // connection, the selection does nothing.
        if (collectionTab != null) {
            collectionTab.toggleAiHelper();
        } else if (intelliShellComposite != null) {
            intelliShellComposite.toggleAiHelper();
        } else if (aggregationController != null) {
            aggregationController.toggleAiHelper();
        }
    }
}
