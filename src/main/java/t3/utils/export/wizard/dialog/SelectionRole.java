package t3.utils.export.wizard.dialog;

/**
 * What a collection is chosen for: the source, which must exist, or the target, which may be a
 * new database or collection.
 */
public enum SelectionRole {
	SOURCE,
	TARGET
}
