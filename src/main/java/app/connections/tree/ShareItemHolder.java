package app.connections.tree;

import org.eclipse.swt.graphics.Color;

/**
 * A tree node whose row can be given a colour of its own.
 */
public interface ShareItemHolder {

	/** How the row looks. */
	Appearance getAppearance();

	/** The look of a row. */
	interface Appearance {

		/** The row's colour, or null for none. The caller does not dispose it. */
		Color getColor();
	}
}
