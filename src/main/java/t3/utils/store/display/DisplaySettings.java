/*
 * Lists the three ways a result view can show documents: tree, table or JSON.
 */
package t3.utils.store.display;

/**
 * How documents in a result view are shown.
 */
public enum DisplaySettings {
	TREE_VIEW,
	TABLE_VIEW,
	JSON_VIEW
}
