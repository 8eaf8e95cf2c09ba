package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Selection listener for a dropdown-enabled tool item.
 * 
 * Dropdown Detection (detail = SWT.ARROW):
 * - Triggered when user clicks the dropdown arrow of the tool item
 * - Calculates the menu anchor point:
 *   1. Gets the tool item bounds
 *   2. Calculates bottom-left corner: bounds.x, bounds.y + bounds.height
 *   3. Converts to display coordinates via toolBar.toDisplay()
 *   4. Positions menu at calculated location
 *   5. Makes the menu visible
 * 
 * Normal Click (detail != SWT.ARROW):
 * - If saved queries are enabled and a primary action is set, runs the primary action
 * - Else runs the fallback action, if set
 */
class DropdownSelectionListener extends SelectionAdapter {
    final LoadQueryToolItem owner;
    final ToolBar toolBar;
    final Runnable primaryAction;
    final Runnable fallbackAction;

    DropdownSelectionListener(LoadQueryToolItem loadQueryToolItem, ToolBar toolBar, Runnable runnable, Runnable runnable2) {
        this.owner = loadQueryToolItem;
        this.toolBar = toolBar;
        this.primaryAction = runnable;
        this.fallbackAction = runnable2;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // SWT.ARROW marks a click on the dropdown arrow; any other detail is a click on the item body.
        if (selectionEvent.detail == SWT.ARROW) {
            // Calculate menu anchor point: bottom-left corner of the tool item
            Rectangle bounds = owner.toolItem.getBounds();
            // The item bounds are relative to the tool bar, so adding the height puts the anchor
            // at the item's bottom-left corner, e.g. bounds (10, 2, 24, 22) give (10, 24).
            Point point = new Point(bounds.x, bounds.y + bounds.height);
            // Menu.setLocation takes display coordinates, so the tool-bar-relative point must be
            // converted before use.
            Point point2 = toolBar.toDisplay(point);
            owner.menu.setLocation(point2.x, point2.y);
            owner.menu.setVisible(true);
        } else if (owner.savedQueriesEnabled && this.primaryAction != null) {
            this.primaryAction.run();
        } else if (this.fallbackAction != null) {
            this.fallbackAction.run();
        }
    }
}
