package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

/**
 * A rule for special rows of the Connection Manager: rows it matches are drawn in the selection
 * colour with its decoration, and connecting to one lets the rule act instead.
 */
public interface FilterPanel {

	/** Whether the rule applies to a tree node or a connection entry. */
	boolean matches(Object item);

	/** The decoration of a matching row (an image or a text suffix), or null. */
	Object getDecoration(Object item);

	/** Acts on a matching entry the user wants to connect to. */
	void handle(Shell shell, ConnectionHandle item);
}
