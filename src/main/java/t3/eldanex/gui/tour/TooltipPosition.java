/*
 * Placement of the tour panel next to the highlighted area; the tours pass NONE for centered
 * panels.
 */
package t3.eldanex.gui.tour;

public enum TooltipPosition {
	NONE,
	TOP,
	TOP_RIGHT,
	BOTTOM,
	BOTTOM_RIGHT;
}
