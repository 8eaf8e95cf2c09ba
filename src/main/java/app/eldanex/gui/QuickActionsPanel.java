/*
 * A composite holding one flat toolbar of push items, each wired to a listener that is given this
 * panel. The public methods forward to the AppWindow passed in, which the panel keeps for them and
 * for the listeners.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A bar of quick actions on the main window: refresh, save, close all tabs, open the side panel,
 * show the operations log and start a SQL migration.
 */
public class QuickActionsPanel extends Composite {

    final AppWindow appWindow;

    public QuickActionsPanel(Composite parent, int style, AppWindow appWindow) {
        super(parent, style);
        this.appWindow = appWindow;
        // FillLayout lets the single toolbar take up the whole panel.
        setLayout(new FillLayout());
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        // Items appear left to right in the order they are added here.
        addItem(toolBar, "Refresh", new RefreshListener(this));
        addItem(toolBar, "Save", new SaveListener(this));
        addItem(toolBar, "Close all", new CloseAllListener(this));
        addItem(toolBar, "Open panel", new OpenPanelListener(this));
        addItem(toolBar, "Show log", new ShowLogListener(this));
        addItem(toolBar, "Migrate from SQL", new MigrateSqlListener(this));
    }

    /**
     * Every item is a push item with text only; the listener holds all of its behaviour.
     */
    private static void addItem(ToolBar toolBar, String text, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(listener);
    }

    /** Closes every tab of the window, asking each first. */
    public void closeAll() {
        appWindow.closeAll();
    }

    /** Refreshes the window's views. */
    public void refresh() {
        appWindow.refresh();
    }

    /** Saves the window's layout. */
    public void save() {
        appWindow.saveLayout();
    }
}
