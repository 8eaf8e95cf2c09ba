/*
 * Describes one table column as a set of property getters and setters that a table can be built
 * and redrawn from, and reports property changes to the consumers registered with onChange. Cells
 * are shown through its label provider and edited through its editing handler when one is set.
 * Edit callbacks and the sorter can only be set, since the interface offers no getters for them.
 */
package t3.utils.tablecolumns;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

/**
 * Model of one table column: its name, header text and image, width, how its cells are labelled,
 * edited and sorted, and free data. {@link #getAdapter(Class)} gives other views of the column.
 */
public interface ColumnModel {

    /** The name that identifies the column. */
    String getName();

    /** The header text. */
    String getText();

    void setText(String text);

    int getWidth();

    void setWidth(int width);

    int getMinWidth();

    void setMinWidth(int minWidth);

    /** The share of spare width the column takes when the table is wider than its columns. */
    int getWeight();

    void setWeight(int weight);

    Image getImage();

    void setImage(Image image);

    LabelProvider getLabelProvider();

    void setLabelProvider(LabelProvider provider);

    /** The editing handler, or null when the cells can't be edited. */
    EditingHandler getEditingHandler();

    void setEditingHandler(EditingHandler handler);

    void setEditCallbacks(EditCallbacks callbacks);

    void setSorter(ColumnSorter sorter);

    /** Adds a consumer told this model whenever one of its properties changes. */
    void onChange(Consumer consumer);

    /**
     * Free data for the caller; the interface gives it no meaning.
     */
    Object getData();

    void setData(Object data);

    /** This column seen as the given type, or null when it can't be. */
    Object getAdapter(Class adapterType);
}
