/*
 * Shows a hover colour on a tab only when neither its own flag nor its supplier marks it selected.
 * On exit, the tab's background is reset.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

import t3.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;

class TabHoverListener extends MouseTrackAdapter {
    final SelectableTab tab;

    TabHoverListener(SelectableTab tab) {
        this.tab = tab;
    }

    public void mouseEnter(MouseEvent e) {
        // The supplier's result is unboxed, so it must not yield null.
        if (!this.tab.selected && !(Boolean) this.tab.selectedSupplier.get()) {
            this.tab.setBackground(Theme.getColor("tab-non-selection-hover-background", ColorFactory.rgb(247, 247, 247)));
        }
    }

    public void mouseExit(MouseEvent e) {
        this.tab.resetBackground();
    }
}
