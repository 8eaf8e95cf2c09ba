/*
 * Names the kinds of field change the inspector reports; only comment changes exist.
 */
package t3.schemaexplorer.view;

/**
 * What changed in a field of an analysed schema.
 */
public enum ChangeEvent {
	COMMENT
}
