package t3.utils.gui;

/**
 * A control split into several panes that moves keyboard focus between its own panes before the
 * tab folder moves to the next or previous tab.
 */
public interface SplitContainer {

	/**
	 * Moves focus to the next pane; returns false when the last pane has it (the tab folder then
	 * moves on).
	 */
	boolean traverseNext();

	/**
	 * Moves focus to the previous pane; returns false when the first pane has it.
	 */
	boolean traversePrevious();
}
