/*
 * Refreshes a document menu each time it opens. It enables all items, reads the selection state
 * from the host's selected documents view, and hands that state to the host to adjust the items.
 * Hiding the menu restores every item.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.docsview.AbstractDocumentsView;
import app.utils.docsview.DocViewOptions;

class DocsMenuListener extends MenuAdapter {
    final Menu menu;
    final DocumentMenuItems owner;
    final FieldMenuItems context;
    final DocumentMenuBuilder docsHost;

    DocsMenuListener(DocumentMenuBuilder host, Menu menu, DocumentMenuItems owner, FieldMenuItems context) {
        this.docsHost = host;
        this.menu = menu;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void menuShown(MenuEvent e) {
        MenuItemFactory.setItemsEnabled(menu, true, new MenuItem[0]);

        AbstractDocumentsView docView = docsHost.getSelectedDocumentView();

        // With no view, default options and a false document-id flag are passed, so the host still
        // receives values it can use.
        DocViewOptions options = new DocViewOptions(true);
        boolean hasDocID = false;

        if (docView != null) {
            options = docView.getSelectionState();
            hasDocID = docView.hasDocumentId();
        }

        docsHost.updateMenuState(owner, context, options, hasDocID);
    }

    @Override
    public void menuHidden(MenuEvent e) {
        MenuItemFactory.restoreAllItems(menu);
    }
}
