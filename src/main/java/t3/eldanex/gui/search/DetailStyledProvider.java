/*
 * Renders each result row's database and collection names together as one styled label, built by
 * the shared styled-label helper with the search tab's connection.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.StyledString;

import app.eldanex.gui.StyledLabels2;
import app.utils.ResultRow;
import t3.utils.swt.StyledLabelProvider;

class DetailStyledProvider extends StyledLabelProvider {
    final SearchView tab;

    DetailStyledProvider(SearchView tab) {
        this.tab = tab;
    }

    @Override
    public StyledString getStyledText(Object element) {
        ResultRow row = (ResultRow) element;
        return StyledLabels2.styledPairNullable(tab.getConnection(), row.getDatabaseName(), row.getCollectionName());
    }
}
