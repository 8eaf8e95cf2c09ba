package t3.utils.tablecolumns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Base of the label providers of tree columns: a column label provider whose subclasses give the
 * text and colours of each row's element.
 */
public abstract class TreeColumnLabelProvider extends ColumnLabelProvider {
}
