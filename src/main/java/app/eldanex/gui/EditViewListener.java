/*
 * When selected, marks its ViewTab as a top-level tab and then asks the tab's controller to edit
 * the view, passing the tab's connection, database name and view info.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabLevel;

class EditViewListener extends SelectionAdapter {

    final ViewTab view;

    EditViewListener(ViewTab fe) {

        this.view = fe;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        view.tabLevel = TabLevel.TOP_LEVEL_TAB;
        view.getController().editView(view.getConnection(), view.databaseName, view.viewInfo);
    }
}
