/*
 * A plain enum whose constants carry no data or behaviour.
 */
package app.utils.docsview;

/**
 * How a documents view shows its documents, or (AGGREGATION) which kind of result it shows.
 */
public enum ViewType {
	TREE,
	TABLE,
	JSON,
	AGGREGATION
}
