/*
 * Column text for a result row: the id entry of the row's root document, formatted by the search
 * tab's text formatter.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.ResultRow;

class ColumnTextProvider extends ColumnLabelProvider {
    final SearchView tab;

    ColumnTextProvider(SearchView tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        ResultRow row = (ResultRow) element;
        return tab.textFormatter.format(row.getDocumentNode().getRoot().getIdEntry());
    }
}
