/*
 * Lets a tab or view ask for the colour it is marked with; null means unmarked.
 */
package t3.utils.swt;

import org.eclipse.swt.graphics.Color;

/**
 * Supplies the colour a tab or view is marked with, or null for none.
 */
public interface ColorSource {

	Color getColor();
}
