/*
 * Given a row's shared flags and its usual text colour, returns the colour to use.
 */
package app.utils.connman;

import org.eclipse.swt.graphics.Color;

import t3.sharing.SharedFlags;

/**
 * Picks the text colour of a row whose connection came from a shared folder.
 */
@FunctionalInterface
public interface RowColorizer {

	Color getForeground(SharedFlags flags, Color original);
}
