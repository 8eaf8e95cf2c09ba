package t3.utils.gui;

/**
 * The level of nested tabs that keyboard traversal currently acts on in a tab with inner tabs.
 */
public enum TabLevel {

	/** The window's own tab. */
	TOP_LEVEL_TAB,

	/** The inner editor or stage tabs. */
	STAGES,

	/** The inner result tabs. */
	RESULTS_TAB
}
