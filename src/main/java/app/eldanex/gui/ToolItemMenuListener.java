package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.ToolbarItemType;
import app.utils.Platform2;
import t3.utils.gui.ActionMenuItem;
import t3.utils.swt.SwtUtils;

/**
 * Selection listener for tool item dropdown menu.
 * 
 * Displays a popup menu with SQL/MongoDB conversion options. The menu position
 * adapts to the available space:
 * - On macOS, if the tool item is near the right edge of the shell, the menu is
 *   aligned to the right end of the tool bar
 * - Otherwise, the menu appears below the tool item
 */
class ToolItemMenuListener extends SelectionAdapter {
    final ToolItem toolItem;
    final ToolBar toolBar;

    ToolItemMenuListener(ToolItem toolItem, ToolBar toolBar) {
        this.toolItem = toolItem;
        this.toolBar = toolBar;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Guard: only show menu if tool item is enabled
        if (!this.toolItem.getEnabled()) {
            return;
        }
        
        // Create popup menu for SQL/MongoDB conversion options
        Menu menu = new Menu(AppWindow.getShell(), SWT.POP_UP);
        
        // Build "SQL to MongoDB" menu item
        MenuItem item = new ActionMenuItem(menu, SWT.PUSH);
        item.setText(ToolbarItemType.SQLTOMONGO.getName());
        item.setToolTipText(ToolbarItemType.SQLTOMONGO.getToolTipText());
        item.addSelectionListener(new SqlToMongoSelectionListener(this));
        
        // Build "MongoDB to SQL" menu item
        MenuItem item2 = new ActionMenuItem(menu, SWT.PUSH);
        item2.setText(ToolbarItemType.MONGOTOSQL.getName());
        item2.setToolTipText(ToolbarItemType.MONGOTOSQL.getToolTipText());
        item2.addSelectionListener(new MongoToSqlSelectionListener(this));
        
        // Menu positioning: detect if tool item is at right edge and position accordingly
        if (Platform2.isMac() && (this.toolItem.getBounds().x + this.toolItem.getBounds().width) + SwtUtils.scale(25) > AppWindow.getShell().getBounds().width) {
            // Tool item is near right edge - align menu to the right end of the tool bar
            GC gc = new GC(GlobalToolBar.appWindow.getControl());
            int width = gc.stringExtent(ToolbarItemType.SQLTOMONGO.getName()).x;
            Rectangle bounds = this.toolBar.getBounds();
            // The menu's left edge is placed one label width plus 40 pixels left of the tool bar's
            // right end; e.g. bar x 0, width 800, label 120 gives x 640.
            Point point = new Point(((bounds.x + bounds.width) - width) - 40, bounds.height);
            // The GC is only needed to measure text and is disposed right after, since it holds a
            // native resource.
            gc.dispose();
            Point display = this.toolBar.toDisplay(point);
            menu.setLocation(display.x, display.y);
            menu.setVisible(true);
        } else {
            // Tool item has space on the right - position menu below the item
            Rectangle bounds2 = this.toolItem.getBounds();
            // The item's height plus the shared offset sets how far below the bar the menu opens;
            // x matches the item's left edge.
            Point point2 = new Point(bounds2.x, bounds2.height + GlobalToolBar.menuYOffset);
            Point display2 = this.toolBar.toDisplay(point2);
            menu.setLocation(display2.x, display2.y);
            menu.setVisible(true);
        }
    }
}
