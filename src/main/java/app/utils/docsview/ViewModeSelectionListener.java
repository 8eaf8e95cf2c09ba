/*
 * On selection, opens the help page for the view's current mode over the view's shell. The mode is
 * tested in the order tree, table, JSON, and the first match picks the topic. When none of the
 * three holds, the colors topic is shown.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.proxy.HelpDispatcher;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;

class ViewModeSelectionListener extends SelectionAdapter {

    final AbstractDocumentsView view;

    ViewModeSelectionListener(AbstractDocumentsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        HelpTopic helpTopic;
        if (view.isTreeView())
            helpTopic = HelpTopic.TREE_VIEW;
        else if (view.isTableView())
            helpTopic = HelpTopic.TABLE_VIEW;
        else if (view.isJsonView())
            helpTopic = HelpTopic.JSON_VIEW_EDITORS;
        else
            helpTopic = HelpTopic.COLORS;
        HelpDispatcher.show(view.getShell(), helpTopic);
    }

}
