/*
 * Updates the view menu's items each time the menu opens, using the current view mode and its
 * saved settings. Auto-size choices apply to supported table views, ordering choices to non-JSON
 * views, and export formats only to the JSON view. The checked ordering item mirrors the table or
 * tree settings.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class SortMenuListener extends MenuAdapter {

    final AbstractDocumentsView view;

    SortMenuListener(AbstractDocumentsView view) {
        this.view = view;
    }

    @Override
    public void menuShown(MenuEvent e) {
        boolean isTable = view.isTableView();
        boolean isTree = view.isTreeView();
        boolean viewSupported = view.isViewSupported();
        // An unsupported view is forced to the no-auto-size choice before the size items are
        // disabled, so the disabled items show that choice as active.
        if (!viewSupported) {
            view.doNotAutoSizeItem.setSelection(true);
            view.compactSizeItem.setSelection(false);
            view.fullValuesSizeItem.setSelection(false);
        }
        view.doNotAutoSizeItem.setEnabled(isTable && viewSupported);
        view.compactSizeItem.setEnabled(isTable && viewSupported);
        view.fullValuesSizeItem.setEnabled(isTable && viewSupported);
        boolean isJson = view.isJsonView();
        view.defaultOrderItem.setEnabled(!isJson);
        view.alphabeticalOrderItem.setEnabled(!isJson);
        view.naturalOrderItem.setEnabled(!isJson);
        // Custom order can be chosen only in a table that already has a saved custom column order.
        // An empty order leaves the item disabled.
        view.customOrderItem.setEnabled(isTable && (!view.viewContainer.getTableSettings().getColumnSettings().getCustomOrder().isEmpty()));
        if (isTable) {
            // At most one order item ends up checked. Default wins when the settings use default
            // order; otherwise the item that matches the sort order is checked. For example,
            // non-default Natural order checks only the natural item.
            view.defaultOrderItem.setSelection(view.viewContainer.getTableSettings().isDefaultOrder());
            view.alphabeticalOrderItem.setSelection(!view.viewContainer.getTableSettings().isDefaultOrder() && view.viewContainer.getTableSettings().getSortOrder() == SortOrder.Alphabetical);
            view.naturalOrderItem.setSelection(!view.viewContainer.getTableSettings().isDefaultOrder() && view.viewContainer.getTableSettings().getSortOrder() == SortOrder.Natural);
            view.customOrderItem.setSelection(!view.viewContainer.getTableSettings().isDefaultOrder() && view.viewContainer.getTableSettings().getSortOrder() == SortOrder.Custom);
        } else if (isTree){
            view.defaultOrderItem.setSelection(view.viewContainer.getTreeSettings().isDefaultOrder());
            view.alphabeticalOrderItem.setSelection(!view.viewContainer.getTreeSettings().isDefaultOrder() && view.viewContainer.getTreeSettings().getSortOrder() == SortOrder.Alphabetical);
            view.naturalOrderItem.setSelection(!view.viewContainer.getTreeSettings().isDefaultOrder() && view.viewContainer.getTreeSettings().getSortOrder() == SortOrder.Natural);
            view.customOrderItem.setSelection(false);
        } else {
            view.defaultOrderItem.setSelection(false);
            view.alphabeticalOrderItem.setSelection(false);
            view.naturalOrderItem.setSelection(false);
            view.customOrderItem.setSelection(false);
        }
        view.mongoShellExportItem.setEnabled(isJson);
        view.mongoshExportItem.setEnabled(isJson);
        view.simpleMultilineExportItem.setEnabled(isJson);
        view.pureMultilineExportItem.setEnabled(isJson);
        view.mongoExportItem.setEnabled(isJson);
        // Data-type icons apply only outside the JSON view.
        view.dataTypeIconsItem.setEnabled(!isJson);
    }

}
