/*
 * Renders each result row's database name as styled text, using the shared styled-label helper
 * with the search tab's connection.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.StyledString;

import app.eldanex.gui.StyledLabels2;
import app.utils.ResultRow;
import t3.utils.swt.StyledLabelProvider;

class StyledTextProvider extends StyledLabelProvider {
    final SearchView tab;

    StyledTextProvider(SearchView tab) {
        this.tab = tab;
    }

    @Override
    public StyledString getStyledText(Object element) {
        ResultRow row = (ResultRow) element;
        return StyledLabels2.styledForNullable(tab.getConnection(), row.getDatabaseName());
    }
}
