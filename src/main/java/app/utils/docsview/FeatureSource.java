/*
 * The permission flags a documents view consults. Only isEditable has a default, and that default
 * allows changes unless an implementation overrides it.
 */
package app.utils.docsview;

/**
 * Answers what a documents view may do with its data: export it, copy it, change it.
 */
public interface FeatureSource {

	/** Whether the data may be exported. */
	boolean isExportAllowed();

	/** Whether copying the data is restricted. */
	boolean isCopyRestricted();

	/** Whether the data may be changed; views over changeable data keep their editing commands. */
	default boolean isEditable() {
		return true;
	}
}
