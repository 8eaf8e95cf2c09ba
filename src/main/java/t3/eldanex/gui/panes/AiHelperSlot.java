/*
 * Ties an AI helper pane to its sidebar tab and routes showing and hiding through the
 * SidebarContainer. init creates the tab, then the pane, then hides it, so the helper starts
 * hidden. The pane stays null when the helper is disabled, and the public methods check for that.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.SwtUtils;

/**
 * Encapsulates the components participating in the AI Helper slot lifecycle.
 */
public class AiHelperSlot {

    private final SidebarContainer container;
    private final AppWindow appWindow;
    private final Composite paneParent;
    private final Composite tabParent;
    private AiHelperPane pane;
    private SidebarTab tab;

    public AiHelperSlot(SidebarContainer container, AppWindow appWindow, Composite paneParent, Composite tabParent) {
        this.container = container;
        this.appWindow = appWindow;
        this.paneParent = paneParent;
        this.tabParent = tabParent;
    }

    public void init() {
        createTab();
        createPane();
        removePane();
    }

    private void createTab() {
        // The lambdas read the pane field each time they are called, so the tab can be created
        // before the pane and follows a pane created later.
        tab = container.createTab(tabParent, new SidebarTabSpec("AI Helper", () -> pane != null && pane.isVisible(), this::getPaneComposite, () -> pane));
    }

    private Composite getPaneComposite() {
        return pane != null ? pane.getBody() : null;
    }

    public void createPane() {
        // With the helper disabled or the pane area disposed, pane keeps its previous value, which
        // is null after init.
        if (!appWindow.isAiHelperEnabled() || container.getPaneArea().isDisposed()) return;
        pane = new AiHelperPane(paneParent, SWT.NONE, appWindow);
        container.getPaneArea().layout(true, true);
    }

    public void showPane() {
        if (!appWindow.isAiHelperEnabled() || SwtUtils.isDisposed(container.getPaneArea())) return;
        if (tab == null || pane == null) return;
        tab.setVisible(true);
        ((GridData) tab.getLayoutData()).exclude = false;
        container.showPane(pane);
    }

    public void removePane() {
        if (pane != null) {
            container.hidePane(pane);
        }
    }

    public AiHelperPane getPane() {
        return pane;
    }

    public SelectableTab getTab() {
        return tab;
    }

    public void updateTabBackground() {
        if (tab != null) {
            tab.updateBackground();
        }
    }

    public boolean isPaneVisible() {
        return pane != null && pane.isVisible();
    }
}
