package t3.utils.schema;

import org.eclipse.swt.graphics.Color;

/**
 * Something shown in a colour of its own, such as a tab in its connection's colour.
 */
public interface Colorable {

	/** The colour, or null for none. */
	Color getColor();
}
