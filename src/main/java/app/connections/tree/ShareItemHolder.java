package app.connections.tree;

import org.eclipse.swt.graphics.Color;

/**
 * A tree node whose row can be given a colour of its own.
 */
public interface ShareItemHolder {

	/** Shows the share request the row stands for; a row that stands for none shows nothing. */
	default void review() {
	}

	/** Accepts the row's share request, when it stands for one. */
	default void accept() {
	}

	/** Declines the row's share request, when it stands for one. */
	default void decline() {
	}

	/** How the row looks. */
	Appearance getAppearance();

	/** The look of a row. */
	interface Appearance {

		/** The row's colour, or null for none. The caller does not dispose it. */
		Color getColor();
	}
}
