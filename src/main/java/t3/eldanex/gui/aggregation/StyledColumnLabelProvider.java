/*
 * Combines ColumnLabelProvider with JFace's styled-label interface and leaves getStyledText for
 * subclasses to implement; the class adds no code of its own.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;

public abstract class StyledColumnLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {
}
