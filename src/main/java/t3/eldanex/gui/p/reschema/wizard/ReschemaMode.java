/*
 * The two flows the reschema wizards offer; a new model starts in CHANGE_SOURCE.
 */
package t3.eldanex.gui.p.reschema.wizard;

public enum ReschemaMode {
	CHANGE_SOURCE,
	MERGE
}
