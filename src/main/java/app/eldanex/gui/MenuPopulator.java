/*
 * Callback that fills in the menu it is given.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Menu;

interface MenuPopulator {
    void populate(Menu menu);
}
