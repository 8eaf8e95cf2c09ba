/*
 * Hands out one shared hook that the context-menu builder calls with the menu, the selected
 * connections and the selected nodes; it keeps no state.
 */
package app.eldanex.gui;

import java.util.Set;

import org.eclipse.swt.widgets.Menu;

/**
 * The place where further entries for the selected connections join the connection tree's
 * context menu, between "Refresh All" and the disconnect entries. This build adds none: the
 * shared instance leaves the menu as it is.
 */
public class EmptyValue {

	/**
	 * Package-private, so code outside the package reaches the class only through getInstance.
	 */
	EmptyValue() {
	}

	/** The shared instance. */
	public static EmptyValue getInstance() {
		return EmptyHolder.EMPTY;
	}

	/**
	 * Adds the entries for the selected connections to the tree's context menu.
	 *
	 * @param menu the context menu being filled
	 * @param selectedConnections the connections of the selected nodes, each once
	 * @param data the selected nodes
	 */
	public void addMenuItems(Menu menu, Set<?> selectedConnections, Object[] data) {
	}
}
