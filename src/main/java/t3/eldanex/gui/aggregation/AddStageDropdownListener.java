/*
 * Handles clicks on the add-stage drop-down button. A click on the arrow opens the add menu just
 * below the button, and any other click adds a new stage at once.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

class AddStageDropdownListener extends SelectionAdapter {
    final ToolBar toolBar;
    final Menu menu;
    final StageListPanel stagePanel;

    AddStageDropdownListener(StageListPanel stagePanel, ToolBar toolBar, Menu menu) {
        this.stagePanel = stagePanel;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // SWT sets detail to ARROW only when the arrow part of a DROP_DOWN item is clicked.
        if (e.detail == SWT.ARROW) {
            Rectangle rect = stagePanel.addItem.getBounds();
            // The item bounds are relative to the toolbar, so the bottom-left corner is mapped to
            // display coordinates before the menu is placed there.
            Point point = new Point(rect.x, rect.y + rect.height);
            point = toolBar.toDisplay(point);
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        } else {
            stagePanel.aggregationTab.addNewStage(true);
        }
    }
}
