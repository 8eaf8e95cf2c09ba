/*
 * Enumerates the four link labels of a source or target selector, each kind holding the fixed text
 * the selector's link shows.
 */
package app.eldanex.gui;

/**
 * What the link of an {@link ActionHolder} does: pick a source or target the first time, change
 * it once one is set. The text is the link's label.
 */
public enum ActionKind {
	SELECT_SOURCE("Select source"),
	CHANGE_SOURCE("Change source"),
	SELECT_TARGET("Select target"),
	CHANGE_TARGET("Change target");

	private final String text;

	ActionKind(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
