/*
 * Lists the operations a source dialog serves; export is the only one.
 */
package t3.core.types;

/**
 * What the user is picking data for in a source dialog.
 */
public enum OperationKind {
	EXPORT
}
