/*
 * Orders a table model's rows by the sort settings in its view state and writes the result back as
 * the model's current rows. Natural order, or a sort setting that matches no selected column,
 * restores the original rows. Otherwise a copy of the current rows is sorted by the matched
 * column's values and reversed for descending order.
 */
package app.utils.docsview.tableview;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class RowSorter {

    private final TableModel model;

    public RowSorter(TableModel model) {
        this.model = model;
    }

    public static void applySorting(TableModel model, String columnName) {
        model.setCurrentRows(new RowSorter(model).sortedRows(Optional.ofNullable(columnName)));
    }

    /**
     * For non-Data sort columns, sortBy narrows the match by column name; an absent value accepts
     * the first selected column of the sort column type.
     */
    private List<ColumnInfo> sortedRows(Optional<String> sortBy) {
        if (getState().getSortSettings().getSortOrder() == SortOrder.Natural) {
            return model.getOriginalRows();
        }
        ColumnInfo game;
        if (getState().getSortSettings().getSortColumn() == SortColumn.Data) {
            // Data sorting matches the stored sort field name and ignores sortBy.
            game = model.getSelectedRows().stream().filter(g -> Objects.equals(g.getName(), getState().getSortSettings().getSortFieldName())).findFirst().orElse(null);
        } else {
            game = model.getSelectedRows().stream().filter(g -> g.getColumnType() == getState().getSortSettings().getSortColumn() && (!sortBy.isPresent() || g.getName().equals(sortBy.get()))).findFirst().orElse(null);
        }
        if (game == null) {
            return model.getOriginalRows();
        }
        ColumnValueComparator comparator = new ColumnValueComparator(game, getState().getSortSettings().getSortColumn());
        // Sorting a copy leaves the model's current list untouched until setCurrentRows replaces
        // it.
        List<ColumnInfo> games = Lists.newArrayList(model.getCurrentRows());
        games.sort(comparator);
        if (getState().getSortSettings().getSortOrder() == SortOrder.Descending) {
            Collections.reverse(games);
        }
        return games;
    }

    public TableViewState getState() {
        return model.getState();
    }

}
