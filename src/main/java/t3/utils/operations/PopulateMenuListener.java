/*
 * Asks the queue to fill the menu each time the menu is about to be shown, so its entries are
 * regenerated on every opening.
 */
package t3.utils.operations;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class PopulateMenuListener extends MenuAdapter {
    final TaskQueue queue;
    final Menu menu;

    PopulateMenuListener(TaskQueue queue, Menu menu) {
        this.queue = queue;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        queue.populateMenu(menu);
    }
}
