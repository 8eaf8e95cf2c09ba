/*
 * Preferences store these constants by name. A stored name that no longer matches a constant reads
 * as the default view.
 */
package t3.utils.store;

/**
 * The view a collection opens in by default from the connection tree (the preferred default
 * action, which also gets the Enter key in the tree menu).
 */
public enum ActiveView {
	COLLECTION_VIEW,
	INTELLISHELL,
	SQL,
	AGGREGATION_BUILDER
}
